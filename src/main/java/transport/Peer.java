package transport;

/**
 * The far end of a connection.
 */
public interface Peer {
}
