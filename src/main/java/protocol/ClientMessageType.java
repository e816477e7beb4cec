package protocol;

/**
 * Which part of the host's screen the client asks to see.
 */
public enum ClientMessageType {
	ALL_MONITORS,
	SELECT_MONITOR
}
