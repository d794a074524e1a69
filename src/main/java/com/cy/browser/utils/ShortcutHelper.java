package com.cy.browser.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcelable;

import com.cy.browser.BrowserActivity;

import org.adblockplus.libadblockplus.R;

/**
 * Adds a launcher shortcut to BrowserActivity at most once, tracked by the "shortcut" flag in the
 * "config" preferences.
 */
public class ShortcutHelper {

    private Context context;

    public ShortcutHelper(Context context) {
        this.context = context;
    }

    private Intent createLauncherIntent(Context host) {
        final Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
        shortcutIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        return shortcutIntent.setClass(host, BrowserActivity.class);
    }

    /**
     * Some device brands and the "jinli" channel count as already having a shortcut, so no
     * broadcast is sent there. Otherwise the stored flag decides.
     */
    public boolean hasShortcut() {
        boolean result = false;
        if(AppConfig.isXiaomiDevice() || AppConfig.isHuaweiDevice() || AppConfig.isMeizuDevice() || AppConfig.getMetaData("UMENG_CHANNEL").equals("jinli")) {
                result = true;
        }
        if(!result) {
            SharedPreferences prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
            result = prefs.getBoolean("shortcut", false);
        }
        return result;
    }

    /**
     * The flag is set right after the broadcast, whether or not the launcher acted on it. Any
     * exception is swallowed and leaves the flag unset.
     */
    public void addShortcut(String name) {
        try {
            if (!hasShortcut()) {
                Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
                shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
                Parcelable iconResource = Intent.ShortcutIconResource.fromContext(
                        context.getApplicationContext(), R.drawable.app_icon);
                shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, iconResource);
                // false asks the launcher not to add a second copy.
                shortcut.putExtra("duplicate", false);
                Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(
                        context, R.drawable.app_icon);
                shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
                shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, createLauncherIntent(context));
                context.sendBroadcast(shortcut);
                markShortcutCreated();
            }
        } catch (Exception e) {
        }
    }

    /**
     * commit() writes synchronously, so the flag is stored before this returns.
     */
    public void markShortcutCreated() {
        SharedPreferences prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("shortcut", true).commit();
    }

}
