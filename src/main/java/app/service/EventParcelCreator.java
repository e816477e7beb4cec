/*
 * Rebuilds an EventParcel from a parcel of tagged fields, read until the end position given by the
 * object header. Fields 2 and 4 are strings, 3 is an EventParams and 5 is a long. Unknown field
 * ids are skipped, so extra fields do not break reading.
 */
package app.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.measurement.internal.EventParams;
import com.google.android.gms.measurement.internal.EventParcel;

import app.parcel.ParcelReader;

public final class EventParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int validateObjectHeader = ParcelReader.validateObjectHeader(parcel);
        // These defaults stay when a field is absent: 0 for the long and null for the others.
        long longField5 = 0;
        EventParams parcelableField3 = null;
        String stringField4 = null;
        String stringField2 = null;
        // Each field header carries its own id, so fields may come in any order, and a repeated id
        // overwrites the earlier value.
        while (parcel.dataPosition() < validateObjectHeader) {
            int readHeader = ParcelReader.readHeader(parcel);
            switch (ParcelReader.getFieldId(readHeader)) {
                case 2:
                    stringField2 = ParcelReader.readString(parcel, readHeader);
                    break;
                case 3:
                    parcelableField3 = (EventParams) ParcelReader.readParcelable(parcel, readHeader, EventParams.CREATOR);
                    break;
                case 4:
                    stringField4 = ParcelReader.readString(parcel, readHeader);
                    break;
                case 5:
                    longField5 = ParcelReader.readLong(parcel, readHeader);
                    break;
                default:
                    ParcelReader.skipUnknownField(parcel, readHeader);
                    break;
            }
        }
        ParcelReader.finishObject(parcel, validateObjectHeader);
        // The constructor takes the fields in id order 2, 3, 4, 5.
        return new EventParcel(stringField2, parcelableField3, stringField4, longField5);
    }

    @Override
    public final Object[] newArray(int i) {
        return new EventParcel[i];
    }
}
