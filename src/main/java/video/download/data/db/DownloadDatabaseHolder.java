package video.download.data.db;

import android.content.Context;

import appbase.core.common.db.DownloadDbHelper;

/**
 * The download database under the name the browser screen uses (getInstance(context).getDatabase());
 * see DownloadDbHelper.
 */
public class DownloadDatabaseHolder extends DownloadDbHelper {
    private DownloadDatabaseHolder(Context context) {
        super(context);
    }
}
