// Stand-in for the platform's in-process LRU cache (kd.bos.cache.LRUCache).
package kd.bos.cache;

import java.util.LinkedHashMap;
import java.util.Map;

public class LRUCache<K, V> {

    private final Map<K, V> map;

    public LRUCache(int max) {
        this.map = new LinkedHashMap<>(16, 0.75f, true) {
            private static final long serialVersionUID = 1L;

            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > max;
            }
        };
    }

    public synchronized V get(K key) {
        return map.get(key);
    }

    public synchronized void put(K key, V value) {
        map.put(key, value);
    }
}
