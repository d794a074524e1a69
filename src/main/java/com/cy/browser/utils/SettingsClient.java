package com.cy.browser.utils;

import android.content.Context;

import com.cy.browser.config.AppPreferences;
import com.tormetra.publiccode.net.http.HttpClient2;
import com.tormetra.publiccode.util.AnalyticsHelper;
import com.tormetra.publiccode.util.AppConfigStore;
import com.tormetra.publiccode.util.AppUtils;
import com.tormetra.publiccode.util.SearchUrlHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Fetches text from the settings server, falling back to other hosts, and posts device details.
 */
public class SettingsClient {

	public static String[] domains = new String[] {"https://as.primary.example" , "http://as.backup.example" , "http://as.mirror.example" };

	/**
	 * Runs on the shared executor. The configured base URL is tried first, then each entry of
	 * domains not yet failed, in order. A failed host is not retried. cb gets the body, or "" once
	 * every host has failed. An empty base URL sends no request at all.
	 */
	public static void fetchText(final String path, final TextCallback cb) {
		ThreadManager.getInstance().getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				String text = "";
				String domain = AppPreferences.getInstance().getValidDomain();
				ArrayList<String> failed = new ArrayList<String>();
				int fail = 0;
				while (text.equals("") && !domain.equals("")) {
					HttpURLConnection conn = null;
					try {
						URL u = new URL(domain + path);
						conn = (HttpURLConnection) u.openConnection();
						// Each host can cost up to 3 s to connect plus 3 s to read. Three
						// unreachable fallback hosts add about 9 s of connect timeouts.
						conn.setConnectTimeout(3000);
						conn.setReadTimeout(3000);
						int code = conn.getResponseCode();
						if (code == 200) {
							// Only after at least one failure is the answering host stored as
							// "validdomain".
							if (fail > 0) {
								AppPreferences.getInstance().putStringValue("validdomain", domain);
							}
							InputStream is = conn.getInputStream();
							byte[] data;
							try {
								data = readAll(is);
							} finally {
								is.close();
							}
							text = new String(data, Charset.forName("UTF-8"));
							if (text.equals("")) {
								fail++;
								failed.add(domain);
								domain = nextDomain(failed);
							}
						} else {
							fail++;
							failed.add(domain);
							domain = nextDomain(failed);
						}
					} catch (Exception ex) {
						fail++;
						failed.add(domain);
						domain = nextDomain(failed);
						ex.printStackTrace();
					} finally {
						if (conn != null) {
							conn.disconnect();
						}
					}
				}
				if (cb != null) {
					cb.onResult(text);
				}
			}
		});
	}

	/**
	 * Returns the first entry of domains not in failed, or "" when all have failed, which ends the
	 * loop in fetchText.
	 */
	private static String nextDomain(ArrayList<String> failed) {
		for (int i = 0; i < domains.length; i++) {
			if (!failed.contains(domains[i])) {
				return domains[i];
			}
		}
		return "";
	}

	/**
	 * Reads the stream to its end in 4 KB chunks. The stream is left open.
	 */
	private static byte[] readAll(InputStream is) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int len;
		while (-1 != (len = is.read(buf))) {
			baos.write(buf, 0, len);
		}
		return baos.toByteArray();
	}

	public static void reportDefaultInfo(Context context) {
		reportDeviceInfo(context, 59);
	}

	/**
	 * Sends the user agent, channel, package name, device identifiers and flags as text parts to
	 * the settings endpoint with the given type. Type 5959 also sends a GET to the "browseragree"
	 * URL with the channel and device parameters appended. Any exception is reported to
	 * AnalyticsHelper and printed, never thrown.
	 */
	public static void reportDeviceInfo(Context context, int type) {
		try {
			String channel = AppUtils.getUmengChannel(context);
			String pkg = context.getPackageName();
			boolean devOpen = AppUtils.isDebugAllowed(context, false);
			Map<String, RequestBody> parts = new HashMap<String, RequestBody>();
			parts.put("useragent", RequestBody.create(MediaType.parse("text/plain"), AppUtils.getUserAgent(context)));
			parts.put("channel", RequestBody.create(MediaType.parse("text/plain"), channel));
			parts.put("packagename", RequestBody.create(MediaType.parse("text/plain"), pkg));
			parts.put("devopen", RequestBody.create(MediaType.parse("text/plain"), devOpen ? "1" : "0"));
			String oaid = AppConfigStore.getDeviceOaid(context);
			String mac = AppUtils.getMacOrNetworkId(context);
			String androidid = AppUtils.getAndroidId(context);
			String imei = AppUtils.getImei(context);
			String deviceid = AppUtils.getDeviceUniqueId(context);
			parts.put("oaid", RequestBody.create(MediaType.parse("text/plain"), oaid));
			parts.put("mac", RequestBody.create(MediaType.parse("text/plain"), mac));
			parts.put("androidid", RequestBody.create(MediaType.parse("text/plain"), androidid));
			parts.put("imei", RequestBody.create(MediaType.parse("text/plain"), imei));
			parts.put("deviceid", RequestBody.create(MediaType.parse("text/plain"), deviceid));
			parts.put("isP", RequestBody.create(MediaType.parse("text/plain"), AppUtils.isProxyEnabled(context) ? "1" : "0"));
			parts.put("isV", RequestBody.create(MediaType.parse("text/plain"), AppUtils.isMobileNetworkConnected(context) ? "1" : "0"));
			String baseUrl = AppPreferences.getInstance().getValidDomain();
			HttpClient2.postMultipart(context, baseUrl + "/AppSettings.ashx?type=" + type, parts, null, null);
			if (type == 5959) {
				String url = SearchUrlHandler.buildReportUrl(context, "browseragree");
				url += "&channel=" + channel + buildDeviceParams(context);
				HttpClient2.getString(context, url);
			}
		} catch (Exception ex) {
			AnalyticsHelper.reportException(context, ex);
			ex.printStackTrace();
		}
	}

	/**
	 * Builds a query suffix that starts with "&", so it must follow a URL that already has a
	 * query, e.g. "&devopen=0&isP=1&isV=0&mac=...". Values are appended as returned, without URL
	 * encoding.
	 */
	public static String buildDeviceParams(Context context) {
		boolean devOpen = AppUtils.isDebugAllowed(context, false);
		String s = "&devopen=" + (devOpen ? "1" : "0")
				+ "&isP=" + (AppUtils.isProxyEnabled(context) ? "1" : "0")
				+ "&isV=" + (AppUtils.isMobileNetworkConnected(context) ? "1" : "0");
		String mac = AppUtils.getMacOrNetworkId(context);
		String androidid = AppUtils.getAndroidId(context);
		String imei = AppUtils.getImei(context);
		String oaid = AppConfigStore.getDeviceOaid(context);
		s += "&mac=" + mac
				+ "&androidid=" + androidid
				+ "&imei=" + imei
				+ "&oaid=" + oaid;
		return s;
	}

}
