package com.taobao.munion.base.caches;

/**
 * The cache of loaded addresses, one entry per cache key, kept in MemoryCache. An entry is served
 * until it expires (CacheEntry.isExpired), then dropped.
 */
public class CacheManager {
    private static CacheManager instance;

    public static synchronized CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    /** The entry kept under the key, its stream at the start, or null when there is none. */
    public CacheEntry getEntry(String key) {
        CacheEntry entry = MemoryCache.getInstance().get(key);
        if (entry != null && entry.isExpired()) {
            MemoryCache.getInstance().remove(key);
            return null;
        }
        return entry;
    }

    public void putEntry(String key, CacheEntry entry) {
        MemoryCache.getInstance().put(key, entry);
    }
}
