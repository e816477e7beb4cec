package charmap;

/**
 * Maps a typed character to its X11 keysym.
 */
public class KeyMapper {

	/**
	 * Printable Latin-1 characters are their own keysyms; every other character uses the Unicode
	 * keysym 0x01000000 + code point (so '\n' gives the value the session sends as Return).
	 */
	public static int mapKeyCode(int unicodeChar, int sessionStatus) {
		if ((unicodeChar >= 0x20 && unicodeChar <= 0x7E) || (unicodeChar >= 0xA0 && unicodeChar <= 0xFF)) {
			return unicodeChar;
		}
		return 0x01000000 | unicodeChar;
	}
}
