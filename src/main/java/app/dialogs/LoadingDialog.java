package app.dialogs;

import android.app.ProgressDialog;
import android.content.Context;

import app.filetransfer.res.StringIds;

/**
 * The connection list's "please wait" dialog (dialog id 1).
 */
public class LoadingDialog extends ProgressDialog {
    public LoadingDialog(Context context) {
        super(context);
        setMessage(context.getString(StringIds.loading));
    }
}
