/*
 * Robolectric tests of what happens at launch. With no stored user, the login activity builds its
 * screen and starts nothing. A stored user flagged to stay logged in is sent straight to
 * BaseHeaderActivity. Every activity in the manifest gets through setup when built with the extras
 * its callers pass. The print helper walks the login window's view tree and collects its visible
 * text, which the first test prints to standard output and then searches.
 */
package com.garvora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvora.base.BaseHeaderActivity;
import com.garvora.bulletin.ImageFlipperActivity;
import com.garvora.bulletin.dialog.StoryCommentDialog;
import com.garvora.bulletin.dto.InformationDto;
import com.garvora.grapeVine.dialog.ShootDialog;
import com.garvora.grapeVine.dto.ChatDto;
import com.garvora.home.dialog.DescriptionDialog;
import com.garvora.home.dto.MapPolygon;
import com.garvora.login.RegistrationActivity;
import com.garvora.login.TermsConditionsActivity;
import com.garvora.login.dialog.ChangePasswordDialog;
import com.garvora.login.dialog.ForgetPasswordDialog;
import com.imageCaptured.VideoSelectionDialog;
import com.garvora.login.LoginActivity;
import com.garvora.login.dto.UserDto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	/** Also the start command: prints what the first screen shows. */
	@Test
	public void launcherShowsLoginScreen() {
		// Starts and resets the stub server on port 8765 before the login screen is built.
		TestSupport.startServer();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		StringBuilder shown = new StringBuilder();
		// Starting from the decor view walks the whole window, not just the content layout.
		print(login.getWindow().getDecorView(), shown);
		System.out.println("First screen (" + login.getClass().getSimpleName() + "):\n" + shown);
		assertNotNull(login.findViewById(R.id.btn_login));
		// This passes whether the words appear as a view's text or, through print, as a hint in
		// parentheses.
		assertTrue(shown.toString().contains("Remember me"));
		// With no stored user, the login screen starts no other activity.
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void rememberedUserGoesStraightToMainScreen() {
		UserDto user = new UserDto();
		user.isKeepMeLoggedIn = true;
		// The flagged user is saved under the key TestSupport uses for the logged-in user. It is
		// saved before the activity is built, because the forward below happens during setup.
		com.utility.PreferenceUtility.saveObjectInAppPreference(RuntimeEnvironment.getApplication(), user, "BOUNDARIES_PREF");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(BaseHeaderActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	@Test
	public void everyManifestActivityStartsWithTheExtrasItsCallersPass() throws Exception {
		TestSupport.startServer();
		TestSupport.registerAndStore("Ann", "ann@example.com");
		Context context = RuntimeEnvironment.getApplication();
		MapPolygon area = new MapPolygon();
		area.setName("Old Town");
		area.setLocationArrayList(new ArrayList<>());
		InformationDto story = new InformationDto();
		story.images = new ArrayList<>(Arrays.asList("http://localhost:8765/images/1.jpg"));
		Intent[] intents = {
				new Intent(context, RegistrationActivity.class), new Intent(context, TermsConditionsActivity.class),
				new Intent(context, ForgetPasswordDialog.class), new Intent(context, BaseHeaderActivity.class),
				new Intent(context, VideoSelectionDialog.class),
				new Intent(context, ChangePasswordDialog.class).putExtra("email_id", "ann@example.com").putExtra("user_id", "1"),
				new Intent(context, DescriptionDialog.class).putExtra("mapPolygon", area),
				new Intent(context, ImageFlipperActivity.class).putExtra("informationDtoPhotos", story.images).putExtra("imagePosition", 0),
				new Intent(context, StoryCommentDialog.class).putExtra("informationDto", story),
				new Intent(context, ShootDialog.class).putExtra("chatDto", new ChatDto())};
		PackageInfo manifest = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
		// Exactly one manifest activity is expected beyond those in the array. Adding an activity
		// to the manifest without adding an intent here fails this check.
		assertEquals(intents.length + 1, manifest.activities.length);
		for (Intent intent : intents) {
			// The class comes from the intent's component, and setup runs create, start and resume
			// with that intent.
			Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			assertNotNull(intent.getComponent().getClassName(), activity.getWindow().getDecorView());
			// The class name is the failure message, so a failing run names the activity that
			// finished itself during setup.
			assertFalse(intent.getComponent().getClassName(), activity.isFinishing());
		}
	}

	/**
	 * Walks the tree depth first, skipping any view that is not VISIBLE along with all its
	 * children. Each TextView, including subclasses such as buttons and edit fields, adds a line
	 * with its simple class name and its text. When the text is empty, the hint appears in
	 * parentheses instead. For example, an empty EditText hinted Email gives "  [EditText]
	 * (Email)", and a null hint prints as (null).
	 */
	private static void print(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			out.append("  [").append(view.getClass().getSimpleName()).append("] ")
					.append(text.getText().length() > 0 ? text.getText() : "(" + text.getHint() + ")").append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}
}
