package vnc;

public class ServerProfile {

    private String host;
    private int port;
    public String sshHost;
    private String password;
    public String sshUser;
    private int sshPort;
    private boolean secure;

    public ServerProfile(String host, int port, boolean secure, String sshHost, int sshPort, String sshUser) {
        this.host = host;
        this.port = port;
        this.sshUser = sshUser;
        this.sshHost = sshHost;
        this.sshPort = sshPort;
        this.secure = secure;
    }

    public String getHost() {
        return host;
    }

    public int getPort () {
        return port;
    }

    public String getSshHost() {
        return sshHost;
    }

    public String getPassword() {
        return password;
    }

    public int getSshPort() {
        return sshPort;
    }

    public String getSshUser() {
        return sshUser;
    }


    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * The password is left out, so setPassword never changes the hash. A null host, SSH host or SSH user
     * adds 0, and secure adds 781 or 693. The int sum wraps on overflow.
     */
    @Override
    public int hashCode() {
        return (int) (
                (host != null ? host.hashCode() : 0) +
                (17 * port) +
                (secure ? 781 : 693) +
                (23 * (sshHost != null ? sshHost.hashCode() : 0)) +
                (37 * (sshUser != null ? sshUser.hashCode() : 0)) +
                (41 * sshPort)
        );
    }
}
