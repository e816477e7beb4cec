/*
 * Detects a long press from touch events passed to handleTouch. ACTION_DOWN records the position
 * and posts a task to run after the system long-press timeout. Movement beyond the touch slop,
 * lifting, cancelling or a second finger removes that task. If the task runs first, it marks the
 * press as fired and calls the listener.
 */
package com.ralrolor.core.ui.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class LongPressDetector {
	/**
	 * Created during field initialisation, so it is tied to the constructing thread's looper; the
	 * constructor then refuses any thread other than the main one.
	 */
	private Handler handler = new Handler();
	private LongPressTask longPressTask = new LongPressTask();
	private int touchSlop;
	private View anchorView;
	private LongPressListener listener;
	private int longPressTimeout;
	private float downX;
	private float downY;
	private boolean longPressFired = false;

	public LongPressDetector(Context context) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new RuntimeException();
		}
		longPressTimeout = ViewConfiguration.getLongPressTimeout();
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void handleTouch(View anchorView, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN: {
			this.anchorView = anchorView;
			downX = event.getX();
			downY = event.getY();
			startLongPressTimer();
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			float motionX = event.getX();
			float motionY = event.getY();
			// Example: with a slop of 16 pixels, drifting 20 pixels on either axis cancels the
			// press, while 10 on both axes does not.
			if (Math.abs(motionX - downX) > touchSlop || Math.abs(motionY - downY) > touchSlop) {
				cancelLongPress();
			}
			break;
		}
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			cancelLongPress();
			break;
		}
	}

	public void setListener(LongPressListener listener) {
		this.listener = listener;
	}

	public void startLongPressTimer() {
		longPressFired = false;
		handler.postDelayed(longPressTask, longPressTimeout);
	}

	public void cancelLongPress() {
		if (!longPressFired) {
			handler.removeCallbacks(longPressTask);
		}
	}

	private class LongPressTask implements Runnable {
		@Override
		public void run() {
			longPressFired = true;
			if (listener != null) {
				listener.onLongPress();
			}
		}
	}

	public interface LongPressListener {
		void onLongPress();
	}
}
