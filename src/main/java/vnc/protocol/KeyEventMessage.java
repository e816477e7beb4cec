/*
 * Serialises one key press or release: the message type code, a down flag of 1 or 0, two padding
 * bytes and then the key code. AppConfig.PROTO_IO_STREAM chooses between writing straight to the
 * stream and MessageWriter's chained calls.
 */
package vnc.protocol;

import transport.MessageWriter;
import util.AppConfig;
import util.ByteUtil;
import exception.WriteException;

/**
 * The key-event message.
 */
public class KeyEventMessage implements ProtocolMessage {

    byte[] typeBuffer = new byte[1];
    byte[] shortBuffer = new byte[2];

    private final boolean downFlag;
    private final int keyCode;

    public KeyEventMessage(int keyCode, boolean downFlag) {
        this.downFlag = downFlag;
        this.keyCode = keyCode;
    }

    @Override
    public void write(MessageWriter messageWriter) throws WriteException {
        if(AppConfig.PROTO_IO_STREAM) {
            typeBuffer[0] = (byte) (MessageType.KEY_EVENT.code & 0xFF);
            messageWriter.getStream().write(typeBuffer);
            typeBuffer[0] = (byte) ((downFlag ? 1 : 0) & 0xFF);
            messageWriter.getStream().write(typeBuffer);
            // The two-byte buffer is sent as padding before it is reassigned to hold the key code
            // bytes.
            messageWriter.getStream().write(shortBuffer);
            shortBuffer = ByteUtil.intToBytes(keyCode);
            messageWriter.getStream().write(shortBuffer);
        }else {
            messageWriter.writeByte(MessageType.KEY_EVENT.code)
                    .writeByte(downFlag ? 1 : 0)
                    .writePadding(2)
                    .writeInt32Value(keyCode)
                    .finish();
        }
    }

    @Override
    public String toString() {
        // Shows the key in decimal and in hex, so key 65 appears as 65(41).
        return "[KeyEventMessage: [down-flag: " + downFlag + ", key: " + keyCode +
                "(" + Integer.toHexString(keyCode) + ")]";
    }
}
