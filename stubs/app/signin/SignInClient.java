package app.signin;

/**
 * Stand-in for Google Play services' sign-in client (com.google.android.gms.signin.internal), of
 * which app.auth.SignInClientFactory reads one constant.
 */
public class SignInClient {
    public static int DEFAULT_VALUE = 0;
}
