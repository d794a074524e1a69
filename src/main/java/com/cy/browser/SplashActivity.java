package com.cy.browser;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.cy.browser.utils.AppConfig;
import com.tormetra.publiccode.UserAgreementActivity;
import com.tormetra.publiccode.util.AppConfigStore;

/**
 * Launcher. While no privacy consent is stored it opens the consent screen; once it is, it marks
 * start-up as done (AppConfig.isReady, which BrowserActivity checks) and opens BrowserActivity. An
 * incoming URL (the intent's data or its "url" extra) is handed on as the "url" extra.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        Intent next;
        if (AppConfigStore.isPrivateStartCounts(this)) {
            AppConfig.isReady = true;
            next = new Intent(this, BrowserActivity.class);
        } else {
            next = new Intent(this, UserAgreementActivity.class);
        }
        String url = null;
        Intent launch = getIntent();
        if (launch != null) {
            Uri data = launch.getData();
            url = data != null ? data.toString() : launch.getStringExtra("url");
        }
        if (!TextUtils.isEmpty(url)) {
            next.putExtra("url", url);
        }
        startActivity(next);
        finish();
    }
}
