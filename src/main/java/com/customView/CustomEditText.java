package com.customView;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.garvora.R;

public class CustomEditText extends AppCompatEditText {

	private Context mContext;

	public CustomEditText(Context context) {
		super(context);
		mContext = context;
	}

	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initFromXML(context, attrs);
	}

	public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initFromXML(context, attrs);
	}

	private void initFromXML(Context context, AttributeSet attrs) {
		/*reads the custom font attributes, if not in edit mode*/
		if (!isInEditMode()) {
			TypedArray a = context.obtainStyledAttributes(attrs,
					R.styleable.CustomFont);
			if (a.length() > 0)
				for (int i = 0; i < a.length(); i++) {
					int attr = a.getIndex(i);
					int value = -1;
					switch (attr) {
					case 0:
						a.getInteger(attr, value);
						break;
					default:
						break;
					}
				}
			// A TypedArray must be recycled once read so the framework can reuse it.
			a.recycle();
		}
	}
}
