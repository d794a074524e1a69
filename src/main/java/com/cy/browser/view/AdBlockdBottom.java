/*
 * Bottom panel for turning an element marked in a BrowserWebView into an ad-blocking rule. The
 * user can close it, tap the body to call adjustArea, toggle a preview, or confirm the block.
 * Clicks on the panel and its four children all go to one onClick switch keyed on view id. Three
 * flags record which optional actions happened, and reportAndReset sends one analytics event for
 * each raised flag and clears it when the panel is closed or the rule is confirmed.
 */
package com.cy.browser.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormetra.publiccode.net.http.HttpClient2;
import com.tormetra.publiccode.util.SearchUrlHandler;
import com.tormetra.publiccode.util.AnalyticsHelper;
import com.tormetra.publiccode.util.ViewUtils;

import java.net.URLEncoder;

import org.adblockplus.libadblockplus.R;

public class AdBlockdBottom extends RelativeLayout implements View.OnClickListener {
    private Context context;
    private RelativeLayout closeLayout;
    private RelativeLayout contentLayout;
    private TextView previewButton;
    private TextView blockButton;
    private TextView titleText;
    private BrowserWebView webView;

    /**
     * These flags are set by body taps and preview toggles and are read and cleared only in
     * reportAndReset, so each event goes out at most once per close or confirm, however many taps
     * came before.
     */
    boolean nextFloorClicked = false;
    boolean previewClicked = false;
    boolean revokeClicked = false;

    public AdBlockdBottom(Context context, BrowserWebView webView) {
        super(context);
        this.context = context;
        this.webView = webView;
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.layout_adblock_bottom, this);
        closeLayout = (RelativeLayout) findViewById(R.id.rl_close);
        contentLayout = (RelativeLayout) findViewById(R.id.rl_body_content);
        previewButton = (TextView) findViewById(R.id.tv_preview);
        blockButton = (TextView) findViewById(R.id.tv_sure);
        titleText = (TextView) findViewById(R.id.tv_title);
        // Setting a click listener makes the panel itself clickable, so touches on its background
        // are consumed here instead of passing through to the views behind it.
        setOnClickListener(this);
        closeLayout.setOnClickListener(this);
        contentLayout.setOnClickListener(this);
        previewButton.setOnClickListener(this);
        blockButton.setOnClickListener(this);
    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.rl_close:
                ViewUtils.setVisibility(this, GONE);
                webView.cancelMarkedElement();
                AnalyticsHelper.trackEvent(context, "Ad_shielding_close");
                reportAndReset();
                break;
            case R.id.rl_body_content:
                webView.adjustArea();
                nextFloorClicked = true;

                break;
            // The button's own text holds the preview state: the initial label means preview is
            // off and the undo label means it is on. Text that matches neither label leaves
            // everything unchanged.
            case R.id.tv_preview:
                //初始态预览，点击即变为撤销
                if (previewButton.getText().equals("预览标识")) {
                    ViewUtils.setText(previewButton, "撤销预览");
                    ViewUtils.setVisibility(contentLayout, GONE);
                    ViewUtils.setVisibility(titleText, GONE);
                    // The title and body stay hidden while previewing; this call is undone by
                    // sendPreviewView(false) in the undo branch below.
                    webView.sendPreviewView(true);
                    previewClicked = true;
                    //预览后，点击撤销恢复初始态
                } else if (previewButton.getText().equals("撤销预览")) {
                    ViewUtils.setText(previewButton, "预览标识");
                    ViewUtils.setVisibility(contentLayout, VISIBLE);
                    ViewUtils.setVisibility(titleText, VISIBLE);
                    webView.sendPreviewView(false);
                    revokeClicked = true;
                }
                break;

            // On confirm, the rule is generated and the panel hidden before the flags are reported
            // and the upload is sent. A failure in the upload is only printed and does not undo
            // the block.
            case R.id.tv_sure:
                webView.generateRuleElement();
                ViewUtils.setVisibility(this, GONE);
                AnalyticsHelper.trackEvent(context, "Ad_shielding_shielded");
                reportAndReset();

                // 上报
                try {
                    webView.evaluateScript("toApp.uploadAdInfo(1, 0, navigator.userAgent, document.URL);");

                    // The page URL is URL-encoded as UTF-8 and appended as the url parameter to
                    // the report URL; any exception from encoding or the request is caught below.
                    HttpClient2.getString(context, SearchUrlHandler.buildReportUrl(context, "userblockad") + "&url=" + URLEncoder.encode(webView.getUrl(),"utf-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                }


                break;
        }
    }

    /**
     * Only the close and confirm branches call this, so body taps and previews on their own report
     * nothing until the panel is dismissed. Each flag yields one event and is then reset to false
     * for the next session.
     */
    void reportAndReset() {
        if (nextFloorClicked) {
            nextFloorClicked = false;
            AnalyticsHelper.trackEvent(context, "Ad_shielding_nextfloor");
        }

        if (previewClicked) {
            previewClicked = false;
            AnalyticsHelper.trackEvent(context, "Ad_shielding_preview");
        }

        if (revokeClicked) {
            revokeClicked = false;
            AnalyticsHelper.trackEvent(context, "Ad_shielding_revoke");
        }
    }
}
