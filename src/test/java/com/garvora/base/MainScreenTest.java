/*
 * Robolectric tests of BaseHeaderActivity, the screen a stored user reaches. The side menu
 * switches the fragment shown in fl_container and opens ChangePasswordDialog. Back presses walk
 * the fragment stack before closing the activity. A picked profile picture is uploaded and shown,
 * and GPSServices appends each reported position to its preferences once. Every test begins in
 * start(), which resets the server, registers and stores a user, and sets up the activity. The
 * helpers find the current fragment and drive the menu through its view.
 */
package com.garvora.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garvora.R;
import com.garvora.TestSupport;
import com.garvora.bulletin.BulletinDetailsScreen;
import com.garvora.bulletin.BulletinScreen;
import com.garvora.bulletin.CommentScreen;
import com.garvora.bulletin.dto.InformationDto;
import com.garvora.grapeVine.GrapeVineScreen;
import com.garvora.home.HomeActivity;
import com.garvora.home.service.GPSServices;
import com.garvora.kites.KiteScreen;
import com.garvora.login.AccountsTest;
import com.garvora.login.dialog.ChangePasswordDialog;
import com.garvora.login.dto.UserDto;
import com.garvora.settings.SettingScreen;
import com.garvora.story.PublishStoryScreen;
import com.google.gson.JsonObject;
import com.imageCaptured.VideoSelectionDialog;
import com.utility.PreferenceUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * These bytes are written as the picked picture and compared with what the server returns for
	 * the uploaded URL.
	 */
	private static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
	private UserDto user;
	private BaseHeaderActivity main;

	@Before
	public void start() throws Exception {
		TestSupport.startServer();
		user = TestSupport.registerAndStore("Ann", "ann@example.com");
		main = Robolectric.buildActivity(BaseHeaderActivity.class).setup().get();
		// Runs work posted during setup before a test reads the shown fragment.
		TestSupport.idle();
	}

	private BaseFragment shown() {
		return (BaseFragment) main.getSupportFragmentManager().findFragmentById(R.id.fl_container);
	}

	private void openMenu() {
		// The menu button lives in the current fragment's view, so this works from whichever
		// screen is shown.
		shown().view.findViewById(R.id.btn_menu).performClick();
	}

	private void pick(int entry) {
		openMenu();
		((ListView) main.findViewById(R.id.lv_menu)).performItemClick(null, entry, entry);
		TestSupport.idle();
	}

	private void back() {
		main.onBackPressed();
		TestSupport.idle();
	}

	@Test
	public void menuOpensEveryScreenAndChangePassword() {
		assertTrue(shown() instanceof HomeActivity);
		assertEquals("Ann", ((TextView) main.findViewById(R.id.tv_menuName)).getText().toString());
		ListView menu = main.findViewById(R.id.lv_menu);
		// There are seven entries but only six screens. Entry 6 starts an activity instead of
		// showing a fragment, and is checked after the loop.
		String[] names = {"Home", "Wire", "Publish", "Kites", "Grapevine", "Settings", "Change Password"};
		Class<?>[] screens = {HomeActivity.class, BulletinScreen.class, PublishStoryScreen.class, KiteScreen.class,
				GrapeVineScreen.class, SettingScreen.class};
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], menu.getAdapter().getItem(i));
			// Captured before the menu opens. Opening the menu disables this content and closing
			// it must enable it again, which is checked on Home, where the same content stays
			// shown.
			View content = ((ViewGroup) shown().view.findViewById(R.id.ll_root)).getChildAt(0);
			openMenu();
			assertEquals(View.VISIBLE, main.findViewById(R.id.ll_menu).getVisibility());
			assertFalse(content.isEnabled());
			pick(i);
			assertEquals(View.GONE, main.findViewById(R.id.ll_menu).getVisibility());
			if (i == 0) {
				assertTrue(content.isEnabled());
			} else if (i < screens.length) {
				assertTrue(screens[i].isInstance(shown()));
			}
		}
		Intent dialog = shadowOf(main).getNextStartedActivity();
		assertEquals(ChangePasswordDialog.class.getName(), dialog.getComponent().getClassName());
		// The dialog receives the stored user's email and id as extras.
		assertEquals(user.email_id, dialog.getStringExtra("email_id"));
		assertEquals(user.id, dialog.getStringExtra("user_id"));
	}

	@Test
	public void backFollowsEachScreen() {
		// Entry 5 is Settings, and back from it returns to Home. Entry 1 then shows the Wire list.
		pick(5);
		back();
		assertTrue(shown() instanceof HomeActivity);
		pick(1);
		InformationDto story = new InformationDto();
		story.id = "1";
		story.title = "A story";
		story.images = new ArrayList<>();
		story.images.add("http://localhost:8765/none.png");
		Bundle args = new Bundle();
		args.putSerializable("informationDto", story);
		Fragment details = BulletinDetailsScreen.newInstance();
		details.setArguments(args);
		// Details is added over the Wire list; the checks below show that its back button and a
		// back press both return to that list.
		main.addFragment(details, true, BulletinDetailsScreen.class.getName());
		TestSupport.idle();
		shown().view.findViewById(R.id.btn_back_left).performClick();
		TestSupport.idle();
		assertTrue(shown() instanceof BulletinScreen);
		// A new instance with the same arguments replaces the one that was left.
		details = BulletinDetailsScreen.newInstance();
		details.setArguments(args);
		main.addFragment(details, true, BulletinDetailsScreen.class.getName());
		TestSupport.idle();
		shown().view.findViewById(R.id.btn_comments).performClick();
		TestSupport.idle();
		assertTrue(shown() instanceof CommentScreen);
		back();
		assertTrue(shown() instanceof BulletinDetailsScreen);
		back();
		assertTrue(shown() instanceof BulletinScreen);
		assertFalse(main.isFinishing());
		// On Home, a back press with the menu open only closes the menu; the next back press
		// finishes the activity.
		pick(0);
		openMenu();
		back();
		assertEquals(View.GONE, main.findViewById(R.id.ll_menu).getVisibility());
		assertFalse(main.isFinishing());
		back();
		assertTrue(main.isFinishing());
	}

	@Test
	public void profilePictureIsUploadedAndShown() throws Exception {
		openMenu();
		ImageView picture = main.findViewById(R.id.iv_menuProfile);
		picture.performClick();
		Intent pickIntent = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(VideoSelectionDialog.class.getName(), pickIntent.getComponent().getClassName());
		File file = new File(main.getCacheDir(), "me.png");
		Files.write(file.toPath(), PNG);
		// The picker answers with a path extra to the file written above.
		shadowOf(main).receiveResult(pickIntent, Activity.RESULT_OK, new Intent().putExtra("path", file.getPath()));
		assertEquals("Profile picture updated", AccountsTest.answer());
		String url = ((UserDto) PreferenceUtility.getObjectInAppPreference(main, "BOUNDARIES_PREF")).profile_picture;
		JsonObject login = TestSupport.post("action", "userLogin", "email_id", user.email_id, "password", "secret");
		// A fresh login reports the same picture URL the app stored, and that URL serves exactly
		// the bytes written.
		assertEquals(url, login.getAsJsonObject("information").get("profile_picture").getAsString());
		try (java.io.InputStream in = new URL(url).openStream()) {
			assertArrayEquals(PNG, in.readAllBytes());
		}
		// Finally waits until the menu's picture view has a drawable.
		TestSupport.await(() -> picture.getDrawable() != null);
	}

	@Test
	public void gpsServiceRecordsEachPositionOnce() {
		// Setting up the main screen started GPSServices.
		Intent started = shadowOf(main).getNextStartedService();
		assertEquals(GPSServices.class.getName(), started.getComponent().getClassName());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// A line left by an earlier run must be kept, not overwritten.
		main.getSharedPreferences(GPSServices.MyPREFERENCES, 0).edit().putString("key", "50.0,-0.5\n").commit(); // an earlier run's
		// Two start commands on one service, as when the main screen opens twice, must still
		// record each position once. The seed line plus 51.5 and 52.25 gives exactly three lines.
		GPSServices service = Robolectric.buildService(GPSServices.class, started).create().startCommand(0, 1)
				.startCommand(0, 2).get(); // the main screen opened again starts it again
		LocationManager manager = main.getSystemService(LocationManager.class);
		for (double lat : new double[] {51.5, 52.25}) {
			Location location = new Location(LocationManager.GPS_PROVIDER);
			location.setLatitude(lat);
			location.setLongitude(-0.5);
			shadowOf(manager).simulateLocation(location);
		}
		TestSupport.idle();
		assertEquals("50.0,-0.5\n51.5,-0.5\n52.25,-0.5\n", service.getSharedPreferences(GPSServices.MyPREFERENCES, 0).getString("key", null));
	}
}
