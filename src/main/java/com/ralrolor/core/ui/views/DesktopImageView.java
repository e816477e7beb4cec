/*
 * Shows a remote desktop framebuffer as a zoomable, pannable image and turns touch and mouse input
 * into pointer moves and button presses on a RemoteSession. The session calls createRenderer and
 * the other listener hooks, and the UI-thread work they post builds a ScreenDrawable over the
 * renderer bitmap and sets the starting transform. drawMatrix is the screen transform and
 * savedMatrix is the baseline a gesture starts from. matrixValues is a cached copy that
 * CoordinateMapper reads and CursorView holds by reference, so each matrix change is followed by
 * getValues. setup and setScreenFrame must run before createRenderer, and after a release, snap
 * runnables ease the view back within its zoom and edge limits.
 */
package com.ralrolor.core.ui.views;

import geometry.ImageRegion;

import app.filetransfer.res.AnimIds;
import app.filetransfer.res.StringIds;

import util.AppConfig;
import util.AppConfig2;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import androidx.appcompat.widget.AppCompatImageView;

import com.ralrolor.core.DesktopActivity;

import app.connection.ConnectionSettings;
import app.connection.ConnectionsDbAdapter;
import app.connection.DisplayState;

import vnc.RemoteSession;

import app.rating.AppState;
import util.CoordinateMapper;

import refresh.InvalidateLoop;
import touch.TouchPoints;
import source.RenderSource;
import settings.SettingsUpdate;
import config.RenderConfig;
import tiles.BitmapTile;
import render.AbstractRenderer;
import listeners.SessionListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;

/**
 * Also acts as the session's SessionListener, so renderer creation, region updates, cursor changes
 * and settings changes arrive through the overridden methods below as well as from the UI.
 */
public class DesktopImageView extends AppCompatImageView implements SessionListener
{
	/**
	 * Remote framebuffer size in pixels, copied from the renderer by updateFitScales; clampX,
	 * clampY and setScreenFrame read it, and it stays 0 until a renderer exists.
	 */
	private int remoteWidth;
	private int remoteHeight;
	/**
	 * Largest shift that one moveCursor or panWithoutRedraw call may apply per axis; it is fixed
	 * once at class load, e.g. a displaySize of 1500 gives 100 px.
	 */
	private static final float maxScrollStep = AppState.displaySize / 15f;
	private ToolbarView toolbarView;
	private CursorView cursorView;
	private Button keyboardButton;
	private BitmapRenderer renderer;
	private ProgressDialog connectionDialog;
	private RemoteSession connection;
	private Context context;
	/**
	 * Gesture state, read and written by onTouchEvent and the long-press listener; each branch
	 * there tests for an exact value from 0 to 6.
	 */
	private int touchMode = 0;
	private float pivotX=0.5f;
	/**
	 * Zoom limits and snap targets, all as screen-per-remote scale factors; these defaults hold
	 * until updateFitScales or setScreenFrame recompute them from screenFrame and the remote size.
	 */
	private float minZoom = 0.5f;
	private float fitZoom = 0.5f;
	private float fitPortraitMaxZoom = 1f;
	private float fitPortraitMinZoom = 1f;
	private float fitLandscapeMaxZoom = 1f;
	private float fitLandscapeMinZoom = 1f;
	/**
	 * Only updateFitScales changes maxZoom; setScreenFrame leaves it at its last value.
	 */
	private float maxZoom = 2.5f;

	/**
	 * drawMatrix is the live transform from remote pixels to view pixels; savedMatrix is copied at
	 * each gesture start and after each snap frame, so a direct-path pinch can be rebuilt from it.
	 */
	private final Matrix drawMatrix = new Matrix();
	private final Matrix savedMatrix = new Matrix();


	/**
	 * Row-major 3x3 values as Matrix.getValues writes them: index 0 is the x scale, which the code
	 * treats as the zoom, and indexes 2 and 5 are the x and y translation. CursorView holds this
	 * same array, so it must be refreshed after every drawMatrix change or the cursor and the
	 * coordinate mapping go stale.
	 */
	private final float[] matrixValues = { 1, 0, 0, 0, 1, 0, 0, 0, 1 };

	private PointF scalePivot = new PointF();
	/**
	 * Remote-space positions of the two fingers, recorded when a second finger lands; mapping them
	 * back to the screen shows whether either finger drifted more than 4 px, and in the
	 * incremental pinch they anchor finger 0.
	 */
	private PointF[] touchPoints = {new PointF(), new PointF()};
	private boolean touchActive = false;
	private Rect screenFrame;
	private final PointF lastTouchPoint = new PointF();
	private long touchDownTime=0;

	private final PointF midPoint = new PointF();
	/**
	 * Finger distance at pinch start; a pinch begins only when the two fingers are more than 10 px
	 * apart, so this divisor is never tiny while in use.
	 */
	private float pinchStartDistance = 1;

	/**
	 * Copies the renderer's cursor pixels, hotspot and size into cursorView on its UI thread;
	 * updateCursor posts it. If dispose has cleared renderer before a queued run executes, the
	 * dereference throws and the exception is logged instead of crashing.
	 */
	private Runnable cursorRepaint = new Runnable() {
		@Override
		public void run() {
			try {
				cursorView.setCursorImage(renderer.getCursor().getPixels(), renderer.getCursor().hotX,
						renderer.getCursor().hotY, renderer.getCursor().getWidth(), renderer.getCursor().getHeight());
				cursorView.invalidate();
			} catch (NullPointerException e) {
				Log.e("Halden", "cursorRepaint Runnable: Queue of updates didn't finished before view was closed.");
			}
		}
	};
	private long    lastUpdateTime   = 0L;
	/**
	 * Cursor pixel array last pushed to cursorView; updateCursor compares it by content to skip
	 * repaints of an unchanged cursor.
	 */
	private int[]   lastDisplayRegion;

	private Vibrator vibrator;

	private float[] quadPoints = new float[8];

	private int pointerState = 0;

	private float fitZoomWidth = 0;
	private float fitZoomHeight = 0;
	private boolean scrolling = false;
	private boolean screenFixMode = false;
	private boolean debugDrag = false;
	private boolean longPressHandled = false;
	private DesktopActivity activity;
	private LongPressDetector longPressDetector;

	private int densityLevel = 1;
	private Drawable drawable;
	public boolean dirty = false;
	/**
	 * Background loops that drive repaints of this view and of the cursor view; the constructor
	 * and setCursorView start them, and dispose stops both.
	 */
	private final InvalidateLoop invalidateLoop;
	private InvalidateLoop cursorInvalidateLoop;

	/**
	 * The context must be a DesktopActivity or the cast throws. The invalidate thread starts at
	 * once and runs until dispose stops it.
	 */
	public DesktopImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		this.activity = (DesktopActivity) context;
		super.setClickable(true);
		drawMatrix.setTranslate(1, 1);
		setImageMatrix(drawMatrix);
		invalidateLoop = new InvalidateLoop(this);
		new Thread(invalidateLoop, "InvalidateThread").start();

		lastUpdateTime = System.currentTimeMillis();

		longPressDetector = new LongPressDetector(this.context);
		// A long press outside cursor mode holds button 1 and switches to mode 6, so later moves
		// drag with the button down; longPressHandled makes the next ACTION_UP release all
		// buttons.
		longPressDetector.setListener(new LongPressDetector.LongPressListener() {
			@Override
			public void onLongPress() {

				Log.e("Halden", "onLongPressed!");

				if (cursorView.isCursorMode() || connection == null) return;

				pressButton((byte) 1, AppConfig.hideToolbarOnTouch);
				touchMode = 6;
				if(debugDrag) Log.e("Corvane", "onLongPressed : LMM_DRAG");
				pendingTouch = false;
				longPressHandled = true; // 長按事件処理完毕

			}
		});
		densityLevel = AppConfig2.getInstance().getDensityLevel();
	}
	/**
	 * Straight-line distance between the first two pointers, e.g. points (0,0) and (30,40) give
	 * 50.
	 */
	private float pointerDistance(TouchPoints touchPoints) {
		float delta_x = touchPoints.getX(0) - touchPoints.getX(1);
		float delta_y = touchPoints.getY(0) - touchPoints.getY(1);
		return (float)Math.sqrt(delta_x * delta_x + delta_y * delta_y);
	}

	/**
	 * Writes the midpoint into temp instead of allocating, so callers can reuse the midPoint
	 * field.
	 */
	private void computeMidpoint(PointF temp, TouchPoints touchPoints) {
		temp.set((touchPoints.getX(0) + touchPoints.getX(1)) / 2, (touchPoints.getY(0) + touchPoints.getY(1)) / 2);
	}

	/**
	 * Turns a requested horizontal shift into one that keeps the image's left edge at or left of x
	 * 0 and its right edge at or right of the view's middle. With dx 0 it returns the move still
	 * needed, e.g. a left edge at screen x 20 gives -20. The left-edge check runs last, so it wins
	 * when both limits are broken.
	 */
	private float clampX(float dx) {
		float clamped = dx;
		if(CoordinateMapper.toScreenX(matrixValues, remoteWidth) + dx  < getWidth() / 2)
			clamped = getWidth() / 2 - CoordinateMapper.toScreenX(matrixValues, remoteWidth);
		if(CoordinateMapper.toScreenX(matrixValues, 0) + dx > 0)
			clamped = 0 - CoordinateMapper.toScreenX(matrixValues, 0);
		return clamped;
	}

	/**
	 * The bottom limit uses the height left above the keyboard: an image taller than that keeps
	 * its bottom edge on that line, a shorter one keeps its bottom where it sits when the top is
	 * at 0, and the top-edge check, run last, wins over both.
	 */
	private float clampY(float dy) {
		// As with clampX, clampY(0) gives the correction still owed.
		float clamped = dy;
		if(CoordinateMapper.toScreenY(matrixValues, remoteHeight) + dy < getHeight() - keyboardHeightPx) {
			if(matrixValues[0] * remoteHeight > getHeight() - keyboardHeightPx)
				clamped = getHeight() - keyboardHeightPx - CoordinateMapper.toScreenY(matrixValues, remoteHeight);
			else
				clamped = matrixValues[0] * remoteHeight - CoordinateMapper.toScreenY(matrixValues, remoteHeight);
		}
		if(CoordinateMapper.toScreenY(matrixValues, 0) + dy > 0)
			clamped = 0 - CoordinateMapper.toScreenY(matrixValues, 0);
		return clamped;
	}

	private boolean isZoomInRange() {
		// A scale exactly at minZoom or maxZoom counts as in range, so the snap stops there.
		return ((matrixValues[0] >= minZoom) && (matrixValues[0] <= maxZoom));
	}

	// 다음코드는 손을 들었을때 스크린을 적당위치로 리동시키기 위한 코드
	private void startSnapAnimation() {

		// 위치동기
		float dxStep = Math.abs(clampX(0) / 8);
		float dyStep = Math.abs(clampY(0) / 8);
		// Step sizes are fixed from the offset and scale at release: each frame moves an eighth of
		// the starting offset, and the zoom ratio is split into eight equal multiplicative steps;
		// the shared threshold is the larger of the two translation steps.
		float stepPivotChange = Math.max(dxStep, dyStep);
		float zoomStep;

		// 크기동기
		if (isZoomInRange()) {
			zoomStep = 1;
		} else {
			if (matrixValues[0] < minZoom) {
				// The eighth root of the ratio to the nearest limit, so eight postScale calls land
				// on it; e.g. scale 0.25 with minZoom 0.5 gives 2^(1/8), about 1.0905 per frame.
				zoomStep = (float) Math.exp(Math.log(minZoom / matrixValues[0]) / 8.0f);
			} else {
				zoomStep = (float) Math.exp(Math.log(maxZoom / matrixValues[0]) / 8.0f);
			}
		}

		Log.d("Halden", "dxStep:" + dxStep + "; dyStep:" + dyStep + "; zoomStep:" + zoomStep);

		post(new Runnable() {
			private void applyZoom()
			{
				// Scales about the view centre only while outside the limits, so a scale already
				// in range is left alone.
				if (matrixValues[0] < minZoom || matrixValues[0] > maxZoom) {
					drawMatrix.postScale(zoomStep, zoomStep, getWidth() / 2f, getHeight() / 2f);
					drawMatrix.getValues(matrixValues);
				}
			}
			private void translateStep(float dValue, boolean isY) {

				// An offset smaller than the threshold is applied whole, ending the move that
				// frame; a larger one moves one step toward zero, e.g. 80 px owed with a 10 px
				// step takes eight frames.
				if (dValue < 0) {
					if (Math.abs(dValue) < stepPivotChange) {
						if(isY) drawMatrix.postTranslate(0, dValue);
						else drawMatrix.postTranslate(dValue, 0);
					} else {
						if(isY) drawMatrix.postTranslate(0, -dyStep);
						else drawMatrix.postTranslate(-dxStep, 0);
					}
					drawMatrix.getValues(matrixValues);

				} else if (dValue > 0) {
					if (Math.abs(dValue) < stepPivotChange) {
						if(isY) drawMatrix.postTranslate(0, dValue);
						else drawMatrix.postTranslate(dValue, 0);
					} else {
						if(isY) drawMatrix.postTranslate(0, dyStep);
						else drawMatrix.postTranslate(dxStep, 0);
					}
					drawMatrix.getValues(matrixValues);
				}
			}
			@Override
			public void run() {

				applyZoom();

				// Offsets are measured after the zoom step, since scaling about the centre moves
				// the edges.
				float dx = clampX(0);
				float dy = clampY(0);

				translateStep(dx, false);
				translateStep(dy, true);

				if (renderer != null && renderer.getCursor() != null) {
					renderer.getCursor().refresh();
				}

				savedMatrix.set(drawMatrix);
				setImageMatrix(drawMatrix);

				// Reposts itself for the next frame until no offset was owed and the scale is in
				// range, and stops as soon as a new touch sets touchActive.
				if (!touchActive && (dx != 0 || dy != 0 || !isZoomInRange())) {
					post(this);
				}
			}
		});
	}

	/**
	 * Same easing as startSnapAnimation without the cursor refresh; the relative-pointer path uses
	 * it when a finger lifts from a pinch.
	 */
	private void startZoomSnap() {
		// 位置補正の準備
		float dxStep = Math.abs(clampX(0) / 8);
		float dyStep = Math.abs(clampY(0) / 8);
		float stepPivotChange = Math.max(dxStep, dyStep);

		// 拡大率補正の準備
		float zoomStep;
		if (isZoomInRange()) {
			zoomStep = 1;
		} else {
			if (matrixValues[0] < minZoom) {
				zoomStep = (float) Math.exp(Math.log(minZoom / matrixValues[0]) / 8.0f);
			} else {
				zoomStep = (float) Math.exp(Math.log(maxZoom / matrixValues[0]) / 8.0f);
			}
		}
		post(new Runnable() {
			private void applyZoom()
			{
				if (matrixValues[0] < minZoom || matrixValues[0] > maxZoom) {
					drawMatrix.postScale(zoomStep, zoomStep, getWidth() / 2f, getHeight() / 2f);
					drawMatrix.getValues(matrixValues);
				}
			}
			private void translateStep(float dValue, boolean isY) {
				if (dValue < 0) {
					if (Math.abs(dValue) < stepPivotChange) {
						if(isY) drawMatrix.postTranslate(0, dValue);
						else drawMatrix.postTranslate(dValue, 0);
					} else {
						if(isY) drawMatrix.postTranslate(0, -dyStep);
						else drawMatrix.postTranslate(-dxStep, 0);
					}
					drawMatrix.getValues(matrixValues);
				} else if (dValue > 0) {
					if (Math.abs(dValue) < stepPivotChange) {
						if(isY) drawMatrix.postTranslate(0, dValue);
						else drawMatrix.postTranslate(dValue, 0);
					} else {
						if(isY) drawMatrix.postTranslate(0, dyStep);
						else drawMatrix.postTranslate(dxStep, 0);
					}
					drawMatrix.getValues(matrixValues);
				}
			}
			@Override
			public void run() {
				applyZoom();

				float dx = clampX(0);
				float dy = clampY(0);

				translateStep(dx, false);
				translateStep(dy, true);

				savedMatrix.set(drawMatrix);
				setImageMatrix(drawMatrix);

				if (!touchActive && (dx != 0 || dy != 0 || !isZoomInRange())) {
					post(this);
				}
			}
		});
	}

	/**
	 * Takes a relative factor and returns one, adjusted when needed so that the resulting scale
	 * lands exactly on the minimum or a fit target; the checks run in order and the first match
	 * wins. Example: scale 1.0, fitZoom 0.8 and factor 0.81 give 0.81, inside 0.784 to 0.816, so
	 * it returns 0.8.
	 */
	private float snapZoom(float zoom)
	{
		// ズーム補正
		// 1) 低于最小缩放：强制对齐到最小缩放
		// 2) 接近 fitZoom（±2%）：吸附到 fitZoom
		// 3) 接近 fitPortraitMaxZoom / fitPortraitMinZoom / fitLandscapeMaxZoom / fitLandscapeMinZoom（竖屏/横屏特定缩放）：吸附
		if (matrixValues[0] * zoom < minZoom) {
			zoom = minZoom / matrixValues[0];
			Log.d("Remote Ripple. Snapping", "zoomMin");
		} else if (matrixValues[0] * zoom > fitZoom * 0.98f && matrixValues[0] * zoom < fitZoom * 1.02f) {
			zoom = fitZoom / matrixValues[0];
			Log.d("Remote Ripple. Snapping", "zoomFit");
		} else if (matrixValues[0] * zoom > fitPortraitMaxZoom * 0.98f && matrixValues[0] * zoom < fitPortraitMaxZoom * 1.02f) {
			zoom = fitPortraitMaxZoom / matrixValues[0];
			Log.d("Remote Ripple. Snapping", "zoomFitPortraitMax");
		} else if (matrixValues[0] * zoom > fitPortraitMinZoom * 0.98f && matrixValues[0] * zoom < fitPortraitMinZoom * 1.02f) {
			zoom = fitPortraitMinZoom / matrixValues[0];
			Log.d("Remote Ripple. Snapping", "zoomFitPortraitMin");
		} else if (matrixValues[0] * zoom > fitLandscapeMaxZoom * 0.98f && matrixValues[0] * zoom < fitLandscapeMaxZoom * 1.02f) {
			zoom = fitLandscapeMaxZoom / matrixValues[0];
			Log.d("Remote Ripple. Snapping", "zoomFitLandscapeMax");
		} else if (matrixValues[0] * zoom > fitLandscapeMinZoom * 0.98f && matrixValues[0] * zoom < fitLandscapeMinZoom * 1.02f) {
			zoom = fitLandscapeMinZoom / matrixValues[0];
			Log.d("Remote Ripple. Snapping", "zoomFitLandscapeMin");
		}

		return zoom;
	}

	/**
	 * Hands cursorView the shared matrixValues array, so its coordinate mapping follows every
	 * getValues done here, and starts its own invalidate loop.
	 */
	private void setCursorView(CursorView cv)
	{
		cursorView = cv;
		cursorView.setDesktopView(this);
		cursorView.setMatrixValues(matrixValues);
        cursorInvalidateLoop = new InvalidateLoop(cursorView);
        new Thread(cursorInvalidateLoop).start();
	}

	/**
	 * Stops both repaint loops before recycling the renderer. Once renderer is null, onTouchEvent
	 * defers to the superclass, draw returns early and a cursor repaint already queued hits the
	 * caught exception.
	 */
	public void dispose()
	{

		cursorRepaint = null;

		invalidateLoop.stop();
		if (cursorInvalidateLoop != null) {
			cursorInvalidateLoop.stop();
		}

		if (renderer != null) {
			renderer.recycle();
		}
		renderer = null;
	}

	/**
	 * -1 marks that no drag has started: the first qualifying ACTION_MOVE seeds cursorX and
	 * cursorY from cursorView and lastTouchX and lastTouchY from the finger, and ACTION_UP resets
	 * the cursor pair to -1.
	 */
	private float cursorX = -1, cursorY = -1, lastTouchX = -1, lastTouchY = -1, pendingX = -1, pendingY = -1;
	/**
	 * Pixels of the view hidden by the soft keyboard, 0 when there is none; applyKeyboardHeight
	 * sets it, and clampY, moveCursor and panWithoutRedraw subtract it from the usable height.
	 */
	private int keyboardHeightPx;

	private boolean longPressPending = false;
	/**
	 * True from a relative-path ACTION_DOWN until a pinch starts, a long press fires or the finger
	 * lifts; while it holds, moves later than 100 ms after the down drive the cursor.
	 */
	private boolean pendingTouch = false;

	private MotionEvent lastTouchEvent;

	/**
	 * Acts only for a touch that is still in mode 3 and still pending at least 100 ms after the
	 * down: it turns the stored down event into a move and, 100 ms later, replays it through
	 * onTouchEvent. In inputMode 0 the cursor is first placed at the finger and that point is sent
	 * to the server.
	 */
	private Runnable longPressRunnable = new Runnable() {
		@Override
		public void run() {
			if (touchMode == 3 && System.currentTimeMillis() - touchDownTime >= 100 && !longPressPending && pendingTouch) {
				lastTouchEvent.setAction(MotionEvent.ACTION_MOVE);

				MotionEvent event = lastTouchEvent;

				DesktopImageView.this.postDelayed(new Runnable() {
					@Override
					public void run() {
						lastTouchPoint.set(event.getX(), CoordinateMapper.correctY(event.getY()));

						if (AppState.inputMode == 0 && connection != null && renderer != null) {
							cursorView.placeCursor(lastTouchPoint.x, lastTouchPoint.y,
									renderer.getCursor().getWidth(), renderer.getCursor().getHeight());
							connection.sendPointerPosition(CoordinateMapper.toRemoteX(matrixValues, lastTouchPoint.x), CoordinateMapper.toRemoteY(matrixValues, lastTouchPoint.y));
							renderer.getCursor().setPosition(CoordinateMapper.toRemoteX(matrixValues, lastTouchPoint.x), CoordinateMapper.toRemoteY(matrixValues, lastTouchPoint.y));
						}
						onTouchEvent(event);
					}
				}, 100);
			}
		}
	};

	/**
	 * Shows the keyboard button with a 1.5 s animation; when both text flags are set, the
	 * alternative text replaces the first.
	 */
	private Runnable showKeyboardButtonRunnable = new Runnable() {
		@Override
		public void run() {
			Animation animation = AnimationUtils.loadAnimation(context, AnimIds.keyboardButtonAnim);
			animation.setDuration(1500);
			AppState.keyboardButtonVisible = true;
			if (AppState.showKeyboardText) {
				keyboardButton.setText(StringIds.keyboardButtonText);
				if (AppState.useAltKeyboardText) {
					keyboardButton.setText(StringIds.keyboardButtonAltText);
				}
			}
			keyboardButton.setVisibility(VISIBLE);
			keyboardButton.startAnimation(animation);
		}
	};

    /**
     * Recomputes the zoom targets for a new frame; e.g. a 1080x2200 frame and a 1920x1080 remote
     * give fitZoom 1.0, minZoom 0.5625, portrait targets of about 2.037 and 0.5625, and landscape
     * targets of 1.0 and about 1.146. setup must already have set toolbarView and cursorView.
     */
    public void setScreenFrame(Rect screenFrame) {

        Log.e("setScreenFrame", "setScreenFrame: width:" + screenFrame.width() + "; height:" + screenFrame.height());
        this.screenFrame = screenFrame;

        drawMatrix.getValues(matrixValues);
        PointF drawImageMatrix = new PointF(0, 0);
        drawMatrix.postTranslate(drawImageMatrix.x, drawImageMatrix.y);
        setImageMatrix(drawMatrix);

		fitZoom = Math.min(screenFrame.width(), screenFrame.height()) / (float) Math.min(remoteWidth, remoteHeight);
		minZoom = Math.min(screenFrame.width(), screenFrame.height()) / (float) Math.max(remoteWidth, remoteHeight);
		fitPortraitMaxZoom = screenFrame.height() / (float) remoteHeight;
		fitPortraitMinZoom = screenFrame.width() / (float) remoteWidth;
		fitLandscapeMaxZoom = screenFrame.width() / (float) remoteHeight;
		fitLandscapeMinZoom = screenFrame.height() / (float) remoteWidth;


        toolbarView.setScreenFrame(screenFrame);

        cursorView.updateLayout();
    }

	/**
	 * Converts a view point to remote pixels with the current matrixValues and sends it;
	 * cursorView.moveTo takes the remote coordinates. Needs a connection.
	 */
	private void sendCursorPosition(float x, float y)
	{
		connection.sendPointerPosition(CoordinateMapper.toRemoteX(matrixValues, x), CoordinateMapper.toRemoteY(matrixValues, y));
		cursorView.moveTo(CoordinateMapper.toRemoteX(matrixValues, x), CoordinateMapper.toRemoteY(matrixValues, y));
		cursorView.invalidate();
	}

	private void moveCursorToEvent(MotionEvent event)
	{
		moveCursor(event.getX(), event.getY(), true);
	}

	/**
	 * Does nothing without a connection. When hiding is requested and the keyboard is up,
	 * releasing button 1, 2 or 4 also hides the keyboard and resets both keyboard icons.
	 */
	public void releaseButton(final byte button, boolean releaseHide)
	{
        if (connection == null) {
            return;
        }
		connection.releaseButton(button);
		if (releaseHide && toolbarView.isKeyboardShown() && (button == 1 || button == 4 || button == 2)) {
			toolbarView.hideKeyboard();

			cursorView.setKeyboardButtonCurrentImage(false);

			DesktopActivity activity = this.activity;
			if (activity != null) {
				activity.resetKeyboardIcon();
			}
		}
	}

	/**
	 * Reuses a dialog that is still showing, so repeated calls don't stack dialogs; onConnected
	 * and onGenericMotionEvent rely on this dialog existing.
	 */
	public void showConnectionDialog(ConnectionSettings settings)
	{
		if (connectionDialog == null || ! connectionDialog.isShowing()) {
			connectionDialog = new ProgressDialog(getContext());
			connectionDialog.setTitle(StringIds.connectingTitle);
			connectionDialog.setMessage(getResources().getString(StringIds.connectingMessage));
		}

		connectionDialog.show();
	}

	/**
	 * Does its work only while the connecting dialog is up, so it acts once per dialog. An empty
	 * stored desktop name is filled from the server and saved under the current connection id.
	 */
	public void onConnected()
	{
		if (connection == null || connectionDialog == null || ! connectionDialog.isShowing()) {
            return;
        }
		connectionDialog.dismiss();

		if ("".equals(AppState.desktopName)) {
			AppState.desktopName = connection.getDesktopName();
			ConnectionsDbAdapter dbAdapter = new ConnectionsDbAdapter(getContext());
			dbAdapter.open();
			dbAdapter.updateName(AppState.connectionId, AppState.desktopName);
			dbAdapter.close();
		}
		updateCursor();
	}

	/**
	 * The target scale is computed once and reused until fitToHeight clears it: a landscape frame
	 * uses fitZoom, and a portrait one uses frame width over remote width. The view is moved to
	 * the origin and then scaled about it by target over current, e.g. current 2.0 and target 0.5
	 * give 0.25, so the result has exactly the target scale with its top-left corner at 0,0.
	 */
	public void fitToWidth()
	{
		fitZoomHeight = 0;
		if (fitZoomWidth == 0) {
			fitZoomWidth = screenFrame.width() > screenFrame.height() ? fitZoom : fitPortraitMinZoom;
		}
		drawMatrix.getValues(matrixValues);
		drawMatrix.postTranslate(-matrixValues[2], -matrixValues[5]);
		drawMatrix.postScale(fitZoomWidth * 1.0f / matrixValues[0], fitZoomWidth * 1.0f / matrixValues[0]);
		savedMatrix.set(drawMatrix);
		drawMatrix.getValues(matrixValues);
		setImageMatrix(drawMatrix);
		toolbarView.hideToolbar();
		invalidate();
	}

	/**
	 * Works like fitToWidth, but the target is frame height over the bitmap height, and it needs a
	 * renderer.
	 */
	public void fitToHeight() {

		if (renderer == null) {
			return;
		}

		fitZoomWidth = 0;
		if (fitZoomHeight == 0) {
			fitZoomHeight = screenFrame.height() / (float) renderer.getBitmap().getHeight();
		}
		drawMatrix.getValues(matrixValues);
		drawMatrix.postTranslate(-matrixValues[2], -matrixValues[5]);
		drawMatrix.postScale(fitZoomHeight * 1.0f / matrixValues[0], fitZoomHeight * 1.0f / matrixValues[0]);
		savedMatrix.set(drawMatrix);
		drawMatrix.getValues(matrixValues);
		setImageMatrix(drawMatrix);
		toolbarView.hideToolbar();
		invalidate();
	}

	/**
	 * Mirror of releaseButton for the press, with the same keyboard-hiding rule.
	 */
	public void pressButton(final byte button, boolean actionHide)
	{
        if (connection == null) {
            return;
        }
        connection.pressButton(button);
		Log.d("Remote Ripple", "hold button event");
		if (actionHide && toolbarView.isKeyboardShown() && (button == 1 || button == 4 || button == 2)) {
			toolbarView.hideKeyboard();

			cursorView.setKeyboardButtonCurrentImage(false);

			DesktopActivity activity = this.activity;
			if (activity != null) {
				activity.resetKeyboardIcon();
			}
		}
	}
    /**
     * The session calls this, possibly off the UI thread: it builds the renderer and the fit
     * scales at once and posts all view work. The transform starts from identity. It then restores
     * the saved matrix and cursor when the saved resolution equals the new one, or else scales to
     * fitZoom with the cursor point at 0,0. setMainHandler must have run before the post executes.
     */
    @Override
    public AbstractRenderer createRenderer(RenderSource renderSource, int w, int h,
        RenderConfig pixelFormat) {
        renderer = new BitmapRenderer(cursorView, w, h, pixelFormat);
		updateFitScales(renderer.getWidth(), renderer.getHeight());
		Log.e("Halden", "createRenderer : " + renderer.getWidth() + ", " + renderer.getHeight());
        post(new Runnable() {
            @Override
            public void run() {
                drawable = new ScreenDrawable();
                setImageDrawable(drawable);
                drawMatrix.setValues(new float[]{1, 0, 0, 0, 1, 0, 0, 0, 1});

				DisplayState savedState = null;
				if (connection != null &&
						connection.getSessionInfo() != null) {
					savedState = connection.getSessionInfo().getDisplayState();
				}
				// savedState was read under the same connection and session-info checks, so it is
				// non-null in this branch.
				if (connection != null &&
						connection.getSessionInfo() != null &&
						renderer.getWidth() == savedState.getResolutionWidth() &&
						renderer.getHeight() == savedState.getResolutionHeight()) {
					drawMatrix.setValues(savedState.getMatrix());
					savedMatrix.set(drawMatrix);
					lastTouchPoint.set(savedState.getCursorX(), savedState.getCursorY());
				} else {
					drawMatrix.postScale(fitZoom, fitZoom);
					savedMatrix.set(drawMatrix);
					drawMatrix.getValues(matrixValues);
					lastTouchPoint.set(0,0);
				}
				// The saved cursor is placed whenever a state exists, even when the resolution
				// changed and the matrix was not restored.
				if (savedState != null) {
					cursorView.placeCursor(savedState.getCursorX(), savedState.getCursorY(),
							renderer.getCursor().getWidth(), renderer.getCursor().getHeight());
				}
                cursorView.setVisibility(VISIBLE);
                mainHandler.sendEmptyMessage(1001);
                setImageMatrix(drawMatrix);
                drawMatrix.set(savedMatrix);
                drawMatrix.getValues(matrixValues);
                PointF drawImageMatrix = new PointF(0, 0);
                drawMatrix.postTranslate(drawImageMatrix.x, drawImageMatrix.y);
                setImageMatrix(drawMatrix);
                // onConnected runs after the first frame is set up, so the connecting dialog
                // closes only once something can be shown.
                onConnected();
                invalidate();

                AppState.screenShown = true;
            }
        });
        return renderer;
    }

    /**
     * Must run before setScreenFrame and createRenderer, which use toolbarView and cursorView;
     * setCursorView also starts the cursor repaint thread.
     */
    public void setup(RemoteSession connection, ToolbarView toolbarView,
        CursorView cursorView, Button keyboardButton, Vibrator vibrator) {
        this.connection = connection;
        this.toolbarView = toolbarView;
        setCursorView(cursorView);
        this.keyboardButton = keyboardButton;
        this.vibrator = vibrator;
    }

	/**
	 * maxZoom lets the short remote side grow to five times the long screen side: a 1080x2200
	 * frame and a 1920x1080 remote give 2200/1080*5, about 10.19. screenFrame must be set first.
	 */
	private void updateFitScales(int remoteFramebufferWidth, int remoteFramebufferHeight) {

		remoteWidth = remoteFramebufferWidth;
		remoteHeight = remoteFramebufferHeight;

		getResources().getDisplayMetrics();
		maxZoom = (float)(Math.max(screenFrame.width(), screenFrame.height())) / (float)(Math.min(remoteFramebufferWidth, remoteFramebufferHeight)) * 5f;
		fitZoom = (float)(Math.min(screenFrame.width(), screenFrame.height())) / (float)(Math.min(remoteFramebufferWidth, remoteFramebufferHeight));
		minZoom = (float)(Math.min(screenFrame.width(), screenFrame.height())) / (float)(Math.max(remoteFramebufferWidth, remoteFramebufferHeight));
		fitPortraitMaxZoom = screenFrame.height() / (float) remoteFramebufferHeight;
		fitPortraitMinZoom = screenFrame.width() / (float) remoteFramebufferWidth;
		fitLandscapeMaxZoom = screenFrame.width() / (float) remoteFramebufferHeight;
		fitLandscapeMinZoom = screenFrame.height() / (float) remoteFramebufferWidth;
	}

	public void flushInput() {
		if (connection == null) {
			return;
		}
		connection.releaseAllButtons();
	}

    @Override
    public void onRendererUpdate(ImageRegion imageRegion) {
        repaintArea(imageRegion.x, imageRegion.y, imageRegion.width, imageRegion.height);
    }

    /**
     * The region is not used; the whole view is invalidated on the UI thread.
     */
    public void repaintArea(int xPos, int yPos, int width, int height) {
        post(invalidateRunnable);
        post(emptyRunnable);
    }

    private Runnable emptyRunnable = new Runnable() {
        @Override
        public synchronized void run() {
        }
    };

    private Runnable invalidateRunnable = new Runnable() {
        @Override
        public void run() {
            invalidate();
        }
    };

    /**
     * Posts a cursor repaint the first time, and later only when the pixel array's content has
     * changed; in inputMode 2 only the first repaint happens.
     */
    @Override
    public void updateCursor()
    {
        if (renderer == null || renderer.getCursor() == null) {
            return;
        }

		if (lastDisplayRegion == null
				|| (AppState.inputMode != 2 && !Arrays.equals(lastDisplayRegion, renderer.getCursor().getPixels()))) {
			cursorView.post(cursorRepaint);
			lastDisplayRegion = renderer.getCursor().getPixels();
		}
    }


	public void moveCursorBy(float dx, float dy)
	{
		moveCursor(dx, dy, false);
	}

	/**
	 * Scrolls the view rather than moving a cursor: dx and dy are a screen point, and when that
	 * point lies within an edge margin the image shifts to bring it away from the edge. The margin
	 * is the frame size over 1024, or over 10.24 when smooth. Example: smooth with a 1080 px width
	 * gives a 105.5 px margin, so a point at x 50 asks for 55.5 px, which clampX and maxScrollStep
	 * may then shrink.
	 */
	public void moveCursor(float dx, float dy, boolean smooth)
	{
		PointF movePoint = new PointF();
		if (renderer == null) {
			return;
		}

		float widthZoom = 1024f /   (smooth ? 100 : 1);
		float heightZoom = 1024f /  (smooth ? 100 : 1);

		if (dx < screenFrame.width() / widthZoom) {
			movePoint.x = clampX(screenFrame.width() / widthZoom - dx);
		}
		// The right-margin test runs after the left one, so it wins if a point lies in both.
		if (dx > screenFrame.width() - screenFrame.width() / widthZoom) {
			movePoint.x = clampX(-(dx - (screenFrame.width() - screenFrame.width() / widthZoom)));
		}

		// Vertical margins use the height above the keyboard.
		if (dy < (screenFrame.height() - keyboardHeightPx) / heightZoom) {
			movePoint.y = clampY((screenFrame.height() - keyboardHeightPx) / heightZoom - dy);
		}
		if (dy > screenFrame.height() - keyboardHeightPx - (screenFrame.height() - keyboardHeightPx) / heightZoom) {
			movePoint.y = clampY(-(dy - (screenFrame.height() - keyboardHeightPx - (screenFrame.height() - keyboardHeightPx) / heightZoom)));
		}

		// Keeps the sign and caps the size, so one call never jumps further than maxScrollStep.
		if (Math.abs(movePoint.x) > maxScrollStep) {
			movePoint.x = movePoint.x / Math.abs(movePoint.x) * maxScrollStep;
		}
		if (Math.abs(movePoint.y) > maxScrollStep) {
			movePoint.y = movePoint.y / Math.abs(movePoint.y) * maxScrollStep;
		}

		drawMatrix.postTranslate(movePoint.x, movePoint.y);
		drawMatrix.getValues(matrixValues);
		setImageMatrix(drawMatrix);
	}

	public void panBy(float dx, float dy) {
		panWithoutRedraw(dx, dy, false);
    }

    public ProgressDialog getConnectionDialog() {
        return connectionDialog;
    }

    /**
     * Returns cursorView's position; the getValues call refreshes the shared array as a side
     * effect.
     */
    public PointF getCursorPosition() {
        drawMatrix.getValues(matrixValues);
        return new PointF(cursorView.getCursorX(), cursorView.getCursorY());
    }

	public int getKeyboardHeight() {

		return keyboardHeightPx;
	}

	/**
	 * Returns the live shared array rather than a copy, so callers see later changes, and anything
	 * they write alters this view's mapping.
	 */
	public float[] getMatrixValues() {
		return matrixValues;
	}

	public float getRemoteHeight() {
		return renderer != null ? renderer.getHeight() : 0f;
	}

	public float getRemoteWidth() {
		return renderer != null ? renderer.getWidth() : 0f;
	}

	public Point getResolution() {
		if (renderer == null) {
			return null;
		}
		return new Point(renderer.getWidth(), renderer.getHeight());
	}

	public boolean getScreenFixMode() {
		return screenFixMode;
	}

	/**
	 * Same edge scroll as moveCursor, but setImageMatrix is left to the caller. panBy uses the
	 * non-smooth margin, about 1 px on a 1080 px width, so the view scrolls only when the cursor
	 * reaches the very edge.
	 */
	public void panWithoutRedraw(float dx, float dy, boolean smooth)
	{
		PointF movePoint = new PointF();
		if (renderer == null) {
			return;
		}

		float widthZoom = 1024f /   (smooth ? 100 : 1);
		float heightZoom = 1024f /  (smooth ? 100 : 1);

		if (dx < screenFrame.width() / widthZoom) {
			movePoint.x = clampX(screenFrame.width() / widthZoom - dx);
		}
		if (dx > screenFrame.width() - screenFrame.width() / widthZoom) {
			movePoint.x = clampX(-(dx - (screenFrame.width() - screenFrame.width() / widthZoom)));
		}

		if (dy < (screenFrame.height() - keyboardHeightPx) / heightZoom) {
			movePoint.y = clampY((screenFrame.height() - keyboardHeightPx) / heightZoom - dy);
		}
		if (dy > screenFrame.height() - keyboardHeightPx - (screenFrame.height() - keyboardHeightPx) / heightZoom) {
			movePoint.y = clampY(-(dy - (screenFrame.height() - keyboardHeightPx - (screenFrame.height() - keyboardHeightPx) / heightZoom)));
		}

		if (Math.abs(movePoint.x) > maxScrollStep) {
			movePoint.x = movePoint.x / Math.abs(movePoint.x) * maxScrollStep;
		}
		if (Math.abs(movePoint.y) > maxScrollStep) {
			movePoint.y = movePoint.y / Math.abs(movePoint.y) * maxScrollStep;
		}

		drawMatrix.postTranslate(movePoint.x, movePoint.y);
		drawMatrix.getValues(matrixValues);
	}

    /**
     * Shifts vertically by y truncated to whole pixels, without clamping, then refreshes the
     * cursor offset; needs a renderer.
     */
    public void scrollBy(float y) {
		drawMatrix.getValues(matrixValues);
		PointF point = new PointF(0, (int) y);

		drawMatrix.postTranslate(point.x, point.y);
		drawMatrix.getValues(matrixValues);
		setImageMatrix(drawMatrix);

		renderer.getCursor().refreshOffset();
    }

    /**
     * Refreshes matrixValues first so the conversion uses the current transform, then sends the
     * point and moves the renderer's cursor to it.
     */
    public void sendCursorMove(float x, float y)
	{
		if (connection == null || renderer == null) {
            return;
        }
		drawMatrix.getValues(matrixValues);
		connection.sendPointerPosition(CoordinateMapper.toRemoteX(matrixValues, x), CoordinateMapper.toRemoteY(matrixValues, y));
		renderer.getCursor().setPosition(CoordinateMapper.toRemoteX(matrixValues, x), CoordinateMapper.toRemoteY(matrixValues, y));
	}

	/**
	 * Estimates of 100 px or less count as no keyboard, so small insets don't shrink the usable
	 * height; the toolbar still gets the raw estimate.
	 */
	public void applyKeyboardHeight(int keyboardVisibleHeightEstimate) {

		if (keyboardVisibleHeightEstimate > 100) {
			keyboardHeightPx = keyboardVisibleHeightEstimate;
		} else {
			keyboardHeightPx = 0;
		}
		toolbarView.setKeyboardPanelY(keyboardVisibleHeightEstimate);
	}
	// 워너 마우스입력이벤트를 받
	@Override
	public boolean onGenericMotionEvent(MotionEvent motionEvent){
		// Needs showConnectionDialog to have created the dialog; events that arrive while it
		// shows, or with no connection, go to the superclass.
		if(connection == null || connectionDialog.isShowing())return super.onGenericMotionEvent(motionEvent);
		// Button states are compared with ==, so only a single pressed button matches. Primary
		// maps to 1, secondary to 4 and tertiary to 2; primary and tertiary press only on
		// ACTION_HOVER_EXIT, secondary on any action, and none while the pointer is over
		// cursorView's controls.
		if(motionEvent.getToolType(0) == MotionEvent.TOOL_TYPE_MOUSE){

			if((motionEvent.getButtonState() == MotionEvent.BUTTON_PRIMARY) && motionEvent.getAction() == MotionEvent.ACTION_HOVER_EXIT && !cursorView.isOverControls(motionEvent)){
				pressButton((byte) 1, AppConfig.hideToolbarOnMouse || AppConfig.hideToolbarOnTouch);
			}
			if(motionEvent.getButtonState() == MotionEvent.BUTTON_SECONDARY && !cursorView.isOverControls(motionEvent)){
				pressButton((byte) 4, AppConfig.hideToolbarOnMouse || AppConfig.hideToolbarOnTouch);
			}
			if((motionEvent.getButtonState() == MotionEvent.BUTTON_TERTIARY) && motionEvent.getAction() == MotionEvent.ACTION_HOVER_EXIT && !cursorView.isOverControls(motionEvent)){
				pressButton((byte) 2, AppConfig.hideToolbarOnMouse || AppConfig.hideToolbarOnTouch);
			}
			// A hover enter with no buttons down releases anything left held.
			if(motionEvent.getButtonState() == 0 && motionEvent.getAction() == MotionEvent.ACTION_HOVER_ENTER){
				connection.releaseAllButtons();
			}
			// Plain mouse moves send the pointer and, unless the screen is fixed, edge-scroll with
			// the smooth margin.
			if(motionEvent.getButtonState() == 0 && motionEvent.getAction() == MotionEvent.ACTION_HOVER_MOVE ){
				connection.sendPointerPosition(CoordinateMapper.toRemoteX(matrixValues, motionEvent.getX()), CoordinateMapper.toRemoteY(matrixValues, motionEvent.getY())); // 서버에 손가락으로 찍은 위치와 커서위치를 담은 이벤트를 보내는
				if(!getScreenFixMode()) moveCursorToEvent(motionEvent);  // 마우스이동일때 리모트스크린의 표시영역을 이동시키는
			}

			return super.onGenericMotionEvent(motionEvent);
		}
		return super.onGenericMotionEvent(motionEvent);
	}
    /**
     * Has two paths: in cursor mode, for sources other than a plain mouse, a finger acts directly
     * at the point it touches; otherwise input drives a relative cursor like a touchpad. Both
     * paths feed the long-press detector first.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
		if (connection == null || renderer == null) {
			return super.onTouchEvent(event);
		}

		boolean isCurMode = cursorView.isCursorMode();
		boolean flag = event.getSource() == InputDevice.SOURCE_MOUSE;

		longPressDetector.handleTouch(this, event);

		// On the direct path a mouse tool only updates the pointer, and events that arrive while
		// the connecting dialog shows are refused.
		if(isCurMode && !flag){
			if(event.getToolType(0) == MotionEvent.TOOL_TYPE_MOUSE && connection != null){
				connection.sendPointerPosition(CoordinateMapper.toRemoteX(matrixValues, event.getX()), CoordinateMapper.toRemoteY(matrixValues, event.getY()));
				return super.onTouchEvent(event);
			}

			if (connectionDialog == null || connectionDialog.isShowing()
					|| connection == null || event.getToolType(0) == MotionEvent.TOOL_TYPE_MOUSE) {
				return false;
			}

			TouchPoints touchPoints = TouchPoints.from(event);
			switch (touchPoints.getAction() & MotionEvent.ACTION_MASK) {

				// A touch presses button 1 at once at the remote point under the finger, and mode
				// 1 makes later one-finger moves send the position while it is held.
				case MotionEvent.ACTION_DOWN:

					touchActive = true;

					toolbarView.hideToolbar();

					savedMatrix.set(drawMatrix);
					lastTouchPoint.set(touchPoints.getX(), touchPoints.getY());

					touchMode = 1;

					drawMatrix.getValues(matrixValues);
					short remoteX = CoordinateMapper.toRemoteX(matrixValues, touchPoints.getX());
					short remoteY = CoordinateMapper.toRemoteY(matrixValues, touchPoints.getY());
					connection.sendPointerPosition(remoteX, remoteY);
					connection.pressButton((byte) 1);
					break;

				// A second finger cancels the press; a pinch starts only for fingers more than 10
				// px apart.
				case MotionEvent.ACTION_POINTER_DOWN:
					connection.releaseAllButtons();
					pinchStartDistance = pointerDistance(touchPoints);
					if (pinchStartDistance > 10) {
						savedMatrix.set(drawMatrix);
						computeMidpoint(midPoint, touchPoints);
						touchMode = 5;

						this.touchPoints[0].set(CoordinateMapper.toRemoteX(matrixValues, touchPoints.getX(0)), CoordinateMapper.toRemoteY(matrixValues, touchPoints.getY(0)));
						this.touchPoints[1].set(CoordinateMapper.toRemoteX(matrixValues, touchPoints.getX(1)), CoordinateMapper.toRemoteY(matrixValues, touchPoints.getY(1)));
					}
					break;
				// Mode 5 here means neither finger moved beyond 4 px, so a two-finger tap releases
				// button 4 unless inputMode is 2.
				case MotionEvent.ACTION_POINTER_UP:
					if (touchMode == 5 && AppState.inputMode != 2) {
						releaseButton((byte) 4, AppConfig.hideToolbarOnMouse);
					}
					touchMode = 4;
					startSnapAnimation();
					break;
				case MotionEvent.ACTION_MOVE:
					if (event.getPointerCount() == 1 && touchMode == 1) {

						drawMatrix.getValues(matrixValues);
						remoteX = CoordinateMapper.toRemoteX(matrixValues, touchPoints.getX());
						remoteY = CoordinateMapper.toRemoteY(matrixValues, touchPoints.getY());
						connection.sendPointerPosition(remoteX, remoteY);
					} else if (touchMode == 5 &&
							(CoordinateMapper.toScreenX(matrixValues, this.touchPoints[0].x) - 4 > touchPoints.getX(0) ||
							touchPoints.getX(0) > CoordinateMapper.toScreenX(matrixValues, this.touchPoints[0].x) + 4 ||
							CoordinateMapper.toScreenY(matrixValues, this.touchPoints[0].y) - 4 > touchPoints.getY(0) ||
							touchPoints.getY(0) > CoordinateMapper.toScreenY(matrixValues, this.touchPoints[0].y) + 4 ||
							CoordinateMapper.toScreenX(matrixValues, this.touchPoints[1].x) - 4 > touchPoints.getX(1) ||
							touchPoints.getX(1) > CoordinateMapper.toScreenX(matrixValues, this.touchPoints[1].x) + 4 ||
							CoordinateMapper.toScreenY(matrixValues, this.touchPoints[1].y) - 4 > touchPoints.getY(1) ||
							touchPoints.getY(1) > CoordinateMapper.toScreenY(matrixValues, this.touchPoints[1].y) + 4)) {
						// Either finger drifting more than 4 px from where its remembered remote
						// point now maps turns the tap into a pinch.
						touchMode = 2;

					}
					if (touchMode == 2 && !getScreenFixMode()) {
						float newPinchDistance = pointerDistance(touchPoints);
						if (newPinchDistance > 10) {

							// Each move rebuilds from savedMatrix, scaling by current over
							// starting distance about the starting midpoint and then following the
							// midpoint's shift, so errors don't accumulate; fingers that spread
							// from 200 px to 300 px give 1.5.
							drawMatrix.set(savedMatrix);
							float zoom = newPinchDistance / pinchStartDistance;
							drawMatrix.postScale(zoom, zoom, midPoint.x, midPoint.y);

							PointF newMidPoint = new PointF();
							computeMidpoint(newMidPoint, touchPoints);

							float dx = newMidPoint.x - midPoint.x;
							float dy = newMidPoint.y - midPoint.y;
							drawMatrix.postTranslate(dx, dy);
							drawMatrix.getValues(matrixValues);
						}
					}

					break;

				case MotionEvent.ACTION_UP:

					touchActive = false;

					// Only an unbroken one-finger touch ends with a final position and a release;
					// after that, the snap eases the view back within bounds.
					if (touchMode == 1) {
						drawMatrix.getValues(matrixValues);
						remoteX = CoordinateMapper.toRemoteX(matrixValues, touchPoints.getX());
						remoteY = CoordinateMapper.toRemoteY(matrixValues, touchPoints.getY());
						connection.sendPointerPosition(remoteX, remoteY);
						connection.releaseAllButtons();
					}
					touchMode = 0;
					startSnapAnimation();

					break;
			}
			// Applies whatever the branch left in drawMatrix, so the view matches matrixValues.
			setImageMatrix(drawMatrix);
			return true;

		}

		TouchPoints touchPoints = TouchPoints.from(event);
		switch(event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				touchActive = true;
				pendingTouch = true;
				lastTouchEvent = event;
                toolbarView.hideToolbar();

                savedMatrix.set(drawMatrix);

				touchDownTime = System.currentTimeMillis();

				// A mouse source presses button 1 at once and drags in mode 6; a finger waits in
				// mode 3, so a tap, a pinch or a long press can still decide.
				if(flag) {
					pressButton((byte) 1, AppConfig.hideToolbarOnTouch);
					touchMode = 6;
				} else {
					touchMode = 3;
				}

				break;
			case MotionEvent.ACTION_POINTER_DOWN:
                float newPinchDistance = pointerDistance(touchPoints);
                pinchStartDistance = newPinchDistance;
                if(newPinchDistance > 10){
                    savedMatrix.set(drawMatrix);
                    drawMatrix.getValues(matrixValues);
                    touchMode = 5;
					this.touchPoints[0].set(CoordinateMapper.toRemoteX(matrixValues, touchPoints.getX(0)), CoordinateMapper.toRemoteY(matrixValues, touchPoints.getY(0)));
					this.touchPoints[1].set(CoordinateMapper.toRemoteX(matrixValues, touchPoints.getX(1)), CoordinateMapper.toRemoteY(matrixValues, touchPoints.getY(1)));
                }
				break;
			case MotionEvent.ACTION_POINTER_UP:
                // A two-finger tap releases button 4 unless inputMode is 2. Otherwise, outside
                // fixed-screen mode, the zoom eases back into range, and 100 ms later the cursor
                // is sent to the event's reported position.
                if (touchMode == 5 && AppState.inputMode != 2) {
                    releaseButton((byte) 4, AppConfig.hideToolbarOnTouch);
                    touchMode = 4;
                } else {
					if (!getScreenFixMode()) {
						startZoomSnap();
					}
                    touchMode = 4;
					if (!getScreenFixMode()) {

						final float xx = touchPoints.getX();
						final float yy = touchPoints.getY();
						postDelayed(() -> sendCursorPosition(xx, yy), 100);
					}
                }
				break;
			case MotionEvent.ACTION_MOVE:
				if(touchMode == 5 &&
						(CoordinateMapper.toScreenX(matrixValues, this.touchPoints[0].x) - 4 > touchPoints.getX(0) ||
								touchPoints.getX(0) > CoordinateMapper.toScreenX(matrixValues, this.touchPoints[0].x) + 4 ||
								CoordinateMapper.toScreenY(matrixValues, this.touchPoints[0].y) - 4 > touchPoints.getY(0) ||
								touchPoints.getY(0) > CoordinateMapper.toScreenY(matrixValues, this.touchPoints[0].y) + 4 ||
								CoordinateMapper.toScreenX(matrixValues, this.touchPoints[1].x) - 4 > touchPoints.getX(1) ||
								touchPoints.getX(1) > CoordinateMapper.toScreenX(matrixValues, this.touchPoints[1].x) + 4 ||
								CoordinateMapper.toScreenY(matrixValues, this.touchPoints[1].y) - 4 > touchPoints.getY(1) ||
								touchPoints.getY(1) > CoordinateMapper.toScreenY(matrixValues, this.touchPoints[1].y) + 4)){
                    // Starting a pinch cancels the pending touch, so no cursor drag follows it.
                    touchMode = 2;
					pendingTouch = false;
                }
                if(touchMode == 2){
					if (getScreenFixMode())
						break;
                    // Incremental pinch: each move scales by the ratio since the last move,
                    // snapped by snapZoom, then translates so finger 0's remembered remote point
                    // returns under finger 0. Points, distance and savedMatrix are then
                    // re-recorded, so the next move is measured from this one; e.g. 200 to 220 px
                    // gives 1.1.
                    float pinchDistance = pointerDistance(touchPoints);
					float scaleFactor = snapZoom(pinchDistance / pinchStartDistance);
					drawMatrix.postScale(scaleFactor, scaleFactor, scalePivot.x, scalePivot.y);

					// 중심점 이동 처리
					drawMatrix.getValues(matrixValues);
					float dx = touchPoints.getX(0) - CoordinateMapper.toScreenX(matrixValues, this.touchPoints[0].x);
					float dy = touchPoints.getY(0) - CoordinateMapper.toScreenY(matrixValues, this.touchPoints[0].y);
					drawMatrix.postTranslate(dx, dy);

					drawMatrix.getValues(matrixValues);
					renderer.getCursor().refresh();

					this.touchPoints[0].set(CoordinateMapper.toRemoteX(matrixValues, touchPoints.getX(0)), CoordinateMapper.toRemoteY(matrixValues, touchPoints.getY(0)));
					this.touchPoints[1].set(CoordinateMapper.toRemoteX(matrixValues, touchPoints.getX(1)), CoordinateMapper.toRemoteY(matrixValues, touchPoints.getY(1)));

					pinchStartDistance = pinchDistance;
					savedMatrix.set(drawMatrix);
					setImageMatrix(drawMatrix);

				} else if((pendingTouch || touchMode == 6) && System.currentTimeMillis() - touchDownTime > 100){
                    if (cursorX != -1 && cursorY != -1) {
                        // Relative movement: the finger's change since the last move is added to
                        // the cursor, so the cursor need not sit under the finger.
                        float moveX = event.getX() - lastTouchX;
                        float moveY = event.getY() - lastTouchY;
                        lastTouchX = event.getX();
                        lastTouchY = event.getY();

                        cursorX = cursorX + moveX;
                        cursorY = cursorY + moveY;

						// With the screen fixed, the cursor is held inside the frame, since the
						// view will not scroll to follow it.
						if (getScreenFixMode()) {
							if (cursorX < 0) {
								cursorX = 0;
							} else if (cursorX > screenFrame.width()) {
								cursorX = screenFrame.width();
							}
							if (cursorY < 0) {
								cursorY = 0;
							} else if (cursorY > screenFrame.height()) {
								cursorY = screenFrame.height();
							}
						}


						// A mouse edge-scrolls around its own position; a finger edge-scrolls
						// around the moved cursor.
						if (!getScreenFixMode()) {
							if (flag) {
								moveCursorToEvent(event);
							} else {
								panBy(cursorX, cursorY);
							}

						}
                        // Both conversions run after the pan, so they use the updated
                        // matrixValues.
                        if(!flag)
                        {
                            connection.sendPointerPosition(CoordinateMapper.toRemoteX(matrixValues, cursorX), CoordinateMapper.toRemoteY(matrixValues, cursorY));
                            cursorView.moveTo(CoordinateMapper.toRemoteX(matrixValues, cursorX), CoordinateMapper.toRemoteY(matrixValues, cursorY));
                        }
                        else
                        {
                            connection.sendPointerPosition(CoordinateMapper.toRemoteX(matrixValues, touchPoints.getX()), CoordinateMapper.toRemoteY(matrixValues, touchPoints.getY()));
                        }
						if (!getScreenFixMode())
							setImageMatrix(drawMatrix);
                    } else {

                        cursorX = cursorView.getCursorX();
                        cursorY = cursorView.getCursorY();

                        lastTouchX = event.getX();
                        lastTouchY = event.getY();
                    }
                    // Touch drags become mode 1; mode 6 is kept so ACTION_UP still releases the
                    // held button.
                    if(touchMode != 6)
                    {
                        touchMode = 1;
                    }
                }

				break;
			case MotionEvent.ACTION_UP:
                cursorX = -1;
                cursorY = -1;
                touchActive = false;
				pendingTouch = false;

                // A touch that never dragged or pinched releases button 1.
                if (touchMode == 3 && AppState.inputMode != 2) {
                    releaseButton((byte) 1, AppConfig.hideToolbarOnTouch);
                }

				// A mouse press or a long press held buttons down, so all of them are released.
				if (touchMode == 6 || longPressHandled) {
					connection.releaseAllButtons();
					longPressHandled = false;
				}

				// Mode 2 survives the lift; the next ACTION_DOWN sets a fresh mode.
				if (touchMode != 2) {
                    touchMode = 0;
                }

				break;
		}
        return true;
    }

    public void setKeyboardHeight(double height) {

		this.keyboardHeight = height;
        Log.d("Halden", "setKeyboardHeight" + this.keyboardHeight);
    }
	private double keyboardHeight;

	public void setConnection(RemoteSession connection) {
		this.connection = connection;
	}

	public void setMainHandler(Handler mainHandler) {
		this.mainHandler = mainHandler;
	}

	private Handler mainHandler;

	@Override
	public void setPixelFormat(RenderConfig pixelFormat) {
		if (renderer != null) {
			renderer.setRenderConfig(pixelFormat);
		}
	}

	public void setScreenFixMode(boolean fixScreen) {
		this.screenFixMode = fixScreen;
	}

	@Override
	public void settingsChanged(SettingsUpdate guiSettings) {
		if(connection != null){
            connection.applySettings(guiSettings);
        }
	}

	/**
	 * Wraps the renderer's bitmap so that ImageView applies drawMatrix to it; it must be built
	 * after the renderer exists, as the work posted by createRenderer does.
	 */
	public class ScreenDrawable extends BitmapDrawable
	{

		public ScreenDrawable() {
			super(getResources(), renderer.getBitmap());
		}
		/**
		 * Only dismisses the toolbar's progress indicator, and does nothing when toolbarView is
		 * unset.
		 */
		private void hideToolbar()
		{
			if (toolbarView == null) {
				return;
			}
			toolbarView.dismissProgress();
		}

		@Override
		public void draw(Canvas canvas) {
			if (renderer == null) {
				return;
			}
			// Framebuffers wider or taller than 2048 px are drawn as filtered tiles from the
			// renderer instead of as one bitmap.
			if(renderer.getWidth() > 2048 || renderer.getHeight() > 2048) {
				Paint paint = new Paint();
				paint.setFilterBitmap(true);
				for(BitmapTile tw : (HashSet<BitmapTile>) renderer.splitIntoTiles()){
					canvas.drawBitmap(tw.getBitmap(), tw.getSourceRect(), tw.getDestRect(), paint);
				}
			} else {
				if (renderer.getBitmap() != null) {
					canvas.drawBitmap(renderer.getBitmap(), 0, 0, null);
				}
			}

			// The toolbar's progress flag doubles as a screenshot request; resetting it first
			// means one request saves one image.
			if (toolbarView.isProgressShown()) {
				toolbarView.resetProgressShown();
				try {
					Context context = getContext();
					OutputStream fos = null;
					Uri savedImageURI;

					// Android 10 and later insert into MediaStore under Pictures/Screenshots;
					// older versions write the file there directly and ask the media scanner to
					// index it. The display name is fixed in both cases.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

						ContentValues contentValues = new ContentValues();
						contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, "pcany_screenshot.png");
						contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
						contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/Screenshots");

						ContentResolver resolver = context.getContentResolver();
						savedImageURI = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
						fos = resolver.openOutputStream(savedImageURI);

					} else {
						String imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + "Screenshots" + File.separator;
						File directory = new File(imagesDir);
						if (!directory.exists()) {
							directory.mkdirs();
						}
						String fileName = "pcany_screenshot.png";
						File image = new File(imagesDir, fileName);
						fos = new FileOutputStream(image);
						savedImageURI = Uri.fromFile(image);
						MediaScannerConnection.scanFile(context, new String[]{image.getAbsolutePath()}, new String[]{"image/png"}, null);
					}

					if (fos != null) {
						renderer.getBitmap().compress(Bitmap.CompressFormat.PNG, 90, fos);
						fos.close();
					}

					// Opens the saved image in a viewer and grants that viewer read access to the
					// URI.
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(savedImageURI, "image/png");
					intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					context.startActivity(intent);

				} catch (Exception e) {
					e.printStackTrace();

				} finally {
					post(() -> hideToolbar());
				}
			}
		}
	}
}
