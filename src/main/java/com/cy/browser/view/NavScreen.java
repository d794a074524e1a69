/*
 * Tab switcher screen: a SwipeDismissListView shows every open tab as a NavTabView card supplied
 * by the inner NavTabAdapter. Tapping a card selects that tab through selectTab. Swiping a card
 * away or pressing its close button goes through the list's dismiss callback. The back button
 * leaves through dismissNav, and the new-tab button opens and selects a tab. The adapter keeps its
 * own copy of the TabManager's list, so every change to the tabs must be followed by
 * adapter.notifyDataSetChanged; after each selection or close, the current position and tab count
 * are saved to ConfigPreferences.
 */
package com.cy.browser.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.cy.browser.R;
import com.cy.browser.core.controller.BrowserController;
import com.cy.browser.core.controller.ControllerHost;
import com.cy.browser.core.controller.PhoneBrowserUi;
import com.cy.browser.core.controller.Tab;
import com.cy.browser.core.controller.TabManager;
import com.cy.browser.utils.ConfigPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NavScreen extends RelativeLayout implements View.OnClickListener {


    /**
     * Shows a snapshot of the tabs. On refresh it reads the outer tabController field, so that
     * field must be set before the adapter is built, as initViews does.
     */
    class NavTabAdapter extends BaseAdapter {

        Context context;

        private List<Tab> tabs;


        public NavTabAdapter(Context context, TabManager tabController) {
            this.context = context;
            // tabs is always null at this point, so a new list is made and filled from the
            // constructor's TabManager.
            if (tabs == null) {
                tabs = new ArrayList<Tab>();
            }
            tabs.clear();
            tabs.addAll(tabController.getTabs());
        }


        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public Tab getItem(int position) {
            return tabs.get(position);
        }

        @Override
        public long getItemId(int position) {
            // IDs are positions, so they change when a tab above is closed.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new card is built on every call and convertView is not reused. The card's close
            // button calls performDismiss, so it takes the same path as a swipe.
            NavTabView tabView = new NavTabView(context, new NavTabView.CloseCallback() {
                @Override
                public void close() {
                    listView.performDismiss(position);
                }
            });
            Tab thisTab = getItem(position);
            tabView.setWebView(thisTab);
            // Records the card's thumbnail against its tab; entries are added on every call and
            // never removed in this class.
            tabViews.put(thisTab, tabView.thumbnailView);
            // Every card except the current tab's gets the dimming overlay.
            if (tabController.getCurrentIndex() != position) {
                tabView.showOverlay();
            }
            return tabView;
        }

        @Override
        public void notifyDataSetChanged() {
            // Rebuilds the snapshot from the TabManager before notifying the list, so getView sees
            // the updated tabs.
            if (tabs == null) {
                tabs = new ArrayList<Tab>();
            }
            tabs.clear();
            tabs.addAll(tabController.getTabs());
            super.notifyDataSetChanged();
        }
    }

    private Context context;

    PhoneBrowserUi tabNavigator;
    private TabManager tabController;
    private NavTabAdapter adapter;
    private SwipeDismissListView listView;

    HashMap<Tab, View> tabViews;
    private BrowserController browserController;
    // 正在关闭窗口
    private boolean isClosing = false;

    public NavScreen(Context context, BrowserController tabController, PhoneBrowserUi tabNavigator) {
        super(context);
        this.context = context;
        this.tabNavigator = tabNavigator;
        browserController = tabController;
        initViews();
    }

    /**
     * Switches only for a different tab; picking the current one just leaves the switcher. In both
     * cases the position and count are saved and the controller is told of the selection.
     */
    private void selectTab(Tab tab) {
        int position = tabNavigator.getTabManager().indexOfTab(tab);
        if (tab != tabNavigator.getCurrentTab()) {
            browserController.attachTab(tab);
            tabNavigator.switchToTab(position, false, true);

        } else {
            // 当前没有变化的话，直接退出
            closeToPage(true);
        }

        ConfigPreferences.setCurrentPosition(context,position);
        ConfigPreferences.setTabCount(context,tabNavigator.getTabManager().getTabCount());
        browserController.onTabSelected(tab, position);
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.nav_screen_new, this);

        findViewById(R.id.nav_new_tab_button).setOnClickListener(this);
        findViewById(R.id.nav_button_back).setOnClickListener(this);
        listView = (SwipeDismissListView) findViewById(R.id.tab_list_view);

        tabController = browserController.getTabController();
        tabViews = new HashMap<Tab, View>();
        adapter = new NavTabAdapter(context, tabController);
        listView.setAdapter(adapter);
        // Scrolls so the tab before the current one is at the top: current index 3 gives 2, and
        // index 0 gives 0.
        listView.setSelection((tabController.getCurrentIndex() - 1 < 0) ? 0 : tabController.getCurrentIndex() - 1);
        listView.setOnDismissCallback(new SwipeDismissListView.OnDismissCallback() {
            @Override
            public void onDismiss(int position) {
                ((ControllerHost) browserController).onTabClosed(tabController.getTab(position));

                // Closing the only tab leaves none, so dismissNav then opens a fresh one.
                if (tabController.getTabCount() == 1 && position == 0) {
                    tabController.closeTab(tabController.getTab(position));
                    adapter.notifyDataSetChanged();
                    // 回到首页
                    dismissNav();
                } else {
                    // If the current tab is being closed, a neighbour becomes current first. With
                    // 4 tabs, closing current index 3 selects 2, and closing current index 1
                    // selects 2.
                    if (tabController.getCurrentIndex() == position) {
                        // 关闭最后一个tab
                        if (tabController.getTabCount() - 1 == position) {
                            tabController.selectTabAt(position - 1);
                        } else {
                            if (position == 0) {
                                tabController.selectTabAt(position + 1);
                            } else {
                                tabController.selectTabAt(position + 1);
                            }
                        }
                    }
                    tabController.closeTab(tabController.getTab(position));
                    adapter.notifyDataSetChanged();

                    // Saved after closeTab, so the stored index and count reflect the list without
                    // the closed tab.
                    ConfigPreferences.setCurrentPosition(context,tabController.getCurrentIndex());
                    ConfigPreferences.setTabCount(context,tabController.getTabCount());
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                if(isClosing) return;
                selectTab(tabController.getTab(i));
            }
        });
    }

    /**
     * Leaves the switcher through switchToTab with index -1 rather than a tab position.
     */
    private void closeToPage(boolean forward) {
        tabNavigator.switchToTab(-1, false, forward);
    }

    /**
     * With no tabs left, a new tab is opened and selected; otherwise the switcher slides out.
     * Reader mode is turned off in both cases.
     */
    private void dismissNav() {
        if (tabController.getTabCount() == 0) {
            selectTab(browserController.openTab(false, true, false));
        } else {
            // switchToTab slides the switcher out; hiding it here first made switchToTab skip the tab.
            closeToPage(true);
        }
        browserController.updateReaderMode(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_button_back: {
                // Set before dismissNav, so taps made while the screen closes are ignored.
                isClosing = true;
                dismissNav();
                break;
            }
            case R.id.nav_new_tab_button: {
                if(isClosing) return;
                // Opens a new tab, made current, and leaves the switcher on it. At the tab limit no
                // tab is made (the controller says so) and the switcher stays.
                Tab newTab = browserController.openTab(false, true, false);
                if (newTab != null) {
                    selectTab(newTab);
                }
                break;
            }

            default:
                break;
        }
    }
}
