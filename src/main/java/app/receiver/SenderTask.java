package app.receiver;

import android.util.Log;

import exceptions.TransportException;
import transport.Connection;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Logger;

import vnc.protocol.ProtocolMessage;

/**
 * Class which implements the sending task. It sends client messages stored in a
 * shared queue to the server.
 */
public class SenderTask implements Runnable {

	/** Outgoing message queue. */
	private final MessageQueue outgoing;

	/** The RFB connection. */
	private final Connection connection;

	/** The session closer. */
	private final RfbSession sessionCloser;

	/**
	 * Instantiates a new sender task.
	 * 
	 * @param q
	 *            the queue of messages to be sent
	 * @param connection
	 *            the RFB connection
	 * @param sessionCloser
	 *            the session closer
	 */
	public SenderTask(MessageQueue q, Connection connection, RfbSession sessionCloser) {
		this.outgoing = q;
		this.connection = connection;
		this.sessionCloser = sessionCloser;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		try {
			while (!Thread.currentThread().isInterrupted()) {
				// take blocks until a message is available. A null message is skipped.
				ProtocolMessage msg = outgoing.take();
				if (null != msg) {
					msg.write(connection);
				}
			}
			
		} catch (InterruptedException e) {
			// The interrupt flag is restored so the thread still reports itself as interrupted
			// after the loop.
			Thread.currentThread().interrupt();

			Log.e("Park", "Sender2 task InterruptedException : " + e.getMessage());
		} catch (TransportException te) {
			Logger.getLogger(this.getClass().getName()).severe("Close2 session: "+te.getMessage());
			// The session is closed only when the thread was not interrupted, so a deliberate stop
			// does not also report a closed connection.
			if (!Thread.currentThread().isInterrupted()) {
				sessionCloser.closeSession("Connection2 closed");
			}

			Log.e("Park", "Sender2 task TransportException : " + te.getMessage());
		} catch (Throwable e) {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);			
			Log.e("Park", "Sender2 task Throwable : " + e.getMessage() + "\n" + sw.toString());
			if (!Thread.currentThread().isInterrupted()) {
				sessionCloser.closeSession(e.getMessage() + "\n" + sw.toString());
			}
		}
		Log.e("Park", "Sender2 task stopped");
		Logger.getLogger(this.getClass().getName()).finer("Sender task2 stopped");
	}
}
