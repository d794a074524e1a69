package com.cy.browser.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

import org.adblockplus.libadblockplus.R;

/**
 * Glide wrappers that apply fixed request options before loading into an ImageView.
 */
public class ImageLoader {
    /**
     * URL, file and resource loads share the same options and differ only in source type.
     */
    public static void loadUrl(Context context, ImageView imageView, String imageUrl) {
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate();
        Glide.with(context).load(imageUrl).apply(options).into(imageView);
    }

    public static void loadFile(Context context, ImageView imageView, File file) {
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate();
        Glide.with(context).load(file).apply(options).into(imageView);
    }

    public static void loadResource(Context context, ImageView imageView, int resourceId) {
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate();
        Glide.with(context).load(resourceId).apply(options).into(imageView);
    }

    /**
     * Skips the load for a destroyed Activity, because Glide.with throws for one. Other context
     * types are not checked.
     */
    public static void loadWithPlaceholder(Context context, String url, ImageView target) {
        if ((context instanceof Activity) && BrowserUtils.isActivityDestroyed((Activity)context)) {
            return;
        }
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.news_item_cache_back);
        Glide.with(context).load(url)
                .apply(options)
                .into(target);
    }

    /**
     * Uses the same destroyed-Activity guard as loadWithPlaceholder, with a drawable option added
     * before the cache settings.
     */
    public static void loadWithFallback(Context context, String imageUrl, ImageView imageView) {
        if ((context instanceof Activity) && BrowserUtils.isActivityDestroyed((Activity)context)) {
            return;
        }
        RequestOptions options = new RequestOptions()
                .error(R.drawable.ddsad_23)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate();
        Glide.with(context).load(imageUrl).apply(options).into(imageView);
    }

}
