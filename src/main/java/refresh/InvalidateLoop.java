package refresh;

import android.view.View;

/**
 * Redraws a view at a steady rate from its own thread. The loop ends on stop() or once the view
 * is detached from its window.
 */
public class InvalidateLoop implements Runnable, View.OnAttachStateChangeListener {
	private static final long PERIOD_MS = 40;

	private final View view;
	private volatile boolean running = true;

	public InvalidateLoop(View view) {
		this.view = view;
		view.addOnAttachStateChangeListener(this);
	}

	@Override
	public void run() {
		while (running) {
			view.postInvalidate();
			try {
				Thread.sleep(PERIOD_MS);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	public void stop() {
		running = false;
	}

	@Override
	public void onViewAttachedToWindow(View v) {
	}

	@Override
	public void onViewDetachedFromWindow(View v) {
		stop();
	}
}
