package app.service;

public abstract class ArrayLookup {
    /**
     * Returns targets[i] for the first sources[i] equal to value, where null matches null. Entries
     * past the shorter array are ignored, and no match returns null.
     */
    public static String lookupString(String value, String[] sources, String[] targets) {
        b1.n_2.k(sources);
        b1.n_2.k(targets);
        int count = Math.min(sources.length, targets.length);
        for (int i = 0; i < count; i++) {
            if ((value == null) ? sources[i] == null : value.equals(sources[i])) {
                return targets[i];
            }
        }
        return null;
    }
}
