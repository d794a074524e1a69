package com.cy.browser.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the &lt;meta-data&gt; entries of this app's manifest.
 */
public class MetaDataReader {
    private final Context context;

    public MetaDataReader(Context context) {
        this.context = context;
    }

    /**
     * The application's meta-data; an empty bundle when there is none.
     */
    public Bundle readBundle() {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                return info.metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return new Bundle();
    }
}
