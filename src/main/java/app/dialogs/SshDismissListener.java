package app.dialogs;

import android.content.DialogInterface;

import app.rating.AppState;

class SshDismissListener implements DialogInterface.OnDismissListener {
    final SshSuggestionClickListener l;

    SshDismissListener(SshSuggestionClickListener l) {
        this.l = l;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // SSH is selected only if it became enabled while the pro dialog was open.
        if (AppState.sshEnabled) {
            l.sshRadio.setChecked(true);
            l.writeConnectionDialog.selectHostMode(l.hostRadio, l.sshRadio, l.sshHostField, l.sshOptionsLayout);
        }
    }
}
