/*
 * Shows which app currently opens web links, and guides the user either to make this app the
 * default or to clear another app's default. On every resume, refreshState resolves a view intent
 * for a fixed web URL and compares the resulting package with this app and with a vendor-specific
 * system package, then shows one of three panels. Each button stores its action in lastAction
 * before it opens a system screen. The next resume reads that value, shows a success or failure
 * toast and sends an event, then resets it to 0. A "from" extra of "1" makes the first resume
 * report a result as if a set had just been tried.
 */
package com.cy.browser;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cy.browser.config.AppPreferences;
import com.cy.browser.utils.AppConfig;
import com.cy.browser.utils.BrowserUtils;

import org.adblockplus.libadblockplus.R;

public class SetDefaultActivity extends RootActivity implements View.OnClickListener {

    private RelativeLayout backLayout;
    private TextView titleTv, huaweiSetBtn, oppoSetBtn, clearDefaultBtn, resetDefaultBtn;
    private LinearLayout clearDefaultLayout, setDefaultLayout, defaultSetLayout;
    private LinearLayout oppoHintLayout;
    private Context context;
    /**
     * Only the reset button sets this to 1, and nothing sets it back. While it is 1, every resume
     * that finds this app as the link handler stores 0 through setAppDefNumber.
     */
    private int pendingStep = -1;

    String categoryDefault = "android.intent.category.DEFAULT";
    String categoryBrowsable = "android.intent.category.BROWSABLE";
    String actionView = "android.intent.action.VIEW";
    /**
     * Probe URL used both to ask which app handles links and to launch the chooser.
     */
    private String defaultUrl = "http://browser.example/hwz/about/" + AppConfig.brandName + ".html";
    /**
     * Package found by the last queryDefaultBrowser call. It stays "" until a query resolves
     * something, and it keeps its old value when a later query resolves nothing.
     */
    String currentBrowserPackage = "";
    /**
     * 0 means no action pending, 1 a set was requested, 2 a clear and 3 a reset. refreshState
     * consumes it on the next resume.
     */
    private int lastAction = 0;
    /**
     * Counts resumes so that some events are sent only on the first one.
     */
    private int resumeCount = 0;
    private int fromFlag = 0;

    @Override
    public int getLayoutId() {
        return R.layout.activity_set_default;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Only the exact value "1" sets fromFlag. A missing extra or any other value leaves it at
        // 0.
        if (getIntent() != null) {
            if (getIntent().getStringExtra("from") != null) {
                if (getIntent().getStringExtra("from").equals("1")) {
                    fromFlag = 1;
                }
            }
        }

        initViews();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The counter is incremented before refreshState, so the first resume sees 1.
        resumeCount++;

        refreshState();

        String packageName = getPackageName();
        if (pendingStep == 1) {
            if (packageName.equals(currentBrowserPackage)) {
                AppPreferences.getInstance().setAppDefNumber(0L);
            }
        }


    }

    /**
     * defPackName is the package treated as "no default chosen". It is "android" by default and on
     * Oppo, a Huawei-specific package on Huawei, and "com.android.browser" on Vivo.
     */
    private void refreshState() {
        queryDefaultBrowser();
        String defPackName = "android";
        if (AppConfig.isOppoDevice()) {
            defPackName = "android";
        } else if (AppConfig.isHuaweiDevice()) {
            defPackName = "com.huawei.android.internal.app";
        } else if (AppConfig.isVivoDevice()) {
            defPackName = "com.android.browser";
        }
        oppoHintLayout.setVisibility(View.GONE);
        // Another app that is neither this app nor defPackName holds the default, so the clear
        // panel is shown. For example, "com.other.browser" lands here.
        if (!defPackName.equals(currentBrowserPackage) && !getPackageName().equals(currentBrowserPackage)) { //显示清除
            if (resumeCount == 1) {
                BrowserUtils.showMessage("default_browser_clear_default_show");
            }
            clearDefaultLayout.setVisibility(View.VISIBLE);
            setDefaultLayout.setVisibility(View.INVISIBLE);
            defaultSetLayout.setVisibility(View.INVISIBLE);
            // If a set was pending, or the screen was opened with fromFlag, and another app still
            // resolves, the set failed. Both flags are cleared so the toast appears only once.
            if (lastAction == 1 || fromFlag == 1) {
                fromFlag = 0;
                lastAction = 0;
                Toast.makeText(context, "默认浏览器设置失败，请重试", Toast.LENGTH_LONG).show();
                if (AppConfig.isVivoDevice() || AppConfig.isOppoDevice()) {
                    BrowserUtils.showMessage("default_browser_oppo_set_lose_show");
                } else {
                    BrowserUtils.showMessage("default_browser_huawei_set_lose_show");
                }
            }
        } else if (getPackageName().equals(currentBrowserPackage)) {
            clearDefaultLayout.setVisibility(View.INVISIBLE);
            setDefaultLayout.setVisibility(View.INVISIBLE);
            defaultSetLayout.setVisibility(View.VISIBLE);
            if (lastAction == 1 || fromFlag == 1) {
                fromFlag = 0;
                lastAction = 0;
                Toast.makeText(context, "默认浏览器设置成功", Toast.LENGTH_LONG).show();
                if (AppConfig.isVivoDevice() || AppConfig.isOppoDevice()) {
                    BrowserUtils.showMessage("default_browser_oppo_set_success_show");
                } else {
                    BrowserUtils.showMessage("default_browser_huawei_set_success_show");
                }
            }
        } else { //显示设置默认浏览器
            // No default is chosen. On Vivo and Oppo the hint panel replaces the set panel. Other
            // vendors send their event on every resume in this branch, not only the first.
            clearDefaultLayout.setVisibility(View.INVISIBLE);
            setDefaultLayout.setVisibility(View.VISIBLE);
            defaultSetLayout.setVisibility(View.INVISIBLE);
            if (AppConfig.isVivoDevice() || AppConfig.isOppoDevice()) {
                oppoHintLayout.setVisibility(View.VISIBLE);
                setDefaultLayout.setVisibility(View.INVISIBLE);
                if (resumeCount == 1) {
                    BrowserUtils.showMessage("default_browser_oppo_set_show");
                }
            } else {
                BrowserUtils.showMessage("default_browser_huawei_set_show");
            }

            if (lastAction == 1 || fromFlag == 1) {
                fromFlag = 0;
                lastAction = 0;
                Toast.makeText(context, "默认浏览器设置失败，请重试", Toast.LENGTH_LONG).show();
                if (AppConfig.isVivoDevice() || AppConfig.isOppoDevice()) {
                    BrowserUtils.showMessage("default_browser_oppo_set_lose_show");
                } else {
                    BrowserUtils.showMessage("default_browser_huawei_set_lose_show");
                }
            }
        }
        // The branches above reset lastAction only when it is 1, so values 2 and 3 reach this
        // point. A clear counts as failed when the clear panel is still visible, meaning another
        // app still resolves.
        if (lastAction == 2) {
            lastAction = 0;
            if (clearDefaultLayout.getVisibility() == View.VISIBLE) {
                BrowserUtils.showMessage("default_browser_clear_default_loser_show");
                Toast.makeText(context, "默认设置清除失败，请重试", Toast.LENGTH_LONG).show();
            } else {
                BrowserUtils.showMessage("default_browser_clear_default_success_show");
                Toast.makeText(context, "默认设置清除成功", Toast.LENGTH_LONG).show();
            }
        }
        // After a reset, the toast appears only when this app is no longer shown as the default.
        if (lastAction == 3) {
            lastAction = 0;
            if (defaultSetLayout.getVisibility() != View.VISIBLE) {
                Toast.makeText(context, "默认设置已清除", Toast.LENGTH_LONG).show();
            }
        }
    }


    private void initViews() {
        backLayout = (RelativeLayout) findViewById(R.id.backLay);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleTv = (TextView) findViewById(R.id.title_title_tv);
        titleTv.setText("设置默认浏览器");

        clearDefaultLayout = (LinearLayout) findViewById(R.id.clear_default_layout);
        setDefaultLayout = (LinearLayout) findViewById(R.id.set_default_layout);
        defaultSetLayout = (LinearLayout) findViewById(R.id.default_set_layout);
        oppoHintLayout = (LinearLayout) findViewById(R.id.oppo_hint_layout);
        oppoSetBtn = (TextView) findViewById(R.id.oppo_set_btn);
        oppoSetBtn.setOnClickListener(this);
        huaweiSetBtn = findViewById(R.id.huawei_set_btn);
        huaweiSetBtn.setOnClickListener(this);

        clearDefaultBtn = findViewById(R.id.clear_default_btn);
        resetDefaultBtn = findViewById(R.id.reset_default_btn);

        // Opens the system app-details screen for whichever package last resolved the probe URL.
        clearDefaultBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrowserUtils.showMessage("default_browser_clear_default_click");
                lastAction = 2;
                openAppDetails(currentBrowserPackage);
            }
        });
        resetDefaultBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingStep = 1;
                lastAction = 3;
                openAppDetails(currentBrowserPackage);
            }
        });
    }


    /**
     * Builds a VIEW intent with the DEFAULT category for defaultUrl, adding BROWSABLE except on
     * Vivo. resolveActivity with MATCH_DEFAULT_ONLY returns the user's chosen app, or the system
     * resolver when several apps match and none is chosen. A null result leaves
     * currentBrowserPackage unchanged.
     */
    private void queryDefaultBrowser() {

        PackageManager mPm = getPackageManager();
        Intent testIntent = new Intent(Intent.ACTION_VIEW);
        if (!AppConfig.isVivoDevice()) {
            testIntent.addCategory(categoryBrowsable);
        }
        testIntent.addCategory(categoryDefault);
        testIntent.setData(Uri.parse(defaultUrl));
        ResolveInfo resolveInfo = mPm.resolveActivity(testIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo != null) {
            ActivityInfo activityInfo = resolveInfo.activityInfo;
            if (activityInfo != null) {
                currentBrowserPackage = activityInfo.packageName;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Both vendor buttons send their own click event and then follow the same
        // setDefaultBrowser path.
        switch (v.getId()) {
            case R.id.oppo_set_btn:
                BrowserUtils.showMessage("default_browser_oppo_set_click");
                setDefaultBrowser();
                break;
            case R.id.huawei_set_btn:
                BrowserUtils.showMessage("default_browser_huawei_set_click");
                setDefaultBrowser();
                break;
        }
    }

    /**
     * Opens the system list of all applications. setDefaultBrowser uses this route on Vivo.
     */
    private void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_MANAGE_ALL_APPLICATIONS_SETTINGS);
        startActivity(intent);
    }

    /**
     * Starts the Settings preferred-apps screen by explicit class name. If starting it throws, for
     * example because the class does not exist on the device, the code falls back to the browser
     * chooser.
     */
    private void openPreferredSettings() {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            intent.setClassName("com.android.settings", "com.android.settings.applications.PreferredListSettings");
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
        } catch (Exception ex) {
            openBrowserChooser();
            ex.printStackTrace();
        }
    }

    /**
     * Fires the probe intent itself. When no default is set, the system shows its app chooser for
     * the URL.
     */
    private void openBrowserChooser() {

        Intent intent = new Intent();
        //跳转到系统默认浏览器选择界面
        intent.setAction(actionView);
        intent.addCategory(categoryBrowsable);
        intent.addCategory(categoryDefault);
        intent.putExtra("defaulturl", defaultUrl);
        intent.setData(Uri.parse(defaultUrl));
        startActivity(intent);
    }


    /**
     * Opens the app-details screen for package pn. When nothing has resolved yet, pn is "" and the
     * URI is just "package:".
     */
    public void openAppDetails(String pn) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + pn));
        startActivity(intent);
    }


    /**
     * lastAction is set to 1 before leaving the screen so that the resume on return reports the
     * outcome. Oppo uses the preferred-apps screen, Vivo the application list, and every other
     * device the chooser.
     */
    public void setDefaultBrowser() {
        lastAction = 1;
        if (AppConfig.isOppoDevice()) {
            openPreferredSettings();
        } else if (AppConfig.isVivoDevice()) {
            openAppSettings();
        } else {
            openBrowserChooser();
        }
    }


}
