/*
 * Asks the user to accept or reject a host and port, shown as one address string. Accept sets
 * result 43 and Reject sets 45. onStart presets 45, so closing the dialog any other way also reads
 * as rejected. Callers read the outcome through getResult after dismissal.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import app.filetransfer.res.LayoutIds;
import app.filetransfer.res.ViewIds;

public class PortPromptDialog extends Dialog {

    private String host;
    private int port;
    private int result;

    public PortPromptDialog(Context context, String host, int port) {
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.host = host;
        this.port = port;
    }

    /**
     * result code of the button the user pressed
     * @return result
     */
    public int getResult() {
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.portPromptDialog);

        findViewById(ViewIds.portAcceptButton).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                result = 43;
                dismiss();
            }
        });

        findViewById(ViewIds.portRejectButton).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                result = 45;
                dismiss();
            }
        });

        // A host that already contains a colon is shown unchanged. Otherwise the port is appended
        // after "::", so host myhost with port 5901 shows "myhost::5901". This is the same form
        // that ConnectionDialog's host watcher reads back as a full port.
        String address = host.contains(":") ? host :
                host + "::" + port;

        ((TextView) findViewById(ViewIds.portAddressText))
                .setText(address);
    }

    @Override
    protected void onStart() {
        super.onStart();
        result = 45;
    }
}
