/*
 * List page built on BaseFragment that shows recent URLs from the bookmark DAO. loadItems fetches
 * them and caches them in items, and deleteItem removes the entry at a position in that cached
 * list and then reloads. Because of that lookup, loadItems has to have run before any delete.
 * applyTheme recolours the inherited views from theme attributes.
 */
package com.cy.browser.fragment;

import android.content.res.Resources;
import android.database.sqlite.SQLiteFullException;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.Toast;

import com.cy.browser.adapter.SearchFragmentPagerAdapter;
import com.tormetra.publiccode.entity.UrlEntity;

import java.util.ArrayList;

public class HistoryFragment extends BaseFragment {
	private ArrayList<UrlEntity> items;

	/**
	 * Stores position under the "type" argument key so the framework restores it when the fragment
	 * is recreated.
	 */
	public static HistoryFragment newInstance(int position) {
		HistoryFragment fragmentFirst = new HistoryFragment();
		Bundle args = new Bundle();
		args.putInt("type", position);
		fragmentFirst.setArguments(args);
		return fragmentFirst;
	}

	@Override
	public void deleteItem(int position) {
		try {
			// Looks up the position in the list cached by the last loadItems call. A null list or
			// a bad index throws, and the exception is silently dropped by the last catch.
			createBookmarkDao().deleteTypeOneRecord(items.get(position));
			reloadData();
		} catch (SQLiteFullException e) {
			// A full database is reported to the user with a toast; other failures are ignored
			// without a reload.
			Toast.makeText(context, "存储空间已满，请及时清理", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
		}
	}

	@Override
	public ArrayList<UrlEntity> loadItems() {
		try {
			items = createBookmarkDao().getRecentUrls();
			return items;
		} catch (Exception e) {
			// Returns null on any failure and leaves items holding its previous list.
			return null;
		}
	}

	

	/**
	 * Stores the listener in the field inherited from BaseFragment.
	 */
	public void setPagerAdapter(SearchFragmentPagerAdapter.OnKeywordListener onKeywordListener) {
		this.keywordListener = onKeywordListener;
	}

	/**
	 * Uses the panel background for the container and toolbar, the accent colour for the
	 * indicator, and the list title colour for the title text. Exceptions are only printed.
	 */
	public void applyTheme() {
		try {
			Resources resources = context.getResources();
			TypedValue color = new TypedValue();
			TypedValue color2 = new TypedValue();
			TypedValue color3 = new TypedValue();
			Resources.Theme theme2 = context.getTheme();
			theme2.resolveAttribute(com.cy.browser.R.attr.accent_color, color, true);
			theme2.resolveAttribute(com.cy.browser.R.attr.panel_background, color2, true);
			theme2.resolveAttribute(com.cy.browser.R.attr.list_title_text_color, color3, true);
			container.setBackgroundResource(color2.resourceId);
			toolbar.setBackgroundResource(color2.resourceId);
			indicator.setBackgroundResource(color.resourceId);
			titleView.setTextColor(resources.getColor(color3.resourceId));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
