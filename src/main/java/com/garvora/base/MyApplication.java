package com.garvora.base;

import android.app.Application;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MyApplication extends Application {

	public static Gson gson = new Gson();
	public static DisplayImageOptions options;
	/**
	 * True while the shown fragment's own back handling calls the activity's onBackPressed, so the
	 * activity does the back itself; fragments that handle back set it to false.
	 */
	public static boolean isBackPressedEnabled;

	@Override
	public void onCreate() {
		super.onCreate();
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.defaultDisplayImageOptions(options).build());
	}
}
