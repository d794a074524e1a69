/*
 * Builds and drives the browser's bottom "more" menu. initLayout looks up every row, icon and
 * label in the inflated content view, registers this object as their click listener, and then
 * colours them through applyTheme and refreshModeImages. open re-reads the stored theme before the
 * base class shows the panel. onClick dispatches on the clicked view's id to toggle persisted
 * settings (incognito, no-image, translation, full screen, user agent, day/night) or to start
 * other activities, and then closes the menu unless a branch returned early. Settings live in the
 * default SharedPreferences, ConfigPreferences and AppConfigStore, while flags such as nightMode,
 * isTablet and isAgreed are static fields on BrowserApplication, so icons are recomputed from
 * those sources each time.
 */
package com.cy.browser.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cy.browser.BookmarkHistoryActivity;
import com.cy.browser.BrowserActivity;
import com.cy.browser.BrowserApplication;
import com.cy.browser.DownloadManagerActivity;
import com.cy.browser.FeedBackActivity;
import com.cy.browser.FullscreenUtils;
import com.cy.browser.PhotoActivity;
import com.cy.browser.SettingActivity;
import com.cy.browser.UserCentreActivity;
import com.cy.browser.core.controller.BrowserController;
import com.cy.browser.core.controller.BrowserPageView;
import com.cy.browser.share.ShareDialogs;
import com.cy.browser.utils.AppState;
import com.cy.browser.utils.BrowserUtils;
import com.cy.browser.utils.ConfigPreferences;
import com.cy.browser.utils.FileUtils;
import com.cy.browser.utils.ImageLoader;
import com.tormetra.publiccode.net.http.HttpClient2;
import com.tormetra.publiccode.util.AppConfigStore;
import com.tormetra.publiccode.util.AppUtils;
import com.tormetra.publiccode.util.ImageModeDialog;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.adblockplus.libadblockplus.R;
import org.json.JSONObject;

/**
 * 底部更多菜单
 */
public class BottomMoreMenuBar extends BaseMoreMenuBar implements View.OnClickListener {

	/**
	 * Mirrors the stored "noCacheOpen" preference. refreshModeImages reloads it from
	 * SharedPreferences, and the incognito branch of onClick flips it and writes it back; being
	 * static, it is readable without an instance.
	 */
	public static boolean noCacheEnabled;
	/**
	 * Static so updateBadgeVisibility can reach it. It holds the menu_download_badge view from the
	 * most recently initialised instance and is null until initLayout runs.
	 */
	private static ImageView adBlockIcon;
	/**
	 * Static for the same reason; it holds the menu_feedback_badge view, shown only while
	 * BrowserApplication.isDebug is true and hidden when the feedback row is clicked.
	 */
	private static ImageView bookmarkBadge;

	private ImageView historyIcon;
	private LinearLayout toolbarLayout;
	private ImageView themeIcon;
	private CircleImageView avatarImage;
	private ImageView avatarBadge;
	private View refreshButton;
	private ImageView shareIcon;
	private TextView shareLabel;
	private TextView loginLabel;
	private TextView feedbackLabel;
	private ImageView adFreeBadge;
	private RelativeLayout translateRow;
	/**
	 * Default SharedPreferences, assigned by open and refreshModeImages; since initLayout ends
	 * with refreshModeImages, it is non-null once the constructor returns.
	 */
	private SharedPreferences preferences;
	private RelativeLayout contentLayout;
	private TextView usernameLabel;
	private CircleImageView avatarView;
	private ImageView reloadIcon;
	private ImageView downloadIcon;
	private ImageView closeIcon;
	private ImageView noImageIcon;
	private View closeButton;
	private TextView downloadLabel;
	private ImageView noCacheIcon;
	private ImageModeDialog imageModeDialog;
	private LinearLayout moreMenuPanel;
	private TextView photoLabel;
	private View imageModeButton;
	private ImageView fullScreenIcon;
	private View panelButton;
	private ImageView panelIcon;
	private TextView accountLabel;
	private TextView settingsLabel;
	private ImageView bookmarkIcon;
	private ImageView photoBadge;
	private TextView historyLabel;
	private RelativeLayout headerLayout;
	/**
	 * Either "day" or "night" as read from "browser_model" in open. It is null until open is first
	 * called, and in that case applyTheme skips its day/night icon block.
	 */
	private String themeMode;
	private ImageView forwardIcon;
	private TextView userLabel;
	private TextView bookmarkLabel;
	private ImageView backIcon;
	private TextView reloadLabel;
	/**
	 * Labels that applyTheme recolours together; the array is filled near the end of initLayout,
	 * so applyTheme must not run before that point.
	 */
	private TextView[] textLabels;
	private View bottomDivider;
	private ImageView exitIcon;
	private ImageView userAvatarBg;
	private ImageView translateIcon;
	private TextView closeLabel;
	private ImageView uaIcon;
	private TextView loginTextView;
	private TextView themeLabel;
	/**
	 * Rows whose backgrounds applyBackground replaces with the supplied drawable; it includes
	 * headerLayout, although the click listener is set on loginLabel instead.
	 */
	private List<View> clickableViews = new ArrayList<View>();
	/**
	 * True only while avatarImage shows a picture loaded from the stored user icon URL;
	 * applyBackground checks it so a theme change does not overwrite that picture with the default
	 * avatar.
	 */
	private boolean hasAvatarImage = false;
	private Activity activity;
	/**
	 * Holds the constructor's third argument, the BrowserPageView, despite its name; it serves
	 * tabs, full screen, theme and activity access.
	 */
	private BrowserPageView browserController;
	/**
	 * Holds the BrowserController from the constructor's second argument; it is used for WebView
	 * scripts, search, share capture and finishApp.
	 */
	private BrowserController pageController;

	/**
	 * initLayout dereferences contentView and context, which this class never assigns, so they
	 * come from the base constructor; both controllers are stored before initLayout because its
	 * refreshBadges call uses browserController.
	 */
	public BottomMoreMenuBar(Activity activity, BrowserController browserController, BrowserPageView controller) {
		super(activity);
		this.activity = activity;
		this.browserController = controller;
		this.pageController = browserController;
		initLayout();
	}

	/**
	 * Sets the UA icon from the stored status, where 1 means mobile and any other value desktop,
	 * per the toasts. When showToastText is true it also applies the change to the current tab: on
	 * a web page the WebView's user agent string is replaced and the page is reloaded or
	 * redirected. Any exception, including an encoding failure from URLEncoder, is caught and
	 * printed, so work done before the failure stays in place.
	 */
	private void setUserAgentImage(boolean showToastText){
		try {
			if (ConfigPreferences.getUaStatus(context) == 1) {
				uaIcon.setImageResource(BrowserApplication.nightMode ? R.drawable.menu_ua_mobile_night : R.drawable.menu_ua_mobile_day);
				if (showToastText) {
					Toast.makeText(context, "UA已切换为手机版", Toast.LENGTH_LONG).show();
					// On the home tab only the toast and the showMessage event happen; the user
					// agent string is left alone and nothing is reloaded.
					if (browserController.getCurrentTab().isHome()) {

					} else {
						browserController.getCurrentTab().webView.getSettings().setUserAgentString(AppUtils.getAppUserAgent(context));
						browserController.getCurrentTab().reload();
					}
					BrowserUtils.showMessage("click_phone_ua");

				}
			} else {
				uaIcon.setImageResource(BrowserApplication.nightMode ? R.drawable.menu_ua_pc_night : R.drawable.menu_ua_pc_day);
				if (showToastText) {
					Toast.makeText(context, "UA已切换为电脑版", Toast.LENGTH_LONG).show();
					if (browserController.getCurrentTab().isHome()) {

					} else {
						browserController.getCurrentTab().webView.getSettings().setUserAgentString(AppUtils.getPcUserAgent(context));

						// In desktop mode, a URL containing the hard-coded mobile path prefix is
						// rewritten rather than reloaded. For example, a URL ending in /wap/home
						// becomes /disk/homeall?path=%2F&vmode=list, because the suffix is
						// appended whenever the URL does not already end with "&vmode=list". Other
						// URLs are simply reloaded with the new user agent.
						String reloadUrl = browserController.getCurrentTab().webView.getUrl();
						Pattern pattern = Pattern.compile("https://pan.baidu.com/wap/", Pattern.CASE_INSENSITIVE);//不区分大小写
						Matcher matcher = pattern.matcher(reloadUrl);
						boolean isFind = matcher.find();
						if (isFind) {
							String newUrl = reloadUrl.replaceAll("(?i)https://pan.baidu.com/wap/", "https://pan.baidu.com/disk/");
							if (!newUrl.toLowerCase().endsWith("&vmode=list")) {
								newUrl = newUrl + "all?path=%2F&vmode=list";
							}

							// location.replace is used so the mobile URL does not stay in the page
							// history; the URL is inserted as an escaped, quoted string literal.
							StringBuilder js = new StringBuilder();
							js.append("location.replace(");
							js.append(JSONObject.quote(newUrl));
							js.append(")");
							browserController.getCurrentTab().webView.evaluateScript(js.toString());

						} else {
							browserController.getCurrentTab().reload();
						}

						// Uses the tab's getUrl, not the WebView's. Only non-empty addresses
						// starting with "http" are URL-encoded and passed as the url parameter to
						// HttpClient2.getString, so home or empty URLs are not sent.
						String recentlyurl = browserController.getCurrentTab().getUrl();
						if (!TextUtils.isEmpty(recentlyurl) && recentlyurl.startsWith("http")) {
							recentlyurl = URLEncoder.encode(recentlyurl, "UTF-8");
							HttpClient2.getString(context, "https://api.browser.example/service/addurlchangepclog?url=" + recentlyurl);
						}

					}
					// The event name depends on whether the UA icon has an animation attached at
					// this moment.
					if (uaIcon.getAnimation() != null) {
						BrowserUtils.showMessage("click_pc_ua_animation");
					} else {
						BrowserUtils.showMessage("click_pc_ua");
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Picks the no-image icon from AppConfigStore, where "-1" is the value onClick stores when
	 * no-image mode is turned off. One of four drawables is chosen from that flag and
	 * BrowserApplication.nightMode.
	 */
	private void updateNoImageIcon() {
		boolean noimgeopen = "-1".equals(AppConfigStore.getImageShowType(context));

		if (BrowserApplication.nightMode) {
			if (noimgeopen) {
				noImageIcon.setImageResource(R.drawable.menu_no_image_on_night);
			} else {
				noImageIcon.setImageResource(R.drawable.menu_no_image_off_night);
			}
		} else {
			if (noimgeopen) {
				noImageIcon.setImageResource(R.drawable.menu_no_image_off_day);
			} else {
				noImageIcon.setImageResource(R.drawable.menu_no_image_on_day);
			}
		}
	}

	// 关闭全屏模式
	private void disableFullScreen() {
		// Reverses enableFullScreen: it restores scroll padding, leaves full screen through
		// FullscreenUtils and clears isTablet, then resumes the page, hides page progress and
		// persists the off state, resetting the stored full X and Y values to -1. onClick also
		// reaches it after the home-tab shortcut has only set isTablet.
		if (BrowserApplication.nightMode) {
			fullScreenIcon.setImageResource(R.drawable.menu_fullscreen_off_night);
		} else {
			fullScreenIcon.setImageResource(R.drawable.menu_fullscreen_off_day);
		}

		browserController.setScrollPadding(true);
		FullscreenUtils.exitFullscreen(browserController.activity);
		BrowserApplication.isTablet = false;
		browserController.onPageResumed();
		browserController.hidePageProgress();
		BrowserApplication.isFirstOpen = false;
		Toast.makeText(activity, "全屏模式已关闭", Toast.LENGTH_SHORT).show();
		ConfigPreferences.setFullscreen(activity, false);
		ConfigPreferences.setFullX(activity, -1);
		ConfigPreferences.setFullY(activity, -1);
	}

	/**
	 * Recolours the menu for the current themeMode and nightMode. It first runs refreshBadges,
	 * which also asks the page view to refresh the bottom bar. It then swaps icon drawables, the
	 * no-image icon, label colours and panel backgrounds, and finally calls
	 * setUserAgentImage(false) so only the UA icon changes. A themeMode other than "day" or
	 * "night", including null, leaves the themed icons and the theme label as they were.
	 */
	private void applyTheme() {
		refreshBadges();

		// "-1" marks no-image mode off, so images are shown in that case.
		boolean imagesEnabled = !"-1".equals(AppConfigStore.getImageShowType(context));

		if ("night".equals(this.themeMode)) {

			themeIcon.setImageResource(R.drawable.menu_to_day_mode);

			themeLabel.setText("白天模式");

			bookmarkIcon.setImageResource(R.drawable.menu_bookmark_night);
			backIcon.setImageResource(R.drawable.menu_back_night);
			shareIcon.setImageResource(R.drawable.menu_share_night);
			historyIcon.setImageResource(R.drawable.menu_history_night);

			forwardIcon.setImageResource(R.drawable.menu_forward_night);
			reloadIcon.setImageResource(R.drawable.menu_reload_night);
			downloadIcon.setImageResource(R.drawable.menu_download_night);
			exitIcon.setImageResource(R.drawable.menu_exit_night);


		} else if ("day".equals(this.themeMode)) {

			themeIcon.setImageResource(R.drawable.menu_to_night_mode);

			themeLabel.setText("夜间模式");

			bookmarkIcon.setImageResource(R.drawable.menu_bookmark_day);
			backIcon.setImageResource(R.drawable.menu_back_day);
			shareIcon.setImageResource(R.drawable.menu_share_day);
			historyIcon.setImageResource(R.drawable.menu_history_day);

			forwardIcon.setImageResource(R.drawable.menu_forward_day);
			reloadIcon.setImageResource(R.drawable.menu_reload_day);
			downloadIcon.setImageResource(R.drawable.menu_download_day);
			exitIcon.setImageResource(R.drawable.menu_exit_day);


		}

		if (imagesEnabled) {

			if (BrowserApplication.nightMode) {
				noImageIcon.setImageResource(R.drawable.menu_no_image_off_night);
			} else {
				noImageIcon.setImageResource(R.drawable.menu_no_image_on_day);

			}

		} else {
			if (BrowserApplication.nightMode) {
				noImageIcon.setImageResource(R.drawable.menu_no_image_on_night);

			} else {
				noImageIcon.setImageResource(R.drawable.menu_no_image_off_day);

			}

		}

		// The day or night text colour is applied to every label in textLabels and to loginLabel,
		// which is not part of that array.
		int txtColor;
		if (BrowserApplication.nightMode) {
			txtColor = context.getResources().getColor(R.color.menu_text_night);
		} else {
			txtColor = context.getResources().getColor(R.color.menu_text_day);
		}

		for (int i = 0; i < textLabels.length; i++) {
			textLabels[i].setTextColor(txtColor);
		}

		// The same background colour resource is used again by applyBackground for contentLayout
		// and bottomDivider.
		int bg = BrowserApplication.nightMode ? R.color.dialogbg : com.kwad.sdk.R.color.white;
		loginLabel.setTextColor(txtColor);
		moreMenuPanel.setBackgroundResource(bg);
		contentLayout.setBackgroundResource(bg);
		bottomDivider.setBackgroundResource(bg);

		// With showToastText false only the icon is refreshed; the tab is neither modified nor
		// reloaded.
		setUserAgentImage(false);
	}

	/**
	 * Starts the user centre for a result with request code 1070 and a "from" extra of 10; the
	 * result is delivered to the hosting activity, not to this menu.
	 */
	private void openUserCentre() {
		Intent intent = new Intent(context,UserCentreActivity.class);
		intent.putExtra("from",10);
		browserController.activity.startActivityForResult(intent, 1070);
	}

	/**
	 * Static so it can be called without a menu reference, using the application instance for
	 * preferences. It dereferences the static badge views, so some instance must have run
	 * initLayout first. Its rules match refreshBadges: the download badge follows the stored
	 * notice flag, and the feedback badge is shown only while isDebug is true.
	 */
	public static void updateBadgeVisibility() {
		boolean showDownloadNotice = ConfigPreferences.isShowDownloadNotice(BrowserApplication.instance);
		adBlockIcon.setVisibility(showDownloadNotice ? View.VISIBLE : View.GONE);
		bookmarkBadge.setVisibility(!BrowserApplication.isDebug ? View.GONE : View.VISIBLE);
	}

	// 启动全屏模式
	private void enableFullScreen() {
		// Sets isTablet first, because refreshModeImages and updateNightModeIcon read that flag as
		// the full screen state. It then removes scroll padding, enters full screen, reloads the
		// page and persists the on state; unlike disableFullScreen, it leaves the stored full X
		// and Y values untouched.
		BrowserApplication.isTablet = true;
		browserController.setScrollPadding(false);
		FullscreenUtils.enterFullscreen(browserController.activity);
		browserController.reloadPage();

		if (BrowserApplication.nightMode) {
			fullScreenIcon.setImageResource(R.drawable.menu_fullscreen_on_night);
		} else {
			fullScreenIcon.setImageResource(R.drawable.menu_fullscreen_on_day);
		}
		Toast.makeText(activity, "全屏模式已开启", Toast.LENGTH_SHORT).show();
		ConfigPreferences.setFullscreen(activity, true);
	}

	/**
	 * Returns the base class's contentView, the root in which initLayout found every child view.
	 */
	public View getBottomMenuBar() {
		return contentView;
	}

	/**
	 * Dispatches on the clicked view's id. Every path ends in close() except the early returns:
	 * the full screen row while BrowserApplication.isAgreed is set, the collapse row, and the
	 * download and photo rows when external storage is not mounted. Unmatched ids still reach
	 * close().
	 */
	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if (id == R.id.menu_incognito_row) {  //无痕浏览
			// The static flag, the preference and the BottomBar indicator are changed together, so
			// code reading noCacheEnabled or "noCacheOpen" sees the same state.
			if (noCacheEnabled) {
				noCacheIcon.setImageResource(R.drawable.menu_incognito_off_day);
				noCacheEnabled = false;
				Toast.makeText(context, "无痕浏览已关闭", Toast.LENGTH_LONG).show();
				// commit writes synchronously before returning; refreshModeImages below reads the
				// same key back into noCacheEnabled.
				preferences.edit().putBoolean("noCacheOpen", noCacheEnabled)
						.commit();
				BottomBar.noCacheView.setVisibility(View.GONE);
			} else {
				noCacheIcon.setImageResource(R.drawable.menu_incognito_on_day);
				noCacheEnabled = true;
				Toast.makeText(context, "无痕浏览已开启", Toast.LENGTH_LONG).show();
				preferences.edit().putBoolean("noCacheOpen", noCacheEnabled)
						.commit();
				BottomBar.noCacheView.setVisibility(View.VISIBLE);
			}
			// The icons set above are day variants only; refreshModeImages re-reads the preference
			// and replaces them with night variants while nightMode is on.
			refreshModeImages();
		} else if (id == R.id.menu_no_image_row) {  //设置无图模式
			// "-1" means no-image mode is currently off, so this branch asks which mode to enable;
			// any other stored value switches it off directly.
			if ("-1".equals(AppConfigStore.getImageShowType(context))) {  //开启无图
				ImageModeDialog.Builder builder = new ImageModeDialog.Builder(context);
				builder.setStyle(1);
				builder.setNightMode(BrowserApplication.nightMode);

				builder.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// "1" shows images only on WiFi and "2" turns images off, per the toasts.
						// Every button, cancel included, then reapplies the image mode to the
						// current tab and dismisses the dialog; cancel leaves the stored value
						// unchanged.
						switch (v.getId()) {
							case R.id.tv_bottom_image_4g:
								AppConfigStore.setImageShowType(context, "1");
								Toast.makeText(context, "已开启智能无图，仅在WiFi下显示图片", Toast.LENGTH_SHORT).show();
								break;
							case R.id.tv_bottom_image_no:
								AppConfigStore.setImageShowType(context, "2");
								Toast.makeText(context, "已开启无图模式", Toast.LENGTH_SHORT).show();
								break;
							case R.id.tv_no_image_canle:
								imageModeDialog.dismiss();
								break;
							default:
								break;
						}
						browserController.getCurrentTab().applyImageMode();
						imageModeDialog.dismiss();
					}
				});
				imageModeDialog = builder.create();
				imageModeDialog.show();
			} else {  //关闭无图模式
				Toast.makeText(context, "已关闭无图模式", Toast.LENGTH_SHORT).show();
				AppConfigStore.setImageShowType(context, "-1");
				browserController.getCurrentTab().applyImageMode();
			}

			// Runs right after show(), before any dialog choice is made, so on that path the icon
			// reflects the value stored so far.
			updateNoImageIcon();
		} else if (id == R.id.menu_translate_row) {  //翻译开关
			// The preference is flipped before the script runs. Only switching on translates the
			// current page; switching off leaves an already translated page as it is.
			boolean isOpen = ConfigPreferences.isOpenTranslateType(context);
			ConfigPreferences.setOpenTranslateType(context, !isOpen);
			if (!isOpen) {
				try {
					if (this.pageController.getCurrentTab().getWebView() != null) {
						this.pageController.getCurrentTab().getWebView().evaluateScript(AppUtils.translateScript);
						BrowserUtils.showToastDelayed((Activity) context, "正在翻译页面...", 2000L);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (id == R.id.menu_avatar_entry) {
			openUserCentre();
		} else if (id == R.id.menu_ad_report) {
			// Runs a script on the page that calls toApp.uploadAdInfo with the page's user agent
			// and URL; nothing happens when the tab has no WebView.
			BrowserWebView webView = this.pageController.getCurrentTab().getWebView();
			if (webView != null) {
				webView.evaluateScript("toApp.uploadAdInfo(0, 0, navigator.userAgent, document.URL);");
			}
		} else if (id == R.id.menu_login_label) {
			openUserCentre();
		} else if (id == R.id.menu_home_row) {
			// The home row acts only while the web fragment is visible, and refreshUserViews also
			// makes the row unclickable otherwise.
			if (browserController.isWebFragmentVisible()) {
				browserController.goHome();
			}
		} else if (id == R.id.menu_download_row) {  //下载管理
			// The download notice is cleared before the storage check, so the badge goes away even
			// when the download screen cannot open.
			ConfigPreferences.setShowDownloadNotice(context, false);
			BrowserUtils.showAppMessage(context, "点击进入下载界面");
			// Without mounted external storage the method returns before close(), so the menu
			// stays open behind the toast.
			if (!FileUtils.isExternalStorageMounted()) {
				Toast.makeText(context, context.getString(R.string.system_storage_cant_use), Toast.LENGTH_SHORT)
						.show();
				return;
			}
			Intent intent = new Intent();
			intent.setClass(context, DownloadManagerActivity.class);
			AppUtils.startActivitySafely(context, intent);
		} else if (id == R.id.menu_search_row) {
			// isNoNotice chooses between the in-page find bar and the controller's search page.
			if (ConfigPreferences.isNoNotice(context)) {
				browserController.showFindBar(pageController);
			} else {
				this.pageController.openSearch();
			}
		} else if (id == R.id.menu_fullscreen_row) {  //全屏模式
			// While BrowserApplication.isAgreed is set the row does nothing and the menu stays
			// open; updateNightModeIcon shows the disabled icon in that state.
			if (BrowserApplication.isAgreed) {
				return;
			}

			// 首页只切换状态和图标,不改变页面布局
			if (!FullscreenUtils.isFullscreen() && !BrowserApplication.isTablet
					&& this.pageController.getCurrentTab().isHome()) {
				BrowserApplication.isTablet = true;
				if (BrowserApplication.nightMode) {
					fullScreenIcon.setImageResource(R.drawable.menu_fullscreen_on_night);
				} else {
					fullScreenIcon.setImageResource(R.drawable.menu_fullscreen_on_day);
				}
				Toast.makeText(activity, "全屏模式已开启", Toast.LENGTH_SHORT).show();
				ConfigPreferences.setFullscreen(activity, true);
			} else if (!FullscreenUtils.isFullscreen() && !BrowserApplication.isTablet
					&& !this.pageController.getCurrentTab().isHome()) {
				// A web page that is not yet full screen gets the full layout change through
				// enableFullScreen.
				enableFullScreen();
			} else {
				// Every remaining case, meaning full screen or isTablet is already on, turns full
				// screen off, including the state that the home-tab shortcut above created.
				disableFullScreen();
			}
		} else if (id == R.id.menu_feedback_row) {  //意见反馈
			// Falls back to an empty string when the controller or its current tab is null, so
			// FeedBackActivity always receives a non-null "recentlyurl".
			String url = (pageController != null && pageController.getCurrentTab() != null) ? this.pageController
					.getCurrentTab().getUrl() : "";

			Intent intent = new Intent(context, FeedBackActivity.class);
			intent.putExtra("recentlyurl", url);

			// Opening feedback clears the feedback badge for this session; refreshBadges shows it
			// again once the server reports a feedback message.
			bookmarkBadge.setVisibility(View.GONE);

			AppUtils.startActivitySafely(context, intent);
		} else if (id == R.id.menu_photo_row) {  //图片
			// hidePhotoBadge clears the image notice before the storage check, as the download row
			// does.
			BrowserUtils.showAppMessage(context, "点击进入下载图片界面");
			hidePhotoBadge();
			if (!FileUtils.isExternalStorageMounted()) {
				Toast.makeText(context, context.getString(R.string.system_storage_cant_use), Toast.LENGTH_SHORT)
						.show();
				return;
			}
			Intent intent = new Intent();
			intent.setClass(context, PhotoActivity.class);
			AppUtils.startActivitySafely(context, intent);
		} else if (id == R.id.menu_night_mode_row) {  //日间、夜间模式
			BrowserUtils.showAppMessage(context, "点击选择日间、夜间模式");
			// Toggles between the two known values, persists the result under "browser_model", the
			// key open reads back, and keeps BrowserApplication.nightMode in step. Any other
			// themeMode changes nothing here but is still passed on below.
			if ("day".equals(this.themeMode)) {
				preferences.edit().putString("browser_model", "night").commit();
				themeMode = "night";
				BrowserApplication.nightMode = true;
			} else if ("night".equals(this.themeMode)) {
				preferences.edit().putString("browser_model", "day").commit();
				themeMode = "day";
				BrowserApplication.nightMode = false;
			}
			// The page view receives the new mode first; then this menu's mode icons are refreshed
			// against the updated nightMode.
			browserController.applyThemeMode(themeMode);

			refreshModeImages();
			AppState.getInstance().getRequestManager().onReady();
		} else if (id == R.id.menu_bookmark_row) {
			openBookmarkHistory(0);
		} else if (id == R.id.menu_dismiss_bar) {  //添加书签
			browserController.addFavorite();
		} else if (id == R.id.menu_reload_row) {
			browserController.getCurrentTab().reload();
			this.pageController.setTitleVisible(false);
		} else if (id == R.id.menu_settings_row) {  //设置
			String url = pageController != null && pageController.getCurrentTab() != null ? pageController
					.getCurrentTab().getUrl() : "";
			BrowserUtils.showAppMessage(context, "设置按钮");
			Intent intent = new Intent();
			intent.setClass(browserController.activity, SettingActivity.class);
			intent.putExtra("recentlyurl", url);
			// Request code 88 and the current page URL go to SettingActivity, and the result is
			// delivered to browserController.activity.
			browserController.activity.startActivityForResult(intent, 88);
		} else if (id == R.id.menu_share_row) {  //分享
			// Sharing is skipped silently when BrowserActivity.wxApi is null. Otherwise a bitmap
			// of the current WebView is captured and handed to the share dialog with the tab's
			// title and URL.
			if (BrowserActivity.wxApi != null) {
				Bitmap map = BrowserUtils.captureWebView((Activity) context, pageController.getCurrentTab()
						.getWebView());
				ShareDialogs.showWebShareDialog((Activity) context, browserController.getCurrentTab()
								.getTitle(), browserController.getCurrentTab().getUrl(), map,
						BrowserActivity.wxApi);
			}
		} else if (id == R.id.menu_collapse_row) {  //收起菜单面板,显示工具栏
			// Collapsing swaps the more panel for the toolbar; the close row is hidden on the home
			// tab and shown elsewhere.
			if (browserController.getCurrentTab().isHome()) {
				closeButton.setVisibility(View.INVISIBLE);
			} else {
				closeButton.setVisibility(View.VISIBLE);
			}
			this.moreMenuPanel.setVisibility(View.INVISIBLE);
			this.toolbarLayout.setVisibility(View.VISIBLE);
			// Returns before close(), so the menu stays open and shows the toolbar.
			return;
		} else if (id == R.id.menu_ua_row) {  //切换UA
			// Status 1 becomes 2 and any other value becomes 1, so 2 gives 1 and 0 gives 1; the
			// new value is then applied with toasts and a tab update.
			int uaStatus = ConfigPreferences.getUaStatus(context) == 1 ? 2 : 1;
			ConfigPreferences.setUaStatus(context, uaStatus);
			setUserAgentImage(true);
		} else if (id == R.id.menu_close_row) {
			// close() still runs after finishApp, because this branch does not return.
			this.pageController.finishApp();
		}
		close();
	}

	/**
	 * Must run before any other method. It resolves every view from contentView, registers this
	 * object as the click listener on each actionable row, and records most rows in clickableViews
	 * for applyBackground. The login state then sets the avatar and login label. applyTheme and
	 * refreshModeImages come last because they dereference the views found earlier, and
	 * refreshModeImages also assigns preferences.
	 */
	public void initLayout() {
		headerLayout = (RelativeLayout) contentView.findViewById(R.id.menu_header);
		toolbarLayout = (LinearLayout) contentView.findViewById(R.id.menu_toolbar);
		themeIcon = (ImageView) contentView.findViewById(R.id.menu_night_mode_icon);
		fullScreenIcon = (ImageView) contentView.findViewById(R.id.menu_fullscreen_icon);
		noCacheIcon = (ImageView) contentView.findViewById(R.id.menu_incognito_icon);
		translateIcon = (ImageView) contentView.findViewById(R.id.menu_translate_icon);

		loginLabel = (TextView) findViewById(R.id.menu_login_label);
		loginLabel.setOnClickListener(this);
		clickableViews.add(headerLayout);

		closeButton = contentView.findViewById(R.id.menu_close_row);
		closeButton.setOnClickListener(this);
		// closeButton's visibility is later changed by the collapse row, and its clickability by
		// refreshUserViews.
		clickableViews.add(closeButton);

		View collapseView = contentView.findViewById(R.id.menu_collapse_row);
		collapseView.setOnClickListener(this);
		clickableViews.add(collapseView);

		closeIcon = (ImageView) contentView.findViewById(R.id.menu_close_icon);
		exitIcon = (ImageView) contentView.findViewById(R.id.menu_exit_icon);

		settingsLabel = (TextView) contentView.findViewById(R.id.menu_settings_label);
		accountLabel = (TextView) contentView.findViewById(R.id.menu_account_label);

		View searchRow = contentView.findViewById(R.id.menu_search_row);
		searchRow.setOnClickListener(this);
		clickableViews.add(searchRow);

		View themeRow = contentView.findViewById(R.id.menu_night_mode_row);
		themeRow.setOnClickListener(this);
		clickableViews.add(themeRow);

		View bookmarkRow = contentView.findViewById(R.id.menu_bookmark_row);  //收藏夹
		bookmarkRow.setOnClickListener(this);
		clickableViews.add(bookmarkRow);

		View menuRow = contentView.findViewById(R.id.menu_dismiss_bar);
		menuRow.setOnClickListener(this);
		clickableViews.add(menuRow);

		avatarImage = (CircleImageView) contentView.findViewById(R.id.menu_avatar);
		avatarView = (CircleImageView) contentView.findViewById(R.id.menu_avatar_entry);
		avatarView.setOnClickListener(this);
		// Sets the initial avatar and border before the login check; a logged-in user with a
		// stored icon URL gets that picture below.
		if (BrowserApplication.nightMode) {
			avatarImage.setBorderColor(Color.parseColor("#1B1F24"));
			avatarImage.setImageResource(R.drawable.menu_avatar_default_night);
		} else {
			avatarImage.setBorderColor(Color.parseColor("#FFFFFF"));
			avatarImage.setImageResource(R.drawable.menu_avatar_default_day);
		}
		// avatarBadge is the ad report button handled in onClick; bookmarkBadge, despite its name,
		// holds the feedback badge view.
		avatarBadge = (ImageView) contentView.findViewById(R.id.menu_ad_report);
		avatarBadge.setOnClickListener(this);
		bookmarkBadge = (ImageView) contentView.findViewById(R.id.menu_feedback_badge);

		// imageModeButton holds the home row, which refreshUserViews enables only while the web
		// fragment is visible.
		imageModeButton = contentView.findViewById(R.id.menu_home_row);
		imageModeButton.setOnClickListener(this);
		clickableViews.add(imageModeButton);

		View feedbackRow = contentView.findViewById(R.id.menu_feedback_row);
		feedbackRow.setOnClickListener(this);
		clickableViews.add(feedbackRow);

		View photoRow = contentView.findViewById(R.id.menu_photo_row);
		photoRow.setOnClickListener(this);
		clickableViews.add(photoRow);

		View downloadRow = contentView.findViewById(R.id.menu_download_row);
		downloadRow.setOnClickListener(this);
		clickableViews.add(downloadRow);

		View settingsRow = contentView.findViewById(R.id.menu_settings_row);
		settingsRow.setOnClickListener(this);
		clickableViews.add(settingsRow);

		View noCacheRow = contentView.findViewById(R.id.menu_incognito_row);
		noCacheRow.setOnClickListener(this);
		clickableViews.add(noCacheRow);

		View fullScreenRow = contentView.findViewById(R.id.menu_fullscreen_row);
		fullScreenRow.setOnClickListener(this);
		clickableViews.add(fullScreenRow);

		View noImageRow = contentView.findViewById(R.id.menu_no_image_row);
		noImageRow.setOnClickListener(this);
		clickableViews.add(noImageRow);

		uaIcon = (ImageView) contentView.findViewById(R.id.menu_ua_icon);
		View uaRow = contentView.findViewById(R.id.menu_ua_row);
		uaRow.setOnClickListener(this);
		clickableViews.add(uaRow);

		userAvatarBg = (ImageView) contentView.findViewById(R.id.menu_avatar_bg);
		usernameLabel = (TextView) contentView.findViewById(R.id.menu_username_label);

		panelButton = contentView.findViewById(R.id.menu_share_row);
		panelButton.setOnClickListener(this);
		clickableViews.add(panelButton);

		translateRow = (RelativeLayout) contentView.findViewById(R.id.menu_translate_row);
		translateRow.setOnClickListener(this);
		clickableViews.add(translateRow);

		refreshButton = contentView.findViewById(R.id.menu_reload_row);
		refreshButton.setOnClickListener(this);
		clickableViews.add(refreshButton);

		panelIcon = (ImageView) contentView.findViewById(R.id.menu_panel_icon);
		loginTextView = (TextView) contentView.findViewById(R.id.menu_login_text);

		photoBadge = (ImageView) contentView.findViewById(R.id.menu_photo_badge);
		adBlockIcon = (ImageView) contentView.findViewById(R.id.menu_download_badge);

		// Any login type other than 0 counts as logged in: the login label is cleared and a
		// non-empty stored icon URL is loaded into avatarImage. Logged-out users keep the label
		// text from the layout.
		if (ConfigPreferences.getUserLoginType(getContext()) != 0) {
			loginLabel.setText("");
			String sUrl = ConfigPreferences.getUserIcon(getContext());
			if (sUrl != null && !sUrl.isEmpty()) {
				ImageLoader.loadUrl(activity, avatarImage, sUrl);
				hasAvatarImage = true;
			} else {
				if (BrowserApplication.nightMode) {
					avatarImage.setImageResource(R.drawable.menu_avatar_default_night);
				} else {
					avatarImage.setImageResource(R.drawable.menu_avatar_default_day);
				}
				hasAvatarImage = false;
			}
		}
		themeLabel = (TextView) contentView.findViewById(R.id.menu_night_mode_label);
		noImageIcon = (ImageView) contentView.findViewById(R.id.menu_no_image_icon);
		bookmarkIcon = (ImageView) contentView.findViewById(R.id.menu_bookmark_icon);
		backIcon = (ImageView) contentView.findViewById(R.id.menu_back_icon);
		shareIcon = (ImageView) contentView.findViewById(R.id.menu_share_icon);
		historyIcon = (ImageView) contentView.findViewById(R.id.menu_history_icon);
		forwardIcon = (ImageView) contentView.findViewById(R.id.menu_forward_icon);
		reloadIcon = (ImageView) contentView.findViewById(R.id.menu_reload_icon);
		downloadIcon = (ImageView) contentView.findViewById(R.id.menu_download_icon);

		closeLabel = (TextView) contentView.findViewById(R.id.menu_close_label);
		photoLabel = (TextView) contentView.findViewById(R.id.menu_photo_label);
		themeLabel = (TextView) contentView.findViewById(R.id.menu_night_mode_label);
		bookmarkLabel = (TextView) contentView.findViewById(R.id.menu_bookmark_label);
		historyLabel = (TextView) contentView.findViewById(R.id.menu_history_label);
		feedbackLabel = (TextView) contentView.findViewById(R.id.menu_feedback_label);
		reloadLabel = (TextView) contentView.findViewById(R.id.menu_reload_label);
		shareLabel = (TextView) contentView.findViewById(R.id.menu_share_label);
		downloadLabel = (TextView) contentView.findViewById(R.id.menu_download_label);
		contentLayout = (RelativeLayout) contentView.findViewById(R.id.menu_content);
		moreMenuPanel = (LinearLayout) contentView.findViewById(R.id.menu_more_panel);
		bottomDivider = contentView.findViewById(R.id.menu_bottom_divider);

		adFreeBadge = (ImageView) contentView.findViewById(R.id.menu_update_badge);
		userLabel = (TextView) contentView.findViewById(R.id.menu_user_label);

		// Ten labels that applyTheme recolours as a group.
		textLabels = new TextView[] { closeLabel, themeLabel, bookmarkLabel,
				historyLabel, feedbackLabel, reloadLabel, shareLabel, downloadLabel, photoLabel, userLabel };

		// Runs before open has set themeMode, so at this stage only the badge, no-image, colour,
		// background and UA parts of applyTheme take effect.
		applyTheme();

		refreshModeImages();
	}

	/**
	 * Reloads preferences and the stored theme on every open. The full refresh of theme, update
	 * badge, user views and mode icons happens only when the argument equals 1, and the base class
	 * then shows the menu.
	 */
	@Override
	public void open(int scrollPositionY) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		themeMode = preferences.getString("browser_model", "day");
		if (scrollPositionY == 1) {
			applyTheme();
			boolean hasNewVersion = BrowserUtils.hasNewVersion(context);
			// adFreeBadge holds the update badge view and follows BrowserUtils.hasNewVersion.
			adFreeBadge.setVisibility(hasNewVersion ? View.VISIBLE : View.GONE);
			refreshUserViews();
			refreshModeImages();
		}
		super.open(scrollPositionY);
	}

	/**
	 * Switches the account area and the home and close rows between an enabled and a disabled
	 * look, depending on whether the web fragment is visible. In the disabled case the home and
	 * close rows stop responding and the ad report button is hidden. Exceptions are caught and
	 * printed, so a failure part way leaves the later views unchanged.
	 */
	public void refreshUserViews() {
		try {
			if (this.browserController != null) {

				// panelButton is the share row; it is made clickable in both cases.
				this.panelButton.setClickable(true);
				this.panelIcon.setImageResource(BrowserApplication.nightMode ? R.drawable.menu_panel_night
						: R.drawable.menu_panel_day);
				this.usernameLabel.setTextColor((BrowserApplication.nightMode ? getResources()
						: getResources()).getColor(R.color.menu_text_day));
				if (!this.browserController.isWebFragmentVisible()) {
					this.loginTextView
							.setTextColor(BrowserApplication.nightMode ? context.getResources().getColor(
									R.color.menu_text_disabled_night)
									: context.getResources().getColor(R.color.menu_text_disabled_day));
					this.accountLabel
							.setTextColor(BrowserApplication.nightMode ? context.getResources().getColor(
									R.color.menu_text_disabled_night)
									: context.getResources().getColor(R.color.menu_text_disabled_day));
					this.userAvatarBg.setImageResource(R.drawable.menu_avatar_bg_disabled);
					this.closeIcon.setImageResource(R.drawable.menu_close_disabled);
					this.imageModeButton.setClickable(false);
					this.closeButton.setClickable(false);
					this.avatarBadge.setVisibility(View.GONE);
				} else {
					this.userAvatarBg.setBackgroundResource(BrowserApplication.nightMode ? R.drawable.menu_avatar_bg_night
							: R.drawable.menu_avatar_bg_day);
					this.closeIcon.setBackgroundResource(BrowserApplication.nightMode ? R.drawable.menu_close_night
							: R.drawable.menu_close_day);
					this.loginTextView.setTextColor(BrowserApplication.nightMode ? context.getResources()
							.getColor(R.color.menu_text_night) : context.getResources().getColor(R.color.menu_text_day));
					this.accountLabel
							.setTextColor((BrowserApplication.nightMode ? context.getResources()
									: context.getResources()).getColor(R.color.menu_text_night));
					this.imageModeButton.setClickable(true);
					this.closeButton.setClickable(true);
					this.avatarBadge.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the stored image notice so later refreshBadges calls keep the photo badge hidden.
	 */
	public void hidePhotoBadge() {
		ConfigPreferences.setShowImgNotice(context, false);
		photoBadge.setVisibility(View.GONE);
	}

	/**
	 * opened is the base class's flag for the shown state.
	 */
	public boolean isMenuShown() {
		return opened;
	}

	/**
	 * Repeats the avatar logic of initLayout and adds a logged-out branch that restores the "log
	 * in now" label and the default avatar. hasAvatarImage is set on every path, so
	 * applyBackground knows whether it may replace the picture.
	 */
	public void refreshLoginState() {
		if (ConfigPreferences.getUserLoginType(getContext()) != 0) {

			String sUrl = ConfigPreferences.getUserIcon(getContext());
			loginLabel.setText("");
			if (sUrl != null && !sUrl.isEmpty()) {
				ImageLoader.loadUrl(activity, avatarImage, sUrl);
				hasAvatarImage = true;
			} else {
				if (BrowserApplication.nightMode) {
					avatarImage.setImageResource(R.drawable.menu_avatar_default_night);
				} else {
					avatarImage.setImageResource(R.drawable.menu_avatar_default_day);
				}
				hasAvatarImage = false;
			}

		} else {
			loginLabel.setText("立即登录");
			if (BrowserApplication.nightMode) {
				avatarImage.setImageResource(R.drawable.menu_avatar_default_night);
			} else {
				avatarImage.setImageResource(R.drawable.menu_avatar_default_day);
			}
			hasAvatarImage = false;

		}
	}

	/**
	 * Despite its name, it updates the full screen icon: disabled while isAgreed is set, otherwise
	 * on or off by isTablet, in the day or night variant. Here isAgreed is checked before
	 * isTablet, whereas refreshModeImages checks isTablet first.
	 */
	public void updateNightModeIcon() {
		if (BrowserApplication.isAgreed) {
			fullScreenIcon.setImageResource(R.drawable.menu_fullscreen_disabled);
		} else if (BrowserApplication.nightMode) {
			fullScreenIcon.setImageResource(BrowserApplication.isTablet
					? R.drawable.menu_fullscreen_on_night : R.drawable.menu_fullscreen_off_night);
		} else {
			fullScreenIcon.setImageResource(BrowserApplication.isTablet
					? R.drawable.menu_fullscreen_on_day : R.drawable.menu_fullscreen_off_day);
		}
	}

	/**
	 * Casts context to BrowserActivity, so the menu must be created with that activity. The
	 * "position" extra carries the caller's value, 0 from the bookmark row, and request code 0 is
	 * used for the result.
	 */
	public void openBookmarkHistory(int from) {
		Intent intent = new Intent();
		intent.putExtra("position", from);
		intent.setClass(context, BookmarkHistoryActivity.class);
		((BrowserActivity) context).startActivityForResult(intent, 0);
	}

	/**
	 * Shows each badge from its stored flag: the image notice, the download notice, and isDebug
	 * for the feedback badge. Each badge is checked for null, so the method tolerates being called
	 * before the views are found, and it returns early when context is null.
	 */
	public synchronized void refreshBadges() {
		if (context == null) {
			return;
		}
		if (photoBadge != null) {
			photoBadge.setVisibility(ConfigPreferences.isShowImgNotice(context) ? View.VISIBLE : View.GONE);
		}
		if (adBlockIcon != null) {
			adBlockIcon.setVisibility(ConfigPreferences.isShowDownloadNotice(context) ? View.VISIBLE : View.GONE);
		}
		if (bookmarkBadge != null) {
			bookmarkBadge.setVisibility(!BrowserApplication.isDebug ? View.GONE :
					View.VISIBLE);
		}

		// browserController is not null-checked here; the constructor assigns it before initLayout
		// can reach this call.
		this.browserController.refreshBottomBarState();
	}

	/**
	 * Applies the caller's background drawable, by its resourceId, to every row in clickableViews
	 * and to loginLabel, and sets the day or night colour on contentLayout and bottomDivider. The
	 * default avatar is reapplied only when no downloaded picture is showing. The border value -1
	 * equals Color.WHITE, matching the "#FFFFFF" used in initLayout.
	 */
	public void applyBackground(TypedValue backgroundValue) {
		int bg = BrowserApplication.nightMode ? R.color.dialogbg : com.kwad.sdk.R.color.white;
		contentLayout.setBackgroundResource(bg);
		bottomDivider.setBackgroundResource(bg);
		for (View b : clickableViews) {
			b.setBackgroundResource(backgroundValue.resourceId);
		}
		loginLabel.setBackgroundResource(backgroundValue.resourceId);
		if (BrowserApplication.nightMode) {
			if (!hasAvatarImage) {
				avatarImage.setImageResource(R.drawable.menu_avatar_default_night);
			}
			avatarImage.setBorderColor(Color.parseColor("#1B1F24"));
			avatarBadge.setImageResource(R.drawable.menu_ad_report_night);
		} else {
			if (!hasAvatarImage) {
				avatarImage.setImageResource(R.drawable.menu_avatar_default_day);
			}
			avatarImage.setBorderColor(-1);
			avatarBadge.setImageResource(R.drawable.menu_ad_report_day);
		}
		updateNightModeIcon();
	}

	/**
	 * Re-reads "noCacheOpen" into the static flag, then sets the incognito, full screen, ad report
	 * and translation icons for the current nightMode. The full screen icon shows on whenever
	 * isTablet is set, disabled when only isAgreed is set, and off otherwise.
	 */
	public void refreshModeImages() {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		noCacheEnabled = preferences.getBoolean("noCacheOpen", false);
		if (BrowserApplication.nightMode) {
			if (noCacheEnabled) {
				noCacheIcon.setImageResource(R.drawable.menu_incognito_on_night);
			} else {
				noCacheIcon.setImageResource(R.drawable.menu_incognito_off_night);
			}
			if (BrowserApplication.isTablet) {
				fullScreenIcon.setImageResource(R.drawable.menu_fullscreen_on_night);
			} else if (BrowserApplication.isAgreed) {
				fullScreenIcon.setImageResource(R.drawable.menu_fullscreen_disabled);
			} else {
				fullScreenIcon.setImageResource(R.drawable.menu_fullscreen_off_night);
			}
			avatarBadge.setImageResource(R.drawable.menu_ad_report_night);
			translateIcon.setImageResource(ConfigPreferences.isOpenTranslateType(context) ? R.drawable.menu_translate_on_night : R.drawable.menu_translate_off_night);
		} else {
			avatarBadge.setImageResource(R.drawable.menu_ad_report_day);
			if (noCacheEnabled) {
				noCacheIcon.setImageResource(R.drawable.menu_incognito_on_day);
			} else {
				noCacheIcon.setImageResource(R.drawable.menu_incognito_off_day);
			}
			if (BrowserApplication.isTablet) {
				fullScreenIcon.setImageResource(R.drawable.menu_fullscreen_on_day);
			} else if (BrowserApplication.isAgreed) {
				fullScreenIcon.setImageResource(R.drawable.menu_fullscreen_disabled);
			} else {
				fullScreenIcon.setImageResource(R.drawable.menu_fullscreen_off_day);
			}
			translateIcon.setImageResource(ConfigPreferences.isOpenTranslateType(context) ? R.drawable.menu_translate_on_day : R.drawable.menu_translate_off_day);
		}
	}

}
