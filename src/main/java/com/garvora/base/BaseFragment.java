/*
 * Common base for screen fragments: it sets pan-style soft input when created, resets a global
 * back-press flag and the host activity's name when its view is created, and offers header helpers
 * that show or hide the menu, search and back buttons. Every view lookup goes through the public
 * view field, which nothing in this class assigns, so a subclass must set it before calling the
 * header methods, onOpen, onClose or hideKeyboard. onOpen and onClose walk the ll_root tree to
 * disable or re-enable it. Several hooks are empty so subclasses can override them.
 */
package com.garvora.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.garvora.R;
import com.customView.CustomAutoCompleteTextView;
import com.customView.CustomButton;
import com.customView.CustomTextView;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class BaseFragment extends Fragment {

	/**
	 * Root of the fragment layout; a null value makes the header, enable and keyboard helpers
	 * throw NullPointerException.
	 */
	public View view;
	protected CustomButton btn_menu, btn_back_left, btn_search, btn_back;
	protected CustomTextView tv_header;
	protected CustomAutoCompleteTextView et_search;

	/**
	 * Fades an image in only the first time its URI finishes loading; the URI list is static, so
	 * later loads of the same URI in any fragment skip the animation.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// For example, a first load of a URI runs a 500 ms fade and records it; a reload
				// of that URI does not fade.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	
	public void onButtonClick(View v){
		
	}
	public void onOpen() {
		enableDisableViewGroup((ViewGroup) view.findViewById(R.id.ll_root), false);
	}

	public void onClose() {
		enableDisableViewGroup((ViewGroup) view.findViewById(R.id.ll_root), true);
	}

	/**
	 * The three header buttons are re-enabled on every call, including each recursive call, before
	 * the children are visited.
	 */
	private void enableDisableViewGroup(ViewGroup viewGroup, boolean enabled) {
		if (view.findViewById(R.id.btn_back) != null) {
			view.findViewById(R.id.btn_back).setEnabled(true);
		}
		if (view.findViewById(R.id.btn_menu) != null) {
			view.findViewById(R.id.btn_menu).setEnabled(true);
		}
		if (view.findViewById(R.id.btn_search) != null) {
			view.findViewById(R.id.btn_search).setEnabled(true);
		}

		int childCount = viewGroup.getChildCount();
		for (int i = 0; i < childCount; i++) {
			// This local shadows the field, so the loop touches only the children of viewGroup.
			View view = viewGroup.getChildAt(i);
			view.setEnabled(enabled);
			// Recursing into nested groups gives every descendant the same enabled state.
			if (view instanceof ViewGroup) {
				enableDisableViewGroup((ViewGroup) view, enabled);
			}
		}
	}
	
	
	
	public void onBackPressed(){
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ADJUST_PAN pans the window to keep the focused field visible instead of resizing the
		// layout.
		getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}
	
	public void onPauseFragment(){
		
	}
	
	public void slidingMenuToggle(){
		System.out.println("slidingMenuToggle");
	}
	
	public void onResumeFragment(boolean isfromFragment) {
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		MyApplication.isBackPressedEnabled = true;
		((BaseHeaderActivity) getActivity()).setActivityName("");
		new AnimateFirstDisplayListener();

		// The androidx base builds a view only if a layout id was given to the Fragment
		// constructor; otherwise it returns null.
		return super.onCreateView(inflater, container, savedInstanceState);

	}

	public void callParentMethod() {
		// A detached fragment has no activity, so the call is skipped.
		if (getActivity() != null) {
			getActivity().onBackPressed();
		}
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	/**
	 * Re-queries the header views on each call, so it must run after view is set.
	 */
	private void initializer() {
		btn_back = view.findViewById(R.id.btn_back);
		btn_back_left = view.findViewById(R.id.btn_back_left);
		btn_menu = view.findViewById(R.id.btn_menu);
		btn_search = view.findViewById(R.id.btn_search);
		tv_header = view.findViewById(R.id.tv_header);
		et_search = view.findViewById(R.id.et_search);
	}

	/**
	 * set header UI when show menu button,search, and header title
	 * 
	 * @param isBackIconEnabled
	 * @param headerText
	 */
	protected void setHeader(boolean isBackIconEnabled, String headerText) {
		// When true, the menu and search buttons are shown and both back buttons hidden; when
		// false, the menu and right back button are shown.
		initializer();
		if (isBackIconEnabled) {
			btn_menu.setVisibility(View.VISIBLE);
			btn_search.setVisibility(View.VISIBLE);
			btn_back.setVisibility(View.GONE);
			btn_back_left.setVisibility(View.GONE);
			btn_menu.setClickable(true);
			tv_header.setText(headerText);
		} else {
			btn_menu.setVisibility(View.VISIBLE);
			btn_back.setVisibility(View.VISIBLE);
			btn_back_left.setVisibility(View.GONE);
			btn_search.setVisibility(View.GONE);
			tv_header.setText(headerText);
		}

	}

	/**
	 * method to header title
	 * 
	 * @param headerText
	 */
	protected void setHeader(String headerText) {
		initializer();
		btn_menu.setVisibility(View.VISIBLE);
		btn_search.setVisibility(View.GONE);
		btn_back.setVisibility(View.GONE);
		tv_header.setText(headerText);
	}

	/**
	 * it will show header back button and header title text
	 * 
	 * @param headerText
	 */
	protected void setHeaderWithBack(String headerText) {
		initializer();
		btn_menu.setVisibility(View.GONE);
		btn_back_left.setVisibility(View.VISIBLE);
		btn_search.setVisibility(View.GONE);
		btn_back.setVisibility(View.GONE);
		tv_header.setText(headerText);
	}

	/**
	 * it will show header menu button, search button and header title text
	 * 
	 * @param headerText
	 */
	protected void setHeaderWithSearch(String headerText) {
		// Leaves both back buttons' visibility as it was.
		initializer();
		btn_menu.setVisibility(View.VISIBLE);
		btn_search.setVisibility(View.VISIBLE);
		tv_header.setText(headerText);
	}

	/**
	 * it will show header back icon
	 */
	protected void setHeaderWithBackButton() {
		initializer();
		btn_back.setVisibility(View.VISIBLE);
	}

	
	 /**
	  * Calls beginTransit, then removeFragment, on the host, which must be a BaseHeaderActivity.
	  */
	 public void callBaseMethods(){
		 	
		((BaseHeaderActivity)getActivity()).beginTransit();
		((BaseHeaderActivity)getActivity()).removeFragment();
	}
	 
		public void showKeyboard(EditText editText){
			try{
				// Failures, such as a null activity after detach, are caught and printed rather
				// than thrown.
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(editText, 0);
				}
				catch(Exception ex){
					ex.printStackTrace();
				}
		}
		
		public void hideKeyboard(){
			try{
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden through the root view's window token; HIDE_NOT_ALWAYS
				// leaves it open if the user opened it explicitly.
				imm.hideSoftInputFromWindow(view.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				}
				catch(Exception ex){
					ex.printStackTrace();
				}
		}
	
}
