package vnc;

public class ServerProfile {

    private String host;
    private int port;
    public String user;
    private String password;
    public String label;
    private int compression;
    private boolean secure;

    public ServerProfile(String host, int port, boolean secure, String user, int compression, String label) {
        this.host = host;
        this.port = port;
        this.label = label;
        this.user = user;
        this.compression = compression;
        this.secure = secure;
    }

    public String getHost() {
        return host;
    }

    public int getPort () {
        return port;
    }

    public String getUser() {
        return user;
    }

    public String getPassword() {
        return password;
    }

    public int getCompression() {
        return compression;
    }

    public String getLabel() {
        return label;
    }


    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * The password is left out, so setPassword never changes the hash. A null host, user or label
     * adds 0, and secure adds 781 or 693. The int sum wraps on overflow.
     */
    @Override
    public int hashCode() {
        return (int) (
                (host != null ? host.hashCode() : 0) +
                (17 * port) +
                (secure ? 781 : 693) +
                (23 * (user != null ? user.hashCode() : 0)) +
                (37 * (label != null ? label.hashCode() : 0)) +
                (41 * compression)
        );
    }
}
