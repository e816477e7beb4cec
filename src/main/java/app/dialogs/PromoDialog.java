package app.dialogs;

import android.app.Dialog;
import android.content.Context;

/**
 * The promo dialog of the connection list. Its caller saves "PREMIUM" when it is dismissed.
 */
public class PromoDialog extends Dialog {
    public PromoDialog(Context context) {
        super(context);
    }
}
