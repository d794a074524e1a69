package download.core.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * The download database access under the name the controller uses; see
 * appbase.core.common.db.DownloadDao.
 */
public class DownloadDao extends appbase.core.common.db.DownloadDao {
    public DownloadDao(SQLiteDatabase database, Context ctx) {
        super(database, ctx);
    }
}
