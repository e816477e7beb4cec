package exceptions;

/**
 * The remote rejected the password.
 */
public class AuthenticationFailedException extends FatalException {

	public AuthenticationFailedException(String message) {
		super(message);
	}
}
