package com.galriria.common.openui;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 异步加载图片
 */
public interface SmartImage {

    /**
     * 加载图片
     * 
     * @param context
     * @param name
     * @return Bitmap
     */
    Bitmap getBitmap(Context context, CacheFileName name);
}
