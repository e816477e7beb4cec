package util;

/**
 * Build and session settings: the static flags, and through getInstance() the monitor choice of
 * the desktop session. The monitor count is the one ReceiverTask stores through AppConfig2.
 */
public class AppConfig {

	/** The relay port falls back to 7002 when the KMS reply carries none. */
	public static boolean useFixedPort = false;
	/** Set by RemoteSession from AppConfig2.getCryptMode(): both sockets are keyed again. */
	public static boolean cryptOn = false;
	/** The protocol messages are read and written through the raw stream. */
	public static boolean PROTO_IO_STREAM = true;
	/** The web console's address is set on the settings screen (WebAddressFragment). */
	public static boolean isCustomServer = true;
	public static boolean hideToolbarOnTouch = false;
	public static boolean hideToolbarOnMouse = false;

	private static AppConfig instance;

	/** -1 shows all monitors, 0 the first and 1 the second. */
	private int currentMonitor = -1;
	private int connectionType;

	public static synchronized AppConfig getInstance() {
		if (instance == null) {
			instance = new AppConfig();
		}
		return instance;
	}

	public int getMonitorCount() {
		return AppConfig2.getInstance().monitorCount;
	}

	public int getCurrentMonitor() {
		return currentMonitor;
	}

	public void setCurrentMonitor(int monitor) {
		currentMonitor = monitor;
	}

	/** The preferences key of the remembered password of the remote PC (by its server number). */
	public String getPasswordKey() {
		return "password-" + AppConfig2.getInstance().serverNum;
	}

	public int getConnectionType() {
		return connectionType;
	}
}
