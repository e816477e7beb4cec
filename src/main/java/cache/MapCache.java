/*
 * Keeps cache entries in a HashMap keyed by the caller's key, giving BaseCache its entry lookup
 * through getEntry and building new entries with the inherited createEntry. put only inserts when
 * the key is absent, and remove lets the base class act before the map drops the key.
 */
package cache;

import java.util.HashMap;
import java.util.Map;

public class MapCache extends BaseCache {
    private final HashMap map = new HashMap();

    public MapCache() {
    }

    public boolean contains(Object key) {
        return this.map.containsKey(key);
    }

    @Override
    protected BaseCache.Entry getEntry(Object key) {
        return (BaseCache.Entry)this.map.get(key);
    }

    /**
     * An existing entry is kept unchanged and its value returned; only an absent key gets a new
     * entry, with null returned.
     */
    @Override
    public Object put(Object key, Object value) {
        BaseCache.Entry entry = this.getEntry(key);
        if(entry != null) {
            return entry.value;
        } else {
            this.map.put(key, this.createEntry(key, value));
            return null;
        }
    }

    @Override
    public Object remove(Object key) {
        // The key is still mapped while super.remove runs, so any getEntry lookup it makes still
        // finds the entry.
        Object oldValue = super.remove(key);
        this.map.remove(key);
        return oldValue;
    }

    public Map.Entry lookupEntry(Object key) {
        return this.contains(key)?((BaseCache.Entry)this.map.get(key)).entry:null;
    }
}
