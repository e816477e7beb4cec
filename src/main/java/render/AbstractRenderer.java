package render;

import config.RenderConfig;
import cursor.CursorSurface;
import geometry.ImageRegion;

/**
 * The image of the remote framebuffer that the protocol decoders draw into.
 */
public abstract class AbstractRenderer {
	protected int width;
	protected int height;
	protected RenderConfig pixelFormat;
	protected CursorSurface cursor;

	public void setRenderConfig(RenderConfig config) {
		this.pixelFormat = config;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * Colour of one pixel in the full pixel format, as opaque ARGB.
	 */
	protected int readPixel(byte[] buffer, int offset) {
		return pixelFormat.readPixel(buffer, offset, pixelFormat.bytesPerPixel);
	}

	/**
	 * Colour of one pixel in the packed (Tight) pixel format, as opaque ARGB.
	 */
	protected int readPackedPixel(byte[] buffer, int offset) {
		return pixelFormat.readPixel(buffer, offset, pixelFormat.packedBytesPerPixel);
	}

	public abstract void copyPixels(int srcX, int srcY, ImageRegion region);

	public abstract void drawRawPixels(byte[] buffer, int x, int y, int width, int height);

	public abstract void drawPalettedPixels(byte[] pixels, ImageRegion region, int[] palette, int paletteColors);

	public abstract void drawIntPixels(int[] pixels, int x, int y, int width, int height);

	public abstract int drawPackedPixels(byte[] buffer, int offset, int x, int y, int width, int height);

	public abstract void drawJpegImage(byte[] buffer, int offset, int length, ImageRegion region);

	public abstract int drawEncodedPixels(byte[] buffer, int offset, int x, int y, int width, int height);

	public abstract void draw24BitPixels(byte[] row, int x, int y, int width);

	public abstract void fillRect(int color, int x, int y, int width, int height);

	public abstract void fillRegion(int color, ImageRegion region);
}
