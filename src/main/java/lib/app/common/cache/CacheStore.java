/*
 * Static name-to-object map shared across the process; get returns null for an unknown name, and
 * callers cast the result.
 */
package lib.app.common.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * 内存缓存：进程内按名字存取
 */
public class CacheStore {
    public static final Map<String, Object> cache = new HashMap<>();

    public static Object get(String key) {
        return cache.get(key);
    }

    public static void put(String key, Object value) {
        cache.put(key, value);
    }
}
