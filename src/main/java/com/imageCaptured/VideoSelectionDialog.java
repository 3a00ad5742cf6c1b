/*
 * onButtonClick starts the gallery or the camera through startPick. onActivityResult then turns
 * the reply into a cache file with copyToCache or saveToCache. Each failure along the way ends in
 * cancel. The camera is not given an output URI, so what gets saved is the small Bitmap from its
 * "data" extra.
 */
package com.imageCaptured;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;

import com.garvora.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Activity shown as a dialog that takes a picture from the gallery or the camera, copies it to a
 * new file in the cache directory and returns RESULT_OK with that file's path in the "path" extra.
 * Cancel, or a pick that is cancelled or fails, returns RESULT_CANCELED.
 */
public class VideoSelectionDialog extends Activity {

	/**
	 * Request codes used only between this activity and the picker it starts.
	 */
	private static final int PICK_GALLERY = 1, PICK_CAMERA = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(R.layout.video_selection_dialog);
	}

	public void onButtonClick(View v) {
		switch (v.getId()) {
		case R.id.btn_gallery:
			Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
			galleryIntent.setType("image/*");
			startPick(galleryIntent, PICK_GALLERY);
			break;
		case R.id.btn_camera:
			startPick(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), PICK_CAMERA);
			break;
		case R.id.btn_cancel:
			cancel();
			break;
		}
	}

	private void startPick(Intent intent, int requestCode) {
		try {
			startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException | SecurityException e) {
			cancel();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		File file = null;
		// file stays null unless the reply is OK, has data and matches a request; a null file
		// always leads to cancel.
		if (resultCode == RESULT_OK && data != null) {
			if (requestCode == PICK_GALLERY && data.getData() != null) {
				file = copyToCache(data.getData());
			} else if (requestCode == PICK_CAMERA) {
				file = saveToCache((Bitmap) data.getParcelableExtra("data"));
			}
		}
		if (file == null) {
			cancel();
			return;
		}
		Intent result = new Intent();
		result.putExtra("path", file.getAbsolutePath());
		setResult(RESULT_OK, result);
		finish();
	}

	private File copyToCache(Uri uri) {
		try (InputStream in = getContentResolver().openInputStream(uri)) {
			if (in == null) {
				return null;
			}
			// createTempFile gives each pick a unique name, so earlier picks are not overwritten;
			// the ".jpg" suffix is used whatever the source type is.
			File file = File.createTempFile("picked", ".jpg", getCacheDir());
			try (OutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[8192];
				int read;
				// Copies in 8 KB chunks until read returns -1; both streams are closed by
				// try-with-resources even if the copy fails.
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
			}
			return file;
		} catch (IOException | SecurityException e) {
			e.printStackTrace();
			return null;
		}
	}

	private File saveToCache(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		try {
			File file = File.createTempFile("camera", ".jpg", getCacheDir());
			try (OutputStream out = new FileOutputStream(file)) {
				// JPEG quality 90 out of 100.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * setResult comes before finish so the caller receives RESULT_CANCELED.
	 */
	private void cancel() {
		setResult(RESULT_CANCELED);
		finish();
	}
}
