/*
 * Dialog-styled activity that asks for an email address and sends a forgotPassword request for it.
 * The public serviceCallbackForgotPassword shows the reply and closes the activity when OK is
 * pressed.
 */
package com.garvora.login.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.garvora.R;
import com.customView.CustomEditText;
import com.garreTra.ApplicationServiceRequestHandler;
import com.utility.AlertDialogCallBack;
import com.utility.CommonUtilities;
import com.utility.DialogUtility;

public class ForgetPasswordDialog extends Activity {

	private CustomEditText et_email;
	private String emailId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(R.layout.forget_password_dialog);
		initView();
		attachListener();
	}

	public void onButtonClick(View view) {
		switch (view.getId()) {
		case R.id.btn_ok:
			if (validateUserInputs())
				callService_forgotPassword();
			break;
		case R.id.btn_cancel:
			finish();
			break;
		}
	}

	private void initView() {
		et_email = findViewById(R.id.et_mailId);
	}

	/**
	 * Stops at the first failure: empty text, then a true result from validateEmail, which is
	 * handled as an invalid address.
	 */
	private boolean validateUserInputs() {
		// The raw text is stored untrimmed, so a value of only spaces is not empty here and goes
		// on to validateEmail. callService_forgotPassword relies on this field having been set
		// first.
		emailId = et_email.getText().toString();
		if (emailId.equals("")) {
			showMessage("Email ID cannot be left blank");
			return false;
		} else if (CommonUtilities.validateEmail(emailId)) {
			showMessage("Enter a valid Email ID");
			return false;
		}

		return true;
	}

	private void callService_forgotPassword() {
		// Trimming happens only here, when the stored address is sent.
		new ApplicationServiceRequestHandler(this, new String[] { "action",
				"email_id" },
				new Object[] { "forgotPassword", emailId.trim() }, "Loading",
				ApplicationServiceRequestHandler.FORGOT_PASSWORD);
	}

	private void showMessage(String message) {
		DialogUtility.showMessageWithOk(message, this);
	}

	public void serviceCallbackForgotPassword(String message) {
		DialogUtility.showMessageOkWithCallback(message, this,
				new AlertDialogCallBack() {
					@Override
					public void onSubmit() {
						finish();
					}

					// Dismissing with cancel leaves the screen open.
					@Override
					public void onCancel() {
					}
				});
	}

	private void attachListener() {

	}

}
