package app.receiver;

import java.util.concurrent.LinkedBlockingQueue;

import vnc.protocol.ProtocolMessage;

/**
 * Client messages waiting for a SenderTask to write them.
 */
public class MessageQueue {

	private final LinkedBlockingQueue<ProtocolMessage> queue = new LinkedBlockingQueue<ProtocolMessage>();

	public void put(ProtocolMessage message) {
		queue.offer(message);
	}

	public ProtocolMessage take() throws InterruptedException {
		return queue.take();
	}
}
