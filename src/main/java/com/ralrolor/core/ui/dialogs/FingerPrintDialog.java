package com.ralrolor.core.ui.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import app.connection.ConnectionsDbAdapter;
import app.rating.AppState;

/**
 * Asks SSHTunnelService's question about the SSH host key ("finger-print"; "finger-print-state"
 * 121 unknown host, 12 changed key) and answers with the "finger-print-action" broadcast. An
 * accepted key is stored for the current connection, so the next connect does not ask.
 */
public class FingerPrintDialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String fingerPrint = getIntent().getStringExtra("finger-print");
		String message = getIntent().getIntExtra("finger-print-state", 121) == 12
				? "The SSH host key has changed!" : "Unknown SSH host key.";
		new AlertDialog.Builder(this)
				.setMessage(message + "\n" + fingerPrint + "\nAccept it?")
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ConnectionsDbAdapter db = new ConnectionsDbAdapter(FingerPrintDialog.this);
						db.open();
						db.updateSshFingerprint(AppState.connectionId, fingerPrint);
						db.close();
						answer(true);
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						answer(false);
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						answer(false);
					}
				})
				.show();
	}

	private void answer(boolean accept) {
		// The service's receiver is not exported: the broadcast goes to this package only.
		Intent intent = new Intent("finger-print-action");
		intent.setPackage(getPackageName());
		intent.putExtra("finger-print-action-accept", accept);
		sendBroadcast(intent);
		finish();
	}
}
