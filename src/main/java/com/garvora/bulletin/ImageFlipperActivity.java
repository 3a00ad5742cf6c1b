/*
 * A full-screen image viewer opened with a list of image URLs under "informationDtoPhotos" and a
 * start index under "imagePosition". A ViewPager shows them through ImageViewAdapter and opens on
 * the requested page. A touch listener turns taps without movement into clicks on the pager, and a
 * click on the pager, rl_body or rl_root closes the viewer.
 */
package com.garvora.bulletin;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import androidx.viewpager.widget.ViewPager;

import com.garvora.R;
import com.garvora.bulletin.adapter.ImageViewAdapter;

import java.util.ArrayList;

public class ImageFlipperActivity extends Activity {
    private static final String STATE_POSITION = "STATE_POSITION";
    private ArrayList<String> images_urls;
    private int imagePosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(R.layout.images_flip);
        getIntentData();
        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new ImageViewAdapter(this, images_urls));
        pager.setCurrentItem(imagePosition);

        // Treats a touch without movement as a click on the pager
        pager.setOnTouchListener(new View.OnTouchListener() {
            // Reset on each press; any move event during the gesture marks it as a swipe.
            private boolean moved;

            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
                    moved = false;
                if (motionEvent.getAction() == MotionEvent.ACTION_MOVE)
                    moved = true;
                if (motionEvent.getAction() == MotionEvent.ACTION_UP && !moved)
                    v.performClick();

                // Returning false leaves the event to the pager, so paging still works.
                return false;
            }
        });
    }

    private void getIntentData() {
        try {
            // Missing extras leave images_urls null and imagePosition 0; an exception while
            // reading is printed and leaves those defaults.
            images_urls = (ArrayList<String>) getIntent().getSerializableExtra("informationDtoPhotos");
            imagePosition = getIntent().getIntExtra("imagePosition", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The pager and the two layout ids close the viewer; other ids are ignored.
     */
    public void onButtonClick(View v) {
        switch (v.getId()) {
            case R.id.pager:
            case R.id.rl_body:
            case R.id.rl_root:
                finish();
                break;
        }
    }
}
