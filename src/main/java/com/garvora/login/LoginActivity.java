/*
 * Login screen. If it opens with a stored user marked keep-me-logged-in, it skips its layout and
 * goes straight to BaseHeaderActivity. Otherwise it validates email and password and sends a
 * userLogin request through ApplicationServiceRequestHandler, with the remember checkbox state
 * passed along as a flag. The public serviceCallBack opens BaseHeaderActivity on success, and
 * serviceFailureCallBack shows the failure message.
 */
package com.garvora.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.garvora.R;
import com.garvora.base.BaseHeaderActivity;
import com.garvora.login.dialog.ForgetPasswordDialog;
import com.garvora.login.dto.UserDto;
import com.customView.CustomEditText;
import com.garreTra.ApplicationServiceRequestHandler;
import com.utility.ActivityController;
import com.utility.CommonUtilities;
import com.utility.CustomCheckedTextView;
import com.utility.DialogUtility;
import com.utility.PreferenceUtility;

public class LoginActivity extends Activity {
	private CustomEditText et_email, et_password;
	private CustomCheckedTextView cb_remember;
	private boolean isRemember;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A user stored with "Remember me" goes straight to the main screen.
		UserDto userDto = (UserDto) PreferenceUtility.getObjectInAppPreference(this, "BOUNDARIES_PREF");
		if (userDto != null && userDto.isKeepMeLoggedIn) {
			serviceCallBack();
			// Returning here leaves the views uninflated and their fields null, so no method that
			// touches them may run on this path.
			return;
		}
		setContentView(R.layout.login_screen);
		initView();
		setValues();
	}

	private void setValues() {
		// The initial checked state is captured so isRemember is right even if the box is never
		// tapped. On each tap the box is toggled first and then read again, so the field holds the
		// new state.
		isRemember = cb_remember.isChecked();
		cb_remember.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cb_remember.toggle();
				isRemember = cb_remember.isChecked();
			}
		});
	}

	private void initView() {
		et_email = findViewById(R.id.et_email);
		et_password = findViewById(R.id.et_password);
		cb_remember = findViewById(R.id.cb_remember);

	}

	/**
	 * Checks run in order and stop at the first failure, with a dialog: blank email, blank
	 * password, then a true result from CommonUtilities.validateEmail, which this code treats as
	 * an invalid address.
	 */
	private boolean isValid() {
		if (et_email.getText().toString().trim().equals("")) {
			showMessage("Email Id cannot be left blank");
			return false;
		} else if (et_password.getText().toString().trim().equals("")) {
			showMessage("Password cannot be left blank");
			return false;
		} else if (CommonUtilities.validateEmail(et_email.getText().toString()
				.trim())) {
			showMessage("Email is invalid");
			return false;
		} else
			return true;
	}

	private void showMessage(String message) {
		DialogUtility.showMessageWithOk(message, this);
	}

	public void onButtonClick(View view) {
		switch (view.getId()) {
		case R.id.btn_login:
			if (isValid())
			    callService();
			break;
		case R.id.tv_forgot:
			ActivityController.startNextActivity(this, ForgetPasswordDialog.class,false);
			break;
		case R.id.btn_register:
			ActivityController.startNextActivity(this,
					RegistrationActivity.class, false);
			break;
		}
	}


    /***
     * call service
     */
    private void callService(){
        // Both credentials are trimmed before sending, isRemember fills the flag argument, and
        // LOGIN selects the request type.
        new ApplicationServiceRequestHandler(LoginActivity.this,
                new String[] { "action", "email_id", "password" },
                new Object[] { "userLogin",et_email.getText().toString().trim(),  et_password.getText().toString().trim() }, isRemember, "Loading",
                ApplicationServiceRequestHandler.LOGIN);
    }



    public void serviceCallBack()
    {
        ActivityController.startNextActivity(this, BaseHeaderActivity.class, true);

    }

    /***
     * Failure case
     * @param message
     */
    public void serviceFailureCallBack(String message) {

        DialogUtility.showMessageWithOk(message,LoginActivity.this);


    }
}
