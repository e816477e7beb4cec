/*
 * Browses the file system of a remote PC through a TransferCallback presenter and lets the user
 * pick, rename, create and delete entries there. Requests go out through requestList and
 * requestRefresh, and results come back through the FileListListener callbacks:
 * onDriveListReceived stores the drive names, and onFileListReceived rebuilds the
 * directories-first entries list that the adapter shows. Navigation keeps three values in step:
 * currentPath holds the full shown path, currentDir holds what the next list request sends, and
 * the application's dirHistory stacks the directory names entered so the up row can strip them
 * again. The current path and the selected files live in FileTransferApplication, so a recreated
 * activity resumes at the saved path, and the send actions hand the selection to DesktopActivity.
 */
package com.velsalix.manager.filetransfer;

import app.filebrowser.FileItemPC;
import app.filebrowser.FileListAdapter;
import app.filebrowser.FileListListener;
import app.filebrowser.TransferCallback;
import app.filetransfer.res.LayoutIds;
import app.filetransfer.res.StringIds;
import app.filetransfer.res.ViewIds;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ralrolor.core.DesktopActivity;

import java.util.ArrayList;

public class FileListActivityPC extends AppCompatActivity implements FileListListener, AdapterView.OnItemSelectedListener
{

	/**
	 * Full path shown in the location bar, built by appending each entered directory name with its
	 * trailing slash, for example "C:/" then "C:/Users/".
	 */
	private String currentPath;
	private String logTag = "FilListActivityPC";
	private ArrayList<FileItemPC> entries;
	/**
	 * Starting path on a first visit; while no drive list has arrived, it is also the only path at
	 * which the up row is hidden.
	 */
	private String rootPath = "C:/"; // BASE DIR of PC
	/**
	 * Value sent by requestList: a single directory name after a row click, "..", a drive root, or
	 * a full path after refresh or restore.
	 */
	private String currentDir = "C:/";
	
	/**
	 * Shares the value 1 with RENAME_MENU_ID; showNameInputDialog switches on it together with
	 * NEW_FOLDER_MENU_ID.
	 */
	private final int RENAME_DIALOG_MODE = 1;
	/**
	 * Item ids given to the context menu in onCreateContextMenu and matched again in
	 * onContextItemSelected.
	 */
	private final int SEND_MENU_ID = 0;
	private final int RENAME_MENU_ID = 1;
	private final int NEW_FOLDER_MENU_ID = 2;
	private final int REMOVE_MENU_ID = 3;
	
	private final int REQUEST_CODE_4 = 4;
	/**
	 * Codes passed to the presenter: FILE_LIST_REQUEST together with a directory for a listing,
	 * DRIVE_LIST_REQUEST for the drive list.
	 */
	private final int FILE_LIST_REQUEST = 5;
	private final int DRIVE_LIST_REQUEST = 6;

	private FileTransferApplication app;
	private TransferCallback presenter;
	private FileListAdapter adapter;
	private ListView fileListView;
	private Button sendButton;
	private Button cancelButton;

	private LinearLayout upLayout;

	private TextView locationText;

	private Button driveButton;
	
	/**
	 * Raw drive strings from the last onDriveListReceived; while it is still null, showFileList
	 * falls back to comparing against rootPath.
	 */
	private ArrayList driveList;
	
	/**
	 * Drive strings copied from driveList, used as the drive button label and as the items of both
	 * drive choice dialogs.
	 */
	String[] driveNames;
	
	private ProgressDialog progressDialog;
	
	private int[] buttonLocation;


	/**
	 * Rebuilt on every showFileList call to split one listing into directories and files before
	 * they are merged into entries.
	 */
	ArrayList directories;
	ArrayList files;


	/**
	 * Linear scan of the application's selected files, compared by name only; directory names must
	 * be passed with their trailing slash, as showFileList does.
	 */
	private boolean isSelected(String itemName){
		
		boolean isSelected = false;
		
	    for(int i = 0; i<this.app.getSelectedFiles().size(); i++)
	    {
	    	FileItemPC file = (FileItemPC)this.app.getSelectedFiles().get(i);
	        if(file.getName().equals(itemName))
	        {
	        	isSelected = true;
	        	break;
	        }
	    }
	    return isSelected;
	}



	/**
	 * Empties entries in place, keeping the same list object that onCreate handed to the adapter.
	 */
	private void showFileList(ArrayList<FileItemPC> files)
	{
		this.entries.removeAll(entries);
		locationText.setText("Location: "+ currentPath);
		// Without a drive list the up row hides only at rootPath; with one, it hides whenever
		// currentPath equals any drive root.
		if(this.driveList == null)
		{
			if (this.currentPath.equals(this.rootPath))
			{
					this.upLayout.setVisibility(View.INVISIBLE);
			}
			else
			{
				this.upLayout.setVisibility(View.VISIBLE);
			}
		}
		else
		{
			boolean isDrive = false;
			for(String drive : (ArrayList<String>)this.driveList)
			{
				// Each drive string needs a colon with at least one character before it: for "D:
				// Data" the colon at index 1 gives substring(0, 2), "D:", and then "D:/". Without
				// a colon, or with the colon first, substring throws.
				int index = drive.indexOf(":");
				String driveName = drive.substring(index-1, index+1) + "/";
				Log.i(logTag, "TEST drive / location :" + driveName + "/"+ this.currentPath);
				if (driveName.equals(this.currentPath))
				{
					isDrive = true;
				}
			}
			if(isDrive)
			{
				this.upLayout.setVisibility(View.INVISIBLE);
			}
			else{
				this.upLayout.setVisibility(View.VISIBLE);
			}

		}

		directories = new ArrayList();
		this.files = new ArrayList();
		
		Log.i("file_T", "files length : "+files.size());
		
		for (FileItemPC file : files)
		{
			FileItemPC fileItem = new FileItemPC();
			fileItem.setSize(file.getSize());
			fileItem.setChecked(true);
			
			// Directory names are matched with the slash that list entries carry, so a folder
			// "Docs" matches a selected entry "Docs/".
			if(isSelected(file.getType() == 16 ? file.getName() + "/" : file.getName()))
			{
				fileItem.setChecked(true);
				Log.i("file_T", "selectFileInfoList contains this : " + fileItem.getName());
			}
			else
			{
				fileItem.setChecked(false);
				Log.i("file_T", "this is not selected file: " + fileItem.getName());
			}
			

			// type 16 marks a directory
			if (file.getType() == 16)
			{
				fileItem.setName(file.getName() + "/");
				fileItem.setType(file.getType());
				this.directories.add(fileItem);
			}
			else
			{
				fileItem.setName(file.getName());				
				fileItem.setType(file.getType());
				this.files.add(fileItem);
			}
		}

		// Directories go before files, each group keeping the order in which it arrived.
		for (FileItemPC directory : (ArrayList<FileItemPC>)this.directories)
		{
			this.entries.add(directory);
		}

		for (FileItemPC file : (ArrayList<FileItemPC>)this.files)
		{
			this.entries.add(file);
		}
		
		this.app.setFileList(entries);
		
		// The click listener is replaced on every listing; only directory rows react, while file
		// rows are ignored here.
		this.fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {

				FileItemPC file = FileListActivityPC.this.entries.get(position);
				if (file.getType() == 16)
				{
					FileListActivityPC.this.app.resetFileList();
					FileListActivityPC.this.currentDir = file.getName(); // 현재 디렉토리
					FileListActivityPC.this.app.dirHistory.add(FileListActivityPC.this.currentDir); // 현재 디렉토리
					// Entering "Users/" from "C:/" gives currentPath "C:/Users/", while the
					// request sends only "Users/" and the name is pushed on dirHistory for the up
					// row to strip later.
					FileListActivityPC.this.currentPath += FileListActivityPC.this.currentDir;
					FileListActivityPC.this.app.setCurrentPath(FileListActivityPC.this.currentPath);
					FileListActivityPC.this.requestList();
					FileListActivityPC.this.adapter.notifyDataSetChanged();
				}
				
			}
		});
	}//showFileList(); end

	private View overlayView;

	/**
	 * Starts DesktopActivity with request 17 and the application's selected files as the
	 * "fileList" extra.
	 */
	private void sendFileIntent()
	{
		Log.i(this.logTag, "receive file intent request");

		Intent intent = new Intent(this,DesktopActivity.class);
				// The three flags are distinct bits, so adding them gives the same value as OR-ing
				// them.
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP + Intent.FLAG_ACTIVITY_NEW_TASK + Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("request", 17);
				intent.putExtra("fileList", this.app.getSelectedFiles());
				startActivity(intent);

	}

	private boolean overlayShown = false;

	/**
	 * Clears both the view reference and overlayShown, so a second call does nothing and the next
	 * back press finishes the activity.
	 */
	private void removeOverlay()
	{
		if(this.overlayView != null)
		{
			WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
			wm.removeView(this.overlayView);

			this.overlayView = null;
			this.overlayShown = false;
		}
	}
	
	/**
	 * Builds old and new full paths under the application's current path and keeps a file's
	 * extension: renaming "report.txt" to "final" finds the last dot at 6 and gives "final.txt". A
	 * name with no dot, or whose last dot is its first character such as ".profile", gets the
	 * typed name alone; directories get the typed name without a trailing slash.
	 */
	private void renameFile(FileItemPC file, String rename)
	{
		String oldFilePath = this.app.getCurrentPath() + file.getName();
		String newFilePath = null;

		if(file.getType() == 16)
		{
			newFilePath = this.app.getCurrentPath() + rename;
		}
		else
		{
			String fileName = file.getName();
			int extIdx = fileName.lastIndexOf(".");
			String ext = null;
			if(extIdx > 0)
			{
				ext = fileName.substring(extIdx, fileName.length());
				newFilePath = this.app.getCurrentPath() + rename+ext;
			}
			else
			{
				newFilePath = this.app.getCurrentPath() + rename;
			}
		}

		Log.i(this.logTag, "rename "+oldFilePath + "to "+newFilePath);

		this.requestRename(oldFilePath, newFilePath);
	}//renameFile(); end

	/**
	 * Asks the presenter for the drive list, which arrives through onDriveListReceived; does
	 * nothing when no presenter is set.
	 */
	private void requestRefresh()
	{
		if(this.presenter != null)
		{
			this.presenter.requestList(this.DRIVE_LIST_REQUEST);
		}
	}

	/**
	 * Sends currentDir, not currentPath, so callers set currentDir first; the listing comes back
	 * through onFileListReceived, and nothing is sent when no presenter is set.
	 */
	private void requestList()
	{
		if(this.presenter != null)
		{
			this.presenter.requestCommand(this.FILE_LIST_REQUEST, this.currentDir);
		}
	}

	/**
	 * This and the next two calls expect presenter to have been set in onCreate.
	 */
	private void createFolder(String foldername)
	{
		this.presenter.requestCommand(2, foldername);
	}
	
	private void removeFile(FileItemPC file)
	{
		this.presenter.requestFileAction(3, file);
	}
	
	private void requestRename(String oldPath, String newPath)
	{
		this.presenter.requestRename(1, oldPath, newPath);
	}
	
	/**
	 * Copies the drive strings into driveNames and labels the drive button with the first one; an
	 * empty list makes the index 0 read throw.
	 */
	private void setDrives(ArrayList driveinfo)
	{
		int driveCount = driveinfo.size();
		this.driveNames = new String[driveCount];

		for(int index = 0; index < driveCount; index++)
		{
			driveNames[index] = (String)driveinfo.get(index);
		}
		
		this.driveButton.setText(this.driveNames[0]);
		
		
		// driveList is the caller's own list, and showFileList and onItemSelected read it.
		this.driveList = driveinfo;
	}
	/**
	 * RENAME_DIALOG_MODE renames the given file, NEW_FOLDER_MENU_ID creates a folder under the
	 * current path regardless of the file passed, and any other mode shows nothing. In both
	 * dialogs a name of 256 or more characters is refused with a toast.
	 */
	private void showNameInputDialog(int mode, FileItemPC file)
	{

		final EditText editText = new EditText(this);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(editText);

		builder.setTitle(StringIds.dialogTitle);
           
		switch(mode)
		{
		case RENAME_DIALOG_MODE:
			builder.setMessage(file.getName() + " "+ this.getResources().getString(StringIds.renameMessage));
		    builder.setPositiveButton(StringIds.ok,
		         new DialogInterface.OnClickListener() {
		             public void onClick(DialogInterface dialog, int whichButton) {
		             
		            	 if (editText.getText().toString().length() >= 256)
		            	 {
		            		 Toast.makeText(FileListActivityPC.this.getApplicationContext(), FileListActivityPC.this.getResources().getString(StringIds.name_too_long_msg), Toast.LENGTH_LONG).show();
		            	 }
		            	 else
		            	 {
			            	 renameFile(file, editText.getText().toString());
		            	 }

		             }
		         });
		      
		     builder.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
		         public void onClick(DialogInterface dialog, int whichButton) {
		       
		         }
		     });
		      
		     builder.create().show();			
			
			break;
		
		case NEW_FOLDER_MENU_ID:
			builder.setMessage(StringIds.newFolderMessage);
		    builder.setPositiveButton(StringIds.ok,
		         new DialogInterface.OnClickListener() {
		             public void onClick(DialogInterface dialog, int whichButton) {

		            	Log.i(FileListActivityPC.this.logTag, "create new folder : "+app.getCurrentPath() + editText.getText().toString());

		            	 if (editText.getText().toString().length() >= 256)
		            	 {
		            		 Toast.makeText(FileListActivityPC.this.getApplicationContext(), FileListActivityPC.this.getResources().getString(StringIds.name_too_long_msg), Toast.LENGTH_LONG).show();
		            	 }
		            	 else
		            	 {
			            	 // The folder path is the application's current path plus the typed
			            	 // name, for example "C:/Users/" and "New" give "C:/Users/New".
			            	 createFolder(app.getCurrentPath() + editText.getText().toString());		            		 
		            	 }
		             }
		         });
		      
		     builder.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
		         public void onClick(DialogInterface dialog, int whichButton) {
		       
		         }
		     });
		     
		     builder.create().show();			
			
			break;

			default:
				break;
		}
	}

 	/**
 	 * Only REMOVE_MENU_ID builds a dialog; OK passes the file to removeFile and Cancel just closes
 	 * it.
 	 */
 	private void showRemoveConfirmDialog(int mode, FileItemPC file)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(StringIds.dialogTitle);
           
		switch(mode)
		{
		case REMOVE_MENU_ID:
			builder.setMessage(file.getName() + " "+ this.getResources().getString(StringIds.removeMessage));
		    builder.setPositiveButton(StringIds.ok,
		         new DialogInterface.OnClickListener() {
		             public void onClick(DialogInterface dialog, int whichButton) {
		             
		            	 removeFile(file);
		             }
		         });
		      
		     builder.setNegativeButton(StringIds.cancel, new DialogInterface.OnClickListener() {
		         public void onClick(DialogInterface dialog, int whichButton) {
		       
		         }
		     });
		      
		     builder.create().show();			
			
			break;
		
			default:
				break;
		}
	}//showRemoveConfirmDialog(); end

	/**
	 * Picking an item resets to that drive's root: the history is cleared, currentDir and
	 * currentPath both become a root such as "D:/", and a new listing is requested.
	 */
	private void showDriveMenu()
	{
	    AlertDialog.Builder dialog;
	    dialog = new AlertDialog.Builder(this).setItems(this.driveNames, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface di, int which) {
					String selectedDrive = driveNames[which];
					driveButton.setText(selectedDrive);
					int index = selectedDrive.indexOf(":");
					String driveName = selectedDrive.substring(index-1, index+1) + "/";
					
					Log.i(logTag, "real selected drive : " + driveName);

					app.dirHistory.clear();
					app.resetFileList();
					
					currentDir = driveName;
					currentPath = currentDir;
					app.setCurrentPath(currentPath);
					requestList();
					adapter.notifyDataSetChanged();
	            }
            });
	    
	    
	    AlertDialog dialog2 =  dialog.show();
	    Log.i(this.logTag, "list view height : "+dialog2.getWindow().getDecorView().getHeight());

	    // Display metrics are read only for logging; the dialog is then moved by changing its
	    // window's y attribute.
	    Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	    DisplayMetrics metrics = new DisplayMetrics();
	    display.getMetrics(metrics);
	    
	    WindowManager.LayoutParams lp = dialog2.getWindow().getAttributes();
	    Log.i(this.logTag, "window manager metrics height : "+metrics.heightPixels);
	    lp.y = -100; // 설정창 y 위치값 조정
	    dialog2.getWindow().setAttributes(lp);
	}
	
	@Override
	public void onFileListReceived(final ArrayList files)
	{
		this.showFileList(files);

		this.runOnUiThread(new Runnable() {

				public void run() {
					FileListActivityPC.this.adapter.notifyDataSetChanged();
				}
			});
	}

	public void setFileTransferService(TransferCallback presenter)
	{
		this.presenter = presenter;
	}

	/**
	 * Back first removes a shown overlay; only when none is shown does it finish the activity.
	 */
	public void onBackPressed()
	{
		if(this.overlayShown)
		{
			this.removeOverlay();	
		}
		else
		{
			super.finish();
		}
	}

	
	/////////////////////////////////////////////////////////////////
	// Action Callback
	/////////////////////////////////////////////////////////////////

	public boolean onContextItemSelected(MenuItem item)
	{
		// position indexes entries, the list the adapter shows, so it matches the long-pressed
		// row.
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		int position = menuInfo.position;
		
		switch (item.getItemId()) {
		case SEND_MENU_ID:
			// Ticks this row's checkbox, then sends the application's whole selection rather than
			// only this row.
			entries.get(position).getCheckBox().setChecked(true);
			this.sendFileIntent();
			
			return true;

		case RENAME_MENU_ID:
			Log.i("file_T", "CONTEXT_RENAME : "+entries.get(position).getName());

			showNameInputDialog(RENAME_DIALOG_MODE, entries.get(position));
			return true;

		case NEW_FOLDER_MENU_ID:

			Log.i("file_T", "CONTEXT_NEW_FOLDER : "+entries.get(position).getName());

			// The long-pressed entry is passed on, but the folder is created in the current path
			// whichever row was pressed.
			showNameInputDialog(NEW_FOLDER_MENU_ID, entries.get(position));

			return true;

		case REMOVE_MENU_ID:
			Log.i("file_T", "CONTEXT_REMOVE : "+entries.get(position).getName());

			showRemoveConfirmDialog(REMOVE_MENU_ID, entries.get(position));
			return true;

			default:
				return false;
		}
	}

	private View.OnClickListener refreshClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			Log.i(FileListActivityPC.this.logTag, "refresh button");
			// The dialog closes as soon as requestList returns; the new listing arrives later
			// through onFileListReceived.
			progressDialog = ProgressDialog.show(FileListActivityPC.this, "", getResources().getString(StringIds.loading), true);
			// Refresh sends the full current path instead of a single directory name.
			currentDir = currentPath;
			requestList();
			if(progressDialog.isShowing()){
				progressDialog.dismiss();
			}
		}
	};

	private View.OnClickListener upClickListener = new View.OnClickListener()
	{
		public void onClick(View v) 
		{
			// Does nothing on a first visit or right after a drive switch, when dirHistory is
			// empty.
			if(FileListActivityPC.this.app.dirHistory == null || FileListActivityPC.this.app.dirHistory.isEmpty())
			{
				return;
			}
			else 
			{
				String prevDir = (String)FileListActivityPC.this.app.dirHistory.get(FileListActivityPC.this.app.dirHistory.size()-1);
				
				if(prevDir == null || prevDir.isEmpty())
				{
					return;
				}
				else
				{

					FileListActivityPC.this.currentPath = FileListActivityPC.this.app.getCurrentPath();
					// Strips the last entered name off the path: with "C:/Users/Docs/" (14
					// characters) and "Docs/" (5), the cut at 9 leaves "C:/Users/".
					int subString = FileListActivityPC.this.currentPath.length() - prevDir.length();
					// The list request goes out with ".." as its directory; currentDir is set to
					// the popped name only after requestList has returned.
					FileListActivityPC.this.currentDir = "..";
					FileListActivityPC.this.app.resetFileList();
					FileListActivityPC.this.currentPath = FileListActivityPC.this.currentPath.substring(0, subString);
					FileListActivityPC.this.app.setCurrentPath(FileListActivityPC.this.currentPath);
					FileListActivityPC.this.requestList();
					FileListActivityPC.this.currentDir = prevDir;

					locationText.setText("Location: "+ currentPath);
					// Pops the name just stripped, keeping dirHistory in step with currentPath.
					FileListActivityPC.this.app.dirHistory.remove(FileListActivityPC.this.app.dirHistory.size()-1);
					FileListActivityPC.this.adapter.notifyDataSetChanged();
				}
					
			}
		}
	};

	private View.OnClickListener sendClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// With no selection a toast is shown; otherwise sendFileIntent runs on a new thread.
			if(FileListActivityPC.this.app.getSelectedFiles().size() <= 0)
			{
				Toast.makeText(FileListActivityPC.this, StringIds.noFileSelected, Toast.LENGTH_LONG).show();
			}
			else {
				Thread fileIntentThread = new Thread(new Runnable() {
						public void run() {
							FileListActivityPC.this.sendFileIntent();
						}
					});
				fileIntentThread.start();
			}
		}
	}; //sendClickListener ;
	
	private View.OnClickListener cancelClickListener = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			FileListActivityPC.this.finish();
		}
	}; //cancelClickListener ;

	/////////////////////////////////////////////////////////////////
	// Life Cycle
	/////////////////////////////////////////////////////////////////


	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.activity_file_list_pc);
		// A permit-all thread policy turns off StrictMode's checks, such as those for disk or
		// network work, on the main thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		// The application object holds state shared across activity instances: current path,
		// selection, file list and dirHistory.
		this.app = ((FileTransferApplication)getApplication());
		this.app.init();
		
		setFileTransferService(this.app.getTransferCallback());
		
		// Registers this activity to receive onFileListReceived and onDriveListReceived.
		this.app.setFileListListener(this);
		
		this.fileListView = (ListView)findViewById(ViewIds.file_list);
		registerForContextMenu(this.fileListView);
		// entries is created once and handed to the adapter; showFileList refills this same list.
		this.entries = new ArrayList();
		this.adapter = new FileListAdapter(this, LayoutIds.fileListItem, this.entries);
		this.fileListView.setAdapter(this.adapter);

		ImageButton refresh = (ImageButton)findViewById(ViewIds.refresh_button);
		refresh.setOnClickListener(refreshClickListener);

		this.upLayout = (LinearLayout)findViewById(ViewIds.up_layout);
		this.upLayout.setOnClickListener(upClickListener);
		
		this.sendButton = (Button)findViewById(ViewIds.send_button);
		this.sendButton.setOnClickListener(sendClickListener);
		
		this.cancelButton = (Button)findViewById(ViewIds.cancel_button);
		this.cancelButton.setOnClickListener(cancelClickListener);
		
		// A missing or root saved path counts as a first visit: history is reset and listing
		// starts at "C:/". Otherwise the existing history is kept and the saved path is sent whole
		// as currentDir, so the activity resumes where it was.
		if(this.app.getCurrentPath() == null || this.app.getCurrentPath().equals(this.rootPath))
		{
		    Log.i(logTag, "처음 접속");
		    this.app.resetFileList();
		    this.app.dirHistory = new ArrayList();
			this.currentPath = this.currentDir;
			this.app.setCurrentPath(this.currentPath);
			// locationText and driveButton are looked up before any request, since showFileList
			// and setDrives write to them.
			this.locationText = (TextView)findViewById(ViewIds.location_text);
			this.driveButton = (Button)findViewById(ViewIds.drive_button);
		    this.requestList();
		    this.requestRefresh();
		}
		else 
		{
			Log.i(logTag, "경로 존재 : "+this.app.getCurrentPath());
			this.app.resetFileList();
			this.currentDir = this.app.getCurrentPath(); // 현재 디렉토리 
			this.locationText = (TextView)findViewById(ViewIds.location_text);
			this.driveButton = (Button)findViewById(ViewIds.drive_button);		
			this.requestRefresh();
			this.currentPath = this.currentDir;
			this.app.setCurrentPath(this.currentPath);
			Log.i(logTag, "current dir : "+currentDir);
			this.requestList();
		}

		// Records the button's screen position for logging, then opens the drive choice dialog.
		driveButton.setOnClickListener(new View.OnClickListener()
		{
					public void onClick(View v)
					{
						buttonLocation = new int[2];				    
						v.getLocationOnScreen(buttonLocation);
						Log.i(logTag, "spinner button position y : "+buttonLocation[1]);
						showDriveMenu();
					}
				});

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		// Ids and order here must stay in step with the cases in onContextItemSelected.
		menu.add(Menu.NONE, SEND_MENU_ID, Menu.NONE, this.getResources().getString(StringIds.menuSend));
		menu.add(Menu.NONE, RENAME_MENU_ID, Menu.NONE, this.getResources().getString(StringIds.menuRename));
		menu.add(Menu.NONE, NEW_FOLDER_MENU_ID, Menu.NONE, this.getResources().getString(StringIds.menuNewFolder));
		menu.add(Menu.NONE, REMOVE_MENU_ID, Menu.NONE, this.getResources().getString(StringIds.menuRemove));
	}

	/**
	 * Id 1 builds the same drive choice list as showDriveMenu; any other id gives a dialog with
	 * nothing set.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		AlertDialog.Builder lAlert = new AlertDialog.Builder(this);
		switch(id){
			case 1:		// It is dialog for choices.
				 	   lAlert.setItems(driveNames, new DialogInterface.OnClickListener()
				 	   {					   
							public void onClick(DialogInterface di, int which)
							{
								String selectedDrive = driveNames[which];
								driveButton.setText(selectedDrive);
								int index = selectedDrive.indexOf(":");
								String driveName = selectedDrive.substring(index-1, index+1)+"/";
								Log.i(logTag, "real selected drive : " + driveName);
								app.dirHistory.clear();
			    			    app.resetFileList();
			    			    
			    			    currentDir = driveName;
			    				currentPath = currentDir;
			    				app.setCurrentPath(currentPath);
			    				requestList();
			    				adapter.notifyDataSetChanged();
							}
						});
				 		break;
		}
		return(lAlert.create());
	}

	/**
	 * Same drive switch as the dialogs, but indexing driveList, so it relies on setDrives having
	 * run first.
	 */
	public void onItemSelected(AdapterView parent, View view, int position, long id)
	{
		String selectDrive = (String)this.driveList.get(position);
		Log.i(this.logTag, "select drive : "+selectDrive);
		int index = selectDrive.indexOf(":");
		String driveName = selectDrive.substring(index-1, index+1)+"/";
		Log.i(this.logTag, "real selected drive : " + driveName);
		this.app.dirHistory.clear();
	    this.app.resetFileList();
		this.currentDir = driveName;
		this.currentPath = this.currentDir;
		this.app.setCurrentPath(this.currentDir);
		this.requestList();
		this.adapter.notifyDataSetChanged();
	}

	public void onNothingSelected(AdapterView parent)
	{
		
	}

	/**
	 * Stores the drive list; the up row's visibility check uses it from the next listing on.
	 */
	@Override
	public void onDriveListReceived(ArrayList driveList)
	{
		this.setDrives(driveList);
	}
}
