/*
 * Activity shown as a title-less dialog on a transparent background that offers two actions toward
 * one chat message's sender through radio buttons. The message arrives as the serialized extra
 * chatDto, and on OK it goes back in the result intent together with an int extra named value.
 */
package com.garvora.grapeVine.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.garvora.R;
import com.garvora.grapeVine.dto.ChatDto;

public class ShootDialog extends Activity {

    private RadioGroup rg_action;
    private RadioButton rb_shootKite, rb_whisper;
    /**
     * 1 for the shoot-kite choice, 2 for whisper, and 0 if neither was checked before OK.
     */
    private int value;
    private ChatDto chatDto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.shoot_dialog);
        // Must run before initView, because setValues reads chatDto.user_name to label the
        // buttons.
        readFromBundle();
        initView();
        attachListener();
    }

    private void readFromBundle() {
        Bundle bundle = getIntent().getExtras();
        chatDto = (ChatDto) bundle.getSerializable("chatDto");
    }

    private void attachListener() {
        rg_action.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_shootKite) {
                    value = 1;
                } else if (checkedId == R.id.rb_whisper) {
                    value = 2;
                }
            }
        });
    }

    /**
     * Handles only btn_cancel and btn_ok, matched by id; cancel finishes without setting a result,
     * so the caller gets the default canceled code.
     */
    public void onButtonClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                finish();
                break;
            case R.id.btn_ok:
                // Reuses the launching intent, so its existing extras go back alongside value and
                // chatDto.
                Intent intent = getIntent();
                Bundle bundle = new Bundle();
                bundle.putInt("value", value);
                bundle.putSerializable("chatDto", chatDto);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    private void initView() {
        rg_action = findViewById(R.id.rg_action);
        rb_shootKite = findViewById(R.id.rb_shootKite);
        rb_whisper = findViewById(R.id.rb_whisper);
        setValues();
    }

    private void setValues() {
        rb_shootKite.setText("Shoot Kite to " + chatDto.user_name);
        rb_whisper.setText("Whisper to " + chatDto.user_name);
    }
}
