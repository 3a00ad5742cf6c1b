/*
 * Dialog-styled activity for setting a new password. It reads the user id and email from the
 * launching intent, checks the new password against its confirmation, and sends an updatePassword
 * request. The public serviceCallbackChangePassword shows the resulting message and closes the
 * activity once OK is pressed.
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
import com.utility.DialogUtility;

public class ChangePasswordDialog extends Activity {

	private CustomEditText et_newPassword, et_confirm_password;
	private String userId, emailId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView. The transparent background lets
		// the layout appear as a floating dialog.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow()
				.setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(R.layout.change_password_dialog);
		readFromBundle();
		initView();
		attachListener();
	}

	private void readFromBundle() {
		// The launching intent must carry extras named email_id and user_id, and both are sent
		// back unchanged in the request.
		emailId = getIntent().getExtras().getString("email_id");
		userId = getIntent().getExtras().getString("user_id");
	}

	public void onButtonClick(View view) {
		switch (view.getId()) {
		case R.id.btn_ok:
			if (validateUserInputs())
				callService_changePassword();
			break;
		case R.id.btn_cancel:
			finish();
			break;
		}
	}

	private void initView() {
		et_newPassword = findViewById(R.id.et_newPassword);
		et_confirm_password = findViewById(R.id.et_confirm_password);
	}

	private boolean validateUserInputs() {
		if (et_newPassword.getText().toString().trim().equals("")) {
			showMessage("Password cannot be left blank");
			return false;
		} else if (!et_newPassword.getText().toString().trim()
				.equals(et_confirm_password.getText().toString().trim())) {
			showMessage("Password and Confirm password must be same");
			return false;
		}

		return true;
	}

	private void callService_changePassword() {
		// Only the new password is trimmed. This constructor form takes no flag argument.
		new ApplicationServiceRequestHandler(this, new String[] { "action",
				"userid", "password", "email_id" }, new Object[] {
				"updatePassword", userId,
				et_newPassword.getText().toString().trim(), emailId },
				"Loading", ApplicationServiceRequestHandler.CHANGE_PASSWORD);
	}

	private void showMessage(String message) {
		DialogUtility.showMessageWithOk(message, this);
	}

	public void serviceCallbackChangePassword(String message) {
		DialogUtility.showMessageOkWithCallback(message, this,
				new AlertDialogCallBack() {
					@Override
					public void onSubmit() {
						finish();
					}

					// Cancelling the message leaves this screen open.
					@Override
					public void onCancel() {
					}
				});
	}

	private void attachListener() {

	}

}
