/*
 * Serialises the client's encoding list: the type code, one padding byte, the count as 16 bits,
 * then each encoding's 32-bit id. AppConfig.PROTO_IO_STREAM chooses between raw stream writes and
 * MessageWriter's chained calls. Both branches log each id, and afterwards the type code and the
 * count.
 */
package vnc.protocol;

import android.util.Log;

import transport.MessageWriter;
import util.AppConfig;
import util.ByteUtil;
import exception.WriteException;
import encoding.EncodingType;

import java.util.Iterator;
import java.util.Set;

/**
 * The message to communicate which encoding the server should use when sending pixel data to the
 * client.
 */
public class SetEncodingsMessage implements ProtocolMessage {

    byte[] typeBuffer = new byte[1];
    byte[] shortBuffer = new byte[2];
    byte[] intBuffer = new byte[4];

    /**
     * The ids go out in this Set's iteration order, so a Set with a defined order, such as
     * LinkedHashSet, fixes their order on the wire.
     */
    private final Set encodings;

    public SetEncodingsMessage(Set encodings) {
        this.encodings = encodings;
    }

    @Override
    public void write(MessageWriter messageWriter) throws WriteException {
        if(AppConfig.PROTO_IO_STREAM) {
            typeBuffer[0] = (byte) (MessageType.SET_ENCODINGS.code & 0xFF);
            messageWriter.getStream().write(typeBuffer);
            // the type byte is sent again as the padding byte
            messageWriter.getStream().write(typeBuffer);
            // The count is cast to short, so a count above 32767 wraps; for example, 32768 is sent
            // as -32768.
            shortBuffer = ByteUtil.shortToBytes((short) encodings.size());
            messageWriter.getStream().write(shortBuffer);
            for (Iterator i = encodings.iterator(); i.hasNext(); ) {
                final EncodingType encodingType = (EncodingType) i.next();
                Log.e("Harlow", "SetEncodingsMessage.. : " + encodingType.getId());
                intBuffer = ByteUtil.intToBytes(encodingType.getId());
                messageWriter.getStream().write(intBuffer);
            }
        }else {
            messageWriter.writeByte(MessageType.SET_ENCODINGS.code)
                    .writePadding(1)
                    .writeInt16(encodings.size());

            for (Iterator i = encodings.iterator(); i.hasNext(); ) {
                final EncodingType encodingType = (EncodingType) i.next();
                Log.e("Harlow", "SetEncodingsMessage.. : " + encodingType.getId());
                messageWriter.writeInt32Value(encodingType.getId());
            }

            messageWriter.finish();
        }
        Log.e("Harlow", "SetEncodingsMessage.. id : " + MessageType.SET_ENCODINGS.code + ", size : " + encodings.size());
        Log.e("Harlow", "SetEncodingsMessage.. end.");
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder("SetEncodingsMessage: ");
        result.append("[encodings: ");
        for (Iterator i = encodings.iterator(); i.hasNext(); ) {
            final EncodingType encodingType = (EncodingType) i.next();
            result.append(encodingType.name());
            result.append(',');
        }

        // With two encodings A and B this gives [encodings: A,B]. With no encodings it removes the
        // space after the colon instead, giving SetEncodingsMessage: [encodings:].
        result.setLength(result.length() - 1); // strip the trailing comma
        result.append(']');

        return result.toString();
    }
}
