/*
 * Keeps the ordered list of browser tabs, the index of the selected tab and each tab's home
 * fragment, which is found in the FragmentManager under the tag "home" plus the tab's hashCode.
 * Each creation path checks the limit from the controller, appends the tab and tells the web
 * fragment to add a matching novel-info entry. Closing a tab removes that entry at the tab's
 * index. Selecting a tab hides the previous tab's fragment and shows the new one, and currentIndex
 * is -1 whenever no tab is selected.
 */
package com.cy.browser.core.controller;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.cy.browser.fragment.HomeFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签页管理类
 */

public class TabManager {

    private final Controller controller;
    private FragmentManager fragmentManager;

    private ArrayList<Tab> tabs;
    // 当前选择的tab索引
    private int currentIndex = -1;
    private int tabLimit;

    public TabManager(Controller controller){
        this.controller = controller;
        // The tab cap comes from getTabLimit(), and canCreateTab() compares the list size
        // against it.
        tabLimit = controller.getTabLimit();
        // The limit only sets the list's initial capacity and the list can still grow, so
        // canCreateTab() is what enforces the cap.
        tabs = new ArrayList<Tab>(tabLimit);

        fragmentManager = ((FragmentActivity)controller.getActivity()).getSupportFragmentManager();
    }

    public int getTabCount(){
        return tabs.size();
    }

    public Tab getTab(int index){
        if(index>=0 && index<tabs.size())
            return tabs.get(index);
        return null;
    }

    public List<Tab> getTabs(){
        return tabs;
    }

    /**
     * 关闭标签
     */
    public boolean closeTab(Tab tab){
        if(tab==null) return false;
        Tab current = getCurrentTab();
        // The novel-info entry is removed by index before the tab leaves the list, because indexOf
        // would return -1 afterwards.
        controller.getWebFragment().removeNovelInfo(tabs.indexOf(tab));
        tabs.remove(tab);
        if(current == tab){
            tab.hideFragment((HomeFragment)fragmentManager.findFragmentByTag("home"+tab.hashCode()));
            // Closing the selected tab leaves no tab selected, so the caller must pick another one
            // through selectTab or selectTabAt.
            currentIndex = -1;
        }
        else{
            // Removing an earlier tab shifts the later ones down, so the index is recomputed: with
            // tabs A, B and C and C selected at 2, closing A leaves C at 1.
            currentIndex = indexOfTab(current);
        }
        tab.removeFragment(fragmentManager.findFragmentByTag("home"+tab.hashCode()));
        return true;
    }

    public boolean selectTabAt(int position){
        Tab tab = getTab(position);
        return tab != null && selectTab(tab);
    }

    public boolean selectTab(Tab tab){
        return switchTab(tab, false);
    }

    Tab createNewTab(boolean b) {
        if (b) {
            return createBlankTab();
        }
        return createBlankTab();
    }

    Tab createBlankTab(){
        if(canCreateTab()){
            Tab tab = new Tab(controller, null, true);
            tabs.add(tab);
            controller.getWebFragment().addNovelInfo();
            return tab;
        }
        return null;
    }
    Tab createTabWithUrl(String url){
        if(canCreateTab()){
            Tab tab = new Tab(controller, url, true);
            tabs.add(tab);
            controller.getWebFragment().addNovelInfo();
            return tab;
        }
        return null;
    }
    // 创建标签
    public Tab createTab(String title, boolean isLoadUrl){
        if(canCreateTab()){
            Tab tab = new Tab(controller, title,isLoadUrl);
            tabs.add(tab);
            controller.getWebFragment().addNovelInfo();
            return tab;
        }
        return null;
    }

    public boolean canCreateTab(){
        // With a limit of 10 and 10 open tabs this returns false, and every create method then
        // returns null without adding a tab.
        return tabLimit > tabs.size();
    }

    /**
     * 选择标签
     */
    private boolean switchTab(Tab tab, boolean needToRestore) {
        Tab lastTab = getTab(currentIndex);

        if(lastTab==tab && !needToRestore){
            return true;
        }
        HomeFragment fragment;
        if (lastTab != null){
            fragment = ((HomeFragment)fragmentManager.findFragmentByTag("home"+lastTab.hashCode()));
            lastTab.hideFragment(fragment);
            currentIndex = -1;
        }
        // A null tab still hides the previous tab first, so passing null leaves no tab selected
        // and returns false.
        if(tab==null)
            return false;
        currentIndex = tabs.indexOf(tab);
        fragment = ((HomeFragment)fragmentManager.findFragmentByTag("home"+tab.hashCode()));
        tab.showFragment(fragment);

        return true;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public int indexOfTab(Tab tab){
        if(tab==null) return -1;
        return tabs.indexOf(tab);
    }

    public Tab getCurrentTab() {
        return getTab(currentIndex);
    }


}
