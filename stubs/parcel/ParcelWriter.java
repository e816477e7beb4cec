package parcel;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Stand-in for Google Play services' SafeParcelWriter. A field is a header int (field id in the low
 * 16 bits, 0xffff in the high ones) followed by the size in bytes and the value; an object is such a
 * field with the id OBJECT_HEADER holding its fields. app.parcel.ParcelReader reads this format.
 */
public final class ParcelWriter {
    public static final int OBJECT_HEADER = 20293;

    private ParcelWriter() {
    }

    private static int begin(Parcel parcel, int id) {
        parcel.writeInt(id | 0xffff0000);
        parcel.writeInt(0);
        return parcel.dataPosition();
    }

    private static void finish(Parcel parcel, int start) {
        int end = parcel.dataPosition();
        parcel.setDataPosition(start - 4);
        parcel.writeInt(end - start);
        parcel.setDataPosition(end);
    }

    private static void writeNull(Parcel parcel, int id, boolean writeNull) {
        if (writeNull) {
            finish(parcel, begin(parcel, id));
        }
    }

    public static int beginObjectHeader(Parcel parcel) {
        return begin(parcel, OBJECT_HEADER);
    }

    public static void finishObjectHeader(Parcel parcel, int start) {
        finish(parcel, start);
    }

    /**
     * Writes the long header form (0xffff then a separate size int) even for this fixed-size
     * value, whereas Google Play services' SafeParcelWriter packs an int or long field's size into
     * the high 16 bits of one header int; writeLong below does the same.
     */
    public static void writeInt(Parcel parcel, int id, int value) {
        int start = begin(parcel, id);
        parcel.writeInt(value);
        finish(parcel, start);
    }

    public static void writeLong(Parcel parcel, int id, long value) {
        int start = begin(parcel, id);
        parcel.writeLong(value);
        finish(parcel, start);
    }

    public static void writeString(Parcel parcel, int id, String value, boolean writeNull) {
        if (value == null) {
            writeNull(parcel, id, writeNull);
            return;
        }
        int start = begin(parcel, id);
        parcel.writeString(value);
        finish(parcel, start);
    }

    public static void writeBundle(Parcel parcel, int id, Bundle value, boolean writeNull) {
        if (value == null) {
            writeNull(parcel, id, writeNull);
            return;
        }
        int start = begin(parcel, id);
        parcel.writeBundle(value);
        finish(parcel, start);
    }

    public static void writeParcelable(Parcel parcel, int id, Parcelable value, int flags, boolean writeNull) {
        if (value == null) {
            writeNull(parcel, id, writeNull);
            return;
        }
        int start = begin(parcel, id);
        value.writeToParcel(parcel, flags);
        finish(parcel, start);
    }

    public static void writeList(Parcel parcel, int id, List value, boolean writeNull) {
        if (value == null) {
            writeNull(parcel, id, writeNull);
            return;
        }
        int start = begin(parcel, id);
        parcel.writeList(value);
        finish(parcel, start);
    }
}
