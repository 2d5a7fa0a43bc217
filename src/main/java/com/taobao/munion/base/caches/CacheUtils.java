package com.taobao.munion.base.caches;

/**
 * Small helpers of the cache: value checks and the HTTP header rules the cache keeps.
 */
public class CacheUtils {

    /** True for a value that is there and not blank, e.g. an ETag the server sent. */
    public static boolean isValid(String value) {
        return value != null && value.trim().length() > 0;
    }

    /**
     * The max-age of a Cache-Control header in seconds, e.g. 600 for "public, max-age=600", or -1
     * when there is none or it is not a number.
     */
    public static long getMaxAge(String cacheControl) {
        if (!isValid(cacheControl)) {
            return -1;
        }
        for (String part : cacheControl.split(",")) {
            String directive = part.trim().toLowerCase();
            if (directive.startsWith("max-age=")) {
                try {
                    return Long.parseLong(directive.substring("max-age=".length()).trim());
                } catch (NumberFormatException e) {
                    return -1;
                }
            }
        }
        return -1;
    }

    /** The charset of a Content-Type header, e.g. "gbk" for "text/html; charset=GBK", or null. */
    public static String getCharset(String contentType) {
        if (!isValid(contentType)) {
            return null;
        }
        for (String part : contentType.split(";")) {
            String param = part.trim();
            if (param.toLowerCase().startsWith("charset=")) {
                return param.substring("charset=".length()).trim().replace("\"", "").toLowerCase();
            }
        }
        return null;
    }

    /** The MIME type of a Content-Type header without its parameters, or null. */
    public static String getMimeType(String contentType) {
        if (!isValid(contentType)) {
            return null;
        }
        return contentType.split(";")[0].trim();
    }
}
