/*
 * Gives ViewPager a huge page count and maps each page to a picture by remainder. It builds a
 * fresh ImageView for each page and removes that view when the pager drops the page.
 */
package com.tormetra.publiccode.noveltranscode.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner of reading-mode pictures; the pictures repeat so the banner can keep scrolling forward.
 */
public class BannerPagerAdapter extends PagerAdapter {
    private List<Integer> images = new ArrayList<>();
    private final Context context;

    public BannerPagerAdapter(List<Integer> images, Context context) {
        this.context = context;
        setImages(images);
    }

    public void setImages(List<Integer> images) {
        // Copies the list, so later changes by the caller don't alter the banner without another
        // setImages.
        this.images = new ArrayList<>(images);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // An empty list gives no pages; otherwise the count is effectively unbounded.
        return images.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // With 3 pictures, page 7 shows picture 7 % 3 = 1.
        imageView.setImageResource(images.get(position % images.size()));
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Treats every page as changed, so notifyDataSetChanged rebuilds the visible pages with
        // the new pictures.
        return POSITION_NONE;
    }
}
