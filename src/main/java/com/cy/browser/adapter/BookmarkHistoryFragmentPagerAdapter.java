/*
 * FragmentPagerAdapter calls getItem only the first time a page is needed; after that
 * instantiateItem hands back the fragment the FragmentManager keeps. instantiateItem records every
 * fragment it returns in pages, and setPrimaryItem records the one on screen. refreshPage and
 * refreshHistory reload from these records. The history page exists only when showHistory is set,
 * since getCount gives 3 or 2.
 */
package com.cy.browser.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.cy.browser.fragment.BaseFragment;
import com.cy.browser.fragment.BookmarkFragment;
import com.cy.browser.fragment.FictionBookmarkFragment;
import com.cy.browser.fragment.HistoryFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the bookmark/history screen: bookmarks, novel bookmarks and, when showHistory is set,
 * the history. A tapped entry is handed to the keyword listener.
 */
public class BookmarkHistoryFragmentPagerAdapter extends FragmentPagerAdapter {

    private Context context;
    private boolean showHistory;
    /**
     * Read in getItem, so it has to be set before the pager first asks for pages; fragments
     * created earlier were handed whatever value it had then.
     */
    private SearchFragmentPagerAdapter.OnKeywordListener keywordListener;
    private List<BaseFragment> pages = new ArrayList<>();
    private BaseFragment currentFragment;

    public BookmarkHistoryFragmentPagerAdapter(FragmentManager fm, Context context, boolean showHistory) {
        super(fm);
        this.context = context;
        this.showHistory = showHistory;
    }

    public void setKeywordListener(SearchFragmentPagerAdapter.OnKeywordListener keywordListener) {
        this.keywordListener = keywordListener;
    }

    @Override
    public Fragment getItem(int position) {
        // The order here has to match getPageTitle: 0 bookmarks, 1 novel bookmarks, anything else
        // history.
        if (position == 0) {
            BookmarkFragment fragment = BookmarkFragment.newInstance(0);
            fragment.setPagerAdapter(keywordListener);
            return fragment;
        } else if (position == 1) {
            FictionBookmarkFragment fragment = FictionBookmarkFragment.newInstance(3);
            fragment.setPagerAdapter(keywordListener);
            return fragment;
        }
        // Reached only for position 2, which exists only when getCount returns 3.
        HistoryFragment fragment = HistoryFragment.newInstance(1);
        fragment.setPagerAdapter(keywordListener);
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The returned fragment may be one the FragmentManager restored rather than a new one from
        // getItem, so pages collects whatever is actually attached. The contains check keeps a
        // page instantiated again from being listed twice.
        BaseFragment fragment = (BaseFragment) super.instantiateItem(container, position);
        if (!pages.contains(fragment)) {
            pages.add(fragment);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return showHistory ? 3 : 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0) {
            return "书签";
        } else if (position == 1) {
            return "小说书签";
        }
        return "历史";
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The pager calls this often; the field always holds the most recent primary page.
        currentFragment = (BaseFragment) object;
    }

    /**
     * Reloads the list of the page on screen.
     */
    public void refreshPage() {
        // A null view means the fragment's view isn't created yet or has been destroyed, so there
        // is nothing to reload.
        if (currentFragment != null && currentFragment.getView() != null) {
            currentFragment.reloadData();
        }
    }

    /**
     * Reloads every page, e.g. once the databases have been opened again.
     */
    public void refreshHistory() {
        // pages never shrinks, so fragments whose view is gone stay listed and are skipped by the
        // getView check.
        for (BaseFragment fragment : pages) {
            if (fragment.getView() != null) {
                fragment.reloadData();
            }
        }
    }
}
