/*
 * Starts another activity from the given one, with optional Bundle extras and an optional result
 * request code, and can close the calling activity afterwards.
 */
package com.utility;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Starts the next screen; finishCurrent closes the calling one.
 */
public class ActivityController {

	public static void startNextActivity(Activity activity, Class<?> next, boolean finishCurrent) {
		// A null bundle means the intent carries no extras.
		startNextActivity(activity, next, null, finishCurrent);
	}

	public static void startNextActivity(Activity activity, Class<?> next, Bundle bundle, boolean finishCurrent) {
		activity.startActivity(intent(activity, next, bundle));
		// finish is called after startActivity, so the next screen has already been requested when
		// the caller closes.
		if (finishCurrent) {
			activity.finish();
		}
	}

	public static void startNextActivityForResult(Activity activity, Class<?> next, boolean finishCurrent, int requestCode) {
		startNextActivityForResult(activity, next, null, finishCurrent, requestCode);
	}

	public static void startNextActivityForResult(Activity activity, Class<?> next, Bundle bundle, boolean finishCurrent,
			int requestCode) {
		activity.startActivityForResult(intent(activity, next, bundle), requestCode);
		if (finishCurrent) {
			activity.finish();
		}
	}

	private static Intent intent(Activity activity, Class<?> next, Bundle bundle) {
		Intent intent = new Intent(activity, next);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		return intent;
	}
}
