/*
 * Process-wide LRU cache of CacheEntry objects keyed by string, reached through getInstance. Each
 * entry's stream is marked when stored and reset when fetched, so each get hands back the stream
 * at its start. On SDK levels up to Honeycomb no cache is built, so get returns null and the other
 * calls do nothing.
 */
package com.taobao.munion.base.caches;

import android.os.Build;
import android.util.LruCache;

import java.io.IOException;

public class MemoryCache {
    private static final String TAG = "WVMemoryCache";
    private static MemoryCache instance;

    public static synchronized MemoryCache getInstance() {
        if (instance == null) {
            instance = new MemoryCache();
        }
        return instance;
    }

    private LruCache<String, CacheEntry> cache;

    public MemoryCache() {
        // memory size / 10k
        int maxSize = (int) (Runtime.getRuntime().maxMemory() / 10240);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            cache = new LruCache<String, CacheEntry>(maxSize) {
                @Override
                protected int sizeOf(String key, CacheEntry value) {
                    return entrySize(key, value);
                }

                protected int entrySize(String key, CacheEntry value) {
                    // The cast applies before the division, so sizes count in whole kilobytes and
                    // an entry under 1024 bytes counts as 0.
                    return (int) value.sizeBytes / 1024;
                }
            };
        }

    }

    public CacheEntry get(String key) {
        if (cache == null || key == null) {
            return null;
        }
        CacheEntry result = cache.get(key);
        if (result != null) {
            try {
                result.stream.reset();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;

    }

    
    public void put(String key, CacheEntry value) {
        if (cache == null || key == null || value == null) {
            return;
        }
        value.stream.mark(Integer.MAX_VALUE);
        cache.put(key, value);
    }

    public void remove(String cacheKey) {
        if (cache == null || cacheKey == null) {
            return;
        }
        cache.remove(cacheKey);
    }

    public void clear() {
        if (cache != null) {
            cache.evictAll();
        }
    }


    public boolean isEnabled() {
        return cache != null;
    }
}
