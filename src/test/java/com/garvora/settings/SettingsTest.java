/*
 * Robolectric tests for the settings screen, the banner and full-screen ads, and the remove-ads
 * purchase, driven through the side menu of BaseHeaderActivity. Each test changes the user kept in
 * preferences and checks three things: the stored UserDto, the user the server returns at login,
 * and the Appodeal log. Appodeal and IabHelper hold static state, so setUp clears both before each
 * test.
 */
package com.garvora.settings;

import static android.os.Looper.getMainLooper;
import static com.garvora.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.android.vending.billing.util.IabHelper;
import com.appodeal.ads.Appodeal;
import com.garvora.R;
import com.garvora.base.BaseFragment;
import com.garvora.base.BaseHeaderActivity;
import com.garvora.bulletin.BulletinDetailsScreen;
import com.garvora.bulletin.dto.InformationDto;
import com.garvora.home.HomeActivity;
import com.garvora.login.dto.UserDto;
import com.google.gson.JsonObject;
import com.utility.AdRemovePurchaseUtility;
import com.utility.PreferenceUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private UserDto user;

	@Before
	public void setUp() throws Exception {
		startServer();
		// Both calls clear static state that outlives a test. Without them, an SKU made owned in
		// one test would make the first remove-ads click in the next test succeed.
		Appodeal.reset();
		IabHelper.resetForTest();
		// The field is shared by the tests, which change it and store it again before starting the
		// activity.
		user = registerAndStore("Amy", "amy@x.org");
	}

	@Test
	public void settingsStartFromStoredUserAndSaveStoresThemAndGoesHome() throws Exception {
		// With description at "0" its box starts unchecked. Speech keeps its registered value,
		// which the assertion below expects to be checked.
		user.description = "0";
		store(user);
		BaseHeaderActivity a = start();
		// The repeat button is expected while speech is on; after speech is switched off and
		// saved, it must be GONE.
		assertEquals(View.VISIBLE, repeatButton(a));
		SettingScreen s = settings(a);
		CheckBox speech = s.view.findViewById(R.id.cb_speech), description = s.view.findViewById(R.id.cb_description);
		assertTrue(speech.isChecked());
		assertFalse(description.isChecked());
		// Each click toggles its box, so speech goes from on to off and description from off to
		// on, and after saving the stored values read "0" and "1".
		speech.performClick();
		description.performClick();
		s.view.findViewById(R.id.btn_save).performClick();
		ok("Settings saved");
		assertEquals("0", stored().speech);
		assertEquals("1", stored().description);
		// Logging in again checks that the save also reached the server, not only the local
		// preferences.
		assertEquals("0", login().get("speech").getAsString());
		assertEquals(View.GONE, repeatButton(a));
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void everyScreenShowsTheBannerUnlessSubscribed() throws Exception {
		// The loop runs twice: "0" expects a bottom banner on every screen and "1" expects none.
		for (String subscription : new String[]{"0", "1"}) {
			user.subscription = subscription;
			store(user);
			Appodeal.reset();
			ListView menu = start().findViewById(R.id.lv_menu);
			// These are menu positions 0 to 5. Position 0 is the screen shown after start, so it
			// gets no click.
			for (int i = 0; i < 6; i++) {
				if (i > 0) {
					// The log is cleared before each click so that the await below waits for the
					// new screen's own show or hide.
					Appodeal.reset();
					menu.performItemClick(null, i, i);
				}
				await(() -> Appodeal.log.contains("show:8") || Appodeal.log.contains("hide:8"));
				// The message joins subscription and position, so "03" names the failing case.
				// isShown is true only when the last show:8 comes after the last hide:8.
				assertEquals(subscription + i, subscription.equals("0"), Appodeal.isShown(8));
			}
			await(() -> !ShadowDialog.getLatestDialog().isShowing());
		}
	}

	@Test
	public void everyFifthOpeningOfHomeAndOfAStoryShowsAFullScreenAd() {
		BaseHeaderActivity a = start();
		InformationDto story = new InformationDto();
		// The story gets one image entry, an empty string, so the details screen has an image list
		// to bind.
		story.images = new ArrayList<>(List.of(""));
		Bundle args = new Bundle();
		args.putSerializable("informationDto", story);
		for (int i = 1; i <= 5; i++) {
			if (i > 1) {
				// From the second round on, home is opened again before each story, so home and
				// story are each opened once per round.
				a.replaceFragment(new HomeActivity(), false, "home");
				idle();
			}
			await(() -> !ShadowDialog.getLatestDialog().isShowing());
			BulletinDetailsScreen details = new BulletinDetailsScreen();
			details.setArguments(args);
			a.replaceFragment(details, false, "story");
			idle();
			// This advances the main looper by 300 ms, so any work posted with a delay up to that
			// long runs before the ad log is checked.
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
			assertEquals(i == 5, Appodeal.log.contains("show:128"));
			assertEquals(i == 5, Appodeal.log.contains("show:3"));
		}
		// After the fifth opening both counters are expected to be back at zero, which makes the
		// sum 0. A missing key would add -1 instead.
		assertEquals(0, a.getPreferences(0).getInt("numRun", -1) + a.getPreferences(0).getInt("numStoryHit", -1));
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * With nothing owned, the billing stub reports a user cancel, so the subscription, banner and
	 * button stay as they were. After ownForTest, the same click completes the purchase.
	 */
	@Test
	public void removeAdsWorksOnlyOnceTheItemIsOwned() throws Exception {
		View remove = settings(start()).view.findViewById(R.id.btn_removeAd);
		remove.performClick();
		ok("User cancelled the in app purchase");
		assertEquals("0", stored().subscription);
		assertTrue(Appodeal.isShown(8));
		assertEquals(View.VISIBLE, remove.getVisibility());
		IabHelper.ownForTest(AdRemovePurchaseUtility.SKU);
		remove.performClick();
		ok("Ads removed");
		assertEquals("1", stored().subscription);
		assertEquals("1", login().get("subscription").getAsString());
		assertFalse(Appodeal.isShown(8));
		assertEquals(View.GONE, remove.getVisibility());
	}

	private static void store(UserDto user) {
		// The user object is kept under the key "BOUNDARIES_PREF" inside the preference file of
		// that same name.
		PreferenceUtility.saveObjectInAppPreference(RuntimeEnvironment.getApplication(), user, "BOUNDARIES_PREF");
	}

	private static UserDto stored() {
		return (UserDto) PreferenceUtility.getObjectInAppPreference(RuntimeEnvironment.getApplication(), "BOUNDARIES_PREF");
	}

	private static JsonObject login() throws Exception {
		// The user record is read from the "information" object of a fresh userLogin reply, so
		// assertions see what the server holds.
		return post("action", "userLogin", "email_id", "amy@x.org", "password", "secret").getAsJsonObject("information");
	}

	private static BaseHeaderActivity start() {
		return Robolectric.buildActivity(BaseHeaderActivity.class).setup().get();
	}

	/**
	 * Position 5 of the side menu opens settings. The screen is then read from the fragment
	 * container once the looper has run.
	 */
	private static SettingScreen settings(BaseHeaderActivity a) {
		((ListView) a.findViewById(R.id.lv_menu)).performItemClick(null, 5, 5);
		idle();
		return (SettingScreen) a.getSupportFragmentManager().findFragmentById(R.id.fl_container);
	}

	private static int repeatButton(BaseHeaderActivity a) {
		BaseFragment home = (BaseFragment) a.getSupportFragmentManager().findFragmentById(R.id.fl_container);
		// This fails fast when the fragment on screen is not home, before its view is used.
		assertTrue(home instanceof HomeActivity);
		return home.view.findViewById(R.id.btn_repeat).getVisibility();
	}

	private static void ok(String message) {
		// This waits until the newest alert shows exactly this text, then taps its positive button
		// and idles so the button's handler finishes.
		await(() -> message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}
}
