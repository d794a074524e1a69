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

/**
 * 底部更多菜单
 */
public class BottomMoreMenuBar extends BaseMoreMenuBar implements View.OnClickListener {

	/**
	 * Shared by every instance and read elsewhere; refreshModeImages reloads it from the
	 * "noCacheOpen" preference, so the stored value wins over any in-memory change.
	 */
	public static boolean noCacheEnabled;
	/**
	 * Static so updateBadgeVisibility can reach it without an instance; it stays null until
	 * initLayout has run at least once, and calling updateBadgeVisibility before that throws.
	 */
	private static ImageView adBlockIcon;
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
	private String themeMode;
	private ImageView forwardIcon;
	private TextView userLabel;
	private TextView bookmarkLabel;
	private ImageView backIcon;
	private TextView reloadLabel;
	private TextView[] textLabels;
	private View bottomDivider;
	private ImageView exitIcon;
	private ImageView userAvatarBg;
	private ImageView translateIcon;
	private TextView closeLabel;
	private ImageView uaIcon;
	private TextView loginTextView;
	private TextView themeLabel;
	private List<View> clickableViews = new ArrayList<View>();
	private boolean hasAvatarImage = false;
	private Activity activity;
	private BrowserPageView browserController;
	private BrowserController pageController;

	/**
	 * The controller parameter types are crossed against the field names: the BrowserController
	 * argument is stored in pageController and the BrowserPageView argument in browserController.
	 * Keep that mapping when adding calls.
	 */
	public BottomMoreMenuBar(Activity activity, BrowserController browserController, BrowserPageView controller) {
		super(activity);
		this.activity = activity;
		this.browserController = controller;
		this.pageController = browserController;
		// The layout is built immediately, so contentView from the superclass must already be
		// inflated by super(activity).
		initLayout();
	}

	/**
	 * Reads the stored UA status (1 is the mobile agent, anything else the PC agent) and updates
	 * the icon. Only when showToastText is true does it also switch the current tab's user agent,
	 * reload and log the click. Any exception is printed and swallowed.
	 */
	private void setUserAgentImage(boolean showToastText){
		try {
			if (ConfigPreferences.getUaStatus(context) == 1) {
				uaIcon.setImageResource(BrowserApplication.nightMode ? 2131165439 : 2131165438);
				if (showToastText) {
					Toast.makeText(context, "UA已切换为手机版", Toast.LENGTH_LONG).show();
					// On the home page only the icon and toast change; the web view keeps its
					// agent until a later toggle.
					if (browserController.getCurrentTab().isHome()) {

					} else {
						browserController.getCurrentTab().webView.getSettings().setUserAgentString(AppUtils.getAppUserAgent(context));
						browserController.getCurrentTab().reload();
					}
					BrowserUtils.showMessage("click_phone_ua");

				}
			} else {
				uaIcon.setImageResource(BrowserApplication.nightMode ? 2131166416 : 2131166415);
				if (showToastText) {
					Toast.makeText(context, "UA已切换为电脑版", Toast.LENGTH_LONG).show();
					if (browserController.getCurrentTab().isHome()) {

					} else {
						browserController.getCurrentTab().webView.getSettings().setUserAgentString(AppUtils.getPcUserAgent(context));

						String reloadUrl = browserController.getCurrentTab().webView.getUrl();
						Pattern pattern = Pattern.compile("https://pan.baidu.com/wap/", Pattern.CASE_INSENSITIVE);//不区分大小写
						Matcher matcher = pattern.matcher(reloadUrl);
						boolean isFind = matcher.find();
						if (isFind) {
							String newUrl = reloadUrl.replaceAll("(?i)https://pan.baidu.com/wap/", "https://pan.baidu.com/disk/");
							// The suffix is appended only when the URL does not already end in
							// "&vmode=list", so an already converted URL is not extended twice.
							if (!newUrl.toLowerCase().endsWith("&vmode=list")) {
								newUrl = newUrl + "all?path=%2F&vmode=list";
							}

							// location.replace is used so the mobile URL does not stay in the page
							// history; the URL is inserted between single quotes without escaping.
							StringBuilder js = new StringBuilder();
							js.append("location.replace(");
							js.append("'");
							js.append(newUrl);
							js.append("'");
							js.append(")");
							browserController.getCurrentTab().webView.evaluateScript(js.toString());

						} else {
							browserController.getCurrentTab().reload();
						}

						// Only http(s) URLs are reported, URL-encoded as UTF-8; the request is
						// sent with no callback.
						String recentlyurl = browserController.getCurrentTab().getUrl();
						if (!TextUtils.isEmpty(recentlyurl) && recentlyurl.startsWith("http")) {
							recentlyurl = URLEncoder.encode(recentlyurl, "UTF-8");
							HttpClient2.getString(context, "https://api.browser.example/service/addurlchangepclog?url=" + recentlyurl);
						}

					}
					// A running animation on the UA icon is logged as a separate event.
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

	private void updateNoImageIcon() {
		// Image show type "-1" means images are shown normally. Any other value ("1" or "2" from
		// the image-mode dialog) is a no-image mode.
		boolean noimgeopen = "-1".equals(AppConfigStore.getImageShowType(context));

		if (BrowserApplication.nightMode) {
			if (noimgeopen) {
				noImageIcon.setImageResource(2131165823);
			} else {
				noImageIcon.setImageResource(2131165822);
			}
		} else {
			if (noimgeopen) {
				noImageIcon.setImageResource(2131165820);
			} else {
				noImageIcon.setImageResource(2131165821);
			}
		}
	}

	// 关闭全屏模式
	private void disableFullScreen() {
		if (BrowserApplication.nightMode) {
			fullScreenIcon.setImageResource(2131165805);
		} else {
			fullScreenIcon.setImageResource(2131165802);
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
	 * Redraws icons, labels and backgrounds for the current themeMode and night flag. themeMode
	 * must already be set; a value other than "day" or "night" leaves the theme icons unchanged.
	 */
	private void applyTheme() {
		refreshBadges();

		boolean imagesEnabled = !"-1".equals(AppConfigStore.getImageShowType(context));

		if ("night".equals(this.themeMode)) {

			themeIcon.setImageResource(2131165840);

			themeLabel.setText("白天模式");

			bookmarkIcon.setImageResource(2131165808);
			backIcon.setImageResource(2131165836);
			shareIcon.setImageResource(2131165793);
			historyIcon.setImageResource(2131165831);

			forwardIcon.setImageResource(2131165825);
			reloadIcon.setImageResource(2131165795);
			downloadIcon.setImageResource(2131165812);
			exitIcon.setImageResource(2131165789);


		} else if ("day".equals(this.themeMode)) {

			themeIcon.setImageResource(2131165782);

			themeLabel.setText("夜间模式");

			bookmarkIcon.setImageResource(2131165807);
			backIcon.setImageResource(2131165835);
			shareIcon.setImageResource(2131165792);
			historyIcon.setImageResource(2131165830);

			forwardIcon.setImageResource(2131165824);
			reloadIcon.setImageResource(2131165794);
			downloadIcon.setImageResource(2131165811);
			exitIcon.setImageResource(2131165788);


		}

		if (imagesEnabled) {

			if (BrowserApplication.nightMode) {
				noImageIcon.setImageResource(2131165822);
			} else {
				noImageIcon.setImageResource(2131165821);

			}

		} else {
			if (BrowserApplication.nightMode) {
				noImageIcon.setImageResource(2131165823);

			} else {
				noImageIcon.setImageResource(2131165820);

			}

		}

		int txtColor;
		if (BrowserApplication.nightMode) {
			txtColor = context.getResources().getColor(2131034163);
		} else {
			txtColor = context.getResources().getColor(2131034162);
		}

		// textLabels is filled in initLayout before the first call, so every entry is assumed
		// non-null.
		for (int i = 0; i < textLabels.length; i++) {
			textLabels[i].setTextColor(txtColor);
		}

		int bg = BrowserApplication.nightMode ? R.color.dialogbg : com.kwad.sdk.R.color.white;
		loginLabel.setTextColor(txtColor);
		moreMenuPanel.setBackgroundResource(bg);
		contentLayout.setBackgroundResource(bg);
		bottomDivider.setBackgroundResource(bg);

		// Passing false refreshes only the UA icon; the agent is not switched and no toast is
		// shown.
		setUserAgentImage(false);
	}

	private void openUserCentre() {
		Intent intent = new Intent(context,UserCentreActivity.class);
		intent.putExtra("from",10);
		// Request code 1070 lets the activity recognise the return from the user centre.
		browserController.activity.startActivityForResult(intent, 1070);
	}

	/**
	 * Uses the application instance rather than a view context, so it can be called without a menu
	 * reference, but only after the menu has been laid out.
	 */
	public static void updateBadgeVisibility() {
		boolean showDownloadNotice = ConfigPreferences.isShowDownloadNotice(BrowserApplication.instance);
		adBlockIcon.setVisibility(showDownloadNotice ? View.VISIBLE : View.GONE);
		bookmarkBadge.setVisibility(!BrowserApplication.isDebug ? View.GONE : View.VISIBLE);
	}

	// 启动全屏模式
	private void enableFullScreen() {
		BrowserApplication.isTablet = true;
		browserController.setScrollPadding(false);
		FullscreenUtils.enterFullscreen(browserController.activity);
		browserController.reloadPage();

		if (BrowserApplication.nightMode) {
			fullScreenIcon.setImageResource(2131165804);
		} else {
			fullScreenIcon.setImageResource(2131165803);
		}
		Toast.makeText(activity, "全屏模式已开启", Toast.LENGTH_SHORT).show();
		ConfigPreferences.setFullscreen(activity, true);
	}

	public View getBottomMenuBar() {
		return contentView;
	}

	/**
	 * After any handled branch the menu is dismissed at the end. The exceptions are the collapse
	 * button, which returns early to keep the menu open, and the early returns for missing storage
	 * or a blocked full-screen toggle.
	 */
	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if (id == 2131298203) {  //无痕浏览
			// The toggle persists with commit() right away and mirrors the state on the bottom
			// bar's indicator before redrawing the icons.
			if (noCacheEnabled) {
				noCacheIcon.setImageResource(2131165826);
				noCacheEnabled = false;
				Toast.makeText(context, "无痕浏览已关闭", Toast.LENGTH_LONG).show();
				preferences.edit().putBoolean("noCacheOpen", noCacheEnabled)
						.commit();
				BottomBar.noCacheView.setVisibility(View.GONE);
			} else {
				noCacheIcon.setImageResource(2131165827);
				noCacheEnabled = true;
				Toast.makeText(context, "无痕浏览已开启", Toast.LENGTH_LONG).show();
				preferences.edit().putBoolean("noCacheOpen", noCacheEnabled)
						.commit();
				BottomBar.noCacheView.setVisibility(View.VISIBLE);
			}
			refreshModeImages();
		} else if (id == 2131298214) {  //设置无图模式
			// Enabling no-image mode asks the user to choose between Wi-Fi-only images ("1") and
			// no images ("2"). Disabling it simply writes "-1".
			if ("-1".equals(AppConfigStore.getImageShowType(context))) {  //开启无图
				ImageModeDialog.Builder builder = new ImageModeDialog.Builder(context);
				builder.setStyle(1);
				builder.setNightMode(BrowserApplication.nightMode);

				builder.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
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
								// Cancel dismisses here and again below; the second dismiss is
								// harmless for an already closed dialog.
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

			// This runs right after show(), before the user picks, so the icon reflects the choice
			// only on a later refresh.
			updateNoImageIcon();
		} else if (id == 2131298832) {  //翻译开关
			// The new state is saved first; the translate script is injected only when switching
			// from off to on, and switching off does not undo a translation already applied.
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
		} else if (id == 2131297120) {
			openUserCentre();
		} else if (id == 2131297121) {
			BrowserWebView webView = this.pageController.getCurrentTab().getWebView();
			if (webView != null) {
				webView.evaluateScript("toApp.uploadAdInfo(0, 0, navigator.userAgent, document.URL);");
			}
		} else if (id == 2131297122) {
			openUserCentre();
		} else if (id == 2131298205) {
			if (browserController.isWebFragmentVisible()) {
				browserController.goHome();
			}
		} else if (id == 2131298206) {  //下载管理
			ConfigPreferences.setShowDownloadNotice(context, false);
			BrowserUtils.showAppMessage(context, "点击进入下载界面");
			if (!FileUtils.isExternalStorageMounted()) {
				Toast.makeText(context, context.getString(2131820988), Toast.LENGTH_SHORT)
						.show();
				return;
			}
			Intent intent = new Intent();
			intent.setClass(context, DownloadManagerActivity.class);
			AppUtils.startActivitySafely(context, intent);
		} else if (id == 2131298207) {
			if (ConfigPreferences.isNoNotice(context)) {
				browserController.showFindBar(pageController);
			} else {
				this.pageController.openSearch();
			}
		} else if (id == 2131298209) {  //全屏模式
			// When isAgreed is set the full-screen toggle is disabled; updateNightModeIcon shows a
			// separate icon for that state.
			if (BrowserApplication.isAgreed) {
				return;
			}

			// 首页只切换状态和图标,不改变页面布局
			if (!FullscreenUtils.isFullscreen() && !BrowserApplication.isTablet
					&& this.pageController.getCurrentTab().isHome()) {
				BrowserApplication.isTablet = true;
				if (BrowserApplication.nightMode) {
					fullScreenIcon.setImageResource(2131165804);
				} else {
					fullScreenIcon.setImageResource(2131165803);
				}
				Toast.makeText(activity, "全屏模式已开启", Toast.LENGTH_SHORT).show();
				ConfigPreferences.setFullscreen(activity, true);
			} else if (!FullscreenUtils.isFullscreen() && !BrowserApplication.isTablet
					&& !this.pageController.getCurrentTab().isHome()) {
				enableFullScreen();
			} else {
				disableFullScreen();
			}
		} else if (id == 2131298210) {  //意见反馈
			// Falls back to an empty URL when there is no controller or tab, so the feedback
			// screen always gets the extra.
			String url = (pageController != null && pageController.getCurrentTab() != null) ? this.pageController
					.getCurrentTab().getUrl() : "";

			Intent intent = new Intent(context, FeedBackActivity.class);
			intent.putExtra("recentlyurl", url);

			// Opening feedback clears the feedback badge for this session; refreshBadges shows it
			// again once the server reports a feedback message.
			bookmarkBadge.setVisibility(View.GONE);

			AppUtils.startActivitySafely(context, intent);
		} else if (id == 2131298211) {  //图片
			BrowserUtils.showAppMessage(context, "点击进入下载图片界面");
			hidePhotoBadge();
			if (!FileUtils.isExternalStorageMounted()) {
				Toast.makeText(context, context.getString(2131820988), Toast.LENGTH_SHORT)
						.show();
				return;
			}
			Intent intent = new Intent();
			intent.setClass(context, PhotoActivity.class);
			AppUtils.startActivitySafely(context, intent);
		} else if (id == 2131298212) {  //日间、夜间模式
			BrowserUtils.showAppMessage(context, "点击选择日间、夜间模式");
			// Flips the stored theme and the global night flag together; if themeMode is neither
			// value, nothing is flipped but the theme is still reapplied.
			if ("day".equals(this.themeMode)) {
				preferences.edit().putString("browser_model", "night").commit();
				themeMode = "night";
				BrowserApplication.nightMode = true;
			} else if ("night".equals(this.themeMode)) {
				preferences.edit().putString("browser_model", "day").commit();
				themeMode = "day";
				BrowserApplication.nightMode = false;
			}
			browserController.applyThemeMode(themeMode);

			refreshModeImages();
			AppState.getInstance().getRequestManager().onReady();
		} else if (id == 2131298216) {
			openBookmarkHistory(0);
		} else if (id == 2131298808) {  //添加书签
			browserController.addFavorite();
		} else if (id == 2131298217) {
			browserController.getCurrentTab().reload();
			this.pageController.setTitleVisible(false);
		} else if (id == 2131298218) {  //设置
			String url = pageController != null && pageController.getCurrentTab() != null ? pageController
					.getCurrentTab().getUrl() : "";
			BrowserUtils.showAppMessage(context, "设置按钮");
			Intent intent = new Intent();
			intent.setClass(browserController.activity, SettingActivity.class);
			intent.putExtra("recentlyurl", url);
			browserController.activity.startActivityForResult(intent, 88);
		} else if (id == 2131298219) {  //分享
			// Sharing needs the WeChat API object; without it the tap only dismisses the menu.
			if (BrowserActivity.wxApi != null) {
				Bitmap map = BrowserUtils.captureWebView((Activity) context, pageController.getCurrentTab()
						.getWebView());
				ShareDialogs.showWebShareDialog((Activity) context, browserController.getCurrentTab()
								.getTitle(), browserController.getCurrentTab().getUrl(), map,
						BrowserActivity.wxApi);
			}
		} else if (id == 2131298220) {  //收起菜单面板,显示工具栏
			if (browserController.getCurrentTab().isHome()) {
				closeButton.setVisibility(View.INVISIBLE);
			} else {
				closeButton.setVisibility(View.VISIBLE);
			}
			this.moreMenuPanel.setVisibility(View.INVISIBLE);
			this.toolbarLayout.setVisibility(View.VISIBLE);
			return;
		} else if (id == 2131298221) {  //切换UA
			// Toggles between 1 (mobile) and 2 (PC); any value other than 1 becomes 1.
			int uaStatus = ConfigPreferences.getUaStatus(context) == 1 ? 2 : 1;
			ConfigPreferences.setUaStatus(context, uaStatus);
			setUserAgentImage(true);
		} else if (id == 2131298222) {
			this.pageController.finishApp();
		}
		close();
	}

	/**
	 * Binds views, registers click targets and applies the theme. clickableViews collects the
	 * views whose backgrounds applyBackground restyles.
	 */
	public void initLayout() {
		headerLayout = (RelativeLayout) contentView.findViewById(2131298311);
		toolbarLayout = (LinearLayout) contentView.findViewById(2131297987);
		themeIcon = (ImageView) contentView.findViewById(2131298213);
		fullScreenIcon = (ImageView) contentView.findViewById(2131298208);
		noCacheIcon = (ImageView) contentView.findViewById(2131298204);
		translateIcon = (ImageView) contentView.findViewById(2131298833);

		loginLabel = (TextView) findViewById(2131297122);
		loginLabel.setOnClickListener(this);
		// The header is added for background restyling but gets no click listener here.
		clickableViews.add(headerLayout);

		closeButton = contentView.findViewById(2131298222);
		closeButton.setOnClickListener(this);
		clickableViews.add(closeButton);

		View collapseView = contentView.findViewById(2131298220);
		collapseView.setOnClickListener(this);
		clickableViews.add(collapseView);

		closeIcon = (ImageView) contentView.findViewById(2131297117);
		exitIcon = (ImageView) contentView.findViewById(2131297115);

		settingsLabel = (TextView) contentView.findViewById(2131298695);
		accountLabel = (TextView) contentView.findViewById(2131298709);

		View searchRow = contentView.findViewById(2131298207);
		searchRow.setOnClickListener(this);
		clickableViews.add(searchRow);

		View themeRow = contentView.findViewById(2131298212);
		themeRow.setOnClickListener(this);
		clickableViews.add(themeRow);

		View bookmarkRow = contentView.findViewById(2131298216);  //收藏夹
		bookmarkRow.setOnClickListener(this);
		clickableViews.add(bookmarkRow);

		View menuRow = contentView.findViewById(2131298808);
		menuRow.setOnClickListener(this);
		clickableViews.add(menuRow);

		avatarImage = (CircleImageView) contentView.findViewById(2131297119);
		avatarView = (CircleImageView) contentView.findViewById(2131297120);
		avatarView.setOnClickListener(this);
		if (BrowserApplication.nightMode) {
			avatarImage.setBorderColor(Color.parseColor("#1B1F24"));
			avatarImage.setImageResource(2131165817);
		} else {
			avatarImage.setBorderColor(Color.parseColor("#FFFFFF"));
			avatarImage.setImageResource(2131165816);
		}
		avatarBadge = (ImageView) contentView.findViewById(2131297121);
		avatarBadge.setOnClickListener(this);
		bookmarkBadge = (ImageView) contentView.findViewById(2131296633);

		imageModeButton = contentView.findViewById(2131298205);
		imageModeButton.setOnClickListener(this);
		clickableViews.add(imageModeButton);

		View feedbackRow = contentView.findViewById(2131298210);
		feedbackRow.setOnClickListener(this);
		clickableViews.add(feedbackRow);

		View photoRow = contentView.findViewById(2131298211);
		photoRow.setOnClickListener(this);
		clickableViews.add(photoRow);

		View downloadRow = contentView.findViewById(2131298206);
		downloadRow.setOnClickListener(this);
		clickableViews.add(downloadRow);

		View settingsRow = contentView.findViewById(2131298218);
		settingsRow.setOnClickListener(this);
		clickableViews.add(settingsRow);

		View noCacheRow = contentView.findViewById(2131298203);
		noCacheRow.setOnClickListener(this);
		clickableViews.add(noCacheRow);

		View fullScreenRow = contentView.findViewById(2131298209);
		fullScreenRow.setOnClickListener(this);
		clickableViews.add(fullScreenRow);

		View noImageRow = contentView.findViewById(2131298214);
		noImageRow.setOnClickListener(this);
		clickableViews.add(noImageRow);

		uaIcon = (ImageView) contentView.findViewById(2131297116);
		View uaRow = contentView.findViewById(2131298221);
		uaRow.setOnClickListener(this);
		clickableViews.add(uaRow);

		userAvatarBg = (ImageView) contentView.findViewById(2131297097);
		usernameLabel = (TextView) contentView.findViewById(2131297114);

		panelButton = contentView.findViewById(2131298219);
		panelButton.setOnClickListener(this);
		clickableViews.add(panelButton);

		translateRow = (RelativeLayout) contentView.findViewById(2131298832);
		translateRow.setOnClickListener(this);
		clickableViews.add(translateRow);

		refreshButton = contentView.findViewById(2131298217);
		refreshButton.setOnClickListener(this);
		clickableViews.add(refreshButton);

		panelIcon = (ImageView) contentView.findViewById(2131297113);
		loginTextView = (TextView) contentView.findViewById(2131296446);

		photoBadge = (ImageView) contentView.findViewById(2131298050);
		adBlockIcon = (ImageView) contentView.findViewById(2131298048);

		// Login type 0 means not logged in; in that case the default label and avatar from the
		// layout are kept.
		if (ConfigPreferences.getUserLoginType(getContext()) != 0) {
			loginLabel.setText("");
			String sUrl = ConfigPreferences.getUserIcon(getContext());
			if (sUrl != null && !sUrl.isEmpty()) {
				ImageLoader.loadUrl(activity, avatarImage, sUrl);
				// hasAvatarImage stops applyBackground from replacing a loaded avatar with the
				// placeholder.
				hasAvatarImage = true;
			} else {
				if (BrowserApplication.nightMode) {
					avatarImage.setImageResource(2131165817);
				} else {
					avatarImage.setImageResource(2131165816);
				}
				hasAvatarImage = false;
			}
		}
		themeLabel = (TextView) contentView.findViewById(2131298629);
		noImageIcon = (ImageView) contentView.findViewById(2131298215);
		bookmarkIcon = (ImageView) contentView.findViewById(2131297109);
		backIcon = (ImageView) contentView.findViewById(2131297112);
		shareIcon = (ImageView) contentView.findViewById(2131297102);
		historyIcon = (ImageView) contentView.findViewById(2131297111);
		forwardIcon = (ImageView) contentView.findViewById(2131297108);
		reloadIcon = (ImageView) contentView.findViewById(2131297103);
		downloadIcon = (ImageView) contentView.findViewById(2131297106);

		closeLabel = (TextView) contentView.findViewById(2131298602);
		photoLabel = (TextView) contentView.findViewById(2131298609);
		themeLabel = (TextView) contentView.findViewById(2131298629);
		bookmarkLabel = (TextView) contentView.findViewById(2131298603);
		historyLabel = (TextView) contentView.findViewById(2131298607);
		feedbackLabel = (TextView) contentView.findViewById(2131298608);
		reloadLabel = (TextView) contentView.findViewById(2131298604);
		shareLabel = (TextView) contentView.findViewById(2131298601);
		downloadLabel = (TextView) contentView.findViewById(2131298610);
		contentLayout = (RelativeLayout) contentView.findViewById(2131298276);
		moreMenuPanel = (LinearLayout) contentView.findViewById(2131297949);
		bottomDivider = contentView.findViewById(2131298807);

		adFreeBadge = (ImageView) contentView.findViewById(2131298052);
		userLabel = (TextView) contentView.findViewById(2131298611);

		textLabels = new TextView[] { closeLabel, themeLabel, bookmarkLabel,
				historyLabel, feedbackLabel, reloadLabel, shareLabel, downloadLabel, photoLabel, userLabel };

		// applyTheme reads themeMode and preferences, which open() normally sets. During
		// construction they may still be unset, so the theme icons fall through to neither branch.
		applyTheme();

		refreshModeImages();
	}

	@Override
	public void open(int scrollPositionY) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		themeMode = preferences.getString("browser_model", "day");
		if (scrollPositionY == 1) {
			applyTheme();
			boolean hasNewVersion = BrowserUtils.hasNewVersion(context);
			adFreeBadge.setVisibility(hasNewVersion ? View.VISIBLE : View.GONE);
			refreshUserViews();
			refreshModeImages();
		}
		super.open(scrollPositionY);
	}

	/**
	 * Switches the header look and which controls are clickable depending on whether the web
	 * fragment is visible. Errors are printed and ignored.
	 */
	public void refreshUserViews() {
		try {
			if (this.browserController != null) {

				this.panelButton.setClickable(true);
				this.panelIcon.setImageResource(BrowserApplication.nightMode ? 2131165838
						: 2131165837);
				this.usernameLabel.setTextColor((BrowserApplication.nightMode ? getResources()
						: getResources()).getColor(2131034162));
				if (!this.browserController.isWebFragmentVisible()) {
					this.loginTextView
							.setTextColor(BrowserApplication.nightMode ? context.getResources().getColor(
									2131034518)
									: context.getResources().getColor(2131034517));
					this.accountLabel
							.setTextColor(BrowserApplication.nightMode ? context.getResources().getColor(
									2131034518)
									: context.getResources().getColor(2131034517));
					this.userAvatarBg.setImageResource(2131165787);
					this.closeIcon.setImageResource(2131165801);
					this.imageModeButton.setClickable(false);
					this.closeButton.setClickable(false);
					this.avatarBadge.setVisibility(View.GONE);
				} else {
					this.userAvatarBg.setBackgroundResource(BrowserApplication.nightMode ? 2131165786
							: 2131165785);
					this.closeIcon.setBackgroundResource(BrowserApplication.nightMode ? 2131165800
							: 2131165799);
					this.loginTextView.setTextColor(BrowserApplication.nightMode ? context.getResources()
							.getColor(2131034163) : context.getResources().getColor(2131034162));
					this.accountLabel
							.setTextColor((BrowserApplication.nightMode ? context.getResources()
									: context.getResources()).getColor(2131034163));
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
	 * Clears the photo badge both on screen and in preferences, so refreshBadges keeps it hidden
	 * afterwards.
	 */
	public void hidePhotoBadge() {
		ConfigPreferences.setShowImgNotice(context, false);
		photoBadge.setVisibility(View.GONE);
	}

	public boolean isMenuShown() {
		return opened;
	}

	public void refreshLoginState() {
		if (ConfigPreferences.getUserLoginType(getContext()) != 0) {

			String sUrl = ConfigPreferences.getUserIcon(getContext());
			loginLabel.setText("");
			if (sUrl != null && !sUrl.isEmpty()) {
				ImageLoader.loadUrl(activity, avatarImage, sUrl);
				hasAvatarImage = true;
			} else {
				if (BrowserApplication.nightMode) {
					avatarImage.setImageResource(2131165817);
				} else {
					avatarImage.setImageResource(2131165816);
				}
				hasAvatarImage = false;
			}

		} else {
			loginLabel.setText("立即登录");
			if (BrowserApplication.nightMode) {
				avatarImage.setImageResource(2131165817);
			} else {
				avatarImage.setImageResource(2131165816);
			}
			hasAvatarImage = false;

		}
	}

	/**
	 * The isAgreed icon takes priority here over the full-screen state; refreshModeImages checks
	 * isTablet first instead.
	 */
	public void updateNightModeIcon() {
		if (BrowserApplication.isAgreed) {
			fullScreenIcon.setImageResource(2131165806);
		} else if (BrowserApplication.nightMode) {
			fullScreenIcon.setImageResource(BrowserApplication.isTablet
					? 2131165804 : 2131165805);
		} else {
			fullScreenIcon.setImageResource(BrowserApplication.isTablet
					? 2131165803 : 2131165802);
		}
	}

	/**
	 * Assumes the context is a BrowserActivity; result code 0 is used for the return.
	 */
	public void openBookmarkHistory(int from) {
		Intent intent = new Intent();
		intent.putExtra("position", from);
		intent.setClass(context, BookmarkHistoryActivity.class);
		((BrowserActivity) context).startActivityForResult(intent, 0);
	}

	/**
	 * Each badge is null-checked because this can run before initLayout has bound them, but
	 * browserController must be non-null.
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

		this.browserController.refreshBottomBarState();
	}

	/**
	 * The background uses backgroundValue.resourceId, so the TypedValue must resolve to a resource
	 * rather than a raw colour.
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
				avatarImage.setImageResource(2131165817);
			}
			avatarImage.setBorderColor(Color.parseColor("#1B1F24"));
			avatarBadge.setImageResource(2131165436);
		} else {
			if (!hasAvatarImage) {
				avatarImage.setImageResource(2131165816);
			}
			avatarImage.setBorderColor(-1);
			avatarBadge.setImageResource(2131165435);
		}
		updateNightModeIcon();
	}

	/**
	 * Reloads the no-cache flag from preferences, overwriting the static field, then redraws the
	 * mode icons for the current theme.
	 */
	public void refreshModeImages() {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		noCacheEnabled = preferences.getBoolean("noCacheOpen", false);
		if (BrowserApplication.nightMode) {
			if (noCacheEnabled) {
				noCacheIcon.setImageResource(2131165828);
			} else {
				noCacheIcon.setImageResource(2131165829);
			}
			if (BrowserApplication.isTablet) {
				fullScreenIcon.setImageResource(2131165804);
			} else if (BrowserApplication.isAgreed) {
				fullScreenIcon.setImageResource(2131165806);
			} else {
				fullScreenIcon.setImageResource(2131165805);
			}
			avatarBadge.setImageResource(2131165436);
			translateIcon.setImageResource(ConfigPreferences.isOpenTranslateType(context) ? 2131166073 : 2131166072);
		} else {
			avatarBadge.setImageResource(2131165435);
			if (noCacheEnabled) {
				noCacheIcon.setImageResource(2131165827);
			} else {
				noCacheIcon.setImageResource(2131165826);
			}
			if (BrowserApplication.isTablet) {
				fullScreenIcon.setImageResource(2131165803);
			} else if (BrowserApplication.isAgreed) {
				fullScreenIcon.setImageResource(2131165806);
			} else {
				fullScreenIcon.setImageResource(2131165802);
			}
			translateIcon.setImageResource(ConfigPreferences.isOpenTranslateType(context) ? 2131166071 : 2131166070);
		}
	}

}
