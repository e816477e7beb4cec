/*
 * An activity that only shows one dialog: a masked text field with OK and Cancel. OK, Cancel and
 * dismissing each call answer once, which broadcasts the reply and finishes the activity.
 */
package com.ralrolor.core.ui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

/**
 * Asks for the SSH password that SSHTunnelService needs ("message-type" 1988) and answers with the
 * "request-password-action" broadcast: the password, or a cancel.
 */
public class SSHPasswordDialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final EditText passwordField = new EditText(this);
		// The password variation hides the typed characters.
		passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		new AlertDialog.Builder(this)
				.setMessage("SSH password")
				.setView(passwordField)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// cancel is false and the text goes along as typed, possibly empty.
						answer(false, passwordField.getText().toString());
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						answer(true, null);
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Back or an outside tap counts as a cancel, so a reply is sent however
						// the dialog closes.
						answer(true, null);
					}
				})
				.show();
	}

	private void answer(boolean cancel, String password) {
		// The service's receiver is not exported: the broadcast goes to this package only.
		Intent intent = new Intent("request-password-action");
		intent.setPackage(getPackageName());
		intent.putExtra("cancel-password-extra", cancel);
		// Null on cancel; the receiver tells the two cases apart by the cancel flag.
		intent.putExtra("received-password-extra", password);
		sendBroadcast(intent);
		// Finishing removes the otherwise empty activity.
		finish();
	}
}
