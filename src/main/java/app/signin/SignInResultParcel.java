/*
 * Holds the result code and result intent of a sign-in step, together with a version code;
 * SignInCallbacksStub reads it as the second parcelable of transaction code 3. writeToParcel emits
 * the version, the result code and the intent as fields 1 to 3 inside one object header.
 */
package app.signin;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import parcel.AbstractSafeParcelable;
import parcel.ParcelWriter;

public final class SignInResultParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<SignInResultParcel> CREATOR = new SignInResultParcelCreator();

    final int versionCode;

    private int resultCode;

    private Intent resultData;

    SignInResultParcel(int versionCode, int resultCode, Intent resultData) {
        this.versionCode = versionCode;
        this.resultCode = resultCode;
        this.resultData = resultData;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int versionCode = this.versionCode;
        int headerStart = ParcelWriter.beginObjectHeader(parcel);
        ParcelWriter.writeInt(parcel, 1, versionCode);
        ParcelWriter.writeInt(parcel, 2, this.resultCode);
        ParcelWriter.writeParcelable(parcel, 3, this.resultData, flags, false);
        ParcelWriter.finishObjectHeader(parcel, headerStart);
    }
}
