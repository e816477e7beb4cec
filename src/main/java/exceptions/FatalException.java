package exceptions;

/**
 * The session cannot go on (a protocol error, not a transport one).
 */
public class FatalException extends Exception {

	public FatalException(String message) {
		super(message);
	}
}
