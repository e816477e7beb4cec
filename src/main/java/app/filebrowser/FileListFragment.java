/*
 * Shows the contents of one directory on external storage as a list and lets the user open
 * subdirectories, go up to the parent or return to the storage root. A long-press menu offers
 * send, rename, new folder and delete. loadDirectory is the central step: it rebuilds fileItems,
 * which is both the adapter's backing list and, as the same instance, the application's tree
 * items, and it records the current directory through app.setTreeBasePath. Each file operation
 * builds paths from that base path, then calls loadDirectory and notifyDataSetChanged so the list
 * matches the disk. onViewCreated must run first, because it creates the list, adapter and views
 * that loadDirectory writes to.
 */
package app.filebrowser;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ralrolor.core.DesktopActivity;
import com.velsalix.manager.filetransfer.FileTransferApplication;

import app.filetransfer.res.LayoutIds;
import app.filetransfer.res.StringIds;
import app.filetransfer.res.ViewIds;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class FileListFragment extends Fragment {
    private final String logTag = "FileListActivityMobile";
    /**
     * Storage root; loadDirectory hides the up control when the current path equals it exactly,
     * and the root control returns here.
     */
    private String rootPath = Environment.getExternalStorageDirectory()
            .getPath();

    private ListView listView;
    private Button sendButton;
    private Button clearButton;
    private TextView locationText;
    private LinearLayout rootLayout;
    private LinearLayout upLayout;
    /**
     * Parent of the last loaded non-root directory; loading the root leaves it unchanged, and the
     * up handler ignores it while it is null or empty.
     */
    private String parentPath;
    private FileTransferApplication app;
    private ProgressDialog progressDialog;
    private FileTreeAdapter adapter;
    /**
     * Backing list for the adapter, also handed to app.setTreeItems; after the adapter is built it
     * is only changed in place, since assigning a new list would leave the adapter showing the old
     * one.
     */
    private ArrayList fileItems;
    /**
     * Scratch lists rebuilt by each loadDirectory call, used to group entries before they are
     * copied into fileItems.
     */
    ArrayList files, directories;

    private TransferCallback transferHandler;

    /**
     * These values are both context-menu item ids and the type argument of the dialog methods;
     * being final with constant initializers, they can be used as switch case labels.
     */
    private final int menuSend = 0;
    private final int menuRename = 1;
    private final int menuNewFolder = 2;
    private final int menuRemove = 3;

    /**
     * Linear scan of the application's selected items that compares absolute paths with equals;
     * every element is cast to FileItem, and an empty selection returns false.
     */
    private boolean containsPath(String path) {
        for (int i = 0; i < app.getSelectedTreeItems().size(); i++) {
            if (((FileItem) app.getSelectedTreeItems().get(i)).getPath().equals(path)) {
                return true;
            }
        }

        return false;
    }

    // create new folder
    private void createFolder(String path) {
        File newFolder = new File(path);

        // mkdirs also creates missing intermediate folders, so input such as "a/b" yields nested
        // folders; an existing path creates and reloads nothing, e.g. empty input gives the base
        // path plus "/", which already exists.
        if (!newFolder.exists()) {
            newFolder.mkdirs();
            // Reloads the current directory so the new folder appears in the list.
            loadDirectory(app.getTreeBasePath());
            adapter.notifyDataSetChanged();
        }

        // Logged whether or not a folder was created.
        Log.i(logTag, "create new folder : " + newFolder.getPath());

    }

    // load file list of this directory
    private void loadDirectory(String dirPath) {
        // Clears in place instead of assigning a new list, so the adapter and the app's tree items
        // keep pointing at the same instance.
        fileItems.removeAll(fileItems);
        // Recorded before listing, so refresh, rename, delete and new folder all act on this
        // directory.
        app.setTreeBasePath(dirPath);
        locationText.setText("Location: " + dirPath);

        // enable to up for this processing
        if (dirPath.equals(rootPath)) {
            // The check is exact string equality, so a root path spelled differently, for example
            // with a trailing slash, still shows the up control.
            upLayout.setVisibility(View.INVISIBLE);
        } else {
            upLayout.setVisibility(View.VISIBLE);
        }

        directories = new ArrayList();
        files = new ArrayList();

        File dir = new File(dirPath);
        File[] fileList = dir.listFiles();
        // unreadable or missing directory
        if (fileList == null) {
            // An empty array lets the rest run normally and produces an empty list.
            fileList = new File[0];
        }

        if (!dirPath.equals(rootPath)) {
            // getParent returns null for a path with no parent; the up handler then does nothing.
            parentPath = dir.getParent();
        }

        // sort name ascending
        class FileNameComparator implements Comparator {
            /**
             * Case-insensitive, so "apple", "Banana", "cherry" sort in that order, whereas plain
             * compareTo would put "Banana" first because uppercase letters sort before lowercase.
             */
            public int compareByName(File f1, File f2) {
                return f1.getName().compareToIgnoreCase(f2.getName());
            }

            /**
             * Raw Comparator entry point; both arguments are cast to File, which holds because
             * only the File array is sorted with it.
             */
            public int compare(Object arg0, Object arg1) {
                return compareByName((File) arg0, (File) arg1);
            }

        }
        // Sorting before the split keeps each group alphabetical, since the loops below preserve
        // order.
        Arrays.sort(fileList, new FileNameComparator());
        Log.i("file_T", "files length : " + fileList.length);

        // it will be only represent files not include hidden system files
        // if it want to reprenet hidden files then remove isHidden() method
        for (File file : fileList) {

            if (!file.isHidden()) {
                FileItem fileInfo = new FileItem();
                fileInfo.setPath(file.getAbsolutePath());
                fileInfo.setSize(file.length());

                fileInfo.setSelected(true);
                // check file path contains select files list
                if (containsPath(fileInfo.getPath())) {
                    fileInfo.setSelected(true);
                    Log.i("file_T", "selectFileInfoList contains this : "
                            + fileInfo.getName());
                } else {
                    fileInfo.setSelected(false);
                    Log.i("file_T", "this is not selected file: "
                            + fileInfo.getName());
                }

                // Directory names get a trailing "/", e.g. "Music/"; rename and delete later
                // append that suffixed name to the base path, and java.io.File drops the trailing
                // separator when it builds the path.
                if (file.isDirectory()) {
                    fileInfo.setDirectory(true);
                    fileInfo.setName(file.getName() + "/");
                    directories.add(fileInfo);
                } else {
                    fileInfo.setDirectory(false);
                    fileInfo.setName(file.getName());
                    files.add(fileInfo);
                }

            }
        }

        // it's only represent for directory is first and files
        for (FileItem im : (ArrayList<FileItem>) directories) {
            fileItems.add(im);
        }

        for (FileItem im : (ArrayList<FileItem>) files) {
            fileItems.add(im);
        }
        // Hands over the same list instance, so app.getTreeItems() and fileItems index identically.
        app.setTreeItems(fileItems);

        // directory processing
        // if it's directory then enter it, but it can't load the file list
        // then you can't enter it.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int selectionIndex,
                                    long arg3) {
                File file = new File(((FileItem) fileItems.get(selectionIndex))
                        .getPath());

                // Clicks on plain files do nothing here.
                if (file.isDirectory()) {
                    if (file.canRead()) {
                        // app.reset() runs before each descent, as it does in onViewCreated.
                        app.reset();
                        loadDirectory(((FileItem) fileItems.get(selectionIndex))
                                .getPath());
                        adapter.notifyDataSetChanged();

                    } else {
                        // An unreadable directory only shows a dialog, and its OK button just
                        // closes it.
                        new AlertDialog.Builder(getActivity())
                                .setTitle(
                                        "[" + file.getName()
                                                + "] folder can't be read!")
                                .setPositiveButton(
                                        "OK",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {

                                            }
                                        }).show();
                    }
                }

            }
        });
    }

    // delete directory
    private void deleteFile(String path) {
        // Depth-first delete: contents go before the directory itself, because File.delete returns
        // false on a non-empty directory; the results of delete are not checked, so an entry that
        // fails stays on disk and reappears after the reload.
        File file = new File(path);

        // null for a plain file, so a file path goes straight to the final delete.
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteFile(f.getAbsolutePath());
                } else {
                    f.delete();
                }
            }
        }

        file.delete();

        // The reload also runs inside each recursive call, not only in the outermost one.
        loadDirectory(app.getTreeBasePath());
        adapter.notifyDataSetChanged();

        Log.i(logTag, "remove file");
    }

    // rename file or directory
    private void renameFile(String origin, String newName) {
        String newFile;
        // origin is the displayed name, resolved against the current base path.
        File dir = new File(app.getTreeBasePath() + "/" + origin);

        // A directory takes the new name exactly, with no suffix kept.
        if (dir.isDirectory()) {
            newFile = app.getTreeBasePath() + "/" + newName;
        } else {
            String filename = dir.getName();
            // The extension starts at the first dot, so renaming "report.tar.gz" to "notes" gives
            // "notes.tar.gz"; ".env" has range 0 and keeps no tail, and a name without a dot gets
            // none either.
            int range = filename.indexOf(".");
            if (range > 0) {
                String tail = filename.substring(range, filename.length());
                newFile = app.getTreeBasePath() + "/" + newName + tail;
            } else {
                newFile = app.getTreeBasePath() + "/" + newName;

            }

        }

        // The boolean result of renameTo is not checked; if the rename fails, the reload below
        // still shows the old name.
        dir.renameTo(new File(newFile));

        loadDirectory(app.getTreeBasePath());
        adapter.notifyDataSetChanged();

        Log.i(logTag, "rename to" + newFile);
    }

    // send selected file list to DesktopActivity
    private void sendFiles() {
        Log.i(logTag, "send file intent request");

        Intent intent = new Intent(getActivity(), DesktopActivity.class);

        // CLEAR_TOP with SINGLE_TOP makes an existing DesktopActivity on the stack receive this
        // intent instead of a new instance being created on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The request code 0 and the fileList extra go to DesktopActivity; fileList carries the
        // application's current selection, not the list shown here.
        intent.putExtra("request", 0);
        intent.putExtra("fileList", app.getSelectedTreeItems());
        startActivity(intent);
    }

    // this dialog is for new folder and rename dialog
    private void showNameDialog(int type, final String itemName) {
        // The EditText is captured by the OK handlers, which read its text only when the button is
        // pressed.
        final EditText input = new EditText(getActivity());
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setView(input);
        alert.setTitle(StringIds.dialogTitle);

        // type picks the dialog; a value other than menuRename or menuNewFolder builds nothing and
        // shows no dialog.
        switch (type) {
            // rename folder
            case menuRename:
                // The message shows the current name, including the "/" suffix for directories.
                alert.setMessage(itemName
                        + " " + getResources().getString(StringIds.renameMessage));

                alert.setPositiveButton(StringIds.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {

                                Log.i(logTag,
                                        "create new folder : " + app.getTreeBasePath() + "/"
                                                + input.getText().toString());
                                // renameFile resolves the displayed name against the base path and
                                // keeps a file's extension.
                                renameFile(itemName, input.getText().toString());

                            }
                        });

                alert.setNegativeButton(StringIds.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                // Canceled.
                            }
                        });
                alert.create().show();
                break;

            // create new folder
            case menuNewFolder:
                alert.setMessage(StringIds.newFolderMessage);

                alert.setPositiveButton(StringIds.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {

                                Log.i(logTag,
                                        "create new folder : " + app.getTreeBasePath() + "/"
                                                + input.getText().toString());
                                // The typed text is joined to the base path as given, so
                                // separators in it create nested folders.
                                createFolder(app.getTreeBasePath() + "/"
                                        + input.getText().toString());

                            }
                        });

                alert.setNegativeButton(StringIds.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                // Canceled.
                            }
                        });
                alert.create().show();
                break;
        }

    }

    // delete directory and file dialog
    private void showDeleteDialog(int type, final String itemName) {

        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(StringIds.dialogTitle);

        // Only menuRemove builds a dialog; any other type returns without showing anything.
        switch (type) {
            case menuRemove:
                // No space is inserted between the name and the message, unlike in the rename
                // dialog.
                alert.setMessage(itemName
                        + getResources().getString(StringIds.removeMessage));

                alert.setPositiveButton(StringIds.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {

                                // Runs only after the user confirms; directories are removed with
                                // all their contents.
                                deleteFile(app.getTreeBasePath() + "/" + itemName);

                            }
                        });

                alert.setNegativeButton(StringIds.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                // Canceled.
                            }
                        });
                alert.create().show();
                break;
        }

    }


    @Override
    public void onViewCreated(View view,
                              Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The application object holds the selection, the tree items and the base path that
        // loadDirectory and the file operations share.
        app = (FileTransferApplication) this.requireActivity().getApplication();
        app.reset();
        this.setTransferHandler(app.getTransferCallback());


        listView = (ListView) view.findViewById(ViewIds.fileList);
        // Needed so a long press on a row opens onCreateContextMenu.
        registerForContextMenu(listView);


        // Created before the adapter and before any loadDirectory call, which clears and refills
        // this same list.
        fileItems = new ArrayList();
        adapter = new FileTreeAdapter(getContext(), LayoutIds.fileListItem,
                fileItems);

        listView.setAdapter(adapter);

        ImageButton refreshButton = (ImageButton) view.findViewById(ViewIds.refreshButton);
        refreshButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                Log.i(logTag, "refresh button");
                // The dialog is shown and dismissed within this click on the UI thread, around a
                // synchronous reload.
                progressDialog = ProgressDialog.show(getActivity(), "",
                        getResources().getString(StringIds.loading), true);

                loadDirectory(app.getTreeBasePath());
                adapter.notifyDataSetChanged();

                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

            }
        });


        rootLayout = (LinearLayout) view.findViewById(ViewIds.rootLayout);
        rootLayout.setClickable(true);
        rootLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Returns to the storage root from any depth.
                loadDirectory(rootPath);
                adapter.notifyDataSetChanged();

            }
        });


        rootLayout.setClickable(true);

        upLayout = (LinearLayout) view.findViewById(ViewIds.upLayout);
        upLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // parentPath is null until a non-root directory has been loaded, so up does
                // nothing before then.
                if (parentPath != null && parentPath.length() > 0) {
                    loadDirectory(parentPath);
                    adapter.notifyDataSetChanged();


                }

            }
        });


        sendButton = (Button) view.findViewById(ViewIds.sendButton);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sends only when the application holds at least one selected item; otherwise a
                // toast is shown.
                if (app.getSelectedTreeItems().size() > 0) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            sendFiles();
                        }
                    }).start();
                } else {

                    Toast.makeText(getContext(), StringIds.noFileSelected, Toast.LENGTH_LONG)
                            .show();
                }

            }
        });


        clearButton = (Button) view.findViewById(ViewIds.clearButton);
        clearButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });


        // Must be found before loadDirectory runs, because loadDirectory sets the location text.
        locationText = (TextView) view.findViewById(ViewIds.locationText);
        // Reopens the stored base path when it differs from the storage root; otherwise starts at
        // the root.
        if (!app.getTreeBasePath().equals(Environment.getExternalStorageDirectory().getPath())) {
            loadDirectory(app.getTreeBasePath());
        } else {
            loadDirectory(rootPath);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(LayoutIds.fileListFragment, container, false);
        return rootView;
    }

    /**
     * Always returns false, reporting the back press as not consumed.
     */
    public boolean consumeBackPressed() {
        return false;
    }


    public void setTransferHandler(TransferCallback transferHandler) {
        this.transferHandler = transferHandler;
    }

    // file item long click
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {

        // Item ids reuse the dialog type constants, so onContextItemSelected can switch on
        // getItemId directly; all four entries share group 0 and order 0 and appear in the order
        // they are added.
        menu.add(0, menuSend, 0, getResources().getString(
                StringIds.menuSend));
        menu.add(0, menuRename, 0, getResources().getString(
                StringIds.menuRename));
        menu.add(0, menuNewFolder, 0, getResources().getString(
                StringIds.menuNewFolder));
        menu.add(0, menuRemove, 0, getResources()
                .getString(StringIds.menuRemove));


    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // A ListView registered with registerForContextMenu supplies AdapterContextMenuInfo, which
        // gives the pressed row's position and view.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Context item selections are offered to every fragment in turn, so returning false for
        // rows from other lists lets another handler take them.
        if (info.targetView.getParent() != listView) {
            return false;
        }
        // The position indexes fileItems, which is the adapter's own data.
        int position = info.position;

        switch (item.getItemId()) {
            // operation for selecting item to file transfer list
            case menuSend:
                ((FileItem) fileItems.get(position)).getCheckBox().setChecked(true);

                // app.getTreeItems() is the same list instance, so both sides of this log show the
                // same name.
                Log.i("file_T", "CONTEXT_SEND : "
                        + ((FileItem) fileItems.get(position)).getName() + " == "
                        + ((FileItem) app.getTreeItems().get(position)).getName());

                sendFiles();

                return true;

            case menuRename:
                Log.i("file_T", "CONTEXT_RENAME : "
                        + ((FileItem) fileItems.get(position)).getName());
                showNameDialog(menuRename, ((FileItem) fileItems.get(position))
                        .getName());
                return true;
            case menuNewFolder:
                Log.i("file_T", "CONTEXT_NEW_FOLDER : "
                        + ((FileItem) fileItems.get(position)).getName());
                // New folder ignores the pressed row and creates the folder in the current base
                // path.
                showNameDialog(menuNewFolder, null);
                return true;

            case menuRemove:
                Log.i("file_T", "CONTEXT_REMOVE : "
                        + ((FileItem) fileItems.get(position)).getName());
                // Passes the displayed name, so a directory carries its "/" suffix into the delete
                // path.
                showDeleteDialog(menuRemove, ((FileItem) fileItems.get(position))
                        .getName());

                return true;

            default:

        }

        // Unknown item ids fall through to false.
        return false;
    }


}
