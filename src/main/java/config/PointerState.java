package config;

/**
 * Whether a button pressed from the on-screen click buttons also hides the soft keyboard.
 */
public class PointerState {
	public static boolean hideKeyboardOnPress = false;
}
