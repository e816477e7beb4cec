/*
 * Rebuilds a ScopeListParcel from tagged fields up to the end given by the object header. Id 1 is
 * a list and id 2 a string, and unknown ids are skipped. The end is checked before constructing.
 */
package app.signin;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import app.parcel.ParcelReader;

/**
 * Reads what ScopeListParcel.writeToParcel writes, so field ids must match on both sides.
 */
public final class ScopeListParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int validateObjectHeader = ParcelReader.validateObjectHeader(parcel);
        // Both values stay null when their field is absent, so ScopeListParcel must accept nulls.
        List scopes = null;
        String value = null;
        while (parcel.dataPosition() < validateObjectHeader) {
            int readHeader = ParcelReader.readHeader(parcel);
            switch (ParcelReader.getFieldId(readHeader)) {
                case 1:
                    scopes = ParcelReader.readList(parcel, readHeader);
                    break;
                case 2:
                    value = ParcelReader.readString(parcel, readHeader);
                    break;
                default:
                    // Skipping keeps parsing going when the writer sends ids this reader lacks.
                    ParcelReader.skipUnknownField(parcel, readHeader);
                    break;
            }
        }
        ParcelReader.finishObject(parcel, validateObjectHeader);
        return new ScopeListParcel(scopes, value);
    }

    @Override
    public final Object[] newArray(int i) {
        // Elements start null.
        return new ScopeListParcel[i];
    }
}
