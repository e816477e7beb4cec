package util;

/**
 * Byte helpers. The KMS and file-transfer ones (read/write short, int and long, toShort,
 * sliceShort, getUnsignedShort) are little-endian, as the Windows agent expects. The RFB ones
 * (shortToBytes, intToBytes, shortToBytesWithFlag with flag 0, toUnsignedInt) are big-endian,
 * the RFB byte order.
 */
public class ByteUtil {

	public static byte[] concat(byte[] a, byte[] b) {
		byte[] result = new byte[a.length + b.length];
		System.arraycopy(a, 0, result, 0, a.length);
		System.arraycopy(b, 0, result, a.length, b.length);
		return result;
	}

	/** Writes the ASCII bytes of s into dst at off, cut at the end of dst; null writes nothing. */
	public static void putString(String s, byte[] dst, int off) {
		if (s == null) {
			return;
		}
		byte[] b = s.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
		System.arraycopy(b, 0, dst, off, Math.min(b.length, dst.length - off));
	}

	/** The two bytes at off. */
	public static byte[] sliceShort(byte[] b, int off) {
		return new byte[]{b[off], b[off + 1]};
	}

	/** Fills dst from src, starting at srcOff, and returns dst. */
	public static byte[] copyFrom(byte[] src, byte[] dst, int srcOff) {
		System.arraycopy(src, srcOff, dst, 0, dst.length);
		return dst;
	}

	public static short toShort(byte[] b) {
		return readShort(b, 0);
	}

	public static int getUnsignedShort(byte[] b, int off) {
		return readShort(b, off) & 0xFFFF;
	}

	public static short readShort(byte[] b, int off) {
		return (short) ((b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8);
	}

	public static int readInt(byte[] b, int off) {
		return (b[off] & 0xFF) | (b[off + 1] & 0xFF) << 8 | (b[off + 2] & 0xFF) << 16 | (b[off + 3] & 0xFF) << 24;
	}

	public static long readLong(byte[] b, int off) {
		return (readInt(b, off) & 0xFFFFFFFFL) | (long) readInt(b, off + 4) << 32;
	}

	public static void writeShort(short v, byte[] b, int off) {
		b[off] = (byte) v;
		b[off + 1] = (byte) (v >> 8);
	}

	public static void writeInt(int v, byte[] b, int off) {
		for (int i = 0; i < 4; i++) {
			b[off + i] = (byte) (v >> (8 * i));
		}
	}

	public static void writeLong(long v, byte[] b, int off) {
		for (int i = 0; i < 8; i++) {
			b[off + i] = (byte) (v >> (8 * i));
		}
	}

	public static void writeLongAt(byte[] b, int off, long v) {
		writeLong(v, b, off);
	}

	public static byte[] shortToBytes(short v) {
		return shortToBytesWithFlag(v, 0);
	}

	/** flag 0: big-endian (RFB order); any other flag: little-endian. */
	public static byte[] shortToBytesWithFlag(short v, int flag) {
		if (flag == 0) {
			return new byte[]{(byte) (v >> 8), (byte) v};
		}
		return new byte[]{(byte) v, (byte) (v >> 8)};
	}

	public static byte[] intToBytes(int v) {
		return new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
	}

	/** The big-endian unsigned 32-bit value at off. */
	public static long toUnsignedInt(byte[] b, int off) {
		return ((b[off] & 0xFFL) << 24) | ((b[off + 1] & 0xFF) << 16) | ((b[off + 2] & 0xFF) << 8) | (b[off + 3] & 0xFF);
	}
}
