package util;

/**
 * The values the web console hands over for one connection, and the monitor info the remote
 * sends during the session.
 */
public class AppConfig2 {

	private static AppConfig2 instance;

	private String host;
	private String port;
	private String userId;
	private String userPassword;
	private String deviceId;
	private String license;
	int serverNum;
	private String relay;
	private String fallbackHost;
	private int cryptMode;
	private int configValue;
	private int densityLevel;
	int monitorCount;
	private int primaryMonitor;

	public static synchronized AppConfig2 getInstance() {
		if (instance == null) {
			instance = new AppConfig2();
		}
		return instance;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserPassword(String userPassword) {
		this.userPassword = userPassword;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setLicense(String license) {
		this.license = license;
	}

	public void setServerNum(int serverNum) {
		this.serverNum = serverNum;
	}

	/** The server number set with setServerNum, as text. */
	public String getMappedPort() {
		return String.valueOf(serverNum);
	}

	public void setRelay(String relay) {
		this.relay = relay;
	}

	public void setFallbackHost(String fallbackHost) {
		this.fallbackHost = fallbackHost;
	}

	/** 3 makes RemoteSession key both sockets a second time. */
	public int getCryptMode() {
		return cryptMode;
	}

	public int getConfigValue() {
		return configValue;
	}

	public int getDensityLevel() {
		return densityLevel;
	}

	public void setMonitorCount(byte count) {
		monitorCount = count;
	}

	public void setPrimaryMonitor(byte monitor) {
		primaryMonitor = monitor;
	}
}
