/*
 * Checks under Robolectric that a LongPressDetector whose first finger is joined by a second one
 * never calls its listener, even after the main looper has been run two seconds past the press.
 */
package com.ralrolor.core.ui.views;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LongPressDetectorTest {

	@Test
	public void secondFingerCancelsTheLongPress() {
		LongPressDetector detector = new LongPressDetector(RuntimeEnvironment.getApplication());
		// A one-element array lets the lambda record the call, since a lambda cannot assign a
		// captured local boolean.
		final boolean[] fired = {false};
		detector.setListener(() -> fired[0] = true);
		View view = new View(RuntimeEnvironment.getApplication());
		long t = SystemClock.uptimeMillis();
		detector.handleTouch(view, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		props[1].id = 1;
		MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		// Putting index 1 in the action's pointer-index bits makes the event read as pointer 1 (id
		// 1 in props) going down.
		int secondDown = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
		detector.handleTouch(view, MotionEvent.obtain(t, t, secondDown, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
		// Idling the paused main looper for two seconds runs any delayed callback the detector
		// posted, so a pending long-press timeout would fire here.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(fired[0]);
	}
}
