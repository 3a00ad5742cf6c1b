package com.garvora;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvora.base.BaseHeaderActivity;
import com.garvora.login.LoginActivity;
import com.garvora.login.dto.UserDto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	/** Also the start command: prints what the first screen shows. */
	@Test
	public void launcherShowsLoginScreen() {
		TestSupport.startServer();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		StringBuilder shown = new StringBuilder();
		print(login.getWindow().getDecorView(), shown);
		System.out.println("First screen (" + login.getClass().getSimpleName() + "):\n" + shown);
		assertNotNull(login.findViewById(R.id.btn_login));
		assertTrue(shown.toString().contains("Remember me"));
		assertEquals(null, shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void rememberedUserGoesStraightToMainScreen() {
		UserDto user = new UserDto();
		user.isKeepMeLoggedIn = true;
		com.utility.PreferenceUtility.saveObjectInAppPreference(org.robolectric.RuntimeEnvironment.getApplication(), user, "BOUNDARIES_PREF");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(BaseHeaderActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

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
