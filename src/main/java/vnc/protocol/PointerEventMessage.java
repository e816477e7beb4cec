/*
 * Serialises a pointer event: the type code, the button mask byte, then x and y as 16-bit values.
 * AppConfig.PROTO_IO_STREAM chooses between writing straight to the stream and MessageWriter's
 * chained calls.
 */
package vnc.protocol;

import transport.MessageWriter;
import util.AppConfig;
import util.ByteUtil;
import exception.WriteException;

public class PointerEventMessage implements ProtocolMessage {

    byte[] typeBuffer = new byte[1];
    byte[] shortBuffer = new byte[2];

    /**
     * The coordinates are shorts, so callers must fit x and y into -32768 to 32767 before building
     * the message.
     */
    private final byte buttonMask;
    private final short x;
    private final short y;

    public PointerEventMessage(byte buttonMask, short x, short y) {
        this.buttonMask = buttonMask;
        this.x = x;
        this.y = y;
    }

    @Override
    public void write(MessageWriter messageWriter) throws WriteException {
        if(AppConfig.PROTO_IO_STREAM) {
            typeBuffer[0] = (byte) (MessageType.POINTER_EVENT.code & 0xFF);
            messageWriter.getStream().write(typeBuffer);
            typeBuffer[0] = (byte) buttonMask;
            messageWriter.getStream().write(typeBuffer);
            // In this branch both coordinates go through ByteUtil.shortToBytesWithFlag with flag
            // 0, while the other branch uses writeInt16.
            shortBuffer = ByteUtil.shortToBytesWithFlag(x,0);
            messageWriter.getStream().write(shortBuffer);
            shortBuffer = ByteUtil.shortToBytesWithFlag(y,0);
            messageWriter.getStream().write(shortBuffer);
        }
        else {
            messageWriter.writeByte(MessageType.POINTER_EVENT.code)
                    .writeByte(buttonMask)
                    .writeInt16(x)
                    .writeInt16(y)
                    .finish();
        }
    }

    @Override
    public String toString() {
        return "PointerEventMessage: " +
                "[x: " + x + ", y: " + y + ", button-mask: " + buttonMask + "]";
    }
}
