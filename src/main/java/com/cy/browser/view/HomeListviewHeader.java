/*
 * Builds the browser home screen header as one inflated layout: a search bar with a weather strip,
 * a menu row, a paged grid of user shortcuts, a paged grid of hot search words and several site
 * grids fed from the label database, plus a news list and a game grid built one second later. The
 * constructor inflates the layout and then runs initViews before initPagers, because the pagers
 * and grids rely on views and site data loaded in the first step. Hot words and the game list
 * arrive through HttpClient2 callbacks that fill shared lists and then rebuild pagers or notify
 * adapters. Every click ends in openUrl, which passes the final URL to the fragment's tab
 * callback. Shortcut pages and hot-word pages are thrown away and rebuilt, not updated in place,
 * whenever the shortcut data, the page or the theme changes. The header also handles the camera
 * permission flow for the scan entry through EasyPermissions.
 */
package com.cy.browser.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.cy.browser.BrowserActivity;
import com.cy.browser.BrowserApplication;
import com.cy.browser.ChoiceCityActivity;
import com.cy.browser.ZxingCaptureActivity;
import com.cy.browser.adapter.FixedGridViewAdapter;
import com.cy.browser.adapter.GridViewAdapter;
import com.cy.browser.adapter.HotNewsAdapter;
import com.cy.browser.adapter.IfengNwesAdp;
import com.cy.browser.adapter.SerGridViewAdapter;
import com.cy.browser.adapter.SortGridViewAdapter;
import com.cy.browser.adapter.TelGridViewAdapter;
import com.cy.browser.adapter.ViewPagerAdapter;
import com.cy.browser.config.AppPreferences;
import com.cy.browser.core.controller.UiController;
import com.cy.browser.database.AdBlockDao;
import com.cy.browser.database.AdBlockDbHelper;
import com.cy.browser.entity.FolderEntity;
import com.cy.browser.entity.Weather;
import com.cy.browser.fragment.HomeFragment;
import com.cy.browser.utils.AppConfig;
import com.cy.browser.utils.BrowserUtils;
import com.cy.browser.utils.ConfigPreferences;
import com.cy.browser.utils.GameItem;
import com.cy.browser.utils.ImageLoader;
import com.cy.browser.utils.NewsItem;
import com.cy.browser.utils.PositionLabelEntity;
import com.cy.browser.view.dialog.PermissionDialog;
import com.cy.browser.view.mainlable.activity.LableActivity;
import com.kwad.sdk.R;
import com.tormetra.publiccode.net.http.HttpClient2;
import com.tormetra.publiccode.util.AnalyticsHelper;
import com.tormetra.publiccode.util.AppUtils;
import com.tormetra.publiccode.util.PermissionUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Listens for its own clicks and for camera permission results, so the hosting activity can
 * forward onRequestPermissionsResult to it.
 */
public class HomeListviewHeader extends RelativeLayout
        implements View.OnClickListener, EasyPermissions.PermissionCallbacks {

	/**
	 * Filled by parseGameList and shown by SiteGridAdapter in the game grid; the adapter holds
	 * this same list object, so parseGameList clears and refills it instead of replacing it.
	 */
	ArrayList<GameItem> gameList = new ArrayList<>();
	/**
	 * Tel grid entries built from telNames and telNumbers; getTelData only appends and never
	 * clears.
	 */
	ArrayList<GameItem> telList = new ArrayList<>();
	List<PositionLabelEntity> serList = new ArrayList<>();
	private List<String> hotNewsList = new ArrayList<>();
	/**
	 * Labels with position "4", or the built-in defaults when the database has none.
	 */
	List<PositionLabelEntity> fixedSites = new ArrayList<>();
	/**
	 * First 50 of totalSites; the next field holds everything after index 50.
	 */
	List<PositionLabelEntity> sortSites = new ArrayList<>();
	List<PositionLabelEntity> otherSites = new ArrayList<>();


	LinearLayout footerLayout;


	/**
	 * These text view lists exist only so applyThemeAttributes can restyle every collected view in
	 * a loop.
	 */
	private List<TextView> dialTexts = new ArrayList<>();
	private List<TextView> siteTexts = new ArrayList<>();
	private List<TextView> menuTexts = new ArrayList<>();
	private List<TextView> tabTexts = new ArrayList<>();
	/**
	 * Every grid added here gets the page background on each theme change, including the game grid
	 * added by the delayed news init.
	 */
	private List<GridView> gridViewList = new ArrayList<>();
	private int textColor;
	private List<NewsItem> newsList = new ArrayList<>();
	private TextView weekText;
    TextView menuText;
    private TextView cityText,weatherText,cityName,tempText,windText,divider,airQualityText,dayText,dialTitle;
    private ImageView nightIcon,searchEngineIcon,modeIcon,weatherIcon,weatherStateIcon;
    private EditText searchBox;
    private RelativeLayout headerLayout,bgLayout,bottomLayout,calendarLayout,gameLayout,telContainer;
    private LinearLayout pageIndicator,weatherLayout,topLayout,toolLayout,thirdLayout,newsLayout;
    /**
     * pageSize is the shortcuts per page, set in initPagers; pageCount is the ceiling of shortcuts
     * over pageSize and is recomputed on each rebuild.
     */
    private int pageSize, pageCount;
    private ViewPager gridPager;
	/**
	 * Index of the shortcut page in view; the page listener uses it as the page to un-highlight
	 * and the click handlers use it to turn a grid position into a shortcuts index.
	 */
	private int currentPage = 0;
	/**
	 * Same role as currentPage, but for the hot-word pager.
	 */
	private int currentHotPage = 0;
	private Context context;
	/**
	 * Callers set this to true so the next reloadShortcuts or reloadShortcutsAt rebuilds the
	 * shortcut pages; a rebuild sets it back to false.
	 */
	public boolean needReload = false;
    private LayoutInflater inflater;
    /**
     * Static, so each new header overwrites the controller seen by all instances.
     */
    private static UiController controller;
	/**
	 * Kept between showWeather calls; when the weather has no picture for the current half of the
	 * day the last URL is loaded again.
	 */
	String weatherIconUrl = "";
	private IfengNwesAdp newsAdapter;
	private TelGridViewAdapter telAdapter;
	private FixedGridViewAdapter fixedAdapter;
	private SortGridViewAdapter otherAdapter;
	private SortGridViewAdapter sortAdapter;
	private SerGridViewAdapter serAdapter;
	private SiteGridAdapter siteAdapter;
    /**
     * Receives every URL this header opens, through onTabAction with 0 as the first argument.
     */
    private HomeFragment.TabActionListener callback;
    /**
     * Hour of day taken when the views are built; showWeather uses it to choose the day or night
     * picture, not the time at which weather arrives.
     */
    private int currentHour;
	private ViewPager hotNewsPager;
	private LinearLayout hotDots;
    /**
     * Hot words per page: 10 or 6, chosen in initPagers.
     */
    int hotPageSize;
    private int hotPageCount;

	HomeFragment fragment;
	/**
	 * True only when the news setting is on and isSpecialVersion holds; checkSettingsChanged
	 * compares it to the stored setting.
	 */
	private boolean adEnabled = true;
	private boolean showGame = true;
	private List<View> gridViews,hotPageViews;
	private List<FolderEntity> shortcuts;
	
	private PermissionDialog permissionDialog;
	/**
	 * True when the stored review state for the installed version name equals "1"; it gates the
	 * footer, the news and game settings and one URL swap in openUrl.
	 */
	private boolean isSpecialVersion;
	/**
	 * Bound to the looper of the thread that builds the header; cancelTasks clears everything
	 * posted to it.
	 */
	private Handler taskHandler = new Handler();

	/**
	 * Takes every label after the first 50 for the "other" grid. With 70 labels, otherSites
	 * becomes indexes 50 to 69; with fewer than 50 labels the method returns early and the list
	 * stays as it was.
	 */
	private void getOtherData() {
		if (totalSites.size() < 50) {	return;	}
		otherSites.clear();
		// subList is a view backed by totalSites, so it shares totalSites' elements rather than
		// holding its own copy.
		otherSites = totalSites.subList(50,totalSites.size());
	}

	/**
	 * With at least 50 labels, the first 50 go to the sort grid; with exactly 50, sortSites holds
	 * all of them and the other grid is left with an empty list.
	 */
	private void getSortData() {
		if (totalSites.size() < 50) {	return;	}
		sortSites.clear();
		sortSites = totalSites.subList(0,50);
	}
	
	/**
	 * Reads labels stored under position "4"; if the database is not open the list stays empty and
	 * no defaults are loaded, while an empty query result falls back to loadDefaultSites.
	 */
	private void getFixedData() {
		fixedSites.clear();
		SQLiteDatabase db = AdBlockDbHelper.getInstance().getDatabase();
		if (db==null) {	return; }
		fixedSites = new AdBlockDao(db, context).getLabelsByPosition("4");

		if (fixedSites.size() == 0) {
			loadDefaultSites();
		}
	}

	/**
	 * All labels under position "5"; it feeds both the sort and the other grid, and initGrids runs
	 * only once this list is non-empty.
	 */
	private List<PositionLabelEntity> totalSites = new ArrayList<>();
	/**
	 * Returns with an empty list when the database is not available, which makes initPagers skip
	 * initGrids and leaves the retry to reloadShortcuts.
	 */
	private void getTotalData() {
		totalSites.clear();
		SQLiteDatabase db = AdBlockDbHelper.getInstance().getDatabase();
		if (db==null) {	return; }
		totalSites = new AdBlockDao(db, context).getLabelsByPosition("5");
	}

	/**
	 * Labels under position "6" for the service grid; it stays empty if the database is not open.
	 */
	private void getSerData() {
		serList.clear();
		SQLiteDatabase db = AdBlockDbHelper.getInstance().getDatabase();
		if (db==null) {	return; }
		serList = new AdBlockDao(db, context).getLabelsByPosition("6");

	}

	/**
	 * Index i of this array is paired with index i of telNames in getTelData; both arrays hold 18
	 * entries.
	 */
	private String[] telNumbers = new String[] { "95338", "95554", "95543", "95546", "11183", "95311",
			"4008517517", "4008823823", "4008123123", "4008800400", "4006927927", "4006309907", "95598",
			"12315", "12306", "12366", "12358", "114" };
	private String[] telNames = new String[] { "顺丰", "圆通", "申通", "韵达", "EMS", "中通",
			"麦当劳", "肯德基", "必胜客", "丽华快餐", "真功夫", "德克士",
			"国家电网", "12315", "火车票", "税务热线", "价格举报", "114查号" };

	/**
	 * Builds one GameItem per name and number pair, putting the number in the URL slot that the
	 * tel grid later passes to dialPhone. Calling it twice would add the 18 entries again.
	 */
	private void getTelData() {
		for (int i = 0; i < telNumbers.length; i++) {
			GameItem temp = new GameItem(telNames[i], "", telNumbers[i]);
			telList.add(temp);
		}

	}
	
	/**
	 * Fetches the game list and hands the response to parseGameList on the callback.
	 */
	private void getGameData() {
		HttpClient2.getStringWithCallback(context,
				"http://h5.portal-services.example/Services/GameData.ashx?action=appbrowsergamelist", s -> {
					parseGameList(s);

				});
	}
	
	/**
	 * Requests hot words from the current valid domain; the response goes to parseHotNews.
	 */
	private void gethotnews() {
		String url = AppPreferences.getInstance().getValidDomain()+ "/AppSettings.ashx?type=27";

		HttpClient2.getStringWithCallback(context, url, s -> parseHotNews(s));
	}

    /**
     * Category labels paired by index with the URLs in novelUrls; both arrays hold 15 entries.
     */
    private String[] novelCategories = {"男生","都市","暧昧","玄幻","科幻","女生","古言","现言","穿越","架空","校园","仙侠","总裁","腹黑","宫斗"};
    private String[] novelUrls = {"http://m.goread.cc/ch_nansheng/?androidapp","http://m.goread.cc/ch_nansheng/la_dushi/?androidapp","http://m.goread.cc/ch_nansheng/la_aimei/?androidapp","http://m.goread.cc/ch_nansheng/la_xuanhuan/?androidapp","http://m.goread.cc/ch_nansheng/la_kehuan/?androidapp","http://m.goread.cc/ch_nvsheng/?androidapp","http://m.goread.cc/ch_nvsheng/la_gudaiyanqing/?androidapp","http://m.goread.cc/ch_nvsheng/la_dushiyanqing/?androidapp","http://m.goread.cc/ch_nvsheng/la_chuanyue/?androidapp","http://m.goread.cc/ch_nvsheng/la_jiakong/?androidapp","http://m.goread.cc/ch_xiaoyuan/?androidapp","http://m.goread.cc/ch_nansheng/la_xianxia/?androidapp","http://m.goread.cc/ch_nvsheng/la_zongcai/?androidapp","http://m.goread.cc/ch_nvsheng/la_fuhei/?androidapp","http://m.goread.cc/ch_nvsheng/la_gongdou/?androidapp"};


	/**
	 * Inflates and wires the whole header at once, so the context has to be an Activity, and the
	 * BrowserActivity for the scan and city flows.
	 */
	public HomeListviewHeader(Context context, HomeFragment.TabActionListener callback, UiController controller, HomeFragment fragment){
		super(context);
		this.context = context;
		this.fragment = fragment;
		this.callback = callback;
		HomeListviewHeader.controller = controller;
		this.inflater = LayoutInflater.from(context);
		// The review state is stored per version name; if the package lookup fails,
		// isSpecialVersion stays false.
		try {
			String packageName = this.context.getPackageName();
			PackageInfo packInfo = this.context.getPackageManager().getPackageInfo(
					packageName, 0);
			String version = packInfo.versionName;
			String review = ConfigPreferences.getReviewState(this.context,
					version);
			isSpecialVersion = TextUtils.equals(review, "1");
		} catch (PackageManager.NameNotFoundException e) {
		} 
		// init must run before the footer lookup because the footer view only exists once the
		// layout is inflated into this view.
		init();
		this.footerLayout = (LinearLayout) findViewById(R.id.home_footer_layout);
		boolean isHideFooter = AppConfig.isHideFooter(this.context);
		// The footer is hidden only when the hide flag is set and this is the special version; in
		// every other case it is shown.
		if(isHideFooter && isSpecialVersion){
			footerLayout.setVisibility(View.GONE);
		}else{
			footerLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Takes up to the first 30 entries of the "hot" array. The words are used only while
	 * hotNewsList is still empty, so a second response cannot add to or replace a list that is
	 * already shown.
	 */
	private void parseHotNews(String json) {
		try {
			// The contains check is a cheap filter before parsing; a body without "hot" anywhere
			// is ignored without an exception.
			if (!TextUtils.isEmpty(json)&&json.contains("hot")) {
                List<String> hotnewsTemp = new ArrayList<>();
				JSONObject obj = new JSONObject(json);
				JSONArray hotnews = obj.optJSONArray("hot");
				for (int i = 0; hotnews != null && i < hotnews.length(); i++) {
					if(i < 30){
						String hotnew = hotnews.optString(i);
						hotnewsTemp.add(hotnew);
					}
				}

				if (hotnewsTemp.size()>0 && hotNewsList.size()==0) {
					hotNewsList.addAll(hotnewsTemp);
                    setupHotNewsPager();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing once the Activity is destroyed, since the network callback can arrive after the
	 * screen has gone.
	 */
	private void setupHotNewsPager() {
	    if(BrowserUtils.isActivityDestroyed((Activity)context)){
	        return;
        }
		// Only complete pages of hot words are shown.
		hotPageCount = hotNewsList.size()/ hotPageSize;
		initHotNewsPages();
		// Page views are added by initHotNewsPages into hotPageViews, which refreshHotNewsPager
		// clears first so pages are not stacked twice.
		hotNewsPager.setAdapter(new ViewPagerAdapter(hotPageViews));
        setupHotNewsIndicator();
	}
	
	/**
	 * Lets callers retry the hot-word request when the first attempt brought nothing back.
	 */
	public void loadHotNewsIfEmpty() {
		if (hotNewsList.size() == 0) {
			gethotnews();
		}
	}

	/**
	 * Rebuilds the dots from scratch each time; a single page gets no dots and no page listener.
	 */
	public void setupHotNewsIndicator() {
		hotDots.removeAllViews();
		if (hotPageCount == 1) {
			return;
		}
		for (int i = 0; i < hotPageCount; i++) {
			View dot = inflater.inflate(R.layout.item_page_dot, null);
			hotDots.addView(dot);
		}
		if (hotDots.getChildCount() > 0) {
			hotNewsPager
					.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
						@Override
						public void onPageSelected(int position) {
							// currentHotPage still holds the previous page here, so its dot is
							// reset before the field moves to the new position.
							hotDots.getChildAt(currentHotPage)
									.findViewById(R.id.page_dot)
									.setBackgroundResource(R.drawable.page_dot_normal);
							hotDots.getChildAt(position)
									.findViewById(R.id.page_dot)
									.setBackgroundResource(R.drawable.page_dot_selected);
							currentHotPage = position;
						}

						@Override
						public void onPageScrolled(int arg0, float arg1, int arg2) {
						}

						@Override
						public void onPageScrollStateChanged(int arg0) {

						}
					});
			// Highlights the dot of whatever page the field already points to, which keeps the
			// selection after refreshHotNewsPager.
			hotDots.getChildAt(currentHotPage).findViewById(R.id.page_dot)
					.setBackgroundResource(R.drawable.page_dot_selected);
		}
	}

	/**
	 * Uses the stored news URL, or the built-in default when none is stored.
	 */
	public void openNews() {
        openUrl(ConfigPreferences.getString2(context, "spnewsurl","https://toutiao.eastday.com/?qid=YOUR_QID"));
	}

	/**
	 * From API 23, the camera permission is checked at runtime before the scanner starts. If it is
	 * missing and the stored flag says the user refused permanently, the settings dialog is shown;
	 * otherwise a loading dialog and the system request use request code 5002, and the result
	 * comes back through onRequestPermissionsResult.
	 */
	private void requestCameraAndScan() {
		if (Build.VERSION.SDK_INT >= 23) {
			if (BrowserUtils.hasStoragePermission(context,
					PermissionUtils.cameraPermissions)) {
				startQrScan();
			} else {
				boolean isCameraPermission = ConfigPreferences
						.isCameraPermission(context);
				if (isCameraPermission) {
					showCameraPermissionDialog();
				} else {
					PermissionUtils.getLoadingDialog(context, 5002).show();
					EasyPermissions.requestPermissions((BrowserActivity) context, "需要相机的权限", 5002,
							PermissionUtils.cameraPermissions);
				}
			}
		} else {
			startQrScan();
		}
	}

	/**
	 * Starts the scanner from the BrowserActivity with request code 0, so the scan result arrives
	 * in that activity's onActivityResult.
	 */
	private void startQrScan() {
		Intent intent = new Intent();
		intent.setClass(context, ZxingCaptureActivity.class);
		((BrowserActivity) context).startActivityForResult(intent, 0);

	}

	/**
	 * Returns the live list used by the shortcut pages, not a copy.
	 */
	public List<FolderEntity> getShortcuts() {
		return shortcuts;
	}

	/**
	 * Drops the header's queued work: the delayed news-list setup.
	 */
	public void cancelTasks() {
		taskHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Creates the dialog once and reuses it later. Only onContinue acts, opening the app's
	 * settings page with request code 5002; cancel and exit just close. Any exception while
	 * showing is printed and ignored.
	 */
	private void showCameraPermissionDialog(){
		try {
			if (permissionDialog == null) {
				permissionDialog = new PermissionDialog(context,
						new PermissionDialog.PermissionListener() {

							@Override
							public void onContinue() {
								BrowserUtils.openAppDetailsSettings((Activity)context, 5002);
							}

							@Override
							public void onCancel() {

							}

							@Override
							public void onExit() {
								
							}
						},3);
			}
			// The dialog cannot be dismissed by touch or back, so the user has to pick one of its
			// buttons.
			permissionDialog.setCanceledOnTouchOutside(false);
			permissionDialog.show();
			permissionDialog.setCancelable(false);
			permissionDialog.setMessage(BrowserUtils.getAppName(context)+"需要相机权限为您提供服务，是否去设置？");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showDate(View root) {
		long currentTime = System.currentTimeMillis();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date(currentTime);
		String time = sdf.format(date);

	}

	/**
	 * Collects the views that later methods and theme changes rely on. It must run before
	 * initPagers because initTabViews sets dialTitle, thirdLayout and toolLayout for initGrids,
	 * and the getTotalData call at the end decides whether initPagers builds the site grids.
	 */
	private void initViews(View root) {

	    initTabViews(root);
		showDate(root);
		inflater = LayoutInflater.from(context);

		headerLayout = (RelativeLayout) root.findViewById(R.id.home_header_layout);

		// Each menu text is added to menuTexts so applyThemeAttributes can recolor it with the
		// others.
		LinearLayout taobao = (LinearLayout) root.findViewById(R.id.home_menu_taobao);
		taobao.setOnClickListener(this);
		TextView taobaoText = (TextView) root.findViewById(R.id.home_menu_taobao_text);
		menuTexts.add(taobaoText);

		LinearLayout jingdong = (LinearLayout) root.findViewById(R.id.home_menu_jingdong);
		jingdong.setOnClickListener(this);
		menuTexts.add((TextView) root.findViewById(R.id.home_menu_jingdong_text));

		LinearLayout game = (LinearLayout) root.findViewById(R.id.home_menu_game);
		game.setOnClickListener(this);
		weekText = (TextView) root.findViewById(R.id.home_week_text);
		menuTexts.add((TextView) root.findViewById(R.id.home_menu_game_text));
		LinearLayout news = (LinearLayout) root.findViewById(R.id.home_menu_news);
		news.setOnClickListener(this);
		menuText = (TextView) root.findViewById(R.id.home_menu_news_text);
		menuTexts.add(menuText);


		LinearLayout novel = (LinearLayout) root.findViewById(R.id.home_menu_novel);
		novel.setOnClickListener(this);
		menuTexts.add((TextView) root.findViewById(R.id.home_menu_novel_text));

		calendarLayout = (RelativeLayout) root.findViewById(R.id.home_calendar_layout);
		calendarLayout.setOnClickListener(this);
		cityName = (TextView) root.findViewById(R.id.home_city_name);
		tempText = (TextView) root.findViewById(R.id.home_temp_text);
		cityName.setOnClickListener(this);
		windText = (TextView) root.findViewById(R.id.home_wind_text);
		// Weather, air quality and temperature texts share one click case that searches the city's
		// weather.
		weatherText = (TextView) root.findViewById(R.id.weather_qr_slot);
		weatherText.setOnClickListener(this);
		airQualityText = (TextView) root.findViewById(R.id.home_air_quality_text);
		airQualityText.setOnClickListener(this);
		cityText = (TextView) root.findViewById(R.id.home_temperature_text);
		cityText.setOnClickListener(this);
		divider = (TextView) root.findViewById(R.id.home_weather_divider);
		
		Calendar cal= Calendar.getInstance();
		// Read once here; showWeather compares it with 15 to pick the day or night picture.
		currentHour = cal.get(Calendar.HOUR_OF_DAY);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		bgLayout = (RelativeLayout) root.findViewById(R.id.home_weather_bg_layout);
		nightIcon = (ImageView) root.findViewById(R.id.home_entry);
		nightIcon.setOnClickListener(this);
		weatherIcon = (ImageView) root.findViewById(R.id.home_weather_icon);
		weatherStateIcon = (ImageView) root.findViewById(R.id.home_weather_state_icon);
		weatherLayout = (LinearLayout) root.findViewById(R.id.home_weather_layout);
		searchBox = (EditText) root.findViewById(R.id.search_toggle);
		searchBox.setOnClickListener(this);
		// Long presses on the search box are swallowed.
		searchBox.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				return true;
			}
		});
		bottomLayout = (RelativeLayout) root.findViewById(R.id.home_search_bar_layout);
		searchEngineIcon = (ImageView) root.findViewById(R.id.home_search_engine_icon);
		// The icon reflects whether the default search URL contains a given host; setWeatherIcon
		// later switches between the same two drawables.
		boolean isBaidu = AppPreferences.getInstance().getDefaultSearchUrl(context).contains("baidu.com");
		if(isBaidu){
            searchEngineIcon.setImageResource(R.drawable.search_engine_baidu);
        }else{
			searchEngineIcon.setImageResource(R.drawable.search_engine_other);
		}
		searchEngineIcon.setOnClickListener(this);
		// Shows only the day of the month, for example 7 on the 7th, with a badge and text color
		// that follow night mode.
		dayText = (TextView) root.findViewById(R.id.home_day_of_month);
		dayText.setText(""+day);
		if(BrowserApplication.nightMode){
			dayText.setBackgroundResource(R.drawable.home_day_badge_night);
			dayText.setTextColor(Color.parseColor("#908F96"));
		}else{
			dayText.setBackgroundResource(R.drawable.home_day_badge_day);
			dayText.setTextColor(Color.parseColor("#FFFFFF"));
		}
		applyTheme();
		getTotalData();
	}
	
	/**
	 * Sets the weather strip and search bar colors from BrowserApplication.nightMode;
	 * applyThemeAttributes calls it again last so these colors take priority over the theme
	 * attributes it applies earlier.
	 */
	private void applyTheme() {
		int textcolor = 0;
		if(BrowserApplication.nightMode){
			textcolor = getResources().getColor(R.color.home_weather_text_night);
		}else{
			textcolor = getResources().getColor(R.color.white);
		}
		int textcolor2 = 0;
		if(BrowserApplication.nightMode){
		    textcolor2 = getResources().getColor(R.color.home_search_hint_night);
		}else{
			textcolor2 = getResources().getColor(R.color.home_search_hint_day);
		}
		
		int background = 0;
		if(BrowserApplication.nightMode){
		    background = R.color.home_weather_bg_night;
		}else{
		    background = R.color.home_weather_bg_day;
		}
		int background2 = 0;
		if(BrowserApplication.nightMode){
		    background2 = R.color.home_search_bar_bg_night;
		}else{
		    background2 = R.color.white;
		}
		
		cityText.setTextColor(textcolor);
		weatherText.setTextColor(textcolor);
		cityName.setTextColor(textcolor);
		windText.setTextColor(textcolor);
		tempText.setTextColor(textcolor);

		weatherLayout.setBackgroundResource(background);
		searchEngineIcon.setBackgroundResource(background2);
		bottomLayout.setBackgroundResource(background2);
		if(BrowserApplication.nightMode){
			weatherStateIcon.setImageResource(R.drawable.home_weather_state_night);
		}else{
			weatherStateIcon.setImageResource(R.drawable.home_weather_state_day);
		}
		if(BrowserApplication.nightMode){
		    bgLayout.setBackgroundResource(R.drawable.home_header_bg_night);
		}else{
		    bgLayout.setBackgroundResource(R.drawable.home_header_bg_day);
		}
		searchBox.setHintTextColor(textcolor2);
		
	}

	/**
	 * Only tabs 2, 4 and 6 react to clicks; all eight go into siteTexts so a theme change restyles
	 * them together.
	 */
	private void initTabViews(View root){

        TextView tab1 = (TextView) root.findViewById(R.id.home_site_tab1);
        TextView tab2 = (TextView) root.findViewById(R.id.home_site_tab2);
        TextView tab3 = (TextView) root.findViewById(R.id.home_site_tab3);
        TextView tab4 = (TextView) root.findViewById(R.id.home_site_tab4);
        TextView tab5 = (TextView) root.findViewById(R.id.home_site_tab5);
        TextView tab6 = (TextView) root.findViewById(R.id.home_site_tab6);
        TextView tab7 = (TextView) root.findViewById(R.id.home_site_tab7);
        TextView tab8 = (TextView) root.findViewById(R.id.home_site_tab8);
        dialTitle = (TextView) root.findViewById(R.id.home_dial_title);
        thirdLayout = (LinearLayout) root.findViewById(R.id.home_third_layout);
        toolLayout = (LinearLayout) root.findViewById(R.id.home_tool_layout);

        tab2.setOnClickListener(this);
        tab4.setOnClickListener(this);
        tab6.setOnClickListener(this);

        siteTexts.add(tab1);
        siteTexts.add(tab2);
        siteTexts.add(tab3);
        siteTexts.add(tab4);
        siteTexts.add(tab5);
        siteTexts.add(tab6);
        siteTexts.add(tab7);
        siteTexts.add(tab8);
        dialTexts.add(dialTitle);
    }

	/**
	 * Builds all site grids. It runs once, from initPagers or from reloadShortcuts, and each run
	 * adds grids to gridViewList and appends to telList.
	 */
	private void initGrids(View root) {

		// Each grid below follows the same steps: load its list, bind an adapter, add a click
		// handler that checks the position is within the list and the URL is not empty, then
		// register the grid for theme updates.
		getFixedData();
		GridView fixedGrid = (GridView) root
				.findViewById(R.id.home_fixed_site_grid);
		fixedAdapter = new FixedGridViewAdapter(
				context, fixedSites);
		fixedGrid.setAdapter(fixedAdapter);
		fixedGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
									long id) {
				if((fixedSites.size()) > pos){
					if (!fixedSites.get(pos).getUrl().equals("")) {
						openUrl(fixedSites.get(pos).getUrl());
					}
				}


			}

		});
		gridViewList.add(fixedGrid);

		getSortData();
		GridView sortGrid = (GridView) root.findViewById(R.id.home_sort_site_grid);
		sortAdapter = new SortGridViewAdapter(
				context, sortSites);
		sortGrid.setAdapter(sortAdapter);
		gridViewList.add(sortGrid);

		sortGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
									long id) {
				if((sortSites.size()) > pos){
					if (!sortSites.get(pos).getUrl().equals("")) {
						openUrl(sortSites.get(pos).getUrl());
					}
				}


			}

		});

		// The other grid shares the SortGridViewAdapter type with the sort grid but gets a list of
		// its own.
		getOtherData();
		GridView otherGrid = (GridView) root.findViewById(R.id.home_other_site_grid);
		otherAdapter = new SortGridViewAdapter(
				context, otherSites);
		otherGrid.setAdapter(otherAdapter);
		gridViewList.add(otherGrid);

		otherGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
									long id) {
				if((otherSites.size()) > pos){
					if (!otherSites.get(pos).getUrl().equals("")) {
						openUrl(otherSites.get(pos).getUrl());
					}
				}


			}

		});

		telContainer = (RelativeLayout) root.findViewById(R.id.home_tel_container);
		// The tel grid is built only when some app can handle a dial intent; otherwise its title
		// is hidden and telAdapter stays null.
		boolean isAvailable = BrowserUtils.canResolveIntent(context, Intent.ACTION_DIAL);
		if(isAvailable){
			dialTitle.setVisibility(VISIBLE);
			GridView telGrid = (GridView) root.findViewById(R.id.home_tel_grid);
			getTelData();
			telAdapter = new TelGridViewAdapter(context, telList);
			telGrid.setAdapter(telAdapter);

			telGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
										long id) {
					if((telList.size()) > pos){
						if (!telList.get(pos).getUrl().equals("")) {
							BrowserUtils.dialPhone(telList.get(pos).getUrl(),context);
						}
					}

				}

			});
		}else{
			dialTitle.setVisibility(GONE);
		}

		// For the channel check combined with the new-user news flag, the tel, third and tool
		// sections are hidden; otherwise the tel section and its title follow dial support.
		boolean isNewUserNews = AppUtils.isHuaweiChannel(context)&&ConfigPreferences.isNewUserNews(context);
		if(isNewUserNews){
			telContainer.setVisibility(GONE);
			thirdLayout.setVisibility(GONE);
			dialTitle.setVisibility(GONE);
			toolLayout.setVisibility(GONE);
		}else{
			telContainer.setVisibility(isAvailable ? VISIBLE : GONE);
			thirdLayout.setVisibility(VISIBLE);
			dialTitle.setVisibility(isAvailable ? VISIBLE : GONE);
			toolLayout.setVisibility(VISIBLE);
		}
		// The service grid is set up after the visibility decision and is shown in both cases.
		getSerData();
		GridView serGrid = (GridView) root.findViewById(R.id.home_service_grid);
		serAdapter = new SerGridViewAdapter(context, serList);
		serGrid.setAdapter(serAdapter);
		gridViewList.add(serGrid);

		serGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
									long id) {
				if((serList.size()) > pos){
					if (!serList.get(pos).getUrl().equals("")) {
						openUrl(serList.get(pos).getUrl());
					}
				}

			}

		});
		final View finalroot = root;
		// The news list is built one second later. Until then, gameLayout, modeIcon, newsAdapter
		// and siteAdapter are null, so parseGameList calls before that fail.
		taskHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				initNewsList(finalroot);
			}
		},1000);

	}
	/**
	 * Builds the news list and game grid that initGrids delays by one second, then applies the
	 * game setting; news and game display both need isSpecialVersion as well as their stored
	 * setting.
	 */
	private void initNewsList(View root) {
		adEnabled = ConfigPreferences.isShowNewsSetting(context) && isSpecialVersion;
		showGame = ConfigPreferences.isShowGameSetting(context) && isSpecialVersion;
		gameLayout = (RelativeLayout) root.findViewById(R.id.home_game_layout);
		newsLayout = (LinearLayout)root.findViewById(R.id.home_news_layout);
		newsAdapter = new IfengNwesAdp(newsList, context);
		ListView listView = (ListView) root.findViewById(R.id.home_news_list);
		modeIcon = (ImageView) root.findViewById(R.id.home_news_mode_icon);
		if(BrowserApplication.nightMode){
		    modeIcon.setImageResource(R.drawable.home_news_mode_icon_night);
		}else{
		    modeIcon.setImageResource(R.drawable.home_news_mode_icon_day);
		}
		listView.setAdapter(newsAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
									long id) {
				// News clicks use the tapped position directly in newsList.
				openUrl(newsList.get(pos).getUrl());
			}

		});

		GridView gameGrid = (GridView) root.findViewById(R.id.home_game_grid);
		// Uses the inner SiteGridAdapter over gameList, so parseGameList refreshes this grid
		// through siteAdapter.
		siteAdapter = new SiteGridAdapter(context, gameList);
		gameGrid.setAdapter(siteAdapter);
		gridViewList.add(gameGrid);

		gameGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
									long id) {
				if((gameList.size()) > pos){
					if (!gameList.get(pos).getUrl().equals("")) {
						openUrl(gameList.get(pos).getUrl());
					}
				}

			}

		});
		hideGameLayout();
		refreshLayout();
	}

	/**
	 * Fallback for the fixed grid when the database has no position "4" labels. It reads three
	 * parallel arrays from the built-in JSON and builds one type-4 label per index from title, url
	 * and siteid.
	 */
	private void loadDefaultSites() {
		String str = "{\"siteid\":[\"587\",\"580\",\"484\",\"487\",\"483\",\"606\",\"574\",\"607\",\"577\",\"608\",\"599\",\"591\",\"609\",\"610\",\"575\"],\"url\":[\"https://m.autohome.com.cn/\",\"https://m.suning.com/\",\"http://i.meituan.com/\",\"http://m.gome.com.cn/\",\"http://www.amazon.cn/\",\"http://i.ifeng.com/\",\"https://news.sina.cn\",\"http://3g.163.com/touch/news/?ver=c\",\"https://sports.sina.cn\",\"http://m.sohu.com/c/3/\",\"https://xw.qq.com/\",\"https://www.qiushibaike.com/\",\"https://so.m.jd.com/ware/search.action?keyword=%E6%88%90%E4%BA%BA%E7%94%A8%E5%93%81&cu=true&utm_source=c.duomai.com&utm_medium=tuiguang&utm_campaign=YOUR_CAMPAIGN_ID&utm_term=YOUR_TRACKING_ID&abt=3\",\"http://info.3g.qq.com/g/s?aid=template&tid=sports_nba\",\"https://mil.sina.cn\"],\"title\":[\"汽车之家\",\"苏宁易购\",\"美团\",\"国美在线\",\"亚马逊\",\"凤凰新闻\",\"新浪新闻\",\"网易新闻\",\"新浪体育\",\"搜狐体育\",\"腾讯新闻\",\"糗事百科\",\"两性\",\"NBA\",\"新浪军事\"]}";
		try {
			JSONObject jsonObject = new JSONObject(str);
			JSONArray titles = jsonObject.optJSONArray("title");
			JSONArray urls = jsonObject.optJSONArray("url");
			JSONArray siteids = jsonObject.optJSONArray("siteid");
			// The loop runs over the length of the titles array, and each index reads the same
			// position from urls and siteids.
			for (int i = 0; i < titles.length(); i++) {
				PositionLabelEntity  temp = new PositionLabelEntity();
				temp.setTitle(titles.optString(i));
				temp.setUrl(urls.optString(i));
				temp.setSiteId(siteids.optInt(i));
				temp.setType(4);
				fixedSites.add(temp);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Two independent steps: rebuild the shortcut pages from folder 1 when needReload is set,
	 * starting again on page 0; then, if the site labels were still missing at start-up, try to
	 * load them again and build the grids once they exist.
	 */
	public void reloadShortcuts() {
		if (needReload) {
			// The adapter is detached and old pages removed first so the pager never points at
			// views that are being thrown away.
			gridPager.setAdapter(null);
			gridViews.clear();
			gridPager.removeAllViews();
			shortcuts = controller.getSites(1);
			// For example 17 shortcuts with 16 per page gives ceil(1.0625) = 2 pages.
			pageCount = (int) Math.ceil(shortcuts.size() * 1.0 / pageSize);
			fillShortcutPages();
			gridPager.setAdapter(new ViewPagerAdapter(gridViews));
			currentPage = 0;
			updatePageIndicator();
			gridPager.setCurrentItem(0);
			needReload = false;
		}
		if(totalSites.size() == 0){
		    getTotalData();
			if(totalSites.size() > 0){
				initGrids(this);
			}
		}

	}

	/**
	 * One GridView per page; each HotNewsAdapter gets the whole list with its page index and page
	 * size, so it can show its own slice.
	 */
	private void initHotNewsPages() {
		for (int i = 0; i < hotPageCount; i++) {
			GridView view = (GridView) inflater.inflate(
					R.layout.home_hot_words_page, gridPager, false);
			HotNewsAdapter gridViewAdapter = new HotNewsAdapter(
					context, hotNewsList, i, hotPageSize);
			view.setAdapter(gridViewAdapter);
			hotPageViews.add(view);
			view.setVerticalScrollBarEnabled(false);
			view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
										int arg2, long arg3) {
					// Turns a grid position into a list index: the 4th word (position 3) on the
					// second page with 6 per page is index 3 + 1 * 6 = 9.
					int position = arg2 + currentHotPage * hotPageSize;

					String url = hotNewsList.get(position);

					// A hot word is opened as a search: the default search URL with the word
					// appended.
					openUrl(AppPreferences.getInstance().getDefaultSearchUrl(context)
							+ url);
				}

			});
		}
	}

	/**
	 * Last step before a URL leaves the header. URLs containing "s=myfilm" are replaced by the
	 * film URL when that feature is enabled, one exact news URL is replaced by a fallback outside
	 * the special version, and the result is passed to the tab callback.
	 */
	private void openUrl(String url) {
	    if(url.contains("s=myfilm")){
	        if(AppConfig.isFilmEnabled()){
                url = AppPreferences.getInstance().getBdFilmUrl(context);
            }
        }else if(url.equals("https://news.168play.cn/newshome?deviceid=")){
	        if(!isSpecialVersion){
	            url = "http://m.people.cn/";
            }
        }

		callback.onTabAction(0, url);
	}

	/**
	 * Sets page sizes and pager heights, builds the shortcut pages from the controller, starts the
	 * hot-word request and, if site labels are loaded, builds the site grids.
	 */
	private void initPagers(View root) {
		topLayout = (LinearLayout)findViewById(R.id.home_top_layout);
		hotNewsPager = (ViewPager) root.findViewById(R.id.home_hot_words_pager);
		gridPager = (ViewPager) root.findViewById(R.id.home_shortcut_pager);
		ViewGroup.LayoutParams layoutParams = hotNewsPager.getLayoutParams();
		ViewGroup.LayoutParams layoutParams2 = gridPager.getLayoutParams();
		boolean isNewUserNews = AppUtils.isHuaweiChannel(context)&&ConfigPreferences.isNewUserNews(context);
		// Channel and new-user layout: 10 hot words in 155dp and 28 shortcuts in 294dp; otherwise
		// 6 words in 93dp and 16 shortcuts in 168dp.
		if(isNewUserNews){
			topLayout.setVisibility(GONE);
			hotPageSize = 10;
			layoutParams.height = AppUtils.dpToPx(context,155);
			pageSize = 28;
			layoutParams2.height = AppUtils.dpToPx(context,294);
		}else{
			hotPageSize = 6;
			layoutParams.height = AppUtils.dpToPx(context,93);
			pageSize = 16;
			layoutParams2.height = AppUtils.dpToPx(context,168);
		}
		hotNewsPager.setLayoutParams(layoutParams);
		gridPager.setLayoutParams(layoutParams2);
		pageIndicator = (LinearLayout) root.findViewById(R.id.home_shortcut_indicator);
		shortcuts = controller.getSiteList();
		gridViews = new ArrayList<>();
		pageCount = (int) Math
				.ceil(shortcuts.size() * 1.0 / pageSize);
		fillShortcutPages();

		gridPager.setAdapter(new ViewPagerAdapter(gridViews));
		updatePageIndicator();

		hotDots = (LinearLayout) root.findViewById(R.id.home_hot_words_indicator);

		// Created before gethotnews so the list exists whenever the response callback builds the
		// hot-word pages.
		hotPageViews = new ArrayList<View>();
		gethotnews();
		boolean isTotalData = totalSites.size()>0;
		// When the labels are not yet loaded, the grids are left for reloadShortcuts to build.
		if(isTotalData ){
			initGrids(root);
		}
	}

	/**
	 * Appends pageCount shortcut pages to gridViews; callers clear gridViews first when
	 * rebuilding. Each page adapter gets the full shortcuts list with its page index and pageSize.
	 */
	private void fillShortcutPages() {
		for (int i = 0; i < pageCount; i++) {
			GridView view = (GridView) inflater.inflate(
					R.layout.home_shortcut_page, gridPager, false);
			GridViewAdapter gridViewAdapter = new GridViewAdapter(
					(Activity) context, shortcuts, i, pageSize);
			view.setAdapter(gridViewAdapter);
			gridViews.add(view);
			view.setVerticalScrollBarEnabled(false);
			view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
										int arg2, long arg3) {
					try {
						// Same page arithmetic as the hot words: position 2 on page 1 with 16 per
						// page is shortcuts index 18.
						int index = arg2 + currentPage * pageSize;
						String title = shortcuts.get(index).getTitle();
						// The "添加" (add) entry switches to edit mode.
						if (title.equals("添加")) {
							controller.refreshHomeFragments();
						}

						// The add entry still falls through to openUrl with its own URL after the
						// refresh.
						String url = shortcuts.get(index).getUrl();
						openUrl(url);
					} catch (Exception e) {
						AnalyticsHelper.reportException(context, e);
						e.printStackTrace();
					}
				}
			});
			// A long press on any entry other than the add entry opens the label editor for the
			// current page and page size; returning false for the add entry lets the normal click
			// happen instead.
			view.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
											   int arg2, long arg3) {
					int index = arg2 + currentPage * pageSize;
					String title = shortcuts.get(index).getTitle();
					if (title.equals("添加")) {
						return false;
					} else {
						controller.refreshHomeFragments();
						Intent intent = new Intent(context,
								LableActivity.class);
						// The page index is sent as a string and the size as an int, and the
						// result comes back with request code 102.
						intent.putExtra("index",""+currentPage);
						intent.putExtra("size", pageSize);
						((Activity)context).startActivityForResult(intent,
								102);
						((Activity)context).overridePendingTransition(0, 0);
						return true;
					}
				}
			});
		}
	}

	/**
	 * Rebuilds the hot-word pages, for example after a theme change, and then moves the pager back
	 * to the page it was on.
	 */
	private void refreshHotNewsPager() {
		int currentItem = hotNewsPager.getCurrentItem();
		hotNewsPager.setAdapter(null);
		hotPageViews.clear();
		hotNewsPager.removeAllViews();
		setupHotNewsPager();
		hotNewsPager.setCurrentItem(currentItem);
	}

	/**
	 * Inflates the header layout into this view, then builds views before pagers, the order the
	 * rest of the setup depends on.
	 */
	private void init() {
		setPadding(0, 0, 0, 0);
		inflater.inflate(R.layout.home_listview_header, this);
		initViews(this);
		initPagers(this);
	}

	/**
	 * Routes each clickable view to its target. Most cases end in openUrl, some first pass an
	 * event key to BrowserUtils.showMessage, and the city, scan, search and engine icon cases hand
	 * off to an activity or the controller.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.home_city_name: {
				Intent intent = new Intent(context,ChoiceCityActivity.class);
				((BrowserActivity)context).startActivityForResult(intent,1000);
				break;
			}
			// The game menu and tab 4 open the same stored game URL; only the menu click sends the
			// event key.
			case R.id.home_menu_game:
			case R.id.home_site_tab4:
				if (v.getId() == R.id.home_menu_game) {
					BrowserUtils.showMessage("dt_youxi");
				}
				openUrl(ConfigPreferences.getString2(context, "spgameurl","http://wap.gamersky.com/news/"));
				break;
			case R.id.home_site_tab2:
				openNews();
				break;
			// The engine icon switches night mode on the controller rather than the search engine.
			case R.id.home_search_engine_icon:
				controller.toggleNightMode();
                break;
			case R.id.home_entry:
				requestCameraAndScan();
				break;
			case R.id.home_site_tab6:
				openUrl("http://jump.luna.58.com/i/28xs");
				break;
			case R.id.home_menu_news:
			    BrowserUtils.showMessage("dt_xinwen");
				openNews();
				break;
			case R.id.home_menu_novel:
                BrowserUtils.showMessage("dt_xiaoshuo");
                openUrl(AppConfig.getBookstoreUrl());
			    break;
			case R.id.home_air_quality_text:
			case R.id.weather_qr_slot:
			case R.id.home_temperature_text:
				// Searches the city name shown in the header followed by a fixed suffix, so the
				// query follows whatever city showWeather last set.
				String keyword = AppPreferences.getInstance().getDefaultSearchUrl(context) +cityName.getText().toString() +"天气";
				openUrl(keyword);
				break;
			case R.id.home_calendar_layout:
				openUrl(AppPreferences.getInstance().getDefaultSearchUrl(context) + "日历");
				break;
			case R.id.home_menu_jingdong:
				BrowserUtils.showMessage("dt_jingdong");
				String summary3 = ConfigPreferences.getString2(context, "spjingdongurl","http://c.duomai.com/track.php?site_id=YOUR_SITE_ID&aid=1146&euid=&t=http%3A%2F%2Fm.jd.com%2F");
				openUrl(summary3);
				break;
			case R.id.search_toggle:
				// The flag on BrowserApplication is set before the controller opens search.
				BrowserApplication.isWebViewReady = true;
				controller.openSearch();
				break;
			case R.id.home_menu_taobao:
				BrowserUtils.showMessage("dt_taobao");
				String summary = ConfigPreferences.getString2(context, "spitaobaourl","https://ai.m.taobao.com/index.html?pid=YOUR_PID");
				openUrl(summary);
				break;
			default:
				break;

		}
	}

	/**
	 * Acts only on changed settings, and only in the special version: a changed news setting
	 * updates adEnabled and reapplies hideGameLayout, a changed game setting updates showGame and
	 * calls refreshLayout.
	 */
	public void checkSettingsChanged() {
		if (adEnabled != ConfigPreferences.isShowNewsSetting(context) && isSpecialVersion) {
			adEnabled = ConfigPreferences.isShowNewsSetting(context);
			hideGameLayout();
		}
		if(showGame != ConfigPreferences.isShowGameSetting(context) && isSpecialVersion){
			showGame = ConfigPreferences.isShowGameSetting(context);
			refreshLayout();
		}
	}
	
	void hideGameLayout() {
		gameLayout.setVisibility(GONE);
    }

	void refreshLayout() {
		// Nothing to lay out for the game setting at present.
	}

	/**
	 * When the permanent-refusal flag is already set, the settings dialog is shown. Otherwise the
	 * flag is set when the system no longer shows a rationale, which Android reports after the
	 * user has chosen not to be asked again.
	 */
	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		boolean isCameraPermission = ConfigPreferences.isCameraPermission(context);
		if (isCameraPermission) {
			showCameraPermissionDialog();
		} else {
			boolean showRequestPermissionRationale = ((Activity) context).shouldShowRequestPermissionRationale(PermissionUtils.cameraPermissions[0]);
			if (!showRequestPermissionRationale) {
				ConfigPreferences.setCameraPermission(context, true);
			}
		}
	}
	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		// Any granted result starts the scan, without checking which request code it belongs to.
		startQrScan();
	}
	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		// Passing this as the receiver routes the result to onPermissionsGranted or
		// onPermissionsDenied above.
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions,
				grantResults, this);

	}
	/**
	 * Rebuilds the shortcut page dots; one page hides the indicator. Callers set currentPage
	 * before calling, so the right dot is highlighted after a rebuild.
	 */
	public void updatePageIndicator() {
		pageIndicator.removeAllViews();
		if (pageCount == 1) {
			pageIndicator.setVisibility(View.GONE);
			return;
		} else {
			pageIndicator.setVisibility(View.VISIBLE);
		}
		for (int i = 0; i < pageCount; i++) {
			View dot = inflater.inflate(R.layout.item_page_dot, null);
			pageIndicator.addView(dot);
		}
		if (pageIndicator.getChildCount() > 0) {
			gridPager
					.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
						@Override
						public void onPageSelected(int position) {
							// currentPage still holds the old page at this point, so its dot is
							// reset before the field is updated.
							pageIndicator.getChildAt(currentPage)
									.findViewById(R.id.page_dot)
									.setBackgroundResource(R.drawable.page_dot_normal);
							pageIndicator.getChildAt(position)
									.findViewById(R.id.page_dot)
									.setBackgroundResource(R.drawable.page_dot_selected);
							currentPage = position;
						}

						@Override
						public void onPageScrolled(int arg0, float arg1, int arg2) {
						}

						@Override
						public void onPageScrollStateChanged(int arg0) {

						}
					});
			pageIndicator.getChildAt(currentPage)
					.findViewById(R.id.page_dot)
					.setBackgroundResource(R.drawable.page_dot_selected);
		}
	}
	
	/**
	 * Binds gameList entries to title and icon views, reusing row views through ViewHolder tags.
	 * getItem returns the position itself rather than the item.
	 */
	private class SiteGridAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<GameItem> items;

		SiteGridAdapter(Context context, List<GameItem> list) {
			this.inflater = LayoutInflater.from(context);
			this.items = list;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int arg0) {
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_home_game, null);
				holder = new ViewHolder();
				holder.titleView = (TextView) convertView
						.findViewById(R.id.game_item_title);
				holder.iconView = (ImageView) convertView
						.findViewById(R.id.game_item_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Title color is set on every bind so recycled rows pick up a night mode change when
			// the adapter is notified.
			if(BrowserApplication.nightMode){
			        holder.titleView.setTextColor(context.getResources().getColor(R.color.game_item_title_night));
			}else{
			        holder.titleView.setTextColor(context.getResources().getColor(R.color.game_item_title_day));
			}
			holder.titleView.setText(items.get(position).getTitle());
			// Icons load through ImageLoader with a placeholder while the image is missing.
			ImageLoader.loadWithPlaceholder(context, items.get(position).getImageUrl(),
					holder.iconView);
			return convertView;
		}
	}

	private class ViewHolder {
		private TextView titleView;
		private ImageView iconView;
	}

	/**
	 * Despite the name, this switches the search engine icon: 1 selects one drawable and any other
	 * value selects the other.
	 */
	public void setWeatherIcon(int icon) {
		if(icon == 1){
			searchEngineIcon.setImageResource(R.drawable.search_engine_baidu);
		}else{
			searchEngineIcon.setImageResource(R.drawable.search_engine_other);
		}
	}
	/**
	 * Rebuilds the shortcut pages from the given folder and opens the given page; -1 means the
	 * last page, so 17 shortcuts with 16 per page open page index 1. It does nothing unless
	 * needReload is set.
	 */
	public void reloadShortcutsAt(int position, int folderId) {
		if (needReload) {
			gridPager.setAdapter(null);
			gridViews.clear();
			gridPager.removeAllViews();
			shortcuts = controller.getSites(folderId);
			pageCount = (int) Math.ceil(shortcuts.size() * 1.0 / pageSize);
			fillShortcutPages();
			gridPager.setAdapter(new ViewPagerAdapter(gridViews));
			final int pageId = position == -1 ? pageCount - 1 : position;
			currentPage = pageId;
			updatePageIndicator();
			gridPager.setCurrentItem(pageId);
			needReload = false;
		}
	}
	
	/**
	 * With no shortcuts in memory the pages are reloaded from the folder; otherwise the current
	 * list is paged again without asking the controller, and -1 again selects the last page.
	 */
	public void showShortcutPage(int position, int folderId) {
		if (shortcuts.size() == 0) {
			needReload = true;
			reloadShortcutsAt(position, folderId);
		} else {
			gridPager.setAdapter(null);
			gridViews.clear();
			gridPager.removeAllViews();
			pageCount = (int) Math.ceil(shortcuts.size() * 1.0 / pageSize);
			fillShortcutPages();
			gridPager.setAdapter(new ViewPagerAdapter(gridViews));
			final int pageId = position == -1 ? pageCount - 1 : position;
			currentPage = pageId;
			updatePageIndicator();
			gridPager.setCurrentItem(pageId);
		}
	}
	
	/**
	 * Fills the weather strip from a Weather object: area, description, wind, an air-quality label
	 * and color picked from pm bands, the temperature and a day or night picture.
	 */
	public void showWeather(Weather weather) {
		weatherStateIcon.setVisibility(View.VISIBLE);
		cityName.setText(weather.area);
		weatherText.setText(weather.weather);
        String temp = weather.wind;
		windText.setText(""+temp);
		int pm = weather.pm;
        // Bands are checked from the top: above 300, 200 and 150 share one dark color, above 100
        // gets a yellow tone, and 100 or less uses the normal header text color. For example pm
        // 120 falls in the above-100 band.
        if (pm > 300) {
            airQualityText.setText("严重" + weather.pm);
            textColor = Color.parseColor("#910000");
            airQualityText.setTextColor(textColor);
        } else if (pm > 200) {
            airQualityText.setText("重污" + weather.pm);
            textColor = Color.parseColor("#910000");
            airQualityText.setTextColor(textColor);
        } else if (pm > 150) {
            airQualityText.setText("中污" + weather.pm);
            textColor = Color.parseColor("#910000");
            airQualityText.setTextColor(textColor);
        } else if (pm > 100) {
            airQualityText.setText("轻污" + weather.pm);
            textColor = Color.parseColor("#c9af00");
            airQualityText.setTextColor(textColor);
        } else if (pm > 50) {
            if(BrowserApplication.nightMode){
                textColor = context.getResources().getColor(R.color.home_weather_text_night);
            }else{
                textColor = context.getResources().getColor(R.color.white);
            }
            airQualityText.setText("良" + weather.pm);
            airQualityText.setTextColor(textColor);
        } else {
            if(BrowserApplication.nightMode){
                textColor = context.getResources().getColor(R.color.home_weather_text_night);
            }else{
                textColor = context.getResources().getColor(R.color.white);
            }
            airQualityText.setText("优" + weather.pm);
            airQualityText.setTextColor(textColor);
        }
		String wendu = weather.wendu;
		if (wendu != null) {
			// Keeps the text after the full-width colon and drops the last character, so "温度：25℃"
			// shows as "25"; without a colon indexOf gives -1 and the text starts from its first
			// character.
			cityText.setText(wendu.substring(wendu.indexOf("：") + 1, weather.wendu.length() - 1));
		}
		// Before 15:00 the day picture is used, later the night picture. Only the file name after
		// the last slash is kept and joined to a folder that also depends on night mode.
		if (currentHour < 15) {
			if(weather.picDay!=null){
                if(BrowserApplication.nightMode){
                    int end = weather.picDay.lastIndexOf("/");
                    String substring = weather.picDay.substring(end+1,weather.picDay.length());
                    weatherIconUrl = "http://browser.portal-services.example/hwz/images/weather/nightmode/day/" +substring;
                }else{
                    int end = weather.picDay.lastIndexOf("/");
                    String substring = weather.picDay.substring(end+1,weather.picDay.length());
                    weatherIconUrl = "http://browser.portal-services.example/hwz/images/weather/transparent_day/" +substring;
                }
            }
		}else{
			if(weather.picNight!=null){
                if(BrowserApplication.nightMode){
                    int end = weather.picNight.lastIndexOf("/");
                    String substring = weather.picNight.substring(end+1,weather.picNight.length());
                    weatherIconUrl = "http://browser.portal-services.example/hwz/images/weather/nightmode/night/" +substring;
                }else{
                    int end = weather.picNight.lastIndexOf("/");
                    String substring = weather.picNight.substring(end+1,weather.picNight.length());
                    weatherIconUrl = "http://browser.portal-services.example/hwz/images/weather/transparent_night/" +substring;
                }
            }
		}
        // Loads weatherIconUrl even when no picture was set this time, which shows the previous
        // icon or tries an empty URL on the first call.
        Glide.with(context).load(weatherIconUrl).into(weatherIcon);
	}
	
	/**
	 * Parses parallel title, url and img arrays into gameList and refreshes the game grid. The
	 * body is read only when it has "title"; any exception, including a missing img or url array,
	 * is printed, and the list may then be left partly filled.
	 */
	private void parseGameList(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			if (obj.has("title")) {
				JSONArray titles = obj.optJSONArray("title");
				JSONArray urls = obj.optJSONArray("url");
				JSONArray images = obj.optJSONArray("img");

				// Cleared in place because SiteGridAdapter holds a reference to this same list.
				gameList.clear();
				for (int i = 0; i < titles.length(); i++) {
					GameItem item = new GameItem();
					item.setImageUrl(images.getString(i));
					item.setTitle(titles.getString(i));
					item.setUrl(urls.getString(i));
					gameList.add(item);
				}
				siteAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reapplies theme attributes to every part of the header. Views and adapters not built yet,
	 * for example before the delayed news init, are skipped.
	 */
	public void applyThemeAttributes() {
		// Every step runs inside one try block, so an exception stops the remaining updates and is
		// only printed.
		try {
            TypedValue primaryColor = new TypedValue();
            TypedValue secondaryColor = new TypedValue();
            TypedValue backgroundColor = new TypedValue();
            TypedValue searchBoxDrawable = new TypedValue();
            TypedValue textColor = new TypedValue();
            TypedValue siteTextColor = new TypedValue();
            TypedValue coverDrawable = new TypedValue();
            TypedValue newsDrawable = new TypedValue();
            TypedValue siteDrawable = new TypedValue();
            TypedValue dialDrawable = new TypedValue();
            TypedValue dividerColor = new TypedValue();
            Resources.Theme theme = context.getTheme();
            theme.resolveAttribute(R.attr.accent_color, primaryColor, true);
            theme.resolveAttribute(R.attr.panel_background, secondaryColor, true);
            theme.resolveAttribute(R.attr.page_background, backgroundColor, true);
            theme.resolveAttribute(R.attr.search_box_background, searchBoxDrawable, true);
            theme.resolveAttribute(R.attr.home_menu_text_color, textColor, true);
            theme.resolveAttribute(R.attr.home_tab_background, coverDrawable, true);
            theme.resolveAttribute(R.attr.home_news_background, newsDrawable, true);
            theme.resolveAttribute(R.attr.home_site_background, siteDrawable, true);
            theme.resolveAttribute(R.attr.list_title_text_color, siteTextColor, true);
            theme.resolveAttribute(R.attr.home_dial_background, dialDrawable, true);
            theme.resolveAttribute(R.attr.home_divider_color, dividerColor, true);
            // Each resolveAttribute above fills a TypedValue whose resourceId is used below as a
            // drawable or color resource.
            headerLayout.setBackgroundResource(backgroundColor.resourceId);

            // Weather is redrawn from the controller's cached data so its colors follow the new
            // mode.
            Weather weather = controller.getWeatherInfo();
            if (weather != null) {
                showWeather(weather);
            }

            Resources resources = getResources();
            searchBox.setBackgroundResource(searchBoxDrawable.resourceId);
            searchEngineIcon.setBackgroundResource(searchBoxDrawable.resourceId);
            for (TextView menu : menuTexts) {
                menu.setTextColor(resources.getColor(textColor.resourceId));
            }

            for (GridView grid : gridViewList) {
                grid.setBackgroundResource(backgroundColor.resourceId);
            }

            if (telContainer != null) {
                telContainer.setBackgroundResource(backgroundColor.resourceId);
            }

            for (TextView txt : siteTexts) {
                txt.setBackgroundResource(siteDrawable.resourceId);
                txt.setTextColor(resources.getColor(siteTextColor.resourceId));
            }
            for (TextView txt : dialTexts) {
                txt.setBackgroundResource(dialDrawable.resourceId);
                txt.setTextColor(resources.getColor(siteTextColor.resourceId));
            }

            for (TextView txt : tabTexts) {
                txt.setBackgroundResource(coverDrawable.resourceId);
            }

            // Both pagers are rebuilt instead of notified, so each page view is inflated again
            // under the new theme; the shortcut pager returns to page 0 of folder 1.
            refreshHotNewsPager();
            showShortcutPage(0, 1);
            divider.setBackgroundColor(resources.getColor(dividerColor.resourceId));
            // Adapters are checked for null because the tel grid may never be built and the news
            // and game adapters exist only after the delayed news init.
            if (newsAdapter != null) {
                newsAdapter.notifyDataSetChanged();
            }
            if (fixedAdapter != null) {
                fixedAdapter.notifyDataSetChanged();
            }
            if (siteAdapter != null) {
                siteAdapter.notifyDataSetChanged();
            }
            if (serAdapter != null) {
                serAdapter.notifyDataSetChanged();
            }
            if(telAdapter != null){
				telAdapter.notifyDataSetChanged();
			}
            if (otherAdapter != null) {
                otherAdapter.notifyDataSetChanged();
            }
            if (sortAdapter != null) {
                sortAdapter.notifyDataSetChanged();
            }
            // The day badge, news mode icon and scan icon follow BrowserApplication.nightMode
            // directly rather than the theme attributes resolved above.
            if(BrowserApplication.nightMode){
                dayText.setBackgroundResource(R.drawable.home_day_badge_night);
                dayText.setTextColor(Color.parseColor("#908F96"));
				if (modeIcon != null) {
					modeIcon.setImageResource(R.drawable.home_news_mode_icon_night);
				}
				nightIcon.setImageResource(R.drawable.home_scan_icon_night);
            }else{
                dayText.setBackgroundResource(R.drawable.home_day_badge_day);
                dayText.setTextColor(Color.parseColor("#FFFFFF"));
                if (modeIcon != null) {
                    modeIcon.setImageResource(R.drawable.home_news_mode_icon_day);
                }
				nightIcon.setImageResource(R.drawable.home_scan_icon_day);
            }
            applyTheme();
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

}
