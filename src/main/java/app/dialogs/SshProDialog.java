/*
 * Offers SSH as a PRO feature with two choices. Trying it sets AppState.sshEnabled and records the
 * acceptance under "accepted-ssh-demo" in the "PREFERENCES_STORAGE" preferences. Buying opens the
 * purchase flow through ProPurchaseLauncher. Both buttons close the dialog, and an analytics event
 * is logged when the dialog is shown and on each press.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import app.filetransfer.res.LayoutIds;
import app.filetransfer.res.ViewIds;
import analytics.Analytics;
import billing.ProPurchaseLauncher;
import app.rating.AppState;

public class SshProDialog extends Dialog {
    public SshProDialog(Context context) {
        super(context);
        // The window feature must be requested before onCreate sets the content view.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.sshProDialog);
        Analytics.logEvent("PRO Suggestion", "SSH Suggestion", "Try PRO dialog is shown");
        findViewById(ViewIds.tryDemoButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logEvent("PRO Suggestion", "SSH Suggestion", "Try it pressed");
                AppState.sshEnabled = true;
                SharedPreferences.Editor editor = getContext().getSharedPreferences("PREFERENCES_STORAGE", Context.MODE_PRIVATE).edit();
                editor.putBoolean("accepted-ssh-demo", true);
                // commit writes synchronously, so the flag is on disk before the dialog closes.
                editor.commit();
                SshProDialog.this.dismiss();
            }
        });

        findViewById(ViewIds.buyProButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.logEvent("PRO Suggestion", "SSH Suggestion", "Buy PRO pressed");
                ProPurchaseLauncher.launch(getContext());
                SshProDialog.this.dismiss();
            }
        });
    }

}
