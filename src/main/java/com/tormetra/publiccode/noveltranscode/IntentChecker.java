/*
 * Allows a URL unless AppConfigStore marks its host as blocked; any exception while extracting or
 * checking the host also allows it.
 */
package com.tormetra.publiccode.noveltranscode;

import android.content.Context;

import com.tormetra.publiccode.util.AppConfigStore;
import com.tormetra.publiccode.util.AppUtils;

public class IntentChecker {
    public static boolean canOpen(Context context, String url){
        try{
            String host = AppUtils.getHostFromUrl(url);
            return !AppConfigStore.isDomainBlocked(context, host);
        }catch (Exception ignored){}
        return true;
    }
}
