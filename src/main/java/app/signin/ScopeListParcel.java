/*
 * Parcelable pair of a raw scope list and a string. writeToParcel writes the list as field 1 and
 * the string as field 2 inside one object header, and SignInCallbacksStub reads it for transaction
 * code 9.
 */
package app.signin;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import parcel.AbstractSafeParcelable;
import parcel.ParcelWriter;

public final class ScopeListParcel extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ScopeListParcel> CREATOR = new ScopeListParcelCreator();

    private final List scopes;

    private final String value;

    public ScopeListParcel(List scopes, String value) {
        this.scopes = scopes;
        this.value = value;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        List list = this.scopes;
        int headerStart = ParcelWriter.beginObjectHeader(parcel);
        ParcelWriter.writeList(parcel, 1, list, false);
        ParcelWriter.writeString(parcel, 2, this.value, false);
        ParcelWriter.finishObjectHeader(parcel, headerStart);
    }
}
