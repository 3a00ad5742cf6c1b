/*
 * Covers login, registration, forgotten-password and change-password screens against the test
 * server, driving the real activities and reading their alerts. The public static helpers type
 * into fields, click and idle. answer() waits for a real message dialog, dismisses it and returns
 * its text, so each test asserts the messages in the order the screen raises them. stored() reads
 * the user the app saved under "BOUNDARIES_PREF", and awaitNext waits for the next screen and
 * checks that the current one finished.
 */
package com.garvora.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.TextView;

import com.garvora.R;
import com.garvora.TestSupport;
import com.garvora.base.BaseHeaderActivity;
import com.garvora.login.dialog.ChangePasswordDialog;
import com.garvora.login.dialog.ForgetPasswordDialog;
import com.garvora.login.dto.UserDto;
import com.utility.PreferenceUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

	@Before
	public void setUp() {
		TestSupport.startServer();
	}

	/** Waits for the message the screen shows, taps its OK and returns the message. */
	public static String answer() {
		TestSupport.await(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// ProgressDialog is a subclass of AlertDialog, so the loading dialog is skipped
			// explicitly, as are dialogs already dismissed.
			return d != null && d.isShowing() && !(d instanceof ProgressDialog);
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(dialog).getMessage().toString();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
		return message;
	}

	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	public static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idles so the click's handlers and any server reply are processed.
		TestSupport.idle();
	}

	public static LoginActivity login(String email, String password, boolean remember) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_email, email);
		type(login, R.id.et_password, password);
		if (remember) {
			click(login, R.id.cb_remember);
		}
		click(login, R.id.btn_login);
		return login;
	}

	private static Intent awaitNext(Activity a) {
		// An array holds the intent because the lambda cannot assign a local.
		Intent[] next = new Intent[1];
		TestSupport.await(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		// Moving on to the next screen finishes the current one.
		assertTrue(a.isFinishing());
		return next[0];
	}

	private static UserDto stored() {
		// Null when nothing has been saved.
		return (UserDto) PreferenceUtility.getObjectInAppPreference(RuntimeEnvironment.getApplication(), "BOUNDARIES_PREF");
	}

	@Test
	public void rememberedLoginStoresUserAndOpensMainScreen() throws Exception {
		TestSupport.register("Ann", "ann@example.com");
		// Padding around the email does not stop the login. The password "secret" is the one
		// register gives, as the change-password test also shows.
		assertEquals(BaseHeaderActivity.class.getName(), awaitNext(login(" ann@example.com ", "secret", true)).getComponent().getClassName());
		assertEquals("ann@example.com", stored().email_id);
		assertTrue(stored().isKeepMeLoggedIn);
	}

	@Test
	public void badLoginShowsServerMessage() throws Exception {
		TestSupport.register("Ann", "ann@example.com");
		login("ann@example.com", "wrong", false);
		assertEquals("Invalid e-mail or password", answer());
		// The first dialog shown is the "Loading" progress dialog, closed by the time the error
		// appears.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getShownDialogs().get(0);
		assertEquals("Loading", shadowOf(progress).getMessage());
		assertFalse(progress.isShowing());
		assertNull(stored());
	}

	@Test
	public void loginChecksAndLinks() {
		// Checks run in this order: blank email, blank password, then email format, where
		// "ann@example" is rejected.
		LoginActivity login = login("  ", "", false);
		assertEquals("Email Id cannot be left blank", answer());
		type(login, R.id.et_email, "ann@example");
		click(login, R.id.btn_login);
		assertEquals("Password cannot be left blank", answer());
		type(login, R.id.et_password, "secret");
		click(login, R.id.btn_login);
		assertEquals("Email is invalid", answer());
		assertNull(shadowOf(login).getNextStartedActivity());
		click(login, R.id.tv_forgot);
		assertEquals(ForgetPasswordDialog.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		click(login, R.id.btn_register);
		assertEquals(RegistrationActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// Following the links leaves the login screen open.
		assertFalse(login.isFinishing());
	}

	@Test
	public void registrationAfterReadingTermsStoresUserAndOpensMainScreen() {
		RegistrationActivity reg = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
		click(reg, R.id.tv_terms);
		Activity terms = TestSupport.latest(reg, TermsConditionsActivity.class);
		click(terms, R.id.btn_continue);
		assertTrue(terms.isFinishing());
		// Non-ASCII letters, "&", "=" and "+" all need escaping in form bodies; the stored name
		// must come back unchanged.
		type(reg, R.id.et_screenName, "Zoë & Bo = 1+1");
		type(reg, R.id.et_email, "zoe@example.com");
		type(reg, R.id.et_password, "pw");
		type(reg, R.id.et_confirm_password, "pw");
		click(reg, R.id.cb_terms);
		click(reg, R.id.btn_register);
		assertEquals(BaseHeaderActivity.class.getName(), awaitNext(reg).getComponent().getClassName());
		assertEquals("Zoë & Bo = 1+1", stored().name);
		assertTrue(stored().isKeepMeLoggedIn);
	}

	@Test
	public void takenEmailShowsServerMessage() throws Exception {
		TestSupport.register("Ann", "ann@example.com");
		RegistrationActivity reg = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
		type(reg, R.id.et_screenName, "Other");
		type(reg, R.id.et_email, "ann@example.com");
		type(reg, R.id.et_password, "pw");
		type(reg, R.id.et_confirm_password, "pw");
		click(reg, R.id.cb_terms);
		click(reg, R.id.btn_register);
		assertEquals("This e-mail is already registered", answer());
		assertNull(shadowOf(reg).getNextStartedActivity());
	}

	@Test
	public void registrationChecksInOrder() {
		RegistrationActivity reg = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
		// Each step fills one more field, so the message moves on by one check. Step 0's blank
		// name fails first, step 2's "bo@" is invalid, step 4 leaves confirm empty against "pw",
		// and step 5 only lacks the terms box.
		int[] fields = {R.id.et_screenName, R.id.et_screenName, R.id.et_email, R.id.et_email, R.id.et_password,
				R.id.et_confirm_password};
		String[] values = {" ", "Bo", "bo@", "bo@example.com", "pw", "pw"};
		String[] messages = {"Screen name cannot be left blank", "Email Id cannot be left blank", "Email Id is invalid",
				"Password cannot be left blank", "Password and Confirm password must be same", "Please Agree to Terms & Conditions"};
		for (int i = 0; i < fields.length; i++) {
			type(reg, fields[i], values[i]);
			click(reg, R.id.btn_register);
			assertEquals(messages[i], answer());
		}
		// Ticking and then unticking the box still fails the terms check.
		click(reg, R.id.cb_terms);
		click(reg, R.id.cb_terms);
		click(reg, R.id.btn_register);
		assertEquals("Please Agree to Terms & Conditions", answer());
		assertNull(shadowOf(reg).getNextStartedActivity());
	}

	@Test
	public void forgotPasswordShowsServerMessageAndOkCloses() {
		ForgetPasswordDialog forgot = Robolectric.buildActivity(ForgetPasswordDialog.class).setup().get();
		type(forgot, R.id.et_mailId, "ann@example.com");
		click(forgot, R.id.btn_ok);
		assertTrue(answer().contains("password reset instructions have been sent"));
		// Dismissing the success message closes the dialog.
		assertTrue(forgot.isFinishing());
	}

	@Test
	public void forgotPasswordChecks() {
		ForgetPasswordDialog forgot = Robolectric.buildActivity(ForgetPasswordDialog.class).setup().get();
		click(forgot, R.id.btn_ok);
		assertEquals("Email ID cannot be left blank", answer());
		type(forgot, R.id.et_mailId, "ann.example.com");
		click(forgot, R.id.btn_ok);
		assertEquals("Enter a valid Email ID", answer());
		assertFalse(forgot.isFinishing());
		click(forgot, R.id.btn_cancel);
		assertTrue(forgot.isFinishing());
	}

	private static ChangePasswordDialog changePassword() throws Exception {
		UserDto user = TestSupport.registerAndStore("Ann", "ann@example.com");
		// The dialog reads the user's email and id from these extras.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangePasswordDialog.class)
				.putExtra("email_id", user.email_id).putExtra("user_id", user.id);
		return Robolectric.buildActivity(ChangePasswordDialog.class, intent).setup().get();
	}

	@Test
	public void changedPasswordWorksAtNextLogin() throws Exception {
		ChangePasswordDialog change = changePassword();
		type(change, R.id.et_newPassword, "newpass");
		type(change, R.id.et_confirm_password, "newpass");
		click(change, R.id.btn_ok);
		assertEquals("Password changed successfully", answer());
		assertTrue(change.isFinishing());
		// The old password is refused after the change.
		login("ann@example.com", "secret", false);
		assertEquals("Invalid e-mail or password", answer());
		awaitNext(login("ann@example.com", "newpass", false));
		// Remember was left unticked, so the stored user is not kept logged in.
		assertFalse(stored().isKeepMeLoggedIn);
	}

	@Test
	public void changePasswordChecks() throws Exception {
		ChangePasswordDialog change = changePassword();
		click(change, R.id.btn_ok);
		assertEquals("Password cannot be left blank", answer());
		type(change, R.id.et_newPassword, "newpass");
		type(change, R.id.et_confirm_password, "newpas");
		click(change, R.id.btn_ok);
		assertEquals("Password and Confirm password must be same", answer());
		assertFalse(change.isFinishing());
	}
}
