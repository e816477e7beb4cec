/*
 * Tests both binder directions of sign-in: a callbacks stub that decodes transaction 8 into a
 * ResolveResultParcel and passes it to onResolveResult, and a service proxy that sends its request
 * and callbacks as transaction 12. One callbacks instance serves both tests: its override stores
 * the decoded result in a one-slot array for the first test, and the second test compares it with
 * the binder read back on the service side.
 */
package app.signin;

import static org.junit.Assert.*;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import binder.ParcelHelper;
import common.AccountRequest;
import common.AccountResponse;
import connection.ConnectionResult;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
	/**
	 * A one-element array so the anonymous callbacks class can record the result for the test to
	 * read.
	 */
	private final ResolveResultParcel[] resolved = new ResolveResultParcel[1];
	private final SignInCallbacksStub callbacks = new SignInCallbacksStub() {
		@Override
		public void onResolveResult(ResolveResultParcel result) {
			resolved[0] = result;
		}
	};

	@Test
	public void callbacksStubPassesAResolveResultToOnResolveResult() throws Exception {
		Parcel data = Parcel.obtain();
		data.writeInterfaceToken("com.google.android.gms.signin.internal.ISignInCallbacks");
		ParcelHelper.writeParcelable(data, new ResolveResultParcel(1, new ConnectionResult(), new AccountResponse()));
		Parcel reply = Parcel.obtain();
		// Code 8 dispatches to onResolveResult; readException confirms the reply recorded no
		// error.
		assertTrue(callbacks.transact(8, data, reply, 0));
		reply.readException();
		assertEquals(1, resolved[0].versionCode);
		assertNotNull(resolved[0].getConnectionResult());
		assertNotNull(resolved[0].getResolveInfo());

		// Code 2 isn't handled, so transact returns false.
		assertFalse(callbacks.transact(2, data, Parcel.obtain(), 0));
	}

	@Test
	public void serviceProxySendsItsRequestAsTransaction12() throws Exception {
		Object[] received = new Object[3];
		IBinder service = new Binder() {
			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
				// The reads follow the proxy's write order: interface token, request parcelable,
				// then the callbacks binder.
				data.enforceInterface("com.google.android.gms.signin.internal.ISignInService");
				received[0] = code;
				received[1] = ParcelHelper.readParcelable(data, ResultParcel.CREATOR);
				received[2] = data.readStrongBinder();
				reply.writeNoException();
				return true;
			}
		};
		new SignInServiceProxy(service).sendSignInRequest(new ResultParcel(1, new AccountRequest()), callbacks);
		assertEquals(12, received[0]);
		assertEquals(1, ((ResultParcel) received[1]).versionCode);
		assertNotNull(((ResultParcel) received[1]).result);
		// Within one process the strong binder read back is the callbacks object itself.
		assertSame(callbacks, received[2]);
	}
}
