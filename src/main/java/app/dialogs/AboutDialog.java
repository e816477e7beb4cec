package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import app.filetransfer.res.StringIds;
import billing.BillingHelper;

/**
 * The app's name and version, with a button to the PRO offer (SaleActivity). After it is dismissed,
 * isSaleRequested tells whether that button was pressed.
 */
public class AboutDialog extends AlertDialog {
    private boolean saleRequested = false;

    public AboutDialog(Activity activity, BillingHelper billingHelper) {
        super(activity);
        setTitle(activity.getApplicationInfo().loadLabel(activity.getPackageManager()));
        try {
            setMessage(activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
        }
        setButton(BUTTON_POSITIVE, activity.getString(StringIds.ok), (DialogInterface.OnClickListener) null);
        setButton(BUTTON_NEUTRAL, HelpDialog.proOffer(activity), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                saleRequested = true;
            }
        });
    }

    public boolean isSaleRequested() {
        return saleRequested;
    }
}
