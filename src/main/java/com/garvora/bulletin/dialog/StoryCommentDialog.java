/*
 * Lets the user write a comment on a story in a title-less, transparent activity and post it.
 * onCreate reads the story's InformationDto from the intent and the saved UserDto from app
 * preferences. The OK button trims and checks the text, then sends a postStoryComment request
 * carrying the user, the story and the comment. serviceCallbackPostStoryComment shows the reply
 * and closes the activity once the user taps OK.
 */
package com.garvora.bulletin.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.garvora.R;
import com.garvora.bulletin.dto.InformationDto;
import com.garvora.login.dto.UserDto;
import com.garreTra.ApplicationServiceRequestHandler;
import com.utility.AlertDialogCallBack;
import com.utility.DialogUtility;
import com.utility.PreferenceUtility;

public class StoryCommentDialog extends Activity {

	private EditText et_comment;
	private InformationDto informationDto;
	private UserDto userDto;
	private String commentText = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(R.layout.story_comment_dialog);
		// The starting intent must carry a Serializable InformationDto under the key
		// informationDto; its id is later sent as story_id.
		readFromBundle();
		userDto = (UserDto) PreferenceUtility.getObjectInAppPreference(this,
				"BOUNDARIES_PREF");
		initView();
		attachListener();
	}

	private void readFromBundle() {
		informationDto = (InformationDto) getIntent().getExtras()
				.getSerializable("informationDto");
	}

	public void onButtonClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			if (validateUserInputs()) {
				callServicePostStoryComment();
			}
			break;
		case R.id.btn_cancel:
			finish();
			break;
		}
	}

	private void initView() {
		et_comment = findViewById(R.id.et_comment);
	}

	private boolean validateUserInputs() {
		// Stores the trimmed text in the field that callServicePostStoryComment sends, so
		// validation must run before posting.
		commentText = et_comment.getText().toString().trim();
		if (commentText.equals("")) {
			showMessage("Comment cannot be left blank");
			return false;
		}
		return true;
	}

	private void callServicePostStoryComment() {
		String[] param_key = { "action", "user_id", "user_name", "story_id",
				"comment" };
		// Values pair with param_key by index, e.g. user_name gets userDto.name and comment gets
		// the trimmed commentText.
		Object[] param_obj = { "postStoryComment", userDto.id, userDto.name,
				informationDto.id, commentText };
		new ApplicationServiceRequestHandler(this, param_key, param_obj,
				"Loading", ApplicationServiceRequestHandler.POST_STORY_COMMENT);
	}

	public void serviceCallbackPostStoryComment(String message) {
		DialogUtility.showMessageOkWithCallback(message, this,
				new AlertDialogCallBack() {

					@Override
					public void onSubmit() {
						finish();
					}

					@Override
					public void onCancel() {
					}
				});
	}

	private void showMessage(String message) {
		DialogUtility.showMessageWithOk(message, this);
	}



	private void attachListener() {
	}
}
