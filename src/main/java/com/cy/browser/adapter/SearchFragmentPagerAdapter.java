/*
 * A FragmentPagerAdapter with two fixed pages, whose count and tab labels both come from the
 * titles array. getItem creates a new fragment, stores "type_from" as true in its arguments and
 * hands it the keyword listener. setOnKeywordListener must therefore run before the pages are
 * first created, because the pager keeps the fragments it has built. setPrimaryItem records the
 * page on screen, and rebuildCurrentPage and updateTheme reload it.
 */
package com.cy.browser.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.cy.browser.fragment.BaseFragment;
import com.cy.browser.fragment.BookmarkFragment;
import com.cy.browser.fragment.HistoryFragment;

/**
 * Pages of the search screen: the bookmarks (with the home navigation row above them) and the
 * history. A tapped entry is handed to the keyword listener.
 */
public class SearchFragmentPagerAdapter extends FragmentPagerAdapter {

    public interface OnKeywordListener {
        void onKeywordSelected(String keyword);
    }

    /**
     * Its length sets the page count, so the order must match the branches in getItem: index 0 is
     * bookmarks, anything else history.
     */
    private final String[] titles = {"书签", "历史"};
    private Context context;
    private OnKeywordListener keywordListener;
    private BaseFragment currentFragment;

    public SearchFragmentPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    public void setOnKeywordListener(OnKeywordListener keywordListener) {
        this.keywordListener = keywordListener;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            BookmarkFragment fragment = BookmarkFragment.newInstance(2);
            // Relies on newInstance having set an arguments bundle; the flag is added before the
            // fragment is attached.
            fragment.getArguments().putBoolean("type_from", true);
            fragment.setPagerAdapter(keywordListener);
            return fragment;
        }
        HistoryFragment fragment = HistoryFragment.newInstance(1);
        fragment.getArguments().putBoolean("type_from", true);
        fragment.setPagerAdapter(keywordListener);
        return fragment;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Assumes every page is a BaseFragment; the reference is kept until release.
        currentFragment = (BaseFragment) object;
    }

    /**
     * Reloads the list of the page on screen.
     */
    public void rebuildCurrentPage() {
        // Skips pages whose view is not created yet or already destroyed, since reloading them
        // would have nothing to fill.
        if (currentFragment != null && currentFragment.getView() != null) {
            currentFragment.reloadData();
        }
    }

    /**
     * Theme changes are handled only by reloading the page on screen.
     */
    public void updateTheme() {
        rebuildCurrentPage();
    }

    /**
     * Drops the page reference so the adapter no longer holds the fragment.
     */
    public void release() {
        currentFragment = null;
    }
}
