/*
 * Shows a PRO upsell whose text and buttons follow the demo state held in AppState. onCreate
 * overwrites the type given to the constructor with the state it finds. There are three states:
 * not tried yet, in progress and finished, and each shows a different subset of four buttons. Try
 * and Continue set quality level 6 on the session's encoding settings, apply and flush the
 * session, and set the AppState demo flags. Try also stores the start time, which the in-progress
 * state later reads to show when the demo ends. Cancel turns the demo off, and Buy opens the
 * purchase flow.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.filetransfer.res.LayoutIds;
import app.filetransfer.res.StringIds;
import app.filetransfer.res.ViewIds;
import analytics.Analytics;
import billing.ProPurchaseLauncher;
import app.rating.AppState;
import vnc.RemoteSession;

public class TryProDialog extends Dialog {
    /**
     * The session whose encoding settings are changed by the Try and Continue buttons.
     */
    private final RemoteSession demoStore;
    private DemoType type;
    private boolean demoPending = false;

    public TryProDialog(Context context, DemoType type, RemoteSession demoStore) {
        super(context);
        this.type = type;
        this.demoStore = demoStore;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.tryProDialog);
        // demoFinished is checked first, so it wins when both the finished and in-progress flags
        // are set.
        if (AppState.demoFinished) {
            type = DemoType.TYPE_DEMO_FINISHED;
        } else if (AppState.demoInProgress) {
            type = DemoType.TYPE_DEMO_PROGRESS;
        } else {
            type = DemoType.TYPE_TRY_DEMO;
        }

        Analytics.logEvent("PRO Suggestion", "Quality Suggestion", "Try PRO dialog is shown: " + type.getLabel());


        ((TextView) findViewById(ViewIds.demoTitleText)).setText(type.getTitleRes());
        ((TextView) findViewById(ViewIds.demoMessageText)).setText(type.getMessageRes());
        // Buy is visible in every state. Try shows only before a demo, Continue only while one
        // runs, and Cancel only after it has ended.
        switch (type) {
            case TYPE_TRY_DEMO:
                findViewById(ViewIds.tryDemoButton).setVisibility(View.VISIBLE);
                findViewById(ViewIds.buyProButton).setVisibility(View.VISIBLE);
                findViewById(ViewIds.continueDemoButton).setVisibility(View.GONE);
                findViewById(ViewIds.demoCancelButton).setVisibility(View.GONE);
                break;
            case TYPE_DEMO_PROGRESS:
                findViewById(ViewIds.tryDemoButton).setVisibility(View.GONE);
                findViewById(ViewIds.buyProButton).setVisibility(View.VISIBLE);
                findViewById(ViewIds.continueDemoButton).setVisibility(View.VISIBLE);
                findViewById(ViewIds.demoCancelButton).setVisibility(View.GONE);
                SharedPreferences prefs = getContext().getSharedPreferences("PREFERENCES_STORAGE", Context.MODE_PRIVATE);
                // If no start time is stored, the current time is used instead, so the message
                // shows an end one day from now.
                Date d = new Date(prefs.getLong("accepted-demo-start-timestamp", System.currentTimeMillis()));
                // The demo ends one day after it was accepted.
                long finishDate = d.getTime() + 86400000L;
                d = new Date(finishDate);
                // The pattern gives year-month-day and 24-hour time, using the device's default
                // time zone.
                final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String date = format.format(d);
                // Replaces every "|date|" placeholder in the message text. A message without the
                // placeholder is left as it is.
                String replaced = ((TextView) findViewById(ViewIds.demoMessageText)).getText().toString().replace("|date|", date);
                ((TextView) findViewById(ViewIds.demoMessageText)).setText(replaced);
                break;
            case TYPE_DEMO_FINISHED:
                findViewById(ViewIds.tryDemoButton).setVisibility(View.GONE);
                findViewById(ViewIds.buyProButton).setVisibility(View.VISIBLE);
                findViewById(ViewIds.continueDemoButton).setVisibility(View.GONE);
                findViewById(ViewIds.demoCancelButton).setVisibility(View.VISIBLE);
                break;
        }


        // Listeners are set on all four buttons whatever the state; a button hidden with GONE
        // cannot be pressed.
        findViewById(ViewIds.tryDemoButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logEvent("PRO Suggestion", "Quality Suggestion", "Try it pressed");
                // The settings are changed, applied and flushed to the session before the AppState
                // flags are set.
                demoStore.getEncodingSettings().setQualityLevel(6);
                demoStore.getEncodingSettings().apply();
                demoStore.flush();
                AppState.demoEnabled = true;
                AppState.demoCancelled = false;
                SharedPreferences.Editor editor = getContext().getSharedPreferences("PREFERENCES_STORAGE", Context.MODE_PRIVATE).edit();
                editor.putBoolean("suggest-low-demo", true);
                // Epoch milliseconds do not depend on locale. This is the value the in-progress
                // state reads back to work out the end time.
                editor.putLong("accepted-demo-start-timestamp", Calendar.getInstance(Locale.getDefault()).getTimeInMillis());
                editor.commit();
                AppState.demoInProgress = true;
                TryProDialog.this.dismiss();
            }
        });
        findViewById(ViewIds.buyProButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logEvent("PRO Suggestion", "Quality Suggestion", "Buy PRO pressed");
                Analytics.logEvent("Billing", "Open/Tap", "Go to PRO page from Demo dialog");
                ProPurchaseLauncher.launch(getContext());
                TryProDialog.this.dismiss();
            }
        });
        // Continue does not rewrite the start time, so the end time stays one day after the first
        // acceptance.
        findViewById(ViewIds.continueDemoButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logEvent("PRO Suggestion", "Quality Suggestion", "Continue Demo pressed");
                demoStore.getEncodingSettings().setQualityLevel(6);
                demoStore.getEncodingSettings().apply();
                demoStore.flush();
                AppState.demoEnabled = true;
                AppState.demoCancelled = false;
                TryProDialog.this.dismiss();
            }
        });
        // Cancel clears demoEnabled but leaves demoInProgress and the stored preferences as they
        // are.
        findViewById(ViewIds.demoCancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logEvent("PRO Suggestion", "Quality Suggestion", "Cancel pressed");
                AppState.demoEnabled = false;
                AppState.demoCancelled = true;
                TryProDialog.this.dismiss();
            }
        });
    }

    /**
     * Each state carries its title and message string resource ids and the label used in the
     * analytics event.
     */
    public static enum DemoType {
        TYPE_TRY_DEMO(StringIds.tryDemoTitle, StringIds.tryDemoMessage, "Try Demo suggestion"),
        TYPE_DEMO_PROGRESS(StringIds.demoProgressTitle, StringIds.demoProgressMessage, "Demo in progress"),
        TYPE_DEMO_FINISHED(StringIds.demoFinishedTitle, StringIds.demoFinishedMessage, "Demo is expired");

        private int titleRes;
        private int messageRes;
        private String label;

        DemoType(int titleRes, int messageRes, String label) {
            this.titleRes = titleRes;
            this.messageRes = messageRes;
            this.label = label;
        }

        public String getLabel() {
            return label;
        }

        public int getMessageRes() {
            return messageRes;
        }

        public int getTitleRes() {
            return titleRes;
        }
    }
}
