/*
 * Counts user actions by detection type in a shared click-record store, compares the counts with
 * limits read from a cached JSON configuration, and opens a captcha from the captcha SDK when a
 * limit is reached. recordClickEvent stores a record and then calls checkClickLimit, which picks
 * the first window whose count reaches its limit and calls showCaptcha. showCaptcha reports the
 * check to the server, and the reply stores a log id. Once the user passes, sendCaptchaValidate
 * posts the token with that log id and clears the stored records. Static fields hold the config
 * cache, the store, the dialog-showing flag and the log id, so every caller shares one state.
 */
package com.tormetra.publiccode.util;

import android.app.Dialog;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.tormetra.publiccode.R;
import com.tormetra.publiccode.database.ClickRecordStore;
import com.cy.browser.database.AdBlockDbHelper;
import com.tormetra.publiccode.entity.ClickRecord;
import com.tormetra.publiccode.net.http.HttpClient2;
import com.netease.nis.captcha.Captcha;
import com.netease.nis.captcha.CaptchaConfiguration;
import com.netease.nis.captcha.CaptchaListener;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class CaptchaManager {
    /**
     * Previous action name, which trackUserAction compares with the next action to measure the gap
     * between two different actions.
     */
    private static String lastAction;
    private static long lastActionTime;
    private static ClickRecordStore clickRecordStore;
    private static SQLiteDatabase db;
    /**
     * Parsed config cache; loadConfig fills it lazily, and saveConfig sets it to null so the next
     * read parses the newly stored string.
     */
    public static JSONObject configJson;
    /**
     * True while a captcha is open, and showCaptcha refuses a second one while it is set; the
     * close, error, successful-validate and dialog dismiss or cancel paths set it back to false.
     */
    public static boolean showingCaptchaDialog;
    /**
     * Log id from the server's check-record reply; it is sent with the validate token and reset to
     * 0 once validation answers.
     */
    private static int captchaId;

    /**
     * Records a type 6 click when this action differs from the previous one and follows it within
     * the configured interval. Repeating the same action only moves the timestamp. Example: with
     * the default 15 s interval, action "a" and then "b" 9000 ms later gives 9000 < 15000, so a
     * record is added.
     */
    public static void trackUserAction(Context context, String action) {
        // action must not be null, because equals is called on it; the first call only stores the
        // action and the time.
        if (lastAction != null && !action.equals(lastAction)) {
            long timeDiff = System.currentTimeMillis() - lastActionTime;
            String log = action + "_" + lastAction + "_" + timeDiff;
            if (timeDiff < getCheckIntervalSeconds(context) * 1000) {
                recordClickEvent(context, 6);
            }
        }
        lastAction = action;
        lastActionTime = System.currentTimeMillis();
    }

    /**
     * Posts the token, device id and current log id as text/plain multipart parts, along with six
     * random digits in the random part.
     */
    private static void sendCaptchaValidate(Context context, int detectType, String validateToken, StringCallback callback) {
        Map<String, RequestBody> params = new HashMap<>();
        MediaType textType = MediaType.parse("text/plain");

        params.put("deviceId", RequestBody.create(textType, AppUtils.getDeviceUniqueId(context)));
        params.put("NECaptchaValidate", RequestBody.create(textType, validateToken));
        params.put("logId", RequestBody.create(textType, String.valueOf(captchaId)));
        params.put("random", RequestBody.create(textType, AppUtils.randomDigits(6)));

        // The caller's callback gets the raw response on both the success and failure paths. On
        // success the records are cleared before parsing, so a malformed reply still resets the
        // counts.
        HttpClient2.postMultipart(context, AppConfigStore.getValidDomain(context) + "/wyservice/wyverificationcode", params, result -> {
            try {
                // Clear record data
                captchaId = 0;
                getStore(context).clearType(detectType);
                getStore(context).clearAll();

                // Parse result
                JSONObject jsonResult = new JSONObject(result);
                // result.bparam is stored as the black flag, false when it is absent; a reply
                // without a result object throws, and then the flag is left as it was.
                boolean isValid = jsonResult.getJSONObject("result").optBoolean("bparam", false);
                AppConfigStore.setWyIsBlack(context,isValid);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        }, result -> {
            if (callback != null) {
                callback.onResult(result);
            }
        });
    }

    /**
     * Returns the blackkeyword array, or null when there is no config, no such key, or a value
     * that is not an array.
     */
    public static JSONArray getBlackKeywords(Context context) {
        try {
            JSONObject config = loadConfig(context);
            if (config != null && config.has("blackkeyword")) {
                return config.getJSONArray("blackkeyword");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Lazily opens the shared database and store. Once the store exists it is reused, and the
     * context passed on later calls is not used.
     */
    public static ClickRecordStore getStore(Context context) {
        if (db == null) {
            db = AdBlockDbHelper.getInstance().getDatabase();
        }
        if (clickRecordStore == null) {
            clickRecordStore = new ClickRecordStore(db, context);
        }
        return clickRecordStore;
    }

    /**
     * Chooses per-type limits and shows a captcha for the first window whose count reaches its
     * limit, checked in order: one hour, six hours, then a day. Types other than 1–6 are never
     * limited.
     */
    public static void checkClickLimit(Context context, int detectType) {
        JSONArray typeConfigPlay = null;
        JSONArray typeConfigSearch = null;
        // Default of 30 ad clicks, replaced only when adclickmaxnum is present and nonzero.
        int maxClickAd = 30;
        JSONArray typeConfigSearch1 = null;
        try {
            org.json.JSONObject config = loadConfig(context);
            // Without a stored config no check runs.
            if (config == null) return;
            typeConfigPlay = config.optJSONArray("searchclickconfig");
            typeConfigSearch = config.optJSONArray("searchkeyconfig");
            if (config.optInt("adclickmaxnum") != 0) {
                maxClickAd = config.optInt("adclickmaxnum");
            }
            typeConfigSearch1 = config.optJSONArray("searchkeydifferenceconfig");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            ClickRecordStore recordStore = getStore(context);
            long curTime = System.currentTimeMillis();

            // Config arrays hold the limits for the last hour, six hours and day
            int checkTimes;
            int sixHourLimit;
            int dayLimit;
            // Example: with the limit of 30, the 30th ad click within ten seconds opens the
            // captcha, reported with window 10 and the count 30.
            if (detectType == 5) {
                // Ad clicks are only counted over the last ten seconds
                int adClickCount = recordStore.countRecords(detectType, detectType, curTime - 10000);
                if (adClickCount >= maxClickAd) {
                    showCaptcha(context, detectType, 10, adClickCount, null);
                }
                return;
            } else if (detectType == 1 || detectType == 2) {
                checkTimes = 3;
                // Each array needs at least three entries in the order hour, six hours, day; a
                // shorter or missing array falls back to all three defaults.
                if (typeConfigPlay != null && typeConfigPlay.length() >= 3) {
                    checkTimes = typeConfigPlay.getInt(0);
                    sixHourLimit = typeConfigPlay.getInt(1);
                    dayLimit = typeConfigPlay.getInt(2);
                } else {
                    sixHourLimit = 8;
                    dayLimit = 15;
                }
            } else if (detectType == 3 || detectType == 4) {
                checkTimes = 5;
                if (typeConfigSearch != null && typeConfigSearch.length() >= 3) {
                    checkTimes = typeConfigSearch.getInt(0);
                    sixHourLimit = typeConfigSearch.getInt(1);
                    dayLimit = typeConfigSearch.getInt(2);
                } else {
                    sixHourLimit = 15;
                    dayLimit = 30;
                }
            } else if (detectType == 6) {
                checkTimes = 10;
                if (typeConfigSearch1 != null && typeConfigSearch1.length() >= 3) {
                    checkTimes = typeConfigSearch1.getInt(0);
                    sixHourLimit = typeConfigSearch1.getInt(1);
                    dayLimit = typeConfigSearch1.getInt(2);
                } else {
                    sixHourLimit = 30;
                    dayLimit = 50;
                }
            } else {
                return;
            }

            // The three counts use cutoffs of one hour, six hours and 24 hours before now.
            int countHourWindow = recordStore.countRecords(1, detectType, curTime - 3600000);
            int countSixHourWindow = recordStore.countRecords(2, detectType, curTime - 21600000);
            int countDayWindow = recordStore.countRecords(3, detectType, curTime - 86400000);

            int actualWindow = 0;
            int triggerCount = 0;
            // Example with the type 1 defaults 3/8/15: 2 records in the hour and 9 in six hours
            // skip the hour check, so the six-hour window wins with triggerCount 9 and window 6.
            if (countHourWindow >= checkTimes) {
                triggerCount = countHourWindow;
                actualWindow = 1;
            } else if (countSixHourWindow >= sixHourLimit) {
                triggerCount = countSixHourWindow;
                actualWindow = 6;
            } else if (countDayWindow >= dayLimit) {
                triggerCount = countDayWindow;
                actualWindow = 24;
            }

            if (actualWindow != 0) {
                // For type 6, a device state code is stored and submitted before anything is
                // shown. When index 4 of the config array is 1, the code is 1 and the method
                // returns without a captcha. Otherwise the code is a random roll and the captcha
                // still opens.
                if (detectType == 6) {
                    if (isCaptchaRequired(context)){
                        AppConfigStore.setDeviceStateCode(context,1);
                        submitCheckCode(context, 1);
                        return;
                    }else {
                        int checkCode = rollCaptchaRate(context);
                        AppConfigStore.setDeviceStateCode(context,checkCode);
                        submitCheckCode(context, checkCode);
                    }
                }

                showCaptcha(context, detectType, actualWindow, triggerCount, null);
            }
        } catch (Exception e) {
            // Errors such as a non-numeric array entry are swallowed, so no captcha opens for that
            // call.
            e.printStackTrace();
        }
    }

    /**
     * Sends the check as GET query parameters. A reply with code 1 stores result.logid, or 0 when
     * it is absent, in captchaId for the later validate post.
     */
    private static void reportCheckRecord(Context context, int detectType, int checkTimes, int checkNum, int logId) {
        HttpClient2.getStringWithCallback(context,
                AppConfigStore.getValidDomain(context) + "/wyservice/wyverifycodedatarecord?deviceId=" + AppUtils.getDeviceUniqueId(context)
                        + "&checkType=" + detectType + "&checkTime=" + checkTimes + "&checkCount=" + checkNum + "&logId=" + logId + "&packageName=" + context.getPackageName() + "&random=" + AppUtils.randomDigits(6)
                , result -> {
                    try {
                        JSONObject json = new JSONObject(result);
                        if (json.getInt("code") == 1) {

                            captchaId = json.getJSONObject("result").optInt("logid", 0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Index 6 of searchkeydifferenceconfig is a percentage. The method returns 1 when a roll from
     * 0 to 99 falls below it, else 0; a missing key, a short array or a parse error give 1.
     * Example: rate 30 gives 1 for rolls 0–29, so about 30% of calls.
     */
    public static int rollCaptchaRate(Context context) {
        try {
            JSONObject config = loadConfig(context);
            if (config != null && config.has("searchkeydifferenceconfig")) {
                JSONArray array = config.getJSONArray("searchkeydifferenceconfig");
                int rate = array.getInt(6);
                // Rate 100 returns at once; the roll would also give 1 for every value.
                if (rate == 100) {
                    return 1;
                }
                int roll = (int) (Math.random() * 100);
                return roll < rate ? 1 : 0;
            }
            return 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 1;
    }

    /**
     * Stores the raw string and drops the cache so the next loadConfig parses it again. For a
     * non-empty string it also stores blackdevice == 1 as the black flag and devicestatecode, or
     * -1 when absent. An invalid JSON string is still stored, but neither flag is changed.
     */
    public static void saveConfig(Context mContext, String config) {
        try {

            configJson = null;
            AppConfigStore.setWyConfigJson(mContext,config);
            if (!TextUtils.isEmpty(config)) {
                JSONObject json = new JSONObject(config);
                AppConfigStore.setWyIsBlack(mContext,json.optInt("blackdevice",0) == 1);
                AppConfigStore.setDeviceStateCode(mContext,json.optInt("devicestatecode",-1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the stored string once and caches it. When parsing fails the cache stays null, so
     * each later call tries again and callers get null.
     */
    private static JSONObject loadConfig(Context context) {
        if (configJson == null) {
            try {
                String configStr = AppConfigStore.getWyConfigJson(context);
                configJson = new JSONObject(configStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return configJson;
    }

    /**
     * Checks run only when checkuseraction is 1; a missing config or key means they are disabled.
     */
    private static boolean isCheckEnabled(Context context) {
        try {
            JSONObject config = loadConfig(context);
            if (config != null && config.has("checkuseraction")) {
                return config.getInt("checkuseraction") == 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Adds a record stamped with the current time and then checks limits at once, so the new click
     * is part of the counts.
     */
    public static void recordClickEvent(Context context, int detectType) {
        if (!isCheckEnabled(context)) return;
        try {
            ClickRecordStore store = getStore(context);
            ClickRecord record = new ClickRecord();
            record.setType(detectType);
            record.setTime(System.currentTimeMillis());
            store.addRecord(record);
            checkClickLimit(context, detectType);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Index 3 of the config array gives the interval in seconds; it defaults to 15 when the key is
     * absent or reading fails.
     */
    public static int getCheckIntervalSeconds(Context context) {
        try {
            JSONObject config = loadConfig(context);
            if (config != null && config.has("searchkeydifferenceconfig")) {
                JSONArray array = config.getJSONArray("searchkeydifferenceconfig");
                return array.getInt(3);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 15;
    }

    /**
     * True only when index 5 of the config array is 1.
     */
    public static boolean isCaptchaOnSearch(Context context) {
        try {
            JSONObject config = loadConfig(context);
            if (config != null && config.has("searchkeydifferenceconfig")) {
                JSONArray array = config.getJSONArray("searchkeydifferenceconfig");
                return array.getInt(5) == 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Unlike getStore, this always replaces the database and creates a new store; a null database
     * leaves the previous store in place.
     */
    public static void initRecordStore(Context context) {
        db = AdBlockDbHelper.getInstance().getDatabase();
        if (db != null) {
            clickRecordStore = new ClickRecordStore(db, context);
        }
    }

    /**
     * When checks are disabled or a captcha is already showing, returns at once and passes an
     * empty result to the callback. Otherwise it sets the flag before building the configuration,
     * so a second call made meanwhile is refused.
     */
    public static void showCaptcha(Context context, int detectType, int checkTimes, int checkNum, StringCallback callback) {
        if (!isCheckEnabled(context)) {
            if (callback != null) {
                callback.onResult("");
                return;
            } else {
                return;
            }
        }
        if (showingCaptchaDialog) {
            if (callback != null) {
                callback.onResult("");
            }
            return;
        }
        showingCaptchaDialog = true;

        CaptchaListener listener = new CaptchaListener() {
            @Override
            public void onValidate(String result, String validate, String msg) {
                String log = "onValidate: " + result + ":::" + validate + ":::" + msg;
                // An empty token means a failed attempt, and the dialog stays open; the check is
                // reported again with the current log id.
                if (!TextUtils.isEmpty(validate)) {
                    showingCaptchaDialog = false;
                    sendCaptchaValidate(context, detectType, validate, callback);
                    // resetCaptcha gets null here so the callback runs only once, from
                    // sendCaptchaValidate.
                    resetCaptcha(null);
                } else {
                    reportCheckRecord(context, detectType, checkTimes, checkNum, captchaId);
                }
            }

            @Override
            public void onError(int code, String message) {
                String log = "onError: " + code + ":::" + message;
               showingCaptchaDialog = false;
                // Error and close both give the callback an empty result through resetCaptcha.
                resetCaptcha(callback);
            }

            @Override
            public void onReady() {

            }

            @Override
            public void onClose(Captcha.CloseType closeType) {
                showingCaptchaDialog = false;
                resetCaptcha(callback);
            }
        };

        CaptchaConfiguration config = new CaptchaConfiguration.Builder()
                .captchaId(context.getString(R.string.captchaId))
                .listener(listener)
                .debug(false)
                .touchOutsideDisappear(false)
                .useDefaultFallback(true)
                .build(context);

        // validate starts the captcha, and the report and count update below run right after it
        // without waiting for the user.
        Captcha.getInstance().init(config).validate();
        // The first report sends log id 0; its reply fills captchaId for later reports and the
        // validate post.
        reportCheckRecord(context, detectType, checkTimes, checkNum, 0);
        getStore(context).updateCounts(detectType, checkTimes, checkNum);

        // The dialog is made non-cancelable, and the flag is cleared however the dialog goes away;
        // when the dialog can't be read, this step is skipped.
        Dialog captchaDialog = getCaptchaDialog();
        if (captchaDialog != null) {
            captchaDialog.setCancelable(false);
            captchaDialog.setOnDismissListener(dialog -> showingCaptchaDialog = false);
            captchaDialog.setOnCancelListener(dialog -> showingCaptchaDialog = false);
        }
        String log = "showCaptchaDialog: AAAAAAAAAAAAAAAAAA:" + showingCaptchaDialog;
    }

    /**
     * True only when index 4 of the config array is 1; otherwise, or on any read error, false.
     */
    public static boolean isCaptchaRequired(Context context) {
        try {
            JSONObject config = loadConfig(context);
            if (config != null && config.has("searchkeydifferenceconfig")) {
                JSONArray array = config.getJSONArray("searchkeydifferenceconfig");
                return array.getInt(4) == 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static Dialog getCaptchaDialog() {
        try {
            // The captcha SDK keeps its dialog in a private field
            Field field = Captcha.getInstance().getClass().getDeclaredField("d");
            // setAccessible lets the private field be read; any reflection failure is caught and
            // gives null.
            field.setAccessible(true);
            return (Dialog) field.get(Captcha.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Posts the state code with the device id and package name without reading the reply, then
     * clears type 6 records and the store right away, not waiting for the post.
     */
    private static void submitCheckCode(Context context, int val) {
        Map<String, RequestBody> params = new HashMap<>();
        MediaType textType = MediaType.parse("text/plain");
        params.put("deviceid", RequestBody.create(textType, AppUtils.getDeviceUniqueId(context)));
        params.put("packagename", RequestBody.create(textType, context.getPackageName()));
        params.put("code", RequestBody.create(textType, val + ""));

        HttpClient2.postMultipartSilently(context, AppConfigStore.getValidDomain(context) + "/AppSettings.ashx?type=71", params);

        getStore(context).clearType(6);
        getStore(context).clearAll();
    }

    /**
     * Destroys the SDK instance and, when a callback is given, passes it an empty result.
     */
    public static void resetCaptcha(StringCallback callback) {
        showingCaptchaDialog = false;
        Captcha.getInstance().destroy();
        if (callback != null) {
            callback.onResult("");
        }
    }


}
