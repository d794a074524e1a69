package com.tormetra.publiccode;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.cy.browser.BrowserActivity;
import com.cy.browser.BrowserApplication;
import com.cy.browser.utils.AppConfig;
import com.tormetra.publiccode.util.AppConfigStore;

/**
 * Privacy consent screen shown by SplashActivity while no consent is stored. Agreeing stores the
 * consent (read back by AppConfigStore.isPrivateStartCounts at the next start), runs the SDK set-up
 * that waits for it (BrowserApplication.initAnalytics), marks start-up as done and goes on to
 * BrowserActivity with the "url" extra it was given. Disagreeing closes the screen and so the app.
 */
public class UserAgreementActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreement);
        findViewById(R.id.agreement_agree).setOnClickListener(v -> agree());
        findViewById(R.id.agreement_disagree).setOnClickListener(v -> finish());
    }

    private void agree() {
        AppConfigStore.setPrivateStartCounts(this, true);
        BrowserApplication.getInstance().initAnalytics();
        AppConfig.isReady = true;
        Intent intent = new Intent(this, BrowserActivity.class);
        String url = getIntent().getStringExtra("url");
        if (!TextUtils.isEmpty(url)) {
            intent.putExtra("url", url);
        }
        startActivity(intent);
        finish();
    }
}
