/*
 * initImageLoader sets up the shared ImageLoader singleton once, and it must run before
 * ImageLoader.getInstance() is used to display anything. The common options become the defaults.
 * Screens pass either the common set or getSimpleDisplayImageOptions, which adds a placeholder.
 * Both sets cache in memory and on disk.
 */
package com.brarobex.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/**
 * Universal Image Loader set-up and the display options the screens use.
 */
public class ImageLoaderUtil {

    public static void initImageLoader(Context context) {
        // The thread priority is Thread.NORM_PRIORITY - 2, which is 3. Disk cache files are named
        // by the MD5 of the url, and the disk cache holds 50 * 1024 * 1024 = 52,428,800 bytes.
        // Only one decoded size per image is kept in memory. LIFO loads the most recently
        // requested image first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(getCommonSimpleDisplayImageOptions())
                .build();
        ImageLoader.getInstance().init(config);
    }

    public static DisplayImageOptions getCommonSimpleDisplayImageOptions() {
        // RGB_565 takes 2 bytes per pixel against ARGB_8888's 4, so it halves bitmap memory but
        // drops transparency. considerExifParams turns each picture by its EXIF orientation.
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Shows defaultRes while loading, for an empty uri and when loading fails.
     */
    public static DisplayImageOptions getSimpleDisplayImageOptions(int defaultRes) {
        // A new options object is built on every call.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(defaultRes)
                .showImageForEmptyUri(defaultRes)
                .showImageOnFail(defaultRes)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }
}
