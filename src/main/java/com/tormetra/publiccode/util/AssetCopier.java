package com.tormetra.publiccode.util;

import android.content.Context;

import com.cy.browser.utils.FileUtils;

import java.io.File;

/**
 * Copies files from the app's assets into a directory, replacing older copies.
 */
public class AssetCopier {

    public static void copyAssets(Context context, String destDir, String... names) {
        for (String name : names) {
            try {
                FileUtils.writeStreamToFile(new File(destDir, name).getPath(),
                        context.getAssets().open(name));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
