package app.rating;

import vnc.ImageQuality;

/**
 * State shared by the screens of one run: the connection being opened or edited, the PRO and
 * demo flags, and a few screen labels. Each value has one field.
 */
public class AppState {

	// The connection chosen in the list, opened by DesktopActivity and edited by ConnectionDialog.
	// Never null: "" means no stored row.
	public static String connectionId = "";
	public static String connectionName = "";
	public static String host = "";
	public static int port = 5900;
	public static int bpp;
	/** The connection's mode; ConnectionDialog's Tight box writes 2 or 0 into it. */
	public static int encoderMode;
	/** Typed into the password prompt, or copied from the stored connection. */
	public static String password = "";
	public static String desktopName = "";
	public static String currentName = "";
	public static String currentHost = "";
	public static int currentPort = 5900;
	public static ImageQuality imageQuality;
	public static ImageQuality currentQuality;
	public static ImageQuality quality;
	/** The local end of the SSH tunnel, written by SSHTunnelService. */
	public static int localPort;

	// PRO and demo. Only a purchase sets isPro; only the demo dialog sets demoEnabled.
	public static boolean isPro;
	public static boolean purchased;
	public static boolean isPromoUser;
	public static boolean demoEnabled;
	public static boolean demoCancelled;
	/** "suggest-low-demo": the quality demo was accepted. */
	public static boolean demoInProgress;
	/** A day has passed since "accepted-demo-start-timestamp". */
	public static boolean demoFinished;
	/** "accepted-ssh-demo": the SSH demo was accepted. */
	public static boolean sshEnabled;
	/** More than one successful SSH session without PRO. */
	public static boolean sshExpired;
	public static boolean sshLocked;
	public static boolean showPromo;
	public static String price;
	public static int targetGroup;

	// Screens and labels.
	public static String adSource;
	public static String currentScreen;
	public static String screenName;
	public static String lastScreenLabel;
	public static String sshSuggestionSource;
	public static long screenStartTime;
	public static int screenDensity;
	public static boolean askedAboutCopyPaste;
	public static boolean finishOnResume;
	public static boolean deleteOnResume;

	// The desktop session.
	public static int inputMode;
	public static int connectionState;
	public static int displaySize;
	public static boolean ignoreStateSave;
	public static boolean sessionResumed;
	public static boolean paused;
	public static boolean screenShown;
	public static boolean qualityChanged;
	public static boolean encodingChanged;
	public static boolean keyboardButtonVisible;
	public static boolean showKeyboardText;
	public static boolean useAltKeyboardText;

	/**
	 * Clears the per-connection values before a new connection is entered.
	 */
	public static void reset() {
		connectionId = "";
		connectionName = "";
		host = "";
		port = 5900;
		bpp = 0;
		encoderMode = 0;
		password = "";
		desktopName = "";
		currentName = "";
		currentHost = "";
		currentPort = 5900;
		currentQuality = null;
	}
}
