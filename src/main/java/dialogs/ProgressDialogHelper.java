package dialogs;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A spinning "please wait" dialog with one message.
 */
public class ProgressDialogHelper extends ProgressDialog {

	/**
	 * Callers pass 8 as mode; it does not change the dialog.
	 */
	public ProgressDialogHelper(Context context, String message, int mode) {
		super(context);
		setMessage(message);
	}
}
