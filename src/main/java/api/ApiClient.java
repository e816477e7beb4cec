package api;

/**
 * Client of the console's web API; ConsoleFragment sets its base URL from the console address.
 * The nested listeners are the ones an API client builder takes (app.auth.SignInClientFactory).
 */
public class ApiClient {
    private static ApiClient instance;

    private String baseUrl;

    private ApiClient(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public static synchronized ApiClient getInstance(String baseUrl) {
        if (instance == null) {
            instance = new ApiClient(baseUrl);
        }
        return instance;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public interface ConnectionCallbacks {
    }

    public interface ConnectionFailedListener {
    }
}
