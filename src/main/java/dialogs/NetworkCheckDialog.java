/*
 * Builds a one-button AlertDialog from a title, message and listener set before it is shown. Once
 * shown, it sends the OK button's clicks to that listener instead of letting the button dismiss
 * the dialog.
 */
package dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import app.filetransfer.res.StringIds;

/**
 * A notice with one button. The listener gets the press and closes the dialog itself.
 */
public class NetworkCheckDialog extends DialogFragment {
	private String titleText;
	private String messageText;
	private View.OnClickListener confirmListener;

	public void setTitleText(String titleText) {
		this.titleText = titleText;
	}

	public void setMessageText(String messageText) {
		this.messageText = messageText;
	}

	public void setOnConfirmClickListener(View.OnClickListener listener) {
		this.confirmListener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(requireContext())
				.setTitle(titleText)
				.setMessage(messageText)
				.setPositiveButton(StringIds.ok, null)
				.create();
	}

	@Override
	public void onStart() {
		// super.onStart() shows the dialog and so creates its buttons. The listener goes on the
		// button, not the builder, so a press does not dismiss the dialog.
		super.onStart();
		((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(confirmListener);
	}
}
