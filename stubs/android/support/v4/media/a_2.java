package android.support.v4.media;

/**
 * Stand-in for a synthetic helper that Google Play services' shrunk code calls where it casts the
 * client options (app.auth.SignInClientFactory). It does nothing.
 */
public final class a_2 {
    private a_2() {
    }

    public static void a(Object value) {
    }
}
