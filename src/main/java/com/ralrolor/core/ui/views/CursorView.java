package com.ralrolor.core.ui.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import util.CoordinateMapper;

/**
 * Draws the remote cursor over the desktop and holds the on-screen mouse tool. While the mouse
 * tool is shown a finger works the remote pointer directly (cursor mode); otherwise the desktop
 * acts as a touchpad. The cursor position is kept in remote coordinates and shown through the
 * desktop's matrix values.
 */
public class CursorView extends View {
	private Handler handler;
	private ToolbarView toolbarView;
	private LinearLayout mouseButtons;
	private DesktopImageView desktopView;
	private float[] matrixValues = { 1, 0, 0, 0, 1, 0, 0, 0, 1 };
	private Bitmap cursorBitmap;
	private int hotX;
	private int hotY;
	private float remoteX;
	private float remoteY;
	private boolean mouseToolShown = false;
	private boolean cursorShown = true;

	public CursorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The handler is told 2001 when the keyboard is shown and 2002 when it is hidden.
	 */
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void init(ToolbarView toolbarView, LinearLayout mouseButtons) {
		this.toolbarView = toolbarView;
		this.mouseButtons = mouseButtons;
	}

	public void setDesktopView(DesktopImageView desktopView) {
		this.desktopView = desktopView;
	}

	/**
	 * The array is the desktop's own, so later matrix changes show through.
	 */
	public void setMatrixValues(float[] matrixValues) {
		this.matrixValues = matrixValues;
	}

	public boolean isMouseToolShown() {
		return mouseToolShown;
	}

	public void showMouseTool() {
		mouseToolShown = true;
		mouseButtons.setVisibility(VISIBLE);
	}

	/**
	 * Without the mouse tool the desktop is a touchpad, so the cursor is shown again.
	 */
	public void hideMouseTool() {
		mouseToolShown = false;
		mouseButtons.setVisibility(GONE);
		showCursor();
	}

	public boolean isCursorShown() {
		return cursorShown;
	}

	public void showCursor() {
		cursorShown = true;
		invalidate();
	}

	public void hideCursor() {
		cursorShown = false;
		invalidate();
	}

	public void setKeyboardButtonCurrentImage(boolean keyboardShown) {
		handler.sendEmptyMessage(keyboardShown ? 2001 : 2002);
	}

	public boolean isCursorMode() {
		return mouseToolShown;
	}

	/**
	 * True when the event lies on the mouse tool's buttons.
	 */
	public boolean isOverControls(MotionEvent event) {
		Rect rect = new Rect();
		return mouseToolShown && mouseButtons.getGlobalVisibleRect(rect)
				&& rect.contains((int) event.getRawX(), (int) event.getRawY());
	}

	/**
	 * The pixels are ARGB, width by height; an empty shape draws nothing.
	 */
	public void setCursorImage(int[] pixels, int hotX, int hotY, int width, int height) {
		this.hotX = hotX;
		this.hotY = hotY;
		if (pixels == null || width <= 0 || height <= 0) {
			cursorBitmap = null;
		} else {
			cursorBitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
		}
	}

	/**
	 * Places the cursor at a point of the screen.
	 */
	public void placeCursor(float screenX, float screenY, int cursorWidth, int cursorHeight) {
		remoteX = CoordinateMapper.toRemoteX(matrixValues, screenX);
		remoteY = CoordinateMapper.toRemoteY(matrixValues, screenY);
		postInvalidate();
	}

	public void moveTo(short remoteX, short remoteY) {
		this.remoteX = remoteX;
		this.remoteY = remoteY;
		postInvalidate();
	}

	public float getCursorX() {
		return CoordinateMapper.toScreenX(matrixValues, remoteX);
	}

	public float getCursorY() {
		return CoordinateMapper.toScreenY(matrixValues, remoteY);
	}

	public void updateLayout() {
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!cursorShown || cursorBitmap == null) {
			return;
		}
		// The cursor is scaled with the desktop, its hot spot on the pointer position.
		canvas.save();
		canvas.translate(getCursorX(), getCursorY());
		canvas.scale(matrixValues[Matrix.MSCALE_X], matrixValues[Matrix.MSCALE_Y]);
		canvas.drawBitmap(cursorBitmap, -hotX, -hotY, null);
		canvas.restore();
	}
}
