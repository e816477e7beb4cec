/*
 * Runs a file browsing and transfer session with a remote PC over two encrypted sockets: a command
 * socket for directory and drive listings, rename, remove and create-folder requests, and a data
 * socket for uploads and downloads. The constructor registers this object as the app's
 * TransferCallback and starts a thread that logs in on the command socket and then on the data
 * socket. The overridden callback methods turn UI requests into one-byte request codes and read
 * the peer's replies, which also begin with a one-byte code. Uploads run on SendThread and
 * downloads on ReceiveThread. When the peer reports an existing file or an error, those threads
 * block in pauseSend or pauseReceive until setFlag or requestStop stores the user's choice in
 * existingFileChoice and notifies them. The shared pendingCount and doneCount drive the "n of
 * total" progress reports, and outcomes reach the UI through notifyError on a fresh thread.
 */
package app.filebrowser;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.velsalix.manager.filetransfer.FileTransferApplication;

import app.net.BlastSocket;
import app.net.ServerConnector;
import util.ByteUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

//	2000~2999에 에러
public class FileTransferManager implements TransferCallback{

	private final String tag = "FileTransfer";
	
	FileTransferApplication app;
    /**
     * Set true by CommandConnectThread only after the login packet and both key exchanges on the
     * command socket succeed.
     */
    public boolean connected =false;
    private ServerConnector connectInfo;
    private BlastSocket commandSocket;
    /**
     * Set true by DataSocketThread after the data socket handshake and cleared by disconnect.
     */
    public boolean dataConnected = false;
    private BlastSocket dataSocket;
    String serverName;
    int serverPort;
    /**
     * Chunk size in bytes for file bodies; sendFile and saveFile move at most this much per loop
     * turn.
     */
    private final int bufferSize = 4096;
    int serverNum;

    /**
     * Files in the current batch: non-directories for an upload, remoteFiles.size() for a
     * download, lowered by one for each skipped or refused file. doneCount rises at the start of
     * each sendFile or saveFile, and when the two match both reset to 0 and the list is refreshed;
     * e.g. 3 files with one skipped gives pendingCount 2, so the batch closes after the second
     * transfer.
     */
    private int pendingCount = 0;
    private int doneCount = 0;
    /**
     * The copy loops in sendFile and saveFile move data only while this is true; requestAction
     * clears it and requestAbort sets it, and while it is false the loop keeps turning without
     * reading or writing.
     */
    private boolean sending = true;
    private FileListListener fileListListener;
    private FileActionListener progressListener;
    /**
     * Upload item whose check reply receiveCheckFileAck is reading; SendThread sets it just before
     * that call.
     */
    private FileItem currentFile;
	/**
	 * In browse mode, the entries of the listed remote folder; during a download, the flat list of
	 * remote files to fetch, each with its local target folder.
	 */
	private ArrayList remoteFiles;
	/**
	 * Folders found while listing one remote subfolder in folder mode; collectRemoteFiles recurses
	 * into them.
	 */
	private ArrayList subFolderFiles;

    private ArrayList pendingFiles;
    private final int listCommandCode = 5;
    private final int driveListCommandCode = 6;
    /**
     * Equals listCommandCode only while requestCommand handles a list request, which tells
     * receiveChangeDirectoryAck to fetch the listing after a successful change.
     */
    private int commandState = 0;

	/**
	 * Remote folder being listed during collection; receiveFileList prefixes item names with it to
	 * build their full remote paths.
	 */
	private String remoteDirectory;

	private DataSocketThread dataSocketThread;
	private SendThread sendThread;
	private ReceiveThread receiveThread;

	/**
	 * True from the start of a download until ReceiveThread finishes. It makes receiveFileList
	 * sort entries into subFolderFiles and remoteFiles with full paths, and keeps it from handing
	 * the list to the UI.
	 */
	private boolean receivingFolder = false;
	/**
	 * Local folder that the files of the level being collected are saved into.
	 */
	private String localPath = Environment.getExternalStorageDirectory().getPath() +  "/";
	private ArrayList driveNames;
	ArrayList pathStack = new ArrayList();
    private boolean stopped = false;
    /**
     * True while the receive thread is parked in pauseReceive; setFlag and requestStop use it to
     * pick which thread to wake.
     */
    boolean waitingForResume = false;
    // choice for an existing file: 20 overwrite, 19 resume, 21 skip
    int existingFileChoice;
    private boolean applyToAll = false;
	private static volatile FileTransferManager instance;
    private static boolean isStarted;

		
    /**
     * Returns before any connection exists, because the socket work runs on CommandConnectThread;
     * connected and dataConnected flip later from those threads.
     */
    public FileTransferManager(String serverName, int serverPort, int serverNum, Context context){
    	app = (FileTransferApplication) context.getApplicationContext();
		app.setTransferCallback(this);

    	this.serverName = serverName;
    	this.serverPort = serverPort;
    	this.serverNum = serverNum;

        isStarted = true;

		new CommandConnectThread().start();
    }
	/**
	 * Lazy singleton: the arguments take effect only when no instance exists, and later calls
	 * return the same object whatever they pass, until release clears it.
	 */
	public static FileTransferManager getInstance(String serverName, int serverPort, int serverNum, Context context){
		if(instance == null) {
			synchronized (FileTransferManager.class) {
				instance = new FileTransferManager(serverName, serverPort, serverNum, context);
			}
		}
		return instance;
	}

    /**
     * Runs the command socket login and then its key setup, and starts DataSocketThread only if
     * both succeed, so the data socket is never opened without a working command channel.
     */
    private class CommandConnectThread extends Thread{
        public void run(){
            if(connectCommandSocket()){
                if(createCommandSocketCrypto()){
                    connected = true;
                    dataSocketThread = new DataSocketThread();
                    dataSocketThread.start();
                }
            }
        }

        /**
         * Connects to the host and port held by ServerConnector, first in the receive-key crypt
         * mode, then sends a 52-byte login packet: short 700 at offset 0, the int serverNum at
         * offset 2, the rest zero. Any exception reports 2002 and returns false.
         */
        public boolean connectCommandSocket() {
            if (true) Log.i("file_T", "connectAp2p");
            boolean result = false;

            try{
                connectInfo = ServerConnector.getInstance();
                commandSocket = new BlastSocket(connectInfo.hostName, connectInfo.port);
                commandSocket.initCrypt(BlastSocket.CryptMode.BLASTSOCK_CRYPT_RECVAESKEY);

                byte[] reqPacket = new byte[52];
                ByteUtil.writeShort((short) 700, reqPacket, 0);
                ByteUtil.writeInt(serverNum, reqPacket, 2);
                if (true) Log.i("file_T", "servernum : " + serverNum);
                commandSocket.write(reqPacket);
                result = true;
                if (true) Log.i("file_T", "connectAp2p " + result);
            }catch(Exception e){
                if (true) Log.e("file_T", "connectAp2p Exception : "+e.toString());
                notifyError(2002, "");
            }
            return result;
        }

        /**
         * Second crypt step on the same socket; it must follow the login packet, and a failure
         * reports 2002.
         */
        public boolean createCommandSocketCrypto(){
            boolean result = false;
            try{
                commandSocket.initCrypt(BlastSocket.CryptMode.BLASTSOCK_CRYPT_CREATEAESKEY);
                if (true) Log.i("file_T", "command socketCrypto success");
                result = true;
            }catch(Exception e){
                if (true) Log.e("file_T", "command socketCrypto Exception " + e.toString());
                notifyError(2002, "");
                result = false;
            }
            return result;
        }
    }


	/**
	 * Repeats the command socket handshake on a second socket, sending byte 14 on the command
	 * socket between login and key creation to ask the peer to open the data channel. Resetting
	 * stopped lets notifyError report again after a disconnect.
	 */
	private class DataSocketThread extends Thread {

		public void run() {
			if (connectDataSocket()) {
				requestDataSocketOpen();
				if (createDataSocketCrypto()) {
					dataConnected = true;
                    stopped = false;
				}
			}
		}

		public boolean connectDataSocket() {
			if (true) Log.i("file_T", "connect data socket");
			boolean result = false;

			try {
				dataSocket = new BlastSocket(connectInfo.hostName, connectInfo.port);
				dataSocket.initCrypt(BlastSocket.CryptMode.BLASTSOCK_CRYPT_RECVAESKEY);

				byte[] reqPacket = new byte[52];
				ByteUtil.writeShort((short) 700, reqPacket, 0);
				ByteUtil.writeInt(serverNum, reqPacket, 2);
				if (true) Log.i("file_T", "servernum : " + serverNum);
				dataSocket.write(reqPacket);
				result = true;
				if (true) Log.i("file_T", "connect data socket " + result);
			} catch (Exception e) {
				if (true) Log.e("file_T", "connect data socket Exception : " + e.toString());
				notifyError(2002, "");
			}
			return result;
		}

		public void requestDataSocketOpen() {
			byte[] defaultCommand = {14};
			commandSocket.writeFully(defaultCommand);
			if (true) Log.i("FileTransfer", "request_dataSocketOpen ");
		}

		public boolean createDataSocketCrypto() {
			boolean result = false;
			try {
				dataSocket.initCrypt(BlastSocket.CryptMode.BLASTSOCK_CRYPT_CREATEAESKEY);
				if (true) Log.i("file_T", "transfer socketCrypto success");
				result = true;
			} catch (Exception e) {
				if (true) Log.e("file_T", "transfer socketCrypto Exception " + e.toString());
				notifyError(2002, "");
				result = false;
			}
			return result;
		}
	}

    /**
     * The first pass counts only non-directories so progress shows "n of total files". The second
     * pass creates each directory on the peer (code 3 over the data socket) and checks each file
     * (code 16), and receiveCheckFileAck may send the file. A false result from a refused check or
     * a failed send ends the batch with a refresh and no 1001 notice.
     */
    private class SendThread extends Thread{
        public void run(){
            try{
                // Folder items come before their contents only if pendingFiles lists them that
                // way, since items are handled strictly in list order.
                for(FileItem fileInfo : (ArrayList<FileItem>) pendingFiles){
                    if(!new File(fileInfo.getPath()).isDirectory()) pendingCount++;
                }
				for(FileItem fileInfo : (ArrayList<FileItem>) pendingFiles) {
					if (new File(fileInfo.getPath()).isDirectory()) {
						requestCreateDirectory(fileInfo.getRelativePath(), false);
						receiveCreateDirAck(false);
					} else {
						requestCheckFile(fileInfo);
						currentFile = fileInfo;
						if (!receiveCheckFileAck()) {
							progressListener.onRefresh();
							return;
						}
					}
				}
               
                existingFileChoice = 1000;
				applyToAll = false;
                if(progressListener != null) progressListener.onRefresh();
                notifyError(1001, null);

            }catch(IOException e){
                if (true) Log.e("FileTransfer", e.toString());
                notifyError(2000, "");
            }
        }
    }

    /**
     * For each collected remote file, sends request 17 with its remote path and lets
     * handleFileRequestAck decide whether and how to save it. An encoding error ends the thread
     * with only a log entry, while an I/O error refreshes the UI and reports 2001.
     */
    private class ReceiveThread extends Thread{
		public void run(){
			try{
                for(FileItemPC fileInfo : (ArrayList<FileItemPC>) remoteFiles){

					if (true) Log.i("FileTransfer", "receive file list : " + fileInfo.getPath());

					requestFileTransferAck(fileInfo);

					handleFileRequestAck(fileInfo);
				}
				existingFileChoice = 1000;
				applyToAll = false;
				if(progressListener != null) progressListener.onRefresh();
				receivingFolder = false;
				notifyError(1002, null);

			}catch(UnsupportedEncodingException e){
				if (true) Log.e("FileTransfer", "fileTransferRequest error : " + e.toString());
            }catch(IOException e){
				if (true) Log.e("FileTransfer", "fileTransferRequest error : " + e.toString());
				if(progressListener != null) progressListener.onRefresh();
				notifyError(2001,"");
            }
		}
    }

	/**
	 * Reply 0 goes straight to the local check. Reply 13 carries an 8-byte size that is only
	 * logged before the same check. Reply 1 means the peer refused the file: it leaves the count,
	 * code 1 with the name is reported, and the thread waits for requestStop or setFlag. Any other
	 * code reads nothing more.
	 */
	private void handleFileRequestAck(FileItemPC fileInfo) throws IOException {
		byte[] receivedData = new byte[1];
		dataSocket.readFully(receivedData);
		byte sendCode = receivedData[0];

		switch (sendCode) {
			case 0:
				sendFileCheck(fileInfo);
				break;
			case 13:
				byte[] buf = new byte[8];
				dataSocket.readFully(buf);
				long binFileSize = ByteUtil.readLong(buf, 0);
				if (true) Log.i("FileTransfer", "file size : " + binFileSize);
				sendFileCheck(fileInfo);
				break;
			case 1:
				if (true) Log.i("FileTransfer", "receive request file ack : error");
				pendingCount--;
				notifyError(1, fileInfo.getName());
				pauseReceive();
				break;
		}
	}

	/**
	 * On reply 0 during a list request, asks for the new current folder's listing (code 11) and
	 * reads it into a fresh remoteFiles; reply 1 is only logged, so the UI gets no list.
	 */
	private void receiveChangeDirectoryAck() throws IOException{
			byte[] buf = new byte[1];
			commandSocket.readFully(buf);
			byte cmdCode = buf[0];
			if (true) Log.i("FileTransfer", "command receiveMessage type : " + cmdCode);
			switch(cmdCode){
				case 0:
					if(commandState == listCommandCode) {
						requestFileList();
						remoteFiles = new ArrayList();
						receiveFileList();
					}
					break;
				case 1:
					if (true) Log.e("FileTransfer", "fail PC change Directory");
					break;
			}
	}

	/**
	 * A successful remove is followed by a fresh listing of the app's current path so the UI shows
	 * the change.
	 */
	private void receiveRemoveAck() throws IOException{
		byte[] buf = new byte[1];
		commandSocket.readFully(buf);
		byte cmdCode = buf[0];
		if (true) Log.i("FileTransfer", "command receive remove Message type : " + cmdCode);
		switch(cmdCode){
			case 0:
					requestFileListWithPath(app.getCurrentPath());
					remoteFiles = new ArrayList();
					receiveFileList();
				break;
			case 1:
				if (true) Log.e("FileTransfer", "fail PC remove");
				break;
		}
	}

	/**
	 * Same refresh as receiveRemoveAck, but after a rename.
	 */
	private void receiveRenameAck() throws IOException{
		byte[] buf = new byte[1];
		commandSocket.readFully(buf);
		byte cmdCode = buf[0];
		if (true) Log.i("FileTransfer", "command receive rename Message type : " + cmdCode);
		switch(cmdCode){
			case 0:
					requestFileListWithPath(app.getCurrentPath());
					remoteFiles = new ArrayList();
					receiveFileList();
				break;
			case 1:
				if (true) Log.e("FileTransfer", "fail PC rename");
				break;
		}
	}

	/**
	 * Depth-first walk over a selection. Each folder entry, one whose path ends in "/", gets a
	 * matching local folder, is listed with code 23, and has its subfolders walked in turn, while
	 * files go straight into remoteFiles. Example: base /sdcard/X/ and selected "docs/" holding
	 * a.txt and "sub/" with b.txt gives /sdcard/X/docs/a.txt, then /sdcard/X/docs/sub/b.txt.
	 */
	private void collectRemoteFiles(ArrayList fileList){
		// pathStack saves each level's local folder, which this level's files go into; the end
		// of this method restores it, so localPath is back to its entry value after each subtree.
		pathStack.add(localPath);
		for(Object obj : fileList){
			FileItemPC tempFile = (FileItemPC)obj;
			String path = tempFile.getPath();
			try {
				// A trailing slash is what marks a remote folder here; receiveFileList adds it to
				// folder paths in folder mode.
				if (path.substring(path.length()-1, path.length()).equals("/")) {
					localPath = pathStack.get(pathStack.size()-1) + tempFile.getName() + "/";
					createFolder(localPath);
					remoteDirectory = path;
					requestFileListWithPath(path);
					subFolderFiles = new ArrayList<FileItemPC>();
					// With receivingFolder set, this adds the subfolder's files to remoteFiles
					// directly, with localFolder set to localPath, and leaves its folders in
					// subFolderFiles for the recursive call below.
					receiveFileList();
					// Later recursive calls replace subFolderFiles, but this call keeps iterating
					// the list it was handed, so the outer loop is unaffected.
					collectRemoteFiles(subFolderFiles);

				} else {
					tempFile.setLocalFolder((String)pathStack.get(pathStack.size()-1));
					remoteFiles.add(tempFile);
				}
			}catch (UnsupportedEncodingException e) {
				if (true) Log.e("FileTransfer", e.toString());
			}catch (IOException e){
				if (true) Log.e("FileTransfer", e.toString());
				// Failures are reported per entry and the loop carries on with the next entry.
				notifyError(2001,"");
			}
		}
		localPath = (String)pathStack.get(pathStack.size()-1);
		pathStack.remove(pathStack.size()-1);

	}
	/**
	 * mkdirs also creates any missing parent folders, and an existing folder is left as it is.
	 */
	private void createFolder(String dirPath){
		File newFolder = new File(dirPath);
		if (!newFolder.exists()) {
			newFolder.mkdirs();
		}
		if (true) Log.i("FileTransfer", "create new folder : " + newFolder.getPath());
	}
	/**
	 * Free bytes are free blocks times block size on external storage, with both cast to long
	 * first so the product cannot overflow an int; e.g. 1,000,000 blocks of 4096 bytes is
	 * 4,096,000,000, above the int limit. A file exactly the size of the free space still passes.
	 */
	private boolean hasEnoughSpace(long fileLength){
		StatFs dir = new StatFs(Environment.getExternalStorageDirectory().getPath());
		long memory = (long)dir.getFreeBlocks() * (long)dir.getBlockSize(); //비어있는 바이트 크기
		if(fileLength > memory) return false;
		if (true) Log.i("file_T", "memory : "+memory);
		if (true) Log.i("file_T", "fileLength : "+fileLength);
		return true;
	}
	/**
	 * Clears the singleton so the next getInstance builds a new manager and a new connection.
	 */
	public static void release(){
		if(instance !=null){
			synchronized (FileTransferManager.class){
				isStarted = false;
				instance = null;
			}
		}
	}
	/**
	 * Each entry is code 0, 4 skipped bytes, a 2-byte name length in bytes and a UTF-16LE name.
	 * The method recurses once per drive until code 2, whose 6 trailing bytes are discarded before
	 * the list goes to the listener. An unknown code ends reading without any callback.
	 */
	private void receiveDriveList() throws IOException{
		byte[] buf = new byte[1];
		commandSocket.readFully(buf);
		byte cmdCode = buf[0];
		switch(cmdCode){
			case 0:
				if (true) Log.i("FileTransfer", "receive drive type : nFTD_OK");
				buf = new byte[4];
				commandSocket.readFully(buf);

				buf = new byte[2];
				commandSocket.readFully(buf);
				short readLength = ByteUtil.readShort(buf, 0);
				if (true) Log.i("FileTransfer", "file name length : " + readLength);

				buf = new byte[readLength];
				commandSocket.readFully(buf);
				// Keeps the text before the first NUL, dropping any padding in the fixed-length
				// name field.
				String fileName = new String(buf, "UTF-16LE").split("\0")[0];

				if (true) Log.i("FileTransfer", "file name : " + fileName);
				driveNames.add(fileName);
				receiveDriveList();
				break;
			case 2:
				// end of the drive list
				buf = new byte[6];
				commandSocket.readFully(buf);
				fileListListener.onDriveListReceived(driveNames);
				break;
		}
	}

	/**
	 * Resume reply for a download: byte 19 and then the 8-byte offset, which the caller sets to
	 * the local file's current length, so the peer sends only the remainder.
	 */
	private void sendContinueFlag(long resumePos){
		byte[] sendCode = {19};

		byte[] sendSize = new byte[8];
		ByteUtil.writeLongAt(sendSize, 0, resumePos);

		dataSocket.writeFully(sendCode);
		dataSocket.writeFully(sendSize);
		if (true) Log.i("FileTransfer", "send Exist File -> Continue");
	}

	/**
	 * Any resumePos of -100 or less means a fresh file and truncates it. Otherwise it appends,
	 * expecting size minus resumePos bytes; e.g. remote 10,000 and local 4,000 reads 4096 then
	 * 1904 bytes, reporting 68 then 100 percent. Progress is relative to this run's bytes and is
	 * sent only when the whole percent rises.
	 */
	private void saveFile(FileItemPC recFile, long resumePos) {
		if(progressListener!=null)progressListener.onInitProgress();
		doneCount++;
		if (progressListener != null)
			progressListener.onItemRange(recFile.getName(), doneCount, pendingCount);
		try (RandomAccessFile raf = new RandomAccessFile(recFile.getLocalFolder() + recFile.getName(), "rw")) {

			if (true) Log.i("FileTransfer", "save mobile path : " + recFile.getLocalFolder());

            long fileLength = recFile.getSize();
            // -100 means a new file, otherwise append after the existing part
            if (resumePos > -100) {
				// Seeks to the real end of the file, which matches resumePos because sendFileCheck
				// passes the file's length.
				raf.seek(raf.length());
				fileLength -= resumePos;
				// With nothing left to receive the loop below never runs, so 100 is reported here.
				if(fileLength == 0 && progressListener != null) {
					progressListener.onProgress(100);
				}
            } else {
				raf.setLength(0);
            }
            long leftFileLength = fileLength;
            long fileLengthReceived = 0;
            int progress = 0;
            int tempProgress = 0;


			while (leftFileLength > 0) {
				if(sending) {
				if (true) Log.i("FileTransfer", "leftFileLength : " + leftFileLength);
                int read;
                if (leftFileLength > bufferSize) {
					read = bufferSize;
				} else {
						read =  (int)leftFileLength;
				}

				byte[] zipBuffer= new byte[read];
				dataSocket.readFully(zipBuffer);
				raf.write(zipBuffer);
                leftFileLength = leftFileLength - read;

                fileLengthReceived += read;
                if (fileLengthReceived> 0) {
                    // Integer percent of this run; e.g. 4096 of 10,000 bytes gives 40.
                    progress = (int) ((100 * fileLengthReceived) / fileLength);
                } else {
                    progress = 100;
                }

				if(progress > tempProgress) {
					if (progressListener != null) progressListener.onProgress(progress);
					tempProgress = progress;
				}
				}
			}

			raf.close();
			// The last file of the batch resets both counters and refreshes the UI.
			if(doneCount == pendingCount){
				doneCount = 0;
				pendingCount = 0;
				if(progressListener != null) progressListener.onRefresh();
			}
		} catch (Exception e) {
			if (true) Log.e("FileTransfer", "receiveTransferAck " + e.toString());
			notifyError(2001,"");
		}
	}
	/**
	 * Each entry is code 0, a 4-byte type, an 8-byte size, 8 skipped bytes, a 2-byte name length
	 * and a UTF-16LE name. The method recurses per entry until code 2, whose 22 trailing bytes are
	 * discarded. In browse mode the finished list goes to the listener; in folder mode it stays in
	 * the shared lists for collectRemoteFiles.
	 */
	private void receiveFileList() throws IOException{
		byte[] buf = new byte[1];
		short readLength;
		String fileName;
		commandSocket.readFully(buf);
		byte cmdCode = buf[0];
		if (true) Log.i("FileTransfer", "command receiveMessage type : " + cmdCode);
		switch (cmdCode) {
			case 0:

				buf = new byte[4];
				commandSocket.readFully(buf);
				int fileType = ByteUtil.readInt(buf, 0);
				if (true) Log.i("FileTransfer", "file type : " + fileType);

				buf = new byte[8];
				commandSocket.readFully(buf);
				long fileSize = ByteUtil.readLong(buf, 0);
				if (true) Log.i("FileTransfer", "file size : " + fileSize);

				buf = new byte[8];
				commandSocket.readFully(buf);

				buf = new byte[2];
				commandSocket.readFully(buf);
				readLength = ByteUtil.readShort(buf, 0);
				if (true) Log.i("FileTransfer", "file name length : " + readLength);

				buf = new byte[readLength];
				commandSocket.readFully(buf);
				fileName = new String(buf, "UTF-16LE").split("\0")[0];

				if (true) Log.i("FileTransfer", "file name : " + fileName);
				// 16: folder, 32: file
				if ((fileType == 16 || fileType == 32)  && isPlainFileName(fileName)){
					FileItemPC item = new FileItemPC();
					item.setType(fileType);
					item.setSize(fileSize);
					item.setName(fileName);
					item.setChecked(false);
					if(receivingFolder) {
						if (fileType == 16) {
							item.setPath(remoteDirectory + fileName + "/");
							subFolderFiles.add(item);
						} else {
							item.setLocalFolder(localPath);
							item.setPath(remoteDirectory + fileName);
							remoteFiles.add(item);
						}
					}
					else {
						remoteFiles.add(item);
					}
				}
				receiveFileList();
				break;
			case 2:
				// end of the file list
				buf = new byte[22];
				commandSocket.readFully(buf);

				if(!receivingFolder) fileListListener.onFileListReceived(remoteFiles);
				break;
		}
	}
	/**
	 * Rejects empty names, "." and "..", and any name containing a slash, backslash or NUL.
	 */
	private static boolean isPlainFileName(String name){
		return name.length() > 0 && !name.equals(".") && !name.equals("..")
				&& name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf('\0') < 0;
	}
	/**
	 * Chooses the one-byte reply to a download. Too little space sends 1. A missing local file
	 * sends 0 and saves it fresh. An existing one, unless applyToAll is set, reports 18 and blocks
	 * until the user chooses: 20 overwrites, 19 resumes from the local length, 21 skips and leaves
	 * the count.
	 */
	private void sendFileCheck(FileItemPC recFile){
		if (hasEnoughSpace(recFile.getSize())) {
			File existedFile = new File(recFile.getLocalFolder() + recFile.getName());
			if (!existedFile.exists()) {

				sendExistFlag(0);
				saveFile(recFile, -100);

			} else {
				if(!applyToAll) {
					notifyError(18, recFile.getName());
					pauseReceive();
				}

                if (existingFileChoice == 20) {

					sendExistFlag(20);
					saveFile(recFile, -100);

                } else if (existingFileChoice == 19) {

                    sendContinueFlag(existedFile.length());
                    saveFile(recFile, existedFile.length());

                } else if (existingFileChoice == 21) {

					pendingCount--;
					sendExistFlag(21);

                }
            }
        } else {
			sendExistFlag(1);
        }
    }
	/**
	 * Reads the reply to a check request. 0 sends the whole file. 1 is a refusal that reports code
	 * 1, waits for the user and returns false, which stops the batch. 18 carries the peer's 8-byte
	 * size and asks the user unless applyToAll: 20 resends from 0, 19 resends from the peer's
	 * size, 21 skips.
	 */
	private synchronized boolean receiveCheckFileAck() throws IOException {
			boolean result = true;
			byte[] buf = new byte[1];
			dataSocket.readFully(buf);

			byte sendCode = buf[0];
			switch (sendCode) {
				case 0:
					if (true) Log.i("FileTransfer", "receive check file type : nFTD_OK");
					result = sendFile(currentFile, 0);
					break;

				case 1:
					if (true) Log.e("FileTransfer", "receive check file type : nFTD_Error");
					pendingCount--;
					notifyError(1, currentFile.getName());
					pauseSend();
					result = false;
					break;

				case 18:

					if (true) Log.i("FileTransfer", "receive check file type : nFTD_FileExist");
					byte[] binFileSize = new byte[8];
					dataSocket.readFully(binFileSize);

					long fileSize = ByteUtil.readLong(binFileSize, 0);
					if (true) Log.i("FileTransfer", "exist file name / size : " + currentFile.getName() + "/" + fileSize);
					if(!applyToAll) {
						notifyError(18, currentFile.getName());
						pauseSend();
					}
					if (existingFileChoice == 20) {
						sendExistFlag(20);
						// In this branch result stays true whatever sendFile returns.
						sendFile(currentFile, 0);
					} else if (existingFileChoice == 19) {
						sendExistFlag(19);
						sendFile(currentFile, fileSize);
					} else if (existingFileChoice == 21) {
						pendingCount--;
						sendExistFlag(21);
					}
					break;
			}
			return result;
		}

	/**
	 * Reads the result byte from the socket the request went out on; an error reply is only
	 * logged, so an upload goes on with the next item.
	 */
	private void receiveCreateDirAck(boolean isCommandSocket) throws IOException{
			byte[] buf = new byte[1];
			if(isCommandSocket) commandSocket.readFully(buf);
			else dataSocket.readFully(buf);
			byte cmdCode = buf[0];
			switch(cmdCode){
				case 0:
					if (true) Log.i("FileTransfer", "receive create directory result : nFTD_OK");
					break;
				case 1:
					if (true) Log.e("FileTransfer", "receive create directory result : nFTD_Error");
					break;
			}
	}

	private void sendExistFlag(int code){
			byte[] sendCode = {(byte)code};
			dataSocket.writeFully(sendCode);
			if (true) Log.i("FileTransfer", "send Exist Flag : "+code);
	}
		
    /**
     * A null dataSocketThread, e.g. after disconnect, means the data socket must be set up again
     * before uploading.
     */
    private void startSend(ArrayList selectedFileList){
    	if(dataSocketThread == null) {
    		dataSocketThread = new DataSocketThread();
    		// Run on this thread, so the data socket is connected before the send thread uses it.
    		dataSocketThread.run();
    	}

    	pendingFiles = selectedFileList;
		sendThread = new SendThread();
		sendThread.start();
	}
	/**
	 * Wakes the send thread parked in pauseSend; both lock the same SendThread object.
	 */
	private void wakeSendThread(){
		synchronized(sendThread){
			sendThread.notify();
		}
	}
    /**
     * Counterpart of wakeSendThread for a thread parked in pauseReceive.
     */
    private void wakeReceiveThread(){
    	synchronized(receiveThread){
    		receiveThread.notify();
    	}
    }

		private void requestDriveList(){
			byte[] reqPacket = {12};
			commandSocket.writeFully(reqPacket);
			if (true) Log.i("FileTransfer", "request_driveList ");
		}
		
        /**
         * Code 11 asks for the listing of the folder last set with requestChangeDirectory.
         */
        private void requestFileList(){
			byte[] reqPacket = {11};
			commandSocket.writeFully(reqPacket);
			if (true) Log.i("FileTransfer", "request_fileList ");
		}

		/**
		 * Sends a 3-byte header (code 7 and the path's byte length as a short), then the UTF-16LE
		 * path with no byte-order mark; "C:/" is 6 bytes. A path over 32,767 bytes would wrap to a
		 * negative length.
		 */
		private void requestChangeDirectory(String path) throws UnsupportedEncodingException{
			byte[] filename = path.getBytes("UTF-16LE");
			short pathLength = (short)filename.length;

			byte[] reqPacket = new byte[3];
			reqPacket[0] = 7;
			ByteUtil.writeShort(pathLength, reqPacket, 1);

			commandSocket.writeFully(reqPacket);
			commandSocket.writeFully(filename);
			if (true) Log.i("FileTransfer", "request_change_directory ");
		}

		/**
		 * Same layout as requestChangeDirectory with code 23, naming the folder to list in the
		 * request itself.
		 */
		private void requestFileListWithPath(String path) throws UnsupportedEncodingException{

			byte[] filename = path.getBytes("UTF-16LE");
			short pathLength = (short)filename.length;

			byte[] reqPacket = new byte[3];
			reqPacket[0] = 23;
			ByteUtil.writeShort(pathLength, reqPacket, 1);

			commandSocket.writeFully(reqPacket);
			commandSocket.writeFully(filename);
			if (true) Log.i("FileTransfer", "request fileList with directory path ");
		}

		/**
		 * Uploads send it on the data socket so it stays in order with the file checks there,
		 * while the UI's create-folder request uses the command socket.
		 */
		private void requestCreateDirectory(String path, boolean isCommandSocket) throws UnsupportedEncodingException{
			byte[] filename = path.getBytes("UTF-16LE");
			short pathLength = (short)filename.length;

			byte[] reqPacket = new byte[3];
			reqPacket[0] = 3;
			ByteUtil.writeShort(pathLength, reqPacket, 1);

			if(isCommandSocket) commandSocket.writeFully(reqPacket);
			else dataSocket.writeFully(reqPacket);
			if(isCommandSocket) commandSocket.writeFully(filename);
			else dataSocket.writeFully(filename);
			if (true) Log.i("FileTransfer", "request_create directory ");
		}

		/**
		 * Code 16 header, the relative path, then the local file's size as 8 bytes, which the peer
		 * compares against any copy it has.
		 */
		private void requestCheckFile(FileItem fileInfo) throws UnsupportedEncodingException{
			byte[] filename = fileInfo.getRelativePath().getBytes("UTF-16LE");
			short pathLength = (short)filename.length;
			if (true) Log.i("file_T", "length : "+pathLength);
			byte[] reqPacket = new byte[3];
			reqPacket[0] = 16;
			ByteUtil.writeShort(pathLength, reqPacket, 1);

			dataSocket.writeFully(reqPacket);
			dataSocket.writeFully(filename);

			byte[] binFileSize = new byte[8];
			ByteUtil.writeLong(fileInfo.getSize(), binFileSize, 0);
			dataSocket.writeFully(binFileSize);
			if (true) Log.i("FileTransfer", "request_checkFile ");
		}

        /**
         * A 5-byte header (code 4, old name length, new name length) followed by both UTF-16LE
         * names back to back.
         */
        private void requestRename(String oldName, String newName) throws UnsupportedEncodingException{

			byte[] oldFilename = oldName.getBytes("UTF-16LE");
			short oldFilenameLength = (short)oldFilename.length;
			byte[] newFilename = newName.getBytes("UTF-16LE");
			short newFilenameLength = (short)newFilename.length;
			byte[] defaultCommand = new byte[5];
			defaultCommand[0] = 4;

			ByteUtil.writeShort(oldFilenameLength, defaultCommand, 1);
			ByteUtil.writeShort(newFilenameLength, defaultCommand, 3);
			commandSocket.writeFully(defaultCommand);

			commandSocket.writeFully(oldFilename);
			commandSocket.writeFully(newFilename);

			if (true) Log.i("FileTransfer", "request_rename ");
		}

		private void requestRemove(int type, String filePath) throws UnsupportedEncodingException{
			// 6 removes a file, 5 a folder
			int command = 6;
			// Type 16 marks a folder, as in receiveFileList.
			if(type == 16) command = 5;

			byte[] filename = filePath.getBytes("UTF-16LE");
			short filenameLength = (short)filename.length;

			byte[] defaultCommand = new byte[3];
			defaultCommand[0] = (byte)command;

			ByteUtil.writeShort(filenameLength, defaultCommand, 1);

			commandSocket.writeFully(defaultCommand);
			commandSocket.writeFully(filename);
			if (true) Log.i("FileTransfer", "request remove ");
		}

    /**
     * Code 17 and the remote file's full path, sent on the data socket that the file body will
     * arrive on.
     */
    private void requestFileTransferAck(FileItemPC fileInfo) throws UnsupportedEncodingException {
		byte[] pathToLoad = fileInfo.getPath().getBytes("UTF-16LE");
		short pathToLoadLength = (short)pathToLoad.length;
		if (true) Log.i("file_T", "currentFile.getAbsolutePath length : "+fileInfo.getPath()+" : length = "+pathToLoadLength);

		byte[] reqPacket = new byte[3];
		reqPacket[0] = 17;
		ByteUtil.writeShort(pathToLoadLength, reqPacket, 1);
		dataSocket.writeFully(reqPacket);
		dataSocket.writeFully(pathToLoad);

		if (true) Log.i("FileTransfer", "request file transfer ack ");
	}
		
		/**
		 * Called from inside SendThread, so the send thread waits on its own monitor until
		 * wakeSendThread; an interrupt is only logged and the current existingFileChoice is used.
		 */
		private void pauseSend(){
        	synchronized(sendThread){
        		try {
					sendThread.wait();
				} catch (InterruptedException e) {
					if (true) Log.e("FileTransfer", e.toString());
				}
        	}
        }
        
        /**
         * Sets waitingForResume before waiting so setFlag and requestStop wake this thread rather
         * than the send thread.
         */
        private void pauseReceive(){
				waitingForResume = true;
    		synchronized(receiveThread){
        		try {
					receiveThread.wait();
				} catch (InterruptedException e) {
					if (true) Log.e("FileTransfer", e.toString());
				}
        	}
        }
		
		/**
		 * Delivers the code on a new thread so socket threads never wait for the listener, and
		 * stays silent after disconnect until DataSocketThread reconnects. Codes used here include
		 * 1 for a refused file, 18 for an existing file, 1001 and 1002 when a batch ends, and the
		 * 2000 range for failures.
		 */
		private void notifyError(final int code, final String msg){
			if (!stopped){
				new Thread(new Runnable(){
					@Override
					public void run() {
						if(progressListener != null) progressListener.onItemAction(code, msg);
					}
				}).start();
			}
		}	
		
	    public void setFileListListener(FileListListener listener){
			fileListListener = listener;
		}
		
		public void setProgressListener(FileActionListener listener){
			progressListener = listener;
	}
		/**
		 * Stores the user's answer to an existing-file prompt and whether it applies to the rest
		 * of the batch, then wakes whichever thread is waiting. Any other flag only updates
		 * applyToAll.
		 */
		@Override
		public void setFlag(int flag, boolean applyToAll) {
			this.applyToAll = applyToAll;
				switch (flag) {
					case 20:
						existingFileChoice = 20;
						if (waitingForResume) {
							waitingForResume = false;
							wakeReceiveThread();
						} else {
							wakeSendThread();
						}
						break;
					case 19:
						existingFileChoice = 19;
						if (waitingForResume) {
							waitingForResume = false;
							wakeReceiveThread();
						} else {
							wakeSendThread();
						}
						break;
					case 21:
						existingFileChoice = 21;
						if (waitingForResume) {
							waitingForResume = false;
							wakeReceiveThread();
						} else {
							wakeSendThread();
						}
						break;
				}
		}

		@Override
		public void requestRename(int code, String oldName, String newName) {
			if (true) Log.i("file_T", "observer command : " + code);
			switch(code) {
				case 1:
					try {
						requestRename(oldName, newName);
						receiveRenameAck();
					} catch (UnsupportedEncodingException e) {
						if(true) Log.e("FileTransfer", "rename error : "+e.toString());
					} catch (Exception e) {
						if (true) Log.e("FileTransfer", "rename error : " + e.toString());
						notifyError(2006, "");
					}
					break;
			}
		}

		@Override
		public void requestCommand(int code, String path) {
			switch (code) {
				case listCommandCode:
					if (true) Log.i("file_T", "observer command : REQUEST_FILE_LIST");
					commandState = listCommandCode;
					setFileListListener(app.getFileListListener());
					try {
						requestChangeDirectory(path);
						receiveChangeDirectoryAck();
					} catch (Exception e) {
						if (true) Log.e("FileTransfer", "receive command socket message error : " + e.toString());
						notifyError(2004, "");
					}
					commandState = 0;
					break;
				case 2:

					try {
						requestCreateDirectory(path, true);
						receiveCreateDirAck(true);
					requestFileListWithPath(app.getCurrentPath());
						remoteFiles = new ArrayList();
						receiveFileList();
					} catch (UnsupportedEncodingException e) {
						if (true) Log.e("FileTransfer", "create folder request error : " + e.toString());
					} catch (Exception e) {
						if (true) Log.e("FileTransfer", "create folder request error : " + e.toString());
					notifyError(2005, "");
					}
					break;
			}
		}

		@Override
		public void disconnect() {
			stopped = true;
			dataSocket.close();
			dataConnected = false;
			receivingFolder =false;
			dataSocketThread = null;
			doneCount=0;
			pendingCount=0;

		}

		@Override
		public void requestAction(int code) {
			sending = false;
		}


		/**
		 * Reads the local file from resumePos and writes it in 4096-byte chunks, with an
		 * exact-size last chunk. Example: 10,000 bytes from 0 sends 4096, 4096 and 1808, reporting
		 * 40, 81 and 100 percent. Returns false on an I/O error after reporting 2000.
		 */
		public boolean sendFile(FileItem fileInfo, long resumePos) {
			if(progressListener!=null)progressListener.onInitProgress();
			doneCount++;


			if (progressListener != null)
				progressListener.onItemRange(fileInfo.getName(), doneCount, pendingCount);
			boolean result = true;
			try (RandomAccessFile raf = new RandomAccessFile(fileInfo.getPath(), "r")) {

				long fileLength = fileInfo.getSize();
				if (resumePos > 0) {
					raf.seek(resumePos);
					fileLength -= resumePos;
				}

				byte[] data = new byte[bufferSize];
				long numRead = 0;
				long fileLengthRead = 0;
				long leftFileLength = fileLength;
				int progress = 0;
				int tempProgress = 0;
				do {
					if (sending) {
						if (leftFileLength > bufferSize) {
							numRead = raf.read(data, 0, bufferSize);
							if (numRead != -1) {
								dataSocket.writeFully(data);
							} else {
								// Hitting end of file before the expected length ends the loop
								// early.
								break;
							}
						} else {
							int remainingData = (int) leftFileLength;
							byte[] remainings = new byte[remainingData];
							numRead = raf.read(remainings, 0, remainingData);
							if (numRead != -1) {
								dataSocket.writeFully(remainings);
							} else {
								break;
							}
						}

						leftFileLength = leftFileLength - numRead;
						fileLengthRead += numRead;
						if (fileLengthRead > 0) {
							progress = (int) ((100 * fileLengthRead) / fileLength);
						} else {
							progress = 100;
						}

						if (progress > tempProgress) {
							if (progressListener != null) progressListener.onProgress(progress);
							tempProgress = progress;
						}
					}
				} while (leftFileLength > 0);
				raf.close();
				if (doneCount == pendingCount) {
					doneCount = 0;
					pendingCount = 0;
					if (progressListener != null) progressListener.onRefresh();
				}

			} catch (IOException io) {
				if (true) Log.e("FileTransfer", "fileTransferRequest Exception " + io.toString());
				notifyError(2000, "");
				result = false;
			}
			return result;
		}

		@Override
		public void requestFileAction(int code, FileItemPC fileInfo) {
			switch(code){
				case 3 :
					try{
						requestRemove(fileInfo.getType(), app.getCurrentPath()+ fileInfo.getName());
						receiveRemoveAck();
					}catch(UnsupportedEncodingException e){
						if(true) Log.e("FileTransfer", "file remove error : "+e.toString());
					} catch (IOException e){
						if(true) Log.e("FileTransfer", "file remove error : "+e.toString());
						notifyError(2007,"");
					}
					break;
			}
		}

		@Override
    public void requestStop(int flag){
		switch (flag) {
			case 19:
				existingFileChoice = 19;
				if (waitingForResume) {
					waitingForResume = false;
					wakeReceiveThread();
				} else {
					wakeSendThread();
				}
				break;
			case 20:
				existingFileChoice = 20;
				if (waitingForResume) {
					waitingForResume = false;
					wakeReceiveThread();
				} else {
					wakeSendThread();
				}
				break;
			case 21:
				existingFileChoice = 21;
				if (waitingForResume) {
					waitingForResume = false;
					wakeReceiveThread();
				} else {
					wakeSendThread();
				}
				break;
			case 1:
				if (waitingForResume) {
					waitingForResume = false;
					wakeReceiveThread();
				} else {
					wakeSendThread();
				}
				break;
        }
    }

		@Override
		public void requestList(int code) {
			switch(code) {
				case driveListCommandCode:
					if (true) Log.i("file_T", "observer command : REQUEST_DRIVE_LIST");
					setFileListListener(app.getFileListListener());
					try {
                driveNames = new ArrayList();
                requestDriveList();
                receiveDriveList();
					} catch (IOException ioe) {
						if (true) Log.e("FileTransfer", ioe.toString());
					}
					break;
			}
		}

		@Override
		public void sendFileList(int code, ArrayList selectedFileList, int fileExistFlag) {
			switch (code){
				case 17:
			setProgressListener(app.getFileActionListener());
			if(dataSocketThread == null) {
    			dataSocketThread = new DataSocketThread();
    			// Run on this thread, so the data socket is connected before the receive thread uses it.
    			dataSocketThread.run();
    		}
			receivingFolder = true;
			remoteFiles = new ArrayList();
			localPath = app.getTreeBasePath()+"/";
			collectRemoteFiles(selectedFileList);
			pendingCount = remoteFiles.size();
			doneCount = 0;
			receiveThread = new ReceiveThread();
			receiveThread.start();
			break;
			}
		}

		@Override
		public void requestAbort(int code) {

			sending = true;
		}

		@Override
		public void sendItems(int code, ArrayList selectedFileList) {
			switch(code){
				case 0:
					doneCount = 0;
					setProgressListener(app.getFileActionListener());
					startSend(selectedFileList);
					break;
			}
		}
}
