package com.utility;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that tells whether the last touch was a horizontal swipe and its direction. It
 * never consumes the touch, so the list's item click still follows and can ask.
 */
public class SwipeDetector implements View.OnTouchListener {

	public enum Action {
		LR, RL, None
	}

	private static final int MIN_DISTANCE = 100;
	private float downX;
	private Action action = Action.None;

	public boolean swipeDetected() {
		return action != Action.None;
	}

	public Action getAction() {
		return action;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			action = Action.None;
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			float deltaX = event.getX() - downX;
			if (Math.abs(deltaX) > MIN_DISTANCE) {
				action = deltaX > 0 ? Action.LR : Action.RL;
			}
			break;
		}
		return false;
	}
}
