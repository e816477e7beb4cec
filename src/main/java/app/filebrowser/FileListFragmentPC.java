/*
 * Browses a remote file system one directory at a time and lets the user pick, rename, create,
 * delete and send entries. Requests go out through TransferCallback, and replies come back through
 * the FileListListener methods, which refill the list (showFileList) or the drive choices
 * (setDriveList). Navigation uses two fields: currentPath is the full shown path, and currentDir
 * is what the next listing request sends. app.dirHistory stacks entered folder names so the up row
 * can strip them again. The application object keeps the current path, list and selection, so a
 * recreated fragment resumes where it was.
 */
package app.filebrowser;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.filetransfer.res.LayoutIds;
import app.filetransfer.res.StringIds;
import app.filetransfer.res.ViewIds;

import com.ralrolor.core.DesktopActivity;
import com.velsalix.manager.filetransfer.FileTransferApplication;

import java.util.ArrayList;

public class FileListFragmentPC extends Fragment implements FileListListener, AdapterView.OnItemSelectedListener {

	/**
	 * Shared state lives here, not in the fragment: current path, shown list, selected files and
	 * dirHistory.
	 */
	private FileTransferApplication app;
	/**
	 * Dialog action code for showInputDialog; it has the same value as renameMenuCode but picks
	 * the dialog branch, not the menu entry.
	 */
	private final int renameCode = 1;
	private final int selectCode = 0;
	/**
	 * With selectCode, the context-menu item ids on which onContextItemSelected dispatches.
	 */
	private final int renameMenuCode = 1;
	/**
	 * Serves as a context-menu id, a showInputDialog action code and the command code createFolder
	 * sends; removeCode is likewise both a menu id and a requestFileAction code.
	 */
	private final int newFolderCode = 2;
	private final int removeCode = 3;
	private final int actionFourCode = 4;
	/**
	 * Codes passed to requestCommand and requestList for a directory listing and for the drive
	 * list.
	 */
	private final int listDirectoryCode = 5;
	private final int listDrivesCode = 6;

	private TransferCallback transferCallback;
	private ProgressDialog progressDialog;
	private ListView fileListView; //파일 리스트 목록
	private Button sendButton;
	private Button cancelButton;
	private Button driveButton; //드라이브 셀렉트 버튼
	/**
	 * Filled by setDriveList in driveList order, so a picker index maps to both.
	 */
	String driveNames[]; //선택할 드라이브 이름
	private String logTag = "FilListActivityPC";
	/**
	 * Full path of the shown directory, such as "C:/docs/"; it keeps a trailing "/" so entry names
	 * can be appended directly.
	 */
	private String currentPath;
	private String rootPath = "C:/";
	/**
	 * What requestDirectory sends: a bare folder name after entering a folder, ".." while going
	 * up, or a full path after a drive switch, resume or refresh.
	 */
	private String currentDir = "C:/";

	private int[] buttonPosition; //드라이브 선택 버튼 위치

	/**
	 * Backing list of the adapter, with directories before files; its positions are the ListView
	 * positions used by clicks and the context menu.
	 */
	private ArrayList fileItems;  //파일 리스트
	private FileListAdapter fileAdapter; //파일 리스트 어뎁터
	ArrayList directories;
	ArrayList files;
	/**
	 * Null until the first drive reply; showFileList changes its up-row rule once it is set.
	 */
	private ArrayList driveList; //드라이브 리스트
	private TextView locationText;
	private LinearLayout upLayout;

	//for_overlay_setup
	private View overlayView;
	boolean overlayShowing = false;

	/**
	 * Linear scan of the selected files by exact name; directory entries only match with their
	 * trailing "/", which is why showFileList appends it before asking.
	 */
	private boolean isFileSelected(String fileName){
		boolean isSelectedFile = false;
		for(int i=0;i<app.getSelectedFiles().size();i++){
			FileItemPC selectedFile = ((FileItemPC) app.getSelectedFiles().get(i));
			if(selectedFile.getName().equals(fileName)){
				isSelectedFile = true;
				break;
			}
		}
		return isSelectedFile;
	}



	/**
	 * The list is rebuilt first, then the adapter refresh is posted to the UI thread so it sees
	 * the new items.
	 */
	@Override
	public void onFileListReceived(ArrayList list){
		showFileList(list);
		requireActivity().runOnUiThread(new Runnable() {
			public void run() {
				fileAdapter.notifyDataSetChanged();
			}
		});

	}

	@Override
	public void onDriveListReceived(ArrayList list){
		setDriveList(list);
	}

	/**
	 * Rebuilds fileItems from a received listing, decides whether the up row shows, stores the
	 * list in the application and rebinds the item click handler.
	 */
	private void showFileList(ArrayList fileList) {
		// Cleared in place, so the list object handed to FileListAdapter in onViewCreated is the
		// one refilled below.
		fileItems.removeAll(fileItems);
		locationText.setText("Location: " + currentPath);

		// Before drive names arrive, only rootPath "C:/" counts as top level; afterwards any drive
		// root does.
		if(driveList==null) {
			if (currentPath.equals(rootPath)) { //루트에서는 올라가는 버튼 안 보이게
				upLayout.setVisibility(View.INVISIBLE);
			} else {
				upLayout.setVisibility(View.VISIBLE);
			}
		}else{
			boolean isDrive = false;
			for(String drive : (ArrayList<String>) driveList) {
				int start = drive.indexOf(":");
				// The drive name is cut to the letter before its first colon plus ":/", so "Data
				// (D:)" gives "D:/". A name with no colon, or with a colon at index 0, makes
				// substring throw.
				String realDriveName = drive.substring(start - 1, start + 1)+"/";
				Log.i(logTag, "TEST drive / location :"+realDriveName+"/"+currentPath );
				if(realDriveName.equals(currentPath)){
					isDrive = true;
				}
			}
			if(isDrive){ //드라이브 폴더는 올라가기 숨김
				upLayout.setVisibility(View.INVISIBLE);
			}else{
				upLayout.setVisibility(View.VISIBLE);
			}
		}

		// Two temporary lists put directories before files, each keeping the received order.
		directories = new ArrayList(); //디렉토리 먼저 추가하고 그 다음 파일 목록 추가
		files = new ArrayList();
		Log.i("file_T", "files length : "+fileList.size());
		for(FileItemPC file: (ArrayList<FileItemPC>) fileList){
			FileItemPC newItem = new FileItemPC();

			newItem.setSize(file.getSize());
			newItem.setChecked(true);
			// Selection is matched on the display name, so a directory is looked up with "/"
			// appended.
			if(isFileSelected(file.getType()==16 ? file.getName()+"/" : file.getName())){
				newItem.setChecked(true);
				Log.i("file_T", "selectFileInfoList contains this : "+newItem.getName());
			}else{
				newItem.setChecked(false);
				Log.i("file_T", "this is not selected file: "+newItem.getName());
			}
			// Type 16 is handled as a directory throughout this class: it gets a trailing "/" and
			// opens on click.
			if(file.getType()==16){
				newItem.setName(file.getName()+"/");
				newItem.setType(file.getType());
				directories.add(newItem);
			}else {
				newItem.setName(file.getName());
				newItem.setType(file.getType());
				files.add(newItem);
			}
		}
		for(FileItemPC newFile :(ArrayList<FileItemPC>)directories){
			fileItems.add(newFile);
		}
		for(FileItemPC newFile :(ArrayList<FileItemPC>)files){
			fileItems.add(newFile);
		}
		app.setFileList(fileItems);
		fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView parent, View v, int position, long id){
				FileItemPC fileItem = ((FileItemPC) fileItems.get(position));
				// Only directories react to a click; tapping a file does nothing here.
				if(fileItem.getType()==16){ //directory request
					app.resetFileList();
					// Entering a directory pushes its name, with its "/", onto dirHistory and
					// appends it to the path: "C:/" + "docs/" gives "C:/docs/". Up navigation
					// relies on that exact suffix.
					currentDir = fileItem.getName();
					app.dirHistory.add(currentDir);
					currentPath = currentPath+currentDir;
					app.setCurrentPath(currentPath);
					requestDirectory();
					fileAdapter.notifyDataSetChanged();
				}
			}
		});

	}

	/**
	 * Passes the application's selected files to DesktopActivity with request code 17; CLEAR_TOP
	 * with SINGLE_TOP reuses a running instance on the back stack instead of stacking a new one.
	 */
	private void sendFilesToDesktop() {
		Log.i(logTag, "receive file intent request");
		Intent intent = new Intent(requireContext(), DesktopActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("request", 17);
		intent.putExtra("fileList", app.getSelectedFiles());
		startActivity(intent);
	}

	/**
	 * Does nothing when no overlay is attached; otherwise it detaches the view and resets both
	 * overlay fields.
	 */
	private void removeOverlay() {
		if(overlayView!=null){
			WindowManager windowManager = (WindowManager) requireContext().getSystemService(Context.WINDOW_SERVICE);
			windowManager.removeView(overlayView);
			overlayView = null;
			overlayShowing = false;
		}
	}



	/**
	 * Returns true when the back press closed the overlay, false to let the caller handle back
	 * normally.
	 */
	public boolean handleBack() {
		if (overlayShowing) {
			removeOverlay();
			return true;
		}
		return false;
	}

	/**
	 * Replies use fileAdapter, locationText, upLayout and driveButton, so these are assigned
	 * before the first request goes out.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState){
		super.onViewCreated(view, savedInstanceState);

		app = (FileTransferApplication) requireActivity().getApplication();
		// The application is initialized and this fragment registered as its listener before any
		// request is sent.
		app.init();
		setTransferCallback(app.getTransferCallback());
		app.setFileListListener(this);

		fileListView = (ListView) view.findViewById(ViewIds.fileList);
		registerForContextMenu(fileListView);

		fileItems = new ArrayList();
		fileAdapter = new FileListAdapter(requireContext(), LayoutIds.fileListItem, fileItems);
		fileListView.setAdapter(fileAdapter);

		ImageButton refreshButton = (ImageButton) view.findViewById(ViewIds.refreshButton);
		refreshButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				Log.i(logTag, "refresh button");
				progressDialog = ProgressDialog.show(requireContext(), "", getResources().getString(StringIds.loading), true);
				// Refresh sends the full current path, not the last folder name, so it works after
				// any kind of navigation.
				currentDir = currentPath;
				requestDirectory();
				if(progressDialog.isShowing()){
					progressDialog.dismiss();
				}
			}
		});

		upLayout = (LinearLayout) view.findViewById(ViewIds.upLayout);
		upLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Going up pops one history entry; with an empty history, or an empty last name,
				// the row does nothing.
				if (app.dirHistory != null && !app.dirHistory.isEmpty()) {
					String lastDirectoryName = (String) app.dirHistory.get(app.dirHistory.size() - 1);

					if (lastDirectoryName == null || lastDirectoryName.isEmpty()) {
						return;
					}
					currentPath = app.getCurrentPath();
					// The popped name is cut from the end of the path: "C:/docs/" (8 chars) minus
					// "docs/" (5) leaves 3, giving "C:/".
					int lengthDifference = currentPath.length() - lastDirectoryName.length();
					// The listing request itself carries ".."; currentDir takes the popped name
					// only after requestDirectory has run.
					currentDir = "..";
					app.resetFileList();
					currentPath = currentPath.substring(0, lengthDifference);
					app.setCurrentPath(currentPath);
					requestDirectory();
					currentDir = lastDirectoryName;
					locationText.setText("Location: " + currentPath);
					// The entry is removed last, after the path has been shortened with it.
					app.dirHistory.remove(app.dirHistory.size() - 1);
					fileAdapter.notifyDataSetChanged();
				}
			}
		});

		sendButton = (Button) view.findViewById(ViewIds.sendButton);
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty selection only shows a toast; otherwise the hand-off runs on a new
				// thread.
				if (app.getSelectedFiles().size() <= 0) {
					Toast.makeText(requireContext(), StringIds.noFileSelected, Toast.LENGTH_LONG).show();
				} else {
					Thread mThread = new Thread(new Runnable() {
						public void run() {
							sendFilesToDesktop();
						}
					});
					mThread.start();
				}
			}
		});

		cancelButton = (Button) view.findViewById(ViewIds.cancelButton);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		// A first visit (no stored path, or still at the root) starts a fresh history at "C:/".
		// Otherwise the stored path is resumed and dirHistory is kept, so going up still works.
		if(app.getCurrentPath()==null||app.getCurrentPath().equals(rootPath)){
			Log.i(logTag, "처음 접속");
			app.resetFileList();
			app.dirHistory = new ArrayList();
			currentPath = currentDir;
			app.setCurrentPath(currentPath);
			locationText = (TextView) view.findViewById(ViewIds.locationText);
			driveButton = (Button) view.findViewById(ViewIds.driveButton);
			requestDirectory();
			requestDrives();

		}else{
			Log.i(logTag, "경로 존재 : "+app.getCurrentPath());
			app.resetFileList();
			// On resume the full stored path becomes currentDir, so the first listing request
			// sends a complete path.
			currentDir = app.getCurrentPath();
			locationText = (TextView) view.findViewById(ViewIds.locationText);
			driveButton = (Button) view.findViewById(ViewIds.driveButton);
			requestDrives();
			currentPath = currentDir;
			app.setCurrentPath(currentPath);
			Log.i(logTag, "current dir : " +currentDir);
			requestDirectory();
		}

		driveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buttonPosition = new int[2];
				v.getLocationOnScreen(buttonPosition); // 버튼 위치 킵
				Log.i(logTag, "spinner button position y : "+ buttonPosition[1]);
				showDrivePicker();
			}
		});

	}

	public void setTransferCallback(TransferCallback callback) {
		this.transferCallback = callback;
	}

	/**
	 * These four ids are the cases onContextItemSelected dispatches on.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menu_info) {
		menu.add(0, selectCode, 0, this.getResources().getString(StringIds.menuSend));
		menu.add(0, renameMenuCode, 0, this.getResources().getString(StringIds.menuRename));
		menu.add(0, newFolderCode, 0, this.getResources().getString(StringIds.menuNewFolder));
		menu.add(0, removeCode, 0, this.getResources().getString(StringIds.menuRemove));
	}

	/**
	 * Does the same drive switch as showDrivePicker: the name is cut to its root, the history is
	 * cleared and the root is listed.
	 */
	@Override
	public void onItemSelected(AdapterView parent, View v, int spinner_position, long id) {
		String selected_drive = (String) driveList.get(spinner_position);
		Log.i(logTag, "select drive : "+selected_drive);
		int start = selected_drive.indexOf(":");
		selected_drive = selected_drive.substring(start-1, start+1)+"/";
		Log.i(logTag, "real selected drive : "+selected_drive);
		// The history holds folder names from the previous drive; if kept, going up would strip
		// the wrong suffix.
		app.dirHistory.clear();
		app.resetFileList();
		currentDir = selected_drive;
		currentPath = currentDir;
		app.setCurrentPath(currentPath);
		requestDirectory();
		fileAdapter.notifyDataSetChanged();

	}

	@Override
	public void onNothingSelected(AdapterView parent) {

	}

	private void requestDrives(){
		if (transferCallback != null) {
			transferCallback.requestList(this.listDrivesCode);
		}

	}

	/**
	 * Sends currentDir, not currentPath. After entering a folder that is only the folder's name;
	 * after a drive switch, resume or refresh it is a full path.
	 */
	private void requestDirectory(){ //path는 현재 dir
		if(transferCallback!=null) {
			transferCallback.requestCommand(this.listDirectoryCode, currentDir);
		}

	}


	/**
	 * newDir is a full path: "C:/docs/" plus "new" gives "C:/docs/new".
	 */
	private void createFolder(String newDir){
		transferCallback.requestCommand(this.newFolderCode, newDir);
	}

	private void deleteFile(FileItemPC item) {
		transferCallback.requestFileAction(this.removeCode, item);
	}

	/**
	 * Both arguments are full paths built by renameFile.
	 */
	private void sendRename(String oldString, String newString){
		transferCallback.requestRename(this.renameMenuCode, oldString, newString);

	}



	/**
	 * Copies the names for the picker and labels the button with the first one; an empty list
	 * makes driveNames[0] throw before driveList is set.
	 */
	private void setDriveList(ArrayList list){
		int listSize = list.size();
		driveNames = new String[listSize];
		for(int i=0;i<listSize; i++){
			driveNames[i] = (String) list.get(i);
		}
		driveButton.setText(driveNames[0]);
		this.driveList = list;
	}

	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {
		AdapterView.AdapterContextMenuInfo menu_info = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
		// Menus raised by other views are declined with false, so other handlers can take them.
		if (menu_info.targetView.getParent() != fileListView) {
			return false;
		}
		int file_position = menu_info.position;
		switch(menuItem.getItemId()) {
			// Ticks the pressed row's checkbox, then sends the application's current selection.
			case selectCode:
				((FileItemPC)fileItems.get(file_position)).getCheckBox().setChecked(true);
				this.sendFilesToDesktop();
				return true;
			case renameMenuCode:
				Log.i("file_T", "CONTEXT_RENAME : "+ ((FileItemPC)(fileItems.get(file_position))).getName());
				showInputDialog(renameCode, ((FileItemPC)(fileItems.get(file_position))));
				return true;
			// The pressed row is only logged and passed on; the folder is created in the current
			// directory whichever row was pressed.
			case newFolderCode:
				Log.i("file_T", "CONTEXT_NEW_FOLDER : "+ ((FileItemPC)(fileItems.get(file_position))).getName());
				showInputDialog(newFolderCode, ((FileItemPC)(fileItems.get(file_position))));
				return true;
			case removeCode:
				Log.i("file_T", "CONTEXT_REMOVE : "+ ((FileItemPC)(fileItems.get(file_position))).getName());
				showDeleteConfirm(removeCode, ((FileItemPC)(fileItems.get(file_position))));
				return true;

			default:
				return false;
		}

	}

	/**
	 * Builds a one-field text dialog; renameCode and newFolderCode each get their own message and
	 * OK handler, and any other code shows nothing.
	 */
	private void showInputDialog(int action_code, FileItemPC target) {
		EditText input = new EditText(this.getContext());
		AlertDialog.Builder alert = new AlertDialog.Builder(this.getContext());
		alert.setView(input);
		alert.setTitle(StringIds.dialogTitle);
		if (action_code == renameCode) {
			alert.setMessage(target.getName() + " " + this.getResources().getString(StringIds.renameMessage));
			alert.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Names of 256 characters or more are refused with a toast; 255 passes.
					if(input.getText().toString().length() >= 256){
						Toast.makeText(requireContext(), getResources().getString(StringIds.name_too_long_msg), Toast.LENGTH_LONG).show();
					}else{
						renameFile(target, input.getText().toString()); //supposed to send target file name and inputText to Desktop
					}
				}
			});
			alert.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

				}
			});
			alert.create().show();
		} else {
			if (action_code == newFolderCode) {
				alert.setMessage(StringIds.newFolderMessage);
				alert.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Log.i(logTag, "create new folder : " +app.getCurrentPath()+input.getText().toString());
						if(input.getText().toString().length() >= 256){
							Toast.makeText(requireContext(), getResources().getString(StringIds.name_too_long_msg), Toast.LENGTH_LONG).show();
						}else{
							createFolder(app.getCurrentPath()+input.getText().toString());
						}
					}
				});
				alert.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				});
				alert.create().show();
			}
		}

	}

	/**
	 * Builds the old and new full paths in the current directory and sends them as a rename.
	 */
	private void renameFile(FileItemPC item, String newName) {
		String oldPath = app.getCurrentPath() + item.getName();
		String newPath;
		String oldName;
		// A directory's old path keeps the "/" from its display name, while the new path uses the
		// typed name as given.
		if(item.getType()==16){
			newPath = app.getCurrentPath() + newName; //여기를 fullpath로 해서 넘기기
		}else{
			oldName = item.getName();
			int index = oldName.lastIndexOf(".");
			// index > 0 keeps the last extension: "report.txt" renamed to "final" becomes
			// "final.txt", "a.tar.gz" keeps only ".gz", and ".bashrc" (dot at 0) keeps nothing.
			if (index > 0) { //파일 확장자 보존하려면
				String ext = oldName.substring(index, oldName.length()); //" .txt .."형식
				newPath = app.getCurrentPath() + newName + ext; //old name에서 파일 이름만 변경
			} else {
				newPath = app.getCurrentPath() + newName; //old name에서 파일 이름만 변경
			}
		}

		Log.i(logTag, "rename " + oldPath + "to " + newPath);
		this.sendRename(oldPath, newPath);


	}

	/**
	 * Only removeCode builds a dialog; confirming sends the delete request for the target item.
	 */
	private void showDeleteConfirm(int action_code, FileItemPC target) {
		AlertDialog.Builder alert = new AlertDialog.Builder(this.getContext());
		alert.setTitle(StringIds.dialogTitle);
		if (action_code == removeCode) {
			alert.setMessage(target.getName() + " " + this.getResources().getString(StringIds.removeMessage));
			alert.setPositiveButton(StringIds.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					deleteFile(target);
				}
			});
			alert.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
			alert.create().show();
		}
	}


	/**
	 * Lists driveNames in a dialog; a pick shows its full name on the button and lists that
	 * drive's root, so "Data (D:)" becomes "D:/".
	 */
	private void showDrivePicker(){
		Dialog dialog = null;
		dialog = new AlertDialog.Builder(this.getContext())
				.setItems(driveNames, new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int whichButton){
						String newDrive = driveNames[whichButton];
						driveButton.setText(newDrive);
						int start = newDrive.indexOf(":");
						newDrive = newDrive.substring(start - 1, start + 1)+"/";
						Log.i(logTag, "real selected drive : " + newDrive);
						app.dirHistory.clear();
						app.resetFileList();
						currentDir = newDrive;
						currentPath = currentDir;
						app.setCurrentPath(currentPath);
						requestDirectory();
						fileAdapter.notifyDataSetChanged();
					}
				})
				.show();
		Log.i(logTag, "list view height : " + dialog.getWindow().getDecorView().getHeight());
		WindowManager windowManager = (WindowManager)requireContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		WindowManager.LayoutParams windowManagerParams = dialog.getWindow().getAttributes();

		// dialog position set
		Log.i(logTag, "window manager metrics height : " + metrics.heightPixels);
		// Only the y offset of the shown dialog's window changes; the measured heights are just
		// logged.
		windowManagerParams.y = -100;

		dialog.getWindow().setAttributes(windowManagerParams);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(LayoutIds.fileListFragment, container, false);
	}

}
