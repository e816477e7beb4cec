package app.signin;

import android.os.IInterface;

/**
 * The sign-in callback that SignInCallbacksStub delivers (transaction code 8).
 */
public interface SignInCallbacks extends IInterface {
    void onResolveResult(ResolveResultParcel resolveResultParcel);
}
