package transport;

import exception.WriteException;
import stream.MessageStream;

/**
 * Writes the fields of an outgoing message, big-endian as RFB has them. Each field goes out on
 * the stream as it is written, so finish() has nothing left to send.
 */
public class MessageWriter {

	private final MessageStream stream;

	public MessageWriter(MessageStream stream) {
		this.stream = stream;
	}

	public MessageStream getStream() {
		return stream;
	}

	public MessageWriter writeByte(int value) throws WriteException {
		stream.write(new byte[] { (byte) value });
		return this;
	}

	public MessageWriter writePadding(int count) throws WriteException {
		stream.write(new byte[count]);
		return this;
	}

	public MessageWriter writeInt16(int value) throws WriteException {
		stream.write(new byte[] { (byte) (value >> 8), (byte) value });
		return this;
	}

	public MessageWriter writeInt32Value(int value) throws WriteException {
		stream.write(new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value });
		return this;
	}

	public MessageWriter writeBytes(byte[] bytes) throws WriteException {
		stream.write(bytes);
		return this;
	}

	public void finish() throws WriteException {
	}
}
