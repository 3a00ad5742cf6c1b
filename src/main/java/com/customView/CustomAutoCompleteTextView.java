/*
 * Subclasses AppCompatAutoCompleteTextView without adding behaviour. Each of the three
 * constructors passes its arguments unchanged to the matching superclass constructor, so layouts
 * can name this class.
 */
package com.customView;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/**
 * The app's AppCompatAutoCompleteTextView, inflated from its layouts.
 */
public class CustomAutoCompleteTextView extends AppCompatAutoCompleteTextView {

	public CustomAutoCompleteTextView(Context context) {
		super(context);
	}

	/**
	 * Layout inflation uses this constructor, passing the XML attributes.
	 */
	public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
