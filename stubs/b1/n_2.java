package b1;

/**
 * Stand-in for Google Play services' Preconditions.checkNotNull
 * (com.google.android.gms.common.internal).
 */
public final class n_2 {
    private n_2() {
    }

    public static <T> T k(T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }
}
