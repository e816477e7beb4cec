/*
 * Runs a remote desktop session inside one activity. onCreate loads the saved connection and wires
 * the views. continueConnection then starts a RemoteSession, either on a thread right away or once
 * the SSH tunnel service broadcasts that it connected. The session drives the desktop view and
 * calls back into this activity through ConnectionListener, ExtensionInfoListener and
 * FileActionListener, and the activity posts UI work through runOnUiThread and handlers. File
 * transfers arrive as new intents carrying a request code and a file list. They show a separate
 * progress window and are driven through a TransferCallback taken from the application object. A
 * Messenger binding to ViewerMainService and the cleanResources teardown close the session.
 */
package com.ralrolor.core;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.os.StrictMode;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.ralrolor.core.backend.keyboard.KeyboardEmulator;
import com.ralrolor.core.backend.ssh.SSHTunnelService;
import com.ralrolor.core.ui.views.CursorView;
import com.ralrolor.core.ui.views.DesktopImageView;
import com.ralrolor.core.ui.views.ToolbarView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.velsalix.manager.filetransfer.FileTransferActivity;
import com.velsalix.manager.filetransfer.FileTransferApplication;
import com.velsalix.manager.service.ViewerMainService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import analytics.Analytics;
import billing.BillingHelper;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import util.AppConfig;
import util.DeviceUtils;
import config.PointerState;
import app.connection.ConnectionSettings;
import app.connection.ConnectionsDbAdapter;
import app.connection.DisplayState;
import app.dialogs.AboutDialog;
import app.dialogs.HelpDialog;
import dialogs.InfoDialog;
import app.dialogs.PasswordPromptDialog;
import app.dialogs.QualitySettingsDialog;
import app.dialogs.TryProDialog;
import encoding.EncodingType;
import app.filebrowser.FileActionListener;
import app.filebrowser.FileItem;
import app.filebrowser.FileItemPC;
import app.filebrowser.TransferCallback;
import app.guide.GuidePage;
import app.guide.GuidePageChangeListener;
import app.guide.GuidePagerAdapter;
import protocol.ClientMessageType;
import app.filetransfer.res.AnimIds;
import app.filetransfer.res.DrawableIds;
import app.filetransfer.res.LayoutIds;
import app.filetransfer.res.StringIds;
import app.filetransfer.res.ViewIds;
import listeners.ConnectionListener;
import listeners.ExtensionInfoListener;
import listeners.PasswordProvider;
import app.rating.AppRater;
import app.rating.AppState;
import vnc.RemoteSession;
import dialogs.ProgressDialogHelper;
import dialogs.RemoteExitDialog;

import org.json.JSONObject;

/**
 * The activity passes itself as listener to RemoteSession and to the file transfer application,
 * and unregisters itself from the sensor manager in onDestroy, so these callbacks all land on this
 * instance.
 */
public class DesktopActivity extends AppCompatActivity implements SensorEventListener,
  ConnectionListener, View.OnSystemUiVisibilityChangeListener, FileActionListener, ExtensionInfoListener {

  private static final String TAG = "Rowan";
  /**
   * Preference file behind prefs. It holds stored passwords under the key AppConfig supplies, and
   * the guide flag written by the guide's don't-show link.
   */
  private static final String PREFS_LMM_STORAGE = "PREFERENCES_LMM_STORAGE";
  /**
   * Separate preference file that holds only the count of SSH sessions that cleanResources judged
   * long enough.
   */
  private static final String PREFS_LIBVNCLIB = "PREFERENCES_STORAGE";
  private static final String KEY_SSH_SUCCESS_SESSIONS = "ssh-success-sessions";
  /**
   * cleanResources counts a session only when it ran strictly longer than this. A 45000 ms session
   * adds one, and a session of exactly 30000 ms does not.
   */
  private static final int SSH_SUGGESTION_THRESHOLD_MS = 30000;
  /**
   * Delay before immersive mode is applied again. scheduleHideSystemUi restarts it on every
   * trigger, so only the last trigger counts.
   */
  private static final int UI_HIDE_DELAY_MS = 3000;

  /**
   * Dialog kinds for showTransferDialog. The first only reports that the transfer was cancelled,
   * and the second asks before aborting.
   */
  private static final int DLG_TYPE_NO_FILE = 1000;
  private static final int DLG_TYPE_CANCEL_CONFIRM = 3000;

  private static final String PREF_GUIDE_FLAG = "GuideFlag";

  /**
   * Extras read by handleSendFileIntent. The default request value matches neither 0 nor 17, so an
   * intent without the extra falls through the switch and starts nothing.
   */
  private static final String INTENT_EXTRA_REQUEST = "request";
  private static final String INTENT_EXTRA_FILE_LIST = "fileList";
  private static final int INTENT_EXTRA_REQUEST_DEFAULT = 100000000;

  private Context appContext;
  public ViewPager guidePager;
  /**
   * Wall-clock time taken in onCreate. cleanResources subtracts it from the current time to get
   * the session length.
   */
  private long startTime;
  private GuidePagerAdapter guidePagerAdapter;
  private View sideMenu;
  /**
   * Raw list of GuidePage objects. Its size sets how many page dots are drawn and which index
   * counts as the last page for the next button.
   */
  public ArrayList guidePages;
  private CursorView cursorView;
  private LayoutInflater layoutInflater;
  private RelativeLayout exitButton;
  private RelativeLayout guideOverlay;
  private AlertDialog.Builder alertBuilder;
  private LinearLayout monitorLayout;
  private Context guideContext;
  private RelativeLayout monitorAllButton;
  public ImageView currentPageDot;
  private ImageView monitorAllIcon;
  private ViewGroup pageDotContainer;
  private RelativeLayout monitorFirstButton;
  /**
   * One ImageView per guide page. drawPageDots fills it and GuidePageChangeListener receives it,
   * so both share the same dot instances.
   */
  public ImageView[] pageDots;
  private ImageView monitorFirstIcon;
  private Button guideCloseButton;
  private RelativeLayout monitorSecondButton;
  private ImageView guideNextIcon;
  private ImageView monitorSecondIcon;
  private TextView guideDoneText;
  private RelativeLayout mouseToolPanel;
  private Button screenCaptureButton;
  private ImageView mouseToolIcon;
  private TextView mouseToolText;
  private RelativeLayout cursorPanel;
  private ImageView cursorIcon;
  private TextView cursorText;
  private RelativeLayout refreshButton;
  private ImageView refreshIcon;
  private RelativeLayout keyboardButton;
  private ImageView keyboardIcon;
  private LinearLayout toolsLayout;
  private LinearLayout mobileExtensionLayout;
  private RelativeLayout screenFixButton;
  private FileTransferApplication fileTransferApp;
  private ImageView screenFixIcon;
  /**
   * Taken from the application object when a transfer intent arrives. The cancel button, the
   * transfer dialogs and onItemAction buttons use it, so they rely on a transfer having been
   * started first.
   */
  private TransferCallback fileTransferController;
  private RelativeLayout fitScreenButton;
  private ProgressDialogHelper loadingDialog;
  private ImageView fitScreenIcon;
  private FrameLayout progressOverlay;
  /**
   * Set in onServiceConnected and cleared in onServiceDisconnected. sendToService returns false
   * without sending while it is null.
   */
  private Messenger serviceMessenger;
  private TextView overlayPercentText;
  /**
   * Wraps replyHandler and is sent as replyTo in the first and last service messages, so the
   * service can answer this activity.
   */
  private Messenger replyMessenger;
  private ImageView transferTypeIcon;
  private ViewerServiceConnection serviceConnection;
  private ActivityHandler replyHandler;
  private LinearLayout scrollButtonsLayout;
  /**
   * The live RemoteSession. It is set in continueConnection and nulled after disconnect in
   * cleanResources, in onDestroy and when the connection dialog is cancelled. Several click
   * handlers call it directly, so they must only run while a session exists.
   */
  private RemoteSession connectionController;
  private ImageView scrollUpButton;
  private SensorManager sensorManager;
  private ImageView scrollDownButton;
  private DesktopImageView desktopView;
  private ToolbarView toolbarView;
  private Handler mainHandler;
  private PasswordPromptDialog passwordDialog;
  private ViewGroup rootView;
  /**
   * Created in continueConnection and again in every onStart, and disposed in onStop and
   * cleanResources. onActivityResult forwards to whichever instance is current at that moment.
   */
  private BillingHelper menuController;
  private QualitySettingsDialog qualityDialog;
  /**
   * 16 for a send and 17 for a receive. It picks the icon in onInitProgress and is passed to the
   * transfer callback when the user cancels or aborts.
   */
  private int requestFileCode;
  private Intent sshServiceIntent;
  private String transferStatusText;
  private ConnectionSettings sessionParams;
  private ArrayList sendFileList;
  private ProgressDialog sshProgressDialog;
  private ArrayList receiveFileList;
  private ProgressDialog progressDialog;
  /**
   * The raw request extra from the last transfer intent, 0 or 17. It is passed unchanged to
   * sendFileList or sendItems.
   */
  private int requestFileSend;
  private RemoteExitDialog exitDialog;
  private LayoutInflater fileProgressInflater;
  private ProgressBar fileProgressBar;
  /**
   * Non-null exactly while the transfer window is attached to the WindowManager. showProgressView
   * and hideProgressView test it, so each adds or removes the window at most once.
   */
  private View progressView;
  private Button cancelButton;
  private TextView fileNameText;
  private AppConfig settingsStore;
  private TextView fileProgressPercentText;
  private SharedPreferences prefs;
  private TextView fileProgressTitle;

  // Runtime flags
  private int currentFABMode = 0;
  /**
   * Last orientation seen. It chooses fitToWidth in portrait and fitToHeight in landscape for the
   * fit button, the mouse tool toggle and the delayed fit runnables.
   */
  private boolean isPortrait = true;
  private int backgroundResEvt = 0;
  /**
   * Display density read in onCreate. It scales the 14-unit page dots, so density 2.0 gives 28 px,
   * and it is truncated to an int for the guide adapter, so 2.75 becomes 2.
   */
  private float screenDensity = 0.0F;
  private int transferRequestCode = 16;
  /**
   * Set once the desktop view sends message 1001. Until then onConfigurationChanged skips the
   * relayout and refit.
   */
  private boolean rfbViewReady = false;
  private boolean fabOpen = false;
  /**
   * Blocks a second transfer from the file transfer button. A transfer intent sets it;
   * hideProgressView clears it, as does choosing Cancel in the file-exists dialog.
   */
  private boolean isFileTransferInProgress = false;

  /**
   * Receives messages from CursorView and keeps the side menu keyboard icon in step. Message 2001
   * shows the on image, 2002 the off image, and any other code is ignored.
   */
  private Handler cursorViewHandler = new Handler() {
    @Override
    public void handleMessage(Message message) {
      if (message == null) {
        return;
      }
      try {
        int what = message.what;
        if (what != 2001) {
          if (what == 2002) {
            keyboardIcon.setBackgroundResource(DrawableIds.keyboard_off);
          }
        } else {
          keyboardIcon.setBackgroundResource(DrawableIds.keyboard_on);
        }
      } catch (Exception e) {
        Log.e(TAG, "cursorViewHandler Exception : " + e);
      }
    }
  };

  /**
   * Receives messages from DesktopImageView. Message 1001 marks the view ready and recomputes the
   * side menu layout. It then fits the desktop 200 ms later: to the width in portrait and to the
   * height in landscape, recording the orientation in isPortrait.
   */
  private Handler desktopImageViewHandler = new Handler() {
    @Override
    public void handleMessage(Message message) {
      if (message == null) {
        return;
      }
      try {
        if (message.what == 1001) {
          rfbViewReady = true;
          updateLayoutForOrientation();
          if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            isPortrait = true;
            if (desktopView != null) {
              desktopView.postDelayed(fitPortraitRunnable, 200L);
            }
          } else {
            isPortrait = false;
            if (desktopView != null) {
              desktopView.postDelayed(fitLandscapeRunnable, 200L);
            }
          }
        }
      } catch (Exception e) {
        Log.e(TAG, "desktopImageViewHandler Exception : " + e);
      }
    }
  };

  /**
   * Handles local broadcasts from the SSH tunnel and the disconnect path. A connected tunnel
   * starts the session thread only if the SSH progress dialog exists, which happens when
   * continueConnection started the tunnel. A lost tunnel finishes the activity. A finished
   * disconnect closes the dialog cleanResources showed and finishes.
   */
  private BroadcastReceiver sshStatusReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent.getAction().equals("ssh-is-connected") && sshProgressDialog != null) {
        sshProgressDialog.dismiss();
        new Thread(connectionController).start();
      }
      if (intent.getAction().equals("ssh-is-lost")) {
        if (sshProgressDialog != null) {
          sshProgressDialog.dismiss();
        }
        finish();
      }
      if (intent.getAction().equals("connection-successfuly-disconnected") && progressDialog != null) {
        progressDialog.dismiss();
        finish();
      }
    }
  };

  /**
   * Installed on RemoteSession through setHandler. On message 100 it forwards a new message with
   * the same code to the viewer service, and hides the mobile extension buttons when the session
   * reports no extension support.
   */
  private Handler connectionHandler = new Handler() {
    @Override
    public void handleMessage(Message message) {
      if (message == null) {
        return;
      }
      try {
        if (message.what == 100) {
          Message msg = Message.obtain(null, 100);
          sendToService(msg);
          if (connectionController != null && !connectionController.isMobileExtensionSupported()) {
            mobileExtensionLayout.setVisibility(View.GONE);
          }
        }
      } catch (Exception e) {
        Log.e(TAG, "DesktopActivity cHandler exception : " + e.getMessage());
      }
    }
  };

  /**
   * Posted with a 200 ms delay after the ready message, rotations and mouse tool changes. Each
   * call posts a new run, so two quick changes fit twice.
   */
  final Runnable fitPortraitRunnable = new Runnable() {
    @Override
    public void run() {
      desktopView.fitToWidth();
    }
  };

  final Runnable fitLandscapeRunnable = new Runnable() {
    @Override
    public void run() {
      desktopView.fitToHeight();
    }
  };

  private boolean fileTransferComplete = false;

  /**
   * Set from the extension info JSON and updated by onScreenCaptureStateChanged. Together they
   * decide which extension message the capture button sends: 32 when capture is supported but not
   * started, otherwise 3.
   */
  boolean lollipopScreenshotSupported = false;
  boolean lollipopScreenCaptureStarted = false;

  private void handleServiceMessage(Message message) {
    try {
      int what = message.what;
    } catch (Exception e) {
    }
  }

  /**
   * BIND_AUTO_CREATE creates the service if it is not running. The connection callbacks then store
   * its messenger and send the first message. initViews calls this only after serviceConnection
   * and replyMessenger exist.
   */
  private void bindViewerService() {
    Intent intent = new Intent(this, ViewerMainService.class);
    bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
  }

  /**
   * Sizes the side menu and its rows for a phone or a tablet, and hands the window size to the
   * desktop view as its frame. Callers include the ready message, rotations, every sensor event
   * and the end of continueConnection, so it must only run after initViews has filled the view
   * fields.
   */
  private void updateLayoutForOrientation() {
    Rect rect;
    // From API 30 the current window bounds are used. Older versions read the default display
    // metrics. Either way the frame starts at 0,0, and its bottom edge then passes through
    // AppRater.toAdjustedInt.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      Rect bounds = getWindowManager().getCurrentWindowMetrics().getBounds();
      rect = new Rect(0, 0, bounds.width(), bounds.height());
    } else {
      Display display = getWindowManager().getDefaultDisplay();
      DisplayMetrics metrics = new DisplayMetrics();
      display.getMetrics(metrics);
      rect = new Rect(0, 0, metrics.widthPixels, metrics.heightPixels);
    }
    rect.bottom = AppRater.toAdjustedInt(rect.bottom);
    if (desktopView != null) {
      desktopView.setScreenFrame(rect);
    }

    // Converts dp to px with truncation. At density 2.0, phones get a 312 px wide menu with 100 px
    // rows, and tablets get 432 px with 140 px rows.
    int leftMarginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 156f,
      getResources().getDisplayMetrics());
    int leftHeightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50f,
      getResources().getDisplayMetrics());
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 176f,
      getResources().getDisplayMetrics());

    int leftMarginPxT = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 216f,
      getResources().getDisplayMetrics());
    int leftHeightPxT = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70f,
      getResources().getDisplayMetrics());
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 216f,
      getResources().getDisplayMetrics());
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70f,
      getResources().getDisplayMetrics());

    // Both gaps are 1 dp. At density 1.5 the cast turns 1.5 into 1 px, and at 3.0 they become 3
    // px.
    int visualGapPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, getResources().getDisplayMetrics());
    int logicalGapPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, getResources().getDisplayMetrics());
    // The monitor count from settings decides whether the monitor row shows three buttons or only
    // the all-monitors button.
    int monitorCount = settingsStore.getMonitorCount();

    Log.e(TAG, "checkSwitchedOrientation() monitor : " + monitorCount);

    // Phone branch. The tablet branch below repeats the same structure with 216 dp width and 70 dp
    // rows.
    if (DeviceUtils.isTablet(this) == false) {
      FrameLayout.LayoutParams remoteParams = (FrameLayout.LayoutParams)
        sideMenu.getLayoutParams();
      remoteParams.width = leftMarginPx;
      sideMenu.setLayoutParams(remoteParams);

      LinearLayout.LayoutParams el1Params = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, leftHeightPx);
      el1Params.bottomMargin = visualGapPx;
      exitButton.setLayoutParams(el1Params);

      LinearLayout.LayoutParams bp1Params = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, leftHeightPx);
      bp1Params.topMargin = visualGapPx;
      bp1Params.bottomMargin = visualGapPx;
      monitorLayout.setLayoutParams(bp1Params);

      // With two or more monitors, the three buttons split the row equally by weight 1, with 1 dp
      // on their inner edges. With one monitor, the all button fills the row and the other two are
      // GONE, so they take no space.
      if (monitorCount > 1) {
        LinearLayout.LayoutParams ip1Params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F);
        ip1Params.rightMargin = logicalGapPx;
        monitorAllButton.setLayoutParams(ip1Params);

        LinearLayout.LayoutParams ip2Params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F);
        ip2Params.rightMargin = logicalGapPx;
        ip2Params.leftMargin = logicalGapPx;
        monitorFirstButton.setLayoutParams(ip2Params);
        monitorFirstButton.setVisibility(View.VISIBLE);

        LinearLayout.LayoutParams ip3Params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F);
        ip3Params.leftMargin = logicalGapPx;
        monitorSecondButton.setLayoutParams(ip3Params);
        monitorSecondButton.setVisibility(View.VISIBLE);
      } else {
        LinearLayout.LayoutParams ip1Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        ip1Params.rightMargin = logicalGapPx;
        monitorAllButton.setLayoutParams(ip1Params);

        monitorFirstButton.setVisibility(View.GONE);
        monitorSecondButton.setVisibility(View.GONE);
      }

      LinearLayout.LayoutParams el2Params = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, leftHeightPx);
      el2Params.topMargin = visualGapPx;
      el2Params.bottomMargin = visualGapPx;
      cursorPanel.setLayoutParams(el2Params);

      LinearLayout.LayoutParams el3Params = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, leftHeightPx);
      el3Params.topMargin = visualGapPx;
      el3Params.bottomMargin = visualGapPx;
      mouseToolPanel.setLayoutParams(el3Params);

      LinearLayout.LayoutParams el4Params = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, leftHeightPx);
      el4Params.topMargin = visualGapPx;
      el4Params.bottomMargin = visualGapPx;
      refreshButton.setLayoutParams(el4Params);

      LinearLayout.LayoutParams el5Params = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, leftHeightPx);
      el5Params.topMargin = visualGapPx;
      el5Params.bottomMargin = visualGapPx;
      keyboardButton.setLayoutParams(el5Params);

      LinearLayout.LayoutParams el6Params = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, leftHeightPx);
      el6Params.topMargin = visualGapPx;
      toolsLayout.setLayoutParams(el6Params);

      LinearLayout.LayoutParams ep1Params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F);
      ep1Params.rightMargin = logicalGapPx;
      screenFixButton.setLayoutParams(ep1Params);

      LinearLayout.LayoutParams ep2Params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F);
      ep2Params.leftMargin = logicalGapPx;
      fitScreenButton.setLayoutParams(ep2Params);
    } else {
      // Tablet branch. It mirrors the phone branch, including the monitor row rule, but uses the
      // larger tablet width and row height.
      FrameLayout.LayoutParams remoteParams = (FrameLayout.LayoutParams)
        sideMenu.getLayoutParams();
      remoteParams.width = leftMarginPxT;
      sideMenu.setLayoutParams(remoteParams);

      LinearLayout.LayoutParams el1Params = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, leftHeightPxT);
      el1Params.bottomMargin = visualGapPx;
      exitButton.setLayoutParams(el1Params);

      LinearLayout.LayoutParams bp1Params = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, leftHeightPxT);
      bp1Params.topMargin = visualGapPx;
      bp1Params.bottomMargin = visualGapPx;
      monitorLayout.setLayoutParams(bp1Params);

      if (monitorCount > 1) {
        LinearLayout.LayoutParams ip1Params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F);
        ip1Params.rightMargin = logicalGapPx;
        monitorAllButton.setLayoutParams(ip1Params);

        LinearLayout.LayoutParams ip2Params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F);
        ip2Params.rightMargin = logicalGapPx;
        ip2Params.leftMargin = logicalGapPx;
        monitorFirstButton.setLayoutParams(ip2Params);
        monitorFirstButton.setVisibility(View.VISIBLE);

        LinearLayout.LayoutParams ip3Params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F);
        ip3Params.leftMargin = logicalGapPx;
        monitorSecondButton.setLayoutParams(ip3Params);
        monitorSecondButton.setVisibility(View.VISIBLE);
      } else {
        LinearLayout.LayoutParams ip1Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        ip1Params.rightMargin = logicalGapPx;
        monitorAllButton.setLayoutParams(ip1Params);

        monitorFirstButton.setVisibility(View.GONE);
        monitorSecondButton.setVisibility(View.GONE);
      }

      LinearLayout.LayoutParams el2Params = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, leftHeightPxT);
      el2Params.topMargin = visualGapPx;
      el2Params.bottomMargin = visualGapPx;
      cursorPanel.setLayoutParams(el2Params);

      LinearLayout.LayoutParams el3Params = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, leftHeightPxT);
      el3Params.topMargin = visualGapPx;
      el3Params.bottomMargin = visualGapPx;
      mouseToolPanel.setLayoutParams(el3Params);

      LinearLayout.LayoutParams el4Params = new LinearLayout.LayoutParams(
              LinearLayout.LayoutParams.MATCH_PARENT, leftHeightPxT);
      el4Params.topMargin = visualGapPx;
      el4Params.bottomMargin = visualGapPx;
      refreshButton.setLayoutParams(el4Params);

      LinearLayout.LayoutParams el5Params = new LinearLayout.LayoutParams(
              LinearLayout.LayoutParams.MATCH_PARENT, leftHeightPxT);
      el5Params.topMargin = visualGapPx;
      el5Params.bottomMargin = visualGapPx;
      keyboardButton.setLayoutParams(el5Params);

      LinearLayout.LayoutParams el6Params = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, leftHeightPxT);
      el6Params.topMargin = visualGapPx;
      toolsLayout.setLayoutParams(el6Params);

      LinearLayout.LayoutParams ep1Params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F);
      ep1Params.rightMargin = logicalGapPx;
      screenFixButton.setLayoutParams(ep1Params);

      LinearLayout.LayoutParams ep2Params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F);
      ep2Params.leftMargin = logicalGapPx;
      fitScreenButton.setLayoutParams(ep2Params);
    }

  }

  /**
   * Tears the session down. It saves the encoder mode, counts long SSH sessions, stores the view
   * state, shows a disconnecting dialog and disconnects. It then stops the tunnel service and
   * disposes the views. Being synchronized, concurrent calls from reportError and the exit dialog
   * run one after the other on this instance.
   */
  private synchronized void cleanResources() {
    saveSessionState();

    // Only users who are neither pro nor in demo, on an SSH connection, are counted.
    if (!AppState.isPro && !AppState.demoEnabled
            && sessionParams != null && sessionParams.isSshUsage()) {
      long sessionDuration = System.currentTimeMillis() - startTime;
      if (sessionDuration > SSH_SUGGESTION_THRESHOLD_MS) {
        SharedPreferences preferences = getSharedPreferences(PREFS_LIBVNCLIB, MODE_PRIVATE);
        // Read, increment, write: a stored 2 becomes 3, and a missing key starts from 0, so the
        // first counted session stores 1. commit writes to disk before returning.
        int successfulSessions = preferences.getInt(KEY_SSH_SUCCESS_SESSIONS, 0) + 1;
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(KEY_SSH_SUCCESS_SESSIONS, successfulSessions);
        editor.commit();
        Analytics.logEvent("PRO Suggestion", "SSH Suggestion", "Successful SSH session!");
      }
    }
    // Resets the global resume and pause flags so the next session starts from a clean state.
    AppState.sessionResumed = false;
    AppState.paused = false;
    menuController.dispose();

    // Cursor position, view matrix and resolution are stored against the current connection id
    // only if a session exists, saving is not suppressed and the view already has a resolution.
    if (connectionController != null && desktopView != null && !AppState.ignoreStateSave && desktopView.getResolution() != null) {
      DisplayState displayState = new DisplayState(desktopView.getCursorPosition(), desktopView.getMatrixValues(), desktopView.getResolution());
      ConnectionsDbAdapter dbAdapter = new ConnectionsDbAdapter(this);
      dbAdapter.open();
      dbAdapter.updateDisplayState(AppState.connectionId, displayState);
      dbAdapter.close();
    }

    // The dialog is kept in progressDialog so the disconnect broadcast can close it and finish the
    // activity. If anything in the block throws before the field is cleared, the catch disconnects
    // and clears the session itself.
    try {
      if (connectionController != null) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(StringIds.disconnecting_title);
        progressDialog.setMessage(getString(StringIds.disconnecting_message));
        progressDialog.show();

        connectionController.disconnect();

        connectionController = null;
      }
    } catch (Exception e) {
      if (connectionController != null) {
        connectionController.disconnect();
        connectionController = null;
      }
    }
    // The intent exists only when continueConnection started the tunnel for an SSH connection, so
    // plain sessions skip this.
    if (sshServiceIntent != null) {
      stopService(sshServiceIntent);
    }

    // The desktop view is notified and disposed only while it is enabled. The toolbar likewise
    // gets its final call only while enabled.
    if (desktopView != null && desktopView.isEnabled()) {
      desktopView.onConnected();
      desktopView.dispose();
    }
    if (toolbarView != null && toolbarView.isEnabled()) {
      toolbarView.doNothing();
    }
    Log.e(TAG, "cleanResources end.");
  }

  /**
   * Rounds to the nearest pixel by adding 0.5 before truncating. At density 2.75, 48 dp gives
   * 132.5, which becomes 132 px. At 2.625 it gives 126.5, which becomes 126 px.
   */
  private int dpToPx(int dp) {
    float density = getResources().getDisplayMetrics().density;
    return (int) (dp * density + 0.5f);
  }

  /**
   * Lays content out behind the status and navigation bars and hides both. When the user brings
   * the navigation bar back, onSystemUiVisibilityChange schedules this again. Failures are only
   * printed.
   */
  private void hideSystemUi() {
    try {
      if (rootView != null) {
        rootView.setSystemUiVisibility(
          View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_IMMERSIVE
        );
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Starts a transfer that arrived through onNewIntent. Both paths mark a transfer in progress,
   * fetch the transfer callback, attach the progress window and then hand the list over. The list
   * extra must be present because its size is read in the logging loop.
   */
  private void handleSendFileIntent(Intent intent) {
    Log.i(TAG, "enter send file intent");
    requestFileSend = intent.getIntExtra(INTENT_EXTRA_REQUEST, INTENT_EXTRA_REQUEST_DEFAULT);
    switch (requestFileSend) {
      // A receive uses request code 17, which picks the download icon in onInitProgress. The list
      // must hold FileItemPC entries and must be present, because its size is read.
      case 17:
        requestFileCode = 17;
        transferStatusText = getResources().getString(StringIds.receiving_files);
        isFileTransferInProgress = true;
        fileTransferController = fileTransferApp.getTransferCallback();
        receiveFileList = intent.getParcelableArrayListExtra(INTENT_EXTRA_FILE_LIST);

        for (int i = 0; i < receiveFileList.size(); i++) {
          Log.i(TAG, "receive file : " + ((FileItemPC) receiveFileList.get(i)).getPath());
        }
        // The progress window is attached before the list is handed over, so the views
        // onInitProgress and onProgress update already exist.
        showProgressView();
        fileTransferController.sendFileList(requestFileSend, receiveFileList, 0);
        break;
      // A send uses request code 16, which picks the upload icon. The list must hold FileItem
      // entries.
      case 0:
        requestFileCode = 16;
        transferStatusText = getResources().getString(StringIds.sending_files);
        isFileTransferInProgress = true;
        fileTransferController = this.fileTransferApp.getTransferCallback();
        sendFileList = intent.getParcelableArrayListExtra(INTENT_EXTRA_FILE_LIST);
        for (int i = 0; i < sendFileList.size(); i++) {
          Log.i(TAG, "send file(asolutePath) : " + ((FileItem) sendFileList.get(i)).getSourcePath());
          Log.i(TAG, "send file(path) : " + ((FileItem) sendFileList.get(i)).getName());
          Log.i(TAG, "send file(dstRelativePath) : " + ((FileItem) sendFileList.get(i)).getRelativePath());

        }
        showProgressView();
        fileTransferController.sendItems(requestFileSend, sendFileList);
        break;
    }
  }

  /**
   * Inflates the transfer layout and adds it as its own window with a 65% dim behind it, then
   * shows the in-activity overlay that toggles it. If the window is already attached nothing
   * happens, so repeated calls from dialog buttons have no effect.
   */
  private void showProgressView() {
    if (progressView == null) {
      Log.i(TAG, "loadProgressView()");
      fileProgressInflater = LayoutInflater.from(this);
      progressView = fileProgressInflater.inflate(LayoutIds.file_progress, null);

      fileProgressTitle = (TextView) progressView.findViewById(ViewIds.progress_title);
      fileProgressBar = (ProgressBar) progressView.findViewById(ViewIds.progress_bar);
      fileNameText = (TextView) progressView.findViewById(ViewIds.progress_file_name);
      fileProgressPercentText = (TextView) progressView.findViewById(ViewIds.progress_percent);
      cancelButton = (Button) progressView.findViewById(ViewIds.progress_cancel_button);
      // Cancel first calls requestAction with the transfer code and then opens the confirmation
      // dialog, which detaches this window while the user decides.
      cancelButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View paramView) {
          Log.i(TAG, "cancel button click!");
          fileTransferController.requestAction(requestFileCode);
          showTransferDialog(DLG_TYPE_CANCEL_CONFIRM);
        }
      });
      // Cancel stays inert until onInitProgress reports that the transfer has started.
      cancelButton.setClickable(false);
      RelativeLayout.LayoutParams params =
        new RelativeLayout.LayoutParams(
          RelativeLayout.LayoutParams.MATCH_PARENT,
          RelativeLayout.LayoutParams.MATCH_PARENT
        );
      progressView.setLayoutParams(params);

      WindowManager.LayoutParams wParams = new WindowManager.LayoutParams(
        WindowManager.LayoutParams.WRAP_CONTENT,
        WindowManager.LayoutParams.WRAP_CONTENT,
        WindowManager.LayoutParams.TYPE_APPLICATION,
        WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
        PixelFormat.TRANSLUCENT);
      // FLAG_NOT_FOCUSABLE leaves key input, including back, with the activity window underneath,
      // while FLAG_DIM_BEHIND darkens it.
      wParams.dimAmount = 0.65f;
      WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
      wm.addView(progressView, wParams);
      progressOverlay.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Removes the transfer window and clears the in-progress flag. The overlay change goes through
   * runOnUiThread, so it is applied on the UI thread whatever thread calls this. A second call
   * does nothing once progressView is null.
   */
  private void hideProgressView() {
    if (progressView != null) {
      isFileTransferInProgress = false;
      WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
      wm.removeView(progressView);
      progressView = null;
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          progressOverlay.setVisibility(View.INVISIBLE);
        }
      });
    }
  }

  /**
   * Created with the activity on the main thread. It carries only the delayed immersive-mode
   * runnable, so removeCallbacks on it cannot cancel other work.
   */
  private final Handler uiHandler = new Handler();

  private final Runnable hideSystemUiRunnable = new Runnable() {
    @Override
    public void run() {
      hideSystemUi();
    }
  };

  /**
   * Removing before posting debounces. Several triggers within 3000 ms leave one pending hide,
   * which runs 3000 ms after the last trigger.
   */
  private void scheduleHideSystemUi() {
    uiHandler.removeCallbacks(hideSystemUiRunnable);
    uiHandler.postDelayed(hideSystemUiRunnable, UI_HIDE_DELAY_MS);
  }

  /**
   * Stores the current encoder mode for the connection id unless state saving is suppressed. It
   * opens and closes its own adapter on every call.
   */
  private void saveSessionState() {
    if (!AppState.ignoreStateSave) {
      ConnectionsDbAdapter db = new ConnectionsDbAdapter(this);
      db.open();
      db.updateMode(AppState.connectionId, AppState.encoderMode);
      db.close();
    }
  }

  /**
   * Returns true only when a messenger exists and send did not throw. A RemoteException, such as
   * one from a dead service process, is logged and reported as false.
   */
  private boolean sendToService(Message msg) {
    if (serviceMessenger == null) {
      return false;
    }
    boolean res = false;
    try {
      serviceMessenger.send(msg);
      res = true;
    } catch (RemoteException e) {
      Log.d(TAG, String.format("[DesktopMain -> Service] Send to Service <error : %s>", e.toString()));
    }
    return res;
  }

  /**
   * Builds a non-cancelable transfer dialog. In the confirm case the progress window is detached
   * before asking. OK aborts, detaches, disconnects the transfer and then shows the cancelled
   * notice. Cancel reattaches the window, re-enables its button and calls requestAbort with the
   * same code.
   */
  private void showTransferDialog(int flag) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(StringIds.file_transfer);
    switch (flag) {
      case DLG_TYPE_NO_FILE: {
        builder.setMessage(
          getResources().getString(StringIds.transfer_canceled));
        builder.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
          }
        });
        break;
      }
      case DLG_TYPE_CANCEL_CONFIRM: {
        hideProgressView();
        builder.setMessage(getResources().getString(StringIds.cancel_transfer_question));
        builder.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            fileTransferController.requestAbort(requestFileCode);
            hideProgressView();
            fileTransferController.disconnect();
            showTransferDialog(DLG_TYPE_NO_FILE);
          }
        });
        builder.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            showProgressView();
            cancelButton.setClickable(true);
            fileTransferController.requestAbort(requestFileCode);
          }
        });
        break;
      }
    }
    // With setCancelable(false), back presses and outside taps cannot close the dialog; only its
    // buttons do.
    builder.setCancelable(false);
    builder.create().show();
  }

  /**
   * Opens the sale screen as a first-time showing and passes the days left until the deadline
   * computed by AppRater.
   */
  private void openSaleActivity() {
    Intent intent = new Intent(getApplicationContext(), SaleActivity.class);
    intent.putExtra("show-sale-first-time", true);
    intent.putExtra("sale-days-left", AppRater.daysUntilDeadline());
    startActivity(intent);
  }

  /**
   * On connect it wraps the binder in a Messenger and sends message 1 with replyMessenger
   * attached, so later replies reach ActivityHandler.
   */
  private class ViewerServiceConnection implements ServiceConnection {
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
      serviceMessenger = new Messenger(service);
      Message msg = Message.obtain(null, 1);
      msg.replyTo = replyMessenger;
      sendToService(msg);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      // From here on sendToService returns false until the service connects again.
      serviceMessenger = null;
    }
  }

  /**
   * Static, holding the activity through a WeakReference, so queued messages and the reply
   * Messenger do not keep a destroyed activity alive. Messages that arrive after the activity is
   * collected are dropped.
   */
  private static class ActivityHandler extends Handler {
    private final WeakReference activityRef;

    public ActivityHandler(DesktopActivity activity) {
      activityRef = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
      DesktopActivity activity = (DesktopActivity) activityRef.get();
      if (activity != null) {
        activity.handleServiceMessage(msg);
      }
    }
  }

  /**
   * Supplies the session password to RemoteSession. It blocks in a sleep loop while the dialog it
   * posts to the main handler waits for input, so it must not be called on the main thread, where
   * the posted show could never run.
   */
  public class PasswordRetriever implements PasswordProvider {
    @Override
    public String retrievePassword() {
      // A non-empty value stored under AppConfig's password key is returned at once, without
      // prompting.
      Log.d(TAG, "PasswordRetriever start : " + settingsStore.getPasswordKey());
      String strKey = settingsStore.getPasswordKey();
      String strVal = prefs.getString(strKey, "");
      Log.d(TAG, "PasswordRetriever Stored Value [" + strKey + "]");

      if ("".equals(strVal) || strVal == null) {
        DesktopActivity.this.mainHandler.post(new Runnable() {
          @Override
          public void run() {
            passwordDialog.show();
          }
        });
        // Polls every 500 ms until the dialog reports confirmation. If the dialog is dismissed
        // unconfirmed, its dismiss listener in continueConnection finishes the activity, which
        // ends the wait with the empty stored value.
        while (!passwordDialog.isConfirmed() && !isFinishing()) {
          SystemClock.sleep(500); // wait for user input...
        }
        // When remember is ticked, the password from AppState is saved under the same key, so a
        // later lookup finds it and skips the prompt.
        if (passwordDialog.isRememberPassword()) {
          SharedPreferences.Editor edit = prefs.edit();
          edit.putString(strKey, AppState.password);
          edit.commit();
        }
        // An unconfirmed dialog leaves strVal as the empty stored value, and that is what is
        // returned.
        if (passwordDialog.isConfirmed()) {
          strVal = AppState.password;
        }
      }
      Log.d(TAG, "PasswordRetriever end");
      return strVal;
    }
  }

  // FABs
  private FloatingActionButton fabOne, fabTwo, fabThree, fabFive, fabSix;
  private FloatingActionButton toggleFab;

  // Animations
  private Animation slideInAnimation, slideOutAnimation;

  /**
   * Builds the six-page guide overlay with its pager and dots, and wires the floating extension
   * buttons. onCreate calls it after continueConnection, so connectionController exists when these
   * listeners fire.
   */
  public void setupGuide() {
    guideOverlay = (RelativeLayout) findViewById(ViewIds.guide_layout);

    guideCloseButton = (Button) findViewById(ViewIds.guide_close_button);
    guideNextIcon = (ImageView) findViewById(ViewIds.guide_next_button);
    guideDoneText = (TextView) findViewById(ViewIds.guide_dont_show_text);

    // Closing, finishing the last page and the don't-show link all hide the overlay and hand
    // orientation back to the sensor. Only the don't-show link also writes GuideFlag 0.
    guideCloseButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        guideOverlay.setVisibility(RelativeLayout.GONE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
      }
    });

    guideNextIcon.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // With six pages the last index is 5, so next on page 5 closes the guide and on pages 0 to
        // 4 it pages forward with animation.
        if ((guidePager.getCurrentItem() + 1) == guidePages.size()) {
          guideOverlay.setVisibility(RelativeLayout.GONE);
          setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
          guidePager.setCurrentItem(guidePager.getCurrentItem() + 1, true);
        }
      }
    });

    guideDoneText.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        guideOverlay.setVisibility(RelativeLayout.GONE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PREF_GUIDE_FLAG, 0);
        editor.apply();
      }
    });

    /* Make guide pages */
    guidePages = new ArrayList<>();
    // Every page inflates the same layout and differs only by the number passed in, 1 to 6 in
    // order.
    GuidePage guidePage0 = new GuidePage(guideContext,
      layoutInflater.inflate(LayoutIds.guide_page, null), 1);
    guidePages.add(guidePage0);
    GuidePage guidePage1 = new GuidePage(guideContext,
      layoutInflater.inflate(LayoutIds.guide_page, null), 2);
    guidePages.add(guidePage1);
    GuidePage guidePage2 = new GuidePage(guideContext,
      layoutInflater.inflate(LayoutIds.guide_page, null), 3);
    guidePages.add(guidePage2);
    GuidePage guidePage3 = new GuidePage(guideContext,
      layoutInflater.inflate(LayoutIds.guide_page, null), 4);
    guidePages.add(guidePage3);
    GuidePage guidePage4 = new GuidePage(guideContext,
      layoutInflater.inflate(LayoutIds.guide_page, null), 5);
    guidePages.add(guidePage4);
    GuidePage guidePage5 = new GuidePage(guideContext,
      layoutInflater.inflate(LayoutIds.guide_page, null), 6);
    guidePages.add(guidePage5);

    guidePagerAdapter = new GuidePagerAdapter(guidePages, DesktopActivity.this,
      (int) screenDensity);

    guidePager = (ViewPager) findViewById(ViewIds.guide_pager);
    pageDotContainer = (ViewGroup) findViewById(ViewIds.guide_dots);
    // The dot array is sized before drawPageDots fills it and before the change listener receives
    // it, so both see the same six slots.
    pageDots = new ImageView[guidePages.size()];
    guidePager.setAdapter(guidePagerAdapter);
    drawPageDots();
    guidePagerAdapter.notifyDataSetChanged();
    GuidePageChangeListener pageChangeListener = new GuidePageChangeListener(pageDots, guidePages);
    guidePager.setOnPageChangeListener(pageChangeListener);

    // Both animations are shared by all five extension buttons in toggleToolbarButtons.
    slideInAnimation = AnimationUtils.loadAnimation(guideContext, AnimIds.fab_open);
    slideOutAnimation = AnimationUtils.loadAnimation(guideContext, AnimIds.fab_close);

    toggleFab = (FloatingActionButton) findViewById(ViewIds.fab_toggle);
    fabTwo = (FloatingActionButton) findViewById(ViewIds.fab_two);
    fabOne = (FloatingActionButton) findViewById(ViewIds.fab_one);
    fabThree = (FloatingActionButton) findViewById(ViewIds.fab_three);
    fabSix = (FloatingActionButton) findViewById(ViewIds.fab_six);
    fabFive = (FloatingActionButton) findViewById(ViewIds.fab_five);

    // The toggle button only opens or closes the fan of extension buttons and sends nothing
    // itself.
    toggleFab.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        toggleToolbarButtons();
      }
    });
    // FABs one to three collapse the menu before sending extension event (0, n). Five and six send
    // without collapsing it.
    fabTwo.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        toggleToolbarButtons();
        connectionController.sendMobileExtension((byte) 0, (short) 2);
      }
    });
    fabOne.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        toggleToolbarButtons();
        connectionController.sendMobileExtension((byte) 0, (short) 1);
      }
    });
    fabThree.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        toggleToolbarButtons();
        connectionController.sendMobileExtension((byte) 0, (short) 3);
      }
    });
    fabFive.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        connectionController.sendMobileExtension((byte) 0, (short) 4);
      }
    });
    fabSix.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        connectionController.sendMobileExtension((byte) 0, (short) 5);
      }
    });
  }

  /**
   * Called when the session fails. It disposes the view and runs cleanResources first, then maps
   * the reason to a user message and finishes. A null reason becomes the default connection error
   * string.
   */
  @Override
  public void reportError(String reason) {
    desktopView.dispose();
    cleanResources();
    System.gc();
    if (reason == null) {
      reason = getResources().getString(StringIds.connection_error_default);
    }
    // Any reason that mentions OutOfMemory, bitmap size exceeds or Out of memory is replaced by
    // the out-of-memory string before the Auth check runs.
    if (reason.contains("OutOfMemory") ||
      reason.contains("bitmap size exceeds") || reason.contains("Out of memory")) {
      reason = getResources().getString(StringIds.out_of_memory);
    }
    if (reason.startsWith("Auth")) {
      // Reasons starting with Auth also raise a short toast. It is posted through runOnUiThread
      // and uses appContext.
      new Thread(new Runnable() {
        @Override
        public void run() {
          DesktopActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              String notify = getResources().getString(StringIds.auth_failed);
              Toast.makeText(appContext, notify, Toast.LENGTH_SHORT).show();
            }
          });
        }
      }).start();
    }
    // The final reason goes through AppRater.orDefaultMessage and is left in LoginActivity's
    // static field before the activity finishes.
    LoginActivity.connectionError = AppRater.orDefaultMessage(reason, getResources());
    finish();
  }

  /**
   * Turns transfer status codes from the transfer application into dialogs. Each handled code
   * fills alertBuilder, and an unknown code clears it, so no dialog appears. Most OK buttons
   * detach the progress window.
   */
  @Override
  public void onItemAction(int action, String msg) {
    switch (action) {
      // Code 1 shows the error detail with a suffix. OK asks the transfer callback to stop with
      // argument 1. Its case ends at the break that follows the block.
      case 1: {
        hideProgressView();
        String detailInfoStr = msg;
        alertBuilder = new AlertDialog.Builder(DesktopActivity.this);
        detailInfoStr +=
          getResources().getString(StringIds.transfer_error_suffix);
        alertBuilder.setMessage(detailInfoStr);

        alertBuilder.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            fileTransferController.requestStop(1);
          }
        });
      }
      break;
      // Code 18 means the file already exists. The progress window is detached while the user
      // chooses, and each button reattaches it. Overwrite, continue and cancel pass flags 20, 19
      // and 21 with the don't-ask-again box. Only cancel clears the in-progress flag.
      case 18: {
        hideProgressView();
        isFileTransferInProgress = true;
        final View dlgview = (LayoutInflater.from(DesktopActivity.this))
          .inflate(LayoutIds.file_exists_dialog, null);
        final CheckBox dsgCheckbox = (CheckBox) dlgview
          .findViewById(ViewIds.dont_ask_again_checkbox);
        alertBuilder = new AlertDialog.Builder(DesktopActivity.this);
        alertBuilder.setMessage(msg + getResources().getString(StringIds.file_exists_question));
        alertBuilder.setView(dlgview);
        alertBuilder.setPositiveButton(StringIds.overwrite,
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int paramIntegerValue) {
              Log.i(TAG, "File Transfer selected send type : overwrite");
              boolean isChecked = dsgCheckbox.isChecked();
              fileTransferController.setFlag(20, isChecked);
              showProgressView();
            }
          });
        alertBuilder.setNeutralButton(StringIds.continue_transfer,
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int paramIntegerValue) {
              Log.i(TAG, "File Transfer selected send type : continue");
              boolean isChecked = dsgCheckbox.isChecked();
              showProgressView();
              fileTransferController.setFlag(19, isChecked);
            }
          });
        alertBuilder.setNegativeButton(StringIds.cancel,
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int paramIntegerValue) {
              Log.i(TAG, "File Transfer selected send type : cancel");
              boolean isChecked = dsgCheckbox.isChecked();
              isFileTransferInProgress = false;
              fileTransferController.setFlag(21, isChecked);
              showProgressView();
            }
          });
      }
      break;
      // Codes 1001 and 1002 each show one message. OK detaches the progress window and reopens
      // FileTransferActivity.
      case 1001: {
        alertBuilder =
          new AlertDialog.Builder(DesktopActivity.this);
        alertBuilder
          .setMessage(getResources().getString(StringIds.no_key));
        alertBuilder.setPositiveButton(StringIds.ok,
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int paramIntegerValue) {
              hideProgressView();
              openFileTransfer();
            }
          });
      }
      break;
      case 1002: {
        alertBuilder =
          new AlertDialog.Builder(DesktopActivity.this);
        alertBuilder
          .setMessage(getResources().getString(StringIds.need_update));
        alertBuilder.setPositiveButton(StringIds.ok,
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int paramIntegerValue) {
              hideProgressView();
              openFileTransfer();
            }
          });
      }
      break;
      // Codes 2000 to 2006 each show a single message whose OK button only detaches the progress
      // window.
      case 2000: {
        alertBuilder = new AlertDialog.Builder(DesktopActivity.this);
        alertBuilder.setMessage(getResources().getString(StringIds.transfer_failed));
        alertBuilder.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            hideProgressView();
          }
        });
      }
      break;
      case 2001: {
        alertBuilder = new AlertDialog.Builder(DesktopActivity.this);
        alertBuilder.setMessage(getResources().getString(StringIds.file_not_exist));
        alertBuilder.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog,
                              int which) {
            hideProgressView();
          }
        });
      }
      break;
      case 2002: {
        alertBuilder = new AlertDialog.Builder(DesktopActivity.this);
        alertBuilder
          .setMessage(getResources().getString(StringIds.file_size_null));
        alertBuilder.setPositiveButton(StringIds.ok,
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,
                                int which) {
              hideProgressView();
            }
          });
      }
      break;
      case 2003: {
        alertBuilder = new AlertDialog.Builder(DesktopActivity.this);
        alertBuilder
          .setMessage(getResources().getString(StringIds.incorrect_file_size));
        alertBuilder.setPositiveButton(StringIds.ok,
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int paramInt) {
              hideProgressView();
            }
          });
      }
      break;
      case 2004: {
        alertBuilder = new AlertDialog.Builder(DesktopActivity.this);
        alertBuilder
          .setMessage(getResources().getString(StringIds.purchase_failed));
        alertBuilder.setPositiveButton(StringIds.ok,
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int paramInt) {
              hideProgressView();
            }
          });
      }
      break;
      case 2005: {
        alertBuilder = new AlertDialog.Builder(DesktopActivity.this);
        alertBuilder
          .setMessage(getResources().getString(StringIds.connection_error));
        alertBuilder.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int paramInt) {
            hideProgressView();
          }
        });
      }
      break;
      case 2006: {
        alertBuilder = new AlertDialog.Builder(this);
        alertBuilder
          .setMessage(getResources().getString(StringIds.format_error));
        alertBuilder
          .setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int paramInt) {
              hideProgressView();
            }
          });
      }
      break;
      // Code 2007 shows the size-limit message. Its OK button only closes the dialog and leaves
      // the progress window attached.
      case 2007: {
        alertBuilder = new AlertDialog.Builder(this);
        String errStr = getResources().getString(StringIds.size_over_limit);
        alertBuilder.setMessage(errStr);
        alertBuilder.setPositiveButton(StringIds.ok,
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int paramInt) {
            }
          });
      }
      break;
      default:
        alertBuilder = null;
        break;
    }
    // The builder is read from the field here, and the posted runnable shows this one, even if a
    // later onItemAction replaces the field before the post runs.
    AlertDialog.Builder builder = alertBuilder;
    if (builder != null) {
      builder.setCancelable(false);
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          builder.create().show();
        }
      });
    }
  }

  /**
   * Shows the label with the sent and total counts, for example a label followed by (3/5). When
   * send equals total, fileTransferComplete is set, and onProgress needs that flag as well as 100
   * before it detaches the window.
   */
  @Override
  public void onItemRange(final String pctTransfered, final int send, final int total) {
    runOnUiThread(new Runnable() {
      @Override
      public synchronized void run() {
        fileNameText.setText(pctTransfered + " (" + send + "/" + total + ")");
      }
    });
    if (send == total) {
      fileTransferComplete = true;
    }

  }

  /**
   * Builds the session: keyboard-height tracking, toolbar, password dialog, cursor view, the
   * RemoteSession and every side menu click handler, and finally the menu layout. It must run
   * after initViews, whose view fields are used here and in updateLayoutForOrientation.
   */
  protected void continueConnection() {
    Log.d(TAG, "continueConnection.....");
    final View desktopRoot = findViewById(ViewIds.desktop_root);
    // Runs on every layout pass of the root view and feeds the current soft keyboard height, or 0,
    // to the desktop view.
    desktopRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        View bottomBar = desktopRoot.findViewById(ViewIds.bottom_bar);
        int keyboardHeight = 0;
        int bottomBarHeight;
        if (bottomBar != null) {
          bottomBarHeight = bottomBar.getHeight();
        } else {
          bottomBarHeight = 0;
        }
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
          .getDefaultDisplay();
        DisplayMetrics realMetrics = new DisplayMetrics();
        display.getRealMetrics(realMetrics);
        int realWidth = realMetrics.widthPixels;
        DisplayMetrics appMetrics = new DisplayMetrics();
        display.getMetrics(appMetrics);
        int appWidth = appMetrics.widthPixels;
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        int statusBarHeight;
        // The status bar height is added back only before API 35.
        if (Build.VERSION.SDK_INT < 35) {
          statusBarHeight = getStatusBarHeight();
        } else {
          statusBarHeight = 0;
        }
        // In landscape, a real display width larger than the app width sets the status bar term to
        // 0.
        if (landscape && realWidth > appWidth) {
          statusBarHeight = 0;
        }
        Rect rect = new Rect();
        desktopRoot.getWindowVisibleDisplayFrame(rect);
        int screenHeight = desktopRoot.getRootView().getHeight();
        int visibleHeight = rect.bottom - rect.top;
        // Height hidden by the soft keyboard; small values are ignored
        int hiddenHeight = screenHeight - visibleHeight + statusBarHeight + bottomBarHeight;
        if (hiddenHeight < 0) {
          hiddenHeight = 0;
        }
        // Worked example: root height 2400, visible height 1500, status bar 60 and bottom bar 0
        // give 960. At density 2.0, 48 dp is 96 px, so 960 is reported as the keyboard height. A
        // result of 40 would report 0.
        if (hiddenHeight >= dpToPx(48)) {
          keyboardHeight = hiddenHeight;
        }
        desktopView.applyKeyboardHeight(keyboardHeight);
        Log.e("DesktopActivity",
          String.format("screenH = %d, visibleH = %d, statusBarHeight = %d, extraBar = %d, h = %d",
            Integer.valueOf(screenHeight), Integer.valueOf(visibleHeight), Integer.valueOf(statusBarHeight),
            Integer.valueOf(bottomBarHeight), Integer.valueOf(keyboardHeight)));
      }
    });
    menuController = new BillingHelper(this);
    toolbarView = new ToolbarView(this);
    desktopView = (DesktopImageView) findViewById(ViewIds.desktop_image_view);
    passwordDialog = new PasswordPromptDialog(this);
    // An unconfirmed close notifies the view and finishes the activity. isFinishing then ends
    // PasswordRetriever's wait loop.
    passwordDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
      @Override
      public void onDismiss(DialogInterface dialog) {
        if (!passwordDialog.isConfirmed()) {
          desktopView.onConnected();
          finish();
        }
      }
    });
    Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
    cursorView = (CursorView) findViewById(ViewIds.cursor_view);
    getWindowManager().getDefaultDisplay();
    cursorView.setHandler(cursorViewHandler);
    // Posted to the main handler, so the connection dialog appears after onCreate's current work.
    // Cancelling it disconnects any session and finishes.
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        desktopView.showConnectionDialog(sessionParams);
        desktopView.getConnectionDialog()
          .setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
              if (connectionController != null) {
                connectionController.disconnect();
                connectionController = null;
              }
              finish();
            }
          });
      }
    });
    KeyboardEmulator keyboardEmulator = (KeyboardEmulator) findViewById(ViewIds.keyboard_emulator);
    PasswordRetriever passwordRetriever = new PasswordRetriever();
    ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
    // The activity is passed to RemoteSession as several of its listeners. setHandler then routes
    // message 100 to connectionHandler.
    connectionController = new RemoteSession(sessionParams, this, passwordRetriever, desktopView, this, clipboardManager, this);
    connectionController.setHandler(connectionHandler);
    // Posted, so it runs after the rest of onCreate, including setupGuide. The session thread or
    // the tunnel therefore starts only once every view and listener is wired.
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        // With SSH the session starts on "ssh-is-connected", once the tunnel's port is known.
        if (sessionParams.isSshUsage()) {
          // The tunnel service gets the target and SSH details as extras. A progress dialog stays
          // up until the receiver sees a connected or lost broadcast.
          sshServiceIntent = new Intent(DesktopActivity.this, SSHTunnelService.class);
          sshServiceIntent.putExtra("host", sessionParams.getHost());
          sshServiceIntent.putExtra("port", sessionParams.getPort());
          sshServiceIntent.putExtra("ssh_host", sessionParams.getSshHost());
          sshServiceIntent.putExtra("ssh_port", sessionParams.getSshPort());
          sshServiceIntent.putExtra("ssh_username", sessionParams.getSshUsername());
          sshServiceIntent.putExtra("ssh_password", sessionParams.getSshPassword());
          startService(sshServiceIntent);
          sshProgressDialog = new ProgressDialog(DesktopActivity.this);
          sshProgressDialog.setMessage(getString(StringIds.connectingMessage));
          sshProgressDialog.show();
        } else {
          new Thread(connectionController).start();
        }
      }
    });
    final Button tryDemoButton = (Button) findViewById(ViewIds.try_demo_button);
    final DesktopActivity activity = this;
    // Opens the demo offer for the current session and then hides the button through a post on the
    // main handler.
    tryDemoButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        new TryProDialog((Context) activity, TryProDialog.DemoType.TYPE_TRY_DEMO, connectionController).show();
        mainHandler.post(new Runnable() {
          @Override
          public void run() {
            tryDemoButton.setVisibility(View.GONE);
          }
        });
      }
    });
    desktopView.setMainHandler(desktopImageViewHandler);
    // The desktop view, toolbar, cursor view and keyboard emulator are all handed the same
    // RemoteSession, so disconnecting it affects every one of them.
    desktopView.setup(connectionController, toolbarView, cursorView, tryDemoButton, vibrator);
    toolbarView.initialize(this, connectionController, keyboardEmulator, findViewById(ViewIds.bottom_bar),
      findViewById(ViewIds.toolbar_container), sideMenu, menuController);
    DisplayMetrics metrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metrics);
    cursorView.init(toolbarView, (LinearLayout) findViewById(ViewIds.mouse_buttons_layout));
    keyboardEmulator.setConnection(connectionController);
    // isAdded stops the exit fragment being shown twice on repeated taps. onBackPressed uses the
    // same check.
    findViewById(ViewIds.exit_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (!exitDialog.isAdded()) {
          exitDialog.show(getSupportFragmentManager(), "RemoteExitCheckDialog");
        }
      }
    });
    // Each monitor button acts only when there is more than one monitor and it is not already the
    // selected one. It sends a client message and records the choice: -1 for all, 0 for first, 1
    // for second. It then swaps the three icons so only the chosen one is highlighted, and closes
    // the toolbar.
    findViewById(ViewIds.monitor_all_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (settingsStore.getMonitorCount() > 1 && settingsStore.getCurrentMonitor() != -1) {
          connectionController.sendClientMessage(ClientMessageType.ALL_MONITORS, 0, 0, 0, 0);
          desktopView.invalidate();
          settingsStore.setCurrentMonitor(-1);
          monitorAllIcon.setBackgroundResource(DrawableIds.monitor_all_selected);
          monitorFirstIcon.setBackgroundResource(DrawableIds.monitor_first);
          monitorSecondIcon.setBackgroundResource(DrawableIds.monitor_second);
          toolbarView.hideToolbar();
        }
      }
    });
    findViewById(ViewIds.monitor_first_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (settingsStore.getMonitorCount() > 1 && settingsStore.getCurrentMonitor() != 0) {
          connectionController.sendClientMessage(ClientMessageType.SELECT_MONITOR, 0, 0, 0, 0);
          desktopView.invalidate();
          settingsStore.setCurrentMonitor(0);
          monitorAllIcon.setBackgroundResource(DrawableIds.monitor_all);
          monitorFirstIcon.setBackgroundResource(DrawableIds.monitor_first_selected);
          monitorSecondIcon.setBackgroundResource(DrawableIds.monitor_second);
          toolbarView.hideToolbar();
        }
      }
    });
    findViewById(ViewIds.monitor_second_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (settingsStore.getMonitorCount() > 1 && settingsStore.getCurrentMonitor() != 1) {
          connectionController.sendClientMessage(ClientMessageType.SELECT_MONITOR, 1, 0, 0, 0);
          desktopView.invalidate();
          settingsStore.setCurrentMonitor(1);
          monitorAllIcon.setBackgroundResource(DrawableIds.monitor_all);
          monitorFirstIcon.setBackgroundResource(DrawableIds.monitor_first);
          monitorSecondIcon.setBackgroundResource(DrawableIds.monitor_second_selected);
          toolbarView.hideToolbar();
        }
      }
    });
    // Does nothing unless the mouse tool is showing. Otherwise it flips the cursor and updates its
    // icon and label to match.
    findViewById(ViewIds.cursor_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (!cursorView.isMouseToolShown()) {
          return;
        }
        if (cursorView.isCursorShown()) {
          cursorView.hideCursor();
          cursorIcon.setBackgroundResource(DrawableIds.cursor_off);
          cursorText.setText(getText(StringIds.show_cursor));
        } else {
          cursorView.showCursor();
          cursorIcon.setBackgroundResource(DrawableIds.cursor_on);
          cursorText.setText(getText(StringIds.hide_cursor));
        }
        toolbarView.hideToolbar();
      }
    });
    findViewById(ViewIds.refresh_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (connectionController != null) {
          connectionController.requestFullUpdate();
        }
        toolbarView.hideToolbar();
      }
    });
    // Both keyboard buttons flip the soft keyboard and keep the cursor view's keyboard image and
    // the side menu icon in step. Only this side menu one also closes the toolbar.
    findViewById(ViewIds.keyboard_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (toolbarView.isKeyboardShown()) {
          toolbarView.hideKeyboard();
          cursorView.setKeyboardButtonCurrentImage(false);
          keyboardIcon.setBackgroundResource(DrawableIds.keyboard_off);
        } else {
          toolbarView.showKeyboard();
          cursorView.setKeyboardButtonCurrentImage(true);
          keyboardIcon.setBackgroundResource(DrawableIds.keyboard_on);
        }
        toolbarView.hideToolbar();
      }
    });
    // Refreshes the mouse tool and cursor icons and labels from the cursor view's current state
    // before the toolbar is shown or hidden.
    findViewById(ViewIds.toolbar_toggle_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (cursorView.isMouseToolShown()) {
          mouseToolIcon.setBackgroundResource(DrawableIds.mouse_tool_on);
          mouseToolText.setText(getText(StringIds.hide_mouse_tool));
        } else {
          mouseToolIcon.setBackgroundResource(DrawableIds.mouse_tool_off);
          mouseToolText.setText(getText(StringIds.show_mouse_tool));
        }
        if (cursorView.isCursorShown()) {
          cursorIcon.setBackgroundResource(DrawableIds.cursor_on);
          cursorText.setText(getText(StringIds.hide_cursor));
        } else {
          cursorIcon.setBackgroundResource(DrawableIds.cursor_off);
          cursorText.setText(getText(StringIds.show_cursor));
        }
        if (toolbarView.isToolbarVisible()) {
          toolbarView.hideToolbar();
        } else {
          toolbarView.showToolbar();
        }
      }
    });
    findViewById(ViewIds.keyboard_toggle_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (toolbarView.isKeyboardShown()) {
          toolbarView.hideKeyboard();
          cursorView.setKeyboardButtonCurrentImage(false);
          keyboardIcon.setBackgroundResource(DrawableIds.keyboard_off);
        } else {
          toolbarView.showKeyboard();
          cursorView.setKeyboardButtonCurrentImage(true);
          keyboardIcon.setBackgroundResource(DrawableIds.keyboard_on);
        }
      }
    });
    // Needs the mobile extension and no transfer already running. It shows the loading dialog,
    // then works on a worker thread. If no transfer state exists it sends extension message 1,0,
    // polls every 100 ms until getFileTransferState is non-null, then opens FileTransferActivity.
    findViewById(ViewIds.file_transfer_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (connectionController.isMobileExtensionSupported()) {
          if (isFileTransferInProgress) {
            Toast.makeText(getApplicationContext(),
              getResources().getText(StringIds.transfer_in_progress), Toast.LENGTH_SHORT).show();
          } else {
            loadingDialog.show();
            new Thread(new Runnable() {
              @Override
              public void run() {
                try {
                  if (connectionController.getFileTransferState() == null) {
                    connectionController.sendMobileExtension((byte) 1, (short) 0);
                    Log.e("DesktopActivity", "sendMobileExtentionMessage TOOLS_FILE_TRANSFER");
                  }
                  while (connectionController.getFileTransferState() == null
                    && (connectionController.getFileTransferState() == null
                    || !connectionController.getFileTransferState().dataConnected)) {
                    try {
                      Thread.sleep(100L);
                    } catch (InterruptedException e) {
                    }
                  }
                  openFileTransfer();
                } catch (Exception e) {
                  e.printStackTrace();
                }
              }
            }).start();
          }
        } else {
          Toast.makeText(getApplicationContext(),
            getResources().getString(StringIds.file_transfer_not_supported), Toast.LENGTH_LONG).show();
        }
      }
    });
    // Flips the view's screen fix mode, sets the matching icon and closes the toolbar.
    findViewById(ViewIds.screen_fix_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (desktopView.getScreenFixMode()) {
          desktopView.setScreenFixMode(false);
          screenFixIcon.setBackgroundResource(DrawableIds.screen_fix_off);
        } else {
          desktopView.setScreenFixMode(true);
          screenFixIcon.setBackgroundResource(DrawableIds.screen_fix_on);
        }
        toolbarView.hideToolbar();
      }
    });
    // Refits right away for the orientation in isPortrait, without the 200 ms delay used
    // elsewhere.
    findViewById(ViewIds.fit_screen_button).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (isPortrait) {
          desktopView.fitToWidth();
        } else {
          desktopView.fitToHeight();
        }
      }
    });
    ((RelativeLayout) findViewById(ViewIds.mouse_tool_button)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Hiding the mouse tool hides the cursor panel and shows the scroll buttons, except for
        // connection type 4. Showing it does the reverse. Either way the desktop is refit 200 ms
        // later for the current orientation and the toolbar closes.
        if (cursorView.isMouseToolShown()) {
          cursorPanel.setVisibility(View.GONE);
          if (AppConfig.getInstance().getConnectionType() != 4) {
            scrollButtonsLayout.setVisibility(View.VISIBLE);
          }
          cursorView.hideMouseTool();
          if (isPortrait) {
            desktopView.postDelayed(fitPortraitRunnable, 200L);
          } else {
            desktopView.postDelayed(fitLandscapeRunnable, 200L);
          }
          mouseToolIcon.setBackgroundResource(DrawableIds.mouse_tool_off);
          mouseToolText.setText(StringIds.show_mouse_tool);
          cursorIcon.setBackgroundResource(DrawableIds.cursor_on);
        } else {
          cursorPanel.setVisibility(View.VISIBLE);
          if (AppConfig.getInstance().getConnectionType() != 4) {
            scrollButtonsLayout.setVisibility(View.GONE);
          }
          cursorView.showMouseTool();
          if (isPortrait) {
            desktopView.postDelayed(fitPortraitRunnable, 200L);
          } else {
            desktopView.postDelayed(fitLandscapeRunnable, 200L);
          }
          mouseToolIcon.setBackgroundResource(DrawableIds.mouse_tool_on);
          mouseToolText.setText(StringIds.hide_mouse_tool);
        }
        toolbarView.hideToolbar();
        Analytics.logEvent("UX", "Start To Use", "Hide/show mouse tool");
      }
    });
    // Runs last, so the side menu matches the monitor count from settings before the session
    // reports anything.
    updateLayoutForOrientation();
  }

  /**
   * Rebuilds one dot per guide page, with the first one selected. At density 3.0 each dot is 42 px
   * square with 5 px side margins. Any exception is logged and can leave the dots partly drawn.
   */
  public void drawPageDots() {
    try {
      pageDotContainer.removeAllViews();
      for (int i = 0; i < guidePages.size(); i++) {
        currentPageDot = new ImageView(this);
        float density = screenDensity;
        ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams((int) (density * 14.0F),
          (int) (density * 14.0F));
        params.setMargins(5, 0, 5, 0);
        currentPageDot.setLayoutParams(params);
        ImageView dot = currentPageDot;
        pageDots[i] = dot;
        if (i == 0) {
          dot.setBackgroundResource(DrawableIds.page_dot_selected);
        } else {
          dot.setBackgroundResource(DrawableIds.page_dot);
        }
        pageDotContainer.addView(pageDots[i]);
      }
      pageDotContainer.invalidate();
    } catch (Exception e) {
      Log.e(TAG, "MainActivity drawPoints Err : " + e.toString());
    }
  }

  /**
   * Looks up the platform's status_bar_height dimension by name. getIdentifier returns 0 when it
   * is absent, and then the height is 0.
   */
  public int getStatusBarHeight() {
    int identifier = getResources().getIdentifier("status_bar_height", "dimen", "android");
    return identifier > 0 ? getResources().getDimensionPixelSize(identifier) : 0;
  }

  /**
   * Caches the side menu views, binds the viewer service, and builds the exit dialog and the
   * capture button. It must run before continueConnection and before any layout update, because
   * both read these fields.
   */
  public void initViews() {
    sideMenu = findViewById(ViewIds.side_menu);
    exitButton = (RelativeLayout) findViewById(ViewIds.exit_button);
    monitorLayout = (LinearLayout) findViewById(ViewIds.monitor_layout);
    monitorAllButton = (RelativeLayout) findViewById(ViewIds.monitor_all_button);
    monitorAllIcon = (ImageView) findViewById(ViewIds.monitor_all_icon);
    monitorFirstButton = (RelativeLayout) findViewById(ViewIds.monitor_first_button);
    monitorFirstIcon = (ImageView) findViewById(ViewIds.monitor_first_icon);
    monitorSecondButton = (RelativeLayout) findViewById(ViewIds.monitor_second_button);
    monitorSecondIcon = (ImageView) findViewById(ViewIds.monitor_second_icon);
    mouseToolPanel = (RelativeLayout) findViewById(ViewIds.mouse_tool_button);
    mouseToolIcon = (ImageView) findViewById(ViewIds.mouse_tool_icon);
    mouseToolText = (TextView) findViewById(ViewIds.mouse_tool_text);
    cursorPanel = (RelativeLayout) findViewById(ViewIds.cursor_button);
    cursorIcon = (ImageView) findViewById(ViewIds.cursor_icon);
    cursorText = (TextView) findViewById(ViewIds.cursor_text);
    refreshButton = (RelativeLayout) findViewById(ViewIds.refresh_button);
    refreshIcon = (ImageView) findViewById(ViewIds.refresh_icon);
    keyboardButton = (RelativeLayout) findViewById(ViewIds.keyboard_button);
    keyboardIcon = (ImageView) findViewById(ViewIds.keyboard_icon);
    toolsLayout = (LinearLayout) findViewById(ViewIds.tools_layout);
    screenFixButton = (RelativeLayout) findViewById(ViewIds.screen_fix_button);
    screenFixIcon = (ImageView) findViewById(ViewIds.screen_fix_icon);
    fitScreenButton = (RelativeLayout) findViewById(ViewIds.fit_screen_button);
    fitScreenIcon = (ImageView) findViewById(ViewIds.fit_screen_icon);
    serviceConnection = new ViewerServiceConnection();
    replyHandler = new ActivityHandler(this);
    replyMessenger = new Messenger(replyHandler);
    bindViewerService();
    exitDialog = new RemoteExitDialog();
    exitDialog.setCancelable(false);
    exitDialog.setMessageText(getResources().getString(StringIds.exit_confirm));
    // Confirming sends message 102 to the service, leaves Canceled by user. in both LoginActivity
    // fields and runs cleanResources. The receiver finishes the activity once the disconnect
    // broadcast arrives.
    exitDialog.setOnConfirmClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (exitDialog != null) {
          exitDialog.dismiss();
        }
        Message msg = Message.obtain(null, 102);
        sendToService(msg);
        LoginActivity.connectionError = "Canceled by user.";
        LoginActivity.disconnectReason = "Canceled by user.";
        cleanResources();
      }
    });
    exitDialog.setOnCancelClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (exitDialog != null) {
          exitDialog.dismiss();
        }
      }
    });
    screenCaptureButton = (Button) findViewById(ViewIds.screen_capture_button);
    // Uses the same rule as onMobileExtensionInfo: 32 starts capture when it is supported but not
    // yet running, and any other state sends 3.
    screenCaptureButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        DesktopActivity activity = DesktopActivity.this;
        if (activity.lollipopScreenshotSupported && !activity.lollipopScreenCaptureStarted) {
          activity.connectionController.sendMobileExtension((byte) 32, (short) 1);
        } else {
          activity.connectionController.sendMobileExtension((byte) 3, (short) 1);
        }
      }
    });
  }

  /**
   * Swallows every exception, so a call made before initViews leaves things unchanged.
   */
  public void resetKeyboardIcon() {
    try {
      keyboardIcon.setBackgroundResource(DrawableIds.keyboard_off);
    } catch (Exception e) {
    }
  }

  /**
   * The transfer has started, so Cancel is enabled, the title from handleSendFileIntent is shown
   * and the overlay icon is set: upload for 16, download for 17.
   */
  @Override
  public void onInitProgress() {
    runOnUiThread(new Runnable() {
      @Override
      public synchronized void run() {
        cancelButton.setClickable(true);
        fileProgressTitle.setText(transferStatusText);
        if (requestFileCode == 16) {
          transferTypeIcon.setBackgroundResource(DrawableIds.transfer_upload);
        } else if (requestFileCode == 17) {
          transferTypeIcon.setBackgroundResource(DrawableIds.transfer_download);
        }
      }
    });
  }

  /**
   * Updates the overlay percent, the dialog percent and the bar on the UI thread.
   */
  @Override
  public void onProgress(final int progress) {
    Log.i(TAG, "progress : " + progress + "%");
    runOnUiThread(new Runnable() {
      @Override
      public synchronized void run() {
        overlayPercentText.setText(progress + "%");
        fileProgressPercentText.setText(progress + "%");
        fileProgressBar.setProgress(progress);
      }
    });
    // The window is detached only when progress reaches 100 after onItemRange has seen the last
    // file. For example, 100% on file 2 of 5 keeps it. The flag is reset so the next transfer
    // starts clean.
    if (progress >= 100 && fileTransferComplete) {
      fileTransferComplete = false;
      hideProgressView();
    }
  }

  /**
   * Parses the extension info JSON. A missing key or bad JSON throws before any field changes and
   * is ignored. With capture support, a running capture shows the extension toggle and the
   * desktop. Otherwise the capture button appears and extension message 32 is sent.
   */
  @Override
  public void onMobileExtensionInfo(String json) {
    try {
      JSONObject object = new JSONObject(json);
      boolean screenshotSupported = object.getBoolean("lollipopScreenshotSupported");
      lollipopScreenCaptureStarted = object.getBoolean("lollipopScreenCaptureStarted");
      lollipopScreenshotSupported = screenshotSupported;
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          DesktopActivity activity = DesktopActivity.this;
          if (activity.lollipopScreenshotSupported) {
            if (activity.lollipopScreenCaptureStarted) {
              activity.toggleFab.setVisibility(View.VISIBLE);
              desktopView.setVisibility(View.VISIBLE);
            } else {
              activity.screenCaptureButton.setVisibility(View.VISIBLE);
              if (activity.lollipopScreenshotSupported && !activity.lollipopScreenCaptureStarted) {
                activity.connectionController.sendMobileExtension((byte) 32, (short) 1);
              } else {
                activity.connectionController.sendMobileExtension((byte) 3, (short) 1);
              }
            }
          }
        }
      });
    } catch (Exception e) {
    }
  }

  /**
   * When capture starts, the extension toggle and the desktop appear and the capture button hides.
   * When it stops, the reverse happens. The flag is written on the UI thread, so the capture
   * button reads the new state after that.
   */
  @Override
  public void onScreenCaptureStateChanged(final boolean started) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        lollipopScreenCaptureStarted = started;
        if (started) {
          toggleFab.setVisibility(View.VISIBLE);
          desktopView.setVisibility(View.VISIBLE);
          screenCaptureButton.setVisibility(View.GONE);
        } else {
          toggleFab.setVisibility(View.GONE);
          desktopView.setVisibility(View.GONE);
          screenCaptureButton.setVisibility(View.VISIBLE);
        }
      }
    });
  }

  /**
   * Accuracy changes need no action; only onSensorChanged recomputes the layout.
   */
  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) {
  }

  /**
   * Billing results go to the current BillingHelper first. The quality dialog and toolbar then
   * refresh, as does the toolbar's own quality dialog once it has been opened.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    menuController.handleActivityResult(requestCode, resultCode, intent);
    if (qualityDialog != null) {
      qualityDialog.refreshQuality();
    }
    toolbarView.refreshButtons();
    if (toolbarView.hasQualityDialog()) {
      toolbarView.refreshQualityDialog();
    }
  }

  /**
   * Back closes layers in order: the keyboard first, then the toolbar, then the exit question. It
   * never finishes the activity directly.
   */
  @Override
  public void onBackPressed() {
    if (toolbarView.isKeyboardShown()) {
      toolbarView.hideKeyboard();
    } else if (toolbarView.isToolbarVisible()) {
      toolbarView.hideToolbar();
    } else if (!exitDialog.isAdded()) {
      exitDialog.show(getSupportFragmentManager(), "RemoteExitCheckDialog");
    }
  }

  /**
   * Ignored until the desktop view is ready. After that it repeats the ready handling: relayout,
   * record the orientation and refit 200 ms later.
   */
  @Override
  public void onConfigurationChanged(Configuration configuration) {
    super.onConfigurationChanged(configuration);
    Log.e(TAG, "onConfigurationChanged!");
    if (!rfbViewReady) {
      Log.e(TAG, "onConfigurationChanged !isRenderCreated.");
      return;
    }
    updateLayoutForOrientation();
    if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
      isPortrait = true;
      if (desktopView != null) {
        desktopView.postDelayed(fitPortraitRunnable, 200L);
      }
    } else {
      isPortrait = false;
      if (desktopView != null) {
        desktopView.postDelayed(fitLandscapeRunnable, 200L);
      }
    }
  }

  /**
   * Order matters. The connection settings, density and orientation are loaded before initViews,
   * continueConnection and setupGuide, which read them. The overlay, transfer icon and scroll
   * buttons are looked up after those calls.
   */
  @Override
  protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    // The longer screen side in pixels is kept globally, so it is the same whether the device
    // starts in portrait or landscape.
    AppState.displaySize = Math.max(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
    setContentView(LayoutIds.activity_desktop);
    rootView = (ViewGroup) findViewById(ViewIds.root_layout);
    rootView.setOnSystemUiVisibilityChangeListener(this);
    hideSystemUi();
    WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
    Point point = new Point();
    wm.getDefaultDisplay().getSize(point);
    Log.d("Remote Ripple. Size.", "Width: " + point.x + ". Height: " + point.y);
    appContext = this;
    startTime = System.currentTimeMillis();
    sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
    mainHandler = new Handler(getMainLooper());
    settingsStore = AppConfig.getInstance();
    prefs = appContext.getSharedPreferences(PREFS_LMM_STORAGE, MODE_PRIVATE);
    IntentFilter filter = new IntentFilter();
    filter.addAction("ssh-is-connected");
    filter.addAction("ssh-is-lost");
    filter.addAction("ssh-needs-password");
    filter.addAction("connection-successfuly-disconnected");
    // Registered before continueConnection posts the tunnel start, so the connected or lost
    // broadcast cannot be missed.
    LocalBroadcastManager.getInstance(this).registerReceiver(sshStatusReceiver, filter);
    ConnectionsDbAdapter db = new ConnectionsDbAdapter(this);
    db.open();
    sessionParams = db.getConnection(AppState.connectionId);
    // The encoder is set to TIGHT on the loaded settings for every session, whatever value was
    // stored.
    sessionParams.setEncoder(EncodingType.TIGHT.getId());
    db.close();
    DisplayMetrics metrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metrics);
    screenDensity = metrics.density;
    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
      isPortrait = true;
    } else {
      isPortrait = false;
    }
    guideContext = this;
    layoutInflater = getLayoutInflater();
    initViews();
    continueConnection();
    setupGuide();
    StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
    fileTransferApp = (FileTransferApplication) getApplication();
    // Makes this activity the FileActionListener, so onItemAction, onItemRange, onInitProgress,
    // onProgress and onRefresh come here.
    fileTransferApp.setFileActionListener(this);
    mobileExtensionLayout = (LinearLayout) findViewById(ViewIds.mobile_extension_layout);
    transferTypeIcon = (ImageView) findViewById(ViewIds.transfer_type_icon);
    overlayPercentText = (TextView) findViewById(ViewIds.transfer_percent_text);
    progressOverlay = (FrameLayout) findViewById(ViewIds.transfer_overlay);
    // Tapping the overlay hides or shows the attached transfer window without detaching it. With
    // no window attached it does nothing.
    progressOverlay.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Log.i(TAG, "screen progress layout click");
        if (progressView != null) {
          if (progressView.getVisibility() == View.VISIBLE) {
            Log.i(TAG, "screen progress layout click -> invisible");
            progressView.setVisibility(View.INVISIBLE);
          } else {
            Log.i(TAG, "screen progress layout click -> visible");
            progressView.setVisibility(View.VISIBLE);
          }
        }
      }
    });
    progressOverlay.setVisibility(View.INVISIBLE);
    // Shown by the file transfer button while the channel is prepared, and closed in onPause when
    // FileTransferActivity covers this one.
    loadingDialog = new ProgressDialogHelper(this, getResources().getString(StringIds.loading), 8);
    scrollButtonsLayout = (LinearLayout) findViewById(ViewIds.scroll_buttons_layout);
    scrollUpButton = (ImageView) findViewById(ViewIds.scroll_up_button);
    scrollDownButton = (ImageView) findViewById(ViewIds.scroll_down_button);
    // The scroll buttons press pointer button 1 or 4 through the desktop view and flush the input
    // at once.
    scrollUpButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        desktopView.pressButton((byte) 1, PointerState.hideKeyboardOnPress);
        desktopView.flushInput();
      }
    });
    scrollDownButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        desktopView.pressButton((byte) 4, PointerState.hideKeyboardOnPress);
        desktopView.flushInput();
      }
    });
    // Connection type 4 hides the scroll buttons. Every other type makes the desktop view visible
    // here.
    if (AppConfig.getInstance().getConnectionType() == 4) {
      scrollButtonsLayout.setVisibility(View.GONE);
    } else {
      desktopView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Dialogs for showDialog: 1 is info, 7 is help, and 346 is quality settings, kept in
   * qualityDialog for later refresh. 2345 reuses the password dialog. Any other id, such as the 2
   * from the About menu item, builds the About dialog, which can open the sale screen on dismiss.
   */
  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog;
    if (id != 1) {
      if (id != 7) {
        if (id != 346) {
          if (id != 2345) {
            AppState.lastScreenLabel = "Desktop: About Dialog";
            final AboutDialog aboutDialog = new AboutDialog(this, menuController);
            dialog = aboutDialog;
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
              @Override
              public void onDismiss(DialogInterface di) {
                if (aboutDialog.isSaleRequested()) {
                  openSaleActivity();
                }
              }
            });
          } else {
            dialog = passwordDialog;
          }
        } else {
          QualitySettingsDialog settingsDialog = new QualitySettingsDialog(this, connectionController.getEncodingSettings());
          dialog = settingsDialog;
          qualityDialog = settingsDialog;
        }
      } else {
        dialog = new HelpDialog(this);
      }
    } else {
      dialog = new InfoDialog(this);
    }
    return dialog;
  }

  /**
   * Serves as a menu-key toggle for the toolbar. Returning false means the system shows no options
   * menu.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    if (toolbarView.isToolbarVisible()) {
      toolbarView.hideToolbar();
    } else {
      toolbarView.showToolbar();
    }
    return false;
  }

  /**
   * Unregisters the receiver and sensor listener and closes the disconnect dialog. It tells the
   * service with message 102 and disconnects any remaining session, then unbinds after
   * super.onDestroy.
   */
  @Override
  protected void onDestroy() {
    Log.e("DesktopActivity", "onDestroy start ------------------------->");
    LocalBroadcastManager.getInstance(this).unregisterReceiver(sshStatusReceiver);
    sensorManager.unregisterListener(this);
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
    sendToService(Message.obtain(null, 102));
    if (connectionController != null) {
      connectionController.disconnect();
      connectionController = null;
    }
    super.onDestroy();
    disconnectService();
    Log.e("DesktopActivity", "onDestroy end <---------------------------");
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    handleSendFileIntent(intent);
  }

  /**
   * Quality and About open dialogs. Refresh requests a full update but still reports the item as
   * unhandled.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int itemId = item.getItemId();
    boolean handled = true;
    if (itemId == ViewIds.menu_quality) {
      showDialog(346);
    } else if (itemId == ViewIds.menu_about) {
      showDialog(2);
    } else {
      if (itemId == ViewIds.menu_refresh) {
        connectionController.requestFullUpdate();
      }
      handled = false;
    }
    return handled;
  }

  /**
   * Closes the loading dialog, for example when FileTransferActivity comes to the front.
   */
  @Override
  protected void onPause() {
    if (loadingDialog != null && loadingDialog.isShowing()) {
      loadingDialog.dismiss();
    }
    super.onPause();
  }

  /**
   * Every sensor event recomputes the side menu and frame.
   */
  @Override
  public void onSensorChanged(SensorEvent evt) {
    updateLayoutForOrientation();
  }

  /**
   * CLEAR_TOP with SINGLE_TOP brings an existing FileTransferActivity to the front instead of
   * stacking another one.
   */
  private void openFileTransfer() {
    Intent intent = new Intent(DesktopActivity.this, FileTransferActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP |
      Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(intent);
  }

  /**
   * Shows or hides the FABs for the mobile extension keys.
   */
  private void toggleToolbarButtons() {
    // The open or closed state lives only in fabOpen. Clickability follows it, so the hidden
    // buttons ignore taps after the close animation.
    if (fabOpen) {
      fabFive.startAnimation(slideOutAnimation);
      fabSix.startAnimation(slideOutAnimation);
      fabThree.startAnimation(slideOutAnimation);
      fabOne.startAnimation(slideOutAnimation);
      fabTwo.startAnimation(slideOutAnimation);

      fabFive.setClickable(false);
      fabSix.setClickable(false);
      fabThree.setClickable(false);
      fabOne.setClickable(false);
      fabTwo.setClickable(false);

      fabOpen = false;
    } else {
      fabFive.startAnimation(slideInAnimation);
      fabSix.startAnimation(slideInAnimation);
      fabThree.startAnimation(slideInAnimation);
      fabOne.startAnimation(slideInAnimation);
      fabTwo.startAnimation(slideInAnimation);
      fabFive.setClickable(true);
      fabSix.setClickable(true);
      fabThree.setClickable(true);
      fabOne.setClickable(true);
      fabTwo.setClickable(true);
      fabOpen = true;
    }
  }

  /**
   * Check for connection to service and send goodbye to service.
   */
  private void disconnectService () {
    // Message 2 carries the reply messenger and is sent only while bound. Any exception from
    // unbinding is ignored, such as when the service was never bound.
    if (serviceMessenger != null) {
      Message msg = Message.obtain(null, 2);
      msg.replyTo = replyMessenger;
      sendToService(msg);
    }
    try {
      unbindService(serviceConnection);
    } catch (Exception e) {}
  }

  /**
   * A refresh callback from the transfer side detaches the progress window.
   */
  @Override
  public void onRefresh() {
    hideProgressView();
  }

  /**
   * Each start creates a new BillingHelper, and onStop disposes it.
   */
  @Override
  protected void onStart() {
    super.onStart();
    Analytics.startScreen(this, "Desktop");
    AppState.screenName = "desktop";
    AppState.screenStartTime = System.currentTimeMillis();
    menuController = new BillingHelper(this);
  }

  @Override
  protected void onStop() {
    super.onStop();
    Analytics.stopScreen(this);
    menuController.dispose();
  }

  /**
   * The previous visibility flags, compared on each change to spot the navigation bar coming back.
   */
  private int lastUiVisibility = 0;

  @Override
  public void onSystemUiVisibilityChange(int visibility) {
    // Navigation bar was hidden and is shown again
    if ((lastUiVisibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0 &&
      (visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
      scheduleHideSystemUi();
    }
    lastUiVisibility = visibility;
  }

  /**
   * Regaining window focus, for example after a dialog closes, hides the system bars again 3000 ms
   * later.
   */
  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    if (hasFocus) {
      scheduleHideSystemUi();
    }
  }
}
