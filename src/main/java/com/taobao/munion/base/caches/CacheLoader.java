package com.taobao.munion.base.caches;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads one address into the cache, under its cache key, when a CacheInputStream is first read. A
 * fresh entry already there is used as it is. status is 0 once the entry is in the cache, the
 * HTTP status for an answer other than 200, and -1 before loading or when loading failed.
 */
public class CacheLoader {
    public int status = -1;

    private final String cacheKey;
    private final String url;

    public CacheLoader(String cacheKey, String url) {
        this.cacheKey = cacheKey;
        this.url = url;
    }

    public void load() {
        if (CacheManager.getInstance().getEntry(cacheKey) != null) {
            status = 0;
            return;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                status = code;
                return;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = connection.getInputStream();
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                in.close();
            }
            byte[] body = out.toByteArray();

            long now = System.currentTimeMillis();
            CacheEntry entry = new CacheEntry();
            entry.setUrl(url);
            entry.setEtag(connection.getHeaderField("ETag"));
            String contentType = connection.getContentType();
            entry.setMimeType(CacheUtils.getMimeType(contentType));
            entry.setEncoding(CacheUtils.getCharset(contentType));
            entry.setExpires(connection.getExpiration());
            // The timestamp is the moment the entry stops being fresh: max-age, else Expires,
            // else thirty minutes from now.
            long maxAge = CacheUtils.getMaxAge(connection.getHeaderField("Cache-Control"));
            if (maxAge >= 0) {
                entry.setTimestamp(now + maxAge * 1000);
            } else if (entry.getExpires() > 0) {
                entry.setTimestamp(entry.getExpires());
            } else {
                entry.setTimestamp(now + CacheEntry.THIRTY_MINUTES_MS);
            }
            entry.setSize(body.length);
            entry.sizeBytes = body.length;
            entry.stream = new ByteArrayInputStream(body);
            CacheManager.getInstance().putEntry(cacheKey, entry);
            status = 0;
        } catch (Exception e) {
            e.printStackTrace();
            status = -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
