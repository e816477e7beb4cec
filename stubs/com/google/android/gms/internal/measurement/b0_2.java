package com.google.android.gms.internal.measurement;

import android.os.Parcel;
import android.os.RemoteException;

import binder.BaseStub;

/**
 * Stand-in for the Binder stub base class of Google Play services' measurement module: the same base as
 * the sign-in module's (binder.BaseStub), under the name that module calls, handing each call to g.
 */
public abstract class b0_2 extends BaseStub {
    protected b0_2(String descriptor) {
        super(descriptor);
    }

    protected abstract boolean g(int code, Parcel data, Parcel reply, int flags) throws RemoteException;

    @Override
    protected boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        return g(code, data, reply, flags);
    }
}
