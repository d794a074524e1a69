/*
 * Lets the user pick a city and returns it to the launching screen as a result. A city comes from
 * a fixed grid of popular names, from a server search run on each non-empty edit of the search
 * box, or from the locate row, which starts hidden. Search callbacks fill the shared searchResults
 * list and post messages to handler, which switches the result panels and refreshes the list on
 * the main thread. Every pick goes through finishWithCity, which checks the network, stores the
 * chosen string in preferences and returns the city and district fields as intent extras.
 */
package com.cy.browser;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cy.browser.adapter.HotCityAdapter;
import com.cy.browser.adapter.SearchCityAdapter;
import com.cy.browser.config.AppPreferences;
import com.cy.browser.utils.BrowserUtils;
import com.cy.browser.utils.ConfigPreferences;
import com.tormetra.publiccode.net.http.HttpClient2;
import com.tormetra.publiccode.util.AppUtils;
import com.tormetra.publiccode.util.PermissionUtils;
import com.tormetra.publiccode.view.CustomDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.adblockplus.libadblockplus.R;
import org.json.JSONArray;

import pub.devrel.easypermissions.EasyPermissions;

public class ChoiceCityActivity extends RootActivity implements View.OnClickListener, TextWatcher, EasyPermissions.PermissionCallbacks {

    private RelativeLayout locateLayout, noResultLayout;
    private RelativeLayout searchBarLayout, hotCityLayout, searchResultLayout;
    private TextView cancelButton;
    private EditText searchEdit;
    private GridView hotCityGrid;
    private ListView searchListView;
    private TextView locationText;

    private String[] hotCities;
    private SearchCityAdapter searchAdapter;
    private ArrayList<String> searchResults = new ArrayList<>();
    /**
     * Set just before finishWithCity is called; district is empty for hot-city picks and for
     * search entries without a comma.
     */
    private String city, district;
    private Context context;

    /**
     * What codes for handler: the search path posts MSG_NO_RESULT and MSG_RESULT, and the two
     * locate cases re-enable the row that locate disables.
     */
    private final int MSG_LOCATED = 100;
    private final int MSG_LOCATE_FAILED = 101;
    private final int MSG_NO_RESULT = 102;
    private final int MSG_RESULT = 103;

    CustomDialog locationDialog;


    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_LOCATED:
                    String cityName = (String) msg.obj;
                    locationText.setText(cityName);
                    locateLayout.setEnabled(true);
                    break;
                case MSG_LOCATE_FAILED:

                    locationText.setText(getString(R.string.locate_failure));
                    locateLayout.setEnabled(true);

                    if (!AppUtils.isLocationEnabled(context)) {
                        locationText.setText("自动精准定位，点击去开启定位权限");
                    }
                    break;
                case MSG_NO_RESULT:
                    searchResultLayout.setVisibility(View.GONE);
                    noResultLayout.setVisibility(View.VISIBLE);
                    break;
                case MSG_RESULT:
                    noResultLayout.setVisibility(View.GONE);
                    searchResultLayout.setVisibility(View.VISIBLE);
                    // The adapter is built once, on the first non-empty answer, around the same
                    // searchResults list, so later answers need only a data-changed notice after
                    // parseSearchResults refills that list.
                    if (searchAdapter == null) {
                        searchAdapter = new SearchCityAdapter(ChoiceCityActivity.this, searchResults);
                        searchListView.setAdapter(searchAdapter);
                    } else {
                        searchAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_choice_city;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        initViews();
        initHotCities();


    }

    private AdapterView.OnItemClickListener hotCityClickListener =
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The grid position indexes hotCities directly, so the adapter must show the
                    // names in the order initHotCities builds them.
                    city = hotCities[i];
                    district = "";
                    finishWithCity(city, false);
                }
            };

    private AdapterView.OnItemClickListener searchClickListener =
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    try {
                        // An entry with a comma is read as district then city: "A,B" sets district
                        // A and city B. An entry like "A," splits to one element, so temp[1]
                        // throws and the catch leaves the tap without effect.
                        String district_city = searchResults.get(i);
                        if (district_city.contains(",")) {
                            String[] temp = district_city.split(",");
                            city = temp[1];
                            district = temp[0];
                        } else {
                            city = district_city;
                            district = "";
                        }
                        // The whole entry, comma included, is what gets stored as the current
                        // choice; the split parts travel only in the result extras.
                        finishWithCity(district_city, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };


    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Runs on every edit, including the one made when toggleSearchMode clears the box; empty
        // text just hides both result panels and sends no request.
        String searchString = searchEdit.getText().toString();
        if (searchString.isEmpty()) {
            noResultLayout.setVisibility(View.GONE);
            searchResultLayout.setVisibility(View.GONE);
        } else {
            // With no network the search is skipped and the panels keep what they showed for the
            // earlier text.
            if (BrowserUtils.isNetworkConnected(this) == null) {
                BrowserUtils.showToastDelayed(this, "搜索失败，请检查网络", 2000);
                return;
            }
            searchCity(searchString);
        }
    }


    private void searchCity(String cityName) {
        // The raw text is kept because the callback compares it with the box's current text;
        // cityName is then replaced by its URL-encoded form for the key parameter.
        final String query = cityName;
        try {
            cityName = URLEncoder.encode(cityName, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = AppPreferences.getInstance().getValidDomain() + "/AppSettings.ashx?type=41" + "&key=" + cityName;
        // The callback may run off the main thread. That is why parsing only changes the list and
        // then signals the handler. An answer to text that has since changed or been cleared is
        // dropped, so a late answer cannot replace newer results.
        HttpClient2.getStringWithCallback(this, url, result1 -> {
            if (query.equals(searchEdit.getText().toString())) {
                parseSearchResults(result1);
            }
        });
    }

    /**
     * The city parameter, not the field, is saved in preferences, while the extras come from the
     * city and district fields. On cancel setResult is not called before finishing.
     */
    private void finishWithCity(String city, boolean isCancel) {
        if (isCancel) {
            finish();
        } else {
            if (BrowserUtils.isNetworkConnected(this) == null) {
                BrowserUtils.showToastDelayed(this, "选择失败，请检查网络", 2000);
                return;
            }
            ConfigPreferences.setCurrentChoiceCity(this, city);
            // The launching intent is reused as the result, so any extras the caller sent come
            // back alongside city and district.
            Intent intent = getIntent();
            intent.putExtra("city", this.city);
            intent.putExtra("district", this.district);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes without setting a result instead of returning the last picked city.
        finishWithCity(city, true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_icon_btn:
                finishWithCity(city, true);
                break;
            case R.id.city_search_edit:
                // Tapping the box enters search mode (1); the cancel button leaves it (2), which
                // also clears the query.
                searchEdit.setCursorVisible(true);
                toggleSearchMode(1);
                break;
            case R.id.city_search_cancel:
                searchEdit.setCursorVisible(false);
                toggleSearchMode(2);
                break;
            case R.id.choice_city_locate_layout:
                locate();
                break;
        }
    }

    private void parseSearchResults(String result) {
        try {
            // An empty array posts MSG_NO_RESULT and leaves searchResults as it was; otherwise the
            // list is refilled in server order. A non-string element makes the cast throw, the
            // catch logs it, and no message is sent.
            JSONArray resultJson = new JSONArray(result);
            if (resultJson.length() == 0) {
                handler.sendEmptyMessage(MSG_NO_RESULT);
            } else {
                searchResults.clear();
                for (int i = 0; i < resultJson.length(); i++) {
                    String cityName = (String) resultJson.get(i);
                    searchResults.add(cityName);
                }
                handler.sendEmptyMessage(MSG_RESULT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Mode 1 shows the cancel button, drops the right margin and hides the hot-city grid; any
     * other value restores both 16dp margins, hides the keyboard and both result panels, and shows
     * the grid.
     */
    private void toggleSearchMode(int to) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                searchBarLayout.getLayoutParams();
        if (to == 1) {
            if (cancelButton.getVisibility() == View.GONE) {
                cancelButton.setVisibility(View.VISIBLE);
            }
            layoutParams.setMargins(BrowserUtils.dpToPx(16), 0, 0, 0);
            if (hotCityLayout.getVisibility() == View.VISIBLE) {
                hotCityLayout.setVisibility(View.GONE);
            }
        } else {
            cancelButton.setVisibility(View.GONE);
            layoutParams.setMargins(BrowserUtils.dpToPx(16), 0, BrowserUtils.dpToPx(16), 0);
            AppUtils.hideKeyboard(this);

            hotCityLayout.setVisibility(View.VISIBLE);
            searchResultLayout.setVisibility(View.GONE);
            noResultLayout.setVisibility(View.GONE);
            // Clearing the text last fires afterTextChanged with an empty string, which hides the
            // panels again and sends no search.
            searchEdit.setText("");
        }

    }


    private void initViews() {
        findViewById(R.id.back_icon_btn).setOnClickListener(this);

        searchEdit = findViewById(R.id.city_search_edit);
        searchEdit.setOnClickListener(this);
        searchEdit.addTextChangedListener(this);

        cancelButton = findViewById(R.id.city_search_cancel);
        cancelButton.setOnClickListener(this);

        searchBarLayout = findViewById(R.id.city_search_bar_layout);
        locationText = findViewById(R.id.cur_city_location);
        locateLayout = findViewById(R.id.choice_city_locate_layout);

        locateLayout.setVisibility(View.GONE);

        hotCityGrid = findViewById(R.id.hot_city_grid);
        hotCityGrid.setOnItemClickListener(hotCityClickListener);

        hotCityLayout = findViewById(R.id.hot_city_layout);
        searchResultLayout = findViewById(R.id.search_result_layout);

        noResultLayout = findViewById(R.id.no_search_result_layout);
        searchListView = findViewById(R.id.search_result_list);
        searchListView.setOnItemClickListener(searchClickListener);

        ImageView searchIcon = findViewById(R.id.search_icon);
        ImageView searchSmallIcon = findViewById(R.id.search_icon_darkbg);

        // Night mode swaps the search bar background and both search icons for their dark
        // variants.
        if (BrowserApplication.nightMode) {
            searchBarLayout.setBackgroundResource(R.drawable.search_bar_darkbg);
            searchSmallIcon.setImageResource(R.drawable.city_search_small_icon_night);
            searchIcon.setImageResource(R.drawable.city_search_icon_night);

        } else {
            searchBarLayout.setBackgroundResource(R.drawable.search_bar_bg);
            searchSmallIcon.setImageResource(R.drawable.city_search_small_icon);
            searchIcon.setImageResource(R.drawable.city_search_icon);

        }


    }


    private void initHotCities() {
        // Built after initViews, so hotCityGrid already exists when the adapter is attached.
        hotCities = new String[]{
                getString(R.string.beijing), getString(R.string.shanghai),
                getString(R.string.shenzhen), getString(R.string.guangzhou),
                getString(R.string.nanjing), getString(R.string.hangzhou),
                getString(R.string.suzhou), getString(R.string.xianggang),
                getString(R.string.aomen), getString(R.string.chengdu),
                getString(R.string.wuhan), getString(R.string.chongqing),
                getString(R.string.xian), getString(R.string.xiamen),
                getString(R.string.shenyang), getString(R.string.tianjin)};
        HotCityAdapter hotCityAdapter = new HotCityAdapter(this, hotCities);
        hotCityGrid.setAdapter(hotCityAdapter);
    }


    /**
     * Three outcomes in order: ask for location permission, send the user to turn on location
     * services, or go ahead. The permission branch is skipped once onPermissionsDenied has set the
     * stored flag, so a denial is not asked again from here.
     */
    private void locate() {
        if (BrowserUtils.isNetworkConnected(this) == null) {
            BrowserUtils.showToastDelayed(this, "选择失败，请检查网络", 2000);
            return;
        }
        //版本是6.0以上的才去请求权限
        // 权限不足，且还没有请示权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && !BrowserUtils.hasStoragePermission(this, PermissionUtils.locationPermissions)
                && !ConfigPreferences.isLocationPermission(context)) {

            // 5004：定位
            Dialog dialog = PermissionUtils.getLoadingDialog(ChoiceCityActivity.this, 5004);
            // onRequestPermissionsResult dismisses the dialog PermissionUtils reports as showing
            // once the system answers.
            dialog.show();

            // The answer arrives through onRequestPermissionsResult, which forwards it to
            // onPermissionsGranted or onPermissionsDenied.
            EasyPermissions.requestPermissions(this, "",
                    5004,
                    PermissionUtils.locationPermissions);

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !AppUtils.isLocationEnabled(this)) {
            // 未开启GPS，提示开启GPS
            showLocationSettingsDialog();

        } else {

            // With a city already picked, this returns at once, storing an empty string as the
            // current choice while the extras still carry the fields. Otherwise the row is
            // disabled and shows the in-progress text until MSG_LOCATED or MSG_LOCATE_FAILED
            // re-enables it.
            if (city != null && district != null && !city.equals("")) {
                finishWithCity("", false);
            } else {
                locateLayout.setEnabled(false);
                locationText.setText("正在定位中……");
            }

        }


    }


    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

        // Only the first granted permission is checked, against the first two location entries; a
        // match shows the in-progress text and disables the row as locate does.
        if (perms.get(0).equals(PermissionUtils.locationPermissions[0])
                || perms.get(0).equals(PermissionUtils.locationPermissions[1])) {
            locationText.setText("正在定位中……");
            locateLayout.setEnabled(false);
        }


        // Permission alone is not enough: with location services off, the settings dialog follows.
        if (!AppUtils.isLocationEnabled(this)) {
            showLocationSettingsDialog();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {

        // The stored flag makes later locate calls skip the permission request and fall through to
        // the services check.
        locationText.setText("自动精准定位，点击去开启定位权限");

        if (!ConfigPreferences.isLocationPermission(context)) {
            ConfigPreferences.setLocationPermission(context, true);
        }
    }

    private void showLocationSettingsDialog() {

        CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(this);
        builder.setType(4);

        locationDialog = builder.build();
        locationDialog.show();


        // The confirm button is found in the builder's view and wired here after the dialog is
        // shown.
        TextView okText = builder.getView().findViewById(R.id.loc_service_sure);
        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (locationDialog != null && locationDialog.isShowing()) {
                    locationDialog.dismiss();
                }

                // NEW_TASK is set because the intent is started through the stored context; if the
                // location settings screen throws ActivityNotFoundException, the same intent is
                // retried with the general settings action.
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    AppUtils.startActivitySafely(context,intent);
                } catch (ActivityNotFoundException ex) {
                    intent.setAction(Settings.ACTION_SETTINGS);
                    try {
                        AppUtils.startActivitySafely(context,intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);


        // Closes any dialog PermissionUtils still reports as showing, such as the one opened in
        // locate, before the granted or denied callbacks run.
        if (PermissionUtils.getShowingDialog() != null) {
           PermissionUtils.getShowingDialog().dismiss();
        }


        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
