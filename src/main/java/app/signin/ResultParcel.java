/*
 * Wraps an account request with a version code for sending. SignInServiceProxy.sendSignInRequest
 * writes it as the first argument of transaction 12, and writeToParcel emits field 1 as the
 * version and field 2 as the request.
 */
package app.signin;

import android.os.Parcel;
import android.os.Parcelable;

import common.AccountRequest;
import parcel.AbstractSafeParcelable;
import parcel.ParcelWriter;

public final class ResultParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ResultParcel> CREATOR = new ResultParcelCreator();

    final int versionCode;

    final AccountRequest result;

    ResultParcel(int versionCode, AccountRequest result) {
        this.versionCode = versionCode;
        this.result = result;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int headerStart = ParcelWriter.beginObjectHeader(parcel);
        ParcelWriter.writeInt(parcel, 1, this.versionCode);
        ParcelWriter.writeParcelable(parcel, 2, this.result, flags, false);
        ParcelWriter.finishObjectHeader(parcel, headerStart);
    }
}
