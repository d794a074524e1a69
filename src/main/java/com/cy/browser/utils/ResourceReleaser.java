package com.cy.browser.utils;

import cn.jzvd.Jzvd;

/**
 * Frees what the browser screen leaves behind when it is destroyed: the video players it started.
 */
public class ResourceReleaser {

    public static void release() {
        Jzvd.releaseAllVideos();
    }
}
