package vnc.protocol;

/**
 * Type codes of the client messages. The first four are RFB's; the others go to the host's
 * extension on the second connection.
 */
public enum MessageType {
    SET_PIXEL_FORMAT(0),
    SET_ENCODINGS(2),
    KEY_EVENT(4),
    POINTER_EVENT(5),
    CLIENT_SHARE_CHANGE(40),
    MOBILE_EXTENSION(0xC8);

    public final int code;

    MessageType(int code) {
        this.code = code;
    }
}
