/*
 * Drives an on-screen keyboard toolbar and an action bar for a remote session. initialize stores
 * the activity, session, keyboard emulator and views, then initViews binds every button. Key
 * buttons send X11 keysyms through the session, modifier toggles hold or release keys on both the
 * emulator and the session, and action buttons post Runnables to a main-thread Handler that hide
 * the toolbar and open dialogs. showKeyboard and hideKeyboard switch the soft keyboard and panel
 * visibility; hideKeyboard also releases held modifiers. initialize must run before the show, hide
 * or bind methods, and setScreenFrame must run before setKeyboardPanelY.
 */
package com.ralrolor.core.ui.views;

import app.filetransfer.res.StringIds;
import app.filetransfer.res.ViewIds;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import app.dialogs.AboutDialog;
import app.dialogs.HelpDialog;
import app.dialogs.QualitySettingsDialog;
import billing.BillingHelper;
import com.ralrolor.core.SaleActivity;
import com.ralrolor.core.backend.keyboard.KeyboardEmulator;
import app.rating.AppRater;
import app.rating.AppState;
import vnc.RemoteSession;

public class ToolbarView extends LinearLayout {

	// X11 keysyms sent to the remote side
	private static final int XK_Tab = 65289;
	private static final int XK_Escape = 65307;
	private static final int XK_Hangul = 65329;
	private static final int XK_Home = 65360;
	private static final int XK_Left = 65361;
	private static final int XK_Up = 65362;
	private static final int XK_Right = 65363;
	private static final int XK_Down = 65364;
	private static final int XK_Page_Up = 65365;
	private static final int XK_Page_Down = 65366;
	private static final int XK_End = 65367;
	private static final int XK_Insert = 65379;
	private static final int XK_F1 = 65470;
	private static final int XK_F2 = 65471;
	private static final int XK_F3 = 65472;
	private static final int XK_F4 = 65473;
	private static final int XK_F5 = 65474;
	private static final int XK_F6 = 65475;
	private static final int XK_F7 = 65476;
	private static final int XK_F8 = 65477;
	private static final int XK_F9 = 65478;
	private static final int XK_F10 = 65479;
	private static final int XK_F11 = 65480;
	private static final int XK_F12 = 65481;
	private static final int XK_Shift_L = 65505;
	private static final int XK_Control_L = 65507;
	private static final int XK_Caps_Lock = 65509;
	private static final int XK_Alt_L = 65513;
	private static final int XK_Super_L = 65515;
	private static final int XK_Delete = 65535;

	private boolean keyboardShown = false;
	/**
	 * Set when the progress dialog opens. dismissProgress leaves it set; only resetProgressShown
	 * clears it.
	 */
	private boolean progressShown = false;
	private Activity activity;
	private RemoteSession connection;
	private KeyboardEmulator keyboard;
	private View rootView;
	private View toolbarPanel;
	private Button toggleButton;
	private View extraKeysPanel;
	/**
	 * The action bound to the screenshot button, chosen by configureButtons from the AppState
	 * flags.
	 */
	private Runnable pendingAction;
	private ProgressDialog progressDialog;
	/**
	 * Null until setScreenFrame is called; setKeyboardPanelY reads its height.
	 */
	private Rect screenFrame;
	private BillingHelper settings;
	private Context context;
	/**
	 * Bound to the main looper whatever thread builds the view, so posted actions run on the UI
	 * thread after the click handler returns.
	 */
	private Handler handler;
	/**
	 * Null until the quality button is first used, and replaced on each use; refreshQualityDialog
	 * acts on the latest dialog.
	 */
	private QualitySettingsDialog qualityDialog;
	/**
	 * Hides the toolbar and shows the about dialog. The sale screen opens from the dismiss
	 * listener, and only when the dialog reports a sale request.
	 */
	private Runnable showSaleDialogAction = new Runnable() {
		@Override
		public void run() {
			hideToolbar();
			final AboutDialog dialog = new AboutDialog(activity, settings);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					if (dialog.isSaleRequested()) openSaleActivity();
				}
			});
			dialog.show();
		}
	};
	private View keyboardPanel;
	private View extendedKeyboardView;
	private Runnable showQualityDialogAction = new Runnable() {
		@Override
		public void run() {
			hideToolbar();
			// Built anew on each click from the session's current encoding settings.
			qualityDialog = new QualitySettingsDialog(activity, connection.getEncodingSettings());
			qualityDialog.show();
		}
	};
	private final Runnable showProgressAction = new Runnable() {
		@Override
		public void run() {
			hideToolbar();
			// Each run replaces the field with a new dialog, so dismissProgress reaches only the
			// latest one.
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(getResources().getString(StringIds.progressMessage));
			progressDialog.show();
			progressShown = true;
		}
	};
	private final Runnable takeScreenshotAction = new Runnable() {
		@Override
		public void run() {
			hideToolbar(); AppState.currentScreen = "Desktop: Take Screenshot"; new HelpDialog(activity).show();
		}
	};
	private Runnable disconnectAction = new Runnable() {
		@Override
		public void run() {
			hideToolbar(); connection.flush();
		}
	};

	/**
	 * Shared by both panels, so scrolling and downEvent are shared as well. The first move after a
	 * down nudges the touched view one pixel sideways and sets scrolling, which blocks further
	 * nudges until an up arrives.
	 */
	private final View.OnTouchListener touchListener = new View.OnTouchListener() {
		private boolean scrolling = false;
		private MotionEvent downEvent;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				downEvent = event;
			}

			if (event.getAction() == MotionEvent.ACTION_MOVE && !scrolling) {
				if (downEvent == null) {
					// A move with no recorded down becomes the reference, so the nudge happens on
					// the next move.
					downEvent = event;
				} else {
					scrolling = true;
					float motionX = event.getX();
					float downX = downEvent.getX();
					float distanceX = Math.abs(motionX - downX);
					v.scrollBy(1, 0);
					v.invalidate();
				}
			}

			if (event.getAction() == MotionEvent.ACTION_UP) scrolling = false;
			// Not consuming the event lets the view's own touch handling run as usual.
			return false;
		}
	};

	public ToolbarView(Context context) {
		super(context);
		this.context = context;
		this.handler = new Handler(context.getMainLooper());
	}

	/**
	 * Called from initViews and refreshButtons. Each call reads AppState again and rebinds all
	 * four action buttons.
	 */
	private void configureButtons() {
		// With PRO or the demo the screenshot indicator is hidden and the screenshot button
		// opens the progress dialog instead.
		if (AppState.isPro || AppState.demoEnabled) {
			rootView.findViewById(ViewIds.screenshotIndicator).setVisibility(GONE);
		} else {
			rootView.findViewById(ViewIds.screenshotIndicator).setVisibility(VISIBLE);
		}
		if (AppState.isPro || AppState.demoEnabled) {
			pendingAction = showProgressAction;
		} else {
			pendingAction = takeScreenshotAction;
		}
		bindAction(rootView.findViewById(ViewIds.qualityButton), showQualityDialogAction);
		// bindAction captures the Runnable at this point, so a later change to the flags takes
		// effect only after refreshButtons.
		bindAction(rootView.findViewById(ViewIds.screenshotButton), pendingAction);
		bindAction(rootView.findViewById(ViewIds.disconnectButton), disconnectAction);
		bindAction(rootView.findViewById(ViewIds.aboutButton), showSaleDialogAction);
	}

	/**
	 * Clicks post the action instead of running it, so dialogs open after the click event has
	 * completed.
	 */
	private void bindAction(View view, final Runnable action) {
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.post(action);
			}
		});
	}

	/**
	 * Acts only on a checked toggle. Unchecking it also fires the listener set by bindToggleKey,
	 * and then the matching key-up is sent here. The win and super toggles both map to XK_Super_L.
	 */
	private void releaseToggle(int id) {
		ToggleButton button = (ToggleButton) toolbarPanel.findViewById(id);
		if (button.isChecked()) {
			button.setChecked(false); if (id == ViewIds.ctrlToggle) {
				connection.sendKeyEvent(XK_Control_L, false);
			} else if (id == ViewIds.altToggle) {
				connection.sendKeyEvent(XK_Alt_L, false);
			} else if (id == ViewIds.shiftToggle) {
				connection.sendKeyEvent(XK_Shift_L, false);
			} else if (id == ViewIds.winToggle) {
				connection.sendKeyEvent(XK_Super_L, false);
			} else if (id == ViewIds.superToggle) {
				connection.sendKeyEvent(XK_Super_L, false);
			}
		}
	}

	/**
	 * Assumes rootView is already set, because configureButtons at the end reads it. The same
	 * touch listener goes on both panels.
	 */
	private void initViews(View toolbarPanel, final View extraKeysPanel, final Button toggle) {
		this.toolbarPanel = toolbarPanel; this.extraKeysPanel = extraKeysPanel; this.toggleButton = toggle; toolbarPanel.setOnTouchListener(touchListener);
		extraKeysPanel.setOnTouchListener(touchListener);
		toggle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The pressed state mirrors whether the extra keys are open, and showKeyboard
				// reads it to decide whether to reopen them.
				if (extraKeysPanel.getVisibility() != View.VISIBLE) {
					extraKeysPanel.setVisibility(View.VISIBLE);
					toggle.setPressed(true);
				} else {
					extraKeysPanel.setVisibility(View.GONE);
					toggle.setPressed(false);
				}
			}
		});
		bindToolbarKeys(); bindExtraKeys(); configureButtons();
	}

	private void openSaleActivity() {
		Intent intent = new Intent(activity, SaleActivity.class);
		// The sale screen gets a first-time flag and the days left from AppRater.
		intent.putExtra("show-sale-first-time", true);
		intent.putExtra("sale-days-left", AppRater.daysUntilDeadline());
		activity.startActivity(intent);
	}

	private void bindPanelKey(int buttonId, final int keyCode) {
		bindKeyButton(toolbarPanel, buttonId, keyCode);
	}

	/**
	 * Each click sends one press of keyCode. The session is read at click time, so setConnection
	 * also affects buttons bound earlier.
	 */
	private void bindKeyButton(View panel, int buttonId, final int keyCode) {
		((Button) panel.findViewById(buttonId)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				connection.sendKeyPress(keyCode);
			}
		});
	}

	private void bindCtrlAltDelete(int buttonId) {
		Button button = (Button) toolbarPanel.findViewById(buttonId);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Presses Ctrl, Alt and Delete in that order, then releases them in the same
				// order, as six separate key events.
				connection.sendKeyEvent(XK_Control_L, true); connection.sendKeyEvent(XK_Alt_L, true); connection.sendKeyEvent(XK_Delete, true);
				connection.sendKeyEvent(XK_Control_L, false); connection.sendKeyEvent(XK_Alt_L, false); connection.sendKeyEvent(XK_Delete, false);
			}
		});
	}

	private void bindExtraKeys() {
		bindKeyButton(extraKeysPanel, ViewIds.insertButton, XK_Insert);
		bindKeyButton(extraKeysPanel, ViewIds.deleteButton, XK_Delete);
		bindKeyButton(extraKeysPanel, ViewIds.homeButton, XK_Home);
		bindKeyButton(extraKeysPanel, ViewIds.endButton, XK_End);
		bindKeyButton(extraKeysPanel, ViewIds.pageUpButton, XK_Page_Up);
		bindKeyButton(extraKeysPanel, ViewIds.pageDownButton, XK_Page_Down);
		bindKeyButton(extraKeysPanel, ViewIds.f1Button, XK_F1);
		bindKeyButton(extraKeysPanel, ViewIds.f2Button, XK_F2);
		bindKeyButton(extraKeysPanel, ViewIds.f3Button, XK_F3);
		bindKeyButton(extraKeysPanel, ViewIds.f4Button, XK_F4);
		bindKeyButton(extraKeysPanel, ViewIds.f5Button, XK_F5);
		bindKeyButton(extraKeysPanel, ViewIds.f6Button, XK_F6);
		bindKeyButton(extraKeysPanel, ViewIds.f7Button, XK_F7);
		bindKeyButton(extraKeysPanel, ViewIds.f8Button, XK_F8);
		bindKeyButton(extraKeysPanel, ViewIds.f9Button, XK_F9);
		bindKeyButton(extraKeysPanel, ViewIds.f10Button, XK_F10);
		bindKeyButton(extraKeysPanel, ViewIds.f11Button, XK_F11);
		bindKeyButton(extraKeysPanel, ViewIds.f12Button, XK_F12);
	}

	private void bindToolbarKeys() {
		bindCtrlAltDelete(ViewIds.ctrlAltDelButton);
		bindPanelKey(ViewIds.escapeButton, XK_Escape);
		bindPanelKey(ViewIds.hangulButton, XK_Hangul);
		bindPanelKey(ViewIds.tabButton, XK_Tab);
		bindPanelKey(ViewIds.capsLockButton, XK_Caps_Lock);
		bindToggleKey(ViewIds.ctrlToggle, XK_Control_L);
		bindToggleKey(ViewIds.altToggle, XK_Alt_L);
		bindToggleKey(ViewIds.shiftToggle, XK_Shift_L);
		bindToggleKey(ViewIds.superToggle, XK_Super_L);
		bindToggleKey(ViewIds.winToggle, XK_Super_L);
		bindPanelKey(ViewIds.leftButton, XK_Left);
		bindPanelKey(ViewIds.upButton, XK_Up);
		bindPanelKey(ViewIds.rightButton, XK_Right);
		bindPanelKey(ViewIds.downButton, XK_Down);
	}

	/**
	 * The checked state drives both the local emulator hold and the remote key state: checking
	 * sends a key-down and unchecking sends a key-up.
	 */
	private void bindToggleKey(int buttonId, final int keyCode) {
		ToggleButton button = (ToggleButton) toolbarPanel.findViewById(buttonId);
		button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				keyboard.holdKey(keyCode, isChecked); connection.sendKeyEvent(keyCode, isChecked);
			}
		});
	}

	/**
	 * Throws NullPointerException until the quality dialog has been opened once; check
	 * hasQualityDialog first.
	 */
	public void refreshQualityDialog() {
		qualityDialog.refreshQuality();
	}

	public void initialize(Activity activity, RemoteSession connection, KeyboardEmulator keyboard, View extendedKeyboardView, View keyboardPanel, View rootView, BillingHelper settings) {
		this.activity = activity; this.connection = connection; this.keyboard = keyboard; this.rootView = rootView; this.settings = settings;
		this.extendedKeyboardView = extendedKeyboardView; this.keyboardPanel = keyboardPanel; initViews(
				extendedKeyboardView.findViewById(ViewIds.keyboardToolbar),
				extendedKeyboardView.findViewById(ViewIds.extraKeysPanel),
				(Button) extendedKeyboardView.findViewById(ViewIds.extraKeysButton)
		);
	}

	/**
	 * Reads AppState again and rebinds the action buttons.
	 */
	public void refreshButtons() {
		configureButtons();
	}

	public boolean hasQualityDialog() {
		return qualityDialog != null;
	}

	public void resetProgressShown() {
		progressShown = false;
	}

	public void showKeyboard() {
		// Focuses the emulator first, then asks for the soft keyboard 200 ms later on the
		// emulator's message queue. SHOW_FORCED keeps the keyboard up until it is explicitly
		// hidden.
		keyboard.requestFocus(); keyboard.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(keyboard, InputMethodManager.SHOW_FORCED);
			}
		}, 200);
		// The extra keys come back only if their toggle was left pressed.
		toolbarPanel.setVisibility(View.VISIBLE); toggleButton.setVisibility(View.VISIBLE); if (toggleButton.isPressed()) {
			extraKeysPanel.setVisibility(View.VISIBLE);
		}
		keyboardShown = true;
	}

	public void showToolbar() {
		rootView.setVisibility(View.VISIBLE);
	}

	public void setKeyboardPanelY(int boundingBottom) {
		// Places the panel boundingBottom pixels above the bottom of the frame; for example, a
		// frame 1920 high with a value of 800 gives y = 1120.
		keyboardPanel.setY(screenFrame.height() - boundingBottom);
	}

	public int getExtendedKeyboardHeight() {
		// Returns the measured height, which is zero until the view has been measured.
		return extendedKeyboardView.getMeasuredHeight();
	}

	public Rect getScreenFrame() {
		return screenFrame;
	}

	public void doNothing() {
	}

	public void clearKeyboard() {
		keyboard.clearText();
	}

	public void setConnection(RemoteSession connection) {
		this.connection = connection;
	}

	public void setScreenFrame(Rect screenFrame) {
		this.screenFrame = screenFrame;
	}

	public void dismissProgress() {
		// Does not clear progressShown.
		if (progressDialog != null) progressDialog.dismiss();
	}

	public void hideKeyboard() {
		// Releases held keys and hides the soft keyboard through a post. It then unchecks every
		// modifier toggle so that no modifier stays down on the remote side.
		keyboard.releaseHold(); keyboard.post(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(keyboard.getWindowToken(), 0);
			}
		});
		releaseToggle(ViewIds.ctrlToggle); releaseToggle(ViewIds.altToggle); releaseToggle(ViewIds.shiftToggle); releaseToggle(ViewIds.superToggle); releaseToggle(ViewIds.winToggle);
		// The toggle button becomes INVISIBLE and keeps its space, while both panels become GONE.
		toolbarPanel.setVisibility(View.GONE); toggleButton.setVisibility(View.INVISIBLE); extraKeysPanel.setVisibility(View.GONE);
		keyboardShown = false;
	}

	public void hideToolbar() {
		// INVISIBLE keeps the layout space; isToolbarVisible reports true only for VISIBLE.
		rootView.setVisibility(View.INVISIBLE);
	}

	public boolean isKeyboardShown() {
		return keyboardShown;
	}

	public boolean isToolbarVisible() {
		return rootView.getVisibility() == View.VISIBLE;
	}

	public boolean isProgressShown() {
		return progressShown;
	}

}
