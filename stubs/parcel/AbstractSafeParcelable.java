package parcel;

import android.os.Parcelable;

/**
 * Stand-in for Google Play services' AbstractSafeParcelable
 * (com.google.android.gms.common.internal.safeparcel). Subclasses write themselves with
 * ParcelWriter and are read back by their creators with app.parcel.ParcelReader.
 */
public abstract class AbstractSafeParcelable implements Parcelable {
    @Override
    public final int describeContents() {
        return 0;
    }
}
