/*
 * Rebuilds a ResultParcel by walking tagged fields up to the end position from the object header.
 * Id 1 is the version, id 2 a nested AccountRequest, and anything else is skipped. After the loop
 * the end is checked.
 */
package app.signin;

import android.os.Parcel;
import android.os.Parcelable;

import common.AccountRequest;

import app.parcel.ParcelReader;

/**
 * Reads what ResultParcel.writeToParcel writes, so field ids must match on both sides.
 */
public final class ResultParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int validateObjectHeader = ParcelReader.validateObjectHeader(parcel);
        int versionCode = 0;
        // Stays null if field 2 is absent, and the constructor receives it as null.
        AccountRequest result = null;
        while (parcel.dataPosition() < validateObjectHeader) {
            int readHeader = ParcelReader.readHeader(parcel);
            switch (ParcelReader.getFieldId(readHeader)) {
                case 1:
                    versionCode = ParcelReader.readInt(parcel, readHeader);
                    break;
                case 2:
                    // The nested object is built by AccountRequest's own creator.
                    result = (AccountRequest) ParcelReader.readParcelable(parcel, readHeader, AccountRequest.CREATOR);
                    break;
                default:
                    ParcelReader.skipUnknownField(parcel, readHeader);
                    break;
            }
        }
        ParcelReader.finishObject(parcel, validateObjectHeader);
        return new ResultParcel(versionCode, result);
    }

    @Override
    public final Object[] newArray(int i) {
        // Elements start null.
        return new ResultParcel[i];
    }
}
