/*
 * Holds a title and description for one spinner option, and builds the two option lists from
 * string resources. The list order is what the spinner listeners map positions by: encodings are
 * Tight, Hextile, ZRLE and Raw at 0 to 3, and qualities are Auto, Low, Medium, High and Ultra at 0
 * to 4.
 */
package app.ui;

import android.content.res.Resources;

import java.util.ArrayList;

public class OptionItem {
    private String title;
    private String description;

    public OptionItem(String title, String description) {
        this.title = title;
        this.description = description;
    }

    /**
     * Reordering these adds changes which encoding id EncodingSpinnerListener assigns to each row.
     */
    public static ArrayList createEncodingOptions(Resources res) {
        ArrayList list = new ArrayList();
        list.add(new OptionItem(res.getString(app.filetransfer.res.StringIds.encodingTightTitle), res.getString(app.filetransfer.res.StringIds.encodingTightDescription)));
        list.add(new OptionItem(res.getString(app.filetransfer.res.StringIds.encodingHextileTitle), res.getString(app.filetransfer.res.StringIds.encodingHextileDescription)));
        list.add(new OptionItem(res.getString(app.filetransfer.res.StringIds.encodingZrleTitle), res.getString(app.filetransfer.res.StringIds.encodingZrleDescription)));
        list.add(new OptionItem(res.getString(app.filetransfer.res.StringIds.encodingRawTitle), res.getString(app.filetransfer.res.StringIds.encodingRawDescription)));
        return list;
    }

    /**
     * Low at index 1 and Ultra at index 4 are the rows OptionAdapter locks, since it matches them
     * by these same titles.
     */
    public static ArrayList createQualityOptions(Resources res) {
        ArrayList list = new ArrayList();
        list.add(new OptionItem(res.getString(app.filetransfer.res.StringIds.qualityAutoTitle), res.getString(app.filetransfer.res.StringIds.qualityAutoDescription)));
        list.add(new OptionItem(res.getString(app.filetransfer.res.StringIds.qualityLowTitle), res.getString(app.filetransfer.res.StringIds.qualityLowDescription)));
        list.add(new OptionItem(res.getString(app.filetransfer.res.StringIds.qualityMediumTitle), res.getString(app.filetransfer.res.StringIds.qualityMediumDescription)));
        list.add(new OptionItem(res.getString(app.filetransfer.res.StringIds.qualityHighTitle), res.getString(app.filetransfer.res.StringIds.qualityHighDescription)));
        list.add(new OptionItem(res.getString(app.filetransfer.res.StringIds.qualityUltraTitle), res.getString(app.filetransfer.res.StringIds.qualityUltraDescription)));
        return list;
    }

    public String getDescription() {
        return this.description;
    }

    public String getTitle() {
        return this.title;
    }

    @Override
    public String toString() {
        return this.title;
    }
}
