/*
 * Hosts the app's main screen: a list of saved connections, plus a fragment area that switches
 * among splash, console and web-address screens, with Pro ads, sale prompts and a help panel.
 * onCreate builds the fragments, wires every button and starts then binds ViewerMainService,
 * sending it messages through a Messenger. Fragments call back through openScreen and onKmsResult;
 * connectToHost saves one connection to the database and global AppState, then opens
 * DesktopActivity. When the user returns, onResume reads the static connectionError to pick a
 * path: reconnect, retry at low quality, or reload the list and toast the error. Ad visibility and
 * sale prompts depend on SharedPreferences "PREFERENCES_STORAGE" and AppState flags.
 */
package com.ralrolor.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.connection.ConnectionSettings;
import app.connection.ConnectionsDbAdapter;
import app.dialogs.AboutDialog;
import app.dialogs.ConnectionDialog;
import app.dialogs.HelpDialog;
import app.dialogs.LoadingDialog;
import app.dialogs.PortPromptDialog;
import app.dialogs.PromoDialog;
import app.dialogs.SettingsChoiceDialog;
import app.filetransfer.res.ColorIds;
import app.filetransfer.res.LayoutIds;
import app.filetransfer.res.StringIds;
import app.filetransfer.res.ViewIds;
import com.ralrolor.core.fragment.ConsoleFragment;
import com.ralrolor.core.fragment.SplashFragment;
import com.ralrolor.core.fragment.WebAddressFragment;
import com.velsalix.manager.filetransfer.FileTransferApplication;
import com.velsalix.manager.service.ViewerMainService;

import analytics.Analytics;
import util.AppConfig2;
import billing.BillingHelper;
import adapter.ConnectionAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.rating.AppRater;
import app.rating.AppState;
import vnc.ImageQuality;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Implements three navigator/listener interfaces so the fragments it shows can switch screens,
 * deliver a host address and confirm exit through this activity.
 */
@SuppressWarnings("deprecation")
public class LoginActivity extends AppCompatActivity implements
        SplashFragment.ConsoleNavigator,
        ConsoleFragment.ConsoleListener,
        WebAddressFragment.ConsoleNavigator {
    /**
     * Being public and static, these can be assigned from any class and outlive a single instance;
     * onCreate, connectToHost and onDestroy reset them to "", and onResume and the disconnect
     * receiver read them. onCreate must run before onResume reads connectionError, since its
     * initial value is null.
     */
    public static String connectionError, disconnectReason;
    /**
     * Raw list of ConnectionSettings filled by loadConnectionList; list row N maps to element N,
     * and the footer row sits at index size().
     */
    ArrayList connections;
    private static final Object lock = new Object();
    /**
     * serviceMessenger is non-null only while bound (set in onServiceConnected, cleared in
     * onServiceDisconnected); replyMessenger wraps the handler and is attached as replyTo on
     * outgoing messages.
     */
    private Messenger serviceMessenger, replyMessenger;
    private IncomingHandler handler;
    private ServiceConnectionImpl serviceConnection;
    private FileTransferApplication fileTransferApp;
    /**
     * The activity itself, kept so anonymous listeners can pass it to ConnectionDialog.
     */
    private Activity owner;
    private AppConfig2 sessionManager;
    /**
     * Starts at 0, so the first configuration change that reports a defined orientation always
     * reposts the ad runnables.
     */
    private int lastOrientation;
    /**
     * Assigned in setupProAd or onCreate before any runnable touches it; the runnables dereference
     * it without a null check.
     */
    private View adView;
    private ListView connectionList;
    private LoadingDialog progressDialog;
    /**
     * Blank list footer whose minimum height tracks the ad height, so the last connection row can
     * scroll clear of the ad.
     */
    private View footerView;
    private boolean isFirstLaunch = true;
    private boolean isProBuild;
    private BillingHelper billingHelper;
    private SplashFragment splashFragment;
    private ConsoleFragment consoleFragment;
    private WebAddressFragment serverSettingFragment;
    private ConnectivityManager connectivityManager;
    /**
     * Posted on adView when the user is Pro, a promo user, or billing says ads are off.
     */
    private Runnable hideAdRunnable = new Runnable() {
        @Override
        public void run() {
            adView.setVisibility(View.GONE);
        }
    };

    /**
     * Shows the ad, then sizes the footer to the ad's measured height so it reserves the same
     * space under the list; text is refreshed for the current build type.
     */
    private Runnable showAdRunnable = new Runnable() {
        @Override
        public void run() {
            adView.setVisibility(View.VISIBLE);
            footerView.setMinimumHeight(adView.getHeight());

            // Pro builds show the sale countdown; other builds show the price text.
            if (isProBuild) {
                setSaleDaysLeft();
            } else {
                if (AppState.targetGroup == 1) {
                    setAdText(getResources().getString(StringIds.proAdText), ViewIds.adTitle);
                } else {
                    setAdText(getResources().getString(StringIds.proAdText), ViewIds.adTitle);
                }
            }
        }
    };

    /**
     * Shrinks the ad title and subtitle together until each fits one line; getLineCount is 0
     * before layout, so the loop is skipped and the runnable re-queues itself until the views are
     * measured.
     */
    private Runnable fitAdTextRunnable = new Runnable() {
        @Override
        public void run() {
            TextView adTextTop = (TextView) adView
                    .findViewById(ViewIds.adTitle);
            TextView adTextBottom = (TextView) adView
                    .findViewById(ViewIds.adSubtitle);

            int topLines = adTextTop.getLineCount();
            int bottomLines = adTextBottom.getLineCount();

            // shrink both texts until each fits on a single line
            while (topLines > 1 || bottomLines > 1) {
                // Steps are 0.5 px on both views at once, so a 14 px title that wraps goes to
                // 13.5, then 13.0 and so on until both report one line.
                float newTopSize = adTextTop.getTextSize() - 0.5f;
                float newBottomSize = adTextBottom.getTextSize() - 0.5f;

                adTextTop.setTextSize(TypedValue.COMPLEX_UNIT_PX, newTopSize);
                adTextBottom.setTextSize(TypedValue.COMPLEX_UNIT_PX, newBottomSize);

                adTextTop.invalidate();
                adTextBottom.invalidate();

                topLines = adTextTop.getLineCount();
                bottomLines = adTextBottom.getLineCount();
            }

            // not laid out yet, try again later (a hidden ad is never laid out)
            if ((topLines == 0 || bottomLines == 0) && adView.getVisibility() == View.VISIBLE) {
                // A zero delay still puts the retry behind the pending layout pass on the footer's
                // message queue.
                footerView.postDelayed(fitAdTextRunnable, 0);
            }

            adTextTop.invalidate();
            adTextBottom.invalidate();
        }
    };

    private FragmentType previousFragment;
    private FragmentType currentFragment;

    /**
     * Uses startService before binding so the service keeps running after unbinding; onDestroy
     * calls stopViewerService to end it.
     */
    public void startViewerService() {
        Intent serviceIntent = new Intent(this, ViewerMainService.class);
        startService(serviceIntent);
    }
    public void stopViewerService() {
        Intent serviceIntent = new Intent(this, ViewerMainService.class);
        stopService(serviceIntent);
    }

    /**
     * Holds the activity weakly so messages still queued on the main thread don't keep a destroyed
     * activity alive; messages arriving after collection are dropped.
     */
    private static class IncomingHandler extends Handler {
        private final WeakReference activityRef;

        public IncomingHandler(LoginActivity activity) {
            activityRef = new WeakReference(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            LoginActivity activity = (LoginActivity) activityRef.get();
            if (activity != null) {
                activity.handleServiceMessage(msg);
            }
        }
    };

    private void handleServiceMessage(Message msg) {
        try {
            switch (msg.what) {
            }
        } catch (Exception e) {
        }
    }

    private class ServiceConnectionImpl implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // Wraps the binder, then sends message 1 with replyTo set so the service can answer on
            // replyMessenger; unbindFromService later sends 2 with the same replyTo.
            serviceMessenger = new Messenger(service);
            Message msg = Message.obtain(null, 1);
            msg.replyTo = replyMessenger;
            sendToService(msg);

            // Only the splash screen is told about the connection, and only if it is the screen
            // currently shown.
            if (currentFragment == FragmentType.FRAGMENT_SPLASH) {
                splashFragment.notifyServiceConnected();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // With the messenger cleared, sendToService returns false until the next connection.
            serviceMessenger = null;
        }
    }

    private void bindToService() {
        // BIND_AUTO_CREATE creates the service if it is not already running; serviceConnection
        // must be built before this call.
        bindService(new Intent(this, ViewerMainService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Replaces whatever sits in the fragment container with the instance for type and records the
     * previous and current screen. The transaction is committed asynchronously, so the new
     * fragment is attached after this method returns.
     */
    private void changeFragment(FragmentType type) {
        Log.d("Viewer", "[Main] changeFragment : " + type.toString());

        // Get a reference to FragmentManager.
        FragmentManager fragmentManager = getSupportFragmentManager();

        // Open a "Fragment Transaction".
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // If no fragment matches, the begun transaction is dropped and previous/current are left
        // unchanged.
        if (getFragment(type) == null)
            return;


        fragmentTransaction.replace(ViewIds.fragmentContainer, getFragment(type));
        fragmentTransaction.commit();

        previousFragment = currentFragment;
        currentFragment = type;
    }

    /**
     * Returns the single instance created in onCreate for each type, so a fragment is reused, not
     * recreated, on every switch; null comes back only for an unmatched type or before onCreate
     * assigns the fields.
     */
    private Fragment getFragment(FragmentType type) {
        switch(type) {
            case FRAGMENT_SPLASH:
                return splashFragment;
            case FRAGMENT_CONSOLE:
                return consoleFragment;
            case FRAGMENT_SERVER_SETTING:
                return serverSettingFragment;
            default:
                Log.d("Viewer", "[Main] get fragment error");
                return null;
        }
    }

    @Override
    public void openScreen(FragmentType type) {
        changeFragment(type);
    }

    /**
     * Every error path that calls this ends in opening DesktopActivity.
     */
    private void handleConnectError() {
        openDesktop();
    }

    public enum FragmentType {
        FRAGMENT_SPLASH,
        FRAGMENT_CONSOLE,
        FRAGMENT_SERVER_SETTING
    }

    @Override
    public void onKmsResult(String url, int bpp) {
        connectToHost(url, bpp);
    }

    private void connectToHost(String host, int bpp) {
        Analytics.logEvent("Backend", "Start To Use", "Start To Connect");

        // Clearing both strings stops onResume from acting on an error left from an earlier
        // attempt.
        connectionError = "";
        disconnectReason = "";

        String[] split = host.split(":");
        String hostname = split[0];
        int port = Integer.parseInt(split[1]);

        //Store connection into FileTransferApplication
        fileTransferApp.setHost(split[0]);
        // The application object keeps host, port and bpp (as server number) for components
        // outside this activity.
        fileTransferApp.setPort(port);
        fileTransferApp.setServerNum(bpp);

        // Builds the record with medium quality, fixed name "name" and empty or zero values for
        // the remaining fields.
        ConnectionSettings newConnection = new ConnectionSettings(hostname,
                port,
                bpp,
                ImageQuality.MEDIUM_QUALITY,
                0,
                "name",
                "",
                "",
                0,
                "",
                false);
        ConnectionsDbAdapter dbHelper = new ConnectionsDbAdapter(this);
        dbHelper.open();

        // deleteAll runs before the save, so the new connection is written into a cleared table.
        dbHelper.deleteAll();

        // The id returned by the save goes into AppState.connectionId, which onResume later uses
        // to read or update bpp and to delete the record.
        String connectionId = dbHelper.saveConnection(newConnection);

        AppState.connectionId = connectionId;
        AppState.host = hostname;
        AppState.port = port;
        AppState.bpp = bpp;
        AppState.encoderMode = 0;
        AppState.connectionName = "name";
        AppState.password = "password";

        dbHelper.close();

        // Opening the desktop is the last step, after AppState holds the new connection's details.
        openDesktop();
    }

    /**
     * Returns false when not bound or when the send throws RemoteException, true otherwise;
     * Messenger.send is one-way, so true does not mean the service has handled the message.
     */
    private boolean sendToService(Message msg) {
        if (serviceMessenger == null)
            return false;
        try {
            serviceMessenger.send(msg);
            return true;
        } catch (RemoteException e) {
            Log.d("Viewer", String.format("[Main -> Service] Send to Service <error : %s>", e.toString()));
            return false;
        }
    }

    /**
     * Reloads all connections, toggles the empty-list view, rebuilds the adapter and reinstalls
     * the click listener; onResume calls this each time it reaches the no-error path, so the
     * adapter and listener are replaced on every such resume.
     */
    private void loadConnectionList() {
        ConnectionsDbAdapter dbHelper = new ConnectionsDbAdapter(this);

        dbHelper.open();

        connections = dbHelper.getAllConnections();
        if (connections.isEmpty()) {
            findViewById(ViewIds.noConnectionsView).setVisibility(View.VISIBLE);
        } else {
            findViewById(ViewIds.noConnectionsView).setVisibility(View.GONE);
        }

        dbHelper.close();

        refreshConnectionAdapter();

        registerForContextMenu(connectionList);

        connectionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView av, View v, int position, long id) {
                // skip footer
                if ((av.getCount() - 1) != position) {
                    Analytics.logEvent("UX", "Open/Tap", "Item From Connection List");

                    ConnectionSettings conn = (ConnectionSettings) connections.get(position);

                    // The chosen connection's fields are copied into global AppState before any
                    // connection starts.
                    AppState.connectionId = conn.getId();
                    AppState.connectionName = conn.getName();
                    AppState.host = conn.getHost();

                    AppState.port = conn.getPort();
                    AppState.password = conn.getPassword();
                    AppState.encoderMode = conn.getMode();

                    Log.d("Viewer", "connection getMode : " + conn.getMode());
                    Log.d("Viewer", "connection getSshHostName : " + conn.getSshHost());
                    Log.d("Viewer", "connection getSshPassword : <hidden>");
                    Log.d("Viewer", "connection getSshUserName : " + conn.getSshUsername());
                    Log.d("Viewer", "connection getSshPortNumber : " + conn.getSshPort());

                    Log.d("Viewer", "connection getImageQuality : " + conn.getBpp());
                    Log.d("Viewer", "connection getEncoder : " + conn.getEncoder());
                    Log.d("Viewer", "connection getCursorPosition : " + conn.getDisplayState());

                    // sshExpired comes from onResume (more than one successful SSH session). An
                    // SSH connection is then switched off in memory only and opened in the edit
                    // dialog, not connected.
                    if (AppState.sshExpired && conn.isSshUsage()) {
                        conn.setSshUsage(false);
                        onConnectionContextAction(ViewIds.contextMenuEdit, position);
                    } else {
                        handleConnectError();
                    }
                }
            }
        });
    }

    /**
     * Picks which ad view to use and gives it text and a click handler that opens the sale screen;
     * Pro builds get the sale banner with a day countdown, others the free ad with a price.
     */
    private void setupProAd() {
        if (isProBuild) {
            adView = findViewById(ViewIds.proSaleAd);

            adView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // adSource is set before openSale so the sale screen can be attributed to this
                    // banner.
                    AppState.adSource = "Connection List: PRO Ad";
                    openSale();
                }
            });

            setSaleDaysLeft();
        } else {
            if (AppState.targetGroup == 1) {
                adView = findViewById(ViewIds.freeAd);

                setAdText(getResources().getString(StringIds.proAdText), ViewIds.adTitle);


            } else {
                adView = findViewById(ViewIds.freeAd);

                setAdText(getResources().getString(StringIds.proAdText), ViewIds.adTitle);
            }

            adView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logs the tap with the current target group before opening the sale.
                    Analytics.logEvent("Billing", "target-group-action-" + AppState.targetGroup, "go-pro-button");

                    AppState.adSource = "Connection List: PRO Ad";
                    openSale();
                }
            });
        }
    }

    /**
     * Acts only in Pro builds and at most once per 24 hours. The timestamp is written before the
     * "dont-show-sale" check, so a suppressed sale still uses up that day.
     */
    private void showSaleIfDue() {
        Date todayDate = new Date(System.currentTimeMillis());

        if (isProBuild) {
            SharedPreferences prefs = getSharedPreferences("PREFERENCES_STORAGE", Context.MODE_PRIVATE);
            long lastShownDate = prefs.getLong("last-shown-date", 0);

            // show at most once a day
            if (todayDate.getTime() - lastShownDate > 1000 * 60 * 60 * 24) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong("last-shown-date", todayDate.getTime());
                editor.commit();

                // Reads true on the very first showing, then stores false so later showings pass
                // false to SaleActivity.
                boolean firstTime = prefs.getBoolean("show-sale-first-time", true);
                if (firstTime) {
                    editor.putBoolean("show-sale-first-time", false);
                    editor.commit();
                }

                boolean dontShowSale = prefs.getBoolean("dont-show-sale", false);

                if (!dontShowSale) {
                    Intent saleIntent = new Intent(getApplicationContext(), SaleActivity.class);
                    saleIntent.putExtra("show-sale-first-time", firstTime);
                    saleIntent.putExtra("sale-days-left", AppRater.daysUntilDeadline());
                    startActivity(saleIntent);
                }
            }
        }
    }

    /**
     * Replaces the "|price|" placeholder with the store price from AppState or, if missing or
     * empty, the saved "PREMIUM_PRICE" (default "$2.99"); "Go PRO for |price|" becomes "Go PRO for
     * $2.99". Then queues fitAdTextRunnable to shrink the text to one line.
     */
    private void setAdText(String baseText, int target) {
        SharedPreferences prefs = getSharedPreferences("PREFERENCES_STORAGE", Context.MODE_PRIVATE);

        String displayedText = baseText;
         String price = AppState.price;
        if (price == null || "".equals(price)) {
            price = prefs.getString("PREMIUM_PRICE", "$2.99");
        }

        displayedText = displayedText.replace("|price|", price);

        ((TextView) adView
                .findViewById(target))
                .setText(displayedText);

        footerView.postDelayed(fitAdTextRunnable, 0);
    }

    /**
     * Uses the text currently in the saleDaysLeft view as the label for AppRater.formatDaysText,
     * with the device language and days to the deadline, and writes the result back into the same
     * view.
     */
    private void setSaleDaysLeft() {
        int daysLeft = AppRater.daysUntilDeadline();
        String saleLabel = ((TextView) adView
                .findViewById(ViewIds.saleDaysLeft)).getText()
                .toString();

        String saleText = AppRater.formatDaysText(Locale.getDefault().getLanguage(), saleLabel, daysLeft);

        ((TextView) adView
                .findViewById(ViewIds.saleDaysLeft))
                .setText(saleText);
    }

    /**
     * Footer height is 65 dp in pixels with integer division: at 480 dpi it is 480 * 65 / 160 =
     * 195 px.
     */
    private View createFooterView() {
        View v = new View(this);
        DisplayMetrics dm = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(dm);

        v.setMinimumHeight(dm.densityDpi * 65 / DisplayMetrics.DENSITY_DEFAULT);

        // Also publishes the screen density through AppState for other code.
        AppState.screenDensity = dm.densityDpi;

        // Not clickable, so tapping the spacer does nothing.
        v.setClickable(false);
        v.setOnLongClickListener(null);

        return v;
    }

    // Copies the connection database back from its external backup, if a backup folder exists
    private void restoreDatabaseBackup() {
        try {
                String packageName = getPackageName();

                File sd = Environment.getExternalStorageDirectory();
                File data = Environment.getDataDirectory();
                FileChannel source = null;
                FileChannel destination = null;
                // The target is the app's "rippledb" database under the data directory; the source
                // is the same file name in a backup folder on external storage.
                String currentDBPath = "//data//" + packageName + "//databases//rippledb";
                String backupDBPath = "//Remote Ripple//backup//" + "rippledb";

                File dir = new File(sd,  "//Remote Ripple//backup//");
                // Without the backup folder nothing is touched; if the folder exists but the file
                // doesn't, FileInputStream throws, and the IOException is only printed.
                if (!dir.exists()) {
                    return;
                }

                File currentDB = new File(data, currentDBPath);
                File backupDB = new File(sd, backupDBPath);
                source = new FileInputStream(backupDB).getChannel();
                destination = new FileOutputStream(currentDB).getChannel();
                // Copies the whole backup from position 0 over the current database file.
                destination.transferFrom(source, 0, source.size());
                source.close();
                destination.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a hidden panel with a 500 ms slide down from its own height above (a 300 px panel
     * starts 300 px up) and hides a shown one instantly; INVISIBLE keeps its layout space.
     */
    private void toggleSlidingView(final View panel) {
        if (panel.getVisibility() != View.VISIBLE) {
            panel.setVisibility(View.VISIBLE);

            final Animation animation = new TranslateAnimation(0, 0, -panel.getHeight(), 0);
            animation.setDuration(500);
            panel.startAnimation(animation);
        } else {
            panel.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Counts launches for the rating prompt only until the user has rated or declined for good;
     * the first-launch time is written once, when still 0.
     */
    private void incrementLaunchCount() {
        SharedPreferences prefs = getSharedPreferences(
                "PREFERENCES_STORAGE",
                Context.MODE_PRIVATE);
        if (!prefs.getBoolean(AppRater.ratedKey, false)
                && !prefs.getBoolean(AppRater.neverRateKey, false)) {
            SharedPreferences.Editor editor = prefs.edit();

            // Read and write go through the same editor commit, so the count rises by exactly one
            // per call.
            editor.putInt(AppRater.launchesCountKey, prefs.getInt(AppRater.launchesCountKey, 0) + 1);

            if (prefs.getLong(AppRater.firstLaunchKey, 0) == 0) {
                editor.putLong(AppRater.firstLaunchKey, System.currentTimeMillis());
            }

            editor.commit();
        }
    }

    /**
     * Wraps connections in a new ConnectionAdapter; the logged count subtracts 1 for the footer,
     * so 3 connections log "connections-number-3".
     */
    private void refreshConnectionAdapter() {
        ConnectionAdapter adapter = new ConnectionAdapter(LoginActivity.this,
                android.R.layout.simple_expandable_list_item_1,
                connections);
        connectionList.setAdapter(adapter);

        Analytics.logEvent("UX", "Start To Use", "connections-number-" + (connectionList.getCount() - 1));
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        // no menu for the footer
        if (((AdapterView.AdapterContextMenuInfo) menuInfo).position < connections.size()) {
            menu.add(Menu.NONE, ViewIds.contextMenuEdit, Menu.NONE, StringIds.menuEdit);
            menu.add(Menu.NONE, ViewIds.contextMenuRemove, Menu.NONE, StringIds.menuRemove);
            menu.add(Menu.NONE, ViewIds.contextMenuRemoveAll, Menu.NONE, StringIds.menuRemoveAll);
        }
    }

    /**
     * Shared by the context menu and by the expired-SSH tap path; connectionNumber indexes
     * connections as loaded most recently.
     */
    public void onConnectionContextAction(final int selectedOptionId, final int connectionNumber) {
        final ConnectionsDbAdapter connectionsDbAdapter = new ConnectionsDbAdapter(this);

        if (selectedOptionId == ViewIds.contextMenuEdit) {
            // Edit
            Analytics.logEvent("UX", "Open/Tap", "Context Menu: Edit");

            // AppState.connectionId is set to the chosen row before the dialog opens with action
            // 60.
            AppState.connectionId = ((ConnectionSettings) connections.get(connectionNumber)).getId();

            final ConnectionDialog connectionDialog = new ConnectionDialog(owner);
            connectionDialog.setAction(60);
            connectionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Result 2 leads to opening the desktop and result 3 reruns onResume, which
                    // reloads the list; other results do nothing.
                    if (connectionDialog.getResult() == 2) {
                        handleConnectError();
                    }
                    if (connectionDialog.getResult() == 3) {
                        onResume();
                    }
                }
            });
            connectionDialog.show();
        } else if (selectedOptionId == ViewIds.contextMenuRemove) {
            // Remove
            Analytics.logEvent("UX", "Open/Tap", "Context Menu: Remove");

            // Deletion waits on this prompt for the row's host and port; only result 43 removes
            // the record.
            final PortPromptDialog portPromptDialog = new PortPromptDialog(this,
                    ((ConnectionSettings) connections.get(connectionNumber)).getHost(),
                    ((ConnectionSettings) connections.get(connectionNumber)).getPort());
            portPromptDialog.show();

            portPromptDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (portPromptDialog.getResult() == 43) {
                        connectionsDbAdapter.open();
                        // connections is read at dismissal time, and the record is removed by id,
                        // not by position.
                        connectionsDbAdapter.deleteById(((ConnectionSettings) connections.get(connectionNumber)).getId());
                        connectionsDbAdapter.close();

                        onResume();
                    }
                }
            });
        } else if (selectedOptionId == ViewIds.contextMenuRemoveAll) {
            // Remove All
            Analytics.logEvent("UX", "Open/Tap", "Context Menu: Remove All");

            // Remove All deletes straight away with no prompt, then onResume refreshes the list.
            connectionsDbAdapter.open();
            connectionsDbAdapter.deleteAll();
            connectionsDbAdapter.close();
            onResume();
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The menu position is the row that was long-pressed; footer rows never reach here because
        // they get no menu.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        final int selectedOptionId = item.getItemId();
        final int connectionNumber = info.position;
        onConnectionContextAction(selectedOptionId, connectionNumber);
        // The action has already run; the return value is whatever the superclass reports.
        return super.onContextItemSelected(item);
    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        owner = this;
        sessionManager = AppConfig2.getInstance();
        fileTransferApp = (FileTransferApplication) getApplication();

        Analytics.init(this);
        // Every launch starts with automatic image quality, whatever was used before.
        AppState.imageQuality = ImageQuality.AUTO_QUALITY;
        isFirstLaunch = true;

        // Window features must be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(LayoutIds.activityLogin);

        // On API 35 and later the root is padded by the status-bar and navigation-bar heights so
        // content sits between the system bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {

            View root = findViewById(ViewIds.rootLayout);
            root.setOnApplyWindowInsetsListener((v, insets) -> {
                int statusBarHeight = insets.getInsets(WindowInsets.Type.statusBars()).top;
                int navBarHeight = insets.getInsets(WindowInsets.Type.navigationBars()).bottom;

                int statusBarColor = ContextCompat.getColor(v.getContext(), ColorIds.statusBarColor); // 상태바 색상 지정하는 부분

                v.setBackgroundColor(statusBarColor);  // 상태바 색상 지정하는 부분

                v.setPadding(0, statusBarHeight, 0, navBarHeight); // 상태바, 내비게이션바의 높이에 따라 패딩 값 조절

                return insets;
            });

            // Asks for insets now so the listener runs for the first layout.
            root.requestApplyInsets();
        }

        Window window = getWindow();

        int statusBarColor = ContextCompat.getColor(this, ColorIds.statusBarColor); // 상태바 색상 지정하는 부분
        int navBarColor = ContextCompat.getColor(this, ColorIds.navigationBarColor); // 내비게이션바 색상 지정하는 부분

        window.setStatusBarColor(statusBarColor); // 상태바 색상 지정하는 부분
        window.setNavigationBarColor(navBarColor); // 내비게이션바 색상 지정하는 부분

        WindowInsetsControllerCompat insetsController = new WindowInsetsControllerCompat(window, window.getDecorView());

        // Light status-bar appearance draws the status-bar icons dark.
        insetsController.setAppearanceLightStatusBars(true);


        // Each screen is created once here and reused by getFragment for the activity's lifetime.
        splashFragment = new SplashFragment();
        consoleFragment =  new ConsoleFragment();
        serverSettingFragment = new WebAddressFragment();

        // Both fields start at SPLASH, so after the first switch the previous screen is also
        // splash.
        previousFragment = currentFragment = FragmentType.FRAGMENT_SPLASH;
        changeFragment(currentFragment);


        // Runs on each onCreate, so recreating the activity counts as another launch.
        incrementLaunchCount();

        isProBuild = AppRater.isInRatingWindow();

        SharedPreferences prefs = getSharedPreferences("PREFERENCES_STORAGE", Context.MODE_PRIVATE);
        // The window is 7 days, 1000*60*60*24*7 = 604,800,000 ms, which fits in int. Asked 3 days
        // ago gives a sum past now, so the flag is set; the default -1 keeps the sum far below
        // now, so never-asked leaves it unset.
        if (prefs.getLong("last_time_asked_about_copy_paste", -1)
                + 1000 * 60 * 60 * 24 * 7 > System.currentTimeMillis()) {
            AppState.askedAboutCopyPaste = true;
        }

        AppState.isPromoUser = prefs.getBoolean("PROMO_USER", false);
        AppState.sshEnabled = prefs.getBoolean("accepted-ssh-demo", false);
        AppState.demoInProgress = prefs.getBoolean("suggest-low-demo", false);
        // True once 24 hours have passed since the demo started; with no stored start the default
        // is now, the difference is about 0 and the result is false.
        AppState.demoFinished = System.currentTimeMillis() - prefs.getLong("accepted-demo-start-timestamp", System.currentTimeMillis())
                > 1000 * 60 * 60 * 24;

        footerView = createFooterView();
        connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        progressDialog = new LoadingDialog(this);

        connectionList =  findViewById(ViewIds.connectionList);
        connectionList.setFocusable(false);

        // The footer is added before loadConnectionList sets any adapter, so every list count
        // includes it as the last row.
        connectionList.addFooterView(footerView);

        billingHelper = new BillingHelper(this);

        // Returning true consumes every touch on the icon; only the initial press is logged.
        findViewById(ViewIds.noConnectionIcon).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Analytics.logEvent("UX", "Open/Tap", "RR Icon in No Connection");
                }

                return true;
            }
        });

        findViewById(ViewIds.newConnectionButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logEvent("UX", "Open/Tap", "New Connection Button [+]");


                // AppState is reset so the new-connection dialog (action 80) starts without the
                // previous connection's values.
                AppState.reset();

                final ConnectionDialog connectionDialog = new ConnectionDialog(owner);
                connectionDialog.setAction(80);
                connectionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (connectionDialog.getResult() == 2) {
                            handleConnectError();
                        }
                        if (connectionDialog.getResult() == 3) {
                            onResume();
                        }
                    }
                });

                connectionDialog.show();
            }
        });

        final View helpPanel = findViewById(ViewIds.helpPanel);
        findViewById(ViewIds.helpButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSlidingView(helpPanel);

                Analytics.logEvent("UX", "Open/Tap", "Help Button [?]");
            }
        });

        helpPanel.findViewById(ViewIds.helpItem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHelp();
                helpPanel.setVisibility(View.INVISIBLE);
            }
        });

        final Context activity = this;

        helpPanel.findViewById(ViewIds.rateItem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the store page for this package; with no app to handle market: links a
                // short toast is shown instead.
                Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

                try {
                    activity.startActivity(goToMarket);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(activity, "Couldn't launch the market", Toast.LENGTH_SHORT).show();
                }

                helpPanel.setVisibility(View.INVISIBLE);

            }
        });

        helpPanel.findViewById(ViewIds.feedbackItem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(Intent.ACTION_SEND);
                // message/rfc822 limits the chooser to mail-capable apps; without any, a toast
                // reports that no email client exists.
                i.setType("message/rfc822");
                i.putExtra(Intent.EXTRA_EMAIL, new String[] {
                        "\"Sample Co.\" <support@sample.example>"
                });
                i.putExtra(Intent.EXTRA_SUBJECT, "Sample App Feedback");
                try {
                    startActivity(Intent.createChooser(i, getResources().getString(StringIds.sendFeedbackChooserTitle)));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(activity, getResources().getString(StringIds.noEmailClient), Toast.LENGTH_SHORT).show();
                }

                helpPanel.setVisibility(View.INVISIBLE);
            }
        });

        helpPanel.findViewById(ViewIds.aboutItem).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Id 2 matches no explicit case in onCreateDialog, so the default branch builds
                // the AboutDialog.
                showDialog(2);

                helpPanel.setVisibility(View.INVISIBLE);
            }
        });

        // Pro and promo users get no ad setup and no sale check; adView still points at the free
        // ad so the later ad runnables can hide it.
        if (AppState.isPro || AppState.isPromoUser) {
            adView = findViewById(ViewIds.freeAd);
        } else {
            setupProAd();

            showSaleIfDue();
        }

        Analytics.logEvent("Backend", "Start To Use", "Launched In " + (AppState.isPro ? "PRO" : "Free"));

        connectionError = "";
        disconnectReason = "";

        isProBuild = AppRater.isInRatingWindow();

        if (billingHelper == null) {
            billingHelper = new BillingHelper(this);
        }

        // The saved "PREMIUM" flag, written when PromoDialog is dismissed, decides whether billing
        // init offers in-app purchases.
        boolean showInAppOffers = prefs.getBoolean("PREMIUM", false);
        if (AppState.isPro || AppState.isPromoUser) {
            TextView title = (TextView) findViewById(ViewIds.titleText);
            title.setText(getResources().getString(StringIds.connectionListTitle));

            findViewById(ViewIds.rootLayout).invalidate();

            billingHelper.initPremium(this, true);
        } else {
            TextView title = (TextView) findViewById(ViewIds.titleText);
            title.setText(StringIds.connectionListTitle);

            billingHelper.init(showInAppOffers);
        }

        // Listen for a disconnect from a remote client. Then display a message with the reason
        IntentFilter hostDisconnectIntentFilter = new IntentFilter();
        // These three actions are the ones disconnectReceiver tells apart.
        hostDisconnectIntentFilter.addAction("remote-is-lost-bad-network");
        hostDisconnectIntentFilter.addAction("remote-is-lost-host-disconnect");
        hostDisconnectIntentFilter.addAction("remote-request-host-disconnect");

        LocalBroadcastManager.getInstance(this).registerReceiver(disconnectReceiver, hostDisconnectIntentFilter);

        // The handler and replyMessenger must exist before binding, because onServiceConnected
        // attaches replyMessenger to its first message.
        serviceConnection = new ServiceConnectionImpl();
        handler = new IncomingHandler(this);
        replyMessenger = new Messenger(handler);

        // Started first and then bound, so the service outlives the binding until onDestroy stops
        // it.
        startViewerService();
        bindToService();
    }

    /**
     * Managed dialogs: id 1 is the loading dialog, 45 the settings choice, 7 help, and any other
     * id the About dialog. The platform calls this once per id and reuses the instance, so the
     * dismiss listeners and adSource are set only on creation.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        Dialog dialog;
        switch (id) {
            case 1:
                dialog = progressDialog;
                break;
            case 45:
                final SettingsChoiceDialog settingsChoice = new SettingsChoiceDialog(this);
                dialog = settingsChoice;
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // A settings choice result of 2 sends the user to the desktop, as with the
                        // connection dialog.
                        if (settingsChoice.getResult() == 2) {
                            handleConnectError();
                        }
                    }
                });
                break;
            case 7:
                dialog = new HelpDialog(this);
                break;
            default:
                final AboutDialog aboutDialog = new AboutDialog(this, billingHelper);
                dialog = aboutDialog;
                AppState.adSource = "Connection List: About Dialog";
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // A sale requested from the About dialog opens only after the dialog is
                        // gone.
                        if (aboutDialog.isSaleRequested()) {
                            openSale();
                        }
                    }
                });
                break;
        }

        return dialog;
    }

    /**
     * Used as a hook to toggle the help panel; returning false means no options menu is shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        toggleSlidingView(findViewById(ViewIds.helpPanel));
        Analytics.logEvent("UX", "Open/Tap", "Android Main Menu Button");

        return false;
    }

    private void unbindFromService() {
        // Message 2 is sent only while connected; unbindService throws IllegalArgumentException
        // when not bound, and that exception is ignored.
        if (serviceMessenger != null) {
            Message msg = Message.obtain(null, 2);
            msg.replyTo = replyMessenger;
            sendToService(msg);
        }
        try {
            unbindService(serviceConnection);
        } catch (Exception e) {}
    }

    @Override
    protected void onDestroy() {
        Log.e("LoginActivity", "onDestroy start ------------------------->");

        // Message 102 goes out first, while the binding is still live; if not connected,
        // sendToService returns false and nothing is sent.
        sendToService(Message.obtain(null, 102));

        connectionError = "";
        disconnectReason = "";

        // The receiver registered in onCreate is removed before unbinding and stopping the
        // service.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(disconnectReceiver);

        unbindFromService();

        stopViewerService();
        super.onDestroy();

        Log.e("LoginActivity", "onDestroy end <---------------------------");
    }

    /**
     * A long press on Back is consumed on every screen; only the console reacts, by showing its
     * exit dialog, and any exception there is ignored.
     */
    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                if (currentFragment == FragmentType.FRAGMENT_CONSOLE) {
                    consoleFragment.showExitDialog();
                }
            } catch (Exception e) {}

            return true;
        } else {
            return super.onKeyLongPress(keyCode, event);
        }
    }

    private void openDesktop() {
        Intent desktopIntent = new Intent(getApplicationContext(), DesktopActivity.class);
        startActivity(desktopIntent);
    }

    private void openHelp() {
        Intent helpIntent = new Intent(getApplicationContext(), HelpActivity.class);
        startActivity(helpIntent);
    }

    /**
     * Unlike showSaleIfDue, this always marks the sale as a first showing.
     */
    private void openSale() {
        Intent saleIntent = new Intent(getApplicationContext(), SaleActivity.class);
        saleIntent.putExtra("show-sale-first-time", true);
        saleIntent.putExtra("sale-days-left", AppRater.daysUntilDeadline());
        startActivity(saleIntent);
    }

    @Override
    protected void onStart() {
        super.onStart();

        AppState.currentScreen = "connections";

        Analytics.startScreen(this, "Connection List");
    }

    @Override
    protected void onStop() {
        super.onStop();

        Analytics.stopScreen(this);
        // The billing helper is disposed on every stop.
        billingHelper.dispose();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // When promo is enabled, a long press on the new-connection button opens PromoDialog; on
        // dismissal AppState.isPro is saved as "PREMIUM" and onResume runs again.
        if (AppState.showPromo) {
            final PromoDialog promoDialog = new PromoDialog(this);
            promoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                    SharedPreferences prefs = getSharedPreferences("PREFERENCES_STORAGE", MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("PREMIUM", AppState.isPro);
                    editor.commit();

                    onResume();
                }
            });
            findViewById(ViewIds.newConnectionButton).setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    promoDialog.show();
                    return true;
                }
            });
        }

        if (!AppState.isPro && !isProBuild && !AppState.isPromoUser) {
            showSaleIfDue();
        }

        SharedPreferences prefs = getSharedPreferences("PREFERENCES_STORAGE", MODE_PRIVATE);

        // More than one successful SSH session marks SSH as expired: 2 gives true, 1 gives false.
        int successfulSshConnections = prefs.getInt("ssh-success-sessions", 0);
        AppState.sshExpired = successfulSshConnections > 1;
        Log.d("Remote", prefs.getInt("ssh-success-sessions", 0) + "; expired SSH: " + AppState.sshExpired);


        // The show-or-hide decision runs 1.5 s after resume; shouldShowAds is consulted only for
        // users who are neither Pro nor promo.
        adView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if ((AppState.isPro) || (AppState.isPromoUser)
                        || (!billingHelper.shouldShowAds())) {
                    adView.post(hideAdRunnable);
                } else {
                    adView.post(showAdRunnable);
                }
            }
        }, 1500);

        // connectionError is not cleared here, so the same branch is taken on every resume until
        // connectToHost, onCreate or onDestroy resets it. "Authentication failed" goes to the
        // desktop, but a message containing "many" falls through to the toast path.
        if ((connectionError.startsWith("Auth")
                || connectionError.startsWith("auth"))
                && !connectionError.contains("many")) {
            handleConnectError();
        } else if (connectionError.contains("IllegalArgumentException")) {
            handleConnectError();
        } else if (connectionError.startsWith(getString(StringIds.qualityErrorPrefix))) {
            ConnectionsDbAdapter db = new ConnectionsDbAdapter(this);
            db.open();

            // True when the stored bpp for the current connection is anything but low quality.
            boolean isResolutionSet = ImageQuality.LOW_QUALITY != db.getBppById(AppState.connectionId);

            db.close();

            // The first quality failure lowers the stored bpp to low and retries through the
            // desktop; if it is already low, only a fresh loading dialog is made.
            if (isResolutionSet) {
                db.open();
                db.updateBpp(AppState.connectionId, ImageQuality.LOW_QUALITY);
                db.close();

                handleConnectError();
            } else {
                progressDialog = new LoadingDialog(this);
            }
        } else {
            loadConnectionList();

            if (AppState.isPro) {
                // For Pro users the external backup is restored on the first resume only, and the
                // list is reloaded so the restored rows appear.
                if (!prefs.getBoolean("ran-once-flag", false)) {
                    restoreDatabaseBackup();

                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("ran-once-flag", true);
                    editor.commit();

                    loadConnectionList();
                }
            }

            // Empty errors and messages starting "Canceled" or "Cannot read" are not toasted.
            if (!connectionError.equals("") && !connectionError.startsWith("Canceled")
                    && !connectionError.startsWith("Cannot read")) {
                Toast.makeText(this, connectionError, Toast.LENGTH_LONG).show();
            }
        }

        // Delete-and-finish needs both flags and a real id, meaning not null, "" or "-1"; the
        // flags are cleared only when that delete runs.
        if (AppState.finishOnResume
                && AppState.deleteOnResume) {
            if ((AppState.connectionId != null)
                    && !"".equals(AppState.connectionId)
                    && !"-1".equals(AppState.connectionId)) {
                ConnectionsDbAdapter dbHelper = new ConnectionsDbAdapter(this);
                dbHelper.open();
                dbHelper.deleteById(AppState.connectionId);
                dbHelper.close();

                AppState.deleteOnResume = false;
                AppState.finishOnResume = false;

                finish();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Purchase flows launched by the billing helper return here, so every result is passed on
        // to it.
        billingHelper.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        showDialog(2);

        return true;
    }

    @Override
    public void onBackPressed() {
        // Each screen handles Back itself; exceptions are swallowed, so Back never closes the
        // activity from these three screens.
        try {
            switch (currentFragment) {
                case FRAGMENT_SPLASH:
                        splashFragment.onRetry();
                    break;
                case FRAGMENT_CONSOLE:
                        consoleFragment.handleBackPress();
                    break;
                case FRAGMENT_SERVER_SETTING:
                    serverSettingFragment.navigateToConsole();
                    break;
                default:
                    super.onBackPressed();
                    break;
            }

        } catch (Exception e) {
        }
    }

    @Override
    public void onWindowFocusChanged (boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int newOrientation = newConfig.orientation;

        // Ads are reposted only when the orientation actually changed. Unlike onResume, this path
        // ignores shouldShowAds.
        if (lastOrientation != newOrientation) {
            lastOrientation = newOrientation;

            if ((AppState.isPro) || (AppState.isPromoUser)) {
                adView.post(hideAdRunnable);
            } else {
                adView.post(showAdRunnable);
            }
        }
    }

    @Override
    public void onExitConfirmed() {
        finish();
    }

    private BroadcastReceiver disconnectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A host-requested disconnect toasts and closes the activity whatever screen is
            // showing.
            if (intent.getAction().equals("remote-request-host-disconnect")) {
                Toast.makeText(context, getResources().getString(StringIds.hostRequestedDisconnect), Toast.LENGTH_SHORT).show();
                LoginActivity.this.finish();
            } else if (intent.getAction().equals("remote-is-lost-bad-network")) {
                // Network loss and host disconnect matter only on the console. A reason starting
                // "Canceled" suppresses the pending message, and the reason is cleared either way
                // so it affects one broadcast.
                if ((currentFragment == FragmentType.FRAGMENT_CONSOLE
                     && consoleFragment != null)) {

                    if (!disconnectReason.startsWith("Canceled"))
                        consoleFragment.setPendingMessage(getResources().getString(StringIds.remoteLostBadNetwork));
                    disconnectReason = "";
                }
            } else if (intent.getAction().equals("remote-is-lost-host-disconnect")) {
                if ((currentFragment == FragmentType.FRAGMENT_CONSOLE
                        && consoleFragment != null)) {

                    if (!disconnectReason.startsWith("Canceled"))
                        consoleFragment.setPendingMessage(getResources().getString(StringIds.remoteLostHostDisconnect));
                    disconnectReason = "";
                }
            }
        }
    };
}
