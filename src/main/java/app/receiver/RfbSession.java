package app.receiver;

import android.content.Context;
import android.util.Log;

import app.filebrowser.FileTransferManager;
import app.rating.AppRater;
import clipboard.ClipboardSync;
import config.RenderConfig;
import exception.WriteException;
import exceptions.AuthenticationFailedException;
import exceptions.FatalException;
import exceptions.TransportException;
import exceptions.UnsupportedSecurityTypeException;
import geometry.ImageRegion;
import handler.MobileEventListener;
import listeners.ConnectionListener;
import listeners.ExtensionInfoListener;
import listeners.PasswordProvider;
import listeners.SessionListener;
import render.AbstractRenderer;
import settings.SettingsUpdate;
import source.RenderSource;
import stream.MessageStream;
import stream.StreamHandler;
import transport.Connection;
import transport.MessageWriter;
import vnc.protocol.ProtocolMessage;
import vnc.protocol.SetEncodingsMessage;
import vnc.protocol.SetPixelFormatMessage;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The RFB session over the two connections of a RemoteSession. Connection 1 speaks RFB 3.8: the
 * handshake, then the client messages from a SenderTask and the framebuffer updates, decoded into
 * the renderer (Raw, CopyRect, Tight). Connection 2 carries the host's extension messages: a
 * SenderTask writes them and a ReceiverTask reads what the host sends.
 */
public class RfbSession implements RenderSource, MobileEventListener {

	private static final String TAG = "Session";

	private static final int SECURITY_NONE = 1;
	private static final int SECURITY_VNC = 2;

	private static final int ENCODING_RAW = 0;
	private static final int ENCODING_COPY_RECT = 1;
	private static final int ENCODING_TIGHT = 7;

	private final MessageStream extensionStream;
	private final Connection connection;
	private final Connection extensionConnection;
	private final ExtensionInfoListener extensionInfoListener;
	private final PasswordProvider passwordProvider;
	private final EncodingSettings settings;
	private final Context context;
	private StreamHandler streamHandler;

	private final MessageQueue queue = new MessageQueue();
	private final MessageQueue extensionQueue = new MessageQueue();
	private final List<Thread> threads = new ArrayList<Thread>();
	private ReceiverTask receiverTask;
	private volatile boolean running;
	private volatile boolean settingsChanged;

	private int frameWidth;
	private int frameHeight;
	private String serverName = "";
	private int state;
	private RenderConfig pixelFormat;
	private AbstractRenderer renderer;
	private ConnectionListener connectionListener;
	private SessionListener sessionListener;
	private ClipboardSync clipboardSync;
	private final Inflater[] zlibStreams = new Inflater[4];

	public RfbSession(MessageStream rfbStream, MessageStream extensionStream, ExtensionInfoListener extensionInfoListener,
			PasswordProvider passwordProvider, EncodingSettings settings, Context context) {
		this.extensionStream = extensionStream;
		this.connection = new Connection(rfbStream);
		this.extensionConnection = new Connection(extensionStream);
		this.extensionInfoListener = extensionInfoListener;
		this.passwordProvider = passwordProvider;
		this.settings = settings;
		this.context = context;
	}

	public void setStreamHandler(StreamHandler streamHandler) {
		this.streamHandler = streamHandler;
	}

	/**
	 * RFB 3.8 up to ServerInit: security type None if offered, else VNC authentication with the
	 * password from the PasswordProvider.
	 */
	public void handshake() throws IOException, TransportException, FatalException {
		String version = new String(connection.readBytes(12), StandardCharsets.US_ASCII);
		if (!version.startsWith("RFB ")) {
			throw new FatalException("Not an RFB server: " + version.trim());
		}
		connection.writeBytes("RFB 003.008\n".getBytes(StandardCharsets.US_ASCII));

		int count = connection.readUInt8();
		if (count == 0) {
			throw new FatalException(readReason());
		}
		int securityType = 0;
		for (byte type : connection.readBytes(count)) {
			if (type == SECURITY_NONE || (type == SECURITY_VNC && securityType == 0)) {
				securityType = type;
			}
		}
		if (securityType == 0) {
			throw new UnsupportedSecurityTypeException("No supported security type");
		}
		connection.writeByte(securityType);
		if (securityType == SECURITY_VNC) {
			byte[] challenge = connection.readBytes(16);
			connection.writeBytes(encryptChallenge(challenge, passwordProvider.retrievePassword()));
		}
		if (connection.readInt() != 0) {
			throw new AuthenticationFailedException(readReason());
		}

		// ClientInit: share the desktop with other clients
		connection.writeByte(1);
		frameWidth = connection.readUInt16();
		frameHeight = connection.readUInt16();
		// The server's pixel format; the session sets its own
		connection.readBytes(16);
		serverName = new String(connection.readBytes(connection.readInt()), StandardCharsets.UTF_8);
		Log.d(TAG, "ServerInit " + frameWidth + "x" + frameHeight + " " + serverName);
	}

	private String readReason() throws TransportException {
		return new String(connection.readBytes(connection.readInt()), StandardCharsets.UTF_8);
	}

	/**
	 * VNC authentication: DES of the challenge, keyed by the first 8 password bytes with each
	 * byte's bits reversed.
	 */
	private static byte[] encryptChallenge(byte[] challenge, String password) throws IOException {
		byte[] key = new byte[8];
		byte[] bytes = (password == null ? "" : password).getBytes(StandardCharsets.ISO_8859_1);
		for (int i = 0; i < key.length && i < bytes.length; i++) {
			key[i] = (byte) (Integer.reverse(bytes[i] & 0xFF) >>> 24);
		}
		try {
			Cipher des = Cipher.getInstance("DES/ECB/NoPadding");
			des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"));
			return des.doFinal(challenge);
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	public int getFrameWidth() {
		return frameWidth;
	}

	public int getFrameHeight() {
		return frameHeight;
	}

	public int getViewWidth() {
		return frameWidth;
	}

	public int getViewHeight() {
		return frameHeight;
	}

	public String getServerName() {
		return serverName;
	}

	public int getState() {
		return state;
	}

	/**
	 * The file transfer once the host has agreed to it, else null.
	 */
	public FileTransferManager getFileTransfer() {
		return receiverTask == null ? null : receiverTask.getSession();
	}

	/**
	 * The host's extension answers on the second connection.
	 */
	public boolean isMobileExtensionSupported() {
		return extensionStream.isConnected();
	}

	/**
	 * Sends the pixel format and encodings, asks for the whole frame and starts the threads of
	 * both connections.
	 */
	public void startHandling(ConnectionListener connectionListener, SessionListener sessionListener,
			ClipboardSync clipboardSync) throws TransportException {
		this.connectionListener = connectionListener;
		this.sessionListener = sessionListener;
		this.clipboardSync = clipboardSync;
		settingsChanged = false;
		pixelFormat = new RenderConfig(settings.getColorDepth());
		renderer = sessionListener.createRenderer(this, frameWidth, frameHeight, pixelFormat);
		new SetPixelFormatMessage(pixelFormat).write(connection);
		new SetEncodingsMessage(settings.getEncodings()).write(connection);
		running = true;
		sendUpdateRequest(0, 0, frameWidth, frameHeight, 0);

		receiverTask = new ReceiverTask(extensionConnection, this, null, clipboardSync, this, null, context);
		start(new SenderTask(queue, connection, this), "Sender");
		start(new SenderTask(extensionQueue, extensionConnection, this), "Sender2");
		start(receiverTask, "Receiver2");
		start(new Runnable() {
			@Override
			public void run() {
				receive();
			}
		}, "Receiver");
	}

	private void start(Runnable task, String name) {
		Thread thread = new Thread(task, name);
		threads.add(thread);
		thread.start();
	}

	/**
	 * Key and pointer events, on connection 1. Dropped in view-only mode.
	 */
	public void sendMessage(ProtocolMessage message) {
		if (!settings.isViewOnly()) {
			queue.put(message);
		}
	}

	/**
	 * Messages for the host's extension, on connection 2.
	 */
	public void sendExtensionMessage(ProtocolMessage message) {
		extensionQueue.put(message);
	}

	/**
	 * FramebufferUpdateRequest.
	 */
	public void sendUpdateRequest(final int x, final int y, final int w, final int h, final int incremental) {
		queue.put(new ProtocolMessage() {
			@Override
			public void write(MessageWriter writer) throws WriteException {
				writer.writeByte(3).writeByte(incremental).writeInt16(x).writeInt16(y).writeInt16(w).writeInt16(h).finish();
			}
		});
	}

	/**
	 * The toolbar's Disconnect: ends the session as the user asked, through the same close path
	 * as an error, so the screen closes and the launcher is told.
	 */
	public void flush() {
		closeSession("Canceled by user.");
	}

	/**
	 * Called by EncodingSettings.apply(). The new pixel format and encodings are sent between two
	 * updates, so that no update in the old format arrives after them.
	 */
	public void settingsChanged(SettingsUpdate update) {
		settingsChanged = true;
	}

	private void receive() {
		try {
			while (running) {
				int type = connection.readUInt8();
				switch (type) {
				case 0:
					readFramebufferUpdate();
					if (settingsChanged) {
						settingsChanged = false;
						pixelFormat = new RenderConfig(settings.getColorDepth());
						sessionListener.setPixelFormat(pixelFormat);
						queue.put(new SetPixelFormatMessage(pixelFormat));
						queue.put(new SetEncodingsMessage(settings.getEncodings()));
						sendUpdateRequest(0, 0, frameWidth, frameHeight, 0);
					} else {
						sendUpdateRequest(0, 0, frameWidth, frameHeight, 1);
					}
					break;
				case 1:
					// SetColourMapEntries: padding, first colour, then 6 bytes a colour
					connection.readBytes(3);
					connection.readBytes(connection.readUInt16() * 6);
					break;
				case 2:
					// Bell
					break;
				case 3:
					// ServerCutText
					connection.readBytes(3);
					byte[] text = connection.readBytes(connection.readInt());
					if (clipboardSync != null) {
						clipboardSync.write(text);
					}
					break;
				default:
					throw new TransportException("Unsupported server message " + type);
				}
			}
		} catch (Throwable e) {
			Log.e(TAG, "Receiver: " + e);
			closeSession(AppRater.getErrorMessage(e, context.getResources()));
		}
	}

	private void readFramebufferUpdate() throws TransportException {
		connection.readByte();
		int count = connection.readUInt16();
		for (int i = 0; i < count; i++) {
			ImageRegion region = new ImageRegion(connection.readUInt16(), connection.readUInt16(),
					connection.readUInt16(), connection.readUInt16());
			int encoding = connection.readInt();
			switch (encoding) {
			case ENCODING_RAW:
				byte[] pixels = connection.readBytes(region.width * region.height * pixelFormat.bytesPerPixel);
				renderer.drawRawPixels(pixels, region.x, region.y, region.width, region.height);
				break;
			case ENCODING_COPY_RECT:
				renderer.copyPixels(connection.readUInt16(), connection.readUInt16(), region);
				break;
			case ENCODING_TIGHT:
				readTight(region);
				break;
			default:
				throw new TransportException("Unsupported encoding " + encoding);
			}
			sessionListener.onRendererUpdate(region);
		}
	}

	/**
	 * One Tight rectangle: fill, JPEG, or basic compression with the copy, palette or gradient
	 * filter over one of four zlib streams.
	 */
	private void readTight(ImageRegion region) throws TransportException {
		int control = connection.readUInt8();
		for (int i = 0; i < 4; i++) {
			if ((control >> i & 1) != 0 && zlibStreams[i] != null) {
				zlibStreams[i].reset();
			}
		}
		int type = control >> 4;
		int pixelSize = pixelFormat.packedBytesPerPixel;
		if (type == 8) {
			renderer.fillRegion(pixelFormat.readPixel(connection.readBytes(pixelSize), 0, pixelSize), region);
			return;
		}
		if (type == 9) {
			byte[] jpeg = connection.readBytes(readCompactLength());
			renderer.drawJpegImage(jpeg, 0, jpeg.length, region);
			return;
		}
		if (type > 9) {
			throw new TransportException("Bad Tight compression control " + control);
		}
		int stream = type & 3;
		int filter = (type & 4) != 0 ? connection.readUInt8() : 0;
		if (filter == 0) {
			byte[] data = readTightData(stream, region.width * region.height * pixelSize);
			renderer.drawPackedPixels(data, 0, region.x, region.y, region.width, region.height);
		} else if (filter == 1) {
			int colors = connection.readUInt8() + 1;
			byte[] packed = connection.readBytes(colors * pixelSize);
			int[] palette = new int[colors];
			for (int i = 0; i < colors; i++) {
				palette[i] = pixelFormat.readPixel(packed, i * pixelSize, pixelSize);
			}
			int rowSize = colors == 2 ? (region.width + 7) / 8 : region.width;
			renderer.drawPalettedPixels(readTightData(stream, rowSize * region.height), region, palette, colors);
		} else if (filter == 2) {
			drawGradient(readTightData(stream, region.width * region.height * pixelSize), region, pixelSize);
		} else {
			throw new TransportException("Bad Tight filter " + filter);
		}
	}

	private int readCompactLength() throws TransportException {
		int b = connection.readUInt8();
		int length = b & 0x7F;
		if ((b & 0x80) != 0) {
			b = connection.readUInt8();
			length |= (b & 0x7F) << 7;
			if ((b & 0x80) != 0) {
				length |= connection.readUInt8() << 14;
			}
		}
		return length;
	}

	/**
	 * Data under 12 bytes comes as is, longer data zlib-compressed with a compact length.
	 */
	private byte[] readTightData(int stream, int size) throws TransportException {
		if (size < 12) {
			return connection.readBytes(size);
		}
		byte[] compressed = connection.readBytes(readCompactLength());
		if (zlibStreams[stream] == null) {
			zlibStreams[stream] = new Inflater();
		}
		Inflater inflater = zlibStreams[stream];
		inflater.setInput(compressed);
		byte[] data = new byte[size];
		try {
			int done = 0;
			while (done < size) {
				int n = inflater.inflate(data, done, size - done);
				if (n == 0 && (inflater.needsInput() || inflater.finished())) {
					throw new TransportException("Tight data ended early");
				}
				done += n;
			}
			// Take in the rest of the input (the end of the flush), which setInput would drop
			if (inflater.getRemaining() > 0) {
				inflater.inflate(new byte[16]);
			}
		} catch (DataFormatException e) {
			throw new TransportException(e);
		}
		return data;
	}

	/**
	 * The gradient filter: each colour component is predicted from the left, upper and upper-left
	 * pixels and the data holds the difference. Rows go to the renderer as R, G, B component
	 * values after three bytes of the pixel left of the row.
	 */
	private void drawGradient(byte[] data, ImageRegion region, int pixelSize) {
		int[] max = { pixelFormat.redMax, pixelFormat.greenMax, pixelFormat.blueMax };
		int[] shift = { pixelFormat.redShift, pixelFormat.greenShift, pixelFormat.blueShift };
		byte[] previous = new byte[(region.width + 1) * 3];
		byte[] row = new byte[(region.width + 1) * 3];
		int pos = 0;
		for (int y = 0; y < region.height; y++) {
			for (int x = 0; x < region.width; x++) {
				int value = 0;
				for (int i = 0; i < pixelSize; i++) {
					value = value << 8 | data[pos + i] & 0xFF;
				}
				for (int c = 0; c < 3; c++) {
					int diff = pixelSize == 3 ? data[pos + c] & 0xFF : value >> shift[c] & max[c];
					int i = (x + 1) * 3 + c;
					int p = (row[i - 3] & 0xFF) + (previous[i] & 0xFF) - (previous[i - 3] & 0xFF);
					p = p < 0 ? 0 : p > max[c] ? max[c] : p;
					row[i] = (byte) ((p + diff) & max[c]);
				}
				pos += pixelSize;
			}
			renderer.draw24BitPixels(row, region.x, region.y + y, region.width);
			byte[] done = previous;
			previous = row;
			row = done;
		}
	}

	@Override
	public void onClipboardText(String text) {
		if (clipboardSync != null) {
			clipboardSync.onClipboardText(text);
		}
	}

	@Override
	public void onImeConfirm(boolean result) {
		Log.d(TAG, "IME confirm " + result);
	}

	@Override
	public void onMobileExtensionInfo(String json) {
		extensionInfoListener.onMobileExtensionInfo(json);
	}

	@Override
	public void onScreenCaptureStateChanged(boolean started) {
		extensionInfoListener.onScreenCaptureStateChanged(started);
	}

	/**
	 * Ends the session on an error of one of its threads and reports it. Nothing is reported once
	 * the session has been cleaned up.
	 */
	public void closeSession(String reason) {
		synchronized (this) {
			if (!running) {
				return;
			}
			cleanUpSession();
		}
		if (connectionListener != null) {
			connectionListener.reportError(reason);
		}
	}

	/**
	 * Stops the threads. Those reading a socket end when the socket is closed.
	 */
	public synchronized void cleanUpSession() {
		running = false;
		for (Thread thread : threads) {
			thread.interrupt();
		}
	}
}
