/*
 * Runs file downloads on a pool of three threads and keeps two concurrent maps keyed by url: tasks
 * holds each known entity, and runTokens holds the token of the run that currently owns that url.
 * addTask and resumeTask both call run, which puts a new token and queues a worker. The worker
 * resumes from the file already on disk through an HTTP Range request and compares its token after
 * every chunk. pauseTask, clearTasks and onDestroy stop a download only by removing its token, so
 * the worker quits quietly at its next chunk and leaves the partial file for a later resume.
 * Entities are changed both by callers and by worker threads.
 */
package com.tc.lib.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaScannerConnection;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cy.browser.utils.AppConfig;
import com.tc.lib.entity.DownloadEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import appbase.core.common.db.DownloadDao;
import appbase.core.common.db.DownloadDbHelper;

/**
 * Fetches file downloads over HTTP into the download folder (AppConfig.downloadDir), three at a
 * time. Progress and state go to the download database; a finished file moves to the finished
 * downloads, is handed to the media scanner and announced with the local broadcast
 * "MY_NEW_LIFEFORM" (filename, filepath, filetype); a failure is shown as a toast and kept as a
 * failed download.
 */
public class DownloadService extends Service {
    private static final String CHANNEL_ID = "download";

    private final DownloadBinder binder = new DownloadBinder();
    /**
     * A fourth run waits in the queue until a thread is free, but its token is already present, so
     * isDownloading reports true for it.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The downloads this service holds (running or paused), by url. */
    private final Map<String, DownloadEntity> tasks = new ConcurrentHashMap<>();
    /** The run token of each running download; a run whose token was removed stops. */
    private final Map<String, Object> runTokens = new ConcurrentHashMap<>();

    public class DownloadBinder extends Binder {
        public DownloadService getService() {
            return DownloadService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * On Android 8 and later this makes a low-importance channel and puts the service in the
     * foreground with notification id 1; START_NOT_STICKY means the system does not restart the
     * service after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "下载", NotificationManager.IMPORTANCE_LOW));
            Notification notification = new Notification.Builder(this, CHANNEL_ID)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setContentTitle("正在下载")
                    .build();
            startForeground(1, notification);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Tokens are cleared before the interrupt, so each worker fails its token check, including
        // the check in the catch block, and exits without marking its download as failed.
        runTokens.clear();
        executor.shutdownNow();
        super.onDestroy();
    }

    /**
     * Returns null when the database is not available; every caller then skips the database write
     * and the download still runs.
     */
    private DownloadDao getDao(Context context) {
        SQLiteDatabase db = DownloadDbHelper.getInstance(context).getDatabase();
        return db == null ? null : new DownloadDao(db, context);
    }

    /** Adds the download to the running list and starts it (again, if it was already held). */
    public void addTask(DownloadEntity entity, Context context) {
        if (entity == null || entity.Url == null) {
            return;
        }
        // Drops the token of any earlier run for this url so that run stops at its next chunk; the
        // file is then deleted so that the new run finds no bytes on disk and starts from byte 0
        // without a Range header.
        runTokens.remove(entity.Url);
        entity.ifPause = 0;
        entity.state = DownloadEntity.STATE_DOWNLOADING;
        entity.downloadSize = 0;
        entity.totalSize = 0;
        File file = new File(AppConfig.downloadDir, entity.FileName);
        if (file.exists()) {
            file.delete();
        }
        DownloadDao dao = getDao(context);
        if (dao != null) {
            dao.insertDownload(entity);
        }
        tasks.put(entity.Url, entity);
        run(entity, context.getApplicationContext());
    }

    /** True while any download is running. */
    public boolean isDownloading() {
        return !runTokens.isEmpty();
    }

    /** True when this service holds the download, running or paused. */
    public boolean isTaskActive(DownloadEntity entity) {
        return entity != null && tasks.containsKey(entity.Url);
    }

    /** Continues a paused download where it stopped. */
    public void resumeTask(DownloadEntity entity, Context context) {
        // The held entity is preferred so that the caller and the worker change the same object;
        // when none is held, for example after clearTasks, the caller's copy becomes the held one.
        DownloadEntity held = tasks.get(entity.Url);
        if (held == null) {
            tasks.put(entity.Url, entity);
            held = entity;
        }
        // A url that already has a token is running, and starting it again would make a second
        // worker append to the same file.
        if (runTokens.containsKey(held.Url)) {
            return;
        }
        held.ifPause = 0;
        held.state = DownloadEntity.STATE_DOWNLOADING;
        // The caller's copy is cleared as well, because it may be a different object from the held
        // one.
        entity.ifPause = 0;
        DownloadDao dao = getDao(context);
        if (dao != null) {
            dao.updateDownload(held);
        }
        run(held, context.getApplicationContext());
    }

    /** Stops the download; what was fetched is kept for resumeTask. */
    public void pauseTask(DownloadEntity entity, Context context) {
        // Only the token is removed: the worker returns at its next chunk, state stays at
        // downloading and the partial file stays, so resumeTask continues with a Range request.
        entity.ifPause = 1;
        runTokens.remove(entity.Url);
        DownloadEntity held = tasks.get(entity.Url);
        if (held != null) {
            held.ifPause = 1;
            DownloadDao dao = getDao(context);
            if (dao != null) {
                dao.updateDownload(held);
            }
        }
    }

    /** Stops every download and forgets them (the download folder or database changed). */
    public void clearTasks() {
        // Workers stop at their next chunk; because the entities are dropped, a later resumeTask
        // adopts the caller's copy.
        runTokens.clear();
        tasks.clear();
    }

    private void run(DownloadEntity entity, Context context) {
        // Ownership is tested by reference, so a fresh object per run lets an old worker tell that
        // a later run has taken over the same url.
        Object token = new Object();
        runTokens.put(entity.Url, token);
        executor.execute(() -> {
            File dir = new File(AppConfig.downloadDir);
            File file = new File(dir, entity.FileName);
            DownloadDao dao = getDao(context);
            HttpURLConnection connection = null;
            try {
                if (!dir.exists() && !dir.mkdirs()) {
                    throw new IOException("cannot create " + dir);
                }
                // The resume point is the length of the file on disk: with 1,000,000 bytes present
                // the request carries "Range: bytes=1000000-".
                long from = file.exists() ? file.length() : 0L;
                connection = (HttpURLConnection) new URL(entity.Url).openConnection();
                connection.setConnectTimeout(30 * 1000);
                connection.setReadTimeout(60 * 1000);
                connection.setInstanceFollowRedirects(true);
                if (from > 0) {
                    connection.setRequestProperty("Range", "bytes=" + from + "-");
                }
                int code = connection.getResponseCode();
                if (code >= 400) {
                    throw new IOException("HTTP " + code);
                }
                // Bytes are appended only on a 206 reply; a 200 means the server sent the whole
                // file, so the file is rewritten from its start and the count restarts at 0.
                boolean append = from > 0 && code == HttpURLConnection.HTTP_PARTIAL;
                entity.downloadSize = append ? from : 0L;
                long length = connection.getContentLengthLong();
                // Content-Length covers only the remaining part: 4,000,000 remaining after
                // 1,000,000 present gives 5,000,000. An unknown length (-1) gives 0.
                entity.totalSize = length > 0 ? length + entity.downloadSize : 0L;
                long lastSaved = 0;
                try (InputStream in = connection.getInputStream();
                     OutputStream out = new FileOutputStream(file, append)) {
                    byte[] buffer = new byte[16 * 1024];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        // The check comes before the write, so a run that has been paused or
                        // replaced writes no further bytes and leaves the maps to whichever run
                        // owns the url now.
                        if (runTokens.get(entity.Url) != token) {
                            return;
                        }
                        out.write(buffer, 0, n);
                        entity.downloadSize += n;
                        long now = System.currentTimeMillis();
                        // Progress is saved at most once every 500 ms; because lastSaved starts at
                        // 0, the first chunk is saved at once.
                        if (dao != null && now - lastSaved > 500L) {
                            lastSaved = now;
                            dao.updateDownload(entity);
                        }
                    }
                }
                if (runTokens.get(entity.Url) != token) {
                    return;
                }
                runTokens.remove(entity.Url);
                tasks.remove(entity.Url);
                // The final size is read from the file on disk rather than from the header, so it
                // is right even when the length was unknown.
                entity.totalSize = file.length();
                entity.downloadSize = entity.totalSize;
                entity.filePath = file.getAbsolutePath();
                entity.state = DownloadEntity.STATE_DONE;
                if (dao != null) {
                    dao.finishDownload(entity);
                }
                MediaScannerConnection.scanFile(context, new String[]{entity.filePath}, null, null);
                // The broadcast is posted to the main thread and always sends filetype 0.
                mainHandler.post(() -> {
                    Intent done = new Intent("MY_NEW_LIFEFORM");
                    done.putExtra("filename", entity.FileName);
                    done.putExtra("filepath", entity.filePath);
                    done.putExtra("filetype", 0);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(done);
                });
            } catch (Exception e) {
                e.printStackTrace();
                // A failure is reported only while this run still owns the url; a run stopped by
                // pause or shutdown that then fails exits silently. The partial file is kept, but
                // the entity is dropped from tasks.
                if (runTokens.get(entity.Url) != token) {
                    return;
                }
                runTokens.remove(entity.Url);
                tasks.remove(entity.Url);
                entity.state = DownloadEntity.STATE_FAILED;
                if (dao != null) {
                    dao.updateDownload(entity);
                }
                mainHandler.post(() -> Toast.makeText(context, entity.FileName + " 下载失败", Toast.LENGTH_SHORT).show());
            } finally {
                // Runs on every path, including the early returns after a pause, so each run frees
                // its connection.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        });
    }
}
