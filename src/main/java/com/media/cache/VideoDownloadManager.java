package com.media.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.media.cache.hls.HlsTagPatterns;
import com.media.cache.listener.DownloadListener;
import com.media.cache.model.VideoTaskItem;
import com.media.cache.utils.VideoCacheUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import appbase.core.common.db.DownloadDao;
import appbase.core.common.db.DownloadDbHelper;

/**
 * The video downloader. A task is a video url: an .m3u8 playlist is fetched segment by segment into
 * its folder (named by VideoCacheUtils.getCacheDirName) under the cache root, listed again in
 * localPlayList.m3u8 and joined into one "<file name>.mp4"; any other url is fetched as the single
 * file "1". Tasks run on a pool of the configured size; the listener hears of each step on the main
 * thread. Tasks started before the downloader is set up (addTask) wait and run once it is.
 */
public class VideoDownloadManager {
    private static VideoDownloadManager instance;

    private M3u8Config config;
    private ExecutorService executor;
    private DownloadListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The task object the manager reports on, by url. */
    private final Map<String, VideoTaskItem> tasks = new ConcurrentHashMap<>();
    /** The run token of each running task; a run whose token was replaced or removed stops. */
    private final Map<String, Object> runTokens = new ConcurrentHashMap<>();
    private final List<VideoTaskItem> waitingForConfig = new ArrayList<>();

    protected VideoDownloadManager() {
    }

    public static synchronized VideoDownloadManager getInstance() {
        if (instance == null) {
            instance = new VideoDownloadManager();
        }
        return instance;
    }

    /**
     * Sets up the downloader with config (cache root, timeouts, pool size). Tasks started before
     * are run now.
     */
    public synchronized void addTask(M3u8Config config) {
        this.config = config;
        if (executor == null) {
            executor = Executors.newFixedThreadPool(Math.max(1, config.threadCount));
        }
        List<VideoTaskItem> waiting = new ArrayList<>(waitingForConfig);
        waitingForConfig.clear();
        for (VideoTaskItem item : waiting) {
            startTask(item);
        }
    }

    /** The folder the task folders are made in; null until the downloader is set up. */
    public String getCacheRoot() {
        return config == null ? null : config.dir.getAbsolutePath();
    }

    public void setGlobalDownloadListener(DownloadListener downloadListener) {
        this.listener = downloadListener;
    }

    /** Starts (or resumes) the task; a task that already runs is left alone. */
    public synchronized void startTask(VideoTaskItem item) {
        if (item == null || TextUtils.isEmpty(item.getUrl())) {
            return;
        }
        String url = item.getUrl();
        tasks.put(url, item);
        item.setIfPause(0);
        if (item.getFirstTimestamp() == 0L) {
            item.setFirstTimestamp(System.currentTimeMillis());
        }
        item.setTaskState(VideoTaskItem.STATE_PENDING);
        if (config == null) {
            if (!waitingForConfig.contains(item)) {
                waitingForConfig.add(item);
            }
            post(item, l -> l.onDownloadPending(item));
            return;
        }
        if (runTokens.containsKey(url)) {
            return;
        }
        Object token = new Object();
        runTokens.put(url, token);
        post(item, l -> l.onDownloadPending(item));
        executor.execute(() -> runTask(item, token));
    }

    /** Pauses the task: its run stops at the next chunk and what was fetched is kept. */
    public synchronized void stopTask(VideoTaskItem item) {
        if (item == null) {
            return;
        }
        waitingForConfig.remove(item);
        item.setIfPause(1);
        VideoTaskItem held = tasks.get(item.getUrl());
        if (held != null && held != item) {
            held.setIfPause(1);
            held.setTaskState(VideoTaskItem.STATE_PAUSE);
        }
        runTokens.remove(item.getUrl());
        item.setTaskState(VideoTaskItem.STATE_PAUSE);
        post(item, l -> l.onDownloadPause(item));
    }

    /** Makes item the object the manager holds and reports on for its url. */
    public void updateTask(VideoTaskItem item) {
        if (item != null && !runTokens.containsKey(item.getUrl())) {
            tasks.put(item.getUrl(), item);
        }
    }

    /** Writes the task to the download database. */
    public void saveTask(VideoTaskItem item) {
        if (item == null || config == null) {
            return;
        }
        Context context = config.context;
        SQLiteDatabase db = DownloadDbHelper.getInstance(context).getDatabase();
        if (db != null) {
            new DownloadDao(db, context).updateTask(item);
        }
    }

    /** Stops the task and removes its folder. */
    public synchronized void deleteTask(VideoTaskItem item) {
        if (item == null) {
            return;
        }
        waitingForConfig.remove(item);
        runTokens.remove(item.getUrl());
        tasks.remove(item.getUrl());
        String root = getCacheRoot();
        if (root != null) {
            deleteDir(new File(root, VideoCacheUtils.getCacheDirName(item.getUrl())));
        }
        item.setTaskState(0);
        post(item, l -> l.onDownloadDelete(item));
    }

    private interface Call {
        void on(DownloadListener l);
    }

    private void post(VideoTaskItem item, Call call) {
        mainHandler.post(() -> {
            DownloadListener l = listener;
            if (l != null) {
                call.on(l);
            }
        });
    }

    private boolean isCurrent(VideoTaskItem item, Object token) {
        return runTokens.get(item.getUrl()) == token;
    }

    private static class StoppedException extends IOException {
    }

    private void runTask(VideoTaskItem item, Object token) {
        File dir = new File(config.dir, VideoCacheUtils.getCacheDirName(item.getUrl()));
        try {
            if (!dir.exists() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            item.setTaskState(VideoTaskItem.STATE_PREPARE);
            post(item, l -> l.onDownloadPrepare(item));
            if (item.isHls()) {
                downloadPlaylist(item, dir, token);
            } else {
                downloadFile(item, dir, token);
            }
            if (!isCurrent(item, token)) {
                return;
            }
            item.setTaskState(VideoTaskItem.STATE_SUCCESS);
            item.setPercent(100f);
            item.setDownloadTime(System.currentTimeMillis());
            runTokens.remove(item.getUrl());
            post(item, l -> l.onDownloadSuccess(item));
        } catch (StoppedException e) {
            // Paused or removed: stopTask / deleteTask already reported it.
        } catch (Exception e) {
            e.printStackTrace();
            if (!isCurrent(item, token)) {
                return;
            }
            runTokens.remove(item.getUrl());
            if (config.deleteOnError) {
                deleteDir(dir);
            }
            item.setTaskState(VideoTaskItem.STATE_ERROR);
            post(item, l -> l.onDownloadError(item));
        }
    }

    private HttpURLConnection open(String url, int readTimeout, long from) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(config.connectTimeout);
        connection.setReadTimeout(readTimeout);
        connection.setInstanceFollowRedirects(true);
        if (from > 0) {
            connection.setRequestProperty("Range", "bytes=" + from + "-");
        }
        int code = connection.getResponseCode();
        if (code >= 400) {
            connection.disconnect();
            throw new IOException("HTTP " + code + " " + url);
        }
        return connection;
    }

    private byte[] fetch(String url, Object token, VideoTaskItem item) throws IOException {
        HttpURLConnection connection = open(url, config.readTimeout, 0);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out, item, token, null);
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }

    /** Speed measuring of one run. */
    private static class RunState {
        long lastReport;
        long bytesSinceReport;
    }

    /**
     * Copies in to out; with a run state the bytes are counted into the task and reported. Stops
     * when the run is no longer current.
     */
    private void copy(InputStream in, OutputStream out, VideoTaskItem item, Object token, RunState run)
            throws IOException {
        byte[] buffer = new byte[16 * 1024];
        int n;
        while ((n = in.read(buffer)) != -1) {
            if (!isCurrent(item, token)) {
                throw new StoppedException();
            }
            out.write(buffer, 0, n);
            if (run != null) {
                item.setDownloadSize(item.getDownloadSize() + n);
                run.bytesSinceReport += n;
                report(item, token, run);
            }
        }
    }

    private void report(VideoTaskItem item, Object token, RunState run) {
        long now = System.currentTimeMillis();
        if (now - run.lastReport < 500L || !isCurrent(item, token)) {
            return;
        }
        if (run.lastReport > 0) {
            item.setSpeed(run.bytesSinceReport * 1000L / (now - run.lastReport));
            post(item, l -> l.onDownloadSpeed(item));
        }
        run.lastReport = now;
        run.bytesSinceReport = 0;
        if (item.getTotalSize() > 0 && !item.isHls()) {
            item.setPercent(item.getDownloadSize() * 100f / item.getTotalSize());
        }
        item.setTaskState(VideoTaskItem.STATE_DOWNLOADING);
        post(item, l -> l.onDownloadProgress(item));
    }

    /** A plain file: fetched into "1", continuing a part already fetched. */
    private void downloadFile(VideoTaskItem item, File dir, Object token) throws IOException {
        RunState run = new RunState();
        File file = new File(dir, "1");
        long from = file.exists() ? file.length() : 0L;
        HttpURLConnection connection = open(item.getUrl(), config.segmentReadTimeout, from);
        boolean append = from > 0 && connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
        long length = connection.getContentLengthLong();
        item.setDownloadSize(append ? from : 0L);
        item.setTotalSize(length > 0 ? length + item.getDownloadSize() : 0L);
        post(item, l -> l.onDownloadPrepared(item));
        item.setTaskState(VideoTaskItem.STATE_START);
        post(item, l -> l.onDownloadStart(item));
        try (InputStream in = connection.getInputStream();
             OutputStream out = new FileOutputStream(file, append)) {
            copy(in, out, item, token, run);
        } finally {
            connection.disconnect();
        }
        item.setTotalSize(file.length());
        item.setDownloadSize(file.length());
        item.setFilePath(file.getAbsolutePath());
    }

    private static String resolve(String base, String ref) throws IOException {
        return new URL(new URL(base), ref.trim()).toString();
    }

    /** An .m3u8 playlist: each segment into "<n>.ts" (decrypted), the local playlist, the joined file. */
    private void downloadPlaylist(VideoTaskItem item, File dir, Object token) throws IOException {
        RunState run = new RunState();
        String playlistUrl = item.getUrl();
        String text = new String(fetch(playlistUrl, token, item), "UTF-8");
        if (text.contains("#EXT-X-STREAM-INF")) {
            // A master playlist: the first variant listed is downloaded.
            String[] lines = text.split("\r?\n");
            for (int i = 0; i < lines.length; i++) {
                if (lines[i].startsWith("#EXT-X-STREAM-INF")) {
                    for (int j = i + 1; j < lines.length; j++) {
                        if (!lines[j].trim().isEmpty() && !lines[j].startsWith("#")) {
                            playlistUrl = resolve(playlistUrl, lines[j]);
                            break;
                        }
                    }
                    break;
                }
            }
            text = new String(fetch(playlistUrl, token, item), "UTF-8");
        }

        List<String> segmentUrls = new ArrayList<>();
        List<String> durations = new ArrayList<>();
        List<String[]> keys = new ArrayList<>();
        long sequence = 0;
        String[] key = null;
        String duration = null;
        for (String raw : text.split("\r?\n")) {
            String line = raw.trim();
            if (line.isEmpty()) {
                continue;
            }
            Matcher matcher;
            if ((matcher = HlsTagPatterns.mediaSequencePattern.matcher(line)).find()) {
                sequence = Long.parseLong(matcher.group(1));
            } else if (line.startsWith("#EXT-X-KEY")) {
                Matcher method = HlsTagPatterns.methodPattern.matcher(line);
                if (method.find() && "AES-128".equals(method.group(1))) {
                    Matcher uri = HlsTagPatterns.uriPattern.matcher(line);
                    Matcher iv = HlsTagPatterns.ivPattern.matcher(line);
                    key = new String[]{uri.find() ? resolve(playlistUrl, uri.group(1)) : null,
                            iv.find() ? iv.group(1) : null};
                } else {
                    key = null;
                }
            } else if ((matcher = HlsTagPatterns.extInfPattern.matcher(line)).find()) {
                duration = matcher.group(1);
            } else if (!line.startsWith("#")) {
                segmentUrls.add(resolve(playlistUrl, line));
                durations.add(duration == null ? "0" : duration);
                keys.add(key);
                duration = null;
            }
        }
        if (segmentUrls.isEmpty()) {
            throw new IOException("no segments in " + playlistUrl);
        }
        post(item, l -> l.onDownloadPrepared(item));
        item.setTaskState(VideoTaskItem.STATE_START);
        item.setDownloadSize(0L);
        post(item, l -> l.onDownloadStart(item));

        Map<String, byte[]> keyBytes = new HashMap<>();
        for (int i = 0; i < segmentUrls.size(); i++) {
            File segment = new File(dir, i + ".ts");
            if (!(config.skipExisting && segment.exists() && segment.length() > 0)) {
                byte[] data;
                HttpURLConnection connection = open(segmentUrls.get(i), config.segmentReadTimeout, 0);
                try (InputStream in = connection.getInputStream()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    copy(in, out, item, token, run);
                    data = out.toByteArray();
                } finally {
                    connection.disconnect();
                }
                String[] segmentKey = keys.get(i);
                if (segmentKey != null && segmentKey[0] != null) {
                    byte[] k = keyBytes.get(segmentKey[0]);
                    if (k == null) {
                        k = fetch(segmentKey[0], token, item);
                        keyBytes.put(segmentKey[0], k);
                    }
                    data = decrypt(data, k, segmentKey[1], sequence + i);
                }
                File part = new File(dir, i + ".ts.part");
                try (OutputStream out = new FileOutputStream(part)) {
                    out.write(data);
                }
                if (!part.renameTo(segment)) {
                    throw new IOException("cannot write " + segment);
                }
            }
            item.setPercent((i + 1) * 100f / segmentUrls.size());
            item.setTaskState(VideoTaskItem.STATE_DOWNLOADING);
            post(item, l -> l.onDownloadProgress(item));
        }

        StringBuilder local = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-MEDIA-SEQUENCE:0\n");
        float longest = 0f;
        for (String d : durations) {
            longest = Math.max(longest, Float.parseFloat(d));
        }
        local.append("#EXT-X-TARGETDURATION:").append((int) Math.ceil(longest)).append('\n');
        for (int i = 0; i < segmentUrls.size(); i++) {
            local.append("#EXTINF:").append(durations.get(i)).append(",\n")
                    .append(new File(dir, i + ".ts").getAbsolutePath()).append('\n');
        }
        local.append("#EXT-X-ENDLIST\n");
        try (OutputStream out = new FileOutputStream(new File(dir, "localPlayList.m3u8"))) {
            out.write(local.toString().getBytes("UTF-8"));
        }

        post(item, l -> l.onDownloadMerge(item));
        String name = item.getFileName() == null ? "video" : item.getFileName();
        File video = new File(dir, name.replace("/", "-") + ".mp4");
        long size = 0;
        try (OutputStream out = new FileOutputStream(video)) {
            for (int i = 0; i < segmentUrls.size(); i++) {
                if (!isCurrent(item, token)) {
                    throw new StoppedException();
                }
                try (InputStream in = new FileInputStream(new File(dir, i + ".ts"))) {
                    byte[] buffer = new byte[16 * 1024];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        size += n;
                    }
                }
            }
        }
        item.setTotalSize(size);
        item.setDownloadSize(size);
        item.setFilePath(video.getAbsolutePath());
    }

    /** AES-128-CBC: the IV is the playlist's IV (hex) or, without one, the segment's sequence number. */
    private static byte[] decrypt(byte[] data, byte[] key, String ivText, long sequence) throws IOException {
        try {
            byte[] iv = new byte[16];
            if (ivText != null) {
                String hex = ivText.trim();
                if (hex.startsWith("0x") || hex.startsWith("0X")) {
                    hex = hex.substring(2);
                }
                while (hex.length() < 32) {
                    hex = "0" + hex;
                }
                for (int i = 0; i < 16; i++) {
                    iv[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
                }
            } else {
                for (int i = 15; i >= 8; i--) {
                    iv[i] = (byte) (sequence & 0xff);
                    sequence >>= 8;
                }
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IOException("cannot decrypt segment", e);
        }
    }

    private static void deleteDir(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteDir(f);
                } else {
                    f.delete();
                }
            }
        }
        dir.delete();
    }

    /**
     * Makes the downloader's settings: where the task folders go, whether segments already on disk
     * are fetched again, the connect / read / segment-read timeouts in ms, how many tasks run at
     * once and whether a failed task's folder is removed.
     */
    public static class Builder {
        private final Context context;
        private File dir;
        private boolean skipExisting;
        private int connectTimeout = 30 * 1000;
        private int readTimeout = 30 * 1000;
        private int segmentReadTimeout = 60 * 1000;
        private int threadCount = 3;
        private boolean deleteOnError;

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder setDir(File dir) {
            this.dir = dir;
            return this;
        }

        public Builder setSkipExisting(boolean skipExisting) {
            this.skipExisting = skipExisting;
            return this;
        }

        public Builder setTimeouts(int connectTimeout, int readTimeout, int segmentReadTimeout) {
            this.connectTimeout = connectTimeout;
            this.readTimeout = readTimeout;
            this.segmentReadTimeout = segmentReadTimeout;
            return this;
        }

        public Builder setThreadCount(int threadCount) {
            this.threadCount = threadCount;
            return this;
        }

        public Builder setDeleteOnError(boolean deleteOnError) {
            this.deleteOnError = deleteOnError;
            return this;
        }

        public M3u8Config build() {
            return new M3u8Config(context, dir, skipExisting, connectTimeout, readTimeout,
                    segmentReadTimeout, threadCount, deleteOnError);
        }
    }
}
