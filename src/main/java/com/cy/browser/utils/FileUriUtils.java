/*
 * Builds URIs for local files so other apps can open them: on Android N and later through a
 * FileProvider with URI grants on the intent, below N as plain file URIs.
 */
package com.cy.browser.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * 파일 시스템과 관련된 Uri 정보 및 작업을 위한 유틸리티 클래스
 */
public class FileUriUtils {
    /**
     * Intent 개체에 파일 Uri 결합
     *
     * @param modes     permission modes
     */
    public static Intent attachFileToIntent(Context context, Intent intent, String mimeType, File localFile, boolean modes) {
        // A content URI needs read permission granted, plus write when modes is true; the older
        // file URI path adds no grant flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setDataAndType(getFileUri(context, localFile), mimeType);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (modes) {
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        } else {
            intent.setDataAndType(Uri.fromFile(localFile), mimeType);
        }
        return intent;
    }

    public static Uri getFileUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return getProviderUri(context, file);
        } else {
            return Uri.fromFile(file);
        }
    }

    /**
     * FileProvider를 사용하여 URI 컨텐트 객체를 가져옵니다.
     */
    public static Uri getProviderUri(Context context, File file) {
        // The authority is the package name plus ".fileprovider", so a FileProvider with exactly
        // that authority must be declared or the call throws.
        return FileProvider.getUriForFile(context,
                context.getPackageName() + ".fileprovider", file);
    }
}
