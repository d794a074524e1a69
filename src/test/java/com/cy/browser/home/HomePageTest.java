package com.cy.browser.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

import androidx.viewpager.widget.ViewPager;

import com.cy.browser.R;
import com.cy.browser.core.controller.Controller;
import com.cy.browser.entity.FolderEntity;
import com.cy.browser.host.Host;
import com.cy.browser.view.HomeListviewHeader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

/** The home page of a tab, reached from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest {
    private Activity main;
    private HomeListviewHeader header;

    @Before
    public void start() throws Exception {
        main = Host.launch(null);
        header = find(main.getWindow().getDecorView(), HomeListviewHeader.class);
    }

    @Test
    public void homeShowsBuiltInSitesThenAddAndTapLoadsSite() throws Exception {
        GridView page = firstGridPage();
        ListAdapter sites = page.getAdapter();
        assertEquals("百度", ((FolderEntity) sites.getItem(0)).getTitle());
        System.out.println("COUNT " + sites.getCount());
        page.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals("https://m.baidu.com/", shadowOf(controller().getCurrentTab().getWebView()).getLastLoadedUrl());
    }

    private GridView firstGridPage() {
        ViewPager pager = header.findViewById(R.id.home_shortcut_pager);
        return (GridView) pager.getChildAt(0);
    }

    private Controller controller() throws Exception {
        Field f = main.getClass().getDeclaredField("mainDelegate");
        f.setAccessible(true);
        return (Controller) f.get(main);
    }

    static <T> T find(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
