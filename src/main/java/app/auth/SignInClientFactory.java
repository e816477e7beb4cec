/*
 * Supplies the sign-in client to the API layer: buildClient passes only the context, looper and
 * settings to SignInClient, and it ignores the options and both connection listeners.
 */
package app.auth;

import android.content.Context;
import android.os.Looper;

import api.ApiClient;
import api.ApiSpec;
import app.signin.SignInClient;
import common.ClientSettings;

final class SignInClientFactory extends ApiSpec.ClientBuilder {
    @Override
    public final ApiSpec.Client buildClient(Context context, Looper looper, ClientSettings settings, Object options, ApiClient.ConnectionCallbacks connectionCallbacks, ApiClient.ConnectionFailedListener failedListener) {
        return new SignInClient(context, looper, settings);
    }
}
