/*
 * Keeps three tables of the download database in step with the download code: file downloads in
 * progress (filedownlog), finished file downloads (filedownloaded) and video tasks (videotask).
 * Every public method is synchronized on the DAO, so calls from several threads reach the shared
 * SQLiteDatabase one at a time. Writes go through execSQL with bound arguments, and reads go
 * through readRows, which maps each cursor row with a lambda. A file download moves between tables
 * through finishDownload, which deletes its running row and adds a finished one. A failed read
 * returns the rows mapped before the error.
 */
package appbase.core.common.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.media.cache.model.VideoTaskItem;
import com.tc.lib.entity.DownloadEntity;
import com.tc.lib.entity.FileDownLogEntity;
import com.tc.lib.entity.FileDownloadedEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * Reads and writes the download database (DownloadDbHelper): file downloads still running, finished
 * file downloads and video download tasks. Errors are printed and give empty results.
 */
public class DownloadDao {
    /** getDownloads: the finished file downloads. */
    public static final int FINISHED = 0;
    /** getDownloads: the file downloads not finished yet (waiting, running, paused or failed). */
    public static final int UNFINISHED = 3;

    /**
     * Supplied by the caller and never closed here.
     */
    private final SQLiteDatabase database;

    public DownloadDao(SQLiteDatabase database, Context ctx) {
        this.database = database;
    }

    // ---- file downloads ----

    /** Adds the download to the running list, or replaces the row of the same url. */
    public synchronized void insertDownload(DownloadEntity entity) {
        try {
            // REPLACE relies on url being UNIQUE in filedownlog. An existing row with that url is
            // deleted and a new one inserted, so its id changes and every column is overwritten.
            database.execSQL("REPLACE INTO filedownlog(url, filename, totalsize, downloadsize, ifpause, connecttype, downloadtype, state, time) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    new Object[]{entity.Url, entity.FileName, entity.totalSize, entity.downloadSize, entity.ifPause,
                            entity.connectType, entity.downloadType, entity.state, entity.time});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Writes the download's progress and state. */
    public synchronized void updateDownload(DownloadEntity entity) {
        try {
            // Only the row with the entity's url changes; when there is none, nothing is written
            // and no error is raised. connecttype, downloadtype and time keep their stored values.
            database.execSQL("UPDATE filedownlog SET filename=?, totalsize=?, downloadsize=?, ifpause=?, state=? WHERE url=?",
                    new Object[]{entity.FileName, entity.totalSize, entity.downloadSize, entity.ifPause, entity.state, entity.Url});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Sets the pause flag and, when known, the network the task is for (Wi-Fi 0, else 1). */
    public synchronized void updateState(int ifPause, String url, Boolean isWifi) {
        try {
            // A null isWifi leaves connecttype as stored. Otherwise true writes 0 and false writes
            // 1; for example, updateState(1, url, false) sets ifpause 1 and connecttype 1.
            if (isWifi == null) {
                database.execSQL("UPDATE filedownlog SET ifpause=? WHERE url=?", new Object[]{ifPause, url});
            } else {
                database.execSQL("UPDATE filedownlog SET ifpause=?, connecttype=? WHERE url=?",
                        new Object[]{ifPause, isWifi ? 0 : 1, url});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Moves a done download from the running list to the finished ones. */
    public synchronized void finishDownload(DownloadEntity entity) {
        try {
            // The delete goes by url, but in filedownloaded only filepath is UNIQUE. The REPLACE
            // below therefore overwrites an earlier finished download saved to the same path, even
            // one from another url. Its time is the finish time, which FINISHED sorts by.
            database.execSQL("DELETE FROM filedownlog WHERE url=?", new Object[]{entity.Url});
            database.execSQL("REPLACE INTO filedownloaded(url, filename, filepath, filesize, time) VALUES (?, ?, ?, ?, ?)",
                    new Object[]{entity.Url, entity.FileName, entity.filePath, entity.totalSize, System.currentTimeMillis()});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the running row only; the partly downloaded file is left to the caller, and the
     * activity deletes it itself.
     */
    public synchronized void deleteDownload(String url) {
        try {
            database.execSQL("DELETE FROM filedownlog WHERE url=?", new Object[]{url});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finished rows are keyed by path, not url, matching the UNIQUE filepath column; a path with
     * no row changes nothing.
     */
    public synchronized void deleteDownloaded(String filePath) {
        try {
            database.execSQL("DELETE FROM filedownloaded WHERE filepath=?", new Object[]{filePath});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * FINISHED gives the finished downloads (newest first, filePath set, state done); UNFINISHED
     * the ones still running, paused or failed (oldest first).
     */
    public synchronized ArrayList<DownloadEntity> getDownloads(int which) {
        // Any value other than FINISHED reads the running table, so UNFINISHED itself is never
        // compared.
        if (which == FINISHED) {
            return readRows("SELECT url, filename, filepath, filesize, time FROM filedownloaded ORDER BY time DESC", c -> {
                DownloadEntity entity = new DownloadEntity(c.getString(0));
                entity.FileName = c.getString(1);
                entity.filePath = c.getString(2);
                entity.totalSize = c.getLong(3);
                // A finished row stores only one size, so the downloaded size is set equal to the
                // total and progress reads as complete.
                entity.downloadSize = entity.totalSize;
                entity.time = c.getLong(4);
                // filedownloaded has no state column, so every finished row is reported as done.
                entity.state = DownloadEntity.STATE_DONE;
                return entity;
            });
        }
        // Ordered by time ascending, so the oldest download comes first.
        return readRows("SELECT url, filename, totalsize, downloadsize, ifpause, connecttype, downloadtype, state, time FROM filedownlog ORDER BY time", c -> {
            DownloadEntity entity = new DownloadEntity(c.getString(0));
            entity.FileName = c.getString(1);
            entity.totalSize = c.getLong(2);
            entity.downloadSize = c.getLong(3);
            entity.ifPause = c.getInt(4);
            entity.connectType = c.getInt(5);
            entity.downloadType = c.getInt(6);
            entity.state = c.getInt(7);
            entity.time = c.getLong(8);
            return entity;
        });
    }

    public synchronized List<FileDownLogEntity> getDownloadLogs() {
        // Same columns as the running query, but returned as raw FileDownLogEntity rows with no
        // ORDER BY. insertDownloadLogs writes such a list back.
        return readRows("SELECT url, filename, totalsize, downloadsize, ifpause, connecttype, downloadtype, state, time FROM filedownlog", c -> {
            FileDownLogEntity entity = new FileDownLogEntity();
            entity.url = c.getString(0);
            entity.filename = c.getString(1);
            entity.totalsize = c.getLong(2);
            entity.downloadsize = c.getLong(3);
            entity.ifpause = c.getInt(4);
            entity.connecttype = c.getInt(5);
            entity.downloadtype = c.getInt(6);
            entity.state = c.getInt(7);
            entity.time = c.getLong(8);
            return entity;
        });
    }

    public synchronized void insertDownloadLogs(List<FileDownLogEntity> logs) {
        try {
            // There is no transaction: an error ends the loop with the earlier rows already
            // written. A row whose url exists replaces the stored one.
            for (FileDownLogEntity entity : logs) {
                database.execSQL("REPLACE INTO filedownlog(url, filename, totalsize, downloadsize, ifpause, connecttype, downloadtype, state, time) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                        new Object[]{entity.url, entity.filename, entity.totalsize, entity.downloadsize, entity.ifpause,
                                entity.connecttype, entity.downloadtype, entity.state, entity.time});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized ArrayList<FileDownloadedEntity> getDownloadedFiles() {
        // Finished rows as stored, unordered; insertDownloadedFiles takes such a list back.
        return readRows("SELECT url, filename, filepath, filesize, time FROM filedownloaded", c -> {
            FileDownloadedEntity entity = new FileDownloadedEntity();
            entity.url = c.getString(0);
            entity.filename = c.getString(1);
            entity.filepath = c.getString(2);
            entity.filesize = c.getLong(3);
            entity.time = c.getLong(4);
            return entity;
        });
    }

    public synchronized void insertDownloadedFiles(ArrayList<FileDownloadedEntity> files) {
        try {
            for (FileDownloadedEntity entity : files) {
                // Each REPLACE is keyed on filepath. As in insertDownloadLogs, an error stops the
                // loop after the rows already written.
                database.execSQL("REPLACE INTO filedownloaded(url, filename, filepath, filesize, time) VALUES (?, ?, ?, ?, ?)",
                        new Object[]{entity.url, entity.filename, entity.filepath, entity.filesize, entity.time});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ---- video download tasks ----

    /** Adds the task, or replaces the row of the same url. */
    public synchronized void insertTask(VideoTaskItem item) {
        try {
            // REPLACE is keyed on url, the UNIQUE column of videotask; the twelve values are bound
            // in the order of the column list.
            database.execSQL("REPLACE INTO videotask(url, filename, taskstate, ifpause, connecttype, downloadsize, totalsize, percent, firsttimestamp, downloadtime, orientation, filepath) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                    new Object[]{item.getUrl(), item.getFileName(), item.getTaskState(), item.getIfPause(),
                            item.getConnectType(), item.getDownloadSize(), item.getTotalSize(), item.getPercent(),
                            item.getFirstTimestamp(), item.getDownloadTime(), item.getFullScreenOrientation(),
                            item.getFilePath()});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized void saveVideoTasks(ArrayList<VideoTaskItem> items) {
        // Each insertTask call catches its own error, so one failing item doesn't stop the rest.
        // The nested synchronized call re-enters the lock this method already holds.
        for (VideoTaskItem item : items) {
            insertTask(item);
        }
    }

    /** Writes the task's state, progress and file. */
    public synchronized void updateTask(VideoTaskItem item) {
        try {
            // Every column but url is overwritten from the item; when no row has the url, nothing
            // changes.
            database.execSQL("UPDATE videotask SET filename=?, taskstate=?, ifpause=?, connecttype=?, downloadsize=?, totalsize=?, percent=?, firsttimestamp=?, downloadtime=?, orientation=?, filepath=? WHERE url=?",
                    new Object[]{item.getFileName(), item.getTaskState(), item.getIfPause(), item.getConnectType(),
                            item.getDownloadSize(), item.getTotalSize(), item.getPercent(), item.getFirstTimestamp(),
                            item.getDownloadTime(), item.getFullScreenOrientation(), item.getFilePath(), item.getUrl()});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Sets the pause flag and, when known, the network the task is for (Wi-Fi 0, else 1). */
    public synchronized void updateVideoState(int ifPause, String url, Boolean isWifi) {
        try {
            if (isWifi == null) {
                // Same rule as updateState, applied to videotask.
                database.execSQL("UPDATE videotask SET ifpause=? WHERE url=?", new Object[]{ifPause, url});
            } else {
                database.execSQL("UPDATE videotask SET ifpause=?, connecttype=? WHERE url=?",
                        new Object[]{ifPause, isWifi ? 0 : 1, url});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** All video tasks, newest first. */
    public synchronized ArrayList<VideoTaskItem> getVideoTasks() {
        // Sorted by firsttimestamp descending, so the most recently started task comes first.
        return readRows("SELECT url, filename, taskstate, ifpause, connecttype, downloadsize, totalsize, percent, firsttimestamp, downloadtime, orientation, filepath FROM videotask ORDER BY firsttimestamp DESC", c -> {
            VideoTaskItem item = new VideoTaskItem(c.getString(0), 1);
            item.setFileName(c.getString(1));
            item.setTaskState(c.getInt(2));
            item.setIfPause(c.getInt(3));
            item.setConnectType(c.getInt(4));
            item.setDownloadSize(c.getLong(5));
            item.setTotalSize(c.getLong(6));
            item.setPercent(c.getFloat(7));
            item.setFirstTimestamp(c.getLong(8));
            item.setDownloadTime(c.getLong(9));
            item.setFullScreenOrientation(c.getInt(10));
            item.setFilePath(c.getString(11));
            return item;
        });
    }

    /**
     * The stored state of the url's task: 0 when there is none, -2 when it is done but its file is
     * gone.
     */
    public synchronized int getTaskState(String url) {
        // The cursor is closed in finally, including on the early returns below.
        Cursor c = null;
        try {
            c = database.rawQuery("SELECT taskstate, filepath FROM videotask WHERE url=?", new String[]{url});
            // Only the first match is read; url is UNIQUE in videotask, so there is at most one.
            if (c.moveToNext()) {
                int state = c.getInt(0);
                String path = c.getString(1);
                // Example: a task with state STATE_SUCCESS whose filepath was removed from storage
                // returns -2, so callers can tell a vanished file from a finished one. Any other
                // state is returned as stored.
                if (state == VideoTaskItem.STATE_SUCCESS && (path == null || !new File(path).exists())) {
                    return -2;
                }
                return state;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // Reached when no row matches or the query failed; both read as 0.
        return 0;
    }

    /**
     * Deletes only the row; the activity asks VideoDownloadManager.deleteTask first.
     */
    public synchronized void deleteVideoTask(String url) {
        try {
            database.execSQL("DELETE FROM videotask WHERE url=?", new Object[]{url});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** One item per row of the query, read by row; an error is printed and ends the list there. */
    private <T> ArrayList<T> readRows(String sql, Function<Cursor, T> row) {
        ArrayList<T> list = new ArrayList<>();
        Cursor c = null;
        try {
            // rawQuery gets no selection arguments, so the sql passed in must be complete; every
            // caller here passes a constant query.
            c = database.rawQuery(sql, null);
            while (c.moveToNext()) {
                list.add(row.apply(c));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally frees the cursor whether reading ended normally or by an
            // exception.
            if (c != null) {
                c.close();
            }
        }
        return list;
    }
}
