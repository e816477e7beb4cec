package dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import app.filetransfer.res.StringIds;

/**
 * Asks to confirm leaving: the notice with a Cancel button beside OK. The listeners get the
 * pressed button and close the dialog themselves.
 */
public class RemoteExitDialog extends NetworkCheckDialog {
	private View.OnClickListener cancelListener;

	public void setOnCancelClickListener(View.OnClickListener listener) {
		this.cancelListener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog dialog = (AlertDialog) super.onCreateDialog(savedInstanceState);
		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, getText(StringIds.cancel), (DialogInterface.OnClickListener) null);
		return dialog;
	}

	@Override
	public void onStart() {
		super.onStart();
		((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(cancelListener);
	}
}
