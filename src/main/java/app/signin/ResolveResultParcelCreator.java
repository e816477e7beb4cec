/*
 * Rebuilds a ResolveResultParcel from a parcel. It reads the object header to learn where the
 * object's data ends, then reads tagged fields until that position and assigns ids 1 to 3 by
 * number. Any other id is passed to the skip routine, then the end is checked and the object is
 * constructed.
 */
package app.signin;

import android.os.Parcel;
import android.os.Parcelable;

import common.AccountResponse;
import connection.ConnectionResult;

import app.parcel.ParcelReader;

/**
 * Reads what ResolveResultParcel.writeToParcel writes, so field ids must match on both sides.
 */
public final class ResolveResultParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // The returned value is the end position of this object's data, which bounds the loop
        // below.
        int validateObjectHeader = ParcelReader.validateObjectHeader(parcel);
        int versionCode = 0;
        ConnectionResult connectionResult = null;
        // A field missing from the parcel leaves its default: version 0, null result, null info.
        AccountResponse resolveInfo = null;
        while (parcel.dataPosition() < validateObjectHeader) {
            int readHeader = ParcelReader.readHeader(parcel);
            switch (ParcelReader.getFieldId(readHeader)) {
                case 1:
                    versionCode = ParcelReader.readInt(parcel, readHeader);
                    break;
                case 2:
                    connectionResult = (ConnectionResult) ParcelReader.readParcelable(parcel, readHeader, ConnectionResult.CREATOR);
                    break;
                case 3:
                    resolveInfo = (AccountResponse) ParcelReader.readParcelable(parcel, readHeader, AccountResponse.CREATOR);
                    break;
                default:
                    // The skip must advance the position past the field, or the loop would never
                    // reach the end position.
                    ParcelReader.skipUnknownField(parcel, readHeader);
                    break;
            }
        }
        ParcelReader.finishObject(parcel, validateObjectHeader);
        return new ResolveResultParcel(versionCode, connectionResult, resolveInfo);
    }

    @Override
    public final Object[] newArray(int i) {
        // Sized array for array reads; its elements start null.
        return new ResolveResultParcel[i];
    }
}
