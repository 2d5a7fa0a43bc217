/*
 * Input stream that defers loading a cached resource until the first read. The first read runs the
 * loader, and while the loader's status is 0, reads are served from the stream of the CacheManager
 * entry for the key. That stream is looked up once and reused until close, which closes and drops
 * it.
 */
package com.taobao.munion.base.caches;

import java.io.IOException;
import java.io.InputStream;

public class CacheInputStream extends InputStream {
    private static final String TAG = "CacheWrapperStream";
    private String cacheKey;
    private boolean opened = false;
    private CacheLoader loader;
    private InputStream stream;

    public CacheInputStream(String key, CacheLoader loader) {
        this.cacheKey = key;
        this.loader = loader;
    }

    @Override
    public int read(byte[] buffer) throws IOException {
        // Delegates to the ranged read over the whole buffer.
        return read(buffer, 0, buffer.length);
    }

    @Override
    public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
        // 首次读取时触发加载
        if (!opened) {
            opened = true;
            if (loader != null) {
                loader.load();
            }
        }
        // With no loader, or any status other than 0, the stream reports end with -1.
        if (loader != null && loader.status == 0) {
            return readFromCache(cacheKey, buffer, byteOffset, byteCount);
        }
        return -1;
    }

    private int readFromCache(String cacheKey, byte[] buffer, int byteOffset, int byteCount) throws IOException {
        if (stream == null) {
            CacheEntry entry = CacheManager.getInstance().getEntry(cacheKey);
            // A missing entry reads as end of stream; the lookup is tried again on the next read
            // because stream stays null.
            if (entry == null) {
                return -1;
            } else {
                stream = entry.stream;
            }
        }
        return stream.read(buffer, byteOffset, byteCount);
    }

    @Override
    public void close() throws IOException {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
            } finally {
                // Dropping the field even when close fails means a later read fetches the entry
                // again from CacheManager.
                stream = null;
            }
        }
        super.close();
    }

    @Override
    public int read() throws IOException {
        return 0;
    }

    @Override
    public int available() throws IOException {
        return super.available();
    }

    @Override
    public void mark(int readlimit) {
        super.mark(readlimit);
    }

    @Override
    public boolean markSupported() {
        return super.markSupported();
    }

    @Override
    public synchronized void reset() throws IOException {
        super.reset();
    }

    @Override
    public long skip(long byteCount) throws IOException {
        return super.skip(byteCount);
    }
}
