/*
 * Cache entry that adds the body stream and its byte size to a header's metadata, with an expiry
 * test and a factory copying a header.
 */
package com.taobao.munion.base.caches;

import java.io.InputStream;

/**
 * 缓存返回，实体bean
 */
public class CacheEntry extends CacheHeader {
    public static final long THIRTY_MINUTES_MS = 1800000L; // 30分钟
    public static final long ONE_WEEK_MS = 604800000L; // 一周

    public long sizeBytes;
    public InputStream stream;

    private static final long MAX_STALE_MS = 1800000L; // 有ETag时允许的最长剩余时间

    public boolean isExpired() {
        long diff = getTimestamp() - System.currentTimeMillis();
        // Expired when the timestamp is already past, or when the etag passes CacheUtils.isValid
        // and the timestamp lies more than 30 minutes ahead; e.g. 40 minutes ahead gives diff
        // 2400000 > 1800000.
        return (diff < 0) || (CacheUtils.isValid(getEtag()) && diff > MAX_STALE_MS);
    }

    /**
     * Copies every header field except mimeType and size; a null header yields an empty entry.
     */
    public static CacheEntry fromHeader(CacheHeader header) {
        CacheEntry entry = new CacheEntry();
        if (header != null) {
            entry.setChecksum(header.getChecksum());
            entry.setTimestamp(header.getTimestamp());
            entry.setExpires(header.getExpires());
            entry.setUrl(header.getUrl());
            entry.setEtag(header.getEtag());
            entry.setEncoding(header.getEncoding());
        }
        return entry;
    }
}
