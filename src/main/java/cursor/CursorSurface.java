package cursor;

import com.ralrolor.core.ui.views.CursorView;

/**
 * The remote cursor: its shape and hot spot, shown by a CursorView over the desktop.
 */
public class CursorSurface {
	public int hotX;
	public int hotY;
	private int width;
	private int height;
	private int[] pixels = new int[0];
	private final CursorView cursorView;

	public CursorSurface(CursorView cursorView) {
		this.cursorView = cursorView;
	}

	public int[] getPixels() {
		return pixels;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void setPosition(short remoteX, short remoteY) {
		cursorView.moveTo(remoteX, remoteY);
	}

	/**
	 * Places the cursor again after the desktop was zoomed.
	 */
	public void refresh() {
		cursorView.updateLayout();
	}

	/**
	 * Places the cursor again after the desktop was scrolled.
	 */
	public void refreshOffset() {
		cursorView.updateLayout();
	}
}
