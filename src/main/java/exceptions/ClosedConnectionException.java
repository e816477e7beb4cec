package exceptions;

/**
 * The connection to the remote was closed or could not be made.
 */
public class ClosedConnectionException extends TransportException {

	public ClosedConnectionException(String message) {
		super(message);
	}

	public ClosedConnectionException(Throwable cause) {
		super(cause);
	}
}
