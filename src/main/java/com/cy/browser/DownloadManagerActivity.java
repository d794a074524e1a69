/*
 * Builds one ListView from three sources read through DownloadDao: running file downloads,
 * finished file downloads and video tasks. rows mixes String section headers with DownloadEntity
 * and VideoTaskItem entries. reload rebuilds that list, and RowAdapter draws each entry according
 * to its type. reload runs on create, on resume, on the controller's refresh broadcast and from a
 * one-second Handler loop that continues only while some row is running. Redownload and delete act
 * through the controller broadcast, the bound DownloadService or VideoDownloadManager, then update
 * the tables and reload.
 */
package com.cy.browser;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.cy.browser.utils.AppConfig;
import com.cy.browser.utils.BrowserInitHelper;
import com.cy.browser.utils.BrowserUtils;
import com.cy.browser.utils.DaoHolder;
import com.cy.browser.utils.FileHelper;
import com.cy.browser.utils.FileUriUtils;
import com.media.cache.VideoDownloadManager;
import com.media.cache.model.VideoTaskItem;
import com.tc.lib.core.DownloadService;
import com.tc.lib.entity.DownloadEntity;
import com.tormetra.publiccode.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import appbase.core.common.db.DownloadDao;
import appbase.core.common.db.DownloadDbHelper;

/**
 * 下载管理: the file downloads and video caches still running, then the finished ones. A finished
 * row opens its file (videos in the full-screen player, APKs in the installer); a failed, paused or
 * finished row can be downloaded again; any row can be deleted with its file. Extra "result" 1
 * scrolls to the finished ones. The list follows the running downloads once a second.
 */
public class DownloadManagerActivity extends RootActivity {
    /**
     * Entries in display order: a header String, then its group's rows. Indexes here are the
     * adapter and list positions.
     */
    private final List<Object> rows = new ArrayList<>();
    /**
     * Null when neither DaoHolder nor the helper could supply a database; every use checks for it.
     */
    private DownloadDao downloadDao;
    private RowAdapter adapter;
    private ListView listView;
    private TextView emptyView;
    /**
     * Set while DownloadService is bound. delete uses it to pause a running download and skips the
     * pause while it is null.
     */
    private DownloadService.DownloadBinder downloadBinder;
    private final Handler refreshHandler = new Handler(Looper.getMainLooper());
    /**
     * Posted on the main looper, so reload and the list it changes always run on the UI thread.
     */
    private final Runnable refreshTask = this::reload;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            downloadBinder = (DownloadService.DownloadBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            downloadBinder = null;
        }
    };

    /** The controller's "cy.browser.core.controller.sendbroadrefreshui": a download started, paused or restarted. */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A receiver registered without a Handler runs on the main thread, so it can reload
            // directly.
            reload();
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_download_manager;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBaseViews();
        // Uses the shared DAO when there is one, else opens the download database itself. If that
        // fails too, downloadDao stays null and the list shows as empty.
        downloadDao = DaoHolder.getDownloadDao();
        if (downloadDao == null) {
            SQLiteDatabase db = DownloadDbHelper.getInstance(this).getDatabase();
            if (db != null) {
                downloadDao = new DownloadDao(db, this);
            }
        }
        listView = findViewById(R.id.download_list);
        emptyView = findViewById(R.id.download_empty);
        adapter = new RowAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> open(rows.get(position)));
        // BIND_AUTO_CREATE starts the service if needed, so delete can pause a running download
        // through it.
        bindService(new Intent(this, DownloadService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        // RECEIVER_NOT_EXPORTED limits the receiver to broadcasts from this app.
        ContextCompat.registerReceiver(this, refreshReceiver,
                new IntentFilter("cy.browser.core.controller.sendbroadrefreshui"), ContextCompat.RECEIVER_NOT_EXPORTED);
        reload();
        if (getIntent().getIntExtra("result", 0) == 1) {
            for (int i = 0; i < rows.size(); i++) {
                if (isFinished(rows.get(i))) {
                    // Example: with rows header, two running, header, finished, the first finished
                    // row is at 4. Selection 3 then puts the finished header at the top.
                    listView.setSelection(i - 1);
                    break;
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs again on every return to the screen, for example from the player or the installer,
        // so the list reflects the tables as they are now.
        reload();
    }

    @Override
    protected void onDestroy() {
        // Removing the pending refresh first keeps reload from running after the activity is
        // destroyed.
        refreshHandler.removeCallbacks(refreshTask);
        unregisterReceiver(refreshReceiver);
        try {
            unbindService(serviceConnection);
        } catch (Exception e) {
            // The service could not be bound.
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Done file downloads and successful video tasks count as finished; anything else, header
     * Strings included, doesn't.
     */
    private static boolean isFinished(Object row) {
        if (row instanceof DownloadEntity) {
            return ((DownloadEntity) row).state == DownloadEntity.STATE_DONE;
        }
        return row instanceof VideoTaskItem && ((VideoTaskItem) row).getTaskState() == VideoTaskItem.STATE_SUCCESS;
    }

    private static boolean isRunning(Object row) {
        if (row instanceof DownloadEntity) {
            DownloadEntity entity = (DownloadEntity) row;
            // A downloading row with the pause flag set doesn't count as running.
            return entity.state == DownloadEntity.STATE_DOWNLOADING && entity.ifPause == 0;
        }
        if (row instanceof VideoTaskItem) {
            int state = ((VideoTaskItem) row).getTaskState();
            // Any other video state, pending included, counts as running.
            return state != VideoTaskItem.STATE_SUCCESS && state != VideoTaskItem.STATE_ERROR
                    && state != VideoTaskItem.STATE_PAUSE;
        }
        return false;
    }

    /** Reads the lists again; while something runs, again in a second. */
    private void reload() {
        // Cancels the pending refresh first, so that reload, whatever called it, leaves at most
        // one refresh queued.
        refreshHandler.removeCallbacks(refreshTask);
        rows.clear();
        if (downloadDao != null) {
            List<Object> running = new ArrayList<>(downloadDao.getDownloads(DownloadDao.UNFINISHED));
            List<Object> finished = new ArrayList<>(downloadDao.getDownloads(DownloadDao.FINISHED));
            // Video tasks join the running or finished group by their state, after that group's
            // file downloads.
            for (VideoTaskItem item : downloadDao.getVideoTasks()) {
                (item.getTaskState() == VideoTaskItem.STATE_SUCCESS ? finished : running).add(item);
            }
            // A header with the group's count precedes each non-empty group, and empty groups get
            // no header. Example: two running files and one finished video give five rows: header,
            // two files, header, video.
            if (!running.isEmpty()) {
                rows.add("正在下载 (" + running.size() + ")");
                rows.addAll(running);
            }
            if (!finished.isEmpty()) {
                rows.add("已完成 (" + finished.size() + ")");
                rows.addAll(finished);
            }
            // Only the running group is checked. The loop re-arms itself through reload while any
            // row runs and stops once none does.
            for (Object row : running) {
                if (isRunning(row)) {
                    refreshHandler.postDelayed(refreshTask, 1000L);
                    break;
                }
            }
        }
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void open(Object row) {
        // Only finished rows open; clicks on other rows do nothing.
        if (!isFinished(row)) {
            return;
        }
        if (row instanceof DownloadEntity) {
            DownloadEntity entity = (DownloadEntity) row;
            File file = new File(entity.filePath);
            if (!file.exists()) {
                Toast.makeText(this, "文件已删除", Toast.LENGTH_SHORT).show();
                return;
            }
            // The name is lowercased once for the type checks and the extension lookup below.
            String name = entity.FileName.toLowerCase(Locale.ROOT);
            if (BrowserInitHelper.isApkFile(name)) {
                FileHelper.openApk(this, file);
            } else if (BrowserInitHelper.isVideoFile(name) || BrowserInitHelper.isAudioFile(name)) {
                VideoFullScreenPlayActivity.startFromDownload(this, entity, file.getAbsolutePath());
            } else {
                String extension = name.substring(name.lastIndexOf('.') + 1);
                String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                FileUriUtils.attachFileToIntent(this, intent, TextUtils.isEmpty(mimeType) ? "*/*" : mimeType, file, false);
                AppUtils.startActivitySafely(this, intent);
            }
        } else {
            VideoTaskItem item = (VideoTaskItem) row;
            // A successful task can still lose its file, so a null or missing path shows the
            // deleted toast instead of starting the player.
            if (item.getFilePath() == null || !new File(item.getFilePath()).exists()) {
                Toast.makeText(this, "文件已删除", Toast.LENGTH_SHORT).show();
                return;
            }
            VideoFullScreenPlayActivity.startFromTask(this, item, item.getFilePath());
        }
    }

    private static void ensureVideoDownloader() {
        // An empty cache root sends the video downloader through initialisation before any task
        // call is made.
        if (TextUtils.isEmpty(VideoDownloadManager.getInstance().getCacheRoot())) {
            BrowserInitHelper.initM3u8Downloader(null);
        }
    }

    /** File downloads go back to the controller, as its own "redownload" broadcast. */
    private void redownload(Object row) {
        if (row instanceof DownloadEntity) {
            DownloadEntity entity = (DownloadEntity) row;
            // A finished download loses its finished row first, so it no longer appears among the
            // finished ones once restarted.
            if (entity.state == DownloadEntity.STATE_DONE && downloadDao != null) {
                downloadDao.deleteDownloaded(entity.filePath);
            }
            Intent intent = new Intent("download_file_redownload_fast");
            // setPackage keeps the broadcast inside this app.
            intent.setPackage(getPackageName());
            intent.putExtra("downloadEntity", entity);
            sendBroadcast(intent);
        } else {
            VideoTaskItem item = (VideoTaskItem) row;
            ensureVideoDownloader();
            // The item is handed to the video downloader again, then its row is rewritten from the
            // item.
            VideoDownloadManager.getInstance().startTask(item);
            if (downloadDao != null) {
                downloadDao.updateTask(item);
            }
        }
        // Queues a reload half a second later instead of reading at once; a reload in between
        // cancels it and re-arms only if something runs.
        refreshHandler.postDelayed(refreshTask, 500L);
    }

    private void delete(Object row) {
        if (row instanceof DownloadEntity) {
            DownloadEntity entity = (DownloadEntity) row;
            // Finished downloads are found by their saved path. Unfinished ones are found by url,
            // and their partial file by name in AppConfig.downloadDir.
            if (entity.state == DownloadEntity.STATE_DONE) {
                new File(entity.filePath).delete();
                if (downloadDao != null) {
                    downloadDao.deleteDownloaded(entity.filePath);
                }
            } else {
                if (downloadBinder != null) {
                    // The running download is paused through the service before its file and row
                    // are removed; without a binding, this step is skipped.
                    downloadBinder.getService().pauseTask(entity, this);
                }
                new File(AppConfig.downloadDir, entity.FileName).delete();
                if (downloadDao != null) {
                    downloadDao.deleteDownload(entity.Url);
                }
            }
        } else {
            VideoTaskItem item = (VideoTaskItem) row;
            ensureVideoDownloader();
            // The video downloader deletes its task before the row is dropped from videotask.
            VideoDownloadManager.getInstance().deleteTask(item);
            if (downloadDao != null) {
                downloadDao.deleteVideoTask(item.getUrl());
            }
        }
        Toast.makeText(this, "已删除", Toast.LENGTH_SHORT).show();
        // Reloads at once rather than after a delay, since the rows were deleted here already.
        reload();
    }

    private static String stateText(Object row) {
        if (row instanceof DownloadEntity) {
            DownloadEntity entity = (DownloadEntity) row;
            // Checks run in this order: done, failed, paused, waiting, then progress. A failed
            // download that is also paused therefore reads as failed.
            if (entity.state == DownloadEntity.STATE_DONE) {
                return BrowserUtils.formatFileSize(entity.totalSize);
            }
            if (entity.state == DownloadEntity.STATE_FAILED) {
                return "下载失败";
            }
            if (entity.ifPause == 1) {
                return "已暂停";
            }
            if (entity.state == DownloadEntity.STATE_WAITING) {
                return "等待WIFI时下载";
            }
            // Example: 512 of 2048 bytes gives 512*100/2048 = 25, shown as 25%. Multiplying first
            // keeps whole-percent precision in long arithmetic, and the totalSize > 0 check avoids
            // dividing by zero while the size is unknown.
            if (entity.totalSize > 0) {
                return "正在下载 " + (entity.downloadSize * 100 / entity.totalSize) + "%";
            }
            return "正在下载 " + BrowserUtils.formatFileSize(entity.downloadSize);
        }
        VideoTaskItem item = (VideoTaskItem) row;
        switch (item.getTaskState()) {
            case VideoTaskItem.STATE_SUCCESS:
                return BrowserUtils.formatFileSize(item.getTotalSize());
            case VideoTaskItem.STATE_ERROR:
                return "缓存失败";
            case VideoTaskItem.STATE_PAUSE:
                return "已暂停";
            case VideoTaskItem.STATE_PENDING:
                return "等待缓存";
            default:
                // Any other state shows the percent cut to a whole number; for example, 37.8 shows
                // as 37.
                return "正在缓存 " + (int) item.getPercent() + "%";
        }
    }

    private class RowAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean isEnabled(int position) {
            // Header rows can't be clicked or selected, so only downloads reach open.
            return !(rows.get(position) instanceof String);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // One layout serves both headers and rows. A recycled view may have been either, so
            // the visibility of both parts is set every time.
            View view = convertView != null ? convertView
                    : LayoutInflater.from(DownloadManagerActivity.this).inflate(R.layout.item_download_manager, parent, false);
            TextView section = view.findViewById(R.id.download_section);
            View rowView = view.findViewById(R.id.download_row);
            final Object row = rows.get(position);
            if (row instanceof String) {
                section.setVisibility(View.VISIBLE);
                section.setText((String) row);
                rowView.setVisibility(View.GONE);
                return view;
            }
            section.setVisibility(View.GONE);
            rowView.setVisibility(View.VISIBLE);
            TextView name = view.findViewById(R.id.download_name);
            TextView state = view.findViewById(R.id.download_state);
            name.setText(row instanceof DownloadEntity ? ((DownloadEntity) row).FileName : ((VideoTaskItem) row).getFileName());
            state.setText(stateText(row));
            View redownloadButton = view.findViewById(R.id.download_redownload);
            // Redownload is offered only when the row isn't running, so finished, failed and
            // paused rows show it.
            redownloadButton.setVisibility(isRunning(row) ? View.GONE : View.VISIBLE);
            // Listeners are set on every bind, so a recycled view acts on its current row and not
            // on the one it showed before.
            redownloadButton.setOnClickListener(v -> redownload(row));
            view.findViewById(R.id.download_delete).setOnClickListener(v -> delete(row));
            return view;
        }
    }
}
