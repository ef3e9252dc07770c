package loader;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A least-recently-used cache that keeps at most maxSize entries.
 */
public class SizedCache extends LinkedHashMap<Object, Object> {
    private final long maxSize;

    public SizedCache(long maxSize) {
        // Access order puts each entry read or written last, so the eldest is the least used.
        super(16, 0.75f, true);
        this.maxSize = maxSize;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<Object, Object> eldest) {
        return size() > maxSize;
    }
}
