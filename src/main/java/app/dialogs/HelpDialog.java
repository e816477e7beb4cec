package app.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import app.filetransfer.res.StringIds;

/**
 * Shown when a PRO feature is picked without PRO: tells that it needs PRO.
 */
public class HelpDialog extends AlertDialog {
	public HelpDialog(Context context) {
		super(context);
		setMessage(context.getString(StringIds.proFeatureMessage));
		setButton(BUTTON_POSITIVE, context.getString(StringIds.ok), (DialogInterface.OnClickListener) null);
	}
}
