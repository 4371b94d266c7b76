/*
 * Wraps Universal Image Loader: initImageLoader configures the shared ImageLoader singleton, and
 * the displayImage overloads load a URL into an ImageView with placeholder drawables.
 * initImageLoader must run before any display call, since both go through
 * ImageLoader.getInstance().
 */
package com.elvavio.jxm.utils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class ImageUtil
{
    public static void initImageLoader(Context context)
    {
        // Priority is NORM_PRIORITY - 2, i.e. 5 - 2 = 3. LIFO order loads the latest request
        // first. The disk cache is capped at 50 * 1024 * 1024 = 52,428,800 bytes, with MD5-derived
        // file names.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024) // 50 Mb
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

    public static void displayImage(String url, ImageView imageView, int emptyImage)
    {
        // Uses the platform progress_horizontal drawable while loading, and emptyImage for both
        // the empty and the failure case.
        displayImage(url, imageView, android.R.drawable.progress_horizontal, emptyImage, emptyImage);
    }

    public static void displayImage(String url, ImageView imageView, int loadingImage, int emptyImage, int failImage)
    {
        // A null or empty URL never reaches the loader; the view gets failImage directly, not
        // emptyImage.
        if (url == null || url.length() == 0)
        {
            imageView.setImageResource(failImage);
        } else if (url.startsWith("file://"))
            ImageLoader.getInstance().displayImage(url, imageView, getDisplayImageOptions(loadingImage, emptyImage, failImage));
        else
            ImageLoader.getInstance().displayImage(url, imageView, getDisplayImageOptions(loadingImage, emptyImage, failImage));
    }

    /**
     * Builds a fresh options object per call, caching in memory and on disk and honouring EXIF
     * orientation.
     */
    private static DisplayImageOptions getDisplayImageOptions(int loadingImage, int emptyImage, int failImage)
    {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .showImageOnLoading(loadingImage)
                .showImageForEmptyUri(emptyImage)
                .showImageOnFail(failImage);
        return builder.build();
    }
}
