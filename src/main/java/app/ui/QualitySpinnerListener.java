/*
 * Holds the image quality chosen in the quality spinner; it is null until setQuality or a
 * selection assigns it.
 */
package app.ui;

import vnc.ImageQuality;

import android.view.View;
import android.widget.AdapterView;

/**
 * Quality spinner listener
 */
public class QualitySpinnerListener implements AdapterView.OnItemSelectedListener {

    protected ImageQuality quality;

    public ImageQuality getQuality() {
        return quality;
    }

    public void setQuality(ImageQuality quality) {
        this.quality = quality;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos,
            long id) {
        // Positions match the order of OptionItem.createQualityOptions, 0 Auto through 4 Ultra,
        // and any other position leaves the quality unchanged. The spinner's current position is
        // read rather than pos.
        switch (parent.getSelectedItemPosition()) {
        case 0: quality = ImageQuality.AUTO_QUALITY; break;
        case 1: quality = ImageQuality.LOW_QUALITY; break;
        case 2: quality = ImageQuality.MEDIUM_QUALITY; break;
        case 3: quality = ImageQuality.HIGH_QUALITY; break;
        case 4: quality = ImageQuality.ULTRA_QUALITY; break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
