package dialogs;

import android.app.Dialog;
import android.content.Context;

/**
 * The dialog for id 1 of DesktopActivity.onCreateDialog. Nothing in the app opens it.
 */
public class InfoDialog extends Dialog {
	public InfoDialog(Context context) {
		super(context);
	}
}
