package com.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class CommonUtility {

	/**
	 * Decodes the image file, sampled down by powers of two while it stays at least width x height.
	 */
	public static Bitmap decodeFile(int width, int height, String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}
}
