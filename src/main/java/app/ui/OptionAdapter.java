/*
 * Renders the dropdown rows of an option spinner, with a check mark on the selected row and a lock
 * on restricted rows. Rows whose title equals the Low or Ultra quality string are locked unless
 * AppState.isPro or AppState.demoEnabled is set. A locked row shows a highlight and a badge, and
 * tapping it shows dialog 7 and stores its position in pendingIndex. restoreSelection later copies
 * that position into selectedIndex, which the next dropdown render checks. The closed spinner is
 * drawn by ArrayAdapter's default view.
 */
package app.ui;

import app.rating.AppState;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import java.util.ArrayList;

public class OptionAdapter extends ArrayAdapter {

    protected ArrayList items;
    /**
     * Position of the last tapped locked row; it stays 0 until one is tapped.
     */
    private int pendingIndex;
    protected int selectedIndex;
    protected Activity activity;

    public OptionAdapter(Activity activity, int viewResourceId,
            ArrayList items) {
        super(activity, viewResourceId, items);
        this.activity = activity;
        this.items = items;
    }

    /**
     * Sets which row is checked; only rows drawn after this call show it.
     */
    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    public void restoreSelection() {
        this.selectedIndex = this.pendingIndex;
    }

    @Override
    public View getDropDownView(final int position, View convertView,
            ViewGroup parent) {
        View v = convertView;
        // A recycled row keeps the styling of the row it last showed, so the branches below set
        // the background, badge and colors again.
        if (convertView == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            v = inflater.inflate(app.filetransfer.res.LayoutIds.optionDropdownItem, parent, false);
        }
        final OptionItem item = (OptionItem) items.get(position);
        if (selectedIndex == position) {
            ((CheckedTextView)v.findViewById(app.filetransfer.res.ViewIds.optionCheck)).setChecked(true);
        } else {
            ((CheckedTextView)v.findViewById(app.filetransfer.res.ViewIds.optionCheck)).setChecked(false);
        }
        TextView titleView = v.findViewById(app.filetransfer.res.ViewIds.optionTitle);
        // Matching is by title text against the current resources, so in the quality list the rows
        // at positions 1 (Low) and 4 (Ultra) are the restricted ones.
        if (item.getTitle().equals(activity.getResources().getString(app.filetransfer.res.StringIds.qualityUltraTitle))
                || item.getTitle().equals(activity.getResources().getString(app.filetransfer.res.StringIds.qualityLowTitle))) {
            // These qualities are selectable only when one of the unlock flags is set
            if (AppState.isPro || AppState.demoEnabled) {
                titleView.setText(item.getTitle());
                titleView.setTextColor(Color.BLACK);
                ((TextView) v.findViewById(app.filetransfer.res.ViewIds.optionDescription)).setTextColor(Color.GRAY);
                v.setBackgroundColor(Color.WHITE);
                v.findViewById(app.filetransfer.res.ViewIds.optionLockBadge).setVisibility(View.GONE);
                v.setClickable(false);
            } else {
                titleView.setText(item.getTitle());
                v.setBackgroundColor(Color.parseColor("#fdd475"));
                v.findViewById(app.filetransfer.res.ViewIds.optionLockBadge).setVisibility(View.VISIBLE);
                ((TextView) v.findViewById(app.filetransfer.res.ViewIds.optionDescription)).setTextColor(Color.rgb(100, 100, 100));
                v.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // opens the dialog for a restricted option
                        activity.showDialog(7);
                        // position is captured from the enclosing call, so each row's listener
                        // remembers its own index.
                        pendingIndex = position;
                    }
                });
            }
        } else {
            // All other qualities are always supported
            titleView.setText(item.getTitle());
            titleView.setTextColor(Color.BLACK);
            ((TextView) v.findViewById(app.filetransfer.res.ViewIds.optionDescription)).setTextColor(Color.GRAY);
            v.setBackgroundColor(Color.WHITE);
            v.findViewById(app.filetransfer.res.ViewIds.optionLockBadge).setVisibility(View.GONE);
            v.setClickable(false);
        }
        // The description is set last for every row, whichever branch ran.
        TextView descriptionView = v.findViewById(app.filetransfer.res.ViewIds.optionDescription);
        descriptionView.setText(item.getDescription());
        return v;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return super.getView(position, convertView, parent);
    }

}
