package com.utility;

/**
 * The answer to a message shown by DialogUtility.
 */
public interface AlertDialogCallBack {
	void onSubmit();

	void onCancel();
}
