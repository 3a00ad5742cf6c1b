/*
 * Subclasses AppCompatButton without adding behaviour. Each of the three constructors passes its
 * arguments unchanged to the matching superclass constructor.
 */
package com.customView;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * The app's AppCompatButton, inflated from its layouts.
 */
public class CustomButton extends AppCompatButton {

	public CustomButton(Context context) {
		super(context);
	}

	/**
	 * Layout inflation uses this constructor, passing the XML attributes.
	 */
	public CustomButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
