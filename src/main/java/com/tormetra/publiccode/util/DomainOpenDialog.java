/*
 * Decides how to handle a URL whose scheme targets another app, and shows a bottom prompt asking
 * the user. handleExternalUrl returns early for schemes that are keys of lastSchemesMap or are in
 * the package's own domain list. It opens directly for partner hosts whose scheme is among
 * lastSchemesMap's values. Otherwise it checks the per-host scheme map from DomainDataManager:
 * "white"-prefixed entries open, "black"-prefixed entries do nothing, and anything else shows the
 * prompt, whose choices open once or save a white or black entry. The prompt and loading dialogs
 * live in static fields, so at most one of each is shown at a time.
 */
package com.tormetra.publiccode.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormetra.publiccode.R;
import com.tormetra.publiccode.bean.DomainDataBean;
import com.tormetra.publiccode.view.BaseDialog;

import java.util.HashMap;
import java.util.regex.Pattern;

public class DomainOpenDialog {

	
	public static void handleExternalUrl(Context context, String rawurl, String urlStarts, HashMap<String, String> lastSchemesMap){
		try {
			String host = extractHost(rawurl);  //获取域名（排除协议）
			String scheme = urlStarts.substring(0,urlStarts.indexOf(":")); //获取scheme
			if(lastSchemesMap.containsKey(scheme)){
				return;
			}
			if(DomainDataManager.getInstance(context).getPackageDomains(context.getPackageName()).contains(scheme)){
				return;
			}
			HashMap domainMap;
			// The partner check runs before the host map lookup, so a partner host opens without
			// consulting stored white or black entries.
			if(isPartnerHost(host) && lastSchemesMap.containsValue(scheme)){  //该网站跳转到其他app特殊处理
				openUrlInBrowser(context,urlStarts);
			}else if((domainMap = DomainDataManager.getInstance(context).getDomainMap(host)).size() > 0){
				if (domainMap.containsKey(scheme)) {
					DomainDataBean bean = (DomainDataBean) domainMap.get(scheme);
					String starts = bean.getStarts();
					// The prompt stores entries as "white"+scheme or "black"+scheme, so only the
					// prefix is checked.
					if (starts.startsWith("white")) {
						openUrlInBrowser(context,urlStarts);
					} else if (!starts.startsWith("black")) {
						showOauthDialogIfIdle(context,rawurl,urlStarts,domainMap);
					}
				} else {
					showOauthDialogIfIdle(context,rawurl,urlStarts,domainMap);
				}
			}else{
				// domainMap here is the empty map returned by the lookup above, so the prompt's
				// choices build a new map for this host.
				showOauthDialogIfIdle(context,rawurl,urlStarts,domainMap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Cuts off any query or fragment, then matches the exact domain or any subdomain; this is
	 * needed because extractHost keeps text after '?' when the URL has no path.
	 */
	private static boolean isPartnerHost(String host){
		String h = host.split("[?#]")[0];
		return h.equals("partner-site.example") || h.endsWith(".partner-site.example");
	}

	/**
	 * Static so showOauthDialogIfIdle can tell whether a prompt is still visible; the click
	 * listeners dismiss whatever this field holds at click time.
	 */
	private static BaseDialog oauthDialog = null;
	private static BaseDialog loadingDialog;
	/**
	 * Needs an Activity context for the display width; any other Context throws ClassCastException
	 * after show(), and the exception is caught and printed.
	 */
	private static void showOauthDialog(final Context context, final String rawurl, final String urlStarts, final HashMap<String, DomainDataBean> domainMap){
		try{
			final String host = extractHost(rawurl);
			final String scheme = urlStarts.substring(0,urlStarts.indexOf(":"));  
			oauthDialog = new BaseDialog(context,R.style.MyDialogStyle);
			oauthDialog.setCanceledOnTouchOutside(true);
			oauthDialog.show();
			Window window = oauthDialog.getWindow();  
	        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();   
	        WindowManager.LayoutParams attrs = window.getAttributes();   
	        // A factor of 1.0 gives the full display width; wrapped height plus bottom gravity
	        // make the dialog a bottom sheet.
	        double width = (display.getWidth());
	        double w = width * 1.0;
	        attrs.width = (int)w; 
	        attrs.height = WindowManager.LayoutParams.WRAP_CONTENT;
	        window.setAttributes(attrs);
	        //设置显示的位置
	        window.setGravity(Gravity.BOTTOM);
	        window.setContentView(R.layout.oauth_popwindow);
	        window.setWindowAnimations(R.style.mystyle);
	        TextView oauthTitle = (TextView) window.findViewById(R.id.oauth_title);
	        TextView tvonce = (TextView) window.findViewById(R.id.oauth_once_tv);
	        TextView tvalways = (TextView) window.findViewById(R.id.oauth_always_tv);
			TextView tvno = (TextView) window.findViewById(R.id.tv_oauth_no_content);
			TextView tvcancel = (TextView) window.findViewById(R.id.oauth_cancel_tv);
	        // Non-Chinese app labels get resource strings; Chinese labels keep the layout's text,
	        // except that the title and block text change for one specific scheme prefix.
	        boolean isChinese = isChineseAppLabel(context);
	        if(!isChinese){
	        	oauthTitle.setText(context.getString(R.string.WebPageRequestOpenExternalProgram));
	        	tvonce.setText(context.getString(R.string.OnlyThisTime));
	        	tvalways.setText(context.getString(R.string.AlwaysAllow));
	        	tvno.setText(context.getString(R.string.NoLongerPrompt));
	        	tvcancel.setText(context.getString(R.string.IntentCancel));
	        }else{
	        	if(urlStarts.startsWith("alipays://")){
					oauthTitle.setText("网页请求打开支付宝");
					tvno.setText("禁止当前网站打开支付宝");
				}
	        }
	        //仅此一次
	        RelativeLayout rlonce = (RelativeLayout) window.findViewById(R.id.oauth_once);
	        rlonce.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					openUrlInBrowser(context,urlStarts);
					oauthDialog.dismiss();
				}
	        });
	        //一律允许
	        RelativeLayout rlalways = (RelativeLayout) window.findViewById(R.id.oauth_always);
	        // Puts a white entry for this scheme into the host map and saves the whole map, so the
	        // next handleExternalUrl for this host opens directly.
	        rlalways.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					String ostarts = "white" + scheme;
					DomainDataBean ddb = new DomainDataBean();
					ddb.setStarts(ostarts);
					domainMap.put(scheme, ddb);  //保存白名单到对应域名，以后不弹出请求对话框
					DomainDataManager.getInstance(context).saveDomainMap(host, domainMap);
					openUrlInBrowser(context,urlStarts);
					oauthDialog.dismiss();
				}
	        	
	        });
	        //不再提醒
	        RelativeLayout rlno = (RelativeLayout) window.findViewById(R.id.oauth_no);
	        // Saves a black entry, so later requests for this scheme on this host do nothing;
	        // nothing is opened now.
	        rlno.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					String ostarts = "black" + scheme;
					DomainDataBean ddb = new DomainDataBean();
					ddb.setStarts(ostarts);
					domainMap.put(scheme, ddb);
					DomainDataManager.getInstance(context).saveDomainMap(host, domainMap);
					oauthDialog.dismiss();
				}
	        });
	        //取消
	        RelativeLayout rlcancel = (RelativeLayout) window.findViewById(R.id.oauth_cancel);
	        rlcancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					oauthDialog.dismiss();
				}
			});
			RelativeLayout converView = (RelativeLayout) window.findViewById(R.id.oauth_popwindow_converview);
			// Reads the default preferences, not AppConfigStore's "config" file; the overlay view
			// shows only in "night" mode.
			SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(context);
			String newsModel = preference.getString("browser_model", "day");  //夜晚模式或者白天模式 : night day
			if(newsModel.equals("night")){
				converView.setVisibility(View.VISIBLE);
			}else{
				converView.setVisibility(View.GONE);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}
	
	
	/**
	 * When a prompt is already visible, the new request is dropped rather than queued.
	 */
	static void showOauthDialogIfIdle(Context context,String rawurl, String urlStarts, HashMap lastSchemesMap){
		if(oauthDialog == null || !oauthDialog.isShowing()) {
			showOauthDialog(context,rawurl, urlStarts, lastSchemesMap);
		}
	}
	
	/**
	 * Builds the view first, then dismisses any visible loading dialog before replacing the static
	 * reference.
	 */
	public static void showLoadingDialog(final Context context,String content){
		try{
			LayoutInflater inflater = LayoutInflater.from(context);
			View v = inflater.inflate(R.layout.dialog_loading, null);// 得到加载view
			LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_loading_view);// 加载布局
			TextView tipTextView = (TextView) v.findViewById(R.id.tipTextView);// 提示文字
			tipTextView.setText(content);

			dismissLoadingDialog();
			loadingDialog = new BaseDialog(context, R.style.LoadingDialogStyle);// 创建自定义样式dialog
			loadingDialog.setCancelable(true);// 可以用“返回键”取消
			loadingDialog.setCanceledOnTouchOutside(false);  //点击窗口以外的地方不关闭dialog
			loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));// 设置布局
			Window window = loadingDialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setGravity(Gravity.CENTER);
			window.setAttributes(lp);
			window.setDimAmount(0f);  //设置背景透明度
			loadingDialog.show();
		}catch(Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * Clears the field only when the dialog was showing; a hidden dialog stays referenced until
	 * the next show replaces it.
	 */
	public static void dismissLoadingDialog(){
		if(loadingDialog != null && loadingDialog.isShowing()){
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	/**
	 * True when the app label contains any character in U+4E00–U+9FA5; a null label throws in
	 * matcher, which is caught, giving false.
	 */
	private static boolean isChineseAppLabel(Context context){
		try{
			String chLabel = getAppLabel(context);
			String regex = "[\\u4e00-\\u9fa5]";
			Pattern pattern = Pattern.compile(regex);
			if (pattern.matcher(chLabel).find()) {  //如果应用名称中含有中文的话，则在对话框信息显示为中文
				return true;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Sends a generic ACTION_VIEW for any scheme, so the system chooses the handling app;
	 * exceptions are printed and swallowed.
	 */
	private static void openUrlInBrowser(Context context, String urlStarts){
		try{
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri uri = Uri.parse(urlStarts);
			intent.setData(uri);
			AppUtils.startActivitySafely(context, intent);
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Returns null if the package lookup fails; a labelRes of 0 makes getString throw
	 * Resources.NotFoundException, which this method does not catch but isChineseAppLabel does.
	 */
	private static String getAppLabel(Context context){
		String label = null;
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo packInfo = pm.getPackageInfo(context.getPackageName(),0);
			int id = packInfo.applicationInfo.labelRes;
			Resources targetthemeRes;
			targetthemeRes = context.getResources();
			label = targetthemeRes.getString(id);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return label;
	}

	private static String extractHost(String rawurl){
		String chost = "";
		try{
			String urlstring = rawurl.toLowerCase();
			urlstring = urlstring.replace("https://", "");
			urlstring = urlstring.replace("http://", "");
			String[] paths = urlstring.split("/");
			chost = paths[0];
		}catch(Exception e){

		}
		return chost;
	}
}
