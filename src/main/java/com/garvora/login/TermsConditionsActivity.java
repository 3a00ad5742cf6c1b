/*
 * Shows the terms and conditions layout, and the continue button finishes it, returning to the
 * screen that opened it.
 */
package com.garvora.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.garvora.R;

public class TermsConditionsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.terms_conditions_layout);
	}

    /**
     * Clicks on any other view id are ignored.
     */
    public void onButtonClick(View view)
    {
        switch (view.getId())
        {
            case R.id.btn_continue:
                finish();
                break;
        }

    }
}
