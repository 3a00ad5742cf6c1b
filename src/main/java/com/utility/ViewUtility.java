/*
 * Applies a font loaded from the app's assets "fonts/" folder to views. The bulk methods reset
 * three static lists, walk the view tree from a root, and sort leaf views into those lists by
 * class name. They then set one Typeface on the chosen lists. The changeFont overloads set the
 * font on a single view without walking the tree. The lists are shared by all callers and cleared
 * at the start of each bulk call.
 */
package com.utility;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;

public class ViewUtility {
	/**
	 * These constants are asset file names that are appended to "fonts/" when a Typeface is
	 * loaded.
	 */
	public final static String HELVETICA_NEUE = "HELVETICA NEUE.TTF";
	public final static String HELVETICA_NEUE_BOLD = "HELVETICA NEUE BOLD.TTF";
	public final static String HELVETICA_NEUE_ITALIC = "HELVETICA NEUE ITALIC.TTF";
	public final static String HELVETICA_NEUE_BOLD_ITALIC = "HELVETICA NEUE BOLD ITALIC.TTF";
	public final static String DROIDSANS = "DROIDSANS.TTF";
	public final static String DROIDSANS_BOLD = "DROIDSANS_BOLD.TTF";
	private static ArrayList<TextView> textViewList;
	private static ArrayList<EditText> editTextList;
	private static ArrayList<Button> buttonList;

	/**
	 * Recurses through ViewGroups and examines only views that are not groups, so a container is
	 * never added to any list.
	 */
	private static void getAllViews(View v) {
		if (v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) v;
			for (int i = 0; i < vg.getChildCount(); i++) {
				View child = vg.getChildAt(i);
				getAllViews(child);
			}
		} else {
			// Class.toString gives "class " followed by the full name, so the test matches the end
			// of the runtime class name. AppCompatTextView goes to the TextView list and
			// AppCompatButton to the Button list. EditText is not caught by the first test,
			// because its name does not end in "TextView". A CheckBox matches none of the tests
			// and is skipped.
			if (v.getClass().toString().endsWith("TextView")) {
				TextView temp = (TextView) v;
				textViewList.add(temp);
			} else if (v.getClass().toString().endsWith("EditText")) {
				EditText temp = (EditText) v;
				editTextList.add(temp);
			} else if (v.getClass().toString().endsWith("Button")) {
				Button temp = (Button) v;
				buttonList.add(temp);
			}
		}
	}

	/**
	 * Lists are created on the first call and cleared on later calls, so views from an earlier
	 * walk are not styled again.
	 */
	private static void initLists() {
		if (textViewList != null)
			textViewList.clear();
		else
			textViewList = new ArrayList<>();
		if (editTextList != null)
			editTextList.clear();
		else
			editTextList = new ArrayList<>();
		if (buttonList != null)
			buttonList.clear();
		else
			buttonList = new ArrayList<>();
	}

	public static void changeAllTextViewsFont(Activity activity, View root, String typeFace) {
		initLists();
		getAllViews(root);
		// Loads a fresh Typeface from the asset path, for example "fonts/DROIDSANS.TTF" when
		// DROIDSANS is passed.
		Typeface face = Typeface.createFromAsset(activity.getAssets(), "fonts/" + typeFace);
		for (TextView temp : textViewList)
			temp.setTypeface(face);
	}

	public static void changeAllEditTextsFont(Activity activity, View root, String typeFace) {
		initLists();
		getAllViews(root);
		Typeface face = Typeface.createFromAsset(activity.getAssets(), "fonts/" + typeFace);
		for (EditText temp : editTextList)
			temp.setTypeface(face);
	}

	public static void changeAllButtonsFont(Activity activity, View root, String typeFace) {
		initLists();
		getAllViews(root);
		Typeface face = Typeface.createFromAsset(activity.getAssets(), "fonts/" + typeFace);
		for (Button temp : buttonList)
			temp.setTypeface(face);
	}

	/**
	 * Applies the one Typeface to all three lists collected by the walk.
	 */
	public static void changeAllViewsFont(Activity activity, View root, String typeFace) {
		initLists();
		getAllViews(root);
		Typeface face = Typeface.createFromAsset(activity.getAssets(), "fonts/" + typeFace);
		for (TextView temp : textViewList)
			temp.setTypeface(face);
		for (EditText temp : editTextList)
			temp.setTypeface(face);
		for (Button temp : buttonList) {
			System.out.println("Buttons: ");
			temp.setTypeface(face);
		}
	}

	/**
	 * Each overload loads the asset again on every call instead of reusing a Typeface.
	 */
	public static void changeFont(Activity activity, TextView temp, String typeFace) {
		Typeface face = Typeface.createFromAsset(activity.getAssets(), "fonts/" + typeFace);
		temp.setTypeface(face);
	}

	public static void changeFont(Activity activity, EditText temp, String typeFace) {
		Typeface face = Typeface.createFromAsset(activity.getAssets(), "fonts/" + typeFace);
		temp.setTypeface(face);
	}

	public static void changeFont(Activity activity, Button temp, String typeFace) {
		Typeface face = Typeface.createFromAsset(activity.getAssets(), "fonts/" + typeFace);
		temp.setTypeface(face);
	}

	/**
	 * The tree walk never collects CheckBox views, so this overload is the only way here to change
	 * a CheckBox font.
	 */
	public static void changeFont(Activity activity, CheckBox temp, String typeFace) {
		Typeface face = Typeface.createFromAsset(activity.getAssets(), "fonts/" + typeFace);
		temp.setTypeface(face);
	}
}
