/*
 * Serialises a mobile extension message: the type code, the extension type, a 1 and a 0, then a
 * 32-bit value. The 16-bit event code follows only when the extension type is 0.
 * AppConfig.PROTO_IO_STREAM chooses between raw stream writes and MessageWriter's chained calls,
 * and both branches write the same field order.
 */
package vnc.protocol;

import transport.MessageWriter;
import util.AppConfig;
import util.ByteUtil;
import exception.WriteException;

public class MobileExtensionMessage implements ProtocolMessage {

    byte[] typeBuffer = new byte[1];
    byte[] shortBuffer = new byte[2];
    byte[] intBuffer = new byte[4];

    private final byte extensionType;
    /**
     * A short, so event codes range from -32768 to 32767.
     */
    private final short eventCode;

    public MobileExtensionMessage(byte extensionType, short eventCode) {
        this.extensionType = extensionType;
        this.eventCode = eventCode;
    }

    @Override
    public void write(MessageWriter messageWriter) throws WriteException {
        if(AppConfig.PROTO_IO_STREAM) {
            typeBuffer[0] = (byte) (MessageType.MOBILE_EXTENSION.code & 0xFF);
            messageWriter.getStream().write(typeBuffer);

            // Only extension type 0 carries the event code. The 32-bit field is 2 when those two
            // bytes follow and 0 when nothing follows, matching the length of the rest of the
            // message.
            if (extensionType == 0) {
                typeBuffer[0] = extensionType;
                messageWriter.getStream().write(typeBuffer);
                typeBuffer[0] = 1;
                messageWriter.getStream().write(typeBuffer);
                typeBuffer[0] = 0;
                messageWriter.getStream().write(typeBuffer);
                intBuffer = ByteUtil.intToBytes(2);
                messageWriter.getStream().write(intBuffer);
                shortBuffer = ByteUtil.shortToBytes(eventCode);
                messageWriter.getStream().write(shortBuffer);
            } else {
                typeBuffer[0] = extensionType;
                messageWriter.getStream().write(typeBuffer);
                typeBuffer[0] = 1;
                messageWriter.getStream().write(typeBuffer);
                typeBuffer[0] = 0;
                messageWriter.getStream().write(typeBuffer);
                intBuffer = ByteUtil.intToBytes(0);
                messageWriter.getStream().write(intBuffer);
            }
        }else {
            if (extensionType == 0) {
                messageWriter.writeByte(MessageType.MOBILE_EXTENSION.code)
                        .writeByte(extensionType)
                        .writeByte(1)
                        .writeByte(0)
                        .writeInt32Value(2)
                        .writeInt16(eventCode)
                        .finish();
            } else {
                messageWriter.writeByte(MessageType.MOBILE_EXTENSION.code)
                        .writeByte(extensionType)
                        .writeByte(1)
                        .writeByte(0)
                        .writeInt32Value(0)
                        .finish();
            }
        }
    }

    @Override
    public String toString() {
        // Only the event code is shown. As a short it is sign-extended before Integer.toHexString,
        // so -1 appears as ffffffff.
        return "[MobileExtentionMessage: " + "[event: " + eventCode +
                " (" + Integer.toHexString(eventCode) + ")]";
    }
}
