package com.cy.browser.utils;

import appbase.core.common.db.DownloadDao;

/**
 * The download database access the controller opened, shared with the download screens; null
 * while the database could not be opened.
 */
public class DaoHolder {
    private static DownloadDao downloadDao;

    public static void setDownloadDao(DownloadDao dao) {
        downloadDao = dao;
    }

    public static DownloadDao getDownloadDao() {
        return downloadDao;
    }
}
