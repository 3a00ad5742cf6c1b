/*
 * Shared helpers for the Robolectric tests. They start and reset the stub server on port 8765,
 * post URL-encoded forms to its /service endpoint and parse the JSON reply, and register users,
 * storing one as the logged-in user. Replies the app handles show up only once the main looper is
 * idled, so await alternates polling with idling.
 */
package com.garvora;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.garvora.login.dto.UserDto;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.utility.PreferenceUtility;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Starts the server stand-in on the port the app's settings name, and waits for replies that
 * arrive on the main looper.
 */
public class TestSupport {

	public static void startServer() {
		StubServer.start(8765).reset();
	}

	/**
	 * Checks the condition, then idles the main looper and sleeps 20 ms, repeating until the
	 * condition holds or 15 seconds pass. One more idle after success runs whatever the reply
	 * posted, so a condition that is already true returns after that single idle.
	 */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Posts form fields straight to the stand-in, as another user's app would. */
	public static JsonObject post(String... keysAndValues) throws Exception {
		StringBuilder body = new StringBuilder();
		// Arguments alternate key and value, and only values are URL-encoded. For example,
		// post("a", "x y") sends a=x+y. An odd count throws on the missing value.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
					.append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:8765/service").openConnection();
		// With output enabled and a body written, HttpURLConnection sends a POST.
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		ByteArrayOutputStream reply = new ByteArrayOutputStream();
		// HttpURLConnection throws here on an error status, so a failed request fails the calling
		// test.
		try (InputStream in = c.getInputStream()) {
			in.transferTo(reply);
		}
		return JsonParser.parseString(reply.toString("UTF-8")).getAsJsonObject();
	}

	/** Registers a user on the stand-in and stores it as the logged-in user. */
	public static UserDto registerAndStore(String name, String email) throws Exception {
		UserDto user = register(name, email);
		Context context = RuntimeEnvironment.getApplication();
		PreferenceUtility.saveObjectInAppPreference(context, user, "BOUNDARIES_PREF");
		return user;
	}

	public static UserDto register(String name, String email) throws Exception {
		// The tests' later logins send password secret. Restriction 0 is the value WireTest
		// expects before any purchase.
		JsonObject reply = post("action", "userRegistration", "name", name, "email_id", email, "password", "secret",
				"speech", "1", "description", "1", "subscription", "0", "restriction", "0");
		return new com.google.gson.Gson().fromJson(reply.get("information"), UserDto.class);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static Activity latest(Activity from, Class<? extends Activity> expected) {
		// getNextStartedActivity takes the intent off the shadow's queue, so each call builds the
		// next activity started from the given one.
		return org.robolectric.Robolectric.buildActivity(expected, shadowOf(from).getNextStartedActivity()).setup().get();
	}
}
