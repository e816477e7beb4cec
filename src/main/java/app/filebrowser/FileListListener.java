package app.filebrowser;

import java.util.ArrayList;

/**
 * Replies from the remote side: directory listings as FileItemPC and drives as String names.
 */
public interface FileListListener {
	void onFileListReceived(ArrayList list);
	void onDriveListReceived(ArrayList list);
}
