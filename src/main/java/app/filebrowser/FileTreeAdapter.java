/*
 * Lists FileItem entries of a local folder tree with checkboxes and turns each check into a
 * recursive selection of that file or folder in the application's selected tree items. The
 * checkbox listener resets currentPath to the application's tree base path and calls toggleItem.
 * toggleItem either walks the file system with collectFiles, adding an item for each visible file
 * and folder, or walks it with removeFiles, dropping selected entries by absolute path.
 * collectFiles extends the shared currentPath field as it descends, so every walk must start from
 * the base path, and relative paths are measured against the parent directory of the toggled
 * item's real path.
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

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class FileTreeAdapter extends BaseAdapter {
    private ArrayList items;
    private LayoutInflater inflater;
    private Context context;
    private int viewType;
    private FileTransferApplication app;
    /**
     * Set from the application at the start of each toggle and written back at its end;
     * collectFiles and removeFiles change it in place.
     */
    ArrayList selectedFiles;
    /**
     * Working path that collectFiles extends during a walk; the checkbox listener resets it to the
     * tree base path before each toggle.
     */
    String currentPath;

    public FileTreeAdapter(Context context, int viewType, ArrayList items) {
        this.context = context;
        this.viewType = viewType;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        app = (FileTransferApplication) this.context.getApplicationContext();
    }

    /**
     * Appends File.separator unless it is already there: "/a" gives "/a/", while "/a/" stays
     * unchanged.
     */
    private String withSeparator(String path) {
        String separatorChar = File.separator;
        return path.endsWith(separatorChar) ? path : path + separatorChar;
    }

    /**
     * Check or Uncheck an item
     *
     * @param position index of the item whose checkbox state is checked
     * @param state    true for checking, false for unchecking
     */
    private void toggleItem(int position, boolean state) {
        // Position indexes both items and the application's tree items, so the two lists must
        // share their order.
        ArrayList fileItems = app.getTreeItems();
        selectedFiles = app.getSelectedTreeItems();

        Log.i("file_T", "root file path : " + parentPath(((FileItem) items.get(position)).getPath()));
        // Parent directory of the toggled entry; each collected relative path has the first
        // occurrence of this directory removed.
        String rootPath = parentPath(((FileItem) items.get(position)).getPath());

        ((FileItem) fileItems.get(position)).setSelected(state);

        // Selection follows the new state: checking collects the entry and its contents,
        // unchecking removes them.
        if (((FileItem) fileItems.get(position)).isSelected()) {
            collectFiles(((FileItem) fileItems.get(position)).getPath(), rootPath);
        } else {
            removeFiles(((FileItem) fileItems.get(position)).getPath());
        }
        // Stores the updated list back on the application.
        this.app.setSelectedTreeItems(selectedFiles);
    }

    /**
     * Returns the parent directory of the given path, ending with a separator.
     */
    private String parentPath(String dir) {
        // drop a trailing double slash
        if (dir.endsWith("//")) {
            dir = dir.substring(0, dir.length() - 2);
        }

        String separatorChar = File.separator;
        // The search starts before any trailing separator so that a folder yields its own parent:
        // "/sdcard/Music/" searches from index 12, finds the slash at 7 and gives "/sdcard/", and
        // "/sdcard/a.mp3" also gives "/sdcard/". The path needs a separator before its last name,
        // otherwise sepIndex is -1 and substring throws.
        int sepIndex = dir.lastIndexOf(File.separatorChar, dir.endsWith(separatorChar) ? dir.length() - 2 : dir.length() - 1);

        return dir.substring(0, sepIndex) + File.separatorChar;
    }

    private String relativePath(String file, String rootDir, boolean isFolder) {
        if (isFolder) {
            file = withSeparator(file);
        }
        // Pattern.quote makes the root match literally, so dots or brackets in names are not read
        // as regex. Only the first occurrence is removed, so folder "/base/Music" with root
        // "/base" gives "Music/".
        return file.replaceFirst(Pattern.quote(withSeparator(rootDir)), "");
    }

    /**
     * adds the file, or the folder and everything in it, to the selected files
     *
     * @param filePath string representing the file path
     */
    private void collectFiles(String filePath, String rootDir) {
        File rootFile = new File(filePath);
        // Hidden files and hidden folders, together with everything under those folders, are never
        // added.
        if (!rootFile.isHidden()) {
            if (rootFile.isDirectory()) {
                FileItem dirItem = new FileItem();
                dirItem.setName(rootFile.getName());
                dirItem.setDirectory(true);

                // append the folder name to the current path
                currentPath = withSeparator(currentPath) + rootFile.getName();
                Log.i("file_T", "absolute folder name : " + currentPath);

                // and set path;
                dirItem.setSourcePath(currentPath);

                // The path holds the real absolute path, which removeFiles later matches on, while
                // the source path is built from the tree base path.
                dirItem.setPath(rootFile.getAbsolutePath());
                dirItem.setRelativePath(relativePath(currentPath, rootDir, true));
                dirItem.setSelected(true);
                // The folder entry is added before its contents, so each folder appears in the
                // list ahead of the entries inside it.
                selectedFiles.add(dirItem);
                // listFiles returns null for a folder it cannot read, and then only the folder
                // entry itself is added.
                File[] files = rootFile.listFiles();
                if (files != null) {
                    for (File file : files) {
                        // currentPath is saved and restored around each child so that every
                        // sibling is appended to the same folder path: with base "/t" and folder
                        // "d" holding "x" and "y", the results are "/t/d/x" and "/t/d/y", not
                        // "/t/d/x/y".
                        String bkPath = currentPath;
                        collectFiles(file.getAbsolutePath(), rootDir);
                        currentPath = bkPath;
                    }
                }
            } else {
                FileItem fileItem = new FileItem();
                fileItem.setName(rootFile.getName());
                fileItem.setDirectory(false);

                // calculate absolute file name
                currentPath = withSeparator(currentPath) + rootFile.getName();
                Log.i("file_T", "absolute file name : " + currentPath);
                Log.i("file_T", "relative file name : " + relativePath(currentPath, rootDir, false));

                // and set absolute file path;
                fileItem.setSourcePath(currentPath);

                fileItem.setPath(rootFile.getAbsolutePath());
                fileItem.setRelativePath(relativePath(currentPath, rootDir, false));
                fileItem.setSelected(true);
                // The size in bytes from File.length, which getView later divides by 1024.
                fileItem.setSize(rootFile.length());
                selectedFiles.add(fileItem);
            }
        }
    }

    /**
     * removes the file, or the folder and everything in it, from the selected files
     *
     * @param filePath string representing the file path
     */
    private void removeFiles(String filePath) {
        File rootFile = new File(filePath);
        // Hidden entries are skipped here just as collectFiles skips them when adding.
        if (!rootFile.isHidden()) {
            if (rootFile.isDirectory()) {
                for (int i = 0; i < selectedFiles.size(); i++) {
                    // Entries match by absolute path, so every entry for this exact path is
                    // removed, while items that share its name in other folders are kept.
                    if (((FileItem) selectedFiles.get(i)).getPath().equals(rootFile.getAbsolutePath())) {
                        // The i-- offsets the left shift after a removal so that the next element
                        // is not skipped.
                        selectedFiles.remove(i--);
                    }
                }
                File[] files = rootFile.listFiles();
                if (files != null) {
                    for (File file : files) {
                        removeFiles(file.getAbsolutePath());
                    }
                }
            } else {
                for (int i = 0; i < selectedFiles.size(); i++) {
                    if (((FileItem) selectedFiles.get(i)).getPath().equals(rootFile.getAbsolutePath())) {
                        selectedFiles.remove(i--);
                    }
                }
            }
        }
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

        if (convertView == null) {
            convertView = inflater.inflate(LayoutIds.fileListItem, null);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(ViewIds.fileName);

            holder.checkBox = (CheckBox) convertView.findViewById(ViewIds.fileCheck);
            holder.sizeView = (TextView) convertView.findViewById(ViewIds.fileSize);

            ((FileItem)app.getTreeItems().get(position)).setCheckBox(holder.checkBox);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.nameView = (TextView) convertView.findViewById(ViewIds.fileName);
        holder.checkBox = (CheckBox) convertView.findViewById(ViewIds.fileCheck);
        holder.sizeView = (TextView) convertView.findViewById(ViewIds.fileSize);

        ((FileItem)app.getTreeItems().get(position)).setCheckBox(holder.checkBox);

        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(((FileItem) items.get(position)).isSelected());
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // currentPath must be reset before toggleItem, because the previous collectFiles
                // walk left it at the end of the last path it built.
                currentPath = app.getTreeBasePath();

                toggleItem(position, isChecked);
            }

        });

        // Size display depends on the real file on disk; hidden files skip the size update
        // entirely.
        File f = new File(((FileItem) items.get(position)).getPath());

        if (!f.isHidden()) {
            if (!f.isDirectory()) {
                String size;
                long Fsize = 0;
                // The size is divided by 1024 and rounded down, so 5000 gives 4, with the same
                // display rules as in FileListAdapter.
                Fsize = ((FileItem) items.get(position)).getSize() / 1024;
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
        }

        String text = ((FileItem) items.get(position)).getName();
        holder.nameView.setText(text);

        Log.i("file_T", "check state : " + ((FileItem) items.get(position)).isSelected());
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
