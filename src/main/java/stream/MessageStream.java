package stream;

import app.net.BlastSocket;

import java.io.IOException;

/**
 * A byte stream over one socket of the session. Reads and writes go through the socket's framed
 * calls, so they are encrypted once the socket's key exchange has run.
 */
public class MessageStream {

	private final BlastSocket socket;
	private StreamHandler handler;
	private volatile boolean connected = true;

	public MessageStream(BlastSocket socket) {
		this.socket = socket;
	}

	public void setHandler(StreamHandler handler) {
		this.handler = handler;
	}

	/**
	 * False once a read has failed.
	 */
	public boolean isConnected() {
		return connected;
	}

	public void readFully(byte[] buffer) throws IOException {
		try {
			socket.readFully(buffer);
		} catch (IOException e) {
			connected = false;
			throw e;
		}
	}

	public void write(byte[] buffer) {
		socket.writeFully(buffer);
	}

	public void setTimeout(int timeout) {
		socket.setReadTimeout(timeout);
	}
}
