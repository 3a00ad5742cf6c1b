/*
 * A checked text view that, when inflated from XML, reads a fontFace value from the CustomFont
 * styleable and applies a matching typeface loaded from the app's fonts asset folder. Both layout
 * constructors call initFromXML, which hands the value to setFontFace. The code-only constructor
 * skips this and keeps the default typeface.
 */
package com.utility;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckedTextView;

import com.garvora.R;

public class CustomCheckedTextView extends AppCompatCheckedTextView {

	/**
	 * Kept so setFontFace can reach the app's assets after construction.
	 */
	private Context mContext;
	/**
	 * Values of the fontFace attribute: 0 selects the regular font file and 1 the light one.
	 */
	private static final int NORMAL = 0;
	private static final int LIGHT = 1;

	public CustomCheckedTextView(Context context) {
		super(context);
		mContext = context;
	}

	public CustomCheckedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initFromXML(context, attrs);
	}

	public CustomCheckedTextView(Context context, AttributeSet attrs, int defStyle) {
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
					// Fallback if the attribute has no value; setFontFace treats -1, like any
					// unknown value, as the regular font.
					int value = -1;
					switch (attr) {
					case R.styleable.CustomFont_fontFace:
						setFontFace(a.getInteger(attr, value));
						break;
					default:
						break;
					}
				}
			// Must come after all reads from the array, because a recycled TypedArray can no
			// longer be used.
			a.recycle();
		}
	}

	private void setFontFace(int fontFace) {

		String typeFace;
		switch (fontFace) 
		{
		case NORMAL:
			typeFace = "neo_sans_pro_regular.ttf";
			break;
		case LIGHT:
			typeFace = "neo_sans_pro_light.ttf";
			break;
		// Unknown values fall back to the regular font rather than leaving the view without a
		// custom typeface.
		default:
			typeFace = "neo_sans_pro_regular.ttf";
			break;

		}

		if (!"".equals(fontFace)) {
			setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/" + typeFace));
		}

	}
}
