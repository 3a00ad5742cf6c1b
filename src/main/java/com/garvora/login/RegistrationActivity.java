/*
 * Registration screen that checks screen name, email, password confirmation and the terms
 * checkbox, then sends a userRegistration request through ApplicationServiceRequestHandler.
 * Tapping the terms text opens TermsConditionsActivity without leaving this screen. The public
 * serviceCallBack opens BaseHeaderActivity on success, and serviceFailureCallBack shows the
 * failure message.
 */
package com.garvora.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.garvora.R;
import com.garvora.base.BaseHeaderActivity;
import com.customView.CustomEditText;
import com.garreTra.ApplicationServiceRequestHandler;
import com.utility.ActivityController;
import com.utility.CommonUtilities;
import com.utility.CustomCheckedTextView;
import com.utility.DialogUtility;

public class RegistrationActivity extends Activity {
	private CustomEditText et_screenName, et_email, et_password,
			et_confirm_password;
	private CustomCheckedTextView cb_terms;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registration_screen);
		initView();
		setValues();
	}

	private void setValues() {
		// The box flips on every tap. Nothing else tracks its state, because isValid reads it
		// directly at submit time.
		cb_terms.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cb_terms.toggle();
			}
		});
	}

	private void initView() {
		et_screenName = findViewById(R.id.et_screenName);
		et_email = findViewById(R.id.et_email);
		et_password = findViewById(R.id.et_password);
		et_confirm_password = findViewById(R.id.et_confirm_password);
	    cb_terms = findViewById(R.id.cb_terms);


	}

	public void onButtonClick(View view) {
		switch (view.getId()) {
		case R.id.tv_terms:
			ActivityController.startNextActivity(this,
					TermsConditionsActivity.class, false);
			break;
		case R.id.btn_register:
			if (isValid())
				callService();
			break;
		}
	}

    /***
     * Sends the registration request
     */
    private void callService(){
        // Name, email and password are trimmed. Speech, description, subscription and restriction
        // are always sent as the fixed strings shown, and the flag argument is always true here.
        new ApplicationServiceRequestHandler(RegistrationActivity.this,
                new String[] { "action", "name", "email_id", "password", "speech","description","subscription","restriction" },
                new Object[] { "userRegistration",et_screenName.getText().toString().trim(),et_email.getText().toString().trim(),
                        et_password.getText().toString().trim(),"1","1","0","0"}, true, "Loading",
                ApplicationServiceRequestHandler.REGISTRATION);
    }
	/**
	 * Checks run top to bottom and stop at the first failure: blank name, blank email, a true
	 * validateEmail result, blank password, mismatched passwords, then the unchecked terms box.
	 * For example, password " abc" with confirmation "abc" passes, because both are trimmed before
	 * comparing.
	 */
	private boolean isValid() {
		if (et_screenName.getText().toString().trim().equals("")) {
			showMessage("Screen name cannot be left blank");
			return false;
		} else if (et_email.getText().toString().trim().equals("")) {
			showMessage("Email Id cannot be left blank");
			return false;
		} else if (CommonUtilities.validateEmail(et_email.getText().toString()
				.trim())) {
			showMessage("Email Id is invalid");
			return false;
		} else if (et_password.getText().toString().trim().equals("")) {
			showMessage("Password cannot be left blank");
			return false;
		} else if (!et_password.getText().toString().trim()
				.equals(et_confirm_password.getText().toString().trim())) {
			showMessage("Password and Confirm password must be same");
			return false;
		} else if (!cb_terms.isChecked()) {
			showMessage("Please Agree to Terms & Conditions");
		} else
			return true;
		// The terms branch shows its message without returning, so it ends here with false. Only
		// the final else returns true.
		return false;
	}

	private void showMessage(String message) {
		DialogUtility.showMessageWithOk(message, this);
	}

    public void serviceCallBack()
    {
        ActivityController
                .startNextActivity(this, BaseHeaderActivity.class, true);
    }

    /***
     * Failure case
     * @param message
     */
    public void serviceFailureCallBack(String message) {

        DialogUtility.showMessageWithOk(message, RegistrationActivity.this);

    }
}
