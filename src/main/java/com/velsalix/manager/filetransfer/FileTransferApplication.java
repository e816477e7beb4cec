package com.velsalix.manager.filetransfer;

import android.app.Application;
import android.os.Environment;

import java.util.ArrayList;

import app.filebrowser.FileActionListener;
import app.filebrowser.FileListListener;
import app.filebrowser.TransferCallback;

/**
 * The application. It holds the file-transfer state that both tabs and FileTransferManager share:
 * the PC side (current folder, folder history, listing, selection of FileItemPC) and the phone side
 * (current folder, listing, selection of FileItem), kept apart because both tabs live at once.
 */
public class FileTransferApplication extends Application {

	// Where the file transfer connects: the relay host, its port and the server number.
	private String host;
	private int port;
	private int serverNum;

	private TransferCallback transferCallback;
	private FileListListener fileListListener;
	private FileActionListener fileActionListener;

	// PC side. currentPath ends with "/" and is null until the first listing.
	private String currentPath;
	public ArrayList dirHistory;
	private ArrayList fileList;
	private ArrayList selectedFiles = new ArrayList();

	// Phone side. treeBasePath has no trailing "/".
	private String treeBasePath = Environment.getExternalStorageDirectory().getPath();
	private ArrayList treeItems = new ArrayList();
	private ArrayList selectedTreeItems = new ArrayList();

	public void setHost(String host) {
		this.host = host;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setServerNum(int serverNum) {
		this.serverNum = serverNum;
	}

	public String getServerAddress() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public int getServerNum() {
		return serverNum;
	}

	public void setTransferCallback(TransferCallback transferCallback) {
		this.transferCallback = transferCallback;
	}

	public TransferCallback getTransferCallback() {
		return transferCallback;
	}

	public void setFileListListener(FileListListener fileListListener) {
		this.fileListListener = fileListListener;
	}

	public FileListListener getFileListListener() {
		return fileListListener;
	}

	public void setFileActionListener(FileActionListener fileActionListener) {
		this.fileActionListener = fileActionListener;
	}

	public FileActionListener getFileActionListener() {
		return fileActionListener;
	}

	// PC side

	/** Makes sure the PC folder history exists. */
	public void init() {
		if (dirHistory == null) {
			dirHistory = new ArrayList();
		}
	}

	/** A new empty PC selection, before a new PC listing. */
	public void resetFileList() {
		selectedFiles = new ArrayList();
	}

	public String getCurrentPath() {
		return currentPath;
	}

	public void setCurrentPath(String currentPath) {
		this.currentPath = currentPath;
	}

	public ArrayList getFileList() {
		return fileList;
	}

	public void setFileList(ArrayList fileList) {
		this.fileList = fileList;
	}

	public ArrayList getSelectedFiles() {
		return selectedFiles;
	}

	public void setSelectedFiles(ArrayList selectedFiles) {
		this.selectedFiles = selectedFiles;
	}

	// Phone side

	/** A new empty phone selection. */
	public void reset() {
		selectedTreeItems = new ArrayList();
	}

	public String getTreeBasePath() {
		return treeBasePath;
	}

	public void setTreeBasePath(String treeBasePath) {
		this.treeBasePath = treeBasePath;
	}

	public ArrayList getTreeItems() {
		return treeItems;
	}

	public void setTreeItems(ArrayList treeItems) {
		this.treeItems = treeItems;
	}

	public ArrayList getSelectedTreeItems() {
		return selectedTreeItems;
	}

	public void setSelectedTreeItems(ArrayList selectedTreeItems) {
		this.selectedTreeItems = selectedTreeItems;
	}
}
