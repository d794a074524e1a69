package com.tormetra.publiccode.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;

import androidx.core.content.FileProvider;

import com.tormetra.publiccode.R;
import com.tormetra.publiccode.net.http.HttpClient2;
import com.tormetra.publiccode.view.CustomDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.NetworkInterface;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/***
 * 应用工具类
 */
public class AppUtils {

	/**
	 * 日志地址
	 */
	public static String logUrl = "https://stats.sample.example:8082/";
	/**
	 * 用户浏览器代理
	 */
	public static String userAgent;
	/**
	 * 视频白名单 默认域名
	 */
	public static String videoSiteDomains = "baidu.com,youku.com,iqiyi.com,bilibili.com,sohu.com,qq.com,mgtv.com,cntv.cn,cctv.com,.le.com,pptv.com,baofeng.com";
	/**
	 * 视频播放脚本
	 */
	public static String videoMaskScript = "var theIntervalCount = 0;\n    var isVideoTag = false;\n    var theInterval = setInterval(function () {\n        var videoObj = document.querySelectorAll(\"video\");\n        if (videoObj.length == 0) {\n            videoObj = document.querySelectorAll(\"iframe\");\n        } else {\n            isVideoTag = true;\n        }\n        if (videoObj.length == 0 && theIntervalCount < 10) {\n            theIntervalCount++;\n        } else {\n            clearInterval(theInterval);\n            setTimeout(function () {\n                var currObj;\n                for (var i = 0; i < videoObj.length; i++) {\n                    if (videoObj[i].offsetHeight > 0 || videoObj.length == 1) {\n                        currObj = videoObj[i];\n                        i = videoObj.length;\n                    }\n                }\n                if (isVideoTag) { currObj.pause(); }\n                bulidMask(currObj);\n            }, isVideoTag ? 1000 : 0);\n        }\n    }, 50);\n    function resumeAllVideo() {\n        document.querySelector(\"#videomaskdiv\").style.visibility = \"hidden\";\n    }\n    function bulidMask(videoObj) {\n        var theWidth = videoObj.offsetWidth;\n        var theHeight = videoObj.offsetHeight;\n        if (theWidth < 10 || theHeight < 10) {\n            theWidth = document.body.offsetWidth;\n            theHeight = theWidth * 9 / 16;\n        }\n        if (!document.querySelector(\"#videomaskdiv\")) {\n            var maskdiv = document.createElement(\"div\");\n            maskdiv.setAttribute(\"id\", \"videomaskdiv\");\n            maskdiv.setAttribute(\"style\", \"position:absolute;width:\" + theWidth + \"px;height:\" + theHeight + \"px;top:\" + videoObj.offsetTop + \"px;z-index:99999;background:#ff0000;opacity:.0;\");\n            maskdiv.addEventListener(\"click\", function (e) { toApp.clickWebToPlayVideo(document.URL);e.stopPropagation(); });\n            videoObj.parentNode.insertBefore(maskdiv, videoObj);\n            if (maskdiv.parentNode.style.display == \"none\") {\n                maskdiv.parentNode.style.display = \"\";\n            }\n        } else { if (document.querySelector(\"#videomaskdiv\").style.visibility != \"visible\") { document.querySelector(\"#videomaskdiv\").style.visibility = \"visible\"; } }\n    }";
	/**
	 * 解决视频跨域脚本
	 */
	public static String crossDomainIframeScript = "var iframeObj = document.querySelectorAll(\"iframe\");\n    for (var i = 0; i < iframeObj.length; i++) {\n        if (iframeObj[i].offsetHeight > 0) {\n            buildCrossDomainIframe(iframeObj[i].src, true);\n        }\n    }\n    var videoObj = document.querySelectorAll(\"video\");\n    for (var i = 0; i < videoObj.length; i++) {\n        buildCrossDomainIframe(document.URL, false);\n    }\n    function buildCrossDomainIframe(mySrc, isIframe) {\n        var myIframeTag = isIframe ? \"myiframeplaybycrossdomain\" : \"myvideoplaybycrossdomain\";\n        var myObj = document.querySelectorAll(\".\" + myIframeTag);\n        for (var i = 0; i < myObj.length; i++) {\n            if (myObj[i].src == mySrc + myIframeTag) {\n                return;\n            }\n        }\n        var obj = document.createElement(\"iframe\");\n        obj.src = mySrc + myIframeTag;\n        obj.className = myIframeTag;\n        obj.style.display = \"none\";\n        document.body.appendChild(obj);\n    }";
	/**
	 * 去除远程iframe脚本
	 */
	public static String removeIframeScript = "try{resumeAllVideo();}catch(e){}try{removeMyIframe();\n    removeMyIframeByIframe();\n    function removeMyIframe(objDocument) {\n        var myObj;\n        if (objDocument) {\n            myObj = objDocument.querySelectorAll(\".myiframeplaybycrossdomain\");\n        } else {\n            myObj = document.querySelectorAll(\".myvideoplaybycrossdomain,.myiframeplaybycrossdomain\");\n        }\n        for (var i = 0; i < myObj.length; i++) {\n            myObj[i].parentNode.removeChild(myObj[i]);\n        }\n    }\n    function removeMyIframeByIframe() {\n        for (var i = 0; i < window.frames.length; i++) {\n            try {\n                var href = window.frames[i].location.href;\n                if (href.indexOf(\"myiframeplaybycrossdomain\") == -1 && href != \"about:blank\") {\n                    removeMyIframe(window.frames[i].document);\n                }\n            } catch (e) { }\n        }\n    }}catch(e){}";
	/**
	 * 翻译脚本
	 */
	public static String translateScript = "function openTranslate() {\n    if (window.aTansElement)\n        try {\n            window.aTansElement.dispose(), window.aTansElement = void 0\n        } catch (e) {}\n    var t = \"google_translate_element\",\n        e = document.getElementById(t);\n    e && e.parentNode && e.parentNode.removeChild(e);\n    var o = document.createElement(\"div\");\n    o.id = t, document.documentElement.appendChild(o);\n    var n = \"googleTranslateElementInit\";\n    window[n] = function() {\n        var e = new window.google.translate.TranslateElement({\n            pageLanguage: \"auto\",\n            includedLanguages: \"zh-CN,zh-TW,en,ja,ru,de,pt,es,fr,hi,ko,it,th,vi,ar,az,be,bn,cs,hr,hu,in,pl,sl,tr,uk\"\n        }, t);\n        window.aTansElement = e, setTimeout(function() {\n            e.showBanner(!0)\n        }, 100)\n    };\n    var a = \"google_trans_id_a\",\n        r = document.getElementById(a);\n    r && r.parentNode && r.parentNode.removeChild(r), (r = document.createElement(\"script\")).id = a, r.async = !0, r.parentNode || (document.head ? document.head : document.documentElement).appendChild(r), r.src = \"//translate.google.cn/translate_a/element.js?cb=\" + n, r.onerror = function() {}\n}\nopenTranslate();";

	private static String appUserAgent;
	private static CustomDialog dialog;
	/**ADB传输状态*/
	private static int adbEnabledState = -1;
	static Handler dialogHandler;

	/**
	 * 获取友盟渠道
	 * @param context
	 * @return 渠道
	 */
	public static String getUmengChannel(Context context) {
		String channel = "";

		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			// Returns "" if the metadata cannot be read. If the metadata exists but the key does
			// not, the result may be null, and callers here use equals() on it.
			channel = appInfo.metaData.getString("UMENG_CHANNEL");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return channel;
	}

	/**
	 * 通过渠道配置判断是否允许
	 * @param channelSplashIntervals 渠道配置
	 * @return 结果
	 */
	public static boolean isAllowedByChannelConfig(Context context, String[] channelSplashIntervals) {
		try {
			String channelSplashStr ;
			// Index 4 is the mode: "3" always denies, "4" depends on the city, and "99" or "5"
			// always allows. Any other value falls through to per-channel rules, where indexes 0–3
			// hold the values for huawei, xiaomi, oppo and vivo. A short array or a null entry
			// lands in the catch block and the method returns true.
			if(channelSplashIntervals[4].equals("3")){
				return false;
			}else if(channelSplashIntervals[4].equals("4")){
				if (isFirstTierCity(context)){
					return shouldSkipAd(context);
				} else {
					// For mode "4" outside the matched city list, index 5 decides: only "2"
					// allows.
					return channelSplashIntervals[5].equals("2");
				}
			}else if(channelSplashIntervals[4].equals("99")||channelSplashIntervals[4].equals("5")){
				return true;
			}else{
				boolean flag=false;
				if(getUmengChannel(context).equals("huawei")||getUmengChannel(context).equals("xiaomi")||
						getUmengChannel(context).equals("oppo")||getUmengChannel(context).equals("vivo")){
					flag=true;
				}
				if(flag){
					switch (getUmengChannel(context)){
						case "huawei":
							channelSplashStr=channelSplashIntervals[0];
							break;
						case "xiaomi":
							channelSplashStr=channelSplashIntervals[1];
							break;
						case "oppo":
							channelSplashStr=channelSplashIntervals[2];
							break;
						case "vivo":
							channelSplashStr=channelSplashIntervals[3];
							break;
						default:
							channelSplashStr="";
					}
					// The value "2" for a listed channel defers to the splash count and
					// install-time check. Any other value allows for that channel. Channels
					// outside the four listed are always denied in this branch.
					if(channelSplashStr.equals("2")) {
						return shouldSkipAd(context);
					}
				}
				return flag;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return true;
	}

	/**
	 * 分享文件
	 * @param context
	 * @param filePath
	 */
	public static void shareFile(Context context, String fileName,
								 String filePath, String title) {
		File file = new File(filePath);
		if (file.exists()) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType(getMimeType(fileName));
			if (android.os.Build.VERSION.SDK_INT >= 24) {
				Uri contentUri = FileProvider.getUriForFile(context,
						context.getPackageName() + ".fileprovider", file);
				intent.putExtra(Intent.EXTRA_STREAM, contentUri);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			} else {
				intent.putExtra(Intent.EXTRA_STREAM,
						Uri.parse("file://" + filePath));
			}
			startActivitySafely(context, Intent.createChooser(intent, "Share File"));
		}
	}

	/**
	 * 判断定位服务是否开启
	 *
	 * @param context
	 * @return true 表示开启
	 */
	public static boolean isLocationEnabled(Context context) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		boolean gps = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean network = locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		return gps || network ? true : false;
	}

	/**
	 * 获取WLAN mac
	 */
	@SuppressLint("DefaultLocale")
	private static String getWlanMacAddress() {
		String macAddress = "";

		try {
			List<NetworkInterface> interfaces = Collections
					.list(NetworkInterface.getNetworkInterfaces());
			// Only the "wlan0" interface is used. Bytes are formatted as colon-separated uppercase
			// hex, for example "AA:BB:CC:00:11:22". The trailing colon is removed.
			for (NetworkInterface intf : interfaces) {
				if (intf.getName().equalsIgnoreCase("wlan0")) {
					byte[] mac = intf.getHardwareAddress();
					if (mac == null) {
						return "";
					}

					StringBuilder buf = new StringBuilder();
					for (byte aMac : mac) {
						buf.append(String.format("%02X:", aMac));
					}
					if (buf.length() > 0) {
						buf.deleteCharAt(buf.length() - 1);
					}
					return TextUtils.isEmpty(buf.toString()) ? macAddress
							: buf.toString();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * 设置user-agent 把app的包名和版本号加在原先ua的后面
	 *
	 * @param context
	 * @return
	 */
	public static String getAppUserAgent(Context context) {
		String sdkExtVersion = "";
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			String versionCode = String.valueOf(packageInfo.versionCode);
			String versionPackage = context.getPackageName();
			versionPackage = versionPackage.substring(versionPackage
					.lastIndexOf(".") + 1);
			// The extension is appended to the WebView user agent. It uses only the last segment
			// of the package name plus the numeric version code. For "a.b.browser" with
			// versionCode 12, the result ends with "browser 12".
			sdkExtVersion = ";(HUAWEI);haowangzhi;" + versionPackage + " "
					+ versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			return getUserAgent(context) + sdkExtVersion;
		} catch (Exception e) {
			e.printStackTrace();
			// Fallback used when the WebView user agent cannot be read. The app extension is still
			// appended.
			return "Mozilla/5.0 (Linux; U; Android 4.3; en-us; SM-N900T Build/JSS15J) AppleWebKit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30"
					+ sdkExtVersion;
		}
	}

	/**
	 * 获取md5的摘要，以16进制表示
	 *
	 * @param file 要计算的文件
	 */
	public static String getFileMd5(File file) {
		if (!file.isFile()) {
			return "";
		}
		MessageDigest digest;
		byte buffer[] = new byte[1024];
		int len;
		try (FileInputStream in = new FileInputStream(file)) {
			digest = MessageDigest.getInstance("MD5");
			// Reads in 1 KB chunks so large files are never fully loaded into memory.
			while ((len = in.read(buffer, 0, 1024)) != -1) {
				digest.update(buffer, 0, len);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		// The sign argument 1 keeps the digest positive. The format pads leading zeros, so the
		// hex is always 32 characters.
		BigInteger bigInt = new BigInteger(1, digest.digest());
		return String.format("%032x", bigInt);
	}

	/**
	 * 系统亮度值为0.0-1.0之间,当值为0时屏幕顿时变得很黑,不方便用户操作,所以采取默认最小亮度1的方案
	 *
	 * @param light
	 */
	@SuppressLint("Recycle")
	public static void setScreenBrightness(Context context, int light) {
		try {
			Activity act = (Activity) context;
			Window window = act.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			// -1 restores the system brightness instead of forcing a window-level value.
			if (light == -1) {
				lp.screenBrightness = -1;
			} else {
				// Maps a 0–255 level to the window's 0.0–1.0 brightness. 0 or any negative value
				// other than -1 is raised to 1, giving 1/255 ≈ 0.004, so the screen never goes
				// fully dark. 128 gives ≈ 0.50.
				lp.screenBrightness = (float) (light <= 0 ? 1 : light) / 255;
			}
			window.setAttributes(lp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 获取状态栏高度
	public static int getStatusBarHeight(Context context) {
		Resources resources = context.getResources();
		int resourceId = resources.getIdentifier("status_bar_height", "dimen",
				"android");
		// 0 means the platform has no such resource, and the method returns 0.
		if (resourceId > 0) {
			return resources.getDimensionPixelSize(resourceId);
		}
		return 0;
	}

	public static void hideSoftInput(final Activity ctx, View view) {
		if(ctx == null){
			return;
		}
		if (view == null) {
			// Without a view, the decor view's token is used. If the window has no decor yet, the
			// method does nothing.
			view = ctx.getWindow().peekDecorView();
		}

		if (view == null) {
			return;
		}
		final View finalView = view;
		// Posted to the UI thread, because the input method must be called from there.
		ctx.runOnUiThread(() -> {
			try {
				InputMethodManager imm = (InputMethodManager) ctx
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(finalView.getWindowToken(), 0);
			} catch (Exception e) {
				e.printStackTrace();
			}

		});
	}

	/**
	 * 获取当前版本号
	 *
	 * @param context
	 * @return
	 */
	public static int getVersionCode(Context context) {
		int version = 0;
		PackageManager manager;
		PackageInfo info = null;
		String pckName = context.getPackageName();
		try {
			manager = context.getPackageManager();
			info = manager.getPackageInfo(pckName, 0);
			version = info.versionCode;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		return version;
	}

	// 当前城市是否匹配配置的城市列表，未获取到城市时返回true
	public static boolean isFirstTierCity(Context context) {
		boolean isFirstTierCity = true;
		try {
			String city = AppPreferences.getCurrentCity(context);
			// An empty city counts as a match, so the method returns true when no location is
			// known. The stored list is used as a regex alternation, such as "北京|上海". A pattern
			// that fails to compile is caught, and at that point the flag is already false.
			if (!city.equals("")) {
				isFirstTierCity = false;
				String currentCity = AppPreferences.getNoLocationCities(context);
				Pattern p = Pattern.compile("(" + currentCity + ")"); // 创建样式
				Matcher matcher = p.matcher(city); // 创建匹配器
				if (matcher.find()) { // 判断是否有匹配的值
					isFirstTierCity = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		String logStr = "isFirstTierCity_" + (isFirstTierCity ? "是" : "非") + "一线城市";
		return isFirstTierCity;
	}

	public static boolean isProxyEnabled(Context context) {
		boolean enabled = false;
		try {
			String proxyHost;
			int proxyPort;
			// From API 14, proxy settings come from the system properties. A missing port becomes
			// -1, which means disabled. A non-numeric port is caught and also means disabled.
			boolean useRealProxyConfig = Build.VERSION.SDK_INT >= 14;
			if (useRealProxyConfig) {
				proxyHost = System.getProperty("http.proxyHost");
				String portStr = System.getProperty("http.proxyPort");
				proxyPort = Integer
						.parseInt((portStr != null ? portStr : "-1"));
			} else {
				proxyHost = Proxy.getHost(context);
				proxyPort = Proxy.getPort(context);
			}
			if(!TextUtils.isEmpty(proxyHost) && proxyPort != -1){
				enabled = true;
			}
		}catch (Exception e){

		}
		return enabled;
	}

	public static boolean isAndroid11Restricted(Context context) {
		return	Build.VERSION.SDK_INT >= 30 &&
				(AppConfigStore.getAdapterAndroid11UserType(context) == 0);
	}

	public static boolean isAccessRestricted(Context context) {
		return	isAndroid11Restricted(context)||
				isDownloadFolderExists(context);
	}

	public static String randomDigits(int len) {
		StringBuilder code = new StringBuilder();
		for (int i = 0; i < len; i++) {
			// Each digit is uniform 0–9, and leading zeros are kept. For example, len 4 can give
			// "0371". len ≤ 0 gives "".
			code.append(((int) (Math.random() * 10)));
		}
		return code.toString();
	}

	/**
	 * 要求为：连续至少10位字母或数字，且同时包含数字和字母
	 */
	public static boolean isStrongPassword(String pwd) {
		boolean isDigit = false;
		boolean isLetter = false;
		// Needs a run of at least 10 consecutive letters or digits that contains both kinds. Any
		// other character resets the run. For example, "abcde12345" passes, but "abcde-12345" does
		// not.
		int len = 10,matchLen = 0;
		for (int i = 0; i < pwd.length(); i++) {
			if(Character.isLetterOrDigit(pwd.charAt(i))){
				if(Character.isDigit(pwd.charAt(i))) isDigit = true;
				// A letter is counted only if it has upper or lower case. Ideographs raise the run
				// length but never set the letter flag.
				if(Character.isLowerCase(pwd.charAt(i)) || Character.isUpperCase(pwd.charAt(i))){
					isLetter = true;
				}
				matchLen++;
				if(matchLen >= len && isDigit && isLetter){
					return true;
				}
			}else{//只有同时匹配才能达到最大长度
				isDigit = false;
				isLetter = false;
				matchLen = 0;
			}
		}
		return false;
	}

	public static void openUrlWithTarget(Context context, String url, String target) {
		if (TextUtils.isEmpty(target)) {
			AnalyticsHelper.trackEvent(context, url);
		} else {
			AnalyticsHelper.trackEventWithLabel(context, url, target);
		}
	}

	/**
	 * 判断字符串是否含有特殊字符
	 *
	 * @return true表示含有
	 */
	public static boolean containsSpecialChars(String str) {
		try {
			// Whitespace, and then Unicode punctuation, are removed before the check. Only what
			// remains is tested: any character that is not a letter, a digit or a CJK ideograph in
			// U+4E00–U+9FA5 counts as special.
			String regEx = "\\s*|\t*|\r*|\n*";
			Pattern p = Pattern.compile(regEx);
			Matcher m = p.matcher(str);
			str = m.replaceAll("");
			str = str.replaceAll("\\p{P}", "").trim();

			char[] charArray = str.toCharArray();
			int chartArrayLen = charArray != null ? charArray.length : 0;
			for (int i = 0; i < chartArrayLen; i++) {
				if (!Character.isLetterOrDigit(charArray[i])
						&& !(charArray[i] + "").matches("[\\u4e00-\\u9fa5]+")) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static String rewriteSearchUrl(Context context, String url) {
		if(url == null){
			return "";
		}
		// Taobao links are replaced by a configured URL when one exists, and no other rewriting is
		// applied to them.
		if (url.startsWith("https://ai.m.taobao.com/")){//判断是淘宝链接
			String spitaobaourl = AppConfigStore.getConfigValue(context, "spitaobaourl", "");
			if (!spitaobaourl.equals("")) {//替换淘宝链接
				return spitaobaourl;
			} else {
				return url;
			}
		}

		// A URL ending with "deviceid=" gets the device id appended. This branch takes priority
		// over the parameter stripping below.
		if (url.endsWith("deviceid=")) {
			url = url + getDeviceUniqueId(context);
		} else if (AppConfigStore.isWyBlack(context) || AppConfigStore.getDeviceStateCode(context).equals("1")) {
			// 百度链接去除from参数值
			Pattern p = Pattern.compile("://m.baidu.com([\\s\\S]*?)from=([\\s\\S]*?)($|&|/)",Pattern.CASE_INSENSITIVE); // 不区分大小写
			Matcher matcher = p.matcher(url);
			if (matcher.find()){
				String fromVal = matcher.group(2);
				if (!TextUtils.isEmpty(fromVal)) {
					return url.replace("=" + fromVal, "=");
				}
			}

			// 搜狗链接去除pid/bid参数值
			p = Pattern.compile("://wap.sogou.com([\\s\\S]*?)(p|b)id=([\\s\\S]*?)($|&)",Pattern.CASE_INSENSITIVE); // 不区分大小写
			matcher = p.matcher(url);
			if (matcher.find()) {
				String fromVal = matcher.group(3);
				if (!TextUtils.isEmpty(fromVal)) {
					return url.replace("=" + fromVal, "=");
				}
			}
		}else if(url.endsWith("baidu.com") || url.endsWith("baidu.com/")){
			url = AppConfigStore.getConfigValue(context, "baidusearchurl",url);
		}

		return url;
	}

	private static String getMacAddress2(Context context) {
		String macAddress = "";

		try {
			WifiManager wifi = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);

			return !TextUtils.isEmpty(wifi.getConnectionInfo().getMacAddress()) ? wifi
					.getConnectionInfo().getMacAddress() : macAddress;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return "";
	}

	/**
	 * 根据theme主题，修改状态栏颜色
	 *
	 * @return
	 */
	public static void setStatusBarTheme(Activity context, int theme) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
			String browserMode = prefs.getString("browser_model", "day");
			if(browserMode.equals("night")){
				StatusBarUtil.setStatusBarColor(context,-15789545,false);
			}else {
				int color = getStatusBarColor(theme, context);
				// Themes 1 and 3 have dark bars and use light icons. The night mode color is fixed
				// no matter which theme is set.
				boolean dark = (theme == 3) || (theme == 1);
				StatusBarUtil.setStatusBarColor(context, color, !dark);
			}

		}
	}

	public static void hideKeyboard(Activity ctx) {
		hideSoftInput(ctx,null);
	}

	@SuppressLint("MissingPermission")
	public static boolean isMobileNetworkConnected(Context context) {
		boolean isConnected = false;

		try {
			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// This reads the VPN network type, despite the method's name.
			NetworkInfo info = manager
					.getNetworkInfo(ConnectivityManager.TYPE_VPN);
			if(info != null){
				isConnected = info
					.isConnected();
			}

		} catch (Exception e) {

		}
		return isConnected;
	}


	/**
	 * 从重定向链接中提取目标链接
	 *
	 * @return
	 */
	public static String extractFallbackUrl(String url) {
		String resultURl = "";
		try {
			if (url.contains("S.browser_fallback_url=")) {
				// 23 is the length of "S.browser_fallback_url=". Everything after it is
				// URL-decoded, and a trailing ";end" is removed. A result that does not start with
				// "http" becomes "".
				int index = url.indexOf("S.browser_fallback_url=") + 23;
				String rawUrl = url.substring(index);
				resultURl = URLDecoder.decode(rawUrl, "UTF-8");
				if (resultURl.toLowerCase().endsWith(";end")) {
					resultURl = resultURl.substring(0,
							resultURl.length() - 4);
				}
				if(!resultURl.toLowerCase().startsWith("http")) {
					resultURl = "";
				}
			}
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			e.printStackTrace();
		}

		return resultURl;
	}

	public static boolean isDisabled(Context context){
		return false;
	}

	public static int getScreenHeight(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		display.getMetrics(dm);
		return dm.heightPixels;
	}

	/**
	 * @param pathName assets目录下的文件名
	 */
	public static WebResourceResponse buildAssetResponse(Context context, String mimeType, String pathName) {
		InputStream ins;
		try {
			ins = context.getAssets().open(pathName);
			// On success, the stream is owned by the WebView response. Any failure returns null,
			// and WebView then loads the URL normally.
			return new WebResourceResponse(mimeType, "UTF-8", ins);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void handleM3u8Status(Context context, String event, String url) {
		String curM3u8VideoKeyStr = AppConfigStore.getThem3u8VideoKey(context);
		String videoKey = Md5Utils.md5Hex(url);

		if (event.equals("m3u8_use")) {
			// The stored key string is a concatenation of MD5 hex keys checked with contains().
			// Error events are reported once per URL, and their key is then appended.
			if (!curM3u8VideoKeyStr.contains(videoKey)) {
				String log = "开始转换videoKey：" + videoKey;
				AnalyticsHelper.trackEvent(context, event);
			}
		} else if (event.equals("m3u8_converted")) {
			if (!curM3u8VideoKeyStr.contains(videoKey)) {
				String log = "转换完成：" + videoKey;
				AnalyticsHelper.trackEvent(context, event);
			} else {
				String log = "ts错误转换完成：" + videoKey;
				AnalyticsHelper.trackEvent(context, "m3u8_TsError_converted");
			}
		} else if (event.equals("m3u8_Errored")) {
			if (!curM3u8VideoKeyStr.contains(videoKey)) {
				String log = "转换失败：" + videoKey;
				AnalyticsHelper.trackEvent(context, event);
				// The key is recorded before the network report, so a failed report is not
				// retried.
				AppConfigStore.setThem3u8VideoKey(context, curM3u8VideoKeyStr + videoKey);
				try {
					HttpClient2.getString(context,
							SearchUrlHandler.buildReportUrl(context, "m3u8_convertErrored")
									+ "&url=" + URLEncoder.encode(url, "utf-8"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			if (!curM3u8VideoKeyStr.contains(videoKey)) {
				String log = "ts缺失错误：" + videoKey;
				AnalyticsHelper.trackEvent(context, event);
				AppConfigStore.setThem3u8VideoKey(context, curM3u8VideoKeyStr + videoKey);
				try {
					HttpClient2.getString(context,
							SearchUrlHandler.buildReportUrl(context, "m3u8_convertErrored")
									+ "&url=" + URLEncoder.encode(url, "utf-8"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static boolean isDebugAllowed(Context context, boolean ignoreAdbEnabled){
		String channel = getUmengChannel(context);
		// The "none" channel is checked before the cache, so that channel always returns false.
		if (channel.equals("none")) return false;

		// -1 means not yet read. The result of the ADB settings read is cached for the life of the
		// process, so later changes to the setting are not seen.
		if (adbEnabledState == -1){
			try {
				adbEnabledState = Settings.Secure.getInt(context.getContentResolver(),
						Settings.Global.ADB_ENABLED, 0) > 0 ? 1 : 0;
			} catch (Exception e){
				e.printStackTrace();
			}
		}

		// Only when the caller passes true can the user-agent marker or splash mode "5" set the
		// cached state to 1. After that the state stays 1 for every caller.
		if(adbEnabledState != 1 && ignoreAdbEnabled){
			try {
				String userAgent = getUserAgent(context);
				if (userAgent.contains("Sampler402")) {
					adbEnabledState = 1;
				} else {
					String[] splashConfig = AppConfigStore.getSplashIntervals(context);
					if (splashConfig[4].equals("5")) {
						adbEnabledState = 1;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return adbEnabledState == 1;
	}

	public static boolean isBlockedByAdb(Context context) {
		return isDebugAllowed(context, true);
	}

	public static boolean isVideoUrlBlocked(Context context, String url) {
		return isBlockedByAdb(context) && url.startsWith(logUrl);
	}

	/**
	 * Requires i < j. With i = 1 and j = 3 on "abcd", the result is "adcb". Equal indices would
	 * duplicate a character.
	 */
	private static String swapChars(String str, int i, int j) {
		char char1 = str.charAt(i);
		char char2 = str.charAt(j);
		return str.substring(0, i) + char2 + str.substring(i + 1, j) + char1
				+ str.substring(j + 1);
	}

	private static String decodeScript(String secretBase, int... chars) {
		try {
			int ct = 0;
			// 每两个位置为一组，交换对应字符后再Base64解码
			while (ct < chars.length) {
				int ch1 = chars[ct] - 1;
				int ch2 = chars[++ct] - 1;
				secretBase = swapChars(secretBase, ch1, ch2);
				ct++;
			}
			return new String(Base64Utils.decode(secretBase));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String getAppLabel(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			int labelRes = packageInfo.applicationInfo.labelRes;
			return context.getResources().getString(labelRes);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void openUrl(Context context, String url) {
		openUrlWithTarget(context, url, "");
	}

	public static boolean isInWhiteDomain(Context context, String url) {
		String host = getHostFromUrl(url);
		// The configured domains are appended to a copy of the default list, which is then matched
		// by suffix against the host.
		String domains = videoSiteDomains + "," + AppConfigStore.getVideoWhiteDomain(context);
		String[] cArray = domains.split(",");
		for (String s : cArray) {
			if (!s.isEmpty() && host.endsWith(s)) {
				return true;
			}
		}
		return false;
	}

	public static String getPcUserAgent(Context context) {
		String sdkExtVersion = "";
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			String versionCode = String.valueOf(packageInfo.versionCode);
			String versionPackage = context.getPackageName();
			versionPackage = versionPackage.substring(versionPackage
					.lastIndexOf(".") + 1);
			// Same suffix as getAppUserAgent but without the "(HUAWEI)" part. It is appended to a
			// fixed desktop user-agent string.
			sdkExtVersion = ";haowangzhi;" + versionPackage + " "
					+ versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/83.0.4103.116 Safari/537.36;pcua"+sdkExtVersion;
	}

	public static void startActivitySafely(Context context, Intent intent) {
		try {
			// Retries with NEW_TASK for non-Activity contexts. A second failure is only logged.
			context.startActivity(intent);
		} catch (Exception noPreviewAppException) {
			try {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static boolean shouldShowNewsAd(Context context) {
		// An unreviewed state always hides the news ad, before any config is read.
		if (!AppPreferences.isReviewed(context)) {
			return false;
		}
		
		try {
			boolean isShow = !AppConfigStore.getHwCommentRule(context).equals("1");
			if(isShow){
				String city = AppPreferences.getCurrentCity(context);
				if (!city.equals("")) {
					String currentCity = AppPreferences.getNoLocationCities(context);
					Pattern p = Pattern.compile("(" + currentCity + ")"); // 创建样式
					Matcher matcher = p.matcher(city); // 创建匹配器
					// As in isFirstTierCity, the stored list is treated as a regex. A city that
					// matches hides the news ad. An empty city leaves the decision to the comment
					// rule alone.
					isShow = !matcher.find();
				}
			}
			
			return isShow;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 文件下载的时候获取文件名，解决文件名乱码问题
	 */
	public static String getFileNameFromUrl(String url,
											String contentDisposition) {
		String fileName = "";
		if (!TextUtils.isEmpty(contentDisposition)) {// 从contentDisposition中获取
			Matcher m = null;
			String pattern = "filename=([^;]*)(;|$)";
			if (contentDisposition.toLowerCase().contains("filename=")) {
				try {
					Pattern reg = Pattern.compile(pattern,
							Pattern.CASE_INSENSITIVE);
					m = reg.matcher(contentDisposition);
					if (m.find()) {
						fileName = m.group(1).trim().replaceAll("\"|'", "");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// The Content-Disposition name is preferred. The URL's last path segment, with the query
		// string cut off, is used when that name is missing or contains special characters.
		if (TextUtils.isEmpty(fileName) || containsSpecialChars(fileName)) {
			try {
				fileName = url.substring(url.lastIndexOf("/") + 1);
				if (fileName.contains("?")) {
					fileName = fileName.substring(0,
							fileName.lastIndexOf("?"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		String temp;
		try {
			temp = URLDecoder.decode(fileName, "UTF-8");

			// Decodes as UTF-8 first. If special characters remain, the name is decoded again from
			// the raw value as GBK.
			if (containsSpecialChars(temp)) {// 解析失败
				temp = URLDecoder.decode(fileName, "GBK");
			}
			fileName = temp;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return fileName;
	}

	public static String getAndroidId(Context context) {
		String androidId = AppPreferences.getLocalAndroid(context);
		// Same caching rule as getImei: null triggers one read, and the result (possibly "") is
		// persisted.
		if(androidId == null) {
			try {
				androidId = Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
			}catch (Exception e){
			}
			androidId = androidId!=null?androidId:"";
			AppPreferences.setLocalAndroid(context,androidId);
		}
		return androidId;
	}

	public static String getHostFromUrl(String url) {
		try {
			// Removes the scheme (case-insensitive http or https) and keeps the text before the
			// first '/'. A port, if present, stays in the host. A null URL returns "".
			String rs = url.replaceAll("(?i)http(|s)://", "");
			String[] array = rs.split("/");
			return array[0];
		} catch (Exception ex) {

		}

		return "";
	}

	/**
	 * 获取状态栏颜色
	 *
	 * @param theme
	 * @param activity
	 * @return
	 */
	private static int getStatusBarColor(int theme, Activity activity) {
		// -1 is opaque white, used for themes other than 1–3.
		int color = -1;
		if(theme == 1){
			color = -15657958;
		}else if(theme == 2){
			color = activity.getResources().getColor(R.color.main_back);
		}else if(theme == 3){
			color = activity.getResources().getColor(R.color.black);
		}
		return color;
	}

	@SuppressLint("MissingPermission")
	public static String getDeviceUniqueId(Context context) {
		// A stored id is returned unchanged. Otherwise the id source is tried in order: OAID,
		// IMEI, Android ID, then MAC or network id. The result is hashed together with the package
		// name and persisted, so the id stays stable after the first call even if those sources
		// change.
		String id = AppConfigStore.getDeviceId(context);
		if(!TextUtils.isEmpty(id)){
			return id;
		}

		String oaid = AppConfigStore.getDeviceOaid(context);
		String imei = getImei(context);
		String androidId = getAndroidId(context);
		String macOrNetworkId = getMacOrNetworkId(context);
		if(TextUtils.isEmpty(oaid)) {
			if(!TextUtils.isEmpty(imei)){
				oaid = imei;
			} else if(!TextUtils.isEmpty(androidId)){
				oaid = androidId;
			} else if(!TextUtils.isEmpty(macOrNetworkId)){
				oaid = macOrNetworkId;
			} else {
				oaid = "";
			}
		}

		id = Md5Utils.md5Hex(context.getPackageName() + oaid);
		AppConfigStore.setDeviceId(context, id);

		return id;
	}

	/**
	 * @return 返回当前版本号
	 */
	public static String getVersionName(Context context) {
		String pckName = context.getPackageName();
		String versionName;

		try {
			versionName = context.getPackageManager().getPackageInfo(pckName,
					0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
			versionName = "none";
		}

		return versionName;
	}

	public static int getScreenWidth(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		display.getMetrics(dm);
		return dm.widthPixels;
	}

	public static WebResourceResponse interceptVideoRequest(Context context, String url) {
		// Requests for the marker iframes injected by crossDomainIframeScript are answered from
		// the asset files "iframe" and "video".
		if (url.endsWith("myiframeplaybycrossdomain")) {
			return AppUtils.buildAssetResponse(context, "text/html", "iframe");
		} else if (url.endsWith("myvideoplaybycrossdomain")) {
			return AppUtils.buildAssetResponse(context, "text/html", "video");
		}
		return null;
	}

	public static int dpToPx(Context context, int dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Rounds half away from zero. At a density of 2.75, 3 dp gives 8.25 + 0.5, truncated to 8.
		// At -3 dp it gives -8.25 - 0.5, truncated to -8.
		return (int) (dp * density + (dp >= 0 ? 1 : -1) * 0.5f);
	}

	public static boolean canDrawOverlays(Context context) {
		Boolean result = true;
		// Settings.canDrawOverlays exists from API 23, so it is called reflectively. Any
		// reflection failure is reported as false. Below API 23 the result is true.
		if (Build.VERSION.SDK_INT >= 23) {
			try {
				Class clazz = Settings.class;
				Method canDrawOverlays = clazz.getDeclaredMethod("canDrawOverlays", Context.class);
				result = (Boolean) canDrawOverlays.invoke(null, context);
			} catch (Exception e) {
				result = false;
			}
		}
		return result;
	}

	public static boolean isDownloadFolderExists(Context context) {
		String path = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_DOWNLOADS)
				+ File.separator + AppConfig.channelName + File.separator + context.getPackageName();
		File destDir = new File(path);
		return destDir.exists();
	}

	public static String decodeUnicodeEscapes(String aStr) {
		StringBuffer sb = new StringBuffer();
		sb.ensureCapacity(aStr.length());
		int aPos = 0;
		int aLastPos = 0;
		// Handles "%uXXXX" (6 chars) and "%XX" (3 chars) escapes. For example, "a%u4e2d%41"
		// becomes "a中A". A '%' near the end of the string, or one followed by non-hex text, throws
		// an index or number-format exception.
		while (aLastPos < aStr.length()) {
			aPos = aStr.indexOf("%", aLastPos);
			if (aPos == aLastPos) {
				if (aStr.charAt(aPos + 1) == 'u') {
					String hex = aStr.substring(aPos + 2, aPos + 6);
					sb.append((char) Integer.parseInt(hex, 16));
					aLastPos = aPos + 6;
				} else {
					String str = aStr.substring(aPos + 1, aPos + 3);
					sb.append((char) Integer.parseInt(str, 16));
					aLastPos = aPos + 3;
				}
			} else {
				if (aPos == -1) {
					sb.append(aStr.substring(aLastPos));
					aLastPos = aStr.length();
				} else {
					sb.append(aStr.substring(aLastPos, aPos));
					aLastPos = aPos;
				}
			}
		}
		return sb.toString();
	}

	public static boolean writeFile(String path, String content) {
		try {
			File targetFile = new File(path);
			// Missing parent folders are created. An existing file is deleted, then recreated by
			// the stream, so the content is replaced. Bytes use the platform default charset.
			if (!targetFile.exists()) {
				File fileDir = new File(targetFile.getParent());
				fileDir.mkdirs();
				targetFile.createNewFile();
			} else {
				targetFile.delete();
			}
			FileOutputStream out = new FileOutputStream(targetFile);
			try {
				out.write(content.getBytes());
			} finally {
				out.close();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static String decodeString(String str) {
		if (str == null || str.length() == 0) {
			return "";
		}
		// Runs two decoding passes. The inner call swaps characters at the 1-based positions 9↔12,
		// 7↔17 and 18↔20, then Base64-decodes. The outer call applies the swaps 1↔8, 3↔5 and 4↔13
		// to that result, then decodes again. The pass order and the pairs must match the way the
		// input was produced.
		return decodeScript(decodeScript(str, 9, 12, 7, 17, 18, 20), 1, 8, 3, 5, 4, 13);
	}

	public static boolean isHuaweiChannel(Context context) {
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// Any failure, such as missing metadata, returns true, so such builds are treated as
			// the huawei channel.
			return appInfo.metaData.getString("UMENG_CHANNEL").equals("huawei");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	@SuppressLint("MissingPermission")
	public static String getImei(Context context) {
		String imei = AppPreferences.getLocalImei(context);
		// null means never read. An empty string is stored after a failed read, so the read is not
		// retried.
		if(imei == null) {
			try {
				imei = ((TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			}catch (Exception e) {
			}
			imei = imei!=null?imei:"";
			AppPreferences.setLocalImei(context,imei);
		}
		return imei;
	}

	/**
	 * 查找在该word文本里，第某个match.group()的index所在位置
	 */
	public static int findNthMatchIndex(String word, String regex, int index) {
		Pattern titlePattern = Pattern.compile(regex);
		Matcher matcher = titlePattern.matcher(word);

		int count = 0;
		// The loop stops once the index-th match is found, or when find() fails. After a failed
		// find(), start() throws IllegalStateException, so an index greater than the number of
		// matches, or below 1, is not tolerated.
		while (matcher.find() && ++count != index) {
		}
		return matcher.start();
	}

	/**
	 * 两个条件其一满足就跳过广告： 1、计数不足3次 2、距记录时间不足2小时
	 *
	 * @param context
	 * @return
	 */
	public static boolean shouldSkipAd(Context context) {
		// The ad is skipped while fewer than 3 splashes have been counted, or within 2 hours of
		// the recorded install time (2 × 60 × 60 × 1000 = 7,200,000 ms).
		if(AppConfigStore.getSplashCount(context) < 3 ||
						AppConfigStore.getInstallTime(context) +
				2 * 60 * 60 * 1000 > System.currentTimeMillis()){
			return true;
		}
		return false;
	}

	public static String getMacOrNetworkId(Context context) {
		String macAddress = AppPreferences.getLocalMacAddress(context);
		// Same caching rule. Before API 23 the address comes from WifiManager, otherwise from the
		// wlan0 interface.
		if(macAddress == null) {
			if (Build.VERSION.SDK_INT < 23) {
				macAddress = getMacAddress2(context);
			} else {
				macAddress = getWlanMacAddress();
			}

			macAddress = macAddress!=null?macAddress:"";
			AppPreferences.setLocalMacAddress(context,macAddress);
		}

		return macAddress;
	}

	public static int[] getLocationInWindow(View v) {
		int location[] = new int[2];
		v.getLocationInWindow(location);
		return location;
	}

	public static boolean isCommentRuleFolderExists(Context context) {
		String path = context.getExternalFilesDir("")
				+ File.separator + AppConfig.channelName;
		File destDir = new File(path);
		return destDir.exists();
	}

	public static void applyRemoteConfig(Context context, JSONObject json) {
		AppConfigStore.setGxbVersion(context, json.optString("gxbversion"));
		AppConfigStore.setNovelTranscodeRegexExt(context, json.optString("noveltranscoderegexext"));
		AppConfigStore.setSpNovelTranscodeAdConfig(context, json.optString("noveltranscodeadconfig"));
		AppConfigStore.setSplashAdConfig(context, json.optString("splashconfig"));
		AppConfigStore.setSplashAdConfig2(context, json.optString("splashconfig2"));
		AppConfigStore.setSplashAdConfig3(context, json.optString("splashconfig3"));
		AppConfigStore.setSplashAdConfig4(context, json.optString("splashconfig4"));
		AppConfigStore.setMessageAdConfig(context, json.optString("messageconfig"));
		AppConfigStore.setNewsIsShowConfig(context, json.optString("newsconfig"));
		AppConfigStore.setNewsMessageAdConfig(context, json.optString("newsmessageconfig"));

		AppConfigStore.setShareAppTextConfig(context, json.optString("shareapptext"));
		AppConfigStore.setFeedbackUrl(context, json.optString("feedbackurl"));
		AppConfigStore.setRewardAdConfig(context, json.optString("rewardadconfig"));
		AppConfigStore.setMiniProgramConfig(context, json.optString("miniprogramconfig"));
		AppConfigStore.setHwCommentRule(context, json.optString("commentrule"));
		AppConfigStore.setRecordUserAction(context, json.optString("recorduseraction"));
		CaptchaManager.saveConfig(context,json.optString("useractionconfig"));
		AppConfigStore.setSplash2Interval(context, json.optInt("splash2Interval", 5));
		AppConfigStore.setInjectYlJs(context, json.optString("injectyljs"));
		AppConfigStore.setBaiduSearchKeywordFilterConfig(context, json.optString("baidusearchkeywordfilter"));
		AppConfigStore.setVideoWhiteDomain(context, json.optString("whitedomain"));
		AppConfigStore.setSccConfig(context, json.optString("scc"));
		AppConfigStore.setNovelAndVideoAdConfig(context, json.optString("novelandvideoadconfig"));
		// Missing fields become "". The splash2 interval defaults to 5, and pay login defaults to
		// enabled (1).
		AppConfigStore.setUserPayLogin(context, json.optInt("userPayLogin", 1) == 1);
	}

	/**
	 * 显示自定义Dialog，10秒后自动关闭
	 *
	 * @param title
	 * @param message
	 * @param type    标记
	 */
	public static void showDialog(Activity activity, String title, String message, int type) {
		CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(activity);
		builder.setType(type);
		builder.setTitle(title);
		builder.setMessage(message);
		dialog = builder.build();
		dialog.show();

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (dialog == AppUtils.dialog && dialogHandler != null) {
					dialogHandler.removeCallbacksAndMessages(null);
					dialogHandler = null;
				}
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (dialog == AppUtils.dialog && dialogHandler != null) {
					dialogHandler.removeCallbacksAndMessages(null);
					dialogHandler = null;
				}
			}
		});

		// A new handler closes the dialog after 10 seconds. Dismissing or cancelling the newest
		// dialog clears its pending callbacks; an older dialog's timer only closes that dialog.
		final CustomDialog shownDialog = dialog;
		dialogHandler = new Handler();
		dialogHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				shownDialog.dismiss();
			}
		}, 10000);

	}

	public static Boolean getNetworkConnectedState(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		Boolean isWifiConnected = null;

		try {
			NetworkInfo networkInfo = manager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo.State wifi = networkInfo.getState();

			if (wifi == NetworkInfo.State.CONNECTED
					|| wifi == NetworkInfo.State.CONNECTING) {
				isWifiConnected = true;
			}
		} catch (Exception e) {
		}

		try {
			// Returns true for Wi-Fi connected or connecting, false for mobile connected or
			// connecting, and null when neither applies. Callers must handle null.
			if (isWifiConnected == null) {
				NetworkInfo networkInfo = manager
						.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				NetworkInfo.State mobile = networkInfo.getState();

				if (mobile == NetworkInfo.State.CONNECTED
						|| mobile == NetworkInfo.State.CONNECTING) {
					isWifiConnected = false;
				}
			}
		} catch (Exception e) {
		}

		return isWifiConnected;
	}

	public static String getAppUserAgentCached(Context context) {
		// Cached after the first successful build. A failure stores "", so the next call tries
		// again.
		if(TextUtils.isEmpty(appUserAgent)){
			try {
				appUserAgent = getUserAgent(context) + " " + context.getPackageName() + getVersionCode(context);
			} catch (Exception e) {
				appUserAgent = "";
				e.printStackTrace();
			}
		}
		return appUserAgent;
	}

	public static String getUserAgent(Context context) {
		if (userAgent == null) {
			String ORIGINUA;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				try {
					ORIGINUA = WebSettings.getDefaultUserAgent(context);
				} catch (Exception e) {
					ORIGINUA = System.getProperty("http.agent");
				}
			} else {
				ORIGINUA = System.getProperty("http.agent");
			}

			StringBuffer sb = new StringBuffer();
			for (int i = 0, len = ORIGINUA.length(); i < len; i++) {
				char c = ORIGINUA.charAt(i);

				// if the character is not in [0x20, 0x7F], we escape it to
				// "\\u####"
				if (c > 0x1F && c < 0x7f) {
					sb.append(c);
				} else {
					sb.append(String.format("\\u%04x", (int) (c)));
				}
			}
			userAgent = sb.toString();
		}
		return userAgent;
	}

	public static void removeFromParent(View view){
		if(view != null) {
			ViewParent parent = view.getParent();
			if (parent != null && parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(view);
			}
		}
	}

	public static boolean isExternalStorageFolderExists(Context context) {
		String path = Environment.getExternalStorageDirectory()
				+ File.separator + AppConfig.channelName + File.separator + context.getPackageName();
		File destDir = new File(path);
		return destDir.exists();
	}

	private static String getMimeType(String fileName)//根据文件后缀获取mimeType
	{
		if(fileName.endsWith(".apk"))
		{
			return "application/vnd.android.package-archive";
		}
		else if(fileName.endsWith(".txt"))
		{
			return "text/plain";
		}
		else if(fileName.endsWith(".rar"))
		{
			return "application/x-rar-compressed";
		}
		else if(fileName.endsWith(".zip"))
		{
			return "application/zip";
		}
		else if(fileName.endsWith(".pdf"))
		{
			return "application/pdf";
		}
		else if(fileName.endsWith(".doc")||fileName.endsWith(".docx"))
		{
			return "application/msword";
		}
		else if(fileName.endsWith(".xls")||fileName.endsWith(".xlsx"))
		{
			return "application/vnd.ms-excel";
		}
		else if(fileName.endsWith(".ppt")||fileName.endsWith(".pptx"))
		{
			return "application/vnd.ms-powerpoint";
		}
		else if(fileName.endsWith(".mp3"))
		{
			return "audio/x-mpeg";
		}
		else if(fileName.endsWith(".wma"))
		{
			return "audio/x-ms-wma";
		}
		else if(fileName.endsWith(".rm")||fileName.endsWith(".rmvb"))
		{
			return "audio/x-pn-realaudio";
		}
		else if(fileName.endsWith(".avi"))
		{
			return "video/x-msvideo";
		}
		else if(fileName.endsWith(".mp4"))
		{
			return "video/mp4";
		}
		else if(fileName.endsWith(".3gp"))
		{
			return "video/3gpp";
		}
		else if(fileName.endsWith(".jpg")||fileName.endsWith(".png")||fileName.endsWith(".jpeg")||fileName.endsWith(".gif"))
		{
			return "image/*";
		}
		else {
			return "*/*";
		}
	}

	public static boolean isUrl(String url){
		// matches() requires the whole trimmed string to fit the pattern. Chinese characters,
		// commas and semicolons are not allowed in the path.
		String urlRegex = "(((https|http)?://)?([a-z0-9]+[.])|(www.))"
				+ "\\w+[.|\\/]([a-z0-9]{0,})?[[.]([a-z0-9]{0,})]+((/[\\S&&[^,;\u4E00-\u9FA5]]+)+)?"
				+ "([.][a-z0-9]{0,}+|/?)";
		Pattern p = Pattern.compile(urlRegex);
		Matcher m = p.matcher(url.trim());
		return m.matches() ? true : false;
	}
}
