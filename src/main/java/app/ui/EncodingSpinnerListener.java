package app.ui;

import protocol.EncodingType;

import android.view.View;
import android.widget.AdapterView;

/**
 * Encoding spinner listener
 */
public class EncodingSpinnerListener implements AdapterView.OnItemSelectedListener {

    /**
     * Starts as the Tight code, so getEncoding has a value before any selection event arrives.
     */
    private int encoding = EncodingType.TIGHT.getCode();

    public int getEncoding() {
        return encoding;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos,
            long id) {
        // Positions must follow the order in OptionItem.createEncodingOptions. Any other position
        // falls back to Tight.
        switch (parent.getSelectedItemPosition()) {
        case 0: encoding = EncodingType.TIGHT.getCode(); break;
        case 1: encoding = EncodingType.HEXTILE.getCode(); break;
        case 2: encoding = EncodingType.ZRLE.getCode(); break;
        case 3: encoding = EncodingType.RAW_ENCODING.getCode(); break;
        default: encoding = EncodingType.TIGHT.getCode();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
