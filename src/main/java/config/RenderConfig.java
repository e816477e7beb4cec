package config;

import exception.WriteException;
import transport.MessageWriter;

/**
 * The RFB pixel format: how the server encodes the colour of a pixel.
 */
public class RenderConfig {
	public int bitsPerPixel;
	public int depth;
	public int bigEndian;
	public int trueColour;
	public int redMax;
	public int greenMax;
	public int blueMax;
	public int redShift;
	public int greenShift;
	public int blueShift;
	/** Bytes of a pixel in Raw data. */
	public int bytesPerPixel;
	/** Bytes of a pixel in Tight data: 3 (R, G, B) for 32 bits of depth 24, else bytesPerPixel. */
	public int packedBytesPerPixel;
	public int encodedBytesPerPixel;

	/**
	 * The true-colour format for a colour depth: 24 takes 32 bits, 16 is RGB 565, and lower depths
	 * take one byte with two bits a colour.
	 */
	public RenderConfig(int colorDepth) {
		if (colorDepth > 16) {
			set(32, 24, 255, 255, 255, 16, 8, 0);
		} else if (colorDepth > 8) {
			set(16, 16, 31, 63, 31, 11, 5, 0);
		} else {
			set(8, 6, 3, 3, 3, 4, 2, 0);
		}
	}

	private void set(int bits, int depth, int rMax, int gMax, int bMax, int rShift, int gShift, int bShift) {
		this.bitsPerPixel = bits;
		this.depth = depth;
		this.bigEndian = 1;
		this.trueColour = 1;
		this.redMax = rMax;
		this.greenMax = gMax;
		this.blueMax = bMax;
		this.redShift = rShift;
		this.greenShift = gShift;
		this.blueShift = bShift;
		this.bytesPerPixel = bits / 8;
		this.packedBytesPerPixel = (bits == 32 && depth == 24) ? 3 : bytesPerPixel;
		this.encodedBytesPerPixel = packedBytesPerPixel;
	}

	/**
	 * The opaque ARGB colour of the pixel of the given size at offset.
	 */
	public int readPixel(byte[] buffer, int offset, int bytes) {
		int r, g, b;
		if (bytes == 3) {
			r = buffer[offset] & 0xFF;
			g = buffer[offset + 1] & 0xFF;
			b = buffer[offset + 2] & 0xFF;
		} else {
			int value = 0;
			for (int i = 0; i < bytes; i++) {
				int v = buffer[offset + (bigEndian != 0 ? i : bytes - 1 - i)] & 0xFF;
				value = (value << 8) | v;
			}
			r = ((value >> redShift) & redMax) * 255 / redMax;
			g = ((value >> greenShift) & greenMax) * 255 / greenMax;
			b = ((value >> blueShift) & blueMax) * 255 / blueMax;
		}
		return 0xFF000000 | (r << 16) | (g << 8) | b;
	}

	public int readEncodedPixel(byte[] buffer, int offset) {
		return readPixel(buffer, offset, encodedBytesPerPixel);
	}

	/**
	 * The 16 bytes of PIXEL_FORMAT.
	 */
	public void write(MessageWriter writer) throws WriteException {
		writer.writeByte(bitsPerPixel)
				.writeByte(depth)
				.writeByte(bigEndian)
				.writeByte(trueColour)
				.writeInt16(redMax)
				.writeInt16(greenMax)
				.writeInt16(blueMax)
				.writeByte(redShift)
				.writeByte(greenShift)
				.writeByte(blueShift)
				.writePadding(3);
	}
}
