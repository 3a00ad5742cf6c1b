/*
 * The request object supplies the method name, keys and values, while the listener only receives
 * the outcome; both may be the same object. Bodies are form-encoded, or multipart with each file's
 * bytes when paths are given. A progress dialog, if shown, stays up until deliver runs on the main
 * thread. A JSON reply whose success flag is not true goes to onFailure together with its message.
 */
package com.webservice;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import com.garvora.R;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Posts a request's keys and values to the app's server (the address in R.string.server_url) off
 * the main thread and hands the reply to the listener on the main thread: onSuccess when the
 * server marks it successful, onFailure with the reply's message otherwise or when no reply came.
 */
public class TaskManager {

	/**
	 * Shared by all instances; a cached pool starts threads as needed and reuses idle ones, so
	 * requests can run concurrently.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
	private static final String BOUNDARY = "----garvoraFormBoundary";

	private final RequestHandler request;
	private final RequestHandler listener;
	private final Activity activity;
	private ProgressDialog progressDialog;

	public TaskManager(RequestHandler request, RequestHandler listener, Activity activity) {
		this.request = request;
		this.listener = listener;
		this.activity = activity;
	}

	public void callService(String message) {
		execute(message, null, null, false);
	}

	public void callService(String fileKey, String file, String message, boolean indexed) {
		callService(fileKey, new String[]{file}, message, indexed);
	}

	/**
	 * Uploads the files as multipart parts named fileKey, or fileKey + "image" + index when
	 * indexed.
	 */
	public void callService(String fileKey, String[] files, String message, boolean indexed) {
		execute(message, fileKey, files, indexed);
	}

	private void execute(String message, String fileKey, String[] files, boolean indexed) {
		// The method name is appended directly to the server address taken from resources.
		String url = activity.getString(R.string.server_url) + request.getWebServiceMethod();
		// No dialog is shown for a null or empty message, or when the activity is finishing.
		if (message != null && !message.equals("") && !activity.isFinishing()) {
			progressDialog = ProgressDialog.show(activity, null, message);
		}
		Handler mainHandler = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(() -> {
			String reply = null;
			try {
				// Any IOException, whether from reading a file or from the network, leaves reply
				// null, which deliver reports as no response.
				reply = files == null ? post(url, "application/x-www-form-urlencoded", formBody())
						: post(url, "multipart/form-data; boundary=" + BOUNDARY, multipartBody(fileKey, files, indexed));
			} catch (IOException e) {
				e.printStackTrace();
			}
			// An effectively final copy for use in the main-thread lambda.
			String json = reply;
			mainHandler.post(() -> deliver(json));
		});
	}

	private void deliver(String reply) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (reply == null) {
			listener.onFailure("No response from the server", null);
			return;
		}
		JSONObject object;
		try {
			object = new JSONObject(reply);
		} catch (Exception e) {
			listener.onFailure("Unreadable response from the server", reply);
			return;
		}
		// A missing success field counts as false, and a missing message gives an empty string.
		if (object.optBoolean("success")) {
			listener.onSuccess(reply);
		} else {
			listener.onFailure(object.optString("message"), reply);
		}
	}

	private byte[] formBody() throws IOException {
		StringBuilder body = new StringBuilder();
		String[] keys = request.getKeys();
		Object[] values = request.getValues();
		// Null values, and missing values when there are fewer values than keys, are sent as empty
		// strings through valueAt.
		for (int i = 0; i < keys.length; i++) {
			if (i > 0) {
				body.append('&');
			}
			body.append(URLEncoder.encode(keys[i], "UTF-8")).append('=')
					.append(URLEncoder.encode(valueAt(values, i), "UTF-8"));
		}
		return body.toString().getBytes(StandardCharsets.UTF_8);
	}

	private byte[] multipartBody(String fileKey, String[] files, boolean indexed) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		String[] keys = request.getKeys();
		Object[] values = request.getValues();
		for (int i = 0; i < keys.length; i++) {
			write(body, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + keys[i] + "\"\r\n\r\n"
					+ valueAt(values, i) + "\r\n");
		}
		for (int i = 0; i < files.length; i++) {
			File file = new File(files[i]);
			// For example, fileKey "photo" with three indexed files gives the part names
			// photoimage0, photoimage1 and photoimage2.
			String name = indexed ? fileKey + "image" + i : fileKey;
			write(body, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name + "\"; filename=\""
					+ file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
			// Each file is read whole into memory before the request is sent.
			body.write(Files.readAllBytes(file.toPath()));
			write(body, "\r\n");
		}
		write(body, "--" + BOUNDARY + "--\r\n");
		return body.toByteArray();
	}

	private static String valueAt(Object[] values, int i) {
		return values != null && i < values.length && values[i] != null ? String.valueOf(values[i]) : "";
	}

	private static void write(ByteArrayOutputStream out, String text) {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		out.write(bytes, 0, bytes.length);
	}

	private static String post(String url, String contentType, byte[] body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Ten seconds to connect and thirty seconds to read; a timeout raises an IOException.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(30000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", contentType);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body);
			}
			// Error statuses still return their body, so a JSON error message from the server
			// reaches onFailure; a missing error stream gives null.
			InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
			if (in == null) {
				return null;
			}
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1; ) {
				reply.write(buffer, 0, n);
			}
			in.close();
			return reply.toString("UTF-8");
		} finally {
			// Disconnect runs even when writing or reading fails.
			connection.disconnect();
		}
	}
}
