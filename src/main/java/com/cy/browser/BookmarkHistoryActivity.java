/*
 * Hosts one list screen, bookmarks or history as chosen by the boolean type extra, and returns the
 * URL the user picks to the caller. If the app is not ready it sends the user to the splash screen
 * and closes instead. When the storage-permission request with code 5000 comes back granted, it
 * sets up storage paths and the database helpers and then refreshes the list.
 */
package com.cy.browser;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.cy.browser.database.ActivityBridge;
import com.cy.browser.database.AdBlockDbHelper;
import com.cy.browser.utils.AppConfig;
import com.cy.browser.utils.BrowserUtils;
import com.cy.browser.utils.ConfigPreferences;
import com.cy.browser.view.BookmarkHistoryScreen;
import com.tormetra.publiccode.noveltranscode.db.NovelTranscodeHelper;
import com.tormetra.publiccode.noveltranscode.db.NovelTranscodeManager;
import com.tormetra.publiccode.util.AppUtils;
import com.tormetra.publiccode.util.CaptchaManager;
import com.tormetra.publiccode.util.PermissionUtils;
import com.tormetra.publiccode.util.StorageConfig;

import java.io.File;

import org.adblockplus.libadblockplus.R;

import sdk.common.core.db.SdkBridge;
import sdk.common.core.db.SdkManager;

public class BookmarkHistoryActivity extends RootActivity {
    private FrameLayout container;
    private BookmarkHistoryScreen screen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Until AppConfig.isReady is set, the splash activity is started instead and nothing else
        // in onCreate runs.
        if (!AppConfig.isReady) {
            AppUtils.startActivitySafely(this, new Intent(this, SplashActivity.class));
            finish();
            return;
        }
        Intent intent = getIntent();
        int mypostion = intent.getIntExtra("position", 0);
        boolean isbookmark = intent.getBooleanExtra("type", false);//true 表示书签，false表示历史
        // The screen's last argument is true for history; it gets the negation of the bookmark
        // flag.
        screen = new BookmarkHistoryScreen(this, new ResultCallback() {
            @Override
            public void onResult(String url) {
                Intent intent = new Intent();
                Bundle mBundle = new Bundle();
                mBundle.putString("result", url);
                intent.putExtras(mBundle);
                // The picked URL goes back under the key "result" with result code 90, and the
                // screen closes with a slide-out animation.
                setResult(90, intent);
                finish();
                overridePendingTransition(0, R.anim.push_bottom_out);
            }
        }, mypostion, !isbookmark);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        container = findViewById(R.id.root_layout);
        container.addView(screen, params);
        RelativeLayout backLayout = findViewById(R.id.backLay);
        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView titleText = findViewById(R.id.title_title_tv);
        titleText.setVisibility(View.VISIBLE);
        if (isbookmark) {
            titleText.setText(getString(R.string.bookmark));
        } else {
            titleText.setText(getString(R.string.zuji));
        }
    }

    /**
     * Called by the list screen with the URL the user chose.
     */
    public interface ResultCallback {
        void onResult(String url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_bookmark_history;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only request code 5000 is handled here; other codes go to the superclass.
        if (requestCode == 5000) {
            String message = "onActivityResult：" + requestCode;
            // If storage permission is still missing, nothing is set up and the list is not
            // refreshed.
            if (!BrowserUtils.hasStoragePermission(this, PermissionUtils.storagePermissions)) {
                return;
            }
            BrowserUtils.loadCachedData(this);
            ConfigPreferences.setManualStoragePermission(this, true);
            //初始化一下路径
            if (AppUtils.isDownloadFolderExists(this)) {
                StorageConfig.rootDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator;
                AppConfig.storageRoot = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator;
            } else {
                StorageConfig.rootDir = Environment.getExternalStorageDirectory() + File.separator;
                AppConfig.storageRoot = Environment.getExternalStorageDirectory() + File.separator;
            }
            AppConfig.metaPackageName = getPackageName();
            // Download and cache paths are the storage root plus the brand name, e.g. a root of
            // /sdcard/Download/ becomes /sdcard/Download/<brandName>/.
            AppConfig.downloadDir = AppConfig.storageRoot + AppConfig.brandName + File.separator;
            AppConfig.cacheDir = AppConfig.storageRoot + AppConfig.brandName + File.separator;
            StorageConfig.cacheDirPath = AppConfig.storageRoot + AppConfig.brandName + File.separator;
            BrowserUtils.registerAppInfo(this);
            // The database bridges and helpers are set up after the paths, followed by captcha
            // storage and the legacy-data merge.
            ActivityBridge.init(this);
            AdBlockDbHelper.init(new ActivityBridge(this));
            NovelTranscodeHelper.init(this);
            NovelTranscodeManager.setHelper(new NovelTranscodeHelper(this));
            SdkBridge.init(this);
            SdkManager.setBridge(new SdkBridge(this));
            AdBlockDbHelper.init(new ActivityBridge(this));
            CaptchaManager.initRecordStore(this);
            BrowserUtils.mergeLegacyData(this);
            // Marks the application as initialized, then reloads the list so it can show data from
            // the newly opened stores.
            BrowserApplication.initialized = true;
            //重新加载页面
            screen.refreshAdapter();
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
