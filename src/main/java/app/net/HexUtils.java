/*
 * Static conversions between digit strings and byte arrays, in both directions.
 */
package app.net;

public class HexUtils 
{
	private static final char[] hexDigits =
	{ '0', '1', '2', '3', '4', '5', '6', '7',
	  '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	public static Byte zeroByte = new Byte((byte)0);
	public HexUtils()
	{
	}
	
	/**
	 * Hex uses two characters per byte, and octal or decimal use three; each group is parsed as a
	 * short and cut to a byte, so hex "0AFF" gives {10, -1} and decimal "255" gives {-1}.
	 */
	public static byte [] parseBytes(String s, int radix)
	{
		int charSz = 1;
		
		if ( s == null )
		    return null;

		if ( radix != 16 && radix != 10 && radix != 8 )
			throw new IllegalArgumentException("For input radix: \"" + radix + "\"");

		if ( radix == 16 )
		    charSz = 2;
		else
		    charSz = 3;
		
		int sz = s.length();
		if ( sz % charSz == 1 )
			throw new IllegalArgumentException("For input string: \"" + s + "\"");
		byte b[] = new byte[sz/charSz];

		for ( int i = 0; i < b.length; ++i )
			b[i] = (byte)Short.parseShort(s.substring(i * charSz, i * charSz + charSz),
																		radix);
		return b;
	}

	/**
	 * Converts a byte array to a hex (as 2 chars per byte) string.
	 * 
	 * @param value
	 *          The bytes to convert.
	 * @return A String with the hex value.
	 */
	public static String toHexString(byte[] value)
	{
		// Writes two lowercase digits per byte, high nibble first, so {-1, 10} gives "ff0a".
		if (value == null)
			return null;
		StringBuffer strBuff = new StringBuffer();
		for (byte b : value)
		{
			int asInt = ((b & 0xf0) >> 4);
			strBuff.append(Integer.toString(asInt, 16));
			asInt = (b & 0x0f);
			strBuff.append(Integer.toString(asInt, 16));
		}
		return strBuff.toString();
	}
	
}
