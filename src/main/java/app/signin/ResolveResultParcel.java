/*
 * Carries a connection result together with account resolution info as a parcelable;
 * SignInCallbacksStub reads it for transaction code 8 and hands it to onResolveResult.
 * writeToParcel emits the version code and both objects as numbered fields inside one object
 * header.
 */
package app.signin;

import android.os.Parcel;
import android.os.Parcelable;

import common.AccountResponse;
import connection.ConnectionResult;
import parcel.AbstractSafeParcelable;
import parcel.ParcelWriter;

public final class ResolveResultParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ResolveResultParcel> CREATOR = new ResolveResultParcelCreator();

    final int versionCode;

    private final ConnectionResult connectionResult;

    private final AccountResponse resolveInfo;

    ResolveResultParcel(int versionCode, ConnectionResult connectionResult, AccountResponse resolveInfo) {
        this.versionCode = versionCode;
        this.connectionResult = connectionResult;
        this.resolveInfo = resolveInfo;
    }

    public final ConnectionResult getConnectionResult() {
        return this.connectionResult;
    }

    public final AccountResponse getResolveInfo() {
        return this.resolveInfo;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The offset returned here is passed to finishObjectHeader after the last field, so every
        // field write falls between the two calls.
        int headerStart = ParcelWriter.beginObjectHeader(parcel);
        ParcelWriter.writeInt(parcel, 1, this.versionCode);
        ParcelWriter.writeParcelable(parcel, 2, this.connectionResult, flags, false);
        ParcelWriter.writeParcelable(parcel, 3, this.resolveInfo, flags, false);
        ParcelWriter.finishObjectHeader(parcel, headerStart);
    }
}
