package handler;

/**
 * Takes the bulk data the server sends.
 */
public interface DataSink {

	void write(byte[] data);
}
