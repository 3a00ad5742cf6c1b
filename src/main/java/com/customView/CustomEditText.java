/*
 * Subclasses AppCompatEditText without adding behaviour. Each of the three constructors passes its
 * arguments unchanged to the matching superclass constructor.
 */
package com.customView;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The app's AppCompatEditText, inflated from its layouts.
 */
public class CustomEditText extends AppCompatEditText {

	public CustomEditText(Context context) {
		super(context);
	}

	/**
	 * Layout inflation uses this constructor, passing the XML attributes.
	 */
	public CustomEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
