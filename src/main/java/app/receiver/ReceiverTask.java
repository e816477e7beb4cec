/*
 * Runs on its own thread, reading one-byte server message types from the connection and handling
 * each by type until the thread is interrupted or a read throws. AppConfig.PROTO_IO_STREAM picks
 * how most handlers read: readFully into byte arrays on the connection's stream, or the
 * connection's typed read methods. Mobile extension payloads go to the listener, bulk data to the
 * data sink, and monitor info into the AppConfig2 instance. File-transfer messages block until the
 * FileTransferManager instance reports both connections up, then keep it for getSession. After the
 * loop ends for any reason, FileTransferManager.release() runs.
 */
package app.receiver;

import android.content.Context;
import android.util.Log;

import app.filebrowser.FileTransferManager;

import com.velsalix.manager.filetransfer.FileTransferApplication;

import util.AppConfig;
import util.AppConfig2;
import util.ByteUtil;
import exceptions.TransportException;
import handler.DataSink;
import handler.FileSink;
import handler.MobileEventListener;
import transport.Connection;
import transport.Peer;
import vnc.protocol.MessageType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Logger;

/**
 * Class which implements the receiving task.
 */
public class ReceiverTask implements Runnable {

	/** The logger. */
	private static Logger logger = Logger.getLogger("ReceiverTask");

	/** Size of the pieces in which message payloads are read. */
	private static final int READ_CHUNK_SIZE = 64 * 1024;

	/** The RFB host connection. */
	private final Connection connection;

	/** Source of the view size. */
	private final RfbSession viewport;

	/** Receives the bulk data. */
	private final DataSink dataSink;

	private final FileSink fileSink;
	
	private Context context;

	/** Receives clipboard text and IME confirmations. */
	private MobileEventListener listener;

	private Peer peer;
	/** Holds the monitor information. */
	private AppConfig2 monitorState;
	private FileTransferManager session;
	/** Reusable read buffers. */
	private byte[] oneByte = new byte[1];
	private byte[] twoBytes = new byte[2];
	private byte[] threeBytes = new byte[3];
	private byte[] fourBytes = new byte[4];

	/**
	 * Instantiates a new receiver task.
	 * 
	 * @param connection
	 *            the connection
	 */
	public ReceiverTask(Connection connection,
			MobileEventListener listener,
			FileSink fileSink,
			DataSink dataSink,
			RfbSession viewport,
			Peer peer,
			Context context
	) {
		this.connection = connection;
		this.listener = listener;
		this.fileSink = fileSink;
		this.dataSink = dataSink;
		this.viewport = viewport;
		this.peer = peer;
		this.context = context;
		// Monitor counts read in message 40 are written to the object returned here, not to a
		// field of this task.
		this.monitorState = AppConfig2.getInstance();
	}

	/**
	 * Reads a 1-byte subtype, a 2-byte length field that is never used, a 4-byte unsigned payload
	 * size, and then the payload. A size of zero returns before any dispatch, so an empty
	 * clipboard message triggers no callback and no view-size send.
	 */
	private void readMobileExtension() throws IOException, TransportException {
		byte[] subType;
		byte[] length;
		byte[] data;
		
		if (AppConfig.PROTO_IO_STREAM) {
			subType = new byte[1];
			length = new byte[2];
			byte[] dataSize = new byte[4];
			
			connection.getStream().readFully(subType);
			connection.getStream().readFully(length);
			connection.getStream().readFully(dataSize);

			// The size is read as unsigned into a long, so 0x80000000 becomes 2147483648, which
			// the next check rejects because it exceeds Integer.MAX_VALUE.
			long dataLen = ByteUtil.toUnsignedInt(dataSize, 0);
			if(dataLen == 0)
				return;
			if (dataLen > Integer.MAX_VALUE) {
				throw new IOException("Mobile extension data too large: " + dataLen);
			}
			
			data = readData((int) dataLen);
		}
		else{
			byte subt = connection.readByte();
			connection.readShort();
			long dataSize = connection.readUInt32();
			Log.e("Park", "readMobileExtension subType : " + subt);
			Log.e("Park", "readMobileExtension length : " + dataSize);
			if (0L == dataSize) {
				return;
			}
			if (dataSize > Integer.MAX_VALUE) {
				throw new IOException("Mobile extension data too large: " + dataSize);
			}
			data = readData((int) dataSize);
			// Wraps the subtype in an array so the dispatch below reads subType[0] the same way in
			// both read modes.
			subType = new byte[1];
			subType[0] = subt;
		}

		if( subType[0] == 3 )
		{
			// The payload has at least one byte here, because a zero size returned earlier.
			if( data[0] == 1 )
			{
				Log.i("file_T", "mobile extension - agree : " + data[0]);
				// File transfer agree.
				
				FileTransferApplication app = (FileTransferApplication)context.getApplicationContext();
				
				// Requires the application context to be a FileTransferApplication; any other
				// class throws ClassCastException, which ends the run loop.
				FileTransferManager ftmanager = FileTransferManager.getInstance(app.getServerAddress(), app.getPort(), app.getServerNum(), context);
				// This blocks the receive loop until both the control and data connections report
				// connected, or the thread is interrupted. No other server message is read meanwhile.
				while( !ftmanager.connected || !ftmanager.dataConnected )
				{
					try {
						Thread.sleep(100);
					} catch (Exception e) {
						// Restores the interrupt flag that sleep cleared, so the run loop's
						// isInterrupted check exits once this message is done.
						Thread.currentThread().interrupt();
						break;
					}
				}
				
				session=ftmanager;
			}
		} else if (subType[0] == 0) {
			// Clipboard text
			String clipboardString = new String(data, "UTF-16LE");
			if (null != listener) {
				listener.onClipboardText(clipboardString);
			}
		} else if (subType[0] == 27) {
			// IME confirmation
			boolean result = data[0] == 1;
			if (null != listener) {
				listener.onImeConfirm(result);
			}
		} else if (subType[0] == 31) {
			// Extension info, JSON text
			if (null != listener) {
				listener.onMobileExtensionInfo(new String(data, "UTF-8"));
			}
		} else if (subType[0] == 32) {
			// Screen capture state
			if (null != listener) {
				listener.onScreenCaptureStateChanged(data[0] == 1);
			}
		}

		// Without the stream protocol the view size is sent after clipboard text.
		if (!AppConfig.PROTO_IO_STREAM && subType[0] == 0) {
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
			}
			sendViewSizeChanged();
			sendViewSizeChanged();
		}
		if (!AppConfig.PROTO_IO_STREAM) {
			Log.e("Park", "readMobileExtension end.");
		}
	}

	private byte[] readChunk(int n) throws IOException, TransportException {
		if (AppConfig.PROTO_IO_STREAM) {
			byte[] chunk = new byte[n];
			connection.getStream().readFully(chunk);
			return chunk;
		}
		return connection.readBytes(n);
	}

	/**
	 * Reads in pieces of at most READ_CHUNK_SIZE bytes; for example, 150000 bytes arrive as 65536,
	 * 65536 and 18928. The initial capacity is capped, so small payloads do not allocate 64 KiB up
	 * front.
	 */
	private byte[] readData(int len) throws IOException, TransportException {
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(len, READ_CHUNK_SIZE));
		int remaining = len;
		while (remaining > 0) {
			int n = Math.min(remaining, READ_CHUNK_SIZE);
			byte[] chunk = readChunk(n);
			out.write(chunk, 0, chunk.length);
			// Subtracts n rather than chunk.length, so this relies on readChunk returning exactly
			// n bytes.
			remaining -= n;
		}
		return out.toByteArray();
	}

	/**
	 * Consumes the subtype and the 2-byte length only; no payload is read and nothing is
	 * dispatched.
	 */
	private void readMobileServerEnd() throws IOException, TransportException {
		if (AppConfig.PROTO_IO_STREAM) {
			byte[] subType = new byte[1];
			byte[] length = new byte[2];
			connection.getStream().readFully(subType);
			connection.getStream().readFully(length);
		} else {
			connection.readByte();
			connection.readShort();
		}
	}

	private void sendViewSizeChanged() throws TransportException {
		Log.e("Park", "sendMobileViewSizeChanged()");
		if (!AppConfig.PROTO_IO_STREAM) {
			int w = viewport.getViewWidth();
			int h = viewport.getViewHeight();
			// Writes the message type, subtype 0x21, bytes 0x01 and 0x00, a payload length of 8
			// for the two 4-byte values, and then width and height. In stream mode this method
			// writes nothing.
			connection.writeByte(MessageType.MOBILE_EXTENSION.code).writeByte(0x21).writeByte(0x01).writeByte(0x00).writeInt32Value(8).writeInt32Value(w).writeInt32Value(h);
		}
	}

	/**
	 * Counting down a long lets sizes above Integer.MAX_VALUE be consumed chunk by chunk without
	 * an int cast. The stream mode reads and drops the payload, while the other mode passes each
	 * chunk to dataSink.
	 */
	private void readBulkData() throws IOException, TransportException {
		if (AppConfig.PROTO_IO_STREAM) {
			byte[] subType = new byte[1];
			byte[] length = new byte[2];
			byte[] dataSize = new byte[4];
			
			connection.getStream().readFully(subType);
			connection.getStream().readFully(length);
			connection.getStream().readFully(dataSize);

			long len = ByteUtil.toUnsignedInt(dataSize, 0);
			if (0L == len) {
				return;
			}

			long remaining = len;
			while (remaining > 0) {
				int n = (int) Math.min(remaining, (long) READ_CHUNK_SIZE);
				readChunk(n);
				remaining -= n;
			}
		} else {
			connection.readByte(); // subType
			connection.readShort(); // length
			long len = connection.readUInt32();
			if (0L == len) {
				return;
			}

			long remaining = len;
			while (remaining > 0) {
				int n = (int) Math.min(remaining, (long) READ_CHUNK_SIZE);
				dataSink.write(readChunk(n));
				remaining -= n;
			}
		}
	}

	/**
	 * Null until a file transfer agree or a server file transfer message has waited for the
	 * manager to connect.
	 */
	public FileTransferManager getSession() {
		return session;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		try {
			connection.getStream().setTimeout(0);

			// The interrupt check runs only between messages, so a read that is already blocked is
			// not stopped by it.
			while (!Thread.currentThread().isInterrupted()) {
				byte messageType = 0;
				if (AppConfig.PROTO_IO_STREAM) {
					connection.getStream().readFully(oneByte);
					messageType = oneByte[0];
				} else {
					messageType = connection.readByte();
				}

				// Types are signed bytes, so -56 and -55 match the unsigned bytes 200 (0xC8) and
				// 201 (0xC9).
				switch (messageType) {
				case 0:
					Log.d("Park", "ReceiveTask FRAMEBUFFER_UPDATE Skip.");
					// For types 0, 1 and 2, only the type byte is consumed, so the next byte read
					// is taken as the next message type.
					continue;
				case 2:
					Log.d("Park", "ReceiveTask BELL");
					continue;
				case 1:
					Log.d("Park", "ReceiveTask SET_COLOR_MAP_ENTRIES is not implemented. Skip.");
					continue;
				case 6:
					Log.d("Park", "ReceiveTask nfpServerFileTransfer");
					// Two one-byte fields are read and discarded before waiting for the transfer
					// manager, as in the extension agree case.
					if (AppConfig.PROTO_IO_STREAM) {
						byte[] fileId = new byte[1];
						byte[] fileName = new byte[1]; 
						connection.getStream().readFully(fileId);
						connection.getStream().readFully(fileName);
					} else {
						connection.readUInt8();
						connection.readUInt8();
					}

					FileTransferApplication app = (FileTransferApplication)context.getApplicationContext();
					FileTransferManager ftmanager = FileTransferManager.getInstance(app.getServerAddress(), app.getPort(), app.getServerNum(), context);
					while( !ftmanager.connected || !ftmanager.dataConnected )
					{
						try {
							Thread.sleep(100);
						} catch (Exception e) {
							Thread.currentThread().interrupt();
							break;
						}
					}
					
					session=ftmanager;
					
					continue;
				case 49:
					Log.d("Park", "ReceiveTask nfpRequestPing");
					// Ping consumes one byte, and no reply is sent from here.
					if (AppConfig.PROTO_IO_STREAM) {
						connection.getStream().readFully(oneByte);
					} else {
						connection.readByte();
					}
					continue;
				case 40:
					Log.d("Park", "ReceiveTask nfpMonitorInfo");
					// Three bytes are read: the monitor count, the primary monitor, and a third
					// byte that is not stored.
					if(AppConfig.PROTO_IO_STREAM) {
						connection.getStream().readFully(oneByte);
						monitorState.setMonitorCount(oneByte[0]);
						connection.getStream().readFully(oneByte);
						monitorState.setPrimaryMonitor(oneByte[0]);
						connection.getStream().readFully(oneByte);
						Log.d("Park", "ReceiveTask nfpMonitorInfo monitorCount : "+oneByte[0]);
						Log.d("Park", "ReceiveTask nfpMonitorInfo primaryMonitor : "+oneByte[0]);
					}
					else {
						byte[] data = new byte[3];
						connection.read(data, 0, data.length);
						monitorState.setMonitorCount(data[0]);
						monitorState.setPrimaryMonitor(data[1]);
						Log.d("Park", "ReceiveTask nfpMonitorInfo monitorCount : "+data[0]);
						Log.d("Park", "ReceiveTask nfpMonitorInfo primaryMonitor : "+data[1]);
					}
					continue;
				case 39:
					// Fields of 1, 2 and 4 bytes are read and ignored.
					if (AppConfig.PROTO_IO_STREAM) {
						connection.getStream().readFully(oneByte);
						connection.getStream().readFully(twoBytes);
						connection.getStream().readFully(fourBytes);
					} else {
						connection.readUInt8();
						connection.readUInt16();
						connection.readInt();
					}
					continue;
				case -56:
					Log.d("Park", "ReceiveTask MOBILE_EXTENSION");
					readMobileExtension();
					continue;
				case -55:
					Log.d("Park", "ReceiveTask MOBILE_SERVER_END");
					readMobileServerEnd();
					continue;
				case 3:
					readBulkData();
					continue;
				// Unknown types are only logged; any payload they carry is read next as message
				// types.
				default:
					Log.e("Park", "Unsupported server message. Id = " + messageType);
					continue;
				}
			}
		} catch (Exception e) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			Log.e("Park", "ReceiveTask Throwable : " + e);
		}
		
		// This runs whether the loop ended by interrupt or by exception, so the manager instance
		// is released each time the task stops.
		FileTransferManager.release();
		Log.e("Park", "Receiver task stopped");
		Logger.getLogger(this.getClass().getName()).finer("Receiver task stopped");
	}
}
