/*
 * Client-side proxy for the sign-in service. sendSignInRequest writes the request parcel and then
 * the callbacks as a binder interface, and sends both as transaction 12; swapping the two writes
 * changes the layout the receiver gets.
 */
package app.signin;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import binder.BaseProxy;
import binder.ParcelHelper;

public final class SignInServiceProxy extends BaseProxy implements IInterface {
    SignInServiceProxy(IBinder binder) {
        super(binder, "com.google.android.gms.signin.internal.ISignInService");
    }

    public final void sendSignInRequest(ResultParcel resultParcel, SignInCallbacks callbacks) throws RemoteException {
        Parcel data = obtainData();
        ParcelHelper.writeParcelable(data, resultParcel);
        ParcelHelper.writeStrongInterface(data, callbacks);
        transact(12, data);
    }
}
