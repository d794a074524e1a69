package download.core.data.db;

import android.content.Context;

import appbase.core.common.db.DownloadDbHelper;

/**
 * The download database under the name the controller uses (getInstance(context).getDatabase());
 * see DownloadDbHelper.
 */
public class ResourceManager extends DownloadDbHelper {
    private ResourceManager(Context context) {
        super(context);
    }
}
