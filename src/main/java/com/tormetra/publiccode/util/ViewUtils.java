/*
 * Each helper does nothing when handed a null view, so callers can pass views a layout may lack.
 * Image loading goes through Glide, tied to the given context.
 */
package com.tormetra.publiccode.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * Null-safe view helpers.
 */
public class ViewUtils {

    public static View inflateView(Context context, int layoutRes) {
        // With a null parent, the layout_ attributes of the layout's root are dropped; the caller
        // supplies layout params when it adds the view.
        return LayoutInflater.from(context).inflate(layoutRes, null);
    }

    public static void setVisibility(View view, int visibility) {
        // A null view and an unchanged visibility both leave the view untouched.
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    public static boolean isVisible(View view) {
        // A null view counts as not visible, and so do INVISIBLE and GONE.
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    public static void setImageRes(ImageView imageView, int resId) {
        if (imageView != null) {
            imageView.setImageResource(resId);
        }
    }

    /**
     * Loads a drawable (an animated loading icon) through Glide so GIFs play.
     */
    public static void setIconTint(ImageView imageView, Context context, int resId) {
        if (imageView != null) {
            Glide.with(context).load(resId).into(imageView);
        }
    }

    public static void loadImageUrl(Context context, String url, int placeholder, ImageView imageView) {
        if (imageView == null) {
            return;
        }
        // A placeholder of 0 means no placeholder resource, so Glide is called without one.
        if (placeholder != 0) {
            Glide.with(context).load(url).placeholder(placeholder).into(imageView);
        } else {
            Glide.with(context).load(url).into(imageView);
        }
    }

    public static void setText(TextView textView, CharSequence text) {
        if (textView != null) {
            textView.setText(text);
        }
    }

    public static void setTextColor(TextView textView, int color) {
        if (textView != null) {
            textView.setTextColor(color);
        }
    }
}
