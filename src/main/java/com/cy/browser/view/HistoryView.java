/*
 * Keeps the matching records in items, fills it from AdBlockDao.searchRecords on each search call,
 * and draws it through an inner adapter that reads the same list. search also sets the list's
 * visibility and asks the PhoneBrowserUi to reattach it when there are matches; a tap removes it
 * through the UI and opens the row's address.
 */
package com.cy.browser.view;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cy.browser.core.controller.PhoneBrowserUi;
import com.cy.browser.database.AdBlockDao;
import com.cy.browser.database.AdBlockDbHelper;
import com.tormetra.publiccode.entity.UrlEntity;
import com.tormetra.publiccode.util.AppUtils;

import java.util.ArrayList;

/**
 * The history suggestions under the address bar while an address is typed: visited and saved
 * pages whose address or title contain the text. The list puts itself on the screen when it has
 * matches; a tap opens the page.
 */
public class HistoryView extends ListView {
    private final Activity activity;
    private final PhoneBrowserUi ui;
    private final ArrayList<UrlEntity> items = new ArrayList<>();
    private final HistoryAdapter adapter = new HistoryAdapter();

    public HistoryView(Activity activity, PhoneBrowserUi ui) {
        super(activity);
        this.activity = activity;
        this.ui = ui;
        setBackgroundColor(Color.WHITE);
        setAdapter(adapter);
        setOnItemClickListener((parent, view, position, id) -> {
            // The address is read before the view is removed; the position indexes items directly
            // because no header rows are added.
            String url = items.get(position).getUrl();
            ui.removeHistoryView();
            ui.openUrl(url);
        });
    }

    public void search(String text) {
        // Cleared first, so empty text or a missing database leaves no rows and the list hides.
        items.clear();
        SQLiteDatabase db = AdBlockDbHelper.getInstance().getDatabase();
        if (db != null && !TextUtils.isEmpty(text)) {
            items.addAll(new AdBlockDao(db, activity).searchRecords(text));
        }
        // The adapter is told before the visibility changes, so a shown list already holds the new
        // rows.
        adapter.notifyDataSetChanged();
        if (items.isEmpty()) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
            ui.reattachHistoryView();
        }
    }

    private class HistoryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position; rows have no stable ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row;
            // A recycled row is reused as is; its children are the title at index 0 and the
            // address at index 1, in the order they are added below.
            if (convertView instanceof LinearLayout) {
                row = (LinearLayout) convertView;
            } else {
                row = new LinearLayout(activity);
                row.setOrientation(LinearLayout.VERTICAL);
                // 12 dp of side padding, half of it above and below.
                int pad = AppUtils.dpToPx(activity, 12);
                row.setPadding(pad, pad / 2, pad, pad / 2);
                TextView title = new TextView(activity);
                title.setSingleLine(true);
                title.setTextColor(0xFF333333);
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                TextView url = new TextView(activity);
                url.setSingleLine(true);
                url.setTextColor(0xFF999999);
                url.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                row.addView(title);
                row.addView(url);
            }
            UrlEntity entity = items.get(position);
            ((TextView) row.getChildAt(0)).setText(entity.getTitle());
            ((TextView) row.getChildAt(1)).setText(entity.getUrl());
            return row;
        }
    }
}
