/*
 * Runs as a transparent activity with no title, laid out as a dialog. onCreate closes it at once
 * if the extra is missing, and btn_ok, wired through the layout's onClick to onButtonClick, closes
 * it.
 */
package com.garvora.home.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.garvora.R;
import com.garvora.home.dto.MapPolygon;

/**
 * Shows the name and description of the area in the Parcelable extra "mapPolygon"; images in the
 * description are left out.
 */
public class DescriptionDialog extends Activity {

	private TextView tv_name, tv_description;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(R.layout.description_dialog);
		tv_name = findViewById(R.id.tv_name);
		tv_description = findViewById(R.id.tv_description);

		MapPolygon mapPolygon = getIntent().getParcelableExtra("mapPolygon");
		if (mapPolygon == null) {
			finish();
			return;
		}
		tv_name.setText(mapPolygon.getName());
		if (mapPolygon.getDescription() != null) {
			tv_description.setText(withoutImages(mapPolygon.getDescription()));
		}
	}

	public void onButtonClick(View view) {
		switch (view.getId()) {
		case R.id.btn_ok:
			finish();
			break;
		}
	}

	/**
	 * Parses the HTML into styled text, deletes the placeholder characters that Html.fromHtml
	 * inserts for img tags, then trims whitespace at both ends, including any left behind by the
	 * deletion. For example, " <p><img src=x>Hi</p> " gives "Hi".
	 */
	private CharSequence withoutImages(String html) {
		SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(html.trim()));
		// getSpanStart and getSpanEnd give each span's current position, so earlier deletions do
		// not shift the ranges used here.
		for (ImageSpan span : text.getSpans(0, text.length(), ImageSpan.class)) {
			text.replace(text.getSpanStart(span), text.getSpanEnd(span), "");
		}
		int start = 0, end = text.length();
		while (start < end && Character.isWhitespace(text.charAt(start))) {
			start++;
		}
		while (end > start && Character.isWhitespace(text.charAt(end - 1))) {
			end--;
		}
		return text.subSequence(start, end);
	}
}
