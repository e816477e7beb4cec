/*
 * Serialises a share change: the type code, the share id as one byte, then x, y, width and height
 * as 16-bit values, each packed by hand. AppConfig.PROTO_IO_STREAM chooses between raw stream
 * writes and MessageWriter.writeBytes followed by finish.
 */
package vnc.protocol;

import transport.MessageWriter;
import util.AppConfig;
import exception.WriteException;

/**
 * The share change message.
 */
public class ShareChangeMessage implements ProtocolMessage {

    byte[] typeBuffer = new byte[1];
    byte[] shortBuffer = new byte[2];

    private int shareId;
    private int x;
    private int y;
    private int width;
    private int height;

    public ShareChangeMessage(int shareId, int x, int y, int width, int height) {
        this.shareId = shareId;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    @Override
    public void write(MessageWriter messageWriter) throws WriteException {
        // 16-bit values are written low byte first.
        if(AppConfig.PROTO_IO_STREAM) {
            typeBuffer[0] = (byte) (MessageType.CLIENT_SHARE_CHANGE.code & 0xFF);
            messageWriter.getStream().write(typeBuffer);
            // Only the low 8 bits of shareId are sent, so 256 goes out as 0.
            typeBuffer[0] = (byte) (shareId & 0xFF);
            messageWriter.getStream().write(typeBuffer);
            // Casting to short keeps the low 16 bits, so 70000 is sent as 4464, and x = 300
            // (0x012C) becomes the bytes 0x2C then 0x01.
            short temp2 = (short) x;
            shortBuffer[0] = (byte) (temp2 & 0xFF);
            // The mask after the shift drops the sign extension of a negative short, so -2
            // (0xFFFE) gives 0xFE then 0xFF.
            shortBuffer[1] = (byte) ((temp2 >> 8) & 0xFF);
            messageWriter.getStream().write(shortBuffer);
            temp2 = (short) y;
            shortBuffer[0] = (byte) (temp2 & 0xFF);
            shortBuffer[1] = (byte) ((temp2 >> 8) & 0xFF);
            messageWriter.getStream().write(shortBuffer);
            temp2 = (short) width;
            shortBuffer[0] = (byte) (temp2 & 0xFF);
            shortBuffer[1] = (byte) ((temp2 >> 8) & 0xFF);
            messageWriter.getStream().write(shortBuffer);
            temp2 = (short) height;
            shortBuffer[0] = (byte) (temp2 & 0xFF);
            shortBuffer[1] = (byte) ((temp2 >> 8) & 0xFF);
            messageWriter.getStream().write(shortBuffer);
        }else {
            // Packs the same five fields as the stream branch, but hands each buffer to
            // writeBytes.
            typeBuffer[0] = (byte) (MessageType.CLIENT_SHARE_CHANGE.code & 0xFF);
            messageWriter.writeBytes(typeBuffer);
            typeBuffer[0] = (byte) (shareId & 0xFF);
            messageWriter.writeBytes(typeBuffer);
            short temp2 = (short) x;
            shortBuffer[0] = (byte) (temp2 & 0xFF);
            shortBuffer[1] = (byte) ((temp2 >> 8) & 0xFF);
            messageWriter.writeBytes(shortBuffer);
            temp2 = (short) y;
            shortBuffer[0] = (byte) (temp2 & 0xFF);
            shortBuffer[1] = (byte) ((temp2 >> 8) & 0xFF);
            messageWriter.writeBytes(shortBuffer);
            temp2 = (short) width;
            shortBuffer[0] = (byte) (temp2 & 0xFF);
            shortBuffer[1] = (byte) ((temp2 >> 8) & 0xFF);
            messageWriter.writeBytes(shortBuffer);
            temp2 = (short) height;
            shortBuffer[0] = (byte) (temp2 & 0xFF);
            shortBuffer[1] = (byte) ((temp2 >> 8) & 0xFF);
            messageWriter.writeBytes(shortBuffer);
            // Only the MessageWriter branch calls finish; the stream branch ends with the height
            // bytes.
            messageWriter.finish();
        }
    }
}
