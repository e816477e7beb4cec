/*
 * Tracks the encoding id chosen in the encoding spinner, starting at Tight before any selection.
 */
package app.ui;

import encoding.EncodingType;

import android.view.View;
import android.widget.AdapterView;

/**
 * Encoding spinner listener
 */
public class EncodingSpinnerListener implements AdapterView.OnItemSelectedListener {

    private int encoding = EncodingType.TIGHT.getId();

    public int getEncoding() {
        return encoding;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos,
            long id) {
        // Positions follow the order of OptionItem.createEncodingOptions: 0 Tight, 1 Hextile, 2
        // ZRLE and 3 Raw, and any other position falls back to Tight. The spinner's current
        // position is read instead of pos.
        switch (parent.getSelectedItemPosition()) {
        case 0: encoding = EncodingType.TIGHT.getId(); break;
        case 1: encoding = EncodingType.HEXTILE.getId(); break;
        case 2: encoding = EncodingType.ZRLE.getId(); break;
        case 3: encoding = EncodingType.RAW_ENCODING.getId(); break;
        default: encoding = EncodingType.TIGHT.getId();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
