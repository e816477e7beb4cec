/*
 * Unread bytes live between start and end of one array. Append writes after end, reads consume
 * from start, and both take the buffer's lock, read through readInto.
 */
package app.util;

/** A first-in first-out buffer of bytes that grows as needed (BlastSocket's decrypted frames). */
public class StreamBuffer
{
	private byte[] data;
	private int start;
	private int end;

	public StreamBuffer(int capacity)
	{
		data = new byte[capacity];
	}

	public synchronized int available()
	{
		return end - start;
	}

	public synchronized void append(byte[] src, int len)
	{
		if (end + len > data.length)
		{
			int avail = end - start;
			// Unread bytes slide to index 0 first, and a larger array is made only if that still
			// overflows. For example, capacity 8 with start 5, end 8 and len 4 gives avail 3, and
			// 3+4=7 fits, so the data compacts in place to start 0, end 3.
			byte[] target = avail + len > data.length ? new byte[Math.max(data.length * 2, avail + len)] : data;
			System.arraycopy(data, start, target, 0, avail);
			data = target;
			start = 0;
			end = avail;
		}
		System.arraycopy(src, 0, data, end, len);
		end += len;
	}

	public void read(byte[] dst, int len)
	{
		readInto(dst, 0, len);
	}

	public synchronized void readInto(byte[] dst, int off, int len)
	{
		if (len > end - start)
			throw new IndexOutOfBoundsException("only " + (end - start) + " bytes buffered");
		System.arraycopy(data, start, dst, off, len);
		start += len;
		// Resetting when empty lets the next append begin at 0 without copying.
		if (start == end)
			start = end = 0;
	}
}
