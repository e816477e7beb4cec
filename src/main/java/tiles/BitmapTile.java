package tiles;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * One piece of a framebuffer too large for a single bitmap draw, with its place in the whole.
 */
public class BitmapTile {
	private final Bitmap bitmap;
	private final int x;
	private final int y;

	public BitmapTile(Bitmap bitmap, int x, int y) {
		this.bitmap = bitmap;
		this.x = x;
		this.y = y;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public Rect getSourceRect() {
		return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
	}

	public Rect getDestRect() {
		return new Rect(x, y, x + bitmap.getWidth(), y + bitmap.getHeight());
	}
}
