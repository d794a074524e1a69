package sdk.common.core.db;

import android.content.Context;

/**
 * Database bridge of the common SDK module, rebuilt by BrowserActivity whenever the storage root
 * changes and handed to SdkManager.
 */
public class SdkBridge {

    private static Context appContext;
    private final Context context;

    public SdkBridge(Context context) {
        this.context = context.getApplicationContext();
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }
}
