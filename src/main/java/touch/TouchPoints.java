/*
 * Wraps one MotionEvent and passes its action and coordinates through unchanged; getX() and getY()
 * give the first pointer.
 */
package touch;

import android.view.MotionEvent;

/**
 * The pointer positions and action of one touch event.
 */
public class TouchPoints {
	private final MotionEvent event;

	private TouchPoints(MotionEvent event) {
		this.event = event;
	}

	public static TouchPoints from(MotionEvent event) {
		return new TouchPoints(event);
	}

	/**
	 * This is the raw value: for multi-touch it also carries the pointer index, so mask it with
	 * ACTION_MASK.
	 */
	public int getAction() {
		return event.getAction();
	}

	public float getX() {
		return event.getX();
	}

	public float getY() {
		return event.getY();
	}

	public float getX(int index) {
		return event.getX(index);
	}

	public float getY(int index) {
		return event.getY(index);
	}
}
