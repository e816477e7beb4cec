/*
 * Offers three choices: open the system settings screen, improve permissions, or cancel. Open
 * Settings launches Settings.ACTION_SETTINGS for a result with request code 0 and leaves this
 * dialog open. Improve Permissions sets result 2 and dismisses, and Cancel sets result 0 and
 * cancels. Callers read the choice through getResult.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;

import app.filetransfer.res.LayoutIds;
import app.filetransfer.res.ViewIds;

public class SettingsChoiceDialog extends Dialog {

    /**
     * Starts at 0; only the Improve Permissions and Cancel buttons change it.
     */
    private int result = 0;
    private Activity activity;

    public SettingsChoiceDialog(Activity activity) {
        super(activity);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.activity = activity;
    }

    /**
     * result code of the button the user pressed
     *
     * @return result
     */
    public int getResult() {
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.settingsChoiceDialog);

        findViewById(ViewIds.openSettingsButton).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Started from the activity, not the dialog, so any result arrives in that
                // activity's onActivityResult with request code 0.
                activity.startActivityForResult(new Intent(
                        Settings.ACTION_SETTINGS), 0);

            }
        });

        findViewById(ViewIds.improvePermissionsButton).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                result = 2;
                dismiss();
            }
        });

        findViewById(ViewIds.settingsCancelButton).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                result = 0;
                cancel();
            }
        });
    }
}
