/*
 * Hosts a WebView that loads a stored console address and exposes a JavaScript bridge through
 * which the page sends colon-separated commands back to the app. An "RC" command fills the shared
 * AppConfig2 session with connection details and starts KmsTestTask, which contacts the host off
 * the main thread and then either shows an error dialog or hands the result to the hosting
 * activity through ConsoleListener. Other commands show messages, ask to exit, auto-fill a saved
 * login or store credentials in SharedPreferences. A floating-button menu offers server settings,
 * cache clearing and exit, and handleBackPress closes that menu, walks WebView history or asks to
 * exit. Setup order matters: onAttach stores the context and listener, then onCreateView finds the
 * views and runs setUpWebView before the first load.
 */
package com.ralrolor.core.fragment;

import app.filetransfer.res.AnimIds;
import app.filetransfer.res.LayoutIds;
import app.filetransfer.res.StyleIds;
import app.filetransfer.res.StringIds;
import app.filetransfer.res.ViewIds;

import api.ApiClient;

import dialogs.NetworkCheckDialog;
import dialogs.ProgressDialogHelper;
import dialogs.RemoteExitDialog;

import util.AppConfig;
import util.AppConfig2;
import util.DeviceUtils;

import app.net.ServerConnector;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ralrolor.core.LoginActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.net.URISyntaxException;

import org.json.JSONObject;

/**
 * The hosting activity must implement ConsoleListener. The WebView, the dialogs and the
 * preferences only exist after onCreateView has run, so public methods such as handleBackPress and
 * showExitDialog assume the view has been created.
 */
public class ConsoleFragment extends Fragment implements View.OnClickListener {
    /**
     * Set in onAttach by casting the activity. It receives connection results, requests to switch
     * screens and the confirmed exit.
     */
    private ConsoleListener consoleListener;
    private ApiClient apiClient;
    /**
     * Shared singleton that the RC bridge command fills. Host, port and mapped port are read back
     * from it to start KmsTestTask.
     */
    private AppConfig2 session;

    /**
     * Bound to the main looper. Both the background task and the bridge callbacks, which the
     * WebView invokes off the UI thread, post here so that dialog and view work runs on the UI
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * host is only derived in custom-server mode. port starts at "7000" and becomes "7001" there.
     * Both feed the session instead of the page's values when that mode is on.
     */
    private String host, port, webAddress, userId, userPassword;
    private RelativeLayout rootLayout;
    private WebView webView;
    private Animation showAnimation, hideAnimation;
    private FloatingActionButton fabMain, fabSettings, fabCache, fabExit;
    private ProgressDialogHelper progressDialog;
    private NetworkCheckDialog notifyDialog;
    private RemoteExitDialog exitDialog;
    private Context context;
    private KmsTestTask kmsTask;
    private SharedPreferences preferences;
    /**
     * Changed only by toggleFabMenu. handleBackPress reads it so that back closes an open menu
     * first.
     */
    private boolean menuOpen = false;
    /**
     * Static, so a message set through one instance is shown by whichever instance next runs
     * onResume. The empty string means nothing is pending.
     */
    public static String pendingMessage = "";

    public ConsoleFragment() {
        port = "7000";
        userId = "";
    }

    /**
     * The isAdded check stops a second copy from being shown while one is already up. Exceptions
     * from show are only printed. exitDialog is built in setUpWebView, so this needs the view to
     * have been created.
     */
    public void showExitDialog() {
        if (!exitDialog.isAdded()) {
            try {
                exitDialog.show(getParentFragmentManager(), "AppExitCheckDialog");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public interface ConsoleListener {
        void onKmsResult(String result, int viewerType);
        void openScreen(LoginActivity.FragmentType fragment);
        void onExitConfirmed();
    }

    /**
     * Takes three string parameters in order: host, port and viewer type. The last two are parsed
     * as ints, so a non-numeric value throws and ends in the generic failure dialog.
     */
    public class KmsTestTask extends AsyncTask<String, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // doInBackground runs on a worker thread, so the progress dialog is shown and
                // dismissed through mainHandler rather than directly.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null) progressDialog.show();
                    }
                });

                String host = params[0];
                int port = Integer.parseInt(params[1]);
                int viewerType = Integer.parseInt(params[2]);

                // Blocking call that returns a result string. null and the tokens ERROR1 to ERROR6
                // mean failure, and anything else is treated as success.
                String result = ServerConnector.init(host, port).connectToHost(viewerType, 0);

                // ERROR1, ERROR5 and ERROR6 each have their own message. ERROR2 to ERROR4 share
                // the generic failure text with a bracketed code, so "ERROR3" shows connect_failed
                // followed by " [0x03]". Any other non-null string goes to onKmsResult directly
                // from this worker thread, so the listener must cope with being called off the UI
                // thread.
                if (result != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog != null) progressDialog.dismiss();
                        }
                    });

                    if (result.equals("ERROR1")) {
                        showNotifyDialog(getResources().getString(StringIds.connect_error1));
                    } else if (result.equals("ERROR2")) {
                        showNotifyDialog(getResources().getString(StringIds.connect_failed) + " [0x02]");
                    } else if (result.equals("ERROR3")) {
                        showNotifyDialog(getResources().getString(StringIds.connect_failed) + " [0x03]");
                    } else if (result.equals("ERROR4")) {
                        showNotifyDialog(getResources().getString(StringIds.connect_failed) + " [0x04]");
                    } else if (result.equals("ERROR5")) {
                        showNotifyDialog(getResources().getString(StringIds.connect_error5));
                    } else if (result.equals("ERROR6")) {
                        showNotifyDialog(getResources().getString(StringIds.connect_error6));
                    } else {
                        consoleListener.onKmsResult(result, viewerType);
                    }
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (progressDialog != null) progressDialog.dismiss();
                        }
                    });

                    showNotifyDialog(getResources().getString(StringIds.connect_failed));
                }
                // The boolean only separates completed from thrown. onPostExecute merely calls
                // super, so nothing acts on it.
                return true;
            } catch (Exception e) {
                // Reached for parse failures and for exceptions thrown by the connector. The
                // progress dialog is dismissed before the generic failure message is shown.
                Log.e("Console", "KMSTest exception : " + e.getMessage());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null) progressDialog.dismiss();
                    }
                });
                showNotifyDialog(context.getResources().getString(StringIds.connect_failed));
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }

    private void applyWebAddress() {
        if (!AppConfig.isCustomServer) {
            webAddress = preferences.getString("WEB_ADDRESS", "https://admin.remoteconsole.example");
        } else {
            webAddress = preferences.getString("WEB_ADDRESS", "https://admin.remoteconsole.example");
            String[] splits = webAddress.split("//");
            if (splits.length > 1) {
                String[] hosts = splits[1].split(":");
                if (hosts.length > 1) {
                    host = hosts[0];
                } else {
                    host = splits[1];
                }

                if (host.contains("http:") || host.contains("https:")) {
                    apiClient.setBaseUrl(host);
                } else if (splits[0].equals("http:") || splits[0].equals("https:")) {
                    apiClient.setBaseUrl(splits[0] + "//" + host);
                } else {
                    apiClient.setBaseUrl(webAddress);
                }
            } else {
                host = webAddress;
                webAddress = "https://" + host;
                apiClient.setBaseUrl(webAddress);
            }
            port = "7001";
        }
    }

    /**
     * Requires context from onAttach and the views from onCreateView. session, preferences and
     * apiClient are assigned before applyWebAddress because that method reads preferences and
     * writes apiClient's base URL.
     */
    public void setUpWebView() {
        session = AppConfig2.getInstance();
        preferences = context.getSharedPreferences("PREFERENCES_LMM_STORAGE", Context.MODE_PRIVATE);
        apiClient = ApiClient.getInstance("http://netapi.remoteconsole.example");

        // The settings button is only offered in custom-server mode, the only mode in which
        // applyWebAddress derives host and port from the stored address.
        if (!AppConfig.isCustomServer) {
            fabSettings.setVisibility(View.GONE);
        }

        applyWebAddress();
        // "AndroidViewerApp" is the global name the page uses to reach the bridge, for example
        // AndroidViewerApp.setMessage("AD:quit").
        webView.addJavascriptInterface(new AndroidBridge(context), "AndroidViewerApp");
        webView.getSettings().setJavaScriptEnabled(true);
        // These two settings let window.open in the page reach onCreateWindow below instead of
        // navigating the main view.
        webView.getSettings().setSupportMultipleWindows(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        String strAgent = webView.getSettings().getUserAgentString();
        Log.e("Console", "WebView User-Agent: " + strAgent);
        // Appends " RemoteConsole" to the default user agent so that requests from this WebView
        // carry that marker.
        strAgent += " RemoteConsole";
        webView.getSettings().setUserAgentString(strAgent);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Log.e("Console", "consoleWebView onJsAlert : " + message);

                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) { }

            @Override
            public boolean onConsoleMessage(ConsoleMessage cm) {
                return super.onConsoleMessage(cm);
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean userGesture, Message resultMsg) {
                // A page window request is served by a fresh WebView in a dialog. It is returned
                // to the caller through the WebViewTransport in resultMsg, and returning true
                // reports that the window was created.
                final WebView newWebView = new WebView(view.getContext());
                newWebView.getSettings().setJavaScriptEnabled(true);
                newWebView.getSettings().setBuiltInZoomControls(true);
                newWebView.getSettings().setDisplayZoomControls(false);
                newWebView.getSettings().setSupportZoom(true);
                newWebView.getSettings().setLoadWithOverviewMode(true);
                newWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                newWebView.setInitialScale(150);

                final Dialog dialog = new Dialog(view.getContext(), StyleIds.popup_dialog);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(newWebView);
                dialog.show();
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Back first walks the popup's own history. Once there is nothing left,
                        // the popup WebView is destroyed and the dialog dismissed. Other keys are
                        // not consumed.
                        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                            if (newWebView.canGoBack()) {
                                newWebView.goBack();
                            } else {
                                newWebView.setVisibility(View.GONE);
                                newWebView.destroy();
                                dialog.dismiss();
                            }
                            return true;

                        }
                        return false;
                    }
                });

                newWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        // URLs other than http, https and javascript are parsed as intent: URIs
                        // and their data URI is opened with a VIEW intent. If no activity handles
                        // it and the intent names a package, the market details page for that
                        // package is opened. A parse failure returns false and leaves the load to
                        // the WebView.
                        if ((!request.getUrl().toString().startsWith("http://")) && (!request.getUrl().toString().startsWith("https://")) && (!request.getUrl().toString().startsWith("javascript:"))) {
                            Intent intent = null;
                            try {
                                intent = Intent.parseUri(request.getUrl().toString(), Intent.URI_INTENT_SCHEME);
                                Uri uri = Uri.parse(intent.getDataString());
                                ConsoleFragment.this.startActivity(new Intent("android.intent.action.VIEW", uri));
                                return true;
                            } catch (URISyntaxException e) {
                            } catch (ActivityNotFoundException e) {
                                if (intent == null) return false;

                                String packagename = intent.getPackage();
                                if (packagename != null) {
                                    ConsoleFragment.this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + packagename)));
                                    return true;
                                }
                            }
                            return false;
                        }

                        return super.shouldOverrideUrlLoading(view, request);
                    }
                });

                newWebView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onCloseWindow(WebView window) {
                        // Called when the popup page closes itself, for example through
                        // window.close. Only the dialog is dismissed here.
                        dialog.dismiss();
                    }
                });

                WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                transport.setWebView(newWebView);
                resultMsg.sendToTarget();
                return true;
            }
        });

        webView.setWebViewClient(new AppWebViewClient());
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                try {
                    // Hands the download to DownloadManager. The file name comes from
                    // Content-Disposition with the "attachment; filename=" prefix and the quotes
                    // removed, and getName keeps only the last path segment, so 'attachment;
                    // filename="a/report.pdf"' saves as report.pdf in public Downloads. Any
                    // exception, including a null header, shows the failure toast instead.
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                    request.setMimeType(mimeType);
                    request.addRequestHeader("User-Agent", userAgent);
                    request.setDescription("Downloading file");
                    String fileName = new File(contentDisposition.replace("attachment; filename=", "").replaceAll("\"", "")).getName();
                    request.setTitle(fileName);
                    request.allowScanningByMediaScanner();
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                    DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                    dm.enqueue(request);
                    Toast.makeText(context, getResources().getString(StringIds.download_started), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Toast.makeText(context, getResources().getString(StringIds.download_failed), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The progress dialog and the exit dialog are each created once per call of this method
        // and reused by KmsTestTask and showExitDialog.
        progressDialog = new ProgressDialogHelper(context, getResources().getString(StringIds.connecting_message), 8);
        exitDialog = new RemoteExitDialog();
        exitDialog.setCancelable(false);
        exitDialog.setTitleText(getResources().getString(StringIds.dialogTitle));
        exitDialog.setMessageText(getResources().getString(StringIds.app_exit_message));
        exitDialog.setOnConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses before notifying the activity, so the dialog is closed by the time the
                // exit handling runs.
                if (exitDialog != null) exitDialog.dismiss();

                consoleListener.onExitConfirmed();
            }
        });

        exitDialog.setOnCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (exitDialog != null) exitDialog.dismiss();
            }
        });
    }

    private class AndroidBridge {
        Context mContext;

        AndroidBridge(Context c) {
            mContext = c;
        }

        // Handles "COMMAND:arg:..." messages sent from the web page
        @JavascriptInterface
        public void setMessage(final String message) {
            // The whole command is handled on the UI thread because it reads and loads the main
            // WebView and shows dialogs.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.d("Console", "setMessage()");
                        // Commands are only acted on while the main WebView shows a page on the
                        // same host as webAddress. Otherwise the message is logged and dropped.
                        if (!isConsolePage()) {
                            Log.e("Console", "AndroidBridge setMessage ignored for page : " + webView.getUrl());
                            return;
                        }
                        // Fields are separated by ":", so a value that itself contains ":" shifts
                        // every later field. For example "RC:h:7000:u:p:d:l:relay#2:fb" splits
                        // into 9 parts.
                        String[] params = message.split("\\:");
                        if (params.length >= 1) {
                            Log.e("Console", "AndroidBridge setMessage params : [" + params[0] + "]");
                            // RC needs at least 8 parts: host, port, user, password, device,
                            // license and relay, plus an optional fallback host. In custom-server
                            // mode the page's host and port are replaced by the values derived in
                            // applyWebAddress.
                            if (params[0].equals("RC") && (params.length >= 8)) {
                                if (AppConfig.isCustomServer) {
                                    session.setHost(host);
                                    session.setPort(port);
                                } else {
                                    session.setHost(params[1]);
                                    session.setPort(params[2]);
                                }
                                session.setUserId(params[3]);
                                session.setUserPassword(params[4]);
                                session.setDeviceId(params[5]);
                                session.setLicense(params[6]);

                                // A "#n" suffix on the relay selects the server number.
                                // "relay.h#2" sets server 2 and relay "relay.h", and no '#' means
                                // server 1. A non-numeric suffix throws, and the outer catch stops
                                // the command before the task starts.
                                if (params[7].contains("#")) {
                                    int index = params[7].lastIndexOf("#");
                                    session.setServerNum(Integer.parseInt(params[7].substring(index + 1)));
                                    params[7] = params[7].substring(0, index);
                                } else {
                                    session.setServerNum(1);
                                }
                                session.setRelay(params[7]);

                                // A fallback host is only set when a ninth part is present. If
                                // setting it throws, the relay value is used instead.
                                if (params.length > 8) {
                                    try {
                                        session.setFallbackHost(params[8]);
                                    } catch (Exception e) {
                                        session.setFallbackHost(params[7]);
                                    }
                                }

                                kmsTask = new KmsTestTask();
                                // The third argument is the session's mapped port, which
                                // KmsTestTask parses as the viewer type.
                                kmsTask.execute(new String[]{session.getHost(), session.getPort(), session.getMappedPort()});

                            } else if (params[0].equals("FT")) {
                                showNotifyDialog(getResources().getString(StringIds.file_transfer_message));

                            } else if (params[0].equals("AD") && (params.length >= 2)) {
                                // Only "AD:quit" has an effect. Other AD arguments are ignored.
                                if(params[1].equals("quit")){
                                    showExitDialog();
                                }
                            } else if (params[0].equals("WEB_CHECK") && (params.length >= 3)) {
                                // "WEB_CHECK:LOADED:YES" first calls the page's LMM_MOBILE_CHECK.
                                // If a user id and password saved by WEB_AUTH are both non-empty,
                                // it pauses the UI thread for 200 ms and then calls
                                // LMM_MOBILE_LOGIN. JSONObject.quote escapes quotes and
                                // backslashes so the values stay valid JavaScript string literals.
                                if(params[1].equals("LOADED")){
                                    webView.loadUrl("javascript:LMM_MOBILE_CHECK()");
                                    Log.e("Console", "loadUrl : javascript:LMM_MOBILE_CHECK()");

                                    if(params[2].equals("YES")){
                                        userId = preferences.getString("USER_ID", "");
                                        userPassword = preferences.getString("USER_PW", "");
                                        if(!userId.equals("") && !userPassword.equals("")) {
                                            Thread.sleep(200);
                                            String callLogin ="javascript:LMM_MOBILE_LOGIN("+JSONObject.quote(userId)+","+JSONObject.quote(userPassword)+")";
                                            webView.loadUrl(callLogin);
                                        }
                                    }
                                }
                            } else if (params[0].equals("WEB_POPUP")) {
                                // The argument is Base64 of a UTF-8 URL, which is loaded in the
                                // main WebView. There is no length check, so "WEB_POPUP" without
                                // an argument throws and is only logged.
                                String receiveUrl = new  String(Base64.decode(params[1], Base64.DEFAULT), "UTF-8");
                                webView.loadUrl(receiveUrl);
                            } else if (params[0].equals("WEB_AUTH") && (params.length >= 2)) {
                                // The argument is Base64 of a JSON object with "userid" and
                                // "userpw". They are stored under USER_ID and USER_PW, the keys
                                // WEB_CHECK reads back. A missing key throws JSONException, and
                                // nothing is stored.
                                String receiveInfo = new  String(Base64.decode(params[1], Base64.DEFAULT), "UTF-8");
                                JSONObject userInfo = new JSONObject(receiveInfo);

                                String receivedUserId = userInfo.getString("userid");
                                String receivedUserPassword = userInfo.getString("userpw");
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putString("USER_ID", receivedUserId);
                                editor.putString("USER_PW", receivedUserPassword);
                                editor.apply();
                            }
                        } else {
                            Log.e("Console", "AndroidBridge setMessage params count : " + params.length);
                        }
                    } catch (Exception e) {
                        Log.e("Console", "AndroidBridge setMessage exception : " + e.getMessage());
                    }
                }
            });
        }
    }

    private boolean isConsolePage() {
        if (webView == null || webAddress == null) return false;
        String current = webView.getUrl();
        if (current == null) return false;
        String pageHost = Uri.parse(current).getHost();
        String consoleHost = Uri.parse(webAddress).getHost();
        return pageHost != null && consoleHost != null && pageHost.equalsIgnoreCase(consoleHost);
    }

    // 뒤로가기 처리
    public void handleBackPress() {
        // Back is handled in a fixed order: close an open menu, then go back in WebView history,
        // and only at the start of history ask to exit.
        if (menuOpen) {
            toggleFabMenu();
            return;
        }

        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            showExitDialog();
        }
    }
    /**
     * Writes the static field, so the message is shown by the next onResume of any instance.
     */
    public void setPendingMessage(String message) {
        pendingMessage = message;
    }

    @Override
    public void onResume() {
        // The pending message is cleared even when it isn't shown. showNotifyDialog ignores calls
        // while another notify dialog exists, so the message is dropped in that case.
        if (!pendingMessage.equals("")) {
            showNotifyDialog(pendingMessage);
            pendingMessage = "";
        }
        super.onResume();
    }

    /**
     * Only one notify dialog exists at a time. While one is showing, later messages are discarded
     * rather than queued. Confirming dismisses it and nulls the field so the next call builds a
     * new one, and exceptions from showing are logged.
     */
    public void showNotifyDialog(final String message) {
        try {
            if (notifyDialog == null) {
                notifyDialog = new NetworkCheckDialog();
                notifyDialog.setCancelable(false);
                notifyDialog.setTitleText(getResources().getString(StringIds.dialogTitle));
                notifyDialog.setMessageText(message);
                notifyDialog.setOnConfirmClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (notifyDialog != null) notifyDialog.dismiss();
                            notifyDialog = null;
                        }
                    }
                );
                notifyDialog.show(getParentFragmentManager(), "ConsoleOneBtnNotifyDialog");
            }
        } catch(Exception e) {
            Log.e("Console", "onOneBtnNotify exception : " + e.getMessage());
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // 리스너 설정
        consoleListener = (ConsoleFragment.ConsoleListener) activity;
        // The activity must implement ConsoleListener, or the cast throws ClassCastException. The
        // stored context is later used for animations, preferences, the WebView bridge and
        // dialogs.
        context = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(LayoutIds.fragment_console, container, false);
        rootLayout = view.findViewById(ViewIds.console_layout);
        webView = view.findViewById(ViewIds.console_web_view);

        // Uses the context stored in onAttach, so the fragment must be attached before its view is
        // created.
        showAnimation = AnimationUtils.loadAnimation(context, AnimIds.fab_open);
        hideAnimation = AnimationUtils.loadAnimation(context, AnimIds.fab_close);

        fabMain = view.findViewById(ViewIds.fab_main);
        fabSettings = view.findViewById(ViewIds.fab_settings);
        fabCache = view.findViewById(ViewIds.fab_cache);
        fabExit = view.findViewById(ViewIds.fab_exit);

        // 메인 FAB 클릭 리스너
        fabMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFabMenu();
            }
        });

        // 설정 FAB 클릭 리스너
        fabSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the menu first so that menuOpen and the buttons' clickable state are
                // reset before the settings screen opens.
                toggleFabMenu();
                consoleListener.openScreen(LoginActivity.FragmentType.FRAGMENT_SERVER_SETTING);
            }
        });

        // 캐시 삭제 FAB 클릭 리스너
        fabCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears history and the WebView cache, including disk files, then
                // DeviceUtils.clearWebData with a null second argument, and finally reloads the
                // current page.
                toggleFabMenu();
                webView.clearHistory();
                webView.clearCache(true);
                DeviceUtils.clearWebData(context, null);
                webView.reload();
            }
        });

        // 종료 FAB 클릭 리스너
        fabExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFabMenu();
                showExitDialog();
            }
        });

        // Must run before loadUrl because webAddress is only resolved inside setUpWebView. A
        // failure in the load block is only logged.
        setUpWebView();
        try {
            webView.getSettings().setTextZoom(100);
            webView.setBackgroundColor(Color.parseColor("#FAFAFA"));
            webView.loadUrl(webAddress);
            Log.e("Console", "loadUrl : " + webAddress);
        } catch(Exception e) {
            Log.e("Console", "consoleWebView loadUrl exception : " + e.getMessage());
        }
        return view;
    }

    private class AppWebViewClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.e("Console", "consoleWebView onReceivedError : [" + failingUrl + "][" + description + "]");
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
            // Redirect to the deprecated callback
            onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            Log.e("Console", "consoleWebView onReceivedSslError : " + error.toString());

            // The dialog offers only a cancel button, which calls handler.cancel(). No path in
            // this handler calls proceed.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(StringIds.ssl_error_message);
            builder.setNegativeButton(StringIds.ssl_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.show();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links containing that store host open in an external VIEW activity. If none exists,
            // a market details link for a fixed package is tried, and failures are swallowed.
            // Every other URL is loaded into this same WebView, and returning true in both cases
            // stops the WebView's own navigation.
            if (url.contains("play.google.com")) {
                try {
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.remoteconsole.manager")));
                    }
                } catch (Exception e) {
                }
            } else {
                webView.loadUrl(url);
            }
            Log.e("Console", "consoleWebView shouldOverrideUrlLoading :  + url []");
            return true;
        }
    }

    // FAB 메뉴 토글
    private void toggleFabMenu() {
        // Only the three secondary buttons animate. Their clickable flag follows menuOpen so that
        // hidden buttons can't receive taps, and their visibility is not changed here.
        if (menuOpen) {
            // 메뉴 숨기기
            fabSettings.startAnimation(hideAnimation);
            fabCache.startAnimation(hideAnimation);
            fabExit.startAnimation(hideAnimation);
            fabSettings.setClickable(false);
            fabCache.setClickable(false);
            fabExit.setClickable(false);
            menuOpen = false;
        } else {
            // 메뉴 보이기
            fabSettings.startAnimation(showAnimation);
            fabCache.startAnimation(showAnimation);
            fabExit.startAnimation(showAnimation);
            fabSettings.setClickable(true);
            fabCache.setClickable(true);
            fabExit.setClickable(true);
            menuOpen = true;
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
