/*
 * Creates one preference-backed cache per key the first time it is asked for, stores it in a
 * static map, and returns that same instance on every later call for "_app" or "_user".
 */
package com.pelnotia.gamebox.account;

import com.pelnotia.gamebox.base.common.BasePreferences;

import java.util.HashMap;
import java.util.Map;

public class CacheManager {
    private static Map<String, BasePreferences> caches = new HashMap<>();

    private static BasePreferences createCache(String key) {
        switch (key) {
            case "_app":
                return new AppCache();
            case "_user":
                return new UserCache();
            default:
                // An unknown key gives null. That null is stored in the map, so every later lookup
                // tries to create the cache again.
                return null;
        }
    }

    public static BasePreferences getCache(String key) {
        BasePreferences cache = caches.get(key);
        if (cache == null) {
            cache = createCache(key);
            caches.put(key, cache);
        }
        return cache;
    }
}
