/*
 * Static helpers for classifying file names by extension, saving images and setting up the m3u8
 * video downloader. The is* checks compare the end of the name, while the contains* checks match
 * an extension anywhere in the string. startDownload reports progress to a UiHandler through
 * message codes and uses getImageExtension to correct the names of some downloaded images.
 * initM3u8Downloader resolves a storage directory, configures M3u8Manager and can start a task
 * that toTaskItem builds from a stored download record.
 */
package com.cy.browser.utils;

import android.media.MediaScannerConnection;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.cy.browser.BrowserApplication;
import com.cy.browser.R;
import com.cy.browser.entity.BookmarkEntity;
import com.cy.browser.entity.VideoDownloadEntity;
import com.cy.browser.share.UiHandler;
import com.media.cache.M3u8Config;
import com.media.cache.M3u8Manager;
import com.media.cache.model.VideoTaskItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.UUID;

import appbase.core.common.config.AppInfoRegistry;

public class BrowserInitHelper {

    public static boolean isApkFile(String fileName) {
        boolean matches = false;
        if(fileName.endsWith(".apk")) {
            matches = true;
        }

        return matches;
    }

    public static boolean isAudioFile(String fileName) {
        boolean matches = false;
        if(fileName.endsWith(".mp3")) {
            matches = true;
        }
        else if(fileName.endsWith(".wma")) {
            matches = true;
        }
        return matches;
    }

    /**
     * Matches the extension anywhere in the name, so a URL such as clip.mp4?x=1 still counts.
     * Unlike isVideoFile, it also accepts .m3u8. Because .rm is a plain substring test, any name
     * containing those three characters matches.
     */
    public static boolean containsVideoExtension(String fileName) {
        boolean matches = false;
        if(fileName.contains(".mp4")) {
            matches = true;
        }
        else if(fileName.contains(".avi")) {
            matches = true;
        }
        else if(fileName.contains(".rmvb")) {
            matches = true;
        }
        else if(fileName.contains(".rm")) {
            matches = true;
        }
        else if(fileName.contains(".3gp")) {
            matches = true;
        }
        else if(fileName.contains(".f4v")) {
            matches = true;
        }
        else if(fileName.contains(".mkv")) {
            matches = true;
        }
        else if(fileName.contains(".wmv")) {
            matches = true;
        }
        else if(fileName.contains(".mov")) {
            matches = true;
        }
        else if(fileName.contains(".webm")) {
            matches = true;
        }
        else if(fileName.contains(".flv")) {
            matches = true;
        }
        else if(fileName.contains(".swf")) {
            matches = true;
        }
        else if(fileName.contains(".m3u8")) {
            matches = true;
        }
        return matches;
    }

    public static boolean isArchiveFile(String fileName) {
        boolean matches = false;
        if(fileName.endsWith(".zip")) {
            matches = true;
        }
        else if(fileName.endsWith(".rar")) {
            matches = true;
        }
        return matches;
    }

    /**
     * Saves an image from path to fileName and reports through handler: a start message first,
     * then either a saved message with a BookmarkEntity as obj or a failed message. Nothing
     * happens when handler is null. Base64 data URIs for jpeg, png or jpg are decoded on the
     * calling thread; any other path is downloaded on a new thread, with url passed along to
     * HttpUtil.openStream.
     */
    public static void startDownload(final UiHandler handler, final String url, final String path, final String fileName) {
        if(handler == null) {
            return;
        }

        handler.sendEmptyMessage(R.integer.message_start_loading_image);
        // The entity carries the source path as its title and the file's base name as its url; for
        // example, /sdcard/Download/a.jpg gives a.jpg.
        final BookmarkEntity pictures = new BookmarkEntity();
        pictures.setTitle(path);
        pictures.setUrl(fileName.substring(fileName.lastIndexOf("/") + 1));
        if((path.startsWith("data:image/jpeg;base64")) || (path.startsWith("data:image/png;base64")) || (path.startsWith("data:image/jpg;base64"))) {
            boolean result = FileUtils.decodeAndSave(path, fileName);
            if(!result) {
                handler.sendEmptyMessage(R.integer.message_image_save_failed);
                return;
            }

            Message msg = new Message();
            msg.what = R.integer.message_image_saved;
            msg.obj = pictures;
            handler.sendMessage(msg);
            // The media scanner is given the new file so that it is added to the media store.
            MediaScannerConnection.scanFile(BrowserApplication.appContext, new String[]{fileName}, null, null);
        }
        else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();

                    try {
                        InputStream inputStream = HttpUtil.openStream(path, url);
                        FileUtils.writeStreamToFile(fileName, inputStream);
                        if(path.contains("bdimg.com")) {
                            // Re-save under a name whose extension matches the actual image type
                            String fileExtension = getImageExtension(fileName);
                            // When the sniffed extension differs from the requested name, the file
                            // is deleted and the image is fetched a second time under a random
                            // UUID name in AppConfig.downloadDir. Only that renamed file is passed
                            // to the media scanner on this thread, and the entity's url is updated
                            // to its base name.
                            if(!fileName.endsWith(fileExtension)) {
                                new File(fileName).delete();
                                String renamedFile = AppConfig.downloadDir + UUID.randomUUID().toString() + "." + fileExtension;
                                inputStream = HttpUtil.openStream(path, url);
                                FileUtils.writeStreamToFile(renamedFile, inputStream);
                                pictures.setUrl(renamedFile.substring(renamedFile.lastIndexOf("/") + 1));
                                MediaScannerConnection.scanFile(BrowserApplication.appContext, new String[]{renamedFile}, null, null);
                            }
                        }

                        Message msg = new Message();
                        msg.what = R.integer.message_image_saved;
                        msg.obj = pictures;
                        handler.sendMessage(msg);
                    }
                    catch(Exception e) {
                        // A failure in either download attempt sends the failed message.
                        handler.sendEmptyMessage(R.integer.message_image_save_failed);
                        e.printStackTrace();
                    }

                }
            }).start();
        }

    }

    /**
     * Gives the same answer as isAudioFile, except that .mp3 or .wma may appear anywhere in the
     * name.
     */
    public static boolean containsAudioExtension(String fileName) {
        boolean matches = false;
        if(!fileName.contains(".mp3")) {
            if(!fileName.contains(".wma")) {
                return matches;
            }
        }
        matches = true;
        return matches;
    }

    /**
     * The ends-with counterpart of containsVideoExtension; unlike it, this check does not accept
     * .m3u8.
     */
    public static boolean isVideoFile(String fileName) {
        boolean matches = false;
        if(fileName.endsWith(".mp4")) {
            matches = true;
        }
        else if(fileName.endsWith(".avi")) {
            matches = true;
        }
        else if(fileName.endsWith(".rmvb")) {
            matches = true;
        }
        else if(fileName.endsWith(".rm")) {
            matches = true;
        }
        else if(fileName.endsWith(".3gp")) {
            matches = true;
        }
        else if(fileName.endsWith(".f4v")) {
            matches = true;
        }
        else if(fileName.endsWith(".mkv")) {
            matches = true;
        }
        else if(fileName.endsWith(".wmv")) {
            matches = true;
        }
        else if(fileName.endsWith(".mov")) {
            matches = true;
        }
        else if(fileName.endsWith(".webm")) {
            matches = true;
        }
        else if(fileName.endsWith(".flv")) {
            matches = true;
        }
        else if(fileName.endsWith(".swf")) {
            matches = true;
        }
        return matches;
    }

    /**
     * Sniffs the first ten bytes of the file to choose gif or png. It falls back to jpg when the
     * file cannot be read, holds fewer than ten bytes, or matches neither check.
     */
    public static String getImageExtension(String filePath) {
        String extension = "jpg";
        byte[] header = new byte[10];
        try {
            FileInputStream stream = new FileInputStream(filePath);
            int read = stream.read(header);
            stream.close();
            // A short read keeps the jpg default; this includes an empty file, for which read
            // returns -1.
            if(read != 10) {
                return extension;
            }

            byte b0 = header[0];
            byte b1 = header[1];
            byte b2 = header[2];
            byte b3 = header[3];
            byte b6 = header[6];
            byte b7 = header[7];
            byte b8 = header[8];
            byte b9 = header[9];
            // "GIF" signature
            if(b0 == 71 && (b1 == 73) && (b2 == 70)) {
                return "gif";
            }

            // "PNG" signature following the first byte
            if(b1 == 80 && (b2 == 78) && (b3 == 71)) {
                return "png";
            }
        }
        catch(Exception e) {
            return extension;
        }
        return extension;
    }

    public static boolean isDocumentFile(String fileName) {
        boolean matches = false;
        if(fileName.endsWith(".txt")) {
            matches = true;
        }
        else if(fileName.endsWith(".pdf")) {
            matches = true;
        }
        else if(fileName.endsWith(".xls")) {
            matches = true;
        }
        else if(fileName.endsWith(".xlsx")) {
            matches = true;
        }
        else if(fileName.endsWith(".ppt")) {
            matches = true;
        }
        else if(fileName.endsWith(".pptx")) {
            matches = true;
        }
        else if(fileName.endsWith(".doc")) {
            matches = true;
        }
        else if(fileName.endsWith("docx")) {
            matches = true;
        }
        return matches;
    }

    /**
     * Configures M3u8Manager with a cache directory under the app's storage path, then starts task
     * when it is not null. Passing null only configures the manager.
     */
    public static void initM3u8Downloader(VideoTaskItem task) {
        String baseDir = "";
        try {
            // An empty provider storage path falls back to AppConfig.storageRoot + brandName +
            // separator + package name + separator.
            if (TextUtils.isEmpty(AppInfoRegistry.getInstance().getProvider().getStoragePath())) {
                baseDir = AppConfig.storageRoot + AppConfig.brandName
                        + File.separator + AppInfoRegistry.getInstance().getProvider().getPackageName()
                        + File.separator;
            } else {
                baseDir = AppInfoRegistry.getInstance().getProvider().getStoragePath();
            }
        } catch (Exception e) {
            // If reading the provider throws, app info is registered and the lookup is tried once
            // more. A second failure returns without configuring the downloader.
            e.printStackTrace();
            BrowserUtils.registerAppInfo(BrowserApplication.getInstance());
            try {
                if (TextUtils.isEmpty(AppInfoRegistry.getInstance().getProvider().getStoragePath())) {
                    baseDir = AppConfig.storageRoot + AppConfig.brandName
                            + File.separator + AppInfoRegistry.getInstance().getProvider().getPackageName()
                            + File.separator;
                } else {
                    baseDir = AppInfoRegistry.getInstance().getProvider().getStoragePath();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
                return;
            }
        }
        try {
            // The subdirectory name carries its own slash, so a base path without a trailing
            // separator still resolves, and File normalizes the doubled slash produced by the
            // fallback path.
            File cacheDir = new File(baseDir + "/m3u8Downloader");
            if (!cacheDir.exists()){
                cacheDir.mkdirs();
            }
            M3u8Config config = new M3u8Manager.Builder(BrowserApplication.getInstance())
                    .setDir(cacheDir)
                    .setSkipExisting(false)
                    .setTimeouts(30* 1000, 30* 1000, 60* 1000)
                    .setThreadCount(3)
                    .setDeleteOnError(true)
                    .build();
            // The configuration is handed to the manager before any task is started, so startTask
            // below runs with it.
            M3u8Manager.getInstance().addTask(config);
            if (task != null) {
                M3u8Manager.getInstance().startTask(task);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds a downloader task from a stored record. State 4 becomes task state 5 with the
     * recorded downloaded size, and every other state becomes task state 7 with the pause flag set
     * to 1. File name, timestamps and full-screen orientation are copied in both cases.
     */
    public static VideoTaskItem toTaskItem(VideoDownloadEntity d){
        VideoTaskItem item = new VideoTaskItem(d.getUrl(),1);
        if (d.getState() == 4){
            item.setTaskState(5);
            item.setDownloadSize(d.getDownloadSize());
        } else {
            item.setTaskState(7);
            item.setIfPause(1);
        }
        item.setFileName(d.getFileName());
        item.setFirstTimestamp(d.getFirstTimestamp());
        item.setDownloadTime(d.getDownloadTime());
        item.setFullScreenOrientation(d.getFullScreenOrientation());
        return item;
    }
}
