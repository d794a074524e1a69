/*
 * Routes each settings row tap to its own screen. Only the search engine screen is started for a
 * result, and when it comes back this screen sets its own result, which reaches its caller once
 * this screen closes. The download position screen is given the stored position as its "type"
 * extra, read fresh on every tap. The back row is wired through onClick rather than initBaseViews,
 * and the title text is set straight on the shared title bar view.
 */
package com.cy.browser;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cy.browser.utils.ConfigPreferences;

import org.adblockplus.libadblockplus.R;

/**
 * Settings screen opened from the more menu (request 88): one row per settings screen. After the
 * search engine screen it returns 99999, so the browser refreshes the home pages.
 */
public class SettingActivity extends RootActivity implements View.OnClickListener {

    /**
     * Used only to recognise the search engine screen's reply in onActivityResult; other rows are
     * started without a request code.
     */
    private static final int REQUEST_SEARCH_ENGINE = 1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.title_title_tv)).setText("设置");
        findViewById(R.id.backLay).setOnClickListener(this);
        findViewById(R.id.setting_search_engine).setOnClickListener(this);
        findViewById(R.id.setting_clear_cache).setOnClickListener(this);
        findViewById(R.id.setting_download_position).setOnClickListener(this);
        findViewById(R.id.setting_orientation).setOnClickListener(this);
        findViewById(R.id.setting_ad_block).setOnClickListener(this);
        findViewById(R.id.setting_default_browser).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.backLay) {
            finish();
        } else if (id == R.id.setting_search_engine) {
            startActivityForResult(new Intent(this, ChangeSearchEngineActivity.class), REQUEST_SEARCH_ENGINE);
        } else if (id == R.id.setting_clear_cache) {
            startActivity(new Intent(this, ClearCacheActivity.class));
        } else if (id == R.id.setting_download_position) {
            Intent intent = new Intent(this, DownloadPositionActivity.class);
            // The stored position is read at tap time, so the extra always carries the latest
            // saved value, not one cached when this screen opened.
            intent.putExtra("type", ConfigPreferences.getDownloadPosition(this));
            startActivity(intent);
        } else if (id == R.id.setting_orientation) {
            startActivity(new Intent(this, OriActivity.class));
        } else if (id == R.id.setting_ad_block) {
            startActivity(new Intent(this, SettingAdActivity.class));
        } else if (id == R.id.setting_default_browser) {
            startActivity(new Intent(this, SetDefaultActivity.class));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode and data are not looked at, so even a search engine screen closed with back
        // still leads to 99999. setResult only records the value; the caller sees it after this
        // activity finishes.
        if (requestCode == REQUEST_SEARCH_ENGINE) {
            setResult(99999);
        }
    }
}
