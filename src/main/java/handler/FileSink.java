package handler;

/**
 * Takes file data from the server.
 */
public interface FileSink {
}
