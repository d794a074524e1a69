/*
 * List page built on BaseFragment that shows the entries under parent id 0 from the bookmark DAO.
 * loadItems reads them through createBookmarkDao and caches them in items. deleteItem removes the
 * entry at a list position from that cached list, then reloads. Because deleteItem indexes items,
 * loadItems has to have run first. applyTheme recolours the inherited views from theme attributes.
 */
package com.cy.browser.fragment;

import android.content.res.Resources;
import android.database.sqlite.SQLiteFullException;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.Toast;

import com.cy.browser.adapter.SearchFragmentPagerAdapter;
import com.cy.browser.utils.ConfigPreferences;
import com.cy.browser.utils.SyncManager;
import com.tormetra.publiccode.entity.UrlEntity;
import com.tormetra.publiccode.util.AnalyticsHelper;

import java.util.ArrayList;

public class BookmarkFragment extends BaseFragment {
	private ArrayList<UrlEntity> items;

	/**
	 * Stores position under the "type" argument key; arguments set this way are restored by the
	 * framework when the fragment is recreated.
	 */
	public static BookmarkFragment newInstance(int position) {
		BookmarkFragment fragmentFirst = new BookmarkFragment();
		Bundle args = new Bundle();
		args.putInt("type", position);
		fragmentFirst.setArguments(args);


		return fragmentFirst;
	}

	@Override
	public void deleteItem(int position) {
		try {
			// The position is looked up in the list cached by the last loadItems call. An
			// out-of-range position or a null list throws, and the exception is silently dropped
			// by the last catch below.
			createBookmarkDao().deleteRecordByUrl(items.get(position));
			reloadData();
			// With a login type other than 0 stored, marks the bookmarks as changed since the last sync.
			if (ConfigPreferences.getUserLoginType(context) != 0) {
                SyncManager.getInstance().setSynced(false);
            }
		} catch (SQLiteFullException e) {
			// A full database is reported to the user with a toast; any other failure is ignored,
			// and no reload happens.
			Toast.makeText(context, "存储空间已满，请及时清理", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
		}

	}

	@Override
	public ArrayList<UrlEntity> loadItems() {
		try {
			// The 0L argument selects the entries whose parent id is 0.
			items = createBookmarkDao().getUrlsByParentId(0L);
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
	 * Resolves three theme attributes. The panel background goes to the container and toolbar, the
	 * accent colour to the indicator, and the list title colour to the title text. Failures are
	 * printed and reported through AnalyticsHelper.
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
			AnalyticsHelper.reportException(context, e);
		}
	}
}
