package vnc.protocol;

import transport.MessageWriter;
import exception.WriteException;

/**
 * The interface that every outgoing protocol message implements.
 */
public interface ProtocolMessage {

    /**
     * Write the message to the message writer.
     *
     * @param messageWriter the message writer.
     */
    void write(MessageWriter messageWriter) throws WriteException;
}
