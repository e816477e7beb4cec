/*
 * Handles taps on the SSH radio for users who are neither pro nor in the SSH-locked state. It
 * holds the ConnectionDialog and its views so that both it and the SshDismissListener it creates
 * can switch the form to SSH mode. Depending on AppState it shows HelpDialog, switches to SSH at
 * once, or opens SshProDialog.
 */
package app.dialogs;

import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import app.rating.AppState;

class SshSuggestionClickListener implements View.OnClickListener {
    final ConnectionDialog connectionDialog;
    final RadioButton sshRadio;
    final View contentContainer;
    final RadioButton hostRadio;
    final EditText sshHostField;
    final View sshOptionsLayout;

    SshSuggestionClickListener(ConnectionDialog connectionDialog, RadioButton sshRadio, View contentContainer, RadioButton hostRadio, EditText sshHostField, View sshOptionsLayout) {
        this.connectionDialog = connectionDialog;
        this.sshRadio = sshRadio;
        this.contentContainer = contentContainer;
        this.hostRadio = hostRadio;
        this.sshHostField = sshHostField;
        this.sshOptionsLayout = sshOptionsLayout;
    }

    @Override
    public void onClick(View v) {
        AppState.sshSuggestionSource = "Connections: PRO suggestion for SSH";
        // An expired state is checked first, so it shows help even when sshEnabled is set. The
        // radio is unchecked in the expired and not-enabled branches because a RadioButton checks
        // itself on click before this listener runs.
        if (AppState.sshExpired) {
            sshRadio.setChecked(false);
            HelpDialog helpDialog = new HelpDialog(connectionDialog.getContext());
            helpDialog.show();
        } else if (AppState.sshEnabled) {
            sshRadio.setChecked(true);
            contentContainer.setLayoutParams(new FrameLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
            connectionDialog.selectHostMode(hostRadio, sshRadio, sshHostField, sshOptionsLayout);
        } else if (!AppState.sshEnabled && !AppState.sshExpired) {
            sshRadio.setChecked(false);
            Dialog billingDialog = new SshProDialog(connectionDialog.getContext());
            billingDialog.show();

            // The dismiss listener checks sshEnabled again when SshProDialog closes, so SSH mode
            // turns on only if it became enabled while that dialog was open.
            billingDialog.setOnDismissListener(new SshDismissListener(this));
        }
    }
}
