/*
 * Extends TransportException, so code that catches transport failures also catches failed writes.
 */
package exception;

import exceptions.TransportException;

/**
 * Writing a protocol message failed.
 */
public class WriteException extends TransportException {

	public WriteException(String message) {
		super(message);
	}

	public WriteException(Throwable cause) {
		super(cause);
	}
}
