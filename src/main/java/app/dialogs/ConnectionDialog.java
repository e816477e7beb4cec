/*
 * Shows a form for adding or editing a stored connection: name, host, port, image quality and
 * optional SSH fields. The caller picks the mode with setAction before show, and onStart then
 * fills the form either blank or from the ConnectionsDbAdapter row for AppState.connectionId.
 * Connect and Save each record a result code and call validateAndSave. On success that calls
 * commitConnection, which builds a ConnectionSettings with buildConnection, writes it, updates
 * AppState's current name, host, port and id, and dismisses. pendingAction, moreOptionsShown and
 * moreOptionsVisibility are static, so they carry over between dialog instances, and AppState
 * fields serve as shared state throughout.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrolor.core.LoginActivity;
import com.ralrolor.core.ui.spinners.CustomSpinner;

import analytics.Analytics;
import app.connection.ConnectionSettings;
import app.connection.ConnectionsDbAdapter;
import app.filetransfer.res.LayoutIds;
import app.filetransfer.res.StringIds;
import app.filetransfer.res.ViewIds;
import app.ui.OptionAdapter;
import app.ui.OptionItem;
import app.ui.QualitySpinnerListener;
import encoding.EncodingType;
import app.rating.AppState;
import vnc.ImageQuality;

public class ConnectionDialog extends Dialog {

    private Activity activity;

    /**
     * Set through setAction before show. onStart treats 80 as a blank new entry and any other
     * value as an edit of AppState.connectionId. commitConnection saves only for 60 or 80;
     * for any other value it does nothing and the dialog stays open.
     */
    private static int pendingAction;
    /**
     * Set true whenever the user taps More Options and cleared only by cancel. While it is true,
     * onStart reapplies moreOptionsVisibility instead of deciding the panel state from
     * AppState.encoderMode.
     */
    private static boolean moreOptionsShown = false;
    /**
     * Last visibility of the More Options panel, either View.VISIBLE or View.GONE. The toggle and
     * onStart write it, and onStart reads it back when moreOptionsShown is true.
     */
    private static int moreOptionsVisibility;

    /**
     * onStart resets this to 0. Connect sets 2 and Save sets 3 before validation runs, so the
     * value stays 2 or 3 even when validation fails and the dialog stays open.
     */
    private int result = 0;

    private EditText nameField;
    private EditText hostField;
    private EditText portField;
    private CheckBox tightCheckBox;
    private QualitySpinnerListener qualityListener;
    private Button connectButton;
    private Button saveButton;
    private CustomSpinner qualitySpinner;
    private OptionAdapter qualityAdapter;

    /**
     * Written into portField when the host text has no colon. onStart copies it from
     * AppState.currentPort, which commitConnection sets from the last built connection.
     */
    private int defaultPort;

    public ConnectionDialog(Activity activity) {
        super(activity);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.activity = activity;
        setCanceledOnTouchOutside(true);
    }

    /**
     * Build a ConnectionSettings object from the dialog fields.
     * Encoder is seeded from the previously-loaded DB row (existing may be null
     * for first-time add, in which case a default is used).
     */
    private ConnectionSettings buildConnection(ConnectionSettings existing) {
        String host = hostField.getText().toString();
        // Both parseInt calls rely on validateAndSave having limited each port to 1 to 9 digits no
        // larger than 65535. With any other text they throw NumberFormatException.
        int port = Integer.parseInt(portField.getText().toString());
        ImageQuality bpp = qualityListener.getQuality();
        // This value goes to the constructor, but setEncoder below replaces it in both branches.
        int encoder = AppState.encoderMode;
        String name = nameField.getText().toString();

        boolean sshUsage = ((RadioButton) findViewById(ViewIds.sshRadioButton)).isChecked();
        String sshUsername = ((EditText) findViewById(ViewIds.sshUsernameField)).getText().toString();
        String sshHost = ((EditText) findViewById(ViewIds.sshHostField)).getText().toString();
        int sshPort = Integer.parseInt(((EditText) findViewById(ViewIds.sshPortField)).getText().toString());
        String sshPassword = ((EditText) findViewById(ViewIds.sshPasswordField)).getText().toString();

        ConnectionSettings cs = new ConnectionSettings(
                host, port, 0, bpp, encoder, name, sshUsername, sshHost, sshPort, sshPassword, sshUsage);
        // A stored row keeps its own encoder. A first-time add, where the id has no row, gets the
        // TIGHT encoding id.
        if (existing != null) {
            cs.setEncoder(existing.getEncoder());
        } else {
            cs.setEncoder(EncodingType.TIGHT.getId());
        }
        return cs;
    }

    /** Read current connection ID and build + save the connection. Called for both connect and save actions. */
    private void commitConnection() {
        // The current id is looked up even for a new entry; a null row just makes buildConnection
        // use the default encoder.
        String currentId = AppState.connectionId;
        // Load existing connection to seed encoder preference
        ConnectionsDbAdapter db = new ConnectionsDbAdapter(getContext());
        db.open();
        ConnectionSettings loaded = db.getConnection(currentId);
        db.close();
        ConnectionSettings cs = buildConnection(loaded);

        // These AppState fields are set before the action check, so they change even when
        // pendingAction is neither 60 nor 80 and nothing is written.
        AppState.currentName = cs.getName();
        AppState.currentHost = cs.getHost();
        AppState.currentPort = cs.getPort();

        // 60 updates the current connection, 80 stores a new one
        if (pendingAction == 60) {
            db.open();
            // The id returned here replaces connectionId; later onStart calls load by this
            // id.
            String resultId = db.upsertConnection(currentId, cs);
            AppState.connectionId = resultId;
            db.close();
            dismiss();
        } else if (pendingAction == 80) {
            db.open();
            // The returned id becomes the current id, so the next onStart in edit mode loads this
            // new row.
            AppState.connectionId = db.saveConnection(cs);
            db.close();
            dismiss();
        }
    }

    /**
     * Handle switching between host and SSH mode for the host radio buttons.
     */
    final void selectHostMode(RadioButton hostRadio, RadioButton sshRadio, View sshHostField, View sshOptionsLayout) {
        // Keeps the pair exclusive: the host radio is checked only when SSH is not. The host
        // radio's own listener handles the reverse direction.
        hostRadio.setChecked(!sshRadio.isChecked());

        if (sshRadio.isChecked()) {
            sshOptionsLayout.setVisibility(View.VISIBLE);
            // An empty host field becomes "localhost" in SSH mode, and the host radio listener
            // removes exactly that text when switching back. Setting the text also fires the host
            // watcher, which enables the buttons and sets the port to defaultPort.
            if ("".equals(hostField.getText().toString())) {
                hostField.setText("localhost");
            }
            if (getCurrentFocus() != null) {
                getCurrentFocus().clearFocus();
            }
            sshHostField.focusSearch(View.FOCUS_UP);
        }
    }

    /**
     * Connect and Save are always toggled together. The host field's watcher disables both while
     * the host text is empty.
     */
    private void setButtonsEnabled(boolean enabled) {
        connectButton.setEnabled(enabled);
        saveButton.setEnabled(enabled);
    }

    /**
     * Swaps the label between the more and less option strings and puts matching up or down arrows
     * on both the left and right sides of the button.
     */
    private void setMoreOptionsArrow(Button moreOptions, boolean expanded) {
        if (expanded) {
            moreOptions.setText(StringIds.lessOptions);
            moreOptions.setCompoundDrawablesWithIntrinsicBounds(
                    getContext().getResources().getDrawable(android.R.drawable.arrow_up_float),
                    null,
                    getContext().getResources().getDrawable(android.R.drawable.arrow_up_float),
                    null);
        } else {
            moreOptions.setText(StringIds.moreOptions);
            moreOptions.setCompoundDrawablesWithIntrinsicBounds(
                    getContext().getResources().getDrawable(android.R.drawable.arrow_down_float),
                    null,
                    getContext().getResources().getDrawable(android.R.drawable.arrow_down_float),
                    null);
        }
    }

    /** Validate fields, then either commit or show error. */
    private void validateAndSave() {
        // Checks run in order and only the first failure is reported. Each failure resets the
        // offending field (host to empty, either port to 5900) and leaves the dialog open without
        // committing.
        String port = portField.getText().toString();
        String host = hostField.getText().toString();
        String sshPort = ((EditText) findViewById(ViewIds.sshPortField)).getText().toString();
        // A port must be 1 to 9 digits and at most 65535. For example, "5901" passes, "70000"
        // fails the range check, and "" or "59a1" fail the pattern. The 9-digit cap keeps the
        // later parseInt inside int range.
        if (host.contains("'")) {
            hostField.setText("");
            Toast.makeText(getContext(), StringIds.invalidHostCharacter, Toast.LENGTH_SHORT).show();
        } else if (!port.matches("^\\d{1,9}$")
                || (port.matches("^\\d+$") && Integer.parseInt(port) > 65535)) {
            portField.setText("5900");
            Toast.makeText(getContext(), StringIds.invalidPort, Toast.LENGTH_SHORT).show();
        } else if (!sshPort.matches("^\\d{1,9}$")
                || (sshPort.matches("^\\d+$") && Integer.parseInt(sshPort) > 65535)) {
            ((EditText) findViewById(ViewIds.sshPortField)).setText("5900");
            Toast.makeText(getContext(), StringIds.invalidPort, Toast.LENGTH_SHORT).show();
        } else {
            commitConnection();
        }
    }

    @Override
    public void cancel() {
        // Only cancel clears moreOptionsShown. A dismiss after a successful save keeps it, so the
        // next onStart restores the panel as the user left it.
        moreOptionsShown = false;
        super.cancel();
    }

    @Override
    public void dismiss() {
        // Hides the soft keyboard from the host field's window before closing. Cancel passes
        // through here too, since Dialog.cancel ends in dismiss.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(hostField.getWindowToken(), 0);
        super.dismiss();
    }

    public int getResult() {
        return result;
    }

    /**
     * Stores into a static field, so the mode applies to whichever ConnectionDialog starts next.
     * It must be called before show so that onStart sees it.
     */
    public void setAction(int action) {
        pendingAction = action;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(LayoutIds.connectionDialog);
        // Listens on the activity's root view rather than the dialog, to judge from the window's
        // visible frame whether a soft keyboard is covering it.
        final View rootView = activity.findViewById(ViewIds.activityRoot);
        final View contentContainer = findViewById(ViewIds.dialogContent);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    boolean keyboardShown = false;
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        Rect f = new Rect();
                        rootView.getWindowVisibleDisplayFrame(r);
                        contentContainer.getWindowVisibleDisplayFrame(f);

                        int rootHeight = rootView.getRootView().getHeight();
                        // heightDiff is the part of the screen height missing from the visible
                        // frame. Example: rootHeight 1920 with a visible frame 1100 high gives
                        // 820, which counts as a keyboard. effectiveMax is then 1920 - 820 - 20 =
                        // 1080, so content measured at 1300 is capped to 1080.
                        int heightDiff = rootHeight
                                - (r.bottom - r.top);
                        // A diff equal to the full height means the visible frame has zero height;
                        // the layout is then left untouched.
                        if (heightDiff != rootHeight) {
                            keyboardShown = heightDiff > 100; // if more than 100 pixels, its probably a keyboard...
                            if (keyboardShown) {
                                int maxHeight = contentContainer.getMeasuredHeight();
                                int effectiveMax = rootHeight - heightDiff - 20;
                                if (maxHeight > effectiveMax) {
                                    contentContainer.setLayoutParams(new FrameLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, effectiveMax));
                                    return;
                                }
                            }
                            // With no keyboard, or when the content already fits, the container
                            // goes back to wrapping its content.
                            contentContainer.setLayoutParams(new FrameLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
                        }
                    }
                });

        SharedPreferences prefs = activity.getSharedPreferences("PREFERENCES_STORAGE", Context.MODE_PRIVATE);
        int successSessionsCount = prefs.getInt("ssh-success-sessions", 0);
        // More than one successful SSH session in preferences (for example 2) marks SSH as
        // expired. onStart and SshSuggestionClickListener both check this flag.
        AppState.sshExpired = successSessionsCount > 1;

        nameField = (EditText) findViewById(ViewIds.nameField);
        hostField = (EditText) findViewById(ViewIds.hostField);
        portField = (EditText) findViewById(ViewIds.portField);
        tightCheckBox = (CheckBox) findViewById(ViewIds.tightCheckBox);

        final Button moreOptions = (Button) findViewById(ViewIds.moreOptionsButton);

        moreOptions.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Analytics.logEvent("UX", "Open/Tap", "Edit Connection: More Options");

                View moreOptionsLayout = findViewById(ViewIds.moreOptionsLayout);

                // Set on every tap, whichever way the panel toggles, so later onStart calls
                // restore the saved visibility.
                moreOptionsShown = true;

                if (moreOptionsLayout.getVisibility() == View.GONE) {
                    // The window is resized to wrap its content before the panel appears. The
                    // scroll to the bottom is posted so that it runs after the next layout pass.
                    getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    moreOptionsLayout.setVisibility(View.VISIBLE);
                    setMoreOptionsArrow(moreOptions, true);

                    final ScrollView scrollView = (ScrollView) findViewById(ViewIds.dialogScrollView);
                    scrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    });
                    moreOptionsVisibility = View.VISIBLE;
                } else {
                    moreOptionsLayout.setVisibility(View.GONE);
                    setMoreOptionsArrow(moreOptions, false);
                    if (getCurrentFocus() != null) {
                        getCurrentFocus().clearFocus();
                    }
                    hostField.focusSearch(View.FOCUS_UP);
                    moreOptionsVisibility = View.GONE;
                }

            }
        });

        final RadioButton hostRadioButton = (RadioButton) findViewById(ViewIds.hostRadioButton);
        final RadioButton sshRadioButton = (RadioButton) findViewById(ViewIds.sshRadioButton);
        final EditText sshHostField = (EditText) findViewById(ViewIds.sshHostField);
        final View sshOptionsLayout = findViewById(ViewIds.sshOptionsLayout);

        hostRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // Checking the host radio unchecks SSH. Together with selectHostMode, this keeps
                // exactly one of the two checked.
                sshRadioButton.setChecked(!isChecked);
                if (isChecked) {
                    sshOptionsLayout.setVisibility(View.GONE);
                    // Only the "localhost" text that selectHostMode inserts is removed; any other
                    // host the user typed is kept.
                    if ("localhost".equals(hostField.getText().toString())) {
                        hostField.setText("");
                    }
                    if (getCurrentFocus() != null) {
                        getCurrentFocus().clearFocus();
                    }
                    hostField.focusSearch(View.FOCUS_UP);

                    contentContainer.setLayoutParams(new FrameLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
                }
            }
        });

        // Pro users, or a locked SSH state, get a plain checked-change listener. Everyone else
        // gets SshSuggestionClickListener, which may show HelpDialog or SshProDialog instead of
        // switching to SSH.
        if (AppState.isPro || AppState.sshLocked) {
            findViewById(ViewIds.sshProIndicator).setVisibility(View.GONE);
            sshRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    selectHostMode(hostRadioButton, sshRadioButton, sshHostField, sshOptionsLayout);
                    contentContainer.setLayoutParams(new FrameLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
                }
            });
        } else {
            findViewById(ViewIds.sshProIndicator).setVisibility(View.VISIBLE);
            sshRadioButton
                    .setOnClickListener(new SshSuggestionClickListener(this, sshRadioButton, contentContainer, hostRadioButton, sshHostField, sshOptionsLayout));
        }

        tightCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // encoderMode is 2 when checked and 0 when not. onStart reads it back to set this
                // box and to decide whether More Options opens expanded.
                if (isChecked) {
                    AppState.encoderMode = 2;
                } else {
                    AppState.encoderMode = 0;
                }
            }
        });

        qualitySpinner = (CustomSpinner) findViewById(ViewIds.qualitySpinner);
        qualitySpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Button click event started - after this ACTION_UP should come
                    Log.d("RemoteRipple. NewConnectionDialog", "Clicked on Quality Spinner");
                    Analytics.logEvent("UX", "Open/Tap",
                            "Edit Connection: More Options");
                }
                return false;    // false so that the spinner still handles the touch itself
            }

        });

        // onStart selects these options by position 0 to 4, for auto, low, medium, high and ultra
        // quality.
        qualityAdapter = new OptionAdapter(activity,
                android.R.layout.simple_spinner_item,
                OptionItem.createQualityOptions(activity.getResources()));

        qualitySpinner.setAdapter(qualityAdapter);
        // The listener keeps the selected quality, which buildConnection reads when saving.
        qualityListener = new QualitySpinnerListener();
        qualitySpinner.setOnItemSelectedListener(qualityListener);

        connectButton = (Button) findViewById(ViewIds.connectButton);
        saveButton = (Button) findViewById(ViewIds.saveButton);

        hostField.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Runs on every edit, so an empty host disables Connect and Save before any
                // validation happens.
                setButtonsEnabled(!"".equals(s.toString()));
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void afterTextChanged(Editable s) {
                // The port field follows the host text. After "::" the rest is copied as a full
                // port, so "myhost::5901" gives 5901. After a single colon, one or two digits are
                // padded onto 59, so "myhost:1" gives 5901 and "myhost:12" gives 5912; longer text
                // is copied as is. With no colon the port reverts to defaultPort.
                String addr = hostField.getText().toString();
                if (addr.contains("::")) {
                    String port = addr.substring(addr.lastIndexOf("::") + 2);
                    portField.setText(port);
                } else if (addr.contains(":")) {
                    String port = addr.substring(addr.lastIndexOf(":") + 1);
                    if (port.length() == 1) {
                        port = "590" + port;
                    } else if (port.length() == 2) {
                        port = "59" + port;
                    }
                    portField.setText(port);
                } else
                    portField.setText("" + defaultPort);

            }
        });

        connectButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Analytics.logEvent("UX", "Open/Tap",
                        "Edit Connection: Connect Button");
                // An empty connectionError makes PasswordPromptDialog show its default prompt
                // rather than an old error.
                LoginActivity.connectionError = "";
                result = 2;
                validateAndSave();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Analytics.logEvent("UX", "Open/Tap",
                        "Edit Connection: Save Button");
                result = 3;
                validateAndSave();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Every show starts from result 0, so a dialog closed without Connect or Save reports 0.
        result = 0;

        if (pendingAction != 80) {
            ((TextView) findViewById(ViewIds.dialogTitle)).setText(StringIds.editConnectionTitle);
            ConnectionsDbAdapter db = new ConnectionsDbAdapter(getContext());
            db.open();
            // If no row exists for the id, the form keeps whatever text it held from its last
            // show.
            ConnectionSettings connection = db.getConnection(AppState.connectionId);
            db.close();
            if (connection != null) {
                nameField.setText(connection.getName());
                // hostField is set before portField, so the port the host watcher derives is then
                // overwritten by the stored port.
                hostField.setText(connection.getHost());
                portField.setText("" + connection.getPort());

                // When SSH is expired, the SSH flag is cleared on the loaded object only, not in
                // the database, so the form opens in host mode. HelpDialog is posted with a 500 ms
                // delay.
                if (AppState.sshExpired && connection.isSshUsage()) {
                    connection.setSshUsage(false);
                    findViewById(ViewIds.sshProIndicator).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            HelpDialog helpDialog = new HelpDialog(getContext());
                            helpDialog.show();
                        }
                    }, 500);
                }
                ((RadioButton) findViewById(ViewIds.sshRadioButton)).setChecked(connection.isSshUsage());
                ((RadioButton) findViewById(ViewIds.hostRadioButton)).setChecked(!connection.isSshUsage());
                findViewById(ViewIds.sshOptionsLayout).setVisibility(
                        connection.isSshUsage() ? View.VISIBLE : View.GONE);

                // Null SSH strings and a zero SSH port leave the matching fields unchanged.
                if (connection.getSshHost() != null) {
                    ((EditText) findViewById(ViewIds.sshHostField)).setText(connection.getSshHost());
                }
                if (connection.getSshPort() != 0) {
                    ((EditText) findViewById(ViewIds.sshPortField)).setText("" + connection.getSshPort());
                }
                if (connection.getSshUsername() != null) {
                    ((EditText) findViewById(ViewIds.sshUsernameField)).setText(connection.getSshUsername());
                }
                if (connection.getSshPassword() != null) {
                    ((EditText) findViewById(ViewIds.sshPasswordField)).setText(connection.getSshPassword());
                }
                AppState.currentQuality = connection.getBpp();
                qualityListener.setQuality(connection.getBpp());
                // Spinner positions are low 1, medium 2, high 3 and ultra 4; any other quality,
                // auto included, selects 0. Each choice is also logged.
                switch (AppState.currentQuality) {
                    case LOW_QUALITY:
                        qualitySpinner.setSelection(1);
                        Analytics.logEvent("Settings", "Start To Use",
                                "Low Quality");
                        break;
                    case MEDIUM_QUALITY:
                        qualitySpinner.setSelection(2);
                        Analytics.logEvent("Settings", "Start To Use",
                                "Medium Quality");
                        break;
                    case HIGH_QUALITY:
                        qualitySpinner.setSelection(3);
                        Analytics.logEvent("Settings", "Start To Use",
                                "High Quality");
                        break;
                    case ULTRA_QUALITY:
                        qualitySpinner.setSelection(4);
                        Analytics.logEvent("Settings", "Start To Use",
                                "Ultra Quality");
                        break;
                    default:
                        qualitySpinner.setSelection(0);
                        Analytics.logEvent("Settings", "Start To Use",
                                "Auto Quality");
                        break;
                }
            }

        } else {
            ((TextView) findViewById(ViewIds.dialogTitle)).setText(StringIds.newConnectionTitle);
            // A new entry resets the stored quality to auto and empties the text fields. Emptying
            // hostField also disables Connect and Save through the watcher.
            qualityListener.setQuality(ImageQuality.AUTO_QUALITY);
            nameField.setText("");
            hostField.setText("");
            portField.setText("");

            findViewById(ViewIds.sshOptionsLayout).setVisibility(View.GONE);
        }

        // The box mirrors the shared encoderMode. Setting it fires the checkbox listener, which
        // writes the same value back.
        tightCheckBox.setChecked((AppState.encoderMode == 2));

        // Read by the host watcher whenever the host text has no colon.
        defaultPort = AppState.currentPort;

        hostField.setEnabled(true);
        // Until the user toggles More Options, the panel opens expanded only when encoderMode is
        // non-zero. After a toggle, the stored visibility is reapplied and the view is scrolled to
        // the bottom.
        if (!moreOptionsShown) {
            if (AppState.encoderMode != 0) {
                findViewById(ViewIds.moreOptionsLayout).setVisibility(View.VISIBLE);
                setMoreOptionsArrow((Button) findViewById(ViewIds.moreOptionsButton), true);

                final ScrollView scrollView = (ScrollView) findViewById(ViewIds.dialogScrollView);
                scrollView.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
                moreOptionsVisibility = View.VISIBLE;
            } else {
                findViewById(ViewIds.moreOptionsLayout).setVisibility(View.GONE);
                setMoreOptionsArrow((Button) findViewById(ViewIds.moreOptionsButton), false);
                moreOptionsVisibility = View.GONE;
            }
        } else {
            findViewById(ViewIds.moreOptionsLayout).setVisibility(moreOptionsVisibility);
            setMoreOptionsArrow((Button) findViewById(ViewIds.moreOptionsButton), moreOptionsVisibility == View.VISIBLE);
            final ScrollView scrollView = (ScrollView) findViewById(ViewIds.dialogScrollView);
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    // Push the scroll to the bottom
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        }
    }

}
