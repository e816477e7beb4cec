/*
 * Returns the entry in targets at the index of the first source equal to value, using equals,
 * where null matches only null. Returns null when nothing matches.
 */
package app.service;

import com.google.android.gms.common.internal.Preconditions;

public abstract class ArrayLookup {
    public static String lookupString(String value, String[] sources, String[] targets) {
        Preconditions.checkNotNull(sources);
        Preconditions.checkNotNull(targets);
        // Entries past the shorter array are ignored. For example, with 3 sources and 2 targets
        // only the first 2 sources are searched.
        int count = Math.min(sources.length, targets.length);
        for (int i = 0; i < count; i++) {
            if ((value == null) ? sources[i] == null : value.equals(sources[i])) {
                return targets[i];
            }
        }
        return null;
    }
}
