package video.download.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import appbase.core.common.db.DownloadDao;

/**
 * The video-task part of the download database under the name the browser screen uses
 * (getTaskState, insertTask, updateTask); see DownloadDao.
 */
public class VideoTaskStore extends DownloadDao {
    public VideoTaskStore(SQLiteDatabase database, Context ctx) {
        super(database, ctx);
    }
}
