package com.cy.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The numeric ids written in the code find the resources aapt built under public.xml. */
@RunWith(RobolectricTestRunner.class)
public class ResourceTableTest {

    @Test
    public void numericIdsResolveToTheirResources() {
        Context context = RuntimeEnvironment.getApplication();
        FrameLayout host = new FrameLayout(context);
        // HomeListviewHeader inflates 2131493034 into itself and looks up 2131298559 in it.
        LayoutInflater.from(context).inflate(2131493034, host);
        assertNotNull(host.findViewById(2131298559));
        assertEquals("home_listview_header", context.getResources().getResourceEntryName(2131493034));
        // com.bytedance.gromore.R$string keeps AppCompat's string ids.
        assertEquals("abc_action_bar_home_description",
                context.getResources().getResourceEntryName(com.bytedance.gromore.R$string.abc_action_bar_home_description));
    }
}
