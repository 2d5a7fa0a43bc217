/*
 * Derives cache file names by hashing each requested name joined with this instance's fixed
 * suffix.
 */
package com.galriria.common.openui;

import com.galriria.common.utils.Md5Util;

/**
 * 根据文件名与md5算法生成唯一MD5文件名
 */
public class CacheFileName {

    private String md5; // 缓图MD5

    public CacheFileName(String md5) {
        this.md5 = md5;
    }

    /**
     * 获取MD5文件名
     * 
     * @param fileName
     * @return
     */
    public String getName(String fileName) {
        // The same fileName and md5 always give the same result; a null fileName is joined as the
        // text "null".
        return Md5Util.toMd5(fileName + md5);
    }

}
