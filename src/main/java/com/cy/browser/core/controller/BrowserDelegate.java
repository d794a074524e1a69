package com.cy.browser.core.controller;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.cy.browser.event.VideoTaskEvent;

/**
 * What BrowserActivity hands on to the controller: its lifecycle, keys, touches, results, the
 * launch and later intents, and the storage and video events it receives.
 */
public interface BrowserDelegate {

    void onCreate();

    void onDestroy();

    void onPause();

    void onResume();

    void onSaveInstanceState(Bundle outState);

    void onActivityResult(int requestCode, int resultCode, Intent intent);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    boolean onKeyDown(int keyCode, KeyEvent event);

    boolean dispatchTouchEvent(MotionEvent ev);

    void onConfigChanged(Configuration newConfig);

    void onLaunchIntent(Intent intent);

    void handleIntent(Intent intent);

    void reloadDatabases();

    void onSaveState(Bundle currentState);

    void refreshView();

    void refreshMainView();

    void loadTabUrl(String url);

    void onDownloadVideo(VideoTaskEvent videoTaskEvent);

    void onPhotoPicked();

    void onVideoPicked();

    void onFilePicked();

    void onStorageDenied();
}
