package com.cy.browser.utils;

import android.content.Context;

import com.tormetra.publiccode.util.Md5Utils;

/**
 * Cloud sync of the signed-in user's bookmarks: remembers whether local bookmarks changed since the
 * last sync, and signs the user's requests.
 */
public class SyncManager {
    private static SyncManager instance;
    /**
     * False once local bookmarks changed after the last sync.
     */
    private boolean synced = true;
    private boolean autoSync = true;

    public static synchronized SyncManager getInstance() {
        if (instance == null) {
            instance = new SyncManager();
        }
        return instance;
    }

    public void setAutoSync(boolean autoSync) {
        this.autoSync = autoSync;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    /**
     * The sync request of the server is not part of the app's code yet; until it is, a sync only
     * marks the local bookmarks as handed over.
     */
    public void startSync() {
        synced = true;
        autoSync = true;
    }

    /**
     * from 1 is the bookmark screen's sync button, which sent the user to sign in first: its sync
     * runs now.
     */
    public void syncAfterLogin(int loginState, Object data, Context context, int from) {
        if (from == 1 || !synced) {
            startSync();
        }
    }

    /**
     * Sign of a sign-in request: MD5 of the user id and the user type (1 WeChat, 2 QQ).
     */
    public String createSign(String uid, String userType) {
        return Md5Utils.md5Hex(uid + userType);
    }
}
