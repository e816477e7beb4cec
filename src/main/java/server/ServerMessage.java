package server;

/**
 * A message from the server.
 */
public class ServerMessage {
}
