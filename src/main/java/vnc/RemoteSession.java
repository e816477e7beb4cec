/*
 * Runs a remote desktop session on its own thread. run opens a main and an extension BlastSocket
 * to the profile's host, or to localhost when SSH is used, and sends each a registration packet.
 * It then wraps them in MessageStreams, derives EncodingSettings from the profile, builds an
 * RfbSession, handshakes and starts message handling. The pointer, key, update and extension
 * methods forward to that session and do nothing while it is null, that is before run creates it
 * or after disconnect. Exceptions in the connection sequence are caught and reported through the
 * ConnectionListener rather than thrown to the caller.
 */
package vnc;

import app.connection.ConnectionSettings;
import app.filebrowser.FileTransferManager;
import app.filetransfer.res.StringIds;
import app.net.BlastSocket;
import app.receiver.EncodingSettings;
import app.receiver.RfbSession;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Handler;
import android.text.ClipboardManager;
import android.util.Log;

import java.io.IOException;
import java.util.Locale;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import clipboard.ClipboardSync;

import util.AppConfig;
import util.AppConfig2;

import encoding.EncodingType;

import exceptions.ClosedConnectionException;
import exceptions.AuthenticationFailedException;
import exceptions.FatalException;
import exceptions.TransportException;
import exceptions.UnsupportedSecurityTypeException;

import listeners.ConnectionListener;
import listeners.ExtensionInfoListener;
import listeners.PasswordProvider;
import listeners.SessionListener;

import protocol.ClientMessageType;

import server.ServerMessage;

import settings.SettingsUpdate;

import stream.MessageStream;
import stream.StreamHandler;

import app.rating.AppRater;
import app.rating.AppState;

import vnc.protocol.KeyEventMessage;
import vnc.protocol.MobileExtensionMessage;
import vnc.protocol.PointerEventMessage;
import vnc.protocol.ShareChangeMessage;

public class RemoteSession implements Runnable {
    private BlastSocket workingSocket;

    private BlastSocket extensionSocket;

    private RfbSession session;
    private EncodingSettings encodingSettings;
    private final ConnectionSettings profile;
    private final ExtensionInfoListener extensionInfoListener;
    private final PasswordProvider passwordProvider;
    private final SessionListener callback;
    private final ConnectionListener errorReporter;
    /**
     * Set only once in run, from the main stream's state right after the handshake.
     */
    private boolean connected = false;
    public Handler handler;
    private Context context;
    private ClipboardManager clipboard;
    private ClipboardSync clipboardSync;
    private Resources resources;

    /**
     * Last button mask and pointer coordinates; each pointer event sends all three together, so
     * pressButton changes the mask and sendPointerPosition the coordinates while the other part is
     * resent as stored.
     */
    private byte buttonMask = (byte) 0;
    private short pointerX;
    private short pointerY;

    /**
     * Returns the keysym to send: 16777226 becomes 65293, 65329 becomes -1 only while getStatus()
     * is 3, and any other code, e.g. 97, passes through unchanged.
     */
    private int translateKey(int keySym) {
        // Newline keysym is sent as Return
        if (keySym == 16777226)
            keySym = 65293;
        // -1 makes the caller send the Hangul key combination instead
        if (
            (keySym == 65329)
            &&
            this.getStatus() == 3
        )
            keySym = -1;
        return keySym;
    }

    public RemoteSession(
            final ConnectionSettings profile,
            final ExtensionInfoListener extensionInfoListener,
            final PasswordProvider passwordProvider,
            final SessionListener callback,
            final ConnectionListener errorReporter,
            ClipboardManager clipboard,
			Context context
    )
    {
        super();
        this.profile = profile;
        this.extensionInfoListener = extensionInfoListener;
        this.passwordProvider = passwordProvider;
        this.callback = callback;
        this.errorReporter = errorReporter;
        // Resources are read here because the error paths in run need them to build messages, so
        // context must not be null.
        this.resources = context.getResources();
        this.context = context;
        this.clipboard = clipboard;
    }

    private void sendPointerEvent() {
        if (null != session)
            session.sendMessage(new PointerEventMessage(buttonMask, pointerX, pointerY));
    }

    /**
     * Sends the given mask and then an all-zero mask at the current position, giving a press and
     * release pair without changing the stored buttonMask.
     */
    public void releaseButton(byte buttonMask) {
        if (null != session) {
            session.sendMessage(new PointerEventMessage(buttonMask, this.pointerX, this.pointerY));
            session.sendMessage(new PointerEventMessage((byte)0x0, this.pointerX, this.pointerY));
        }
    }

    public ConnectionSettings getSessionInfo() {
        return this.profile;
    }

    public boolean isConnected() {
        return connected;
    }
    public FileTransferManager getFileTransferState()
    {
        if (null == session)
            return null;
        return session.getFileTransfer();
    }

    /**
     * Returns 0 while there is no session, otherwise the session's own state; translateKey relies
     * on this value.
     */
    public int getStatus() {
        if (null == session)
            return 0;
        return session.getState();
    }

    public String getDesktopName() {
        if (null != session)
            return session.getServerName();
        return "";
    }

    public EncodingSettings getEncodingSettings() {
        return this.encodingSettings;
    }

    public void pressButton (byte buttonMask) {
        this.buttonMask = buttonMask;
        sendPointerEvent();
    }

    public void releaseAllButtons() {
        this.buttonMask = (byte) 0x0;
        sendPointerEvent();
    }

    /**
     * Posts an empty message to the UI handler if one was set; run posts 100 after the handshake.
     */
    public void sendMessage(int whatMessage) {
        if (this.handler != null)
            this.handler.sendEmptyMessage(whatMessage);
    }

    public void sendUpdateRequest(int x, int y, int w, int h, int incremental_) {
        if (null != session)
            session.sendUpdateRequest(x, y, w, h, incremental_);
    }

    public void requestFullUpdate() {
        // Asks for the whole frame with the incremental flag 0, e.g. (0, 0, 1024, 768, 0) for a
        // 1024x768 frame.
        if (null != session)
            session.sendUpdateRequest(0, 0, session.getFrameWidth(), session.getFrameHeight(), 0);
    }

    public boolean isMobileExtensionSupported() {
        return null != session && session.isMobileExtensionSupported();
    }

    /**
     * Asks the host to share all monitors (share id 0) or one monitor (share id index + 1).
     */
    public void sendClientMessage(ClientMessageType type, int index, int x, int y, int w) {
        int shareId = type == ClientMessageType.ALL_MONITORS ? 0 : index + 1;
        // Goes out through the extension path; the last ShareChangeMessage argument is always 0.
        if (null != session)
            session.sendExtensionMessage(new ShareChangeMessage(shareId, x, y, w, 0));
    }

    public void applySettings(SettingsUpdate update) {
        if (null != session)
            session.settingsChanged(update);
    }

    public void sendKeyEvent(int keyCode, boolean pressed) {
        Log.d("Mirel", "!! sendKey");
        int keySym = translateKey(keyCode);
        // For a negative keysym only the press sends the Hangul combination and the release is
        // dropped, so one press and release pair toggles once.
        if (keySym < 0) {
            if (pressed)
                sendHangulKey();
        } else if (null != session)
        session.sendMessage(new KeyEventMessage(keySym, pressed));
    }

    /**
     * Sends a press followed by a release of the same keysym, or the Hangul combination once for a
     * negative keysym.
     */
    public void sendKeyPress(int keyCode) {
        final int keySym = translateKey(keyCode);
        if (keySym < 0) {
            sendHangulKey();
        } else if (null != session) {
            session.sendMessage(new KeyEventMessage(keySym, true));
            session.sendMessage(new KeyEventMessage(keySym, false));
        }
    }

    public void sendHangulKey() {
        if (null != session) {
            Log.d("Mirel", "!! sendKey (MAC) HANGUL.");
            // Control_L + space toggles the input language on the host
            session.sendMessage(new KeyEventMessage(65507,    true));
            session.sendMessage(new KeyEventMessage(32, true));
            session.sendMessage(new KeyEventMessage(32, false));
            session.sendMessage(new KeyEventMessage(65507,    false));
        }
    }

    public void sendMobileExtension(byte extensionType, short eventCode) {
        if (null != session)
            session.sendExtensionMessage(new MobileExtensionMessage(extensionType, eventCode));
    }

    public void onMessage(ServerMessage batch) {
    }

    public void flush() {
        if (null != session)
            session.flush();
    }

    @Override
    public void run() {
        System.gc();
        try {
            // Create a socket for the connection to VNC server
            int id = profile.getServerNum();
            String host;
            int port;

            // With SSH the connection goes to the local tunnel port in AppState.localPort instead
            // of the profile's host and port.
            if (profile.isSshUsage()) {
                host ="localhost";
                port = AppState.localPort;
            } else {
                host = profile.getHost();
                port = profile.getPort();
            }

            Log.d("Mirel", "connection Run : " + host + ":" + port + ", " + id);
            workingSocket = new BlastSocket(host, port);
            // Encryption is set up before the registration packet is written.
            workingSocket.initCrypt(BlastSocket.CryptMode.BLASTSOCK_CRYPT_RECVAESKEY);
            if (workingSocket == null) {
                errorReporter.reportError("Socket is null!");
                ClosedConnectionException e = new ClosedConnectionException(new Throwable("Could not create Socket!"));
                throw e;
            }
            // Command word (low byte first), then the server id, little-endian
            int command = 0x200;
            // Worked example: 0x200 | 0x6C = 0x26C, so bytes 0 and 1 are 0x6C and 0x02; id 5 gives
            // bytes 2 to 5 as 05 00 00 00.
            int commandTmp = command | 0x6C;

            // Only the first 8 of the 52 bytes are set; the rest keep Java's default of zero.
            byte[] compress_Buf = new byte[52];
            compress_Buf[0] = (byte) (commandTmp & 0x00FF);
            compress_Buf[1] = (byte) ((commandTmp >> 8) & 0x00FF);
            compress_Buf[2] = (byte) (id & 0x000000FF);
            compress_Buf[3] = (byte) ((id >> 8) & 0x000000FF);
            compress_Buf[4] = (byte) ((id >> 16) & 0x000000FF);
            compress_Buf[5] = (byte) ((id >> 24) & 0x000000FF);
            compress_Buf[6] = (byte) 0;
            compress_Buf[7] = (byte) 0;
            //	데이터 송신
            Log.d("Mirel", "[SEND] P2P_C_SERVERNUM commandTmp = " + commandTmp);
            workingSocket.write(compress_Buf);

            // The extension socket gets the same packet except the low command byte, 0x6D, giving
            // 0x26D.
            extensionSocket = new BlastSocket(host, port);
            extensionSocket.initCrypt(BlastSocket.CryptMode.BLASTSOCK_CRYPT_RECVAESKEY);
            command = 0x200;
            commandTmp = command | 0x6D;

            compress_Buf = new byte[52];
            compress_Buf[0] = (byte) (commandTmp & 0x00FF);
            compress_Buf[1] = (byte) ((commandTmp >> 8) & 0x00FF);
            compress_Buf[2] = (byte) (id & 0x000000FF);
            compress_Buf[3] = (byte) ((id >> 8) & 0x000000FF);
            compress_Buf[4] = (byte) ((id >> 16) & 0x000000FF);
            compress_Buf[5] = (byte) ((id >> 24) & 0x000000FF);
            compress_Buf[6] = (byte) 0;
            compress_Buf[7] = (byte) 0;
            //	데이터 송신
            Log.d("Mirel", "[SEND] P2P_C_SERVERNUM commandTmp = " + commandTmp);
            this.extensionSocket.write(compress_Buf);

            // AppConfig.cryptOn is a static flag set from the crypt mode, so the value chosen here
            // is left in place after run returns.
            if (AppConfig2.getInstance().getCryptMode() == 3) {
            	AppConfig.cryptOn = true;
            } else {
            	AppConfig.cryptOn = false;
            }

				// When the flag is on, both sockets get initCrypt again after their registration
				// writes.
				if (AppConfig.cryptOn) {
	            workingSocket.initCrypt(BlastSocket.CryptMode.BLASTSOCK_CRYPT_RECVAESKEY);
	            extensionSocket.initCrypt(BlastSocket.CryptMode.BLASTSOCK_CRYPT_RECVAESKEY);
				}

            MessageStream socketStream1 = new MessageStream(workingSocket);
            // This local handler shadows the Handler field; it is also given to the session below,
            // while sendMessage still uses the field.
            StreamHandler handler = new StreamHandler();
            socketStream1.setHandler(handler);

            MessageStream socketStream2 = new MessageStream(extensionSocket);
            // The extension stream gets its own separate StreamHandler.
            socketStream2.setHandler(new StreamHandler());

            // Defaults are loaded first and then overridden from the profile's quality preset.
            this.encodingSettings = EncodingSettings.getDefaultSettings();

            if (this.profile != null) {
                AppState.imageQuality = this.profile.getBpp();

                int colorDepth = this.profile.getBpp().getColorDepth();
                // Depth is capped at 16: HIGH_QUALITY's 24 becomes 16, while LOW_QUALITY's 6 stays
                // 6.
                if (colorDepth > 16) colorDepth = 16;
                this.encodingSettings.setQualityLevel(colorDepth);
                // Presets that allow JPEG give 6, all others -6.
                this.encodingSettings.setJpegQuality(this.profile.getBpp().isAllowJpeg() ? 6 : -6);
                this.encodingSettings.setCopyRect(this.profile.isCopyRect());
                this.encodingSettings.setViewOnly(false);

                int encId = this.profile.getEncoder();
                try {
                    EncodingType enc = EncodingType.fromId(encId);
                } catch(IllegalArgumentException e) {
                    Log.e("Mirel", "was id=" + encId + "; will id=" + EncodingType.TIGHT);
                    EncodingType enc = EncodingType.RAW_ENCODING;
                }
                // The configured encoder is only validated; TIGHT is always used
                this.encodingSettings.setEncoding(EncodingType.TIGHT);
            }

            session = new RfbSession(
                socketStream1, socketStream2, extensionInfoListener, passwordProvider, encodingSettings, context
            );
            session.setStreamHandler(handler);

            // The handshake must finish before connected is read and before startHandling runs.
            session.handshake();

            connected = socketStream1.isConnected();

            sendMessage(100);
            String hlang = Locale.getDefault().getLanguage();
            // Clipboard sync is built with the device language and starts disabled.
            clipboardSync = new ClipboardSync(session, clipboard, hlang);
            clipboardSync.setEnabled(false);
            // Registers the session as a listener, so later changes to these encoding settings
            // reach it.
            encodingSettings.addListener(session);

            if (null == session)
                throw new ClosedConnectionException
                (
                    new Throwable(resources.getString(StringIds.errorConnectionFailed))
                );

            // The limit is 80% of the maximum heap in bytes, compared with the pixel count; e.g. a
            // 268435456-byte heap gives 214748360, so a 1920x1080 frame of 2073600 pixels passes.
            long maxPixels = Runtime.getRuntime().maxMemory();
            maxPixels /= 10;
            maxPixels *= 8;

            if (session.getFrameWidth() * session.getFrameHeight() > maxPixels)
                throw new ClosedConnectionException
                (
                    new Throwable(resources.getString(StringIds.errorNotEnoughMemory))
                );
            // Handling starts only after the memory check passes.
            session.startHandling(errorReporter, callback, clipboardSync);
        } catch (UnsupportedSecurityTypeException e) {
            Log.e("Mirel", "UnsupportedSecurityTypeException");
            errorReporter.reportError
            (
                AppRater.getErrorMessage(e, resources)
            );
        } catch (AuthenticationFailedException e) {
            Log.e("Mirel", "AuthenticationFailedException");
            // Drops the saved password entry named by AppConfig's password key; commit writes the
            // change synchronously.
            context.getSharedPreferences("PREFERENCES_LMM_STORAGE", Context.MODE_PRIVATE).edit()
                    .remove(AppConfig.getInstance().getPasswordKey()).commit();
            errorReporter.reportError
            (
                AppRater.getErrorMessage(e, resources)
            );
        } catch (IllegalArgumentException e) {
            Log.e("Mirel", "IllegalArgumentException");
            errorReporter.reportError
            (
                AppRater.getErrorMessage(e, resources)
            );
        } catch (ClosedConnectionException e) {
            Log.e("Mirel", "ClosedConnectionException : " + e.getMessage());
            errorReporter.reportError
            (
                AppRater.getErrorMessage(e, resources)
            );
        } catch (TransportException e) {
            Log.e("Mirel", "TransportException");
            errorReporter.reportError
            (
                AppRater.getErrorMessage(e, resources)
            );
        } catch (IOException e) {
            Log.e("Mirel", "IOException");
            errorReporter.reportError
            (
                AppRater.getErrorMessage(e, resources)
            );
        } catch (FatalException e) {
            Log.e("Mirel", "FatalException");
            errorReporter.reportError
            (
                AppRater.getErrorMessage(e, resources)
            );
        } catch (Throwable t) {
            // Any other Throwable from the sequence is reported the same way.
            Log.e("Mirel", "Throwable : " + t.getMessage());
            errorReporter.reportError
            (
                AppRater.getErrorMessage(t, resources)
            );
        }
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * Cleans up the session, closes both sockets and broadcasts that the
     * connection is lost.
     */
    public void disconnect() {
        // The session is nulled first, so later pointer, key and extension calls become no-ops.
        if (null != session) {
            session.cleanUpSession();
            session = null;
            Log.e("Mirel", "connection stop cleanUpSession ok.");
        }

        // Each socket is closed in its own try, so a failure closing the first still lets the
        // second close.
        if (workingSocket != null) {
            try {
                Log.d("Mirel", "connection stop workingSocket.close start...");
                workingSocket.close();
            } catch (Exception ioe) {
                Log.e("Mirel", "Tried to close socket : " + ioe.getMessage());
            }
        } else {
            Log.d("Mirel", "workingSocket is inactive.");
        }

        if (extensionSocket != null) {
            try {
                Log.d("Mirel", "connection stop extensionSocket.close start...");
                extensionSocket.close();
            } catch (Exception ioe) {
                Log.e("Mirel", "Tried to close extensionSocket : " + ioe.getMessage());
            }
        } else {
            Log.d("Mirel", "extensionSocket is inactive.");
        }

        Log.d("Mirel", "Closed right now!");
        // The "ssh-is-lost" broadcast is sent even when no session or socket was open;
        // LocalBroadcastManager delivers it only within the app.
        Intent intent = new Intent("ssh-is-lost");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Returns the position held before the call; with no session the stored coordinates stay
     * unchanged and nothing is sent, e.g. a move from (10,20) to (30,40) returns (10,20).
     */
    public Point sendPointerPosition(short x, short y) {
        Point previousPosition = new Point(pointerX, pointerY);
        if (null != session) {
            pointerX = x;
            pointerY = y;
            sendPointerEvent();
        }
        return previousPosition;
    }
}
