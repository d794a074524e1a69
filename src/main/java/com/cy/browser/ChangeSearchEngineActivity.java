/*
 * Lets the user pick one of two search engines and shows the current choice. refreshSelection
 * decides from the saved default search URL which row gets the check mark and the highlight color.
 * A tap on a row saves that engine's URL as the default, sets the engine-changed flag and updates
 * the views directly, without reading the URL again. The color of the unselected row depends on
 * BrowserApplication.nightMode.
 */
package com.cy.browser;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cy.browser.config.AppPreferences;

import org.adblockplus.libadblockplus.R;

public class ChangeSearchEngineActivity extends RootActivity implements View.OnClickListener {
    private TextView baiduText;
    private ImageView baiduiv;
    private ImageView sougoiv;
    private TextView sougoutext;

    @Override
    public int getLayoutId() {
        return R.layout.activity_change_browser_engine;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        refreshSelection();
    }

    private void initViews() {
        RelativeLayout backLay = (RelativeLayout) findViewById(R.id.backLay);
        RelativeLayout baiduLay = (RelativeLayout) findViewById(R.id.baidu_sel_lay);
        RelativeLayout sougouLay = (RelativeLayout) findViewById(R.id.sg_sel_lay);
        this.baiduiv = (ImageView) findViewById(R.id.baidu_sel_imgv);
        this.sougoiv = (ImageView) findViewById(R.id.sg_sel_imgv);
        baiduLay.setOnClickListener(this);
        sougouLay.setOnClickListener(this);
        backLay.setOnClickListener(this);
        this.baiduText = (TextView) findViewById(R.id.baidu_tv);
        this.sougoutext = (TextView) findViewById(R.id.sg_tv);
        ((TextView) findViewById(R.id.title_title_tv)).setText("搜索引擎");
    }

    /**
     * Any saved URL containing "baidu.com" shows the Baidu row as selected. Every other URL,
     * including an empty one, shows the Sogou row.
     */
    private void refreshSelection() {
        String searchUrl = AppPreferences.getInstance().getDefaultSearchUrl(this);
        if (searchUrl.contains("baidu.com")) {
            // 0 is View.VISIBLE and 8 is View.GONE, so exactly one check mark shows.
            this.baiduiv.setVisibility(0);
            this.sougoiv.setVisibility(8);
            this.baiduText.setTextColor(getResources().getColor(R.color.text_select));
            // The night flag is read only when this runs or a row is tapped, so text already shown
            // keeps its color if the mode changes in between.
            if (BrowserApplication.nightMode) {
                this.sougoutext.setTextColor(getResources().getColor(R.color.tv_night));
                return;
            } else {
                this.sougoutext.setTextColor(getResources().getColor(R.color.text_normal));
                return;
            }
        }
        this.baiduiv.setVisibility(8);
        this.sougoiv.setVisibility(0);
        this.sougoutext.setTextColor(getResources().getColor(R.color.text_select));
        if (BrowserApplication.nightMode) {
            this.baiduText.setTextColor(getResources().getColor(R.color.tv_night));
        } else {
            this.baiduText.setTextColor(getResources().getColor(R.color.text_normal));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.backLay) {
            finish();
        } else if (id == R.id.baidu_sel_lay) {
            // Saves the full Baidu URL from AppPreferences. On the next open, refreshSelection
            // tests this stored URL, not which row was tapped.
            AppPreferences.getInstance().setDefaultSearchUrl(this, AppPreferences.getInstance().getBaiduSearchUrl(this));
            // Records that the user picked an engine here, as opposed to keeping the default.
            AppPreferences.getInstance().hasChangedSearchEngine(this, true);
            this.baiduiv.setVisibility(0);
            this.sougoiv.setVisibility(8);
            this.baiduText.setTextColor(getResources().getColor(R.color.text_select));
            if (BrowserApplication.nightMode) {
                this.sougoutext.setTextColor(getResources().getColor(R.color.tv_night));
            } else {
                this.sougoutext.setTextColor(getResources().getColor(R.color.text_normal));
            }
        } else if (id == R.id.sg_sel_lay) {
            // Same steps as the Baidu branch, with the rows swapped.
            AppPreferences.getInstance().setDefaultSearchUrl(this, AppPreferences.getInstance().getSogouSearchUrl(this));
            AppPreferences.getInstance().hasChangedSearchEngine(this, true);
            this.baiduiv.setVisibility(8);
            this.sougoiv.setVisibility(0);
            this.sougoutext.setTextColor(getResources().getColor(R.color.text_select));
            if (BrowserApplication.nightMode) {
                this.baiduText.setTextColor(getResources().getColor(R.color.tv_night));
            } else {
                this.baiduText.setTextColor(getResources().getColor(R.color.text_normal));
            }
        }
    }
}
