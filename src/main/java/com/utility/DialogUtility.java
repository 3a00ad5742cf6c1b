/*
 * Builds and shows a non-cancelable AlertDialog with one or two buttons, routing the positive
 * button to onSubmit and the negative button to onCancel.
 */
package com.utility;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Messages shown to the user; the callback hears which button was tapped.
 */
public class DialogUtility {

	public static void showMessageWithOk(String message, Activity activity) {
		show(message, activity, "OK", null, null);
	}

	public static void showMessageOkWithCallback(String message, Activity activity, AlertDialogCallBack callBack) {
		show(message, activity, "OK", null, callBack);
	}

	public static void showCallbackMessage(String message, Activity activity, AlertDialogCallBack callBack) {
		show(message, activity, "Yes", "No", callBack);
	}

	public static void showMessageWithOkCancelCallback(String message, Activity activity, AlertDialogCallBack callBack) {
		show(message, activity, "OK", "Cancel", callBack);
	}

	private static void show(String message, Activity activity, String positive, String negative,
			AlertDialogCallBack callBack) {
		// Nothing is shown for a null or finishing activity, and the callback is then never
		// called.
		if (activity == null || activity.isFinishing()) {
			return;
		}
		// Because the dialog is not cancelable, only a button can close it, so a callback always
		// hears the answer.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(message).setCancelable(false)
				.setPositiveButton(positive, (dialog, which) -> {
					if (callBack != null) {
						callBack.onSubmit();
					}
				});
		// Messages with a single button never call onCancel.
		if (negative != null) {
			builder.setNegativeButton(negative, (dialog, which) -> {
				if (callBack != null) {
					callBack.onCancel();
				}
			});
		}
		builder.show();
	}
}
