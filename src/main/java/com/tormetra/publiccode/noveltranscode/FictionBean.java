/*
 * Serializable holder for one reading session's state: chapter title and text, several link and
 * URL strings, chapter and page positions, and open and next-chapter flags. It has no logic of its
 * own; callers fill it through setters and read the same fields back, and because it implements
 * Serializable its fields travel with it when it is serialized.
 */
package com.tormetra.publiccode.noveltranscode;

import java.io.Serializable;

public class FictionBean implements Serializable {
    private String title;
    private String content;
    private String nextLink;
    private String urlContent;
    private String urlOldContent;
    private String catalogUrl;
    private String currentUrl;
    private String tableOfContents;
    private String nextpageUrl;
    /**
     * Chapter and page positions all start at 0 until a setter changes them.
     */
    private int durChapterIndex = 0;
    /**
     * Defaults to 20000, not 0, until setChapterListSize is called.
     */
    private int chapterListSize =  20000;//目录数量
    private int durChapter = 0;
    private int durChapterPage = 0;
    private boolean isNextChapter;

    public boolean isAudio() {
        return isAudio;
    }

    /**
     * Within this class it is assigned only by this initializer, so isAudio() returns false unless
     * the object was deserialized from data holding true.
     */
    private boolean isAudio = false;
    private boolean isOpenNovel;

    public String getCatalogUrl() {
        return catalogUrl;
    }

    public int getChapterListSize() {
        return chapterListSize;
    }

    public String getContent() {
        return content;
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    public int getDurChapter() {
        return durChapter;
    }

    public int getDurChapterIndex() {
        return durChapterIndex;
    }

    public int getDurChapterPage() {
        return durChapterPage;
    }

    public boolean getIsNextChapter() {
        return isNextChapter;
    }

    public String getNextLink() {
        return nextLink;
    }

    public String getNextpageUrl() {
        return nextpageUrl;
    }

    public String getTableOfContents() {
        return tableOfContents;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Reads the urlContent field; the accessor name says New, but the field and toString use
     * urlContent.
     */
    public String getUrlNewContent() {
        return urlContent;
    }

    public String getUrlOldContent() {
        return urlOldContent;
    }

    public boolean isOpenNovel() {
        return isOpenNovel;
    }

    public void setCatalogUrl(String catalogUrl) {
        this.catalogUrl = catalogUrl;
    }

    public void setChapterListSize(int chapterListSize) {
        this.chapterListSize = chapterListSize;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCurrentUrl(String currentUrl) {
        this.currentUrl = currentUrl;
    }

    public void setDurChapter(int durChapter) {
        this.durChapter = durChapter;
    }

    public void setDurChapterIndex(int durChapterIndex) {
        this.durChapterIndex = durChapterIndex;
    }

    public void setDurChapterPage(int durChapterPage) {
        this.durChapterPage = durChapterPage;
    }

    public void setIsNextChapter(boolean nextChapter) {
        isNextChapter = nextChapter;
    }

    public void setNextLink(String nextLink) {
        this.nextLink = nextLink;
    }

    public void setNextpageUrl(String nextpageUrl) {
        this.nextpageUrl = nextpageUrl;
    }

    public void setOpenNovel(boolean openNovel) {
        isOpenNovel = openNovel;
    }

    public void setTableOfContents(String tableOfContents) {
        this.tableOfContents = tableOfContents;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Writes urlContent, the same field that getUrlNewContent reads.
     */
    public void setUrlNewContent(String urlNewContent) {
        this.urlContent = urlNewContent;
    }

    public void setUrlOldContent(String urlOldContent) {
        this.urlOldContent = urlOldContent;
    }

    /**
     * Prints only the text, link and next-chapter fields; the catalog, current and next-page URLs,
     * the positions, the list size and the open and audio flags are left out.
     */
    @Override
    public String toString() {
        return "FictionBean{" +
                "title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", nextLink='" + nextLink + '\'' +
                ", urlContent='" + urlContent + '\'' +
                ", urlOldContent='" + urlOldContent + '\'' +
                ", tableOfContents='" + tableOfContents + '\'' +
                ", isNextChapter=" + isNextChapter +
                '}';
    }
}
