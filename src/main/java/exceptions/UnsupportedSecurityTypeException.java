package exceptions;

/**
 * The remote offers no security type the viewer supports.
 */
public class UnsupportedSecurityTypeException extends FatalException {

	public UnsupportedSecurityTypeException(String message) {
		super(message);
	}
}
