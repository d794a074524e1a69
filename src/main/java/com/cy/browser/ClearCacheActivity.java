/*
 * Lets the user choose which of four kinds of browsing data to clear, and clears them when the
 * bottom button is pressed. The choices live in selections as "1"/"0" strings indexed history,
 * saved data, cache, web storage, and imageViews holds the matching check icons in that order.
 * loadSelections restores the choices from preferences on create, updateCheckbox keeps icons,
 * values and the clear button state in step, and saveSelections writes them back in each onPause.
 * A switch on the same screen flips a separate no-notice preference.
 */
package com.cy.browser;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebStorage;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cy.browser.database.AdBlockDao;
import com.cy.browser.database.AdBlockDbHelper;
import com.cy.browser.utils.AppState;
import com.cy.browser.utils.CacheCleaner;
import com.cy.browser.utils.ConfigPreferences;

import org.adblockplus.libadblockplus.R;

public class ClearCacheActivity extends RootActivity implements View.OnClickListener {

    private ImageView nightModeSwitch;

    private ImageView firstCheck;
    private ImageView secondCheck;
    private ImageView thirdCheck;
    private ImageView fourthCheck;
    private ImageView imageViews[];

    private RelativeLayout clearButton;
    private TextView clearButtonLabel;
    private AdBlockDao cacheCleaner;

    /**
     * Defaults when nothing is stored: history and saved data selected, cache and web storage not.
     */
    private String[] selections = {"1", "1", "0", "0"};

    @Override
    public int getLayoutId() {
        return R.layout.activity_clear_cache;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
        loadSelections();

    }

    private void toggleNightMode() {
        // The icon is redrawn from the saved preference rather than from the switch's own state.
        ConfigPreferences.setNoNotice(this, !ConfigPreferences.isNoNotice(this));
        updateNightIcon(nightModeSwitch, ConfigPreferences.isNoNotice(this));
    }


    private void initViews() {
        findViewById(R.id.backLay).setOnClickListener(this);
        ((TextView) findViewById(R.id.title_title_tv)).setText("清除浏览数据");
        RelativeLayout clearHistoryButton = findViewById(R.id.clear_history_button);
        RelativeLayout clearDatasButton = findViewById(R.id.clear_saved_data_button);
        RelativeLayout clearCacheButton = findViewById(R.id.clear_cache_button);
        RelativeLayout clearStorageButton = findViewById(R.id.clear_storage_button);

        secondCheck = findViewById(R.id.clear_history_check);
        thirdCheck = findViewById(R.id.clear_saved_datas_check);
        firstCheck = findViewById(R.id.clear_cache_check);
        fourthCheck = findViewById(R.id.clear_web_storage_check);

        clearButton = findViewById(R.id.clear_cache_bottom_button);
        clearButtonLabel = findViewById(R.id.clear_cache_button_label);


        // Order follows selections, not the view names: index 0 is the history check, index 2 the
        // cache check.
        imageViews = new ImageView[]{secondCheck, thirdCheck, firstCheck, fourthCheck};
        clearHistoryButton.setOnClickListener(this);
        clearDatasButton.setOnClickListener(this);
        clearCacheButton.setOnClickListener(this);
        clearStorageButton.setOnClickListener(this);

        SQLiteDatabase db = AdBlockDbHelper.getInstance().getDatabase();
        if (db != null) {
            // Left null when the database is not open, in which case clearHistory does nothing.
            cacheCleaner = new AdBlockDao(db, this);
        }


        nightModeSwitch = findViewById(R.id.edit_border_night_switch);
        nightModeSwitch.setOnClickListener(this);

    }


    private void loadSelections() {
        String selectionString = ConfigPreferences.getClearCacheType(this);
        if (!selectionString.isEmpty()) {
            // A five-character string holds three entries, e.g. "1,0,1"; appending ",0" gives
            // "1,0,1,0" with web storage unselected.
            if (selectionString.length() == 5) {
                selectionString += ",0";
            }
            selections = selectionString.split(",");
        }

        for (int i = 0; i < selections.length; i++) {
            // Force "1" only paints each icon from its stored value; the clear button state is set
            // on the last index, once all four are known.
            updateCheckbox(imageViews[i], i, "1");
        }


        updateNightIcon(nightModeSwitch, ConfigPreferences.isNoNotice(this));


    }

    private void updateNightIcon(ImageView view, boolean isNight) {

        if (view != null) {
            view.setImageResource(isNight ? R.drawable.switch_on: R.drawable.switch_off);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.edit_border_night_switch:
                toggleNightMode();
                break;
            case R.id.backLay:
                finish();
                break;
            case R.id.clear_history_button:
                // Force "0" flips the entry; each row passes the index that matches its place in
                // imageViews.
                updateCheckbox(secondCheck, 0, "0");

                break;
            case R.id.clear_saved_data_button:
                updateCheckbox(thirdCheck, 1, "0");

                break;
            case R.id.clear_cache_button:
                updateCheckbox(firstCheck, 2, "0");
                break;
            case R.id.clear_storage_button:
                updateCheckbox(fourthCheck, 3, "0");
                break;
            case R.id.clear_cache_bottom_button:
                clearSelectedData();
                break;
        }
    }

    private void clearSelectedData() {
        if ("1".equals(selections[0])) clearHistory();
        if ("1".equals(selections[1])) clearSavedData();
        if ("1".equals(selections[2])) clearCacheFiles();
        if ("1".equals(selections[3])) clearWebStorage();
        // The toast follows once the steps return; every step except clearHistory catches and logs
        // its own exceptions.
        Toast.makeText(this, "清除成功", Toast.LENGTH_LONG).show();

    }

    /**
     * With force "0" the entry toggles: "0" becomes "1" with the check on, "1" becomes "0". With
     * force "1" the value is kept and only the icon is set. After a toggle, or at the last index
     * during loading, the scan enables the red clear button at the first "1", or greys it and
     * drops its listener when all four are "0".
     */
    private void updateCheckbox(ImageView iv, int index, String force) {
        if (force.equals(selections[index])) {
            iv.setBackgroundResource(R.drawable.check_on_night);
            selections[index] = "1";
        } else {
            iv.setBackgroundResource(R.drawable.check_off_night);
            selections[index] = "0";
        }
        if ("0".equals(force) || ("1".equals(force) && index == selections.length - 1)) {
            for (int i = 0; i < selections.length; i++) {
                if ("1".equals(selections[i])) {
                    clearButtonLabel.setTextColor(Color.parseColor("#ff5050"));
                    if (BrowserApplication.nightMode) {
                        clearButton.setBackgroundResource(R.drawable.clear_button_bg_night);
                    } else {
                        clearButton.setBackgroundResource(R.drawable.clear_button_bg);
                    }
                    clearButton.setOnClickListener(this);
                    break;
                } else if ("0".equals(selections[i]) && i == selections.length - 1) {
                    clearButtonLabel.setTextColor(Color.parseColor("#7d6b6b"));
                    clearButton.setBackgroundColor(Color.parseColor("#e8e8e8"));
                    clearButton.setOnClickListener(null);
                }
            }
        }
    }

    /**
     * 清除WebStorage 缓存
     */
    private void clearWebStorage() {
        try {

            // Clearing web storage also clears the cache files, so picking both clears the cache
            // twice.
            WebStorage.getInstance().deleteAllData();
            AppState.getInstance().getCallback().clearWebData();
            CacheCleaner.clearCache(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void clearCacheFiles() {
        try {
            CacheCleaner.clearCache(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void clearSavedData() {
        try {
            AppState.getInstance().getCallback().clearSavedData();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void clearHistory() {

        if (cacheCleaner == null) return;
        // Only records of type 1 are deleted through the DAO.
        cacheCleaner.deleteRecordsByType(1);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Saving here keeps the choices even when the screen is left without clearing anything.
        saveSelections();
    }

    private void saveSelections() {
        // Any value other than "0" is written as "1"; {"1","0","0","1"} becomes "1,0,0,1" once the
        // trailing comma is cut.
        String out = "";
        for (int i = 0; i < selections.length; i++) {
            if ("0".equals(selections[i])) {
                out += "0" + ",";
            } else {
                out += "1" + ",";
            }

        }
        out = out.substring(0, out.length() - 1);
        ConfigPreferences.setClearCacheType(this, out);
    }
}
