/*
 * Feeds an RfbSession a hand-built RFB 3.8 server stream over a local socket, then checks the
 * pixels each decoder paints. A second test checks that a RemoteSession with no session drops
 * input and never logs the key code. Viewer keeps the BitmapRenderer the session asks for and gets
 * one semaphore permit per renderer update. The first test waits on those permits before it reads
 * any pixel. The made bytes follow the order the session reads them: version, security, server
 * init, then one framebuffer update.
 */
package vnc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.ralrolor.core.ui.views.BitmapRenderer;

import app.net.BlastSocket;
import app.receiver.EncodingSettings;
import app.receiver.RfbSession;
import config.RenderConfig;
import geometry.ImageRegion;
import listeners.ConnectionListener;
import listeners.ExtensionInfoListener;
import listeners.PasswordProvider;
import listeners.SessionListener;
import render.AbstractRenderer;
import server.RelayServer;
import settings.SettingsUpdate;
import source.RenderSource;
import stream.MessageStream;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.zip.Deflater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * The desktop session's decoders on made bytes (DesktopActivityTest runs the session against an
 * Xvnc).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RemoteSessionTest {

	/** The display, the password and the error report, as DesktopActivity gives them. */
	private static class Viewer implements SessionListener, ConnectionListener, ExtensionInfoListener, PasswordProvider {
		/**
		 * The decoding test waits for seven permits, one for each rectangle it sends.
		 */
		final Semaphore updates = new Semaphore(0);
		final String password;
		/**
		 * Volatile because listener callbacks set these fields and the test reads them after it
		 * waits.
		 */
		volatile BitmapRenderer renderer;
		volatile String error;

		Viewer(String password) {
			this.password = password;
		}

		public AbstractRenderer createRenderer(RenderSource source, int w, int h, RenderConfig format) {
			renderer = new BitmapRenderer(null, w, h, format);
			return renderer;
		}

		public void onRendererUpdate(ImageRegion region) {
			updates.release();
		}

		public void updateCursor() {
		}

		public void setPixelFormat(RenderConfig format) {
		}

		public void settingsChanged(SettingsUpdate update) {
		}

		public void reportError(String reason) {
			error = reason;
		}

		public void onMobileExtensionInfo(String json) {
		}

		public void onScreenCaptureStateChanged(boolean started) {
		}

		public String retrievePassword() {
			return password;
		}

		/**
		 * Works only after createRenderer has run; before that, renderer is null.
		 */
		int pixel(int x, int y) {
			return renderer.getBitmap().getPixel(x, y);
		}
	}

	/** Rectangle header of a framebuffer update. */
	private static void rect(DataOutputStream d, int x, int y, int w, int h, int encoding) throws IOException {
		d.writeShort(x);
		d.writeShort(y);
		d.writeShort(w);
		d.writeShort(h);
		// The encoding is a 32-bit number: in this test 0 is Raw, 1 is CopyRect and 7 is Tight.
		d.writeInt(encoding);
	}

	/**
	 * Raw, CopyRect and each kind of Tight rectangle (fill, palette, zlib copy filter, gradient,
	 * JPEG), made here in the session's RGB 565 pixel format.
	 */
	@Test
	public void decodesRawCopyRectAndTightRectangles() throws Exception {
		final int red = 0xF800, green = 0x07E0, blue = 0x001F, white = 0xFFFF;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(bytes);
		// Server side of the handshake: version 3.8, one security type (1, none), result 0 for
		// success, then a 16 by 8 desktop with an all-zero pixel format and a four-byte name.
		d.writeBytes("RFB 003.008\n");
		d.write(new byte[] { 1, 1 });
		d.writeInt(0);
		d.writeShort(16);
		d.writeShort(8);
		d.write(new byte[16]);
		d.writeInt(4);
		d.writeBytes("made");
		// Message type 0 and a padding byte, then a count of seven rectangles.
		d.write(new byte[] { 0, 0 });
		d.writeShort(7);
		rect(d, 0, 0, 2, 1, 0);
		d.writeShort(red);
		d.writeShort(green);
		rect(d, 2, 0, 2, 1, 1);
		// Source position (0, 0) as two 16-bit zeros, so pixels 2 and 3 copy red and green.
		d.writeInt(0);
		rect(d, 0, 1, 4, 1, 7);
		// Control byte 0x80 is fill, so one RGB 565 pixel colours the whole rectangle.
		d.write(0x80);
		d.writeShort(blue);
		// palette of two: one bit a pixel, rows padded to bytes
		rect(d, 4, 0, 4, 2, 7);
		// 0x40 sets the explicit-filter bit on stream 0, filter 1 is palette, and 1 means two
		// colours. The two data bytes are fewer than 12, so they go uncompressed: row byte 0x80
		// gives white, then three reds.
		d.write(new byte[] { 0x40, 1, 1 });
		d.writeShort(red);
		d.writeShort(white);
		d.write(new byte[] { (byte) 0x80, 0x40 });
		// copy filter: 16 bytes go through zlib stream 0
		rect(d, 8, 0, 4, 2, 7);
		d.write(0);
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		DataOutputStream p = new DataOutputStream(pixels);
		p.writeShort(white);
		for (int i = 0; i < 6; i++) {
			p.writeShort(green);
		}
		p.writeShort(blue);
		Deflater deflater = new Deflater();
		deflater.setInput(pixels.toByteArray());
		byte[] compressed = new byte[100];
		// SYNC_FLUSH emits all the input without ending the zlib stream, which Tight keeps open
		// across rectangles. The 100-byte buffer keeps the length below 128, so it fits the
		// one-byte compact length written next.
		int length = deflater.deflate(compressed, 0, compressed.length, Deflater.SYNC_FLUSH);
		d.write(length);
		d.write(compressed, 0, length);
		// gradient: red blue / green white as differences from the predictions
		rect(d, 12, 0, 2, 2, 7);
		// 0x50 means explicit filter on stream 1, and filter 2 is gradient. Pixel (13,1) predicts
		// left+up-upleft per component, clamped: green+blue-red = (0,63,31). Adding the red 31 of
		// 0xF800 gives white.
		d.write(new byte[] { 0x50, 2 });
		d.writeShort(red);
		d.writeShort(0x081F);
		d.writeShort(0x0FE0);
		d.writeShort(0xF800);
		Bitmap image = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		image.eraseColor(Color.GREEN);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
		rect(d, 0, 2, 4, 4, 7);
		d.write(0x90);
		// Compact length: the low seven bits with the continuation bit, then the rest. Two bytes
		// cover sizes below 16384; for example, 700 gives 0xBC, then 5.
		d.write(0x80 | (jpeg.size() & 0x7F));
		d.write(jpeg.size() >> 7);
		jpeg.writeTo(d);

		// Port 0 picks a free port. The session takes two streams, and only the first accepted
		// connection is sent the made bytes.
		ServerSocket host = new ServerSocket(0, 2, InetAddress.getByName(RelayServer.HOST));
		MessageStream stream1 = new MessageStream(new BlastSocket(RelayServer.HOST, host.getLocalPort()));
		Socket connection1 = host.accept();
		MessageStream stream2 = new MessageStream(new BlastSocket(RelayServer.HOST, host.getLocalPort()));
		Socket connection2 = host.accept();
		connection1.getOutputStream().write(bytes.toByteArray());

		Viewer viewer = new Viewer(null);
		RfbSession session = new RfbSession(stream1, stream2, viewer, viewer,
				EncodingSettings.getDefaultSettings(), RuntimeEnvironment.getApplication());
		session.handshake();
		session.startHandling(viewer, viewer, null);
		assertTrue(viewer.updates.tryAcquire(7, 10, TimeUnit.SECONDS));
		session.cleanUpSession();
		connection1.close();
		connection2.close();
		host.close();

		int[][] expected = {
				{ 0, 0, Color.RED }, { 1, 0, Color.GREEN }, { 2, 0, Color.RED }, { 3, 0, Color.GREEN },
				{ 3, 1, Color.BLUE },
				{ 4, 0, Color.WHITE }, { 5, 0, Color.RED }, { 4, 1, Color.RED }, { 5, 1, Color.WHITE },
				{ 8, 0, Color.WHITE }, { 9, 0, Color.GREEN }, { 11, 1, Color.BLUE },
				{ 12, 0, Color.RED }, { 13, 0, Color.BLUE }, { 12, 1, Color.GREEN }, { 13, 1, Color.WHITE } };
		for (int[] e : expected) {
			// Compared as hex so a failure prints readable colours; each RGB 565 value must come
			// out as the exact Color constant.
			assertEquals(e[0] + "," + e[1], Integer.toHexString(e[2]), Integer.toHexString(viewer.pixel(e[0], e[1])));
		}
		int jpegPixel = viewer.pixel(1, 3);
		// JPEG is lossy, so the green square is checked only roughly.
		assertTrue(Integer.toHexString(jpegPixel), Color.green(jpegPixel) > 200 && Color.red(jpegPixel) < 60);
		assertEquals(null, viewer.error);
	}

	/** Before run() and after disconnect() there is no session: input is dropped, and no key code is logged. */
	@Test
	public void inputWithoutASessionIsDroppedAndKeysAreNotLogged() {
		RemoteSession remote = new RemoteSession(null, null, null, null, null, null, RuntimeEnvironment.getApplication());
		// No session is running, and none of these calls may throw.
		remote.releaseButton((byte) 1);
		remote.sendUpdateRequest(0, 0, 1, 1, 0);
		remote.flush();
		remote.sendKeyEvent(0x1234, true);
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// The key code is looked for in its decimal form, 4660, in every logged message.
			assertFalse(item.msg, item.msg.contains("" + 0x1234));
		}
	}
}
