/*
 * Shows a settings dialog with one spinner for image quality and one for encoding, filled from the
 * stored connection record when it is shown and written back when OK is pressed. onCreate builds
 * both spinners with their adapters and listeners. onStart depends on them, because it reads the
 * row for AppState.connectionId and moves each spinner to the matching position. saveSettings
 * reads the quality listener's choice, stores it through ConnectionsDbAdapter, copies it into the
 * shared AppState.quality and into the EncodingSettings given to the constructor, then calls
 * apply. refreshQuality lets other code redraw the quality list after the AppState change flags
 * are set.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Spinner;

import com.ralrolor.core.ui.spinners.CustomSpinner;

import app.receiver.EncodingSettings;
import app.filetransfer.res.LayoutIds;
import app.filetransfer.res.StringIds;
import app.filetransfer.res.ViewIds;
import app.ui.EncodingSpinnerListener;
import app.ui.OptionAdapter;
import app.ui.OptionItem;
import app.ui.QualitySpinnerListener;
import app.connection.ConnectionSettings;
import app.connection.ConnectionsDbAdapter;
import analytics.Analytics;
import encoding.EncodingType;
import app.rating.AppState;

public class QualitySettingsDialog extends Dialog {
    private Spinner qualitySpinner;
    private Activity activity;
    private OptionAdapter qualityAdapter;
    private QualitySpinnerListener qualityListener;
    private EncodingSpinnerListener encodingListener;
    private CustomSpinner encodingSpinner;
    private EncodingSettings settings;

    /**
     * requestWindowFeature has to run before any content view is set, and that happens later in
     * onCreate. Touching outside the dialog closes it without calling saveSettings.
     */
    public QualitySettingsDialog(Activity activity, EncodingSettings settings) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.activity = activity;
        setTitle(StringIds.settingsTitle);
        this.settings = settings;
        setCanceledOnTouchOutside(true);
    }

    /**
     * The connection row is written first, so the next onStart reads back the same quality that is
     * then put into AppState and the settings object. Copy-rect is always switched on, and the
     * quality level comes from the chosen quality's colour depth.
     */
    private void saveSettings() {
        // The selected encoding id is only validated here; TIGHT is always saved.
        try {
            EncodingType.fromId(encodingListener.getEncoding());
        } catch (IllegalArgumentException e1) {
            Log.e("RemoteRipple. EncodingType.byId()","was id="+encodingListener.getEncoding() + "; will id=" + EncodingType.TIGHT);
        }
        EncodingType encoding = EncodingType.TIGHT;
        ConnectionsDbAdapter db = new ConnectionsDbAdapter(this.getContext());
        db.open();
        db.updateEncoding(AppState.connectionId, encoding.getId(), true, qualityListener.getQuality().getId());
        db.close();
        AppState.quality = qualityListener.getQuality();
        settings.setEncoding(encoding);
        // The JPEG quality is 6 for qualities that allow JPEG and -6 for all others.
        settings.setJpegQuality(qualityListener.getQuality().isAllowJpeg() ? 6 : -6);
        settings.setCopyRect(true);
        settings.setQualityLevel(qualityListener.getQuality().getColorDepth());
        // apply is called only after every setter has run, so it sees all of the new values at
        // once.
        settings.apply();
    }

    /**
     * Does nothing until onCreate has created the adapter. The stored selection is restored only
     * when AppState reports a quality or encoding change, but the adapter is always notified so
     * the spinner redraws.
     */
    public void refreshQuality() {
        if(qualityAdapter != null) {
            if (AppState.qualityChanged || AppState.encodingChanged) {
                qualityAdapter.restoreSelection();
            }
            qualityAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.settingsDialog);
        Analytics.logEvent("Settings", "Open/Tap", "Settings");
        qualitySpinner = (Spinner) findViewById(ViewIds.qualitySpinner);
        // The listener logs an analytics event on ACTION_DOWN and returns false, so the spinner
        // still gets the touch and opens its list.
        qualitySpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    Log.d("RemoteRipple. SettingsDialog", "Clicked on Quality Spinner");
                    Analytics.logEvent("UX", "Open/Tap", "Image Quality");
                }
                return false;
            }
        });

        // onStart selects positions 0 to 4 for AUTO through ULTRA, so the list from
        // createQualityOptions has to keep that order.
        qualityAdapter = new OptionAdapter(activity, android.R.layout.simple_spinner_item, OptionItem.createQualityOptions(activity.getResources()));
        qualityListener = new QualitySpinnerListener();
        qualitySpinner.setAdapter(qualityAdapter);
        qualitySpinner.setOnItemSelectedListener(qualityListener);

        // The layout view must be a CustomSpinner or this cast throws. onStart assumes encoding
        // positions 0 to 3 are TIGHT, HEXTILE, ZRLE and RAW.
        encodingSpinner = ((CustomSpinner) findViewById(ViewIds.encodingSpinner));
        OptionAdapter encodingAdapter = new OptionAdapter(activity, android.R.layout.simple_spinner_item, OptionItem.createEncodingOptions(activity.getResources()));
        encodingSpinner.setAdapter(encodingAdapter);
        encodingListener = new EncodingSpinnerListener();
        encodingSpinner.setOnItemSelectedListener(encodingListener);
    }

    /**
     * Runs each time the dialog is shown and reloads from the database, so any choice left after
     * Cancel or an outside tap is replaced by the stored value.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ConnectionsDbAdapter db = new ConnectionsDbAdapter(this.getContext());
        db.open();
        ConnectionSettings conn = db.getConnection(AppState.connectionId);
        db.close();
        // The stored value replaces whatever AppState.quality held before.
        AppState.quality = conn.getBpp();
        Log.d("Remote Ripple. Image Quality: ", "" + conn.getBpp());
        // A quality with no matching case leaves the spinner where it was and logs nothing.
        switch (AppState.quality) {
            case AUTO_QUALITY:
                qualitySpinner.setSelection(0);
                Analytics.logEvent("Settings", "Start To Use", "Auto Quality");
                break;
            case LOW_QUALITY:
                qualitySpinner.setSelection(1);
                Analytics.logEvent("Settings", "Start To Use", "Low Quality");
                break;
            case MEDIUM_QUALITY:
                qualitySpinner.setSelection(2);
                Analytics.logEvent("Settings", "Start To Use", "Medium Quality");
                break;
            case HIGH_QUALITY:
                qualitySpinner.setSelection(3);
                Analytics.logEvent("Settings", "Start To Use", "High Quality");
                break;
            case ULTRA_QUALITY:
                qualitySpinner.setSelection(4);
                Analytics.logEvent("Settings", "Start To Use", "Ultra Quality");
                break;
        }

        // TIGHT is the fallback. When fromId throws for an id that matches no type, the error is
        // logged and the spinner goes to position 0.
        EncodingType encoding = EncodingType.TIGHT;
        int encodingId = conn.getEncoder();
        try {
            encoding = EncodingType.fromId(encodingId);
        } catch (IllegalArgumentException e1) {
            Log.e("RemoteRipple. EncodingType.byId()", "was id=" + encodingId + "; will id=" + EncodingType.TIGHT);
        }
        switch (encoding) {
            case TIGHT:
                encodingSpinner.setSelection(0);
                Analytics.logEvent("Settings", "Start To Use", "Tight");
                break;
            case HEXTILE:
                encodingSpinner.setSelection(1);
                Analytics.logEvent("Settings", "Start To Use", "Hextile");
                break;
            case ZRLE:
                encodingSpinner.setSelection(2);
                Analytics.logEvent("Settings", "Start To Use", "ZRLE");
                break;
            case RAW_ENCODING:
                encodingSpinner.setSelection(3);
                Analytics.logEvent("Settings", "Start To Use", "RAW");
                break;
        }
        // The listeners are set again on every show, replacing the earlier ones. OK saves and then
        // dismisses, and Cancel only dismisses.
        findViewById(ViewIds.settingsOkButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveSettings();
                QualitySettingsDialog.this.dismiss();
            }
        });
        findViewById(ViewIds.settingsCancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QualitySettingsDialog.this.dismiss();
            }
        });
    }
}
