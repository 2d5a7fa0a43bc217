/*
 * Metadata for one cached resource, with a serialisation to bytes. toBytes joins timestamp,
 * expires, url, mimeType, etag, checksum and encoding into one UTF-8 record. The fields are
 * separated by '~' or '_' depending on useTilde, and neither size nor the separator choice is
 * written. compareTimestamp orders headers by timestamp.
 */
package com.taobao.munion.base.caches;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;

public class CacheHeader {
    public static final char SEPARATOR_TILDE = '~';
    /**
     * Written in place of a timestamp or expiry that is zero or negative, as a thirteen-character
     * run of zeros.
     */
    private static final String EMPTY_TIME = "0000000000000";
    private static final String DEFAULT_ENCODING = "utf-8";
    private static final String EMPTY = "";

    private static final char SEPARATOR_UNDERSCORE = '_';
    private long timestamp;
    private long expires;
    private String url;
    private String mimeType;
    private String etag;
    private String checksum;
    private String encoding;
    private long size;
    /**
     * Chooses the field separator used by toBytes; defaults to '~'.
     */
    private boolean useTilde = true; //使用~分隔符或_
    
    /**
     * Returns 0 only for the same object; otherwise 1 if this timestamp is later, else -1. Two
     * distinct headers with equal timestamps therefore compare as -1 in both directions.
     */
    public int compareTimestamp(CacheHeader other) {
        if (this == other) {
            return 0;
        }
        return this.timestamp > other.timestamp ? 1 : -1;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getEncoding() {
        return encoding;
    }

    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

    public String getEtag() {
        return etag;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setUseTilde(boolean useTilde) {
        this.useTilde = useTilde;
    }

    /**
     * Example: timestamp 1000, expires 0, url "a", the other strings null and useTilde true give
     * "1000~0000000000000~a~~~~utf-8".
     */
    public byte[] toBytes() {
        StringBuilder sb = new StringBuilder();
        if (timestamp > 0) {
            sb.append(timestamp);
        } else {
            sb.append(EMPTY_TIME);
        }
        if (useTilde) {
            sb.append(CacheHeader.SEPARATOR_TILDE);
        } else {
            sb.append(SEPARATOR_UNDERSCORE);
        }

        if (expires > 0) {
            sb.append(expires);
        } else {
            sb.append(EMPTY_TIME);
        }
        if (useTilde) {
            sb.append(CacheHeader.SEPARATOR_TILDE);
        } else {
            sb.append(SEPARATOR_UNDERSCORE);
        }

        // A null string is written as empty but keeps its separator, so the record always has
        // seven fields and six separators.
        if (url == null) {
            sb.append(EMPTY);
        } else {
            sb.append(url);
        }
        if (useTilde) {
            sb.append(CacheHeader.SEPARATOR_TILDE);
        } else {
            sb.append(SEPARATOR_UNDERSCORE);
        }
        
        if (mimeType == null) {
            sb.append(EMPTY);
        } else {
            sb.append(mimeType);
        }
        if (useTilde) {
            sb.append(CacheHeader.SEPARATOR_TILDE);
        } else {
            sb.append(SEPARATOR_UNDERSCORE);
        }

        if (etag == null) {
            sb.append(EMPTY);
        } else {
            sb.append(etag);
        }
        if (useTilde) {
            sb.append(CacheHeader.SEPARATOR_TILDE);
        } else {
            sb.append(SEPARATOR_UNDERSCORE);
        }

        if (checksum == null) {
            sb.append(EMPTY);
        } else {
            sb.append(checksum);
        }
        if (useTilde) {
            sb.append(CacheHeader.SEPARATOR_TILDE);
        } else {
            sb.append(SEPARATOR_UNDERSCORE);
        }


        // A null or empty encoding is written as utf-8, so the last field is never empty.
        if (TextUtils.isEmpty(encoding)) {
            sb.append(DEFAULT_ENCODING);
        } else {
            sb.append(encoding);
        }

        // Stays null only if the UTF-8 charset is rejected; the error is then printed and null
        // returned.
        byte[] bytes = null;
        try {
            bytes = sb.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return bytes;
    }

    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public long getExpires() {
        return expires;
    }

    public void setExpires(long expires) {
        this.expires = expires;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }
}
