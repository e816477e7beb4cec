package api;

import android.content.Context;
import android.os.Looper;

import common.ClientSettings;

/**
 * Stand-in for Google Play services' Api (com.google.android.gms.common.api): the client type and
 * the builder that makes one.
 */
public final class ApiSpec {
    private ApiSpec() {
    }

    public interface Client {
    }

    public static abstract class ClientBuilder {
        public abstract Client buildClient(Context context, Looper looper, ClientSettings settings, Object options, ApiClient.ConnectionCallbacks connectionCallbacks, ApiClient.ConnectionFailedListener failedListener);
    }
}
