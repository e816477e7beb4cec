package listeners;

/**
 * Gives the VNC password when the server asks for one. Called on the session thread.
 */
public interface PasswordProvider {

	String retrievePassword();
}
