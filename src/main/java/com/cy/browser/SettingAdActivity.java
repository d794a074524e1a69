/*
 * Shows the ad-blocking switch and a list of domains with their rule counts. onCreate creates the
 * DAO only when the database is available, then builds the views. loadDomains fills the list from
 * getScriptRuleCounts and sets the switch icon and panel visibility from the stored show-ad flag.
 * Tapping a domain opens the rule screen for a result, and any return reloads the counts. Toggling
 * the switch updates two stored flags, the adblock engine and an analytics event.
 */
package com.cy.browser;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cy.browser.adapter.AdBlockDomainAdapter;
import com.cy.browser.database.AdBlockDao;
import com.cy.browser.database.AdBlockDbHelper;
import com.cy.browser.entity.ScriptEntity;
import com.cy.browser.utils.ConfigPreferences;
import com.tormetra.publiccode.adapter.BaseAdapter;
import com.tormetra.publiccode.util.AnalyticsHelper;
import com.tormetra.publiccode.util.ViewUtils;

import java.util.List;

import org.adblockplus.libadblockplus.R;

public class SettingAdActivity extends RootActivity implements View.OnClickListener {

    private ImageView switchIcon;
    private RecyclerView domainRecyclerView;
    private LinearLayout emptyHint;
    private AdBlockDao adBlockDao;
    private List<ScriptEntity> domainList;
    private RelativeLayout listContainer;
    private AdBlockDomainAdapter domainAdapter;
    private ImageView adGifView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_ad;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null database leaves adBlockDao null, so loadDomains skips the query and the list
        // stays empty. List items only come from the DAO, so the item listeners use it without a
        // check.
        SQLiteDatabase db = AdBlockDbHelper.getInstance().getDatabase();
        if (db != null) {
            adBlockDao = new AdBlockDao(db, BrowserApplication.getInstance());
        }
        initViews();
    }

    private void initViews() {
        findViewById(R.id.backLay).setOnClickListener(this);
        TextView tvTitle = (TextView) findViewById(R.id.title_title_tv);
        switchIcon = (ImageView) findViewById(R.id.adbx_switch);
        domainRecyclerView = (RecyclerView) findViewById(R.id.adb_domain_list);
        emptyHint = (LinearLayout) findViewById(R.id.adb_empty_hint);
        listContainer = (RelativeLayout) findViewById(R.id.adb_list_container);
        adGifView = (ImageView) findViewById(R.id.iv_ad_gif);
        String gifUrl = "http://browser.example/hwz/images/adblock.gif";
        ViewUtils.loadImageUrl(this, gifUrl, 0, adGifView);

        domainRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        tvTitle.setText("不良广告标识过滤");

        switchIcon.setOnClickListener(this);
        domainAdapter = new AdBlockDomainAdapter(this);
        domainRecyclerView.setAdapter(domainAdapter);
        setListeners();
        loadDomains();
    }

    /**
     * domainList must be assigned before updateSwitchState runs, because that method chooses the
     * empty hint or the list based on it.
     */
    private void loadDomains() {
        if (adBlockDao != null) {
            domainList = adBlockDao.getScriptRuleCounts();
            domainAdapter.setData(domainList);
        }
        //更新开关图标
        updateSwitchState(ConfigPreferences.isShowAd(this));
    }

    /**
     * The request code is not checked. Any returning activity triggers a reload, which picks up
     * deletions made on the rule screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //重新加载数据
        loadDomains();
    }

    private void setListeners() {
        domainAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener<ScriptEntity>() {
            @Override
            public void onItemClick(ScriptEntity item, int position) {
                // SettingAdBlockRuleActivity reads these "domain" and "title" extras, and request
                // code 100 makes its close reach onActivityResult.
                Intent intent = new Intent(SettingAdActivity.this, SettingAdBlockRuleActivity.class);
                intent.putExtra("domain", item.getDomain());
                intent.putExtra("title", item.getTitle());
                startActivityForResult(intent, 100);
            }
        });
        domainAdapter.setOnSwitchChangeListener(new AdBlockDomainAdapter.OnSwitchClickListener() {
            @Override
            public void onSwitchClick(ScriptEntity item) {
                //切换该item的开关
                if (item.getSwitchtype() == 1) {
                    //关闭
                    adBlockDao.updateDomainSwitchType(item.getDomain(), 0);
                } else {
                    // switchtype 1 means the domain is on, so the value flips between 1 and 0. All
                    // counts are then re-read so the row shows the stored state.
                    adBlockDao.updateDomainSwitchType(item.getDomain(), 1);
                }
                //更新数据
                List<ScriptEntity> list = adBlockDao.getScriptRuleCounts();
                domainAdapter.setData(list);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backLay:
                finish();
                break;
            case R.id.adbx_switch:
                toggleAdBlock();
                break;
        }
    }

    private void toggleAdBlock() {
        try {
            // Flips the show-ad flag and sets the ABP engine flag to the same new state, so the
            // two stored flags stay in step.
            boolean isShowAd = ConfigPreferences.isShowAd(this);
            ConfigPreferences.setShowAd(this, !isShowAd);
            ConfigPreferences.setEnabledAbp(this, !isShowAd);
            //更新界面显示
            updateSwitchState(!isShowAd);
            // The engine is updated only when a provider exists. The event name reflects the new
            // state: a switch that was on sends "Adshielding_close".
            if (BrowserApplication.adblockProvider != null) {
                BrowserApplication.adblockProvider.getEngine().setEnabled(!isShowAd);
            }
            AnalyticsHelper.trackEvent(this, isShowAd ? "Adshielding_close" : "Adshielding_open");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /***
     * 更新开关显示状态
     * @param isShowdAd
     */
    private void updateSwitchState(boolean isShowdAd) {
        // With an empty or null list, the hint is shown and the list hidden whatever the switch
        // says. With rows and the switch on, the list shows and the hint hides. With the switch
        // off, the reverse applies. All list checks are skipped while domainRecyclerView is still
        // null.
        if (switchIcon != null) {
            switchIcon.setImageResource(isShowdAd ? R.drawable.switch_on : R.drawable.switch_off);
        }
        if (domainRecyclerView != null) {
            if (domainList == null || domainList.size() == 0) {
                ViewUtils.setVisibility(emptyHint, View.VISIBLE);
                ViewUtils.setVisibility(domainRecyclerView, View.GONE);
                listContainer.setVisibility(View.GONE);
            } else {
                ViewUtils.setVisibility(domainRecyclerView, isShowdAd ? View.VISIBLE : View.GONE);
                listContainer.setVisibility(isShowdAd ? View.VISIBLE : View.GONE);
                ViewUtils.setVisibility(emptyHint, isShowdAd ? View.GONE : View.VISIBLE);
            }
        }
    }


}
