package vnc.protocol;

import android.util.Log;

import transport.MessageWriter;
import util.AppConfig;
import exception.WriteException;
import config.RenderConfig;

/**
 * The message to set the pixel format that the server uses when sending pixel data to the client.
 */
public class SetPixelFormatMessage implements ProtocolMessage {
    byte[] typeBuffer = new byte[1];
    byte[] shortBuffer = new byte[2];
    byte[] pixelFormatBuffer = new byte[3];

    private final RenderConfig pixelFormat;

    public SetPixelFormatMessage(RenderConfig pixelFormat) {
        this.pixelFormat = pixelFormat;
    }

    /**
     * Layout: type, three padding bytes, then whatever pixelFormat writes. In the writer branch
     * finish runs only after pixelFormat has written, so those bytes belong to this message.
     */
    @Override
    public void write(MessageWriter messageWriter) throws WriteException {
        if(AppConfig.PROTO_IO_STREAM) {
            typeBuffer[0] = (byte) (MessageType.SET_PIXEL_FORMAT.code & 0xFF);
            messageWriter.getStream().write(typeBuffer);
            // the type byte and the two-byte buffer fill the three padding bytes
            messageWriter.getStream().write(typeBuffer);
            messageWriter.getStream().write(shortBuffer);
            pixelFormat.write(messageWriter);
        }
        else {
            messageWriter.writeByte(MessageType.SET_PIXEL_FORMAT.code)
                    .writePadding(3);
            pixelFormat.write(messageWriter);
            messageWriter.finish();
        }
        Log.e("Harlow", "SetPixelFormatMessage.. (20) id : " + MessageType.SET_PIXEL_FORMAT.code);
    }
}
