package app.signin;

import android.content.Context;
import android.os.Looper;

import api.ApiSpec;
import common.ClientSettings;

/**
 * Stand-in for Google Play services' sign-in client (com.google.android.gms.signin.internal), which
 * app.auth.SignInClientFactory builds for a context, a looper and client settings.
 */
public class SignInClient implements ApiSpec.Client {
    private final Context context;
    private final Looper looper;
    private final ClientSettings settings;

    public SignInClient(Context context, Looper looper, ClientSettings settings) {
        this.context = context;
        this.looper = looper;
        this.settings = settings;
    }

    public Context getContext() {
        return context;
    }

    public Looper getLooper() {
        return looper;
    }

    public ClientSettings getClientSettings() {
        return settings;
    }
}
