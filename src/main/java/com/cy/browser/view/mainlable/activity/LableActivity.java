/*
 * Lets the user rearrange a paged grid of label entries read from the database, with one indicator
 * dot per page, and on confirm writes the list back and returns the page being viewed. onCreate
 * reads the start page and the per-page capacity from the intent, then loadData fills the working
 * list and a second baseline list before initViews hands the working list to the adapter, so that
 * order must hold. On confirm, URLs are compared position by position against the baseline and a
 * lasting "ischanged" flag is stored in shared preferences before the stored labels are replaced.
 */
package com.cy.browser.view.mainlable.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cy.browser.BrowserApplication;
import com.cy.browser.R;
import com.cy.browser.RootActivity;
import com.cy.browser.database.AdBlockDao;
import com.cy.browser.database.AdBlockDbHelper;
import com.cy.browser.entity.FolderEntity;
import com.cy.browser.listener.OnAddPageListener;
import com.cy.browser.listener.OnEditModeListener;
import com.cy.browser.listener.OnPageChangedListener;
import com.cy.browser.utils.BrowserUtils;
import com.cy.browser.view.mainlable.wight.ScrollLayout;
import com.cy.browser.view.nav.adapter.ItemListAdapter;

import java.util.ArrayList;

/**
 * 编辑页面
 *
 */
@SuppressLint("HandlerLeak")
public class LableActivity extends RootActivity implements
		OnPageChangedListener, OnAddPageListener,OnEditModeListener,View.OnClickListener {

	private ScrollLayout pageLayout;
	private LinearLayout indicatorLayout;
	private Button confirmButton;

	/**
	 * pageCount is the number of pages the items fill; maxCount is how many items fit on one page,
	 * taken from the "size" extra.
	 */
	private int pageCount;
	private int maxCount;

	/**
	 * items is the list the adapter edits; savedItems comes from a second read and is only used as
	 * the baseline on confirm.
	 */
	private ArrayList<FolderEntity> items;
	private ArrayList<FolderEntity> savedItems;
	private ItemListAdapter adapter;
	private AdBlockDao pageDao;
	private SharedPreferences prefs;
	private boolean changed;
	private String startIndex;

	/**
	 * Set when a removal leaves a single page, so the next added page rebuilds the dots for every
	 * page instead of adding just one.
	 */
	private boolean pendingRefresh = false;
	/**
	 * Set by getLayoutId; initViews reads it to pick six or four columns.
	 */
	private boolean wideScreen = false;

	private void initViews() {
		pageLayout = (ScrollLayout) findViewById(R.id.myscrolllayout);
		indicatorLayout = (LinearLayout) findViewById(R.id.indicator);
		confirmButton = (Button) findViewById(R.id.button_confirm);
		confirmButton.setOnClickListener(this);
		adapter = new ItemListAdapter(this, items,pageDao);

		pageLayout.setOnAddPage(this);
		pageLayout.setOnPageChangedListener(this);
		pageLayout.setOnEditModeListener(this);
		pageLayout.setSaAdapter(adapter);

		// Rows come from integer division, e.g. size 24 gives 6 columns by 4 rows when wide, or 4
		// columns by 6 rows otherwise.
		if(wideScreen){
			pageLayout.setColCount(6);
			pageLayout.setRowCount(maxCount/6);
		}else{
			pageLayout.setColCount(4);
			pageLayout.setRowCount(maxCount/4);
		}
		// startIndex is a page number held as a string, and the same value also highlights its
		// dot.
		if (startIndex != null && !startIndex.equals("")) {
			pageLayout.setCurrentPage(Integer.parseInt(startIndex));
			highlightIndicator(Integer.parseInt(startIndex));
		} else {
			pageLayout.setDefaultPage();
		}
		pageLayout.setEditMode(true);
	}

	/**
	 * Each page adds two children, a 5dp dot and a 10dp spacer, so the dot for page n sits at
	 * child index 2n.
	 */
	private void addIndicatorDot() {
		ImageView indicator = new ImageView(this);
		indicator.setImageResource(R.drawable.indicator_bright);
		indicator.setLayoutParams(new RelativeLayout.LayoutParams(BrowserUtils.dpToPx(5), BrowserUtils.dpToPx(5)));
		View space = new View(this);
		space.setLayoutParams(new RelativeLayout.LayoutParams(BrowserUtils.dpToPx(10), BrowserUtils.dpToPx(10)));
		indicatorLayout.addView(indicator);
		indicatorLayout.addView(space);
	}

	private void computePageCount() {
		// For example, 13 items with 12 per page gives ceil(1.08) = 2 pages.
		pageCount = (int) Math.ceil(items.size() / (float) maxCount);
	}

	private void loadData() {
		SQLiteDatabase db = AdBlockDbHelper.getInstance().getDatabase();
		// If no database is open, pageDao and both lists stay null.
		if (db != null) {
			pageDao = new AdBlockDao(db,BrowserApplication.getInstance());
			items = pageDao.getPosition3Labels();
			savedItems = pageDao.getPosition3Labels();
			computePageCount();
		}
	}
	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(0, 0);
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.button_confirm:
			// Once the stored flag is true it stays true and the comparison is skipped; the flag
			// is only written when it turns true.
			changed = prefs.getBoolean("ischanged", false);
			if (!changed) {
				// A different length counts as changed; otherwise the first URL mismatch does,
				// e.g. A,B reordered to B,A changes at index 0.
				if(savedItems.size() == items.size()){
					for(int i=0;i< items.size();i++){
						if(!savedItems.get(i).getUrl().equals(items.get(i).getUrl())){
							changed = true;
							break;
						}else{
							changed = false;
						}
					}
				}else{
					changed = true;
				}
				if(changed){
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("ischanged",changed);
					editor.commit();
				}

			}
			// The stored labels are replaced with the current order whether or not anything
			// changed.
			if (pageDao != null) {
				pageDao.deleteLabelsPosition3();
				pageDao.insertFolders(items);
			}
			Intent intent = new Intent();
			intent.putExtra("index", pageLayout.getCurrentPage());
			setResult(RESULT_OK, intent);
			finish();
			overridePendingTransition(0, 0);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is applied before super.onCreate.
		com.tormetra.publiccode.common.ThemeUtils.apply(this);
		super.onCreate(savedInstanceState);
		startIndex = getIntent().getStringExtra("index");
		maxCount = getIntent().getIntExtra("size", 0);
		loadData();
		initViews();
		// prefs is set after initViews and is only read when confirm is clicked.
		prefs = getSharedPreferences("LableisChanged",Context.MODE_PRIVATE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onPagesChanged(int amount, boolean added) {
		// Adding a page adds one dot, unless a pending refresh asks for all dots to be rebuilt
		// from a fresh count.
		if (added) {
			if (pendingRefresh) {
				computePageCount();
				for (int i = 0; i < pageCount; i++) {
					addIndicatorDot();
				}
				pendingRefresh = false;
			}else{
				addIndicatorDot();
			}
		} else {
			// On removal the dots are rebuilt from the recomputed count minus one, e.g. 25 items
			// at 12 per page gives 3, so 2 dots with the last one lit; a result of 1 leaves no
			// dots and sets the pending refresh.
			if (indicatorLayout.getChildCount() > 0) {
				indicatorLayout.removeAllViews();
			}
			computePageCount();
			pageCount--;
			if (pageCount == 1) {
				pendingRefresh = true;
			}else{
				for (int i = 0; i < pageCount; i++) {
					addIndicatorDot();
				}
				highlightIndicator(pageCount - 1);
			}
		}
	}

	@Override
	public int getLayoutId() {
		wideScreen = BrowserUtils.isLargeScreen(this);
		if(wideScreen)
			return R.layout.basic_items_grid_list_wide;
		return R.layout.basic_items_grid_list;
	}

	/**
	 * Two or fewer children means one page, so the indicator is cleared; otherwise every dot at an
	 * even index is dimmed and the dot at current * 2 is lit, e.g. 3 pages give dots 0, 2 and 4.
	 */
	protected void highlightIndicator(int current) {
		if (indicatorLayout.getChildCount() <= 2) {
			indicatorLayout.removeAllViews();
			return;
		}
		for (int i = 0; i < indicatorLayout.getChildCount() / 2; i++) {
			ImageView imageview;
			if (indicatorLayout.getChildCount() == 2) {
				imageview = (ImageView) indicatorLayout.getChildAt(0);
			} else {
				imageview = (ImageView) indicatorLayout.getChildAt(i * 2);
			}
			imageview.setImageResource(R.drawable.indicator_dim);
		}
		ImageView imageview = (ImageView) indicatorLayout.getChildAt(current * 2);
		imageview.setImageResource(R.drawable.indicator_bright);
	}

	@Override
	public void onPageSelected(int from, int to) {
		highlightIndicator(to);
	}

	@Override
	public void onEditModeExit() {

	}

}
