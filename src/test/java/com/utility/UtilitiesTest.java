/*
 * Robolectric tests for the shared utilities: sharing an image to installed apps, the list of
 * time-zone names, applying bundled fonts, reading and writing preferences, and
 * CustomCheckedTextView. Every test works on one LoginActivity, whose views carry the fonts and
 * whose context carries the preferences and the package manager. The install helper makes an app
 * visible to the share calls by adding a package and an activity that resolves image/jpeg sends in
 * Robolectric's package manager.
 */
package com.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.widget.TextView;

import com.garvora.R;
import com.garvora.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

	/**
	 * JUnit builds a new test instance for each test method, so every test gets its own
	 * LoginActivity, already created, started and resumed.
	 */
	private final Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

	@Test
	public void sharesImageToInstalledAppOrToastsItIsMissing() {
		// Only Twitter and Gmail are installed at first, so Facebook and Instagram start out
		// missing.
		install("com.twitter.android", "com.twitter.composer.ComposerActivity");
		install("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
		// The file is never created; the share calls only pass its URI.
		String path = new File(login.getCacheDir(), "story.jpg").getPath();
		ShareUtility.shareOnTwitter(path, login);
		// The share is wrapped in a chooser whose EXTRA_INTENT is a send aimed at the target
		// package, carrying the file URI as the stream.
		Intent chooser = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.twitter.android", send.getPackage());
		assertEquals(Uri.fromFile(new File(path)), send.getParcelableExtra(Intent.EXTRA_STREAM));
		ShareUtility.shareOnFacebook(path, login);
		// Facebook is not installed, so nothing is started and a toast names the missing app.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Facebook application is not installed"));
		ShareUtility.shareOnInstagram(path, login);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Instagram application is not installed"));
		// Installing Instagram makes the same call that toasted before now start a chooser.
		install("com.instagram.android", "com.instagram.share.handleractivity.ShareHandlerActivity");
		ShareUtility.shareOnInstagram(path, login);
		send = shadowOf(login).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("com.instagram.android", send.getPackage());
	}

	/** Installs an app whose activity takes shared images. */
	private void install(String packageName, String activity) {
		PackageInfo app = new PackageInfo();
		app.packageName = packageName;
		shadowOf(login.getPackageManager()).installPackage(app);
		ResolveInfo target = new ResolveInfo();
		target.activityInfo = new ActivityInfo();
		target.activityInfo.packageName = packageName;
		target.activityInfo.name = activity;
		// The resolve entry matches a send intent of type image/jpeg, which lets the share code
		// find this activity.
		shadowOf(login.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/jpeg"), target);
	}

	@Test
	public void listsTimeZonesByReadableName() {
		List<String> ids = Arrays.asList(TimeZone.getAvailableIDs());
		// The names must line up with getAvailableIDs in count and order, since each name is
		// looked up by the index of its ID.
		String[] names = TimeZoneUtility.getTimeZone();
		assertEquals(ids.size(), names.length);
		// The first slash becomes " / " and underscores become spaces, while later slashes stay,
		// as in "America/Argentina/Buenos_Aires" giving "America / Argentina/Buenos Aires".
		assertEquals("America / New York", names[ids.indexOf("America/New_York")]);
		assertEquals("America / Argentina/Buenos Aires", names[ids.indexOf("America/Argentina/Buenos_Aires")]);
		assertEquals("UTC", names[ids.indexOf("UTC")]);
	}

	@Test
	public void appliesEachShippedFont() {
		TextView email = login.findViewById(R.id.et_email), button = login.findViewById(R.id.btn_login),
				text = login.findViewById(R.id.tv_forgot), check = login.findViewById(R.id.cb_remember);
		// Only buttons under the content root get the bold face, so the email field keeps a
		// different one.
		ViewUtility.changeAllButtonsFont(login, login.findViewById(android.R.id.content), ViewUtility.DROIDSANS_BOLD);
		Typeface bold = button.getTypeface();
		assertNotEquals(bold, email.getTypeface());
		// Every text view, button and check box included, now takes the same face and replaces the
		// bold one.
		ViewUtility.changeAllViewsFont(login, login.findViewById(android.R.id.content), ViewUtility.HELVETICA_NEUE);
		Typeface face = email.getTypeface();
		assertNotEquals(bold, face);
		for (TextView view : new TextView[] {button, text, check}) {
			assertEquals(face, view.getTypeface());
		}
		// Each font is compared with the one before it, so every pair of consecutive names must
		// give different typefaces.
		for (String name : new String[] {ViewUtility.HELVETICA_NEUE_BOLD, ViewUtility.HELVETICA_NEUE_ITALIC,
				ViewUtility.HELVETICA_NEUE_BOLD_ITALIC, ViewUtility.DROIDSANS}) {
			ViewUtility.changeFont(login, text, name);
			assertNotEquals(face, text.getTypeface());
			face = text.getTypeface();
		}
	}

	@Test
	public void keepsObjectsAndValuesInBoundariesPref() {
		// The object, the string and the int all land in the single BOUNDARIES_PREF file, which
		// the check on that file confirms.
		ArrayList<String> list = new ArrayList<>(Arrays.asList("a", "b"));
		PreferenceUtility.saveObjectInAppPreference(login, list, "list");
		PreferenceUtility.saveStringInPreference(login, "name", "Ann");
		PreferenceUtility.saveIntInPreference(login, "count", 3);
		assertEquals(list, PreferenceUtility.getObjectInAppPreference(login, "list"));
		assertEquals("Ann", PreferenceUtility.getStringFromPreference(login, "name"));
		assertEquals(3, PreferenceUtility.getIntFromPreference(login, "count"));
		SharedPreferences file = login.getSharedPreferences("BOUNDARIES_PREF", Activity.MODE_PRIVATE);
		assertTrue(file.contains("list") && file.contains("name") && file.contains("count"));
		// A plain Object is not Serializable. Saving it under "name" leaves the string already
		// there unchanged.
		PreferenceUtility.saveObjectInAppPreference(login, new Object(), "name");
		assertEquals("Ann", PreferenceUtility.getStringFromPreference(login, "name"));
		// Saving null removes the key, and a later read of it gives null.
		PreferenceUtility.saveObjectInAppPreference(login, null, "list");
		assertFalse(file.contains("list"));
		assertNull(PreferenceUtility.getObjectInAppPreference(login, "list"));
		// Keys that are missing read as an empty string and as 0.
		assertEquals("", PreferenceUtility.getStringFromPreference(login, "none"));
		assertEquals(0, PreferenceUtility.getIntFromPreference(login, "none"));
	}

	@Test
	public void checkedTextViewTakesItsFontFaceAndTogglesWhenTapped() {
		// The fontFace attribute "light" selects the neo_sans_pro_light.ttf asset.
		CustomCheckedTextView light = new CustomCheckedTextView(login,
				Robolectric.buildAttributeSet().addAttribute(R.attr.fontFace, "light").build());
		assertEquals(Typeface.createFromAsset(login.getAssets(), "fonts/neo_sans_pro_light.ttf"), light.getTypeface());
		CustomCheckedTextView remember = login.findViewById(R.id.cb_remember);
		assertFalse(remember.isChecked());
		// A plain CheckedTextView does not toggle on a click, so these checks show that this class
		// toggles itself on each tap.
		remember.performClick();
		assertTrue(remember.isChecked());
		remember.performClick();
		assertFalse(remember.isChecked());
	}
}
