/*
 * Renders remote screen updates into one RGB_565 Bitmap that callers read with getBitmap or split
 * into tiles. Each draw method bounds-checks its rectangle with checkRegion, turns its input into
 * an int array of colours, and writes that array with one setPixels call. Most draw methods are
 * synchronized on the renderer.
 */
package com.ralrolor.core.ui.views;

import geometry.ImageRegion;
import cursor.CursorSurface;
import tiles.BitmapTile;
import render.AbstractRenderer;
import config.RenderConfig;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.util.Arrays;
import java.util.HashSet;

public class BitmapRenderer extends AbstractRenderer {

	/**
	 * RGB_565 keeps 16 bits per pixel, so the low colour bits of values written through setPixels
	 * are lost.
	 */
	private Bitmap bitmap;

	public BitmapRenderer(CursorView cursorView, int width, int height, RenderConfig config) {
		initBitmap(width, height, config);
		this.cursor = new CursorSurface(cursorView);
	}
	
	public CursorSurface getCursor() {
		return cursor;
	}

	protected void initBitmap(int width, int height, RenderConfig gc) {
		this.width = width; this.height = height; setRenderConfig(gc); Log.d("Renderer", "Create bitmap (" + this.width + ", " + this.height + ").");
		bitmap = Bitmap.createBitmap(this.width, this.height, Bitmap.Config.RGB_565);
		Log.d("Renderer", "Bitmap (" + this.width + ", " + this.height + ") is created.");
	}

	/**
	 * Frees the pixel memory but keeps the reference, so all drawing must stop before this runs.
	 */
	public void recycle() {
		Log.d("Renderer", "Recycle bitmap.");
		if (bitmap != null) {
			bitmap.recycle();
		}
	}

	/**
	 * Comparing x with width minus w avoids the overflow that x + w could hit. Example: on a
	 * bitmap 100 pixels wide, x = 90 with w = 20 throws because 90 > 80.
	 */
	private void checkRegion(int x, int y, int w, int h) {
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();
		if (x < 0 || y < 0 || w < 0 || h < 0 || x > bitmapWidth - w || y > bitmapHeight - h) {
			throw new IllegalArgumentException("Region (" + x + ", " + y + ", " + w + ", " + h + ") is outside bitmap (" + bitmapWidth + ", " + bitmapHeight + ")");
		}
	}

	@Override
	public synchronized void copyPixels(int src_x, int src_y, ImageRegion rc) {
		// Both rectangles must fit. All pixels are read before any are written, so overlapping
		// rectangles copy correctly.
		checkRegion(src_x, src_y, rc.width, rc.height);
		checkRegion(rc.x, rc.y, rc.width, rc.height);
		int[] current = new int[rc.width * rc.height];
		bitmap.getPixels(current, 0, rc.width, src_x, src_y, rc.width, rc.height);
		bitmap.setPixels(current, 0, rc.width, rc.x, rc.y, rc.width, rc.height);
	}

	@Override
	public void drawRawPixels(byte[] buffer, int x, int y, int width, int height) {
		checkRegion(x, y, width, height);
		int[] pixels = new int[width * height]; int off = 0;
		for (int j = 0; j < pixels.length; j++) {
			pixels[j] = readPixel(buffer, off); off += pixelFormat.bytesPerPixel;
		}
		bitmap.setPixels(pixels, 0, width, x, y, width, height);
	}

	@Override
	public synchronized void drawPalettedPixels(byte[] pixels, ImageRegion rc, int[] palette, int palettedColors) {
		checkRegion(rc.x, rc.y, rc.width, rc.height);
		int[] rgb = new int[rc.width * rc.height];
		// Two colours means one bit per pixel, most significant bit first, with each row padded to
		// whole bytes. For width 10, lineW is 2: the first byte gives 8 pixels and bits 7 and 6 of
		// the second byte give the other 2.
		if (palettedColors == 2) {
			int pos = 0; int lineW = (rc.width + 7) / 8;
			for (int rowY = 0; rowY < rc.height; rowY++) {
				int byteColumn;
				// byteColumn outlives this loop so that the partial-byte loop reads the next byte.
				// When the width is divisible by 8, that loop starts at bit 7, which is below its
				// limit of 8, so it is skipped.
				for (byteColumn = 0; byteColumn < rc.width / 8; byteColumn++) {
					int pix = pixels[rowY * lineW + byteColumn];
					for (int bit = 7; bit >= 0; bit--) {
						rgb[pos++] = palette[(pix >> bit) & 0x01];
					}
				}
				// remaining bits of a row whose width is not a multiple of 8
				for (int bit = 7; bit >= 8 - rc.width % 8; bit--) {
					rgb[pos++] = palette[(pixels[rowY * lineW + byteColumn] >> bit) & 0x01];
				}
			}
		} else {
			for (int dest_y = 0, di = 0; di < (rc.width * rc.height);) {
				// Masking with 0xFF makes bytes above 127 index entries 128 to 255 instead of
				// going negative.
				rgb[di++] = palette[pixels[dest_y++] & 0xFF];
			}
		}
		bitmap.setPixels(rgb, 0, rc.width, rc.x, rc.y, rc.width, rc.height);
	}

	@Override
	public synchronized void drawIntPixels(int[] source, int x, int y, int w, int h) {
		checkRegion(x, y, w, h);
		int[] pixels = new int[w * h]; int i = 0;
		for (int k = 0; k < pixels.length; k++) {
			pixels[k] = source[i]; i++;
		}
		bitmap.setPixels(pixels, 0, w, x, y, w, h);
	}

	@Override
	public synchronized int drawPackedPixels(byte[] buffer, int offset, int x, int y, int w, int h) {
		checkRegion(x, y, w, h);
		int[] pixels = new int[w * h];
		int i = offset;
		for (int k = 0; k < pixels.length; k++) {
			pixels[k] = readPackedPixel(buffer, i);
			i += pixelFormat.packedBytesPerPixel;
		}
		bitmap.setPixels(pixels, 0, w, x, y, w, h);
		// Returns the number of bytes consumed so the caller can advance its offset; for example,
		// a 4 by 2 rectangle at 3 bytes per pixel returns 24.
		return i - offset;
	}

	@Override
	public void drawJpegImage(byte[] fbptr, int offset, int bufferSize, ImageRegion rc) {

		checkRegion(rc.x, rc.y, rc.width, rc.height);
		int[] rgb = new int[rc.width * rc.height];

		try {
			Bitmap jpeg_bitmap = BitmapFactory.decodeByteArray(fbptr, offset, bufferSize);
			if (jpeg_bitmap == null) {
				Log.e("Renderer", "drawJpegImage Bitmap is null. return.");
				return;
			}
			jpeg_bitmap.getPixels(rgb, 0, rc.width, 0, 0, rc.width, rc.height);
			bitmap.setPixels(rgb, 0, rc.width, rc.x, rc.y, rc.width, rc.height);

		} catch (Exception e) {
			Log.e("Renderer", "bitmap.setPixels exception [" + rc.width + ", " + rc.height + ", " + rc.x + ", " + rc.y + ", " + bufferSize + "]: " +
			e);
			throw e;
		}
	}

	@Override
	public synchronized int drawEncodedPixels(byte[] buffer, int offset, int x, int y, int w, int h) {
		checkRegion(x, y, w, h);
		int[] pixels = new int[w * h]; int i = offset;
		for (int k = 0; k < pixels.length; k++) {
			pixels[k] = pixelFormat.readEncodedPixel(buffer, i);
			i += pixelFormat.encodedBytesPerPixel;
		}
		bitmap.setPixels(pixels, 0, w, x, y, w, h);
		return i - offset;
	}

	@Override
	public synchronized void draw24BitPixels(byte[] buffer, int x, int y, int w) {
		checkRegion(x, y, w, 1);
		// Draws one row of w three-byte pixels, reading from buffer index 3 onward.
		int[] pixels = new int[w]; int i = 3;
		// Example: with redMax 31, a byte of 16 becomes 16 * 255 / 31 = 131.
		for (int k = 0; k < pixels.length; k++) {
			// scale each channel from its maximum to 0..255
			pixels[k] = ((((buffer[i] & pixelFormat.redMax) * 255 / pixelFormat.redMax) & 0xFF) << 16) | ((((buffer[i + 1] & pixelFormat.greenMax) * 255 / pixelFormat.greenMax) & 0xFF) << 8) | (((buffer[i + 2] & pixelFormat.blueMax) * 255 / pixelFormat.blueMax) & 0xFF);
			i += 3;
		}
		bitmap.setPixels(pixels, 0, w, x, y, w, 1);
	}

	@Override
	public synchronized void fillRect(int color, int x, int y, int w, int h) {
		checkRegion(x, y, w, h);
		int[] pixels = new int[w * h];
		Arrays.fill(pixels, color);
		bitmap.setPixels(pixels, 0, w, x, y, w, h);
	}

	@Override
	public void fillRegion(int color, ImageRegion rc) {
		fillRect(color, rc.x, rc.y, rc.width, rc.height);
	}

	public Bitmap getBitmap() {
		if (bitmap == null) Log.e("Renderer", "Rendererlmpl bitmap is null.");
		return bitmap;
	}

	/**
	 * Each axis gets size / 2048 + 1 sections, which keeps every tile under 2048; a width of 3000
	 * gives 2 columns of 1500. Each tile is a copy tagged with its top-left position.
	 */
	public HashSet splitIntoTiles() {

		HashSet set = new HashSet<BitmapTile>();

		final int MAX_DIM = 2048;
		int horizSections = bitmap.getWidth() / MAX_DIM + 1;
		int vertSections = bitmap.getHeight() / MAX_DIM + 1;

		int width = bitmap.getWidth() / horizSections;
		int height = bitmap.getHeight() / vertSections;

		for (int i = 0; i < horizSections; i++) {
			for (int q = 0; q < vertSections; q++) {
				int tileX = (i * width);
				int tileY = (q * height);
				Bitmap tileBitmap = Bitmap.createBitmap(bitmap, tileX, tileY, width, height);
				set.add(new BitmapTile(tileBitmap, tileX, tileY));
			}
		}

		return set;

	}

}
