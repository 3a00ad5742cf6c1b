/*
 * Robolectric tests of the web-service layer. They check that a login to a server that does not
 * answer shows a "no response" message, and that a reply which is not JSON goes to onFailure with
 * both the error text and the raw body. A third test takes a picture from the image picker through
 * to the server and reads it back from the URL that the stored user then holds.
 */
package com.webservice;

import static com.garvora.login.AccountsTest.answer;
import static com.garvora.login.AccountsTest.click;
import static com.garvora.login.AccountsTest.login;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.garvora.R;
import com.garvora.TestSupport;
import com.garvora.base.BaseHeaderActivity;
import com.garvora.login.dto.UserDto;
import com.imageCaptured.VideoSelectionDialog;
import com.utility.PreferenceUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

	@Test
	public void noReplyReachesTheScreenWithAMessage() throws Exception {
		TestSupport.startServer();
		TestSupport.register("Ann", "ann@example.com");
		// A StubServer is started on port 8765 and stopped at once, and the login below then gets
		// no reply. The finally block starts the test server again so that later tests have one.
		StubServer.start(8765).stop();
		try {
			login("ann@example.com", "secret", false);
			assertEquals("No response from the server", answer());
		} finally {
			TestSupport.startServer();
		}
	}

	@Test
	public void replyThatIsNotJsonReachesOnFailure() {
		TestSupport.startServer();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		String[] got = new String[2];
		// This anonymous handler posts action=getStory to "/missing" and records whatever callback
		// arrives.
		new RequestHandler(activity) {
			public void callService() {
				new TaskManager(this, this, activity).callService("");
			}
			public String[] getKeys() {
				return new String[]{"action"};
			}
			public Object[] getValues() {
				return new Object[]{"getStory"};
			}
			public String getWebServiceMethod() {
				return "/missing";
			}
			public void onSuccess(String response) {
				got[0] = response;
			}
			public void onFailure(String error, String json) {
				got[0] = error;
				got[1] = json;
			}
		}.callService();
		// No alert appears, because this failure goes only to onFailure.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// The callback may arrive later than the call returns, so the test polls until something
		// has been recorded.
		TestSupport.await(() -> got[0] != null);
		assertEquals("Unreadable response from the server", got[0]);
		// The second argument carries the raw body that could not be parsed.
		assertEquals("Not found", got[1]);
	}

	@Test
	public void profilePictureIsUploadedAndServedBack() throws Exception {
		TestSupport.startServer();
		TestSupport.registerAndStore("Ann", "ann@example.com");
		BaseHeaderActivity base = Robolectric.buildActivity(BaseHeaderActivity.class).setup().get();
		click(base, R.id.btn_menu);
		click(base, R.id.iv_menuProfile);
		Intent pick = shadowOf(base).getNextStartedActivity();
		assertEquals(VideoSelectionDialog.class.getName(), pick.getComponent().getClassName());
		// These bytes go to a temp file, and the picture served back must match them byte for
		// byte.
		File picture = File.createTempFile("face", ".png");
		byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 1, (byte) 0xff, '-', '-', 13, 10};
		Files.write(picture.toPath(), bytes);
		// This delivers the picker's result with the file path in the "path" extra.
		shadowOf(base).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("path", picture.getPath()));
		assertEquals("Profile picture updated", answer());
		UserDto user = (UserDto) PreferenceUtility.getObjectInAppPreference(base, "BOUNDARIES_PREF");
		// The URL is read from the stored user, so a match shows the server kept the upload and
		// serves it at that address.
		try (InputStream in = new URL(user.profile_picture).openStream()) {
			assertArrayEquals(bytes, in.readAllBytes());
		}
	}
}
