/*
 * Keeps a doubly linked list reached from the newest entry. The entry field links back to the
 * older neighbour, and next links forward. Lookup walks back from the newest, comparing with the
 * stored key's equals, so its cost grows with the entry count. put and remove both find the entry
 * first, then link or unlink it.
 */
package cache;

import java.util.Map;

/**
 * Entries kept in insertion order; each one links to the entry added before it.
 */
public class BaseCache {
    /**
     * Newest entry, or null when empty; the only way into the list.
     */
    private Entry last;

    public BaseCache() {
    }

    /**
     * Walks the entries from the newest.
     */
    protected Entry getEntry(Object key) {
        Entry entry = this.last;
        while (entry != null && !entry.key.equals(key)) {
            // The back link is typed Map.Entry, hence the cast.
            entry = (Entry) entry.entry;
        }
        return entry;
    }

    protected Entry createEntry(Object key, Object value) {
        Entry entry = new Entry(key, value);
        // The new entry links back to the old newest, and the old newest links forward to it.
        entry.entry = this.last;
        if (this.last != null) {
            this.last.next = entry;
        }
        this.last = entry;
        return entry;
    }

    /**
     * Adds only an absent key; an existing key keeps its value, which is returned.
     */
    public Object put(Object key, Object value) {
        Entry entry = this.getEntry(key);
        if (entry != null) {
            return entry.value;
        }
        this.createEntry(key, value);
        return null;
    }

    public Object remove(Object key) {
        Entry entry = this.getEntry(key);
        if (entry == null) {
            return null;
        }
        if (entry.next != null) {
            // A newer neighbour takes over the removed entry's back link; with none, the removed
            // entry was newest, so last steps back to its predecessor.
            entry.next.entry = entry.entry;
        } else {
            this.last = (Entry) entry.entry;
        }
        if (entry.entry != null) {
            ((Entry) entry.entry).next = entry.next;
        }
        return entry.value;
    }

    static class Entry implements Map.Entry {
        final Object key;
        Object value;
        Map.Entry entry;
        Entry next;

        Entry(Object key, Object value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public Object getKey() {
            return this.key;
        }

        @Override
        public Object getValue() {
            return this.value;
        }

        @Override
        public Object setValue(Object value) {
            // Values cannot change through Map.Entry, and put never replaces one either.
            throw new UnsupportedOperationException();
        }
    }
}
