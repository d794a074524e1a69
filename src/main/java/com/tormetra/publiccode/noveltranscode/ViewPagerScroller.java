/*
 * A Scroller that ignores the duration callers ask for and runs every scroll over scrollDuration
 * milliseconds. applyTo swaps it into a ViewPager's private mScroller field by reflection, so page
 * changes on that pager use this timing.
 */
package com.tormetra.publiccode.noveltranscode;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

public class ViewPagerScroller extends Scroller {
    private int scrollDuration = 1500;

    public ViewPagerScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration argument is dropped; both startScroll overloads use scrollDuration.
        super.startScroll(startX, startY, dx, dy, scrollDuration);
    }

    public void applyTo(ViewPager viewPager) {
        try {
            // 通过反射替换 ViewPager 内部的 Scroller
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(viewPager, this);
            // Runs only after the field has been replaced, so if reflection fails the exception is
            // printed and the duration stays at 1500.
            setDuration(2000);// 设置切换的时间
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setDuration(int duration) {
        scrollDuration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, scrollDuration);
    }
}
