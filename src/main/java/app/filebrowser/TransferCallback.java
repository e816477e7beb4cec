/*
 * Operations the file browser calls to drive the remote side, each tagged with an int code chosen
 * by the caller.
 */
package app.filebrowser;

import java.util.ArrayList;

public interface TransferCallback {
	void setFlag(int code, boolean flag);
	void requestRename(int code, String oldPath, String newPath);
	void requestCommand(int code, String path);
	void disconnect();
	void requestAction(int code);
	void requestFileAction(int code, FileItemPC item);
	void requestStop(int code);
	void requestList(int code);
	void sendFileList(int code, ArrayList list, int extra);
	void requestAbort(int code);
	void sendItems(int code, ArrayList list);

}
