/*
 * Serializable reading state for one novel: the tab it sits in, whether it is shown, the current
 * chapter and page positions, and the list of FictionBean content. The only constructor sets just
 * the tab and the show flag, so both positions start at zero and the list is null until
 * setFictionBeanList is called.
 */
package com.tormetra.publiccode.bean;

import com.tormetra.publiccode.noveltranscode.FictionBean;

import java.io.Serializable;
import java.util.List;

/**
 * Description: 封装有关小说的所有的信息，包括阅读的进度，当前小说的所有内容
 */

public class NovelTextInfo implements Serializable {
    private int tabPosition;
    /**
     * The false initializer never survives construction, because the only constructor always
     * overwrites it.
     */
    private boolean isShowNovel = false;
    private int curChapterPos;
    private int curPagePos;
    /**
     * Stored and returned as the same reference it was given, so the caller and this object share
     * one list.
     */
    private List<FictionBean> mFictionBeanList;

    public NovelTextInfo(int tabPosition, boolean isShowNovel) {
        this.tabPosition = tabPosition;
        this.isShowNovel = isShowNovel;
    }

    public int getCurChapterPos() {
        return curChapterPos;
    }

    public int getCurPagePos() {
        return curPagePos;
    }

    public List<FictionBean> getFictionBeanList() {
        return mFictionBeanList;
    }

    public int getTabPosition() {
        return tabPosition;
    }

    public boolean isShowNovel() {
        return isShowNovel;
    }

    public void setCurChapterPos(int curChapterPos) {
        this.curChapterPos = curChapterPos;
    }

    public void setCurPagePos(int curPagePos) {
        this.curPagePos = curPagePos;
    }

    public void setFictionBeanList(List<FictionBean> mFictionBeanList) {
        this.mFictionBeanList = mFictionBeanList;
    }

    public void setShowNovel(boolean showNovel) {
        isShowNovel = showNovel;
    }

    public void setTabPosition(int tabPosition) {
        this.tabPosition = tabPosition;
    }
}
