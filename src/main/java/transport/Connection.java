/*
 * Reads big-endian integers and byte blocks from the session stream and turns a stream IOException
 * into a TransportException with the same message; writing comes from MessageWriter.
 */
package transport;

import exceptions.TransportException;
import stream.MessageStream;

import java.io.IOException;

/**
 * One connection of the session: reads big-endian fields from its stream and writes messages to it.
 */
public class Connection extends MessageWriter {

	/**
	 * Every read reuses these scratch buffers, so a Connection must be read from one thread at a
	 * time.
	 */
	private final byte[] one = new byte[1];
	private final byte[] two = new byte[2];
	private final byte[] four = new byte[4];

	public Connection(MessageStream stream) {
		super(stream);
	}

	private void fill(byte[] buffer) throws TransportException {
		try {
			getStream().readFully(buffer);
		} catch (IOException e) {
			throw new TransportException(e);
		}
	}

	public byte readByte() throws TransportException {
		fill(one);
		return one[0];
	}

	public int readUInt8() throws TransportException {
		return readByte() & 0xFF;
	}

	public short readShort() throws TransportException {
		fill(two);
		// Example: bytes 0xFF 0xFE give -2 here and 65534 through readUInt16.
		return (short) ((two[0] & 0xFF) << 8 | two[1] & 0xFF);
	}

	public int readUInt16() throws TransportException {
		return readShort() & 0xFFFF;
	}

	public int readInt() throws TransportException {
		fill(four);
		// Example: bytes 0x00 0x00 0x01 0x00 give 256; four 0xFF bytes give -1, or 4294967295
		// through readUInt32.
		return (four[0] & 0xFF) << 24 | (four[1] & 0xFF) << 16 | (four[2] & 0xFF) << 8 | four[3] & 0xFF;
	}

	public long readUInt32() throws TransportException {
		return readInt() & 0xFFFFFFFFL;
	}

	public byte[] readBytes(int length) throws TransportException {
		byte[] bytes = new byte[length];
		fill(bytes);
		return bytes;
	}

	public int read(byte[] buffer, int offset, int length) throws TransportException {
		byte[] bytes = readBytes(length);
		// The count returned is always the requested length, never a short read count.
		System.arraycopy(bytes, 0, buffer, offset, length);
		return length;
	}
}
