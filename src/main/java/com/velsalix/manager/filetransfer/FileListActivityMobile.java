/*
 * An Android screen that browses external storage, lets the user check files and hands the checked
 * set to DesktopActivity, with a long-press menu to send, rename, create a folder or delete.
 * loadDirectory is the hub: it lists one directory (folders first, then files, each group sorted
 * by name ignoring case) into the fileItems list that the adapter displays and the
 * FileTransferApplication also holds, and every change on disk is followed by a reload plus
 * notifyDataSetChanged. The application object carries the state that outlives the screen: the
 * current base path, the listed items and the selected items. onCreate must look up locationLabel
 * and upButton before the first loadDirectory call, because that method writes to both.
 */
package com.velsalix.manager.filetransfer;

import app.filebrowser.FileItem;
import app.filebrowser.FileTreeAdapter;
import app.filebrowser.TransferCallback;

import app.filetransfer.res.LayoutIds;
import app.filetransfer.res.StringIds;
import app.filetransfer.res.ViewIds;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralrolor.core.DesktopActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;

public class FileListActivityMobile extends androidx.appcompat.app.AppCompatActivity {
  private final String logTag = FileListActivityMobile.class.getSimpleName();
  private TextView locationLabel;
  private ListView fileListView;
  private Button sendButton;
  private Button cancelButton;
  private LinearLayout rootButton;
  private LinearLayout upButton;
  /**
   * Top of navigation: at this path the up button is hidden and parentPath is not updated.
   */
  private String rootPath = Environment.getExternalStorageDirectory().getPath();
  /**
   * Set by loadDirectory only for non-root paths, so it stays null until a directory below the
   * root has been listed.
   */
  private String parentPath;
  /**
   * Wraps the same list instance as fileItems, so the list must be refilled in place, never
   * replaced, for the adapter to see new rows.
   */
  private FileTreeAdapter adapter;
  private ProgressDialog progressDialog;
  /**
   * These ids serve both as context menu item ids and as the mode argument of the dialog helpers.
   */
  private final int MENU_SEND = 0;
  private final int MENU_RENAME = 1;
  private final int MENU_NEW_FOLDER = 2;
  private final int MENU_REMOVE = 3;
  private ArrayList fileItems;
  private FileTransferApplication app;
  private TransferCallback listener;
  /**
   * Rebuilt on every load and used only to put directories ahead of files in fileItems.
   */
  ArrayList directories;
  ArrayList files;

  /**
   * Linear scan of the application's selected items with exact path matching; loadDirectory calls
   * it once per visible entry, so a listing costs entries times selections.
   */
  private boolean isPathSelected(String path) {
    int i = 0;
    while (i < this.app.getSelectedTreeItems().size()) {
      if (((FileItem) this.app.getSelectedTreeItems().get(i)).getPath().equals(path)) return true;
      i++;
    }
    return false;
  }

  /**
   * mkdirs also creates any missing intermediate directories; when the path already exists nothing
   * is created or reloaded, and only the log line runs.
   */
  private void createFolder(String pathName) {
    File filePath = new File(pathName);
    if (!filePath.exists()) {
      filePath.mkdirs();
      loadDirectory(this.app.getTreeBasePath());
      this.adapter.notifyDataSetChanged();
    }
    Log.i(this.logTag, "create new folder : " + filePath.getPath());
  }

  /**
   * Refills fileItems from the directory at path, records path as the application's base path,
   * updates the location label and the up button, and re-installs the row click handler; callers
   * must call notifyDataSetChanged afterwards.
   */
  private void loadDirectory(String path) {
    // removeAll of the list itself empties it while keeping the instance the adapter and the
    // application share.
    this.fileItems.removeAll(this.fileItems);
    this.app.setTreeBasePath(path);
    this.locationLabel.setText("Location: " + path);
    // INVISIBLE, not GONE, so the up button keeps its space at the root.
    if (path.equals(this.rootPath)) this.upButton.setVisibility(View.INVISIBLE);
    else this.upButton.setVisibility(View.VISIBLE);
    this.directories = new ArrayList<>();
    this.files = new ArrayList<>();
    File file = new File(path);
    File[] listFiles = file.listFiles();
    // getParent of the storage root's children yields the root, so going up from one level below
    // lands on rootPath and hides the up button.
    if (!path.equals(this.rootPath)) this.parentPath = file.getParent();
    // listFiles() returns null for a directory that cannot be read
    if (listFiles != null) {
      // Case-insensitive order, so "apple" sorts before "Zip", whereas a plain case-sensitive
      // comparison would put "Zip" first.
      Arrays.sort(
              listFiles,
              new Comparator() {
                private int compareFileNames(File first, File second) {
                  return first.getName().compareToIgnoreCase(second.getName());
                }

                @Override
                public int compare(Object first, Object second) {
                  return compareFileNames((File) first, (File) second);
                }
              });
      int j = listFiles.length;
      Log.i("file_T", "files length : " + j);
      for (File entry : listFiles) {
        // Hidden entries (on Android, names starting with a dot) are never listed.
        if (!entry.isHidden()) {
          FileItem fileItem = new FileItem();
          fileItem.setPath(entry.getAbsolutePath());
          fileItem.setSize(entry.length());
          fileItem.setSelected(true);
          // Selection is restored from the application's selected list, so a folder shows its
          // earlier checks again when revisited.
          if (isPathSelected(fileItem.getPath())) {
            fileItem.setSelected(true);
            Log.i("file_T", "selectFileInfoList contains this : " + fileItem.getName());
          } else {
            fileItem.setSelected(false);
            Log.i("file_T", "this is not selected file: " + fileItem.getName());
          }
          if (entry.isDirectory()) {
            fileItem.setDirectory(true);
            // Directory names get a trailing slash; the rename and remove helpers receive this
            // name, and java.io.File drops the trailing separator when the path is built.
            fileItem.setName(entry.getName() + "/");
            this.directories.add(fileItem);
          } else {
            fileItem.setDirectory(false);
            fileItem.setName(entry.getName());
            this.files.add(fileItem);
          }
        }
      }
      // Directories are listed before files
      Iterator iter = this.directories.iterator();
      while (iter.hasNext()) this.fileItems.add((FileItem) iter.next());
      iter = this.files.iterator();
      while (iter.hasNext()) this.fileItems.add((FileItem) iter.next());
    }

    // The application now refers to the same list object as the adapter.
    this.app.setTreeItems(this.fileItems);
    // Clicks on files do nothing here; only readable directories are entered, and position indexes
    // fileItems, which matches the adapter rows.
    this.fileListView.setOnItemClickListener(
            new AdapterView.OnItemClickListener() {
              @Override
              public void onItemClick(AdapterView adapterView, View view, int position, long id) {
                File selectedFile = new File(((FileItem) FileListActivityMobile.this.fileItems.get(position)).getPath());
                if (selectedFile.isDirectory()) {
                  if (selectedFile.canRead()) {
                    FileListActivityMobile.this.app.reset();
                    FileListActivityMobile.this.loadDirectory(((FileItem) FileListActivityMobile.this.fileItems.get(position)).getPath());
                    FileListActivityMobile.this.adapter.notifyDataSetChanged();
                  } else {
                    // An unreadable directory is reported instead of being opened, so the current
                    // listing stays unchanged.
                    new AlertDialog.Builder(FileListActivityMobile.this)
                            .setTitle("[" + selectedFile.getName() + "] folder can't be read!")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                              public void onClick(DialogInterface paramDialogInterface, int paramInt) {}
                            }).show();
                  }
                }
              }
            });
  }

  /**
   * Deletes depth-first: children go before their directory because File.delete refuses a
   * non-empty directory, and delete results are ignored.
   */
  private void deleteRecursive(String pathName) {
    File file = new File(pathName);
    File[] listFiles = file.listFiles();
    if ((listFiles != null) && (listFiles.length > 0)) {
      for (File child : listFiles) {
        if (child.isDirectory()) {
          deleteRecursive(child.getAbsolutePath());
        } else {
          child.delete();
        }
      }
    }
    file.delete();
    // Sitting inside the recursive method, this reload runs once for every directory removed, not
    // only once at the end.
    loadDirectory(this.app.getTreeBasePath());
    this.adapter.notifyDataSetChanged();
    Log.i(this.logTag, "remove file");
  }

  /**
   * Builds both paths from the current base path, so oldName must be an entry of the directory now
   * shown.
   */
  private void renameFile(String oldName, String name) {
    String oldPath = this.app.getTreeBasePath() + "/" + oldName;
    File file = new File(oldPath);
    String newPath;
    if (file.isDirectory()) {
      newPath = this.app.getTreeBasePath() + "/" + name;
    } else {
      // Files keep their original extension
      String fileName = file.getName();
      // The extension starts at the first dot: renaming "report.tar.gz" to "notes" yields
      // "notes.tar.gz"; for ".profile" the dot is at index 0, so no extension is kept.
      int index = fileName.indexOf(".");
      if (index > 0) {
        String ext = fileName.substring(index, fileName.length());
        newPath = this.app.getTreeBasePath() + "/" + name + ext;
      } else newPath = this.app.getTreeBasePath() + "/" + name;
    }
    // The result of renameTo is ignored; the listing is reloaded whether or not the rename
    // succeeded.
    file.renameTo(new File(newPath));
    loadDirectory(this.app.getTreeBasePath());
    this.adapter.notifyDataSetChanged();
    Log.i(this.logTag, "rename to" + newPath);
  }

  /**
   * Hands the application's selected items to DesktopActivity with request code 0.
   */
  private void sendFiles() {
    Log.i(this.logTag, "send file intent request");
    Intent intent = new Intent(this, DesktopActivity.class);
    // CLEAR_TOP with SINGLE_TOP delivers the intent to an existing DesktopActivity on the stack
    // instead of stacking a new copy.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    intent.putExtra("request", 0);
    intent.putExtra("fileList", this.app.getSelectedTreeItems());
    startActivity(intent);
  }

  /**
   * Shows a text-entry dialog for MENU_RENAME or MENU_NEW_FOLDER; any other mode shows nothing,
   * and renameTargetFile is only read in rename mode.
   */
  private void showInputDialog(final int mode, final String renameTargetFile) {
    final EditText editText = new EditText(this);
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setView(editText);
    builder.setTitle(StringIds.dialogTitle);
    switch (mode) {
      case MENU_RENAME:
        {
          builder.setMessage(
                  renameTargetFile + " " + getResources().getString(StringIds.renameMessage));
          builder.setPositiveButton(
                  StringIds.ok,
                  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                      Log.i(
                              FileListActivityMobile.this.logTag,
                              "create new folder : "
                                      + FileListActivityMobile.this.app.getTreeBasePath()
                                      + "/"
                                      + editText.getText().toString());
                      // The typed text is read when OK is pressed, not when the dialog opens.
                      FileListActivityMobile.this.renameFile(
                              renameTargetFile, editText.getText().toString());
                    }
                  });
          builder.setNegativeButton(
                  StringIds.cancel,
                  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {}
                  });
          builder.create().show();
          return;
        }
      case MENU_NEW_FOLDER:
        {
          builder.setMessage(StringIds.newFolderMessage);
          builder.setPositiveButton(
                  StringIds.ok,
                  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                      Log.i(
                              FileListActivityMobile.this.logTag,
                              "create new folder : "
                                      + FileListActivityMobile.this.app.getTreeBasePath()
                                      + "/"
                                      + editText.getText().toString());
                      // Typed text containing slashes creates nested folders through mkdirs; empty
                      // text gives the base path plus a slash, which already exists, so nothing is
                      // created.
                      FileListActivityMobile.this.createFolder(
                              FileListActivityMobile.this.app.getTreeBasePath() + "/" + editText.getText().toString());
                    }
                  });
          builder.setNegativeButton(
                  StringIds.cancel,
                  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface paramDialogInterface, int paramInt) {}
                  });
          builder.create().show();
          return;
        }
    }
  }

  /**
   * Asks for confirmation, then deletes the named entry of the current directory recursively; it
   * acts only when mode is MENU_REMOVE.
   */
  private void showRemoveDialog(int mode, final String rmTargetFile) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(StringIds.dialogTitle);
    if (mode == this.MENU_REMOVE) {
      builder.setMessage(
              rmTargetFile + getResources().getString(StringIds.removeMessage));
      builder.setPositiveButton(
              StringIds.ok,
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                  FileListActivityMobile.this.deleteRecursive(
                          FileListActivityMobile.this.app.getTreeBasePath() + "/" + rmTargetFile);
                }
              });
      builder.setNegativeButton(
              StringIds.cancel,
              new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface paramDialogInterface, int paramInt) {}
              });
      builder.create().show();
    }
  }

  /**
   * Stores the callback that onCreate takes from the application.
   */
  public void setListener(TransferCallback listener) {
    this.listener = listener;
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    finish();
  }

  /**
   * The position comes from the list view's context menu info, which is valid because onCreate
   * registered this list for context menus.
   */
  @Override
  public boolean onContextItemSelected(MenuItem item) {
    int position = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
    switch (item.getItemId()) {
      case MENU_SEND:
        {
          ((FileItem) this.fileItems.get(position)).getCheckBox().setChecked(true);
          Log.i(
                  "file_T",
                  "CONTEXT_SEND : "
                          + ((FileItem) this.fileItems.get(position)).getName()
                          + " == "
                          + ((FileItem) this.app.getTreeItems().get(position)).getName());
          sendFiles();
          return true;
        }
      case MENU_RENAME:
        {
          Log.i("file_T", "CONTEXT_RENAME : " + ((FileItem) this.fileItems.get(position)).getName());
          showInputDialog(MENU_RENAME, ((FileItem) this.fileItems.get(position)).getName());
          return true;
        }
      case MENU_NEW_FOLDER:
        {
          Log.i(
                  "file_T", "CONTEXT_NEW_FOLDER : " + ((FileItem) this.fileItems.get(position)).getName());
          // New folders are created in the current directory whichever row was pressed, so the
          // position only feeds the log line.
          showInputDialog(MENU_NEW_FOLDER, null);
          return true;
        }
      case MENU_REMOVE:
        {
          Log.i("file_T", "CONTEXT_REMOVE : " + ((FileItem) this.fileItems.get(position)).getName());
          showRemoveDialog(MENU_REMOVE, ((FileItem) this.fileItems.get(position)).getName());
          return true;
        }
    }
    // Unknown item ids return false so the framework can handle them.
    return false;
  }

  @Override
  public void onCreate(Bundle paramBundle) {
    super.onCreate(paramBundle);
    setContentView(LayoutIds.fileListActivity);
    // permitAll lifts StrictMode limits on this thread, and the directory listing and file
    // operations here all run on the UI thread.
    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
    StrictMode.setThreadPolicy(policy);
    this.app = (FileTransferApplication) getApplication();
    // Called before any listing is built, so the first loadDirectory starts from whatever state
    // reset leaves.
    this.app.reset();
    setListener(this.app.getTransferCallback());
    this.fileListView = (ListView) findViewById(ViewIds.fileList);
    registerForContextMenu(this.fileListView);
    this.fileItems = new ArrayList();
    // The adapter and this activity share fileItems; see loadDirectory for why it is only refilled
    // in place.
    this.adapter = new FileTreeAdapter(this, LayoutIds.fileListItem, this.fileItems);
    this.fileListView.setAdapter(this.adapter);
    ImageButton refreshButton = (ImageButton) findViewById(ViewIds.refreshButton);
    refreshButton.setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View paramView) {
                Log.i(
                        FileListActivityMobile.this.logTag,
                        "refresh button");
                // Shown and dismissed within the same UI-thread call, because loadDirectory runs
                // synchronously between the two.
                FileListActivityMobile.this.progressDialog =
                        ProgressDialog.show(
                                FileListActivityMobile.this,
                                "",
                                FileListActivityMobile.this.getResources()
                                        .getString(StringIds.loading),
                                true);
                FileListActivityMobile.this.loadDirectory(FileListActivityMobile.this.app.getTreeBasePath());
                FileListActivityMobile.this.adapter.notifyDataSetChanged();
                if (FileListActivityMobile.this.progressDialog.isShowing())
                  FileListActivityMobile.this.progressDialog.dismiss();
              }
            });
    this.rootButton = (LinearLayout) findViewById(ViewIds.rootButton);
    this.rootButton.setClickable(true);
    this.rootButton.setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View paramView) {
                FileListActivityMobile.this.loadDirectory(FileListActivityMobile.this.rootPath);
                FileListActivityMobile.this.adapter.notifyDataSetChanged();
              }
            });
    // Repeats the setClickable call made above; the listener is already set by this point.
    this.rootButton.setClickable(true);
    this.upButton = (LinearLayout) findViewById(ViewIds.upButton);
    this.upButton.setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View paramView) {
                // Guards the case where no non-root directory has been listed yet, so parentPath
                // is still null.
                if ((FileListActivityMobile.this.parentPath != null)
                        && (FileListActivityMobile.this.parentPath.length() > 0)) {
                  FileListActivityMobile.this.loadDirectory(FileListActivityMobile.this.parentPath);
                  FileListActivityMobile.this.adapter.notifyDataSetChanged();
                }
              }
            });
    this.sendButton = (Button) findViewById(ViewIds.sendButton);
    this.sendButton.setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View paramView) {
                // With no selection a toast appears; otherwise sendFiles runs on a new thread, so
                // it starts DesktopActivity from off the UI thread.
                if (FileListActivityMobile.this.app.getSelectedTreeItems().size() <= 0)
                  Toast.makeText(
                                  FileListActivityMobile.this,
                                  StringIds.noFileSelected,
                                  Toast.LENGTH_LONG)
                          .show();
                else
                  new Thread(
                          new Runnable() {
                            @Override
                            public void run() {
                              FileListActivityMobile.this.sendFiles();
                            }
                          }).start();
              }
            });
    this.cancelButton = ((Button) findViewById(ViewIds.cancelButton));
    this.cancelButton.setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View paramView) {
                FileListActivityMobile.this.finish();
              }
            });
    this.locationLabel = ((TextView) findViewById(ViewIds.locationLabel));
    // Resumes the application's last base path unless it equals the storage root, in which case
    // browsing starts in the public Downloads directory.
    if (!this.app.getTreeBasePath().equals(Environment.getExternalStorageDirectory().getPath()))
      loadDirectory(this.app.getTreeBasePath());
    else
      loadDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
              .getPath());
  }

  /**
   * Every row gets the same four entries, using the MENU ids that onContextItemSelected switches
   * on.
   */
  @Override
  public void onCreateContextMenu(ContextMenu paramContextMenu, View paramView,
                                  ContextMenu.ContextMenuInfo paramContextMenuInfo) {
    paramContextMenu.add(
            0, this.MENU_SEND, 0, getResources().getString(StringIds.menuSend));
    paramContextMenu.add(
            0, this.MENU_RENAME, 0, getResources().getString(StringIds.menuRename));
    paramContextMenu.add(
            0, this.MENU_NEW_FOLDER, 0, getResources().getString(StringIds.menuNewFolder));
    paramContextMenu.add(
            0, this.MENU_REMOVE, 0, getResources().getString(StringIds.menuRemove));
  }
}
