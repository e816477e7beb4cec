package stream;

/**
 * Handles a message stream's events.
 */
public class StreamHandler {
}
