/*
 * List page built on BaseFragment that shows the bookmarks returned by a TranscodeDao. loadItems
 * fetches them through createTranscodeDao and caches them in items. deleteItem opens the
 * NovelTranscodeManager database, builds its own TranscodeDao, removes the entry at the given
 * position from a fresh load, and reloads. applyTheme paints the container and toolbar with the
 * panel background and most other views with the accent colour.
 */
package com.cy.browser.fragment;

import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.TypedValue;

import com.cy.browser.adapter.SearchFragmentPagerAdapter;
import com.tormetra.publiccode.entity.UrlEntity;
import com.tormetra.publiccode.noveltranscode.db.NovelTranscodeManager;
import com.tormetra.publiccode.noveltranscode.db.TranscodeDao;

import java.util.ArrayList;

public class FictionBookmarkFragment extends BaseFragment {
	/**
	 * Starts as an empty list, so it is never null before the first load; a failed load still
	 * returns null to the caller.
	 */
	private ArrayList<UrlEntity> items = new ArrayList<UrlEntity>();

	private TranscodeDao dao;

	public static FictionBookmarkFragment newInstance(int position) {
		FictionBookmarkFragment fragmentFirst = new FictionBookmarkFragment();
		Bundle args = new Bundle();
		args.putInt("type", position);
		fragmentFirst.setArguments(args);
		return fragmentFirst;
	}

	@Override
	public void deleteItem(int position) {
		try {
			NovelTranscodeManager dbHelper = NovelTranscodeManager.getInstance(context);
			SQLiteDatabase database = dbHelper.getDatabase();
			// Without a database the method returns early, removing nothing and skipping the
			// reload.
			if (database == null) {
				return;
			}
			// A new TranscodeDao is made on each delete and kept in dao, replacing the previous
			// one.
			dao = new TranscodeDao(database, context);
			// The entity is taken from a fresh loadItems call, not from the cached items list. If
			// that load returns null or the position is out of range, the exception lands in the
			// catch below and nothing is removed.
			UrlEntity entity = loadItems().get(position);
			dao.remove(entity);
			reloadData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public ArrayList<UrlEntity> loadItems() {
		try {
			// Reads through createTranscodeDao, not the dao field set in deleteItem.
			items = createTranscodeDao().getBookmarks();
			return items;
		} catch (Exception e) {
			// Returns null on any failure and leaves items holding its last list.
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
	 * Applies the panel background to the container and toolbar, and the accent colour to the
	 * indicator, list, empty view, add layout and normal bar. Exceptions are only printed.
	 */
	public void applyTheme() {
		try {
			context.getResources();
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
			recyclerView.setBackgroundResource(color.resourceId);
			emptyView.setBackgroundResource(color.resourceId);
			addLayout.setBackgroundResource(color.resourceId);
			normalBar.setBackgroundResource(color.resourceId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
