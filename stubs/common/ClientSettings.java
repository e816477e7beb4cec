package common;

/**
 * Stand-in for Google Play services' ClientSettings (com.google.android.gms.common.internal), the
 * settings an API client is built with. Only the type is used.
 */
public final class ClientSettings {
}
