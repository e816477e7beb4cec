/*
 * Holds one saved connection: host, port, server number, encoding, image quality, mode, name,
 * password, saved display state and optional SSH tunnel details. ConnectionsDbAdapter builds it
 * from a table row with the full constructor and turns it back into column values when saving. The
 * short constructor leaves the id null, so saving such an object through upsertConnection inserts
 * a new row.
 */
package app.connection;

import android.graphics.Bitmap;

import vnc.ImageQuality;

public class ConnectionSettings {

    private String host;
    private int port;
    /**
     * Kept as an int here, but stored in a text column; the adapter writes it as a string and
     * reads it back with Integer.parseInt.
     */
    private int servernum;
    private int encoder;
    private int mode;
    /**
     * toContentValues calls getBpp().getId(), so this must be non-null before the object is saved.
     */
    private ImageQuality bpp;
    private boolean copyRect;
    private String name;
    private String description;
    private String password;
    /**
     * The row's _id as a string. A null id makes upsertConnection insert a new row instead of
     * updating one.
     */
    private String connectionId;

    private Bitmap preview = null;

    /**
     * Null when built with the short constructor; saving never writes it, only
     * ConnectionsDbAdapter.updateDisplayState does.
     */
    private DisplayState displayState;

    /**
     * Public and also exposed through getSshHost(), so code may read or change it either way.
     */
    public String sshHost;
    private int sshPort; 
    public String sshUsername;
    private String sshPassword;
    /**
     * Saving writes the SSH host, port, username and password columns only while this is true.
     */
    private boolean sshUsage;
    private String sshFingerprint;

    /**
     * Used when a row is loaded, with every column already read from the cursor.
     */
    public ConnectionSettings(String connectionId, String host, int port,
                              int servernum, int defaultEncoding, boolean copyRect, ImageQuality bpp, String defaultDesc,
                              int mode, String name, String password, DisplayState displayState, boolean sshUsage, String sshUsername, String sshHost, int sshPort, String sshPassword, String sshFingerprint) {
        this.connectionId = connectionId;
        this.host = host;
        this.port = port; 
        this.servernum = servernum;
        this.encoder = defaultEncoding;
        this.copyRect = copyRect;
        this.bpp = bpp;
        this.description = defaultDesc;
        this.mode = mode;
        this.name = name;
        this.password = password;
        this.displayState = displayState;
        this.sshUsage = sshUsage;
        this.sshUsername = sshUsername;
        this.sshHost = sshHost;
        this.sshPort = sshPort;
        this.sshPassword = sshPassword;
        this.sshFingerprint = sshFingerprint;
    }

    public DisplayState getDisplayState() {
        return displayState;
    }

    public String getDescription() {
        return description;
    }

    public int getEncoder() {
        return encoder;
    }

    public void setEncoder(int encoder) {
        this.encoder = encoder;
    }

    public String getHost() {
        return host;
    }

    public String getId() {
        return connectionId;
    }

    public ImageQuality getBpp() {
        return bpp;
    }

    public int getMode() {
        return mode;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }

    public int getPort() {
        return port;
    }

    public int getServerNum () {
        return servernum;
    }

    public String getSshHost() {
        return this.sshHost;
    }

    public String getSshPassword() {
        return this.sshPassword;
    }

    public int getSshPort() {
        return this.sshPort;
    }

    public String getSshUsername() {
        return this.sshUsername;
    }

    public Bitmap getPreview() {
        return preview;
    }

    public boolean isCopyRect() {
        return copyRect;
    }

    /**
     * Leaves connectionId, password, description, displayState and sshFingerprint null, encoder at
     * 0 and copyRect false; saving writes the null password and the 0 encoder into the row.
     */
    public ConnectionSettings(String host, int port, int servernum, ImageQuality bpp,
                              int mode, String name, String sshUsername, String sshHost, int sshPort, String sshPassword, boolean sshUsage) {
        this.host = host;
        this.port = port;
        this.servernum = servernum;
        this.bpp = bpp;
        this.mode = mode;
        this.name = name;
        this.sshUsername = sshUsername;
        this.sshHost = sshHost;
        this.sshPort = sshPort;
        this.sshPassword = sshPassword;
        this.sshUsage = sshUsage;
    }

    /**
     * Changing this before saving decides whether the SSH columns are written at all.
     */
    public void setSshUsage(boolean sshUsage) {
        this.sshUsage = sshUsage;
    }

    public boolean isSshUsage() {
        return sshUsage;
    }
}
