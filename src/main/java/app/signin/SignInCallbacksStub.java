/*
 * Receives sign-in callback transactions and decodes each one by its code. Every handled code
 * reads its parcelables in a fixed order and checks with enforceFullyRead that no bytes remain. It
 * then writes an empty success reply. Only code 8 passes its decoded ResolveResultParcel on, to
 * the subclass's onResolveResult.
 */
package app.signin;

import android.os.Parcel;

import binder.BaseStub;
import binder.ParcelHelper;
import connection.ConnectionResult;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

public abstract class SignInCallbacksStub extends BaseStub implements SignInCallbacks {
    public SignInCallbacksStub() {
        // Interface descriptor handed to BaseStub for this callback interface.
        super("com.google.android.gms.signin.internal.ISignInCallbacks");
    }

    @Override
    protected final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        switch (code) {
            case 3:
                // Reads follow the sender's write order: the connection result comes before the
                // sign-in result.
                ConnectionResult connectionResult = (ConnectionResult) ParcelHelper.readParcelable(data, ConnectionResult.CREATOR);
                SignInResultParcel signInResultParcel = (SignInResultParcel) ParcelHelper.readParcelable(data, SignInResultParcel.CREATOR);
                ParcelHelper.enforceFullyRead(data);
                break;
            case 4:
                Status status = (Status) ParcelHelper.readParcelable(data, Status.CREATOR);
                ParcelHelper.enforceFullyRead(data);
                break;
            case 6:
                Status status2 = (Status) ParcelHelper.readParcelable(data, Status.CREATOR);
                ParcelHelper.enforceFullyRead(data);
                break;
            case 7:
                Status status3 = (Status) ParcelHelper.readParcelable(data, Status.CREATOR);
                GoogleSignInAccount googleSignInAccount = (GoogleSignInAccount) ParcelHelper.readParcelable(data, GoogleSignInAccount.CREATOR);
                ParcelHelper.enforceFullyRead(data);
                break;
            case 8:
                ResolveResultParcel resolveResultParcel = (ResolveResultParcel) ParcelHelper.readParcelable(data, ResolveResultParcel.CREATOR);
                ParcelHelper.enforceFullyRead(data);
                onResolveResult(resolveResultParcel);
                break;
            case 9:
                ScopeListParcel scopeListParcel = (ScopeListParcel) ParcelHelper.readParcelable(data, ScopeListParcel.CREATOR);
                ParcelHelper.enforceFullyRead(data);
                break;
            default:
                // Unknown codes return false with no reply written.
                return false;
        }
        // Reached only after a handled code, so each handled call is answered with no exception.
        reply.writeNoException();
        return true;
    }
}
