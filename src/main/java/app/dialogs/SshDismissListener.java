/*
 * Runs when the SshProDialog opened by SshSuggestionClickListener closes. If AppState.sshEnabled
 * is now true, it checks the SSH radio and applies selectHostMode with the views the click
 * listener holds. Otherwise the radio stays unchecked, as the click listener left it.
 */
package app.dialogs;

import android.content.DialogInterface;

import app.rating.AppState;

class SshDismissListener implements DialogInterface.OnDismissListener {
    final SshSuggestionClickListener clickListener;

    SshDismissListener(SshSuggestionClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (AppState.sshEnabled) {
            clickListener.sshRadio.setChecked(true);
            clickListener.connectionDialog.selectHostMode(clickListener.hostRadio, clickListener.sshRadio, clickListener.sshHostField, clickListener.sshOptionsLayout);
        }
    }
}
