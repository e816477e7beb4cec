package app.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import app.filetransfer.res.StringIds;
import app.rating.AppState;

/**
 * Shown when a PRO feature is picked without PRO: the PRO offer with its price.
 */
public class HelpDialog extends AlertDialog {
    public HelpDialog(Context context) {
        super(context);
        setMessage(proOffer(context));
        setButton(BUTTON_POSITIVE, context.getString(StringIds.ok), (DialogInterface.OnClickListener) null);
    }

    /**
     * The PRO ad text with the price: AppState.price, else the stored "PREMIUM_PRICE", else "$2.99".
     */
    static String proOffer(Context context) {
        String price = AppState.price;
        if (price == null || "".equals(price)) {
            price = context.getSharedPreferences("PREFERENCES_STORAGE", Context.MODE_PRIVATE).getString("PREMIUM_PRICE", "$2.99");
        }
        return context.getString(StringIds.proAdText).replace("|price|", price);
    }
}
