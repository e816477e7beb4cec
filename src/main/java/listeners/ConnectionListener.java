package listeners;

/**
 * Told when the session ends with an error. The reason is shown to the user.
 */
public interface ConnectionListener {

	void reportError(String reason);
}
