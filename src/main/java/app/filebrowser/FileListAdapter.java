/*
 * Shows FileItemPC entries as rows with a name, a checkbox and a size, and keeps the application's
 * selected-files list in step with the checkboxes. getView binds each row from items, but checkbox
 * changes go through setItemChecked, which reads the item at the same position from the
 * application's file list, so the two lists must share their order. A checked item gets its path
 * set from the application's current path plus its name before it joins the selection.
 */
package app.filebrowser;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.filetransfer.res.LayoutIds;
import app.filetransfer.res.ViewIds;
import com.velsalix.manager.filetransfer.FileTransferApplication;

import java.util.ArrayList;

public class FileListAdapter extends BaseAdapter {
    private ArrayList items;
    private LayoutInflater inflater;
    private Context context;
    private int viewType;
    private FileTransferApplication app;
    ArrayList selectedFiles;

    public FileListAdapter(Context context, int viewType, ArrayList items) {
        this.context = context;
        this.viewType = viewType;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        app = (FileTransferApplication) this.context.getApplicationContext();
    }

    /**
     * Check or Uncheck an item
     *
     * @param position index of the item whose checkbox state is checked
     * @param state    true for checking, false for unchecking
     */
    private void setItemChecked(int position, boolean state) {
        // Position indexes the application's file list here, not this adapter's items.
        ArrayList fileItems = app.getFileList();
        selectedFiles = app.getSelectedFiles();
        FileItemPC file = (FileItemPC) fileItems.get(position);

        file.setChecked(state);

        if (file.isChecked()) {
            // Plain concatenation with no separator added, so "/docs/" plus "a.txt" gives
            // "/docs/a.txt" only because the current path already ends with a slash.
            file.setPath(app.getCurrentPath() + file.getName());
            selectedFiles.add(file);
        } else {
            if (selectedFiles.contains(file)) {
                selectedFiles.remove(file);
            }
        }
        // Stores the updated list back on the application.
        this.app.setSelectedFiles(selectedFiles);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int idx) {
        return items.get(idx);
    }

    @Override
    public long getItemId(int idx) {
        return idx;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Log.v("ConvertView", String.valueOf(position));
        final ViewHolder holder;

        // A row is inflated only when no recycled view is passed in, and its holder is kept as the
        // view's tag.
        if (convertView == null) {
            convertView = inflater.inflate(LayoutIds.fileListItem, null);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(ViewIds.fileName);

            holder.checkBox = (CheckBox) convertView.findViewById(ViewIds.fileCheck);
            holder.sizeView = (TextView) convertView.findViewById(ViewIds.fileSize);

            ((FileItemPC)app.getFileList().get(position)).setCheckBox(holder.checkBox);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The holder's views are looked up again on every call, recycled rows included, and the
        // item at this position is then handed this row's checkbox.
        holder.nameView = (TextView) convertView.findViewById(ViewIds.fileName);
        holder.checkBox = (CheckBox) convertView.findViewById(ViewIds.fileCheck);
        holder.sizeView = (TextView) convertView.findViewById(ViewIds.fileSize);

        ((FileItemPC)app.getFileList().get(position)).setCheckBox(holder.checkBox);

        // The old listener is removed first, because a recycled checkbox may still carry the
        // listener for its previous position and the setChecked below would fire it and change
        // that item's selection.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(((FileItemPC) items.get(position)).isChecked());
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // position is the final parameter captured when the row was bound; rebinding the
                // row replaces this listener.
                setItemChecked(position, isChecked);
            }
        });

        // Only items whose type equals 32 show a size; all others hide the size view but keep its
        // space, since INVISIBLE still takes up layout room.
        if (((FileItemPC) items.get(position)).getType() == 32) {
            String size;
            long Fsize = 0;
            // The size is divided by 1024 and rounded down, so 5000 gives 4; values up to 1024 are
            // shown as that whole number, and larger ones go through String.format.
            Fsize = ((FileItemPC) items.get(position)).getSize() / 1024;
            if (Fsize > 1024) {

                if (Fsize > 1024 * 1024) {
                    size = String.format("", Fsize / (1024.0 * 1024.0)) + "";
                } else {
                    size = String.format("", Fsize / 1024.0) + "";
                }
            } else {
                size = Fsize + "";
            }

            holder.sizeView.setText(size);
            holder.sizeView.setVisibility(View.VISIBLE);
        } else {
            holder.sizeView.setVisibility(View.INVISIBLE);
        }

        String text = ((FileItemPC) items.get(position)).getName();
        holder.nameView.setText(text);

        Log.i("file_T", "check state : " + ((FileItemPC) items.get(position)).isChecked());
        return convertView;
    }

    /**
     * Caches a row's three views so they can be reached through the row's tag.
     */
    private class ViewHolder {
        TextView nameView;
        CheckBox checkBox;
        TextView sizeView;
    }
}
