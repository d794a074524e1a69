package appbase.core.common.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The newest app version the server announced: its name and whether updating is offered (flag 1).
 * Nothing is stored until the server has told; then the flag reads 0 and the name "".
 */
public class VersionChecker {

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public static int getUpdateFlag(Context context) {
        return getPrefs(context).getInt("update_flag", 0);
    }

    public static String getLatestVersionName(Context context) {
        return getPrefs(context).getString("latest_version_name", "");
    }
}
