/*
 * Shows the played videos read from the shared database through VideoHistoryStore. Tapping one
 * reopens its page in BrowserActivity, and the list can be cleared after confirmation. onCreate
 * wires the views, loads the list once into VideoHistoryAdapter and sets the empty view.
 * confirmClearHistory deletes each listed entry from the store by page URL and then empties the
 * adapter.
 */
package com.cy.browser;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cy.browser.adapter.VideoHistoryAdapter;
import com.cy.browser.view.dialog.ConfirmDialog;
import com.cy.browser.webViewVideo.WebVideBean;
import com.cy.browser.database.AdBlockDbHelper;
import com.cy.browser.webViewVideo.VideoHistoryStore;
import com.tormetra.publiccode.adapter.BaseAdapter;
import com.tormetra.publiccode.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.adblockplus.libadblockplus.R;

/**
 * 视频历史记录
 */
public class VideoHistoryActivity extends RootActivity implements View.OnClickListener {

    /**
     * Visible when the list is empty, either at load or after clearing.
     */
    private LinearLayout emptyLayout;

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_history;
    }

    private VideoHistoryAdapter historyAdapter;

    /**
     * Finishes this screen after opening the page, so back does not return to the history.
     */
    private void openPage(String url) {
        Intent intent = new Intent(this, BrowserActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backLay:
                finish();
                break;
            case R.id.clear_history_btn:
                confirmClearHistory();
                break;
        }
    }

    /**
     * Created in onCreate over the shared AdBlockDbHelper database; confirmClearHistory does
     * nothing while it is null.
     */
    private VideoHistoryStore historyDao;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = (TextView) findViewById(R.id.title_title_tv);
        RelativeLayout backBtn = findViewById(R.id.backLay);
        ViewUtils.setText(title, getString(R.string.video_history_title));
        ViewUtils.setVisibility(backBtn, View.VISIBLE);
        RecyclerView recyclerView = findViewById(R.id.recycler_view_list);
        Button clearBtn = findViewById(R.id.clear_history_btn);
        emptyLayout = findViewById(R.id.empty_layout);
        backBtn.setOnClickListener(this);
        clearBtn.setOnClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(layoutManager);
        historyAdapter = new VideoHistoryAdapter(this);
        recyclerView.setAdapter(historyAdapter);
        SQLiteDatabase db = AdBlockDbHelper.getInstance().getDatabase();
        historyDao = new VideoHistoryStore(db, this);
        // Read once at creation; onResume does not reload it.
        ArrayList<WebVideBean> historyList = historyDao.getPlayedVideos();
        // A size of 0 shows the empty layout instead of the list.
        emptyLayout.setVisibility(historyList.size() == 0 ? View.VISIBLE : View.GONE);
        historyAdapter.setData(historyList);
        historyAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener<WebVideBean>() {
            @Override
            public void onItemClick(WebVideBean item, int position) {
                String url = item.getPageUrl();
                openPage(url);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * 确认是否清空历史记录
     */
    public void confirmClearHistory() {
        ConfirmDialog confirmDialog = new ConfirmDialog(this, new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onConfirm() {
                if (historyDao == null) {
                    return;
                }
                try {
                    // Deletes by page URL each item the adapter shows. An exception stops the
                    // loop, skips clearing the adapter and leaves the remaining rows in place.
                    List<WebVideBean> dataList = historyAdapter.getData();
                    for (int i = 0; i < dataList.size(); i++) {
                        historyDao.deleteVideo(dataList.get(i).getPageUrl());
                    }
                    historyAdapter.clear();
                    ViewUtils.setVisibility(emptyLayout, View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {

            }
        }, R.style.confirm_dialog_theme);
        // Cancel does nothing, and the dialog can also be dismissed with back.
        confirmDialog.setContent(getString(R.string.video_history_clear_confirm));
        confirmDialog.setCancelText("取消");
        confirmDialog.setConfirmText("确认");
        confirmDialog.setCancelable(true);
        confirmDialog.show();
        confirmDialog.initWindow();
    }
}
