package dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import app.filetransfer.res.StringIds;

/**
 * Asks to confirm leaving. The listeners get the pressed button and close the dialog themselves.
 */
public class RemoteExitDialog extends DialogFragment {
	private String titleText;
	private String messageText;
	private View.OnClickListener confirmListener;
	private View.OnClickListener cancelListener;

	public void setTitleText(String titleText) {
		this.titleText = titleText;
	}

	public void setMessageText(String messageText) {
		this.messageText = messageText;
	}

	public void setOnConfirmClickListener(View.OnClickListener listener) {
		this.confirmListener = listener;
	}

	public void setOnCancelClickListener(View.OnClickListener listener) {
		this.cancelListener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(requireContext())
				.setTitle(titleText)
				.setMessage(messageText)
				.setPositiveButton(StringIds.ok, null)
				.setNegativeButton(StringIds.cancel, null)
				.create();
	}

	@Override
	public void onStart() {
		super.onStart();
		AlertDialog dialog = (AlertDialog) getDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(confirmListener);
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(cancelListener);
	}
}
