/*
 * Rebuilds a SignInResultParcel by reading tagged fields up to the object's end. Id 1 is the
 * version, id 2 the result code and id 3 an Intent. Other ids are skipped, the end is checked, and
 * the three values go to the constructor.
 */
package app.signin;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import app.parcel.ParcelReader;

/**
 * Reads what SignInResultParcel.writeToParcel writes, so field ids must match on both sides.
 */
public final class SignInResultParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int validateObjectHeader = ParcelReader.validateObjectHeader(parcel);
        int versionCode = 0;
        // Defaults to 0 when field 2 is missing, which looks the same as a sent 0.
        int resultCode = 0;
        Intent resultData = null;
        while (parcel.dataPosition() < validateObjectHeader) {
            int readHeader = ParcelReader.readHeader(parcel);
            switch (ParcelReader.getFieldId(readHeader)) {
                case 1:
                    versionCode = ParcelReader.readInt(parcel, readHeader);
                    break;
                case 2:
                    resultCode = ParcelReader.readInt(parcel, readHeader);
                    break;
                case 3:
                    // The Intent is rebuilt with the platform's Intent.CREATOR.
                    resultData = (Intent) ParcelReader.readParcelable(parcel, readHeader, Intent.CREATOR);
                    break;
                default:
                    ParcelReader.skipUnknownField(parcel, readHeader);
                    break;
            }
        }
        ParcelReader.finishObject(parcel, validateObjectHeader);
        return new SignInResultParcel(versionCode, resultCode, resultData);
    }

    @Override
    public final Object[] newArray(int i) {
        // Elements start null.
        return new SignInResultParcel[i];
    }
}
