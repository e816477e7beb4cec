package exceptions;

/**
 * Reading or writing the session connection failed.
 */
public class TransportException extends Exception {

	public TransportException(String message) {
		super(message);
	}

	/** Takes the message of the cause. */
	public TransportException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
