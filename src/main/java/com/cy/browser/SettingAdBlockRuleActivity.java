/*
 * Lists the stored ad rules for one domain, passed in by extras, and lets the user delete them one
 * at a time. initViews loads the rules once with getScriptsByDomain(domain, false). loadRules
 * passes them to the adapter and installs a delete handler. Each delete first removes the rule
 * from the database; only on success is the row removed and a toast shown. When the last rule is
 * gone the screen closes, and the domain list reloads its counts on return.
 */
package com.cy.browser;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cy.browser.adapter.AdBlockRuleAdapter;
import com.cy.browser.database.AdBlockDao;
import com.cy.browser.database.AdBlockDbHelper;
import com.cy.browser.entity.ScriptEntity;
import com.cy.browser.utils.BrowserUtils;
import com.tormetra.publiccode.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.adblockplus.libadblockplus.R;

public class SettingAdBlockRuleActivity extends RootActivity implements View.OnClickListener {
    private RecyclerView ruleList;
    private TextView domainTv;
    private AdBlockDao adBlockDao;
    private List<ScriptEntity> rules;
    private AdBlockRuleAdapter ruleAdapter;
    private TextView ruleTitleTv;

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting_ad_block_rule;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SQLiteDatabase db = AdBlockDbHelper.getInstance().getDatabase();
        if (db != null) {
            adBlockDao = new AdBlockDao(db, BrowserApplication.getInstance());
        }
        initViews();
    }

    private void initViews() {
        findViewById(R.id.backLay).setOnClickListener(this);
        TextView tvTitle = (TextView) findViewById(R.id.title_title_tv);
        domainTv = (TextView) findViewById(R.id.adbr_domain_name);
        ruleTitleTv = (TextView) findViewById(R.id.tv_title);
        ruleList = (RecyclerView) findViewById(R.id.adbr_list);
        ruleList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        tvTitle.setText("标识广告管理");
        // These extras are set by SettingAdActivity. If either is missing, the value is null and
        // is passed on as is.
        String domain = getIntent().getStringExtra("domain");
        String title = getIntent().getStringExtra("title");
        ViewUtils.setText(domainTv, domain);
        ViewUtils.setText(ruleTitleTv, title);
        ruleAdapter = new AdBlockRuleAdapter(this);
        ruleList.setAdapter(ruleAdapter);
        // A missing database leaves adBlockDao null, so the list is shown empty.
        rules = adBlockDao != null ? adBlockDao.getScriptsByDomain(domain, false) : new ArrayList<ScriptEntity>();
        loadRules();
    }

    /**
     * Only SettingAdActivity opens this screen, and the domain list is not empty there only when
     * the DAO exists, so the handler uses adBlockDao directly.
     */
    private void loadRules() {
        ruleAdapter.setData(rules);
        ruleAdapter.setOnDeleteClickListener(new AdBlockRuleAdapter.OnDeleteClickListener() {
            @Override
            public void onDelete(ScriptEntity item) {
                // The row is removed only after the database reports a successful delete, so the
                // list matches stored data. A failed delete leaves the row in place.
                boolean isDeleteSuccess = adBlockDao.deleteScript(item.getId());
                if (isDeleteSuccess) {
                    //删除成功
                    ruleAdapter.removeItem(item);
                    BrowserUtils.showCustomToast(SettingAdBlockRuleActivity.this, "删除成功");
                    //判定数据是否为空，如果为空，关闭当前页面
                    if (ruleAdapter.getItemCount() == 0) {
                        finish();
                    }
                } else {
                    BrowserUtils.showCustomToast(SettingAdBlockRuleActivity.this, "删除失败");
                }
            }

        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backLay:
                finish();
                break;
        }
    }
}
