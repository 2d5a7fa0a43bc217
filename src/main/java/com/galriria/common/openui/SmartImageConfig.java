/*
 * Public mutable flags read when an image is loaded; both constructors leave every field settable
 * afterwards.
 */
package com.galriria.common.openui;

/**
 * 图片配置
 */
public class SmartImageConfig {

    /** 是否根据手机方向进行图片旋转 */
    public boolean isAutoRotate = false;
    /** 是否圆角显示图片 */
    public boolean isRound = false;

    /** 是否需要下载图片 */
    public boolean isDownloadImage = true;

    /**
     * Keeps the field defaults: no rotation, no rounding, download on.
     */
    public SmartImageConfig() {
    }

    /**
     * Arguments map in order to rotate, round, download.
     */
    public SmartImageConfig(boolean isAutoRatate, boolean isRound,
            boolean isDownloadImage) {
        this.isAutoRotate = isAutoRatate;
        this.isRound = isRound;
        this.isDownloadImage = isDownloadImage;
    }

}
