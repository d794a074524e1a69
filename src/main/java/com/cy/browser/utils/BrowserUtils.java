/*
 * Collects static helpers for the browser: storage-permission checks and prompts, WeChat sharing,
 * screen and status-bar setup, URL checks and rewriting, size and time formatting, and a one-shot
 * data migration. The migration depends on call order. loadCachedData first reads rows from the
 * ad-block, novel and download databases into the static lists below. mergeLegacyData later writes
 * those lists back through new DAOs and moves files from the app-specific external directory to
 * shared storage, deleting the old directory only if no stage caught a failure. Toast and
 * analytics helpers use the application context kept in BrowserApplication.
 */
package com.cy.browser.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.net.Uri;
import android.os.Build;
import android.os.Build.VERSION;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Size;

import appbase.core.common.config.AppInfoProvider;
import appbase.core.common.config.AppInfoRegistry;
import appbase.core.common.config.VersionChecker;
import appbase.core.common.db.DownloadDao;
import appbase.core.common.db.DownloadDbHelper;

import com.cy.browser.BrowserApplication;
import com.cy.browser.core.controller.Tab;
import com.cy.browser.database.AdBlockDao;
import com.cy.browser.database.AdBlockDbHelper;
import com.cy.browser.entity.FolderEntity;
import com.cy.browser.entity.ModifyQueueArrEntity;
import com.cy.browser.entity.NamedPath;
import com.cy.browser.entity.ScriptEntity;
import com.cy.browser.view.dialog.DialogHelper;
import com.cy.browser.view.dialog.PermissionDialog;
import com.kwad.sdk.R;
import com.tormetra.publiccode.bean.NovelInfoEntity;
import com.tormetra.publiccode.entity.UrlEntity;
import com.tormetra.publiccode.net.http.HttpClient2;
import com.tormetra.publiccode.noveltranscode.db.TranscodeDao;
import com.tormetra.publiccode.noveltranscode.db.NovelTranscodeManager;
import com.tormetra.publiccode.util.AnalyticsHelper;
import com.tormetra.publiccode.util.AppConfigStore;
import com.tormetra.publiccode.util.AppUtils;
import com.tormetra.publiccode.util.Base64Utils;
import com.tormetra.publiccode.util.PermissionUtils;
import com.tormetra.publiccode.util.StatusBarUtil;
import com.media.cache.VideoDownloadManager;
import com.media.cache.model.VideoTaskItem;
import com.media.cache.utils.VideoCacheUtils;
import com.tc.lib.entity.DownloadEntity;
import com.tc.lib.entity.FileDownLogEntity;
import com.tc.lib.entity.FileDownloadedEntity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class BrowserUtils {
   /**
    * Static snapshots that loadCachedData fills and mergeLegacyData writes back. Each stays null
    * until loadCachedData reads its database, and mergeLegacyData skips any list that is null or
    * empty.
    */
   private static ArrayList<UrlEntity> arrayList_AdBlockUrlDao;
   private static ArrayList<FolderEntity> arrayList_FolderDao;
   private static ArrayList<ModifyQueueArrEntity> arrayList_ModifyQueueDao;
   private static ArrayList<UrlEntity> arrayList_NovelUrlDao;
   /**
    * One shared permission dialog. It is rebuilt when the owning activity changes and set back to
    * null when the user cancels it.
    */
   private static PermissionDialog dialog;
   private static List<NovelInfoEntity> novelInfoDaos;
   private static List<ScriptEntity> scriptDaos;
   private static ArrayList<FileDownloadedEntity> webFileDownLoadedDaos;
   private static List<NamedPath> webSiteDaos;
   private static List<FileDownLogEntity> webfileDownLogDaos;
   private static ArrayList<VideoTaskItem> webvideoTaskItemDaos;

   /**
    * Array equals compares references, so the storage shortcuts apply only when the caller passes
    * the same array instance as PermissionUtils.storagePermissions, as registerAppInfo and
    * requestStoragePermission do. In that case an AppUtils Android-11 restriction counts as
    * granted, and on API 30+ all-files access (isExternalStorageManager) also counts. Every other
    * case is decided by EasyPermissions.
    */
   public static boolean hasStoragePermission(@NonNull Context context, @NonNull @Size(min = 1L) String... perms) {
      if (perms.equals(PermissionUtils.storagePermissions)) {
         if (AppUtils.isAndroid11Restricted(context)) {
            return true;
         }
         if(VERSION.SDK_INT >= Build.VERSION_CODES.R){
            return EasyPermissions.hasPermissions(context, perms) || Environment.isExternalStorageManager();
         }
      }
      return EasyPermissions.hasPermissions(context, perms);
   }

   /**
    * Sends a web-page message through the WeChat SDK, with imgurl as the title and mLocalUrl as
    * the link. A wclcircle value of "circle" selects scene 1; anything else, null included,
    * selects scene 0.
    */
   public static void shareWebpageToWeChat(final String wclcircle, final String imgurl, Bitmap thumb, String mLocalUrl, final IWXAPI api2, final Context context) {
      // context must be an Activity, because the toast about the missing client is posted through
      // runOnUiThread.
      if (!api2.isWXAppInstalled()) {
         ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
               Toast.makeText(context, "您还未安装微信客户端", 0).show();
            }
         });
      } else {
         if (thumb == null) {
            thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.browser_logo);
         }
         WXWebpageObject webpage = new WXWebpageObject();
         webpage.webpageUrl = mLocalUrl;
         WXMediaMessage msg = new WXMediaMessage(webpage);
         msg.title = imgurl;
         msg.setThumbImage(thumb);
         SendMessageToWX.Req req = new SendMessageToWX.Req();
         // The transaction id is "text" followed by the current millisecond clock, so two shares
         // in different milliseconds get different ids.
         req.transaction = appendTimestamp("text");
         req.message = msg;
         if ("circle".equals(wclcircle)) {
            req.scene = 1;
         } else {
            req.scene = 0;
         }

         api2.sendReq(req);
         // The thumbnail is recycled right after sendReq, so a bitmap passed in by the caller can
         // no longer be drawn after this call.
         if (thumb != null && !thumb.isRecycled()) {
            thumb.recycle();
         }
      }
   }

   /**
    * Same flow as shareWebpageToWeChat, but it sends the image file at imgPath as a WXImageObject
    * with no title. It uses the same scene rule and the same Activity requirement.
    */
   public static void shareImageToWeChat(final String wclcircle, String imgPath, final IWXAPI api2, final Context context) {
      if (!api2.isWXAppInstalled()) {
         ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
               Toast.makeText(context, "您还未安装微信客户端", 0).show();
            }
         });
      } else {
         Bitmap bmp = decodeBitmapFile(imgPath);
         // decodeBitmapFile returns null for a missing or unreadable file; the app logo is sent in
         // its place.
         if (bmp == null) {
            bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.browser_logo);
         }
         WXImageObject imgObj = new WXImageObject(bmp);
         WXMediaMessage msg = new WXMediaMessage();
         msg.mediaObject = imgObj;
         SendMessageToWX.Req req = new SendMessageToWX.Req();
         req.transaction = appendTimestamp("img");
         req.message = msg;
         if ("circle".equals(wclcircle)) {
            req.scene = 1;
         } else {
            req.scene = 0;
         }

         api2.sendReq(req);
         if (bmp != null && !bmp.isRecycled()) {
            bmp.recycle();
         }
      }
   }

   public static void showMessage(String msg) {
      // Skips quietly when the application context is not set yet; otherwise the text goes to
      // AnalyticsHelper as an event.
      if (BrowserApplication.appContext == null) {
         return;
      }
      AnalyticsHelper.trackEvent(BrowserApplication.appContext, msg);
   }

   /**
    * Parses a yyyy-MM-dd date as midnight in the default time zone and returns the whole days
    * since then, truncated toward zero. For example, 36 hours gives 129600000 / 86400000 = 1, and
    * a date 36 hours ahead gives -1. Unparseable text returns 0.
    */
   public static long daysSince(String from) {
      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

      try {
         Date datefrom = format.parse(from);
         Date dateto = new Date();
         long difference = dateto.getTime() - datefrom.getTime();
         return difference / 86400000L;
      } catch (ParseException e) {
         e.printStackTrace();
         return 0L;
      }
   }

   public static int getScreenWidth(Context context) {
      DisplayMetrics dm = new DisplayMetrics();
      // "window" is the WINDOW_SERVICE name. The value comes from the default display's metrics,
      // so it changes with the current orientation.
      WindowManager wm = (WindowManager)context.getSystemService("window");
      wm.getDefaultDisplay().getMetrics(dm);
      return dm.widthPixels;
   }

   public static int getScreenHeight(Context context) {
      DisplayMetrics dm = new DisplayMetrics();
      WindowManager wm = (WindowManager)context.getSystemService("window");
      wm.getDefaultDisplay().getMetrics(dm);
      return dm.heightPixels;
   }

   public static void setStatusBarColor(Activity activity, int statusColor) {
      // Applies only on API 23+. When the preference browser_model is "night", a fixed dark color
      // constant is used; otherwise getThemeColor picks the color from the page type. Both calls
      // pass false to StatusBarUtil.
      if (VERSION.SDK_INT >= 23) {
         SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
         String model = sharedPref.getString("browser_model", "day");
         if (model.equals("night")) {
            StatusBarUtil.setStatusBarColor(activity, -15657958, false);
         } else {
            int colorFrom = getThemeColor(statusColor, activity);
            StatusBarUtil.setStatusBarColor(activity, colorFrom, false);
         }
      }
   }

   private static int getThemeColor(int pageType, Activity activity) {
      int colorTo = activity.getResources().getColor(R.color.status_bar_default);
      // Page type 1 gives black; every other value keeps status_bar_default.
      if (pageType == 1) {
         colorTo = activity.getResources().getColor(R.color.black);
      }

      return colorTo;
   }

   public static String getHost(String url) {
      try {
         String host = url.replaceAll("(?i)http(|s)://", "").split("/")[0];
         return host;
      } catch (Exception e) {
         return "";
      }
   }

   public static String unscrambleText(String pan) {
      // Runs two rounds of applyCharSwaps with fixed position pairs. Each round also
      // Base64-decodes, so the input is decoded twice. Null or empty input, or a failing round,
      // gives "".
      if (pan != null && pan.length() != 0) {
         pan = applyCharSwaps(pan, 9, 12, 7, 17, 18, 20);
         pan = applyCharSwaps(pan, 1, 8, 3, 5, 4, 13);
         return pan;
      } else {
         return "";
      }
   }

   public static boolean containsChinese(String content) {
      if (content == null) {
         return false;
      }

      // The range U+4E00 to U+9FBF is slightly wider than hasChineseCharacter's, and null is
      // handled here instead of being passed to the matcher.
      String pattern = "[\\u4E00-\\u9FBF]+";
      Pattern p = Pattern.compile(pattern);
      Matcher m = p.matcher(content);
      return m.find();
   }

   public static boolean canResolveIntent(Context context, String action) {
      Intent intent = new Intent(action);
      // True when at least one activity matches the bare action with the default category.
      List<ResolveInfo> resolveInfo = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
      return resolveInfo.size() > 0;
   }

   public static String getAppName(Context ctx) {
      try {
         // Reads the app label through its string resource id; NameNotFoundException yields null.
         int res = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).applicationInfo.labelRes;
         return ctx.getResources().getString(res);
      } catch (NameNotFoundException e) {
         e.printStackTrace();
         return null;
      }
   }

   /**
    * end must be in yyyy-MM-dd HH:mm:ss layout, because month, day and hour are cut from fixed
    * offsets 5, 8 and 11. Years and minutes are ignored. On the same day the result is true when
    * the start hour is before 7 or the end hour is 21 or later; for example, hours 9 and 22 give
    * true and hours 9 and 20 give false.
    */
   public static boolean isInTimeWindow(Date start, String end) {
      SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      String startStr = df.format(start);
      int startMonth = Integer.parseInt(startStr.substring(5, 7));
      int startDay = Integer.parseInt(startStr.substring(8, 10));
      int startHour = Integer.parseInt(startStr.substring(11, 13));
      int endMonth = Integer.parseInt(end.substring(5, 7));
      int endDay = Integer.parseInt(end.substring(8, 10));
      int endHour = Integer.parseInt(end.substring(11, 13));
      // A start month later than the end month rejects at once, whatever the days.
      if (startMonth > endMonth) {
         return false;
      } else if (startDay - endDay == 1) {
         if (startHour < 7 && endHour >= 21) {
            return true;
         } else {
            return startDay == endDay && (startHour < 7 || endHour >= 21);
         }
      } else {
         return startDay == endDay && (startHour < 7 || endHour >= 21);
      }
   }

   public static void showToast(String msg) {
      // Duration 0 is LENGTH_SHORT, and the application context lets this run without an activity.
      Toast.makeText(BrowserApplication.appContext, msg, 0).show();
   }

   public static void showCenterToast(String msg) {
      Toast toast = Toast.makeText(BrowserApplication.appContext, msg, Toast.LENGTH_SHORT);
      // Gravity 17 is CENTER (CENTER_VERTICAL 16 plus CENTER_HORIZONTAL 1).
      toast.setGravity(17, 0, 0);
      toast.show();
   }

   /**
    * A DownloadEntity is left untouched. Any other object is cast to VideoTaskItem, so other types
    * throw ClassCastException. The task is stopped and set to state 7. Its pause flag is written
    * to the database by URL, and the manager's copy is then updated and saved, in that order.
    */
   private static void resetVideoTask(DownloadDao downloadDao, Object entity) {
      if (!(entity instanceof DownloadEntity)) {
         VideoTaskItem videoTask = (VideoTaskItem) entity;
         VideoDownloadManager.getInstance().stopTask(videoTask);
         videoTask.setTaskState(7);
         downloadDao.updateVideoState(videoTask.getIfPause(), videoTask.getUrl(), true);
         VideoDownloadManager.getInstance().updateTask(videoTask);
         VideoDownloadManager.getInstance().saveTask(videoTask);
      }

   }

   /**
    * Copies the WebView drawing cache scaled to one tenth. In portrait, w and h are both the
    * screen width, so a 1080 px wide screen gives a 108 x 108 bitmap; in landscape, both use the
    * WebView height. Any exception, including a null cache, leaves the result null.
    */
   public static Bitmap captureWebView(Activity activity, WebView webView) {
      Bitmap bmp = null;

      try {
         int offsetX = 0;
         int offsetY = 0;
         int screenWidth = getScreenWidth(activity);
         int screenHeight = getScreenHeight(activity);
         webView.setDrawingCacheEnabled(true);
         webView.buildDrawingCache();
         Bitmap bitmap0 = webView.getDrawingCache();
         Matrix matrix = new Matrix();
         matrix.setScale(0.1F, 0.1F);
         int w = screenWidth < screenHeight ? screenWidth : webView.getHeight();
         int h = screenWidth < screenHeight ? screenWidth : webView.getHeight();
         bmp = Bitmap.createBitmap(bitmap0, offsetX, offsetY, w, h, matrix, true);
         // The cache bitmap is recycled and the cache destroyed only after createBitmap has copied
         // the scaled region out of it.
         if (bitmap0 != null && !bitmap0.isRecycled()) {
            bitmap0.recycle();
         }

         webView.destroyDrawingCache();
      } catch (Exception e) {
         e.printStackTrace();
      }

      return bmp;
   }

   /**
    * The names lag the values: fileSizeBytes holds KiB, fileSizeKB MiB and fileSizeGB GiB. The
    * result is above 1 GiB in G, above 1 MiB in M, otherwise K, with one decimal. For example,
    * 1572864 bytes is 1536 KiB, which is 1.5 MiB and prints "1.5M". Exactly 1073741824 bytes is
    * not above 1 GiB and prints "1024.0M".
    */
   public static String formatFileSize(long fileS) {
      DecimalFormat df = new DecimalFormat("0.0");
      float fileSizeBytes = (float)fileS / 1024.0F;
      float fileSizeKB = fileSizeBytes / 1024.0F; //把B转化为KB,再把KB转化为MB
      float fileSizeGB = fileSizeKB / 1024.0F;
      if (fileSizeGB > 1.0F) {
         return df.format((double)fileSizeGB) + "G";
      } else {
         return fileSizeKB > 1.0F ? df.format((double)fileSizeKB) + "M" : df.format((double)fileSizeBytes) + "K";
      }
   }

   public static void createM3u8Dir(Context context) {
      // The folder is <external storage root>/<brandName>/<package>/m3u8Downloader;
      // getM3u8DownloadPath(..., true, ...) builds task paths under it. mkdirs failure is ignored.
      File fileTemp = new File(Environment.getExternalStorageDirectory() + File.separator + AppConfig.brandName + File.separator + context.getPackageName() + File.separator + "m3u8Downloader");
      if (!fileTemp.exists()) {
         fileTemp.mkdirs();
      }

   }

   public static boolean isValidUrl(String url) {
      try {
         // Null or empty input, or any Chinese character, is rejected before host parsing. Any
         // exception is reported to analytics and gives false.
         if (url != null && url.length() != 0) {
            if (hasChineseCharacter(url)) {
               return false;
            } else {
               String host = getHost(url);
               if (host.equals("")) {
                  return false;
               } else if (host.contains(":")) {
                  String[] arr = host.split(":");
                  // split drops trailing empty strings, so a host made only of colons gives an
                  // empty array.
                  if (arr.length == 0) {
                     return false;
                  } else {
                     String checkPort = arr[arr.length - 1];
                     if (isNumeric(checkPort) && checkPort.length() <= 5 && Integer.parseInt(checkPort) <= 65535) {
                        host = arr[0];
                     } else {
                        return false;
                     }
                  }

                  String[] arrx = host.split("\\.");
                  boolean isValid = false;
                  if (arrx.length > 1 && !arrx[0].equals("")) {
                     Pattern p = Pattern.compile("^[A-Za-z]{2,}$");
                     Matcher m = p.matcher(arrx[arrx.length - 1]);
                     isValid = m.find();
                  }

                  if (!isValid && isValidIpAddress(host)) {
                     isValid = true;
                  }

                  return isValid;
               } else {
                  // Same domain-or-IP check as the port branch, applied to a host without a colon.
                  String[] arrx = host.split("\\.");
                  boolean isValid = false;
                  if (arrx.length > 1 && !arrx[0].equals("")) {
                     Pattern p = Pattern.compile("^[A-Za-z]{2,}$");
                     Matcher m = p.matcher(arrx[arrx.length - 1]);
                     isValid = m.find();
                  }

                  if (!isValid && isValidIpAddress(host)) {
                     isValid = true;
                  }

                  return isValid;
               }
            }
         } else {
            return false;
         }
      } catch (Throwable e) {
         AnalyticsHelper.reportException(BrowserApplication.appContext, e);
         return false;
      }
   }

   public static int getSdkVersion() {
      try {
         return VERSION.SDK_INT;
      } catch (Exception e) {
         return 0;
      }
   }

   public static Boolean isNetworkConnected(Context context) {
      // Network type 1 is Wi-Fi and type 0 is mobile. The result is true when Wi-Fi is connected
      // or connecting, false when only mobile is, and null when neither is. Each lookup is
      // wrapped, so a null NetworkInfo only leaves the status unset.
      ConnectivityManager cm = (ConnectivityManager)context.getSystemService("connectivity");
      Boolean NetStatus = null;

      try {
         NetworkInfo net = cm.getNetworkInfo(1);
         State state = net.getState();
         if (state == State.CONNECTED || state == State.CONNECTING) {
            NetStatus = true;
         }
      } catch (Exception e) {
      }

      if (NetStatus == null) {
         try {
            NetworkInfo net = cm.getNetworkInfo(0);
            State state = net.getState();
            if (state == State.CONNECTED || state == State.CONNECTING) {
               NetStatus = false;
            }
         } catch (Exception e) {
         }
      }

      return NetStatus;
   }

   /**
    * On API 21+, passes the color through unchanged. Night mode passes false and day mode passes
    * true as StatusBarUtil's third argument.
    */
   public static void setStatusBarMode(Activity activity, int statusColor) {
      if (VERSION.SDK_INT >= 21) {
         SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
         String model = sharedPref.getString("browser_model", "day");
         if (model.equals("night")) {
            StatusBarUtil.setStatusBarColor(activity, statusColor, false);
         } else {
            StatusBarUtil.setStatusBarColor(activity, statusColor, true);
         }
      }

   }

   public static void mergeLegacyData(Context context) {
      // Starts true, and any caught failure in a stage clears it. Only a flag that is still true
      // lets the old app-specific directory be deleted at the end.
      boolean isDeleteOldDir = true;
      try {
         // Writes the ad-block snapshots back, each only if loadCachedData filled it with at least
         // one row; the novel database follows below.
         SQLiteDatabase mWritableDbObj = AdBlockDbHelper.getInstance().getDatabase();
         if (mWritableDbObj != null) {
            AdBlockDao adBlockDao = new AdBlockDao(mWritableDbObj, context);
            if (arrayList_AdBlockUrlDao != null && arrayList_AdBlockUrlDao.size() != 0) {
               adBlockDao.saveRecords(arrayList_AdBlockUrlDao);
            }

            if (arrayList_FolderDao != null && arrayList_FolderDao.size() != 0) {
               adBlockDao.insertFolders(arrayList_FolderDao);
            }

            if (arrayList_ModifyQueueDao != null && arrayList_ModifyQueueDao.size() != 0) {
               adBlockDao.syncModifyQueue(arrayList_ModifyQueueDao);
            }

            if (scriptDaos != null && scriptDaos.size() != 0) {
               adBlockDao.saveScripts(scriptDaos);
            }

            if (webSiteDaos != null && webSiteDaos.size() != 0) {
               adBlockDao.saveSuggestions(webSiteDaos);
            }
         }

         SQLiteDatabase novelPWritableDbObj = NovelTranscodeManager.getInstance(context).getWritableDatabase();
         if (novelPWritableDbObj != null) {
            TranscodeDao novelCounter = new TranscodeDao(novelPWritableDbObj, context);
            if (novelInfoDaos != null && novelInfoDaos.size() != 0) {
               novelCounter.insertNovelInfos(novelInfoDaos);
            }

            if (arrayList_NovelUrlDao != null && arrayList_NovelUrlDao.size() != 0) {
               novelCounter.insertUrls(arrayList_NovelUrlDao);
            }
         }
      } catch (Exception e) {
         // On failure, a GET to AppUtils.logUrl reports the stage. type=1 is the databases; types
         // 2, 3 and 4 below are images, downloaded files and videos. The message is appended to
         // the query as is.
         String netMark = "数据合并失败数据库:" + e.getMessage() + "_" + e.toString();
         String gameMark = "Exception: " + e;
         e.printStackTrace();
         isDeleteOldDir = false;
         HttpClient2.getString(context, AppUtils.logUrl + "transferdataerror?type=1&errmsg=" + e.getMessage());
      }

      try {
         // Moves each plain file from <external files dir>/<brandName>/ to <external storage
         // root>/<brandName>/ with the same name. It then sends a media-scanner broadcast for the
         // new path. Subdirectories are skipped here.
         File imgPicDir = new File(context.getExternalFilesDir("") + File.separator + AppConfig.brandName + File.separator);
         String logPath;
         if (imgPicDir.exists()) {
            File[] imgFiles = imgPicDir.listFiles();
            logPath = Environment.getExternalStorageDirectory() + File.separator + AppConfig.brandName + File.separator;

            for(int i = 0; i < imgFiles.length; ++i) {
               if (!imgFiles[i].isDirectory()) {
                  boolean result;
                  // On API 26+, Files.move without REPLACE_EXISTING throws if the target exists,
                  // which ends the remaining image moves through the catch. Older APIs use
                  // renameTo, whose false result neither stops the loop nor clears the flag.
                  if (VERSION.SDK_INT >= 26) {
                     Path path = Paths.get(imgFiles[i].getPath());
                     Path movePath = Paths.get(logPath + imgFiles[i].getName());
                     Files.move(path, movePath);
                     result = true;
                  } else {
                     File oldFile = new File(imgFiles[i].getPath());
                     File newFile = new File(logPath + imgFiles[i].getName());
                     result = oldFile.renameTo(newFile);
                  }

                  String log144 = "图片转移" + result;
                  Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                  Uri uri = Uri.fromFile(new File(logPath + imgFiles[i].getName()));
                  intent.setData(uri);
                  context.sendBroadcast(intent);
               }
            }
         }
      } catch (Exception e) {
         String logMark = "数据合并失败下载图片:" + e.getMessage() + "_" + e.toString();
         e.printStackTrace();
         isDeleteOldDir = false;
         HttpClient2.getString(context, AppUtils.logUrl + "transferdataerror?type=2&errmsg=" + e.getMessage());
      }

      SQLiteDatabase mWDbObj = DownloadDbHelper.getInstance(context).getWritableDatabase();
      // If the download database handle is null, the file and video stages are skipped, and the
      // flag keeps whatever the earlier stages left.
      if (mWDbObj != null) {
         DownloadDao download = new DownloadDao(mWDbObj, context);

         try {
            if (webfileDownLogDaos != null && webfileDownLogDaos.size() != 0) {
               download.insertDownloadLogs(webfileDownLogDaos);
            }

            if (webFileDownLoadedDaos != null && webFileDownLoadedDaos.size() != 0) {
               download.insertDownloadedFiles(webFileDownLoadedDaos);

               for(int i = 0; i < webFileDownLoadedDaos.size(); ++i) {
                  // The old path comes from getDownloadFilePath(false): the app-specific copy,
                  // else the serverResult download folder if only that exists, else "". The new
                  // path is always under shared storage. An existing target is deleted first, so
                  // the move does not meet an existing file.
                  String oldWebFilePath = getDownloadFilePath(((FileDownloadedEntity)webFileDownLoadedDaos.get(i)).getFilename(), false, context);
                  String newPath = getDownloadFilePath(((FileDownloadedEntity)webFileDownLoadedDaos.get(i)).getFilename(), true, context);
                  if (!oldWebFilePath.equals("")) {
                     File oldWebFile = new File(oldWebFilePath);
                     if (oldWebFile.exists()) {
                        if (new File(newPath).exists()) {
                           new File(newPath).delete();
                        }

                        if (VERSION.SDK_INT >= 26) {
                           Path path = Paths.get(oldWebFilePath);
                           Path movePath = Paths.get(newPath);
                           Files.move(path, movePath);
                        } else {
                           File new138 = new File(newPath);
                           boolean result3 = oldWebFile.renameTo(new138);
                           String log138 = "web文件转移" + result3;
                        }
                     }
                  }
               }
            }
         } catch (Exception e) {
            String logFLMark = "数据合并失败下载文件:" + e.getMessage() + "_" + e.toString();
            e.printStackTrace();
            isDeleteOldDir = false;
            HttpClient2.getString(context, AppUtils.logUrl + "transferdataerror?type=3&errmsg=" + e.getMessage());
         }

         try {
            if (webvideoTaskItemDaos != null && webvideoTaskItemDaos.size() != 0) {
               try {
                  // Tasks are saved first, then every task now stored is reset, not only the
                  // migrated ones. A failure here clears the flag but still lets the cache folders
                  // move.
                  download.saveVideoTasks(webvideoTaskItemDaos);
                  List<VideoTaskItem> newAllVideoTasks = download.getVideoTasks();

                  for (VideoTaskItem newAllVideoTask : newAllVideoTasks) {
                     resetVideoTask(download, newAllVideoTask);
                  }
               } catch (Exception e) {
                  e.printStackTrace();
                  isDeleteOldDir = false;
               }

               // Creates the shared m3u8Downloader parent, so each moved task folder has somewhere
               // to land.
               createM3u8Dir(context);

               for(int ii = 0; ii < webvideoTaskItemDaos.size(); ++ii) {
                  // Each task's cache folder is named by VideoCacheUtils.getCacheDirName(url), and
                  // the same name is used under the old and new roots.
                  String oldVideoPath = getM3u8DownloadPath(((VideoTaskItem)webvideoTaskItemDaos.get(ii)).getUrl(), false, context);
                  String newVideoPath = getM3u8DownloadPath(((VideoTaskItem)webvideoTaskItemDaos.get(ii)).getUrl(), true, context);
                  if (!oldVideoPath.equals("")) {
                     File oldVideoFile = new File(oldVideoPath);
                     if (oldVideoFile.exists()) {
                        if (new File(newVideoPath).exists()) {
                           // File.delete removes only files or empty directories, so a non-empty
                           // target may still exist when Files.move runs.
                           boolean isDel = (new File(newVideoPath)).delete();
                        }

                        if (VERSION.SDK_INT >= 26) {
                           Path path = Paths.get(oldVideoPath);
                           Path movePath = Paths.get(newVideoPath);
                           String log171 = "开始转移视频_" + (new File(oldVideoPath)).exists() + "_" + (new File(newVideoPath)).exists();

                           try {
                              Files.move(path, movePath);
                           } catch (FileAlreadyExistsException alreadyExists) {
                              try {
                                 boolean isDel1 = (new File(newVideoPath)).delete();
                                 Files.move(path, movePath);
                              } catch (Exception retryError) {
                                 String videoRen = "转移视频_再次出错_" + retryError.toString();
                                 isDeleteOldDir = false;
                                 continue;
                              }
                           } catch (Exception moveError) {
                              isDeleteOldDir = false;
                              moveError.printStackTrace();
                           }
                        } else {
                           File new172 = new File(newVideoPath);
                           boolean result2 = oldVideoFile.renameTo(new172);
                           String log172 = "m3u8文件转移" + result2;
                        }
                     }
                  }
               }
            }
         } catch (Exception e) {
            String logVMark = "数据合并失败视频:" + e.getMessage() + "_" + e.toString();
            e.printStackTrace();
            isDeleteOldDir = false;
            HttpClient2.getString(context, AppUtils.logUrl + "transferdataerror?type=4&errmsg=" + e.getMessage());
         }
      }

      if (isDeleteOldDir) {
         // Deletes <external files dir>/<brandName> and everything under it.
         String logDeletePath = context.getExternalFilesDir("") + File.separator + AppConfig.brandName;
         deleteDirectory(logDeletePath);
      }

   }

   /**
    * Must run before mergeLegacyData. Each database is read only when its handle is non-null. An
    * exception stops the remaining reads, so later lists keep their previous values, which are
    * null on a first call.
    */
   public static void loadCachedData(Context context) {
      try {
         SQLiteDatabase AdBlockDbWritableDbObj = AdBlockDbHelper.getInstance().getDatabase();
         SQLiteDatabase novelDbWritableDbObj = NovelTranscodeManager.getInstance(context).getWritableDatabase();
         SQLiteDatabase ytDbWritableDbObj = DownloadDbHelper.getInstance(context).getWritableDatabase();
         if (AdBlockDbWritableDbObj != null) {
            AdBlockDao adBlockDao = new AdBlockDao(AdBlockDbWritableDbObj, context);
            arrayList_AdBlockUrlDao = adBlockDao.getAllRecords();
            arrayList_FolderDao = adBlockDao.getPosition3Labels();
            arrayList_ModifyQueueDao = adBlockDao.getModifyQueue();
            scriptDaos = adBlockDao.getAllScripts();
            webSiteDaos = adBlockDao.getAllSuggestions();
         }

         if (novelDbWritableDbObj != null) {
            TranscodeDao novelCounter = new TranscodeDao(novelDbWritableDbObj, context);
            arrayList_NovelUrlDao = novelCounter.getBookmarks();
            novelInfoDaos = novelCounter.getNovelInfos();
         }

         if (ytDbWritableDbObj != null) {
            DownloadDao downloadDao = new DownloadDao(ytDbWritableDbObj, context);
            webfileDownLogDaos = downloadDao.getDownloadLogs();
            webFileDownLoadedDaos = downloadDao.getDownloadedFiles();
            webvideoTaskItemDaos = downloadDao.getVideoTasks();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   // Swaps the characters at each given pair of 1-based positions, then Base64-decodes the result.
   public static String applyCharSwaps(String source, int... swaps) {
      try {
         // swaps is read in pairs. An odd count makes swaps[i + 1] throw, which the catch turns
         // into "". swapChars needs the first position lower than the second.
         for(int i = 0; i < swaps.length; i += 2) {
            int from = swaps[i] - 1;
            int to = swaps[i + 1] - 1;
            source = swapChars(source, from, to);
         }

         // The decoded bytes become a String using the platform default charset.
         source = new String(Base64Utils.decode(source));
      } catch (Exception e) {
         e.printStackTrace();
         return "";
      }

      return source;
   }

   public static int getOrientation(Context context) {
      // Returns Configuration.orientation: 1 for portrait, 2 for landscape.
      return context.getResources().getConfiguration().orientation;
   }

   public static void setDefaultStatusBar(Activity activity) {
      // Page type 0 selects the default status bar color through getThemeColor.
      int pageType = 0;
      setStatusBarColor(activity, pageType);
   }

   public static boolean isLargeScreen(Context context) {
      // 0xf is the screen-size mask. Values 3 (large) and 4 (xlarge) count as large.
      return (context.getResources().getConfiguration().screenLayout & 0xf) >= 3;
   }

   public static boolean hasNewVersion(Context ctx) {
      int updateFlag = VersionChecker.getUpdateFlag(ctx);
      String latestVersionName = VersionChecker.getLatestVersionName(ctx);
      PackageManager manager = ctx.getPackageManager();

      try {
         PackageInfo info = manager.getPackageInfo(ctx.getPackageName(), 0);
         String currentVersionName = info.versionName;
         // Needs both the server update flag equal to 1 and an installed versionName that compares
         // lower. Any exception, such as a segment like "2-beta" failing parseInt or a null latest
         // name, gives false.
         return compareVersionNames(currentVersionName, latestVersionName) < 0 && updateFlag == 1;
      } catch (Exception e) {
         e.printStackTrace();
         return false;
      }
   }

   /**
    * Compares dot-separated numbers segment by segment, and a missing segment counts as 0. For
    * example, "1.2" against "1.10" compares 2 with 10 and gives -1; "1.0" against "1" gives 0.
    */
   private static int compareVersionNames(String a, String b) {
      String[] pa = a.split("\\.");
      String[] pb = b.split("\\.");
      for (int i = 0; i < Math.max(pa.length, pb.length); ++i) {
         int va = i < pa.length ? Integer.parseInt(pa[i]) : 0;
         int vb = i < pb.length ? Integer.parseInt(pb[i]) : 0;
         if (va != vb) {
            return va < vb ? -1 : 1;
         }
      }
      return 0;
   }

   public static String getDeviceModel() {
      String model = Build.MODEL;
      // toUpperCase uses the default locale.
      model = model.toUpperCase();
      return model;
   }

   /**
    * AppSettingsLoader runs first, even when the ad-block database is unavailable and the method
    * returns early.
    */
   public static void fetchAppSettings(Context context) {
      AppSettingsLoader.fetchAppSettings(context);
      SQLiteDatabase adBlockDbWritableDbObj = AdBlockDbHelper.getInstance().getDatabase();
      if (adBlockDbWritableDbObj == null) {
         return;
      }

      final AdBlockDao adBlockDao = new AdBlockDao(adBlockDbWritableDbObj, context);
      // Requests type 40 with the stored suggestion MD5. A reply containing "url" replaces every
      // suggestion with the parallel title and url arrays and stores the new md5 for the next
      // request. Replies without "url" leave stored data untouched, and parse errors are only
      // printed.
      HttpClient2.getStringWithCallback(context, com.cy.browser.config.AppPreferences.getInstance().getValidDomain() + "/AppSettings.ashx?type=" + "40" + "&md5=" + ConfigPreferences.getSugMd5(context), result -> {
         try {
            JSONObject json = new JSONObject(result);
            if (json.has("url")) {
               adBlockDao.deleteAllSuggestions();
               adBlockDao.insertSuggestions(json.optJSONArray("title"), json.optJSONArray("url"));
               String newSugMd5 = json.optString("md5");
               ConfigPreferences.setSugMd5(context, newSugMd5);
            }
         } catch (Exception e) {
            e.printStackTrace();
         }
      });
   }

   public static int dpToPx(int dp) {
      float density = BrowserApplication.appContext.getResources().getDisplayMetrics().density;
      // Rounds half away from zero. For example, with density 1.5, 3 dp gives 4.5 + 0.5 = 5, and
      // with density 2.75, -3 dp gives -8.25 - 0.5, which truncates to -8.
      return (int)((float)dp * density + (dp >= 0 ? 1 : -1) * 0.5F);
   }

   public static int spToPx(float spValue) {
      float fontScale = BrowserApplication.appContext.getResources().getDisplayMetrics().scaledDensity;
      // Adds 0.5 before truncating. For example, 14.3 sp at scaled density 2 gives 28.6 + 0.5,
      // which becomes 29.
      return (int)(spValue * fontScale + 0.5F);
   }

   /**
    * fileSizeBytes holds KiB and fileSizeMB holds MiB. Above 1 GiB the result is G; under 1000 KiB
    * it is K; otherwise M. For example, 1024000 bytes is exactly 1000 KiB, so it prints 0.977 MiB
    * as "1.0M".
    */
   public static String formatSize(long mSize) {
      DecimalFormat df = new DecimalFormat("0.0");
      float fileSizeBytes = (float)mSize / 1024.0F; //把B转化为KB,再把KB转化为MB
      float fileSizeMB = fileSizeBytes / 1024.0F;
      float fileSizeGB = fileSizeMB / 1024.0F;
      if (fileSizeGB > 1.0F) {
         if (fileSizeMB < 1000.0F) {
            return df.format((double)fileSizeMB) + "M";
         }
         return df.format((double)fileSizeGB) + "G";
      }
      if (fileSizeBytes < 1000.0F) {
         return df.format((double)fileSizeBytes) + "K";
      }
      return df.format((double)fileSizeMB) + "M";
   }

   /**
    * Counts a Chinese character as 1 and any other character as 0.5, and returns the prefix whose
    * width reaches exactly 3. If a character would push the width to 3.5, it is left out: "ab一二三"
    * gives "ab一二" and "a一二三" gives "a一二". Widths grow in 0.5 or 1 steps, so they always pass
    * through 3.0 or 3.5. Text narrower than 3 returns null.
    */
   public static String truncateText(String str) {
      double char_len = 0.0D;

      for(int i = 0; i < str.length(); ++i) {
         boolean isChinease = str.substring(i, i + 1).matches("[一-龥]");
         char_len += isChinease ? 1.0D : 0.5D;
         if (char_len == 3.5D) {
            return str.substring(0, i);
         }

         if (char_len == 3.0D) {
            return str.substring(0, i + 1);
         }
      }

      return null;
   }

   public static boolean isPackageInstalled(Context context, String packageName) {
      if (packageName != null && !"".equals(packageName)) {
         try {
            // 8192 is the PackageManager flag also known as MATCH_UNINSTALLED_PACKAGES.
            context.getPackageManager().getApplicationInfo(packageName, 8192);
            return true;
         } catch (NameNotFoundException e) {
            return false;
         }
      } else {
         return false;
      }
   }

   public static void openStoragePermissionSettings(Activity activity, int requestCode)
   {
      // API 30+ opens the all-files access screen; older versions open the app details screen.
      // Both use a package: URI, so the screen shows this app.
      String action = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
         ? Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION
         : Settings.ACTION_APPLICATION_DETAILS_SETTINGS;

      Intent intent = new Intent(action);
      intent.setData(Uri.parse("package:" + activity.getPackageName()));
      activity.startActivityForResult(intent, requestCode);
   }

   public static boolean hasChineseCharacter(String source) {
      // The range runs from 一 to 龥. source must not be null, because the matcher reads its length.
      String pattern = "[一-龥]";
      Pattern p = Pattern.compile(pattern);
      Matcher m = p.matcher(source);
      return m.find();
   }

   public static void downloadAndUnzipUpdate(final Context context) {
      // Runs on the shared executor, so the blocking HTTP call and the download stay off the
      // calling thread.
      ThreadManager.getInstance().getExecutor().execute(new Runnable() {
         @Override
         public void run() {
            try {
               // Sends the last stored updatetime (0 the first time). A reply without "url" ends
               // the method, so the stored timestamp stays unchanged.
               String resjsost = HttpClient2.getStringSync(context, AppConfigStore.getValidDomain(context) + "/websites/AppSettings.ashx?type=3&PackageName=" + context.getPackageName() + "&timestamp=" + context.getSharedPreferences("config", 0).getLong("updatetime", 0L), null);
               JSONObject json = new JSONObject(resjsost);
               if (!json.has("url")) {
                  return;
               }

               String path = context.getFilesDir() + "/" + "hwz.zip";
               File file = new File(path);
               // A leftover hwz.zip is deleted, so the new download does not mix with old bytes.
               if (file.exists()) {
                  file.delete();
               }

               URL url = new URL(json.getString("url"));
               URLConnection urlConnection = url.openConnection();
               FileUtils.writeStreamToFile(path, urlConnection.getInputStream());
               FileUtils.unzip(file, context.getFilesDir() + "/", new UnzipCallback() {
                  @Override
                  public void onResult(Object payload) {
                     UpdateManager.setUpdated(context, true);
                  }
               });
               // The reply's timestamp is stored only after the download and unzip call return.
               // Any earlier failure, including a missing timestamp, keeps the old value, so the
               // next run asks again.
               context.getSharedPreferences("config", 0).edit().putLong("updatetime", json.getLong("timestamp")).apply();
            } catch (Exception e) {
               e.printStackTrace();
            }

         }
      });
   }

   public static void deleteDirectory(String fileName)
   {
      File file = new File(fileName);
      deleteRecursively(file);
   }

   /**
    * Acts only on an existing directory; a plain file passed in directly is not deleted. Children
    * are removed depth-first, so each directory is empty when its own delete runs. Failed deletes
    * are not reported.
    */
   public static void deleteRecursively(File file)
   {
      try
      {
         if((file != null) && file.exists() && file.isDirectory())
         {
            File[] files = file.listFiles();

            for(File f : files)
            {
               if(f.isFile())
               {
                  f.delete();
               }
               else if(f.isDirectory())
               {
                  deleteRecursively(f);
               }
            }

            file.delete();
         }
      }catch(Exception e)
      {
         e.printStackTrace();
      }

   }

   /**
    * Applies only to URLs containing the suffix from getDomainSuffix. Any exception returns the
    * url as it stood at that point. For example, an id lacking "|" makes segs[1] throw and leaves
    * the url unchanged.
    */
   public static String rewriteUrl(Context context, String url)
   {
      try
      {
         String domain = getDomainSuffix();
         if(url.contains(domain))
         {
            if(url.contains("news" + domain))
            {
               // The last path segment, with its query cut off, is unscrambled into "flag|id".
               // Flag "1" builds an article URL from the id; any other flag swaps the news host.
               String id = url.substring(url.lastIndexOf("/") + 1).split("\\?")[0];
               id = unscrambleText(id);
               String[] segs = id.split("\\|");
               url = segs[0].equals("1") ? String.format("https://mini.eastday.com/mobile/%s.html?qid=YOUR_QID", segs[1]) : url.replaceAll("(?i)http(|s)://news.contentsite.example", "http://news.newsportal.example");
            }
            else
            {
               url = url.replaceAll("(?i)contentsite.example", "contentmirror.example");
               url = url.replaceAll("(?i)https://", "http://");
            }
         }
      }catch(Exception e)
      {
         e.printStackTrace();
      }

      return url;
   }

   public static String getDomainSuffix()
   {
      // The suffix carries a leading dot and a trailing slash, so a URL matches only if a path
      // slash follows the host.
      return ".contentsite.example/";
   }

   public static Boolean isValidUrlWithScheme(String url, int mV) {
      url = url.contains("://") ? url : "http://" + url;
      return isValidUrl(url);
   }

   public static boolean isLengthValid(String text, int maxLength) {
      // Null fails; length is counted in UTF-16 units.
      return text != null && text.length() <= maxLength;
   }

   /**
    * Starts the app again from its launcher entry and closes this screen.
    */
   public static void restartApp(Activity activity) {
      Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
      if (intent != null) {
         // NEW_TASK and CLEAR_TOP start the launcher activity and clear any activities above an
         // existing instance. finish runs even when there is no launch intent.
         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
         activity.startActivity(intent);
      }
      activity.finish();
   }

   public static boolean isActivityDestroyed(Activity activity) {
      // A null activity counts as destroyed. isDestroyed is checked only on API 17+.
      return activity == null || activity.isFinishing() || VERSION.SDK_INT >= 17 && activity.isDestroyed();
   }

   /**
    * Treats resultmsg as object text ending in "}". It drops that last character and appends an
    * unquoted currentArea key with the quoted area. For example, {"a":1} with area X becomes
    * {"a":1,currentArea:"X"}. It is skipped when either string is empty or the key is already
    * present.
    */
   public static String appendCurrentArea(String resultmsg, String area) {
      if (!resultmsg.isEmpty() && !area.isEmpty() && resultmsg.indexOf(",currentArea:") == -1) {
         resultmsg = resultmsg.substring(0, resultmsg.length() - 1) + ",currentArea:" + '"' + area + '"' + '}';
         return resultmsg;
      } else {
         return resultmsg;
      }
   }

   public static void showToastDelayed(final Activity activity, final String text, final long delay) {
      if (activity != null && !activity.isFinishing()) {
         activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
               // Duration 1 is LENGTH_LONG. The Handler is created inside runOnUiThread, so it
               // binds to the main looper, and cancel cuts the toast off after delay ms.
               final Toast toast = Toast.makeText(activity, text, 1);
               toast.show();
               (new Handler()).postDelayed(new Runnable() {
                  @Override
                  public void run() {
                     toast.cancel();
                  }
               }, delay);
            }
         });
      }

   }

   private static Bitmap decodeBitmapFile(String path) {
      Bitmap bitmap = null;

      try {
         // decodeFile returns null when the file cannot be decoded; the catch covers anything else
         // it throws.
         bitmap = BitmapFactory.decodeFile(path);
      } catch (Exception e) {
         e.printStackTrace();
      }

      return bitmap;
   }

   public static Bitmap decodeBitmapData(String data) {
      Bitmap bmpout = null;

      try {
         // Base64 text becomes image bytes. Decode errors are printed and give null.
         byte[] bitmapArray = Base64Utils.decode(data);
         bmpout = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
      } catch (Exception e) {
         e.printStackTrace();
      }

      return bmpout;
   }

   public static void openWeChat(Context context) {
      try {
         Intent LaunchIntent = new Intent("android.intent.action.MAIN");
         ComponentName cn = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
         LaunchIntent.addCategory("android.intent.category.LAUNCHER");
         // 268435456 is FLAG_ACTIVITY_NEW_TASK, needed when context is not an Activity.
         LaunchIntent.addFlags(268435456);
         LaunchIntent.setComponent(cn);
         AppUtils.startActivitySafely(context, LaunchIntent);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public static void showAppMessage(Context context, String msg) {
      // Unlike showMessage, this has no null guard, because the caller supplies the context.
      AnalyticsHelper.trackEvent(context, msg);
   }

   public static void dialPhone(String number, Context context) {
      // DIAL opens the dialer with the number filled in, without placing the call. NEW_TASK lets a
      // non-activity context start it.
      Intent mIntent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + number));
      mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      AppUtils.startActivitySafely(context, mIntent);
   }

   private static String appendTimestamp(String s) {
      // A null prefix gives just the millisecond clock.
      return s == null ? String.valueOf(System.currentTimeMillis()) : s + System.currentTimeMillis();
   }

   private static boolean isValidIpAddress(String host) {
      boolean isValid = false;
      if (host.matches("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}")) {
         String[] hostArr = host.split("\\.");
         int hostFlag1 = Integer.parseInt(hostArr[0]);
         int hostFlag2 = Integer.parseInt(hostArr[1]);
         int hostFlag3 = Integer.parseInt(hostArr[2]);
         int hostFlag4 = Integer.parseInt(hostArr[3]);
         if (hostFlag1 < 255 && hostFlag2 < 255 && hostFlag3 < 255 && hostFlag4 < 255) {
            isValid = true;
         }
      }

      return isValid;
   }

   public static boolean isNumeric(String str) {
      // The * allows zero digits, so an empty string also counts as numeric.
      Pattern pattern = Pattern.compile("[0-9]*");
      return pattern.matcher(str).matches();
   }

   private static String getDownloadFilePath(String filename, boolean isData, Context context) {
      String result_url = "";
      String base_path = "";
      String package_name = "";
      // isData true points at the shared tree with the real package name. false points at the
      // app-specific tree with the literal folder "packagename".
      base_path = isData ? Environment.getExternalStorageDirectory() + File.separator : context.getExternalFilesDir("") + File.separator;
      package_name = isData ? context.getPackageName() : "packagename";
      String url1 = base_path + AppConfig.brandName + File.separator + package_name + File.separator + filename;
      String url2 = BrowserApplication.serverResult + AppConfig.downloadPath + filename;
      File f = new File(url1);
      File ft = new File(url2);
      // For the old location, the app-specific file wins if it exists, else the serverResult
      // download folder copy, else "". For the new location, url1 is returned whether or not it
      // exists.
      if (!f.exists() && !isData) {
         if (ft.exists()) {
            result_url = url2;
         }
      } else {
         result_url = url1;
      }

      return result_url;
   }

   public static String getM3u8DownloadPath(String url, boolean isData, Context context) {
      String dirName = VideoCacheUtils.getCacheDirName(url);
      String result_url = "";
      // Builds base/<brandName>/<package or "packagename">/m3u8Downloader/<dirName>/ with a
      // trailing separator, using the same isData split as getDownloadFilePath.
      String base_path = isData ? Environment.getExternalStorageDirectory() + File.separator : context.getExternalFilesDir("") + File.separator;
      String package_name = isData ? context.getPackageName() : "packagename";

      try {
         result_url = base_path + AppConfig.brandName + File.separator + package_name + File.separator + "m3u8Downloader" + File.separator + dirName + File.separator;
      } catch (Exception e) {
         e.printStackTrace();
      }

      return result_url;
   }

   public static void registerAppInfo(Context context)
   {
      // With storage access, the provider reports the serverResult download folder and the real
      // package name. Without it, the path is empty and AppConfig.metaPackageName is used. Both
      // providers return a null signature.
      if(BrowserUtils.hasStoragePermission(context, PermissionUtils.storagePermissions)) {
         AppInfoRegistry.getInstance().register(new AppInfoProvider() {

                                             @Override
                                             public String getStoragePath() {
                                                return BrowserApplication.serverResult + AppConfig.downloadPath;
                                             }

                                             @Override
                                             public String getPackageName() {
                                                return context.getPackageName();
                                             }

                                             @Override
                                             public String getSignature() {
                                                return null;
                                             }
                                          }
         );
      }
      else
      {
         AppInfoRegistry.getInstance().register(new AppInfoProvider() {

                                             @Override
                                             public String getStoragePath() {
                                                return "";
                                             }

                                             @Override
                                             public String getPackageName() {
                                                return AppConfig.metaPackageName;
                                             }

                                             @Override
                                             public String getSignature() {
                                                return null;
                                             }
                                          }
         );
   }
   }

   /**
    * Needs 0 <= index1 < index2 < length. For example, swapChars("abcdef", 1, 3) gives "adcbef".
    */
   public static String swapChars(String text, int index1, int index2) {
      char temp = text.charAt(index1);
      char temp2 = text.charAt(index2);
      String sub = text.substring(0, index1);
      sub = sub + temp2;
      sub = sub + text.substring(index1 + 1, index2);
      sub = sub + temp;
      sub = sub + text.substring(index2 + 1, text.length());
      return sub;
   }

   @SuppressLint("SourceLockedOrientationActivity")
   public static void setScreenOrientation(Activity activity, int orientationFlag) {
      // 1 maps to SCREEN_ORIENTATION_USER (2), 2 to landscape (0), and 3 to portrait (1). Any
      // other value leaves the requested orientation unchanged.
      switch(orientationFlag) {
         case 1:
            activity.setRequestedOrientation(2);
            break;
         case 2:
            activity.setRequestedOrientation(0);
            break;
         case 3:
            activity.setRequestedOrientation(1);
      }

   }

   private static void showPermissionDialog(Context context) {
      try {
         // The dialog is reused while the same activity owns it; context must be an Activity.
         // Continue opens this app's settings with request code 5000. Cancel clears the field, so
         // the next call builds a new dialog.
         if (dialog == null || dialog.getOwnerActivity() != context) {
            dialog = new PermissionDialog(context, new PermissionDialog.PermissionListener() {
               @Override
               public void onCancel() {
                  dialog = null;
               }

               @Override
               public void onContinue() {
                  BrowserUtils.openAppDetailsSettings((Activity)context, 5000);
               }

               @Override
               public void onExit() {
               }
            }, 3);
            dialog.setOwnerActivity((Activity) context);
         }

         dialog.setCanceledOnTouchOutside(false);
         dialog.show();
         dialog.setCancelable(false);
         // The message is set after show and includes the app label from getAppName.
         dialog.setMessage(getAppName(context) + "需要存储权限为您提供缓存和下载服务，是否去设置？");
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   public static boolean endsWithHost(String url) {
      try {
         if (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
         }

         return url.endsWith(getHost(url));
      } catch (Exception e) {
         e.printStackTrace();
         return false;
      }
   }

   public static void openAppDetailsSettings(Activity activity, int requestCode) {
      // Opens this app's system details screen; the result comes back to the activity under
      // requestCode.
      Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS").setData(Uri.fromParts("package", activity.getPackageName(), null));
      activity.startActivityForResult(intent, requestCode);
   }

   // Triggers the WebView's proxy change receiver through reflection so a new proxy takes effect, then reloads the page.
   public static void reloadAfterProxyChange(Context context, WebView mNgwebView, String mLocalUrl) {
      try {
         // The field is looked up on android.app.Application, so context must be the Application
         // instance; otherwise Field.get throws and the catch ends the method. mReceivers maps
         // each context to its registered receivers.
         Field mObj = Class.forName("android.app.Application").getDeclaredField("mLoadedApk");
         mObj.setAccessible(true);
         Object obj = mObj.get(context);
         Field mReceivers = Class.forName("android.app.LoadedApk").getDeclaredField("mReceivers");
         mReceivers.setAccessible(true);
         Map<?, ?> receivers = (Map)mReceivers.get(obj);
         boolean loaded = false;
         Iterator receiverIterator = receivers.values().iterator();

         while(receiverIterator.hasNext()) {
            Map<?, ?> value = (Map)receiverIterator.next();
            Iterator keyIterator = value.keySet().iterator();

            while(keyIterator.hasNext()) {
               Object obj12 = keyIterator.next();
               Class<?> receiverCls = obj12.getClass();
               // Every registered receiver whose class name contains ProxyChangeListener gets
               // onReceive with a PROXY_CHANGE intent. With at most one tab open, the page reload
               // is posted one second later.
               if (receiverCls.getName().contains("ProxyChangeListener")) {
                  Method onReceiveMethod = receiverCls.getDeclaredMethod("onReceive", Context.class, Intent.class);
                  Intent intent = new Intent("android.intent.action.PROXY_CHANGE");
                  onReceiveMethod.invoke(obj12, context, intent);
                  if (Tab.tabCount <= 1) {
                     mNgwebView.postDelayed(() -> mNgwebView.loadUrl(mLocalUrl), 1000L);
                     loaded = true;
                  }
               }
            }
         }

         // With at most one tab and no listener found, the page reloads at once; with more tabs,
         // nothing reloads here.
         if (Tab.tabCount <= 1 && !loaded) {
            mNgwebView.loadUrl(mLocalUrl);
         }
      } catch (Exception e) {
         e.printStackTrace();
      } catch (NoClassDefFoundError e) {
         e.printStackTrace();
      }

   }

   /**
    * Same parsing as daysSince but keeps the fraction. For example, 36 hours gives 1.5; bad input
    * gives 0.
    */
   public static double daysSinceAsDouble(String from) {
      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

      try {
         Date datefrom = format.parse(from);
         Date dateto = new Date();
         long difference = dateto.getTime() - datefrom.getTime();
         return (double)difference / 86400000L;
      } catch (ParseException e) {
         e.printStackTrace();
         return 0.0D;
      }
   }

   /**
    * The unit is chosen from totalSize, and current is the byte count in KiB. For example, 512000
    * of 2048000 bytes gives a total of 2000 KiB, which is not under 1000, so it prints
    * "0.5M/2.0M". int inputs limit both sizes to about 2 GiB.
    */
   public static String formatTransferProgress(int currentSize, int totalSize) {
      DecimalFormat df = new DecimalFormat("0.0");
      float current = (float)currentSize / 1024.0F; //把B转化为KB,再把KB转化为MB
      float currentMB = current / 1024.0F;
      float currentGB = currentMB / 1024.0F;
      float total = (float)totalSize / 1024.0F; //把B转化为KB,再把KB转化为MB
      float totalMB = total / 1024.0F;
      float totalGB = totalMB / 1024.0F;
      if (totalGB > 1.0F) {
         if (currentMB < 1000.0F) {
            return df.format((double)currentMB) + "M" + "/" + df.format((double)totalMB) + "M";
         }
         return df.format((double)currentGB) + "G" + "/" + df.format((double)totalGB) + "G";
      }
      if (total < 1000.0F) {
         return df.format((double)current) + "K" + "/" + df.format((double)total) + "K";
      }
      return df.format((double)currentMB) + "M" + "/" + df.format((double)totalMB) + "M";
   }

   public static String formatSpeed(int speed) {
      DecimalFormat dad = new DecimalFormat("0.00");
      DecimalFormat dak = new DecimalFormat("0");
      // megabyte holds KiB/s and gigabyte MiB/s. Above 1 MiB/s the result has two decimals, so
      // 1572864 prints "1.50M/s"; otherwise whole KiB, so 5120 prints "5k/s".
      float megabyte = (float)speed / 1024.0F;
      float gigabyte = megabyte / 1024.0F;
      if (gigabyte > 1.0F) {
         return dad.format((double)gigabyte) + "M" + "/s";
      } else {
         return dak.format((double)megabyte) + "k" + "/s";
      }
   }

   /**
    * requestStoragePermission calls onGranted synchronously when access already exists or the API
    * is below 23. Other outcomes arrive through the activity's result callbacks.
    */
   public interface PermissionCallback {
      void onGranted();
   }

   public static void showCustomToast(Activity context, String msg) {
      LayoutInflater inflater = LayoutInflater.from(context);
      View toastView = inflater.inflate(R.layout.custom_toast, null);
      LinearLayout ll_toast_bg = (LinearLayout)toastView.findViewById(R.id.custom_toast_bg);
      ll_toast_bg.setBackgroundResource(BrowserApplication.nightMode ? R.drawable.custom_toast_bg_night : R.drawable.custom_toast_bg_day);
      TextView tv_message = (TextView)toastView.findViewById(R.id.custom_toast_message);
      tv_message.setText(msg);
      // The #80 alpha prefix gives the text roughly half opacity, light on the night background
      // and dark on the day one.
      tv_message.setTextColor(Color.parseColor(BrowserApplication.nightMode ? "#80FFFFFF" : "#80000000"));
      Toast toast = new Toast(context);
      toast.setGravity(17, 0, 0);
      // Gravity 17 centers the toast and duration 0 is LENGTH_SHORT.
      toast.setDuration(0);
      toast.setView(toastView);
      toast.show();
   }

   /**
    * context must be an Activity for every path that asks the user.
    */
   public static void requestStoragePermission(Context context, int requestCode, PermissionCallback permissionCallback) {
      if (VERSION.SDK_INT >= 23) {

         if (BrowserUtils.hasStoragePermission(context, PermissionUtils.storagePermissions)) {
            permissionCallback.onGranted();
         } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
               // On API 30+, the dialog's confirm action opens the all-files access screen for
               // result under requestCode.
               DialogHelper.showAllFilesAccessDialog((Activity) context, () -> {
                  Intent intent =
                          new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                  intent.setData(Uri.parse("package:" + context.getPackageName()));
                  ((Activity) context).startActivityForResult(intent, requestCode);
               });
            } else {
               // Below API 30, a set ConfigPreferences storage flag leads to the settings dialog
               // instead of a runtime request. Otherwise a loading dialog is shown and
               // EasyPermissions asks for the storage permissions.
               if (ConfigPreferences.isStoragePermission(context)) {
                  showPermissionDialog(context);
               } else {
                  PermissionUtils.getLoadingDialog(context, requestCode).show();
                  EasyPermissions.requestPermissions(((Activity) context), "需要存储的权限", requestCode, PermissionUtils.storagePermissions);
               }
            }
         }
      } else {
         permissionCallback.onGranted();
      }

   }

}
