/*
 * Prompts for a password, with an option to remember it. onCreate shows either a default message
 * in gray or the pending LoginActivity.connectionError in red, then clears that error. OK stores
 * the text in AppState.password, records the checkbox and sets confirmed before dismissing; Cancel
 * only dismisses. A focus listener shows the keyboard when the password field gains focus and
 * hides it when the field loses focus.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrolor.core.LoginActivity;

import app.filetransfer.res.LayoutIds;
import app.filetransfer.res.StringIds;
import app.filetransfer.res.ViewIds;
import app.rating.AppState;

/**
 * After dismissal, callers read isConfirmed, isRememberPassword and AppState.password.
 * Cancel and back leave confirmed false.
 */
public class PasswordPromptDialog extends Dialog {

    /**
     * Updated only when OK is pressed, so it stays false after Cancel or back.
     */
    private boolean rememberPassword = false;
    private boolean confirmed;

    public PasswordPromptDialog(Context context) {
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * The password goes into the shared AppState.password, where it remains after the dialog
     * closes. confirmed is set before dismiss, so code reading it on dismissal already sees true.
     */
    private void savePassword() {
        String password = ((EditText) findViewById(ViewIds.passwordField)).getText()
                .toString();
        rememberPassword = ((CheckBox) findViewById(ViewIds.rememberPasswordCheckBox)).isChecked();

        AppState.password = password;

        confirmed = true;

        InputMethodManager imm = (InputMethodManager)  getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(findViewById(ViewIds.passwordField).getWindowToken(), 0);

        dismiss();
    }

    /**
     *
     * @return true when user pressed 'OK'
     */
    public boolean isConfirmed() {
        return confirmed;
    }

    /**
     *
     * @return true if user selected to remember password
     */
    public boolean isRememberPassword() {
        return rememberPassword;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.passwordPromptDialog);

        if ("".equals(LoginActivity.connectionError)) {
            ((TextView) findViewById(ViewIds.passwordMessage))
                    .setText(StringIds.passwordPromptMessage);
            ((TextView) findViewById(ViewIds.passwordMessage))
                    .setTextColor(Color.GRAY);
        } else {
            ((TextView) findViewById(ViewIds.passwordMessage))
                    .setText(LoginActivity.connectionError);
            ((TextView) findViewById(ViewIds.passwordMessage))
                    .setTextColor(Color.RED);
        }
        // Clearing the error means each error is shown once; the next prompt shows the default
        // message unless a new error has been set.
        LoginActivity.connectionError = "";

        // Starts false here, and only savePassword sets it to true.
        confirmed = false;

        ((Button) findViewById(ViewIds.passwordOkButton))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        savePassword();
                    }
                });

        ((Button) findViewById(ViewIds.passwordCancelButton))
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Dismisses without touching confirmed, rememberPassword or
                        // AppState.password.
                        dismiss();
                    }
                });

        final EditText passwordField = (EditText) findViewById(ViewIds.passwordField);
        passwordField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus, the request to show the keyboard is delayed by 200 ms. On loss of
                // focus, the hide is posted to run after the current event.
                if (hasFocus && passwordField.isEnabled() && passwordField.isFocusable()) {
                    passwordField.requestFocus();
                    passwordField.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(passwordField, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }, 200);
                } else {
                    passwordField.post(new Runnable() {
                        @Override
                        public void run() {
                            InputMethodManager imm =  (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(passwordField.getWindowToken(), 0);
                        }
                    });
                }
            }
        });

    }
}
