/*
 * Reads a PreferenceMap protobuf from a stream and turns parse failures into DataStore's
 * CorruptionException, so a configured corruption handler can act on them. Other IOExceptions from
 * the stream pass through unchanged. DEFAULT is a single shared reader.
 */
package app.datastore;

import androidx.datastore.core.CorruptionException;
import androidx.datastore.preferences.PreferencesProto;
import androidx.datastore.preferences.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.io.InputStream;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class PreferencesSerializer {
    public static final PreferencesReader DEFAULT = new PreferencesReader(null);

    public static final class PreferencesReader {
        private PreferencesReader() {
        }

        /**
         * The marker argument is ignored; this public constructor only delegates to the private
         * one, and DEFAULT is built by passing null.
         */
        public PreferencesReader(DefaultConstructorMarker marker) {
            this();
        }

        public final PreferencesProto.PreferenceMap readFrom(InputStream inputStream) throws CorruptionException, IOException {
            Intrinsics.checkNotNullParameter(inputStream, "input");
            try {
                PreferencesProto.PreferenceMap map = PreferencesProto.PreferenceMap.parseFrom(inputStream);
                Intrinsics.checkNotNullExpressionValue(map, "{\n                PreferencesProto.PreferenceMap.parseFrom(input)\n            }");
                return map;
            } catch (InvalidProtocolBufferException e) {
                throw new CorruptionException("Unable to parse preferences proto.", e);
            }
        }
    }
}
