/*
 * Empties the app's internal cache directory and, when external storage is mounted, the external
 * cache directory, deleting each tree depth-first.
 */
package com.cy.browser.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 애플리케이션 캐시 클리닝 및 관리 유틸리티 클래스
 */
public class CacheCleaner {
    /**
     * 애플리케이션 캐시 파일을 정리합니다.
     *
     * @param context 캐시 디렉터리를 가져올 컨텍스트
     */
    @SuppressWarnings("ConstantConditions")
    public static void clearCache(Context context) {
        try {
            deleteRecursive(context.getCacheDir());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Separate try, so a failure on the internal cache still lets the external one be tried;
        // errors are only printed.
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                deleteRecursive(context.getExternalCacheDir());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Children go first because a non-empty directory cannot be deleted; the first failing child
     * stops the walk with false, and the root itself is also removed.
     */
    private static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory != null && fileOrDirectory.isDirectory()) {
            String[] strs = fileOrDirectory.list();
            for (int i = 0; i < strs.length; i++) {
                boolean value = deleteRecursive(new File(fileOrDirectory, strs[i]));
                if (!value)
                    return false;
            }
        }
        return fileOrDirectory.delete();
    }
}
