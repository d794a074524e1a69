/*
 * Splits the loaded chapters into pages and keeps the reading position across them. Pages are made
 * lazily: pagesOf pads chapterPages with nulls up to the number of chapters, paginates a chapter
 * the first time it is asked for and caches the list, and reloadPages, setFictionBeanList and
 * clearPageView drop that cache so pages re-flow on next use. measure must run before any
 * pagination or drawing, because paginate and drawPage both rely on the paints, margins and line
 * heights it sets, and drawPage repeats paginate's title, line and paragraph arithmetic. next and
 * prev cross chapter edges, and each move goes through onPositionChanged, which reports progress
 * and the page to the listener.
 */
package com.cy.browser.yuedu.page;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.cy.browser.read.ReadConfig;
import com.alreren.browser.page.animation.PageAnimation;
import com.tormetra.publiccode.noveltranscode.FictionBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the loaded chapters of the novel being read, splits them into pages (TextPage) for the
 * PageView's size and the reader settings, keeps the reading position and draws pages.
 */
public class PageManager {

    public interface Listener {
        void onLoadStatusMessage(String message);

        void onPageStateChanged(int state);

        void onPageReady();

        void showMediaLayout();

        void onPageLoaded();

        void onPageProgress(int progress);

        List<FictionBean> getFictionBeanList2();

        /**
         * The shown page changed: chapter position, page position in the chapter, pages in the
         * chapter and whether the page has text.
         */
        void onPageChanged(int chapterPos, int pagePos, int pageCount, boolean hasText);
    }

    /**
     * Static, so the counter is shared by every PageManager; each TextPage made gets a new id,
     * also when a chapter is split again.
     */
    private static int nextPageId = 0;

    private final PageView pageView;
    private final Listener listener;
    private List<FictionBean> fictionBeanList = new ArrayList<>();
    /**
     * Entry i holds the pages of fictionBeanList entry i, or null until that chapter is paginated;
     * the list can be shorter than fictionBeanList until pagesOf pads it.
     */
    private final List<List<TextPage>> chapterPages = new ArrayList<>();
    private int curChapterPos = 0;
    private int curPagePos = 0;
    private int readAloudNumber = 0;

    /**
     * A turn past the last loaded page is waiting for the next chapter.
     */
    public boolean pendingPageChange = false;

    /**
     * Body text; titlePaint draws the chapter title on its first page, and tipPaint draws the
     * small header and page number.
     */
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint tipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * These layout values are set only by measure and are zero until it runs.
     */
    private int marginH;
    private int marginTop;
    private int marginBottom;
    private float lineHeight;
    private float titleLineHeight;
    private float paragraphGap;

    PageManager(PageView pageView, FictionBean fictionBean, Listener listener) {
        this.pageView = pageView;
        this.listener = listener;
        titlePaint.setTypeface(Typeface.DEFAULT_BOLD);
        if (fictionBean != null) {
            fictionBeanList.add(fictionBean);
        }
        // Runs before anything can paginate, so the first split already uses the reader settings.
        measure();
    }

    // ---- settings and layout ----

    private void measure() {
        DisplayMetrics dm = pageView.getResources().getDisplayMetrics();
        ReadConfig config = ReadConfig.getInstance();
        // Font size is in sp, so at density 2 a size of 16 gives 32 px, and the title gets 1.3
        // times that, 41.6 px.
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, config.getFontSize(), dm);
        textPaint.setTextSize(textSize);
        titlePaint.setTextSize(textSize * 1.3f);
        tipPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, dm));
        int color = config.getTextColor();
        textPaint.setColor(color);
        titlePaint.setColor(color);
        tipPaint.setColor(color);
        marginH = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, dm);
        marginTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, dm);
        marginBottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, dm);
        // A line is the text size plus half of it per unit of line spacing.
        lineHeight = textSize * (1 + config.getLineSpacing() / 2f);
        // Worked through: with a 32 px body size and line spacing 2, a body line is 32 × (1 + 1) =
        // 64 px; the title uses the same factor on its larger size.
        titleLineHeight = titlePaint.getTextSize() * (1 + config.getLineSpacing() / 2f);
        // Dividing by at least 1 keeps a page spacing of zero or below from dividing by zero or
        // flipping the sign; with 32 px, line spacing 2 and page spacing 4 the gap is 16 px.
        paragraphGap = textSize * config.getLineSpacing() / Math.max(1f, config.getPageSpacing());
    }

    /**
     * Each pass asks breakText how many characters from start fit in width; forcing at least one
     * keeps the loop moving when a single character is wider than the line, which would otherwise
     * loop forever. Empty text gives no lines.
     */
    private List<String> breakLines(String text, Paint paint, float width) {
        List<String> lines = new ArrayList<>();
        int start = 0;
        while (start < text.length()) {
            int count = paint.breakText(text, start, text.length(), true, width, null);
            if (count <= 0) {
                count = 1;
            }
            lines.add(text.substring(start, start + count));
            start += count;
        }
        return lines;
    }

    /**
     * Drops carriage returns, splits on line feeds and turns no-break spaces into plain spaces
     * first so trim removes them; blank lines vanish, and null content gives an empty list.
     */
    private List<String> paragraphs(String content) {
        List<String> result = new ArrayList<>();
        if (content == null) {
            return result;
        }
        for (String p : content.replace("\r", "").split("\n")) {
            String trimmed = p.replace('\u00a0', ' ').trim();
            if (trimmed.length() > 0) {
                result.add(trimmed);
            }
        }
        return result;
    }

    /**
     * y is the height already used inside the text area, the page height minus the top and bottom
     * margins. The title goes only on page 0 and is not checked against the height. A chapter with
     * no text still yields one page, since the last page is added after the loop.
     */
    private List<TextPage> paginate(int chapterPos) {
        FictionBean bean = fictionBeanList.get(chapterPos);
        float width = pageView.getPageWidth() - marginH * 2;
        float height = pageView.getPageHeight() - marginTop - marginBottom;
        List<TextPage> pages = new ArrayList<>();
        TextPage page = newPage(chapterPos, bean, 0);
        float y = 0;
        String title = bean.getTitle();
        if (!TextUtils.isEmpty(title)) {
            List<String> lines = breakLines(title.trim(), titlePaint, width);
            for (int i = 0; i < lines.size(); i++) {
                // The trailing newline marks the end of a paragraph; drawPage strips it and adds
                // paragraphGap there.
                page.getLines().add(i == lines.size() - 1 ? lines.get(i) + "\n" : lines.get(i));
                y += titleLineHeight;
            }
            y += paragraphGap;
        }
        for (String paragraph : paragraphs(bean.getContent())) {
            // Two ideographic spaces indent each paragraph and count toward the width breakText
            // measures.
            List<String> lines = breakLines("\u3000\u3000" + paragraph, textPaint, width);
            for (int i = 0; i < lines.size(); i++) {
                // With a 1000 px text area and 64 px lines, after 15 lines y is 960 and 960 + 64 >
                // 1000, so the 16th line starts a new page; a page with no lines yet takes the
                // line anyway, so a line taller than the area cannot loop.
                if (y + lineHeight > height && page.getLineCount() > 0) {
                    pages.add(page);
                    page = newPage(chapterPos, bean, pages.size());
                    y = 0;
                }
                page.getLines().add(i == lines.size() - 1 ? lines.get(i) + "\n" : lines.get(i));
                y += lineHeight;
            }
            y += paragraphGap;
        }
        // The final page is added even when empty, so every chapter has at least one page, which
        // the clamps in jumpTo and reloadPages rely on.
        pages.add(page);
        return pages;
    }

    /**
     * number is the page's index within its chapter, as pages.size() when it is created.
     */
    private TextPage newPage(int chapterPos, FictionBean bean, int number) {
        TextPage page = new TextPage(nextPageId++);
        page.setChapterIndex(chapterPos);
        page.setPageNumber(number);
        page.setChapterTitle(bean.getTitle());
        page.setSourceUrl(bean.getCurrentUrl());
        return page;
    }

    /**
     * chapterPos must be below fictionBeanList.size(); a miss paginates the chapter and caches the
     * result.
     */
    private List<TextPage> pagesOf(int chapterPos) {
        while (chapterPages.size() < fictionBeanList.size()) {
            chapterPages.add(null);
        }
        List<TextPage> pages = chapterPages.get(chapterPos);
        if (pages == null) {
            pages = paginate(chapterPos);
            chapterPages.set(chapterPos, pages);
        }
        return pages;
    }

    /**
     * Out-of-range positions give null rather than throwing, which drawPage shows as an empty
     * page.
     */
    private TextPage pageAt(int chapterPos, int pagePos) {
        if (chapterPos < 0 || chapterPos >= fictionBeanList.size()) {
            return null;
        }
        List<TextPage> pages = pagesOf(chapterPos);
        if (pagePos < 0 || pagePos >= pages.size()) {
            return null;
        }
        return pages.get(pagePos);
    }

    TextPage getCurrentPage() {
        return pageAt(curChapterPos, curPagePos);
    }

    // ---- moving through the pages ----

    boolean hasNextPage() {
        if (fictionBeanList.isEmpty()) {
            return false;
        }
        // True if the current chapter has a later page or a later chapter is loaded; this may
        // paginate the current chapter.
        return curPagePos < pagesOf(curChapterPos).size() - 1 || curChapterPos < fictionBeanList.size() - 1;
    }

    boolean hasPrevPage() {
        if (fictionBeanList.isEmpty()) {
            return false;
        }
        // No pagination is needed here, because an earlier chapter always has at least one page.
        return curPagePos > 0 || curChapterPos > 0;
    }

    TextPage getNextPage() {
        if (!hasNextPage()) {
            return null;
        }
        if (curPagePos < pagesOf(curChapterPos).size() - 1) {
            return pageAt(curChapterPos, curPagePos + 1);
        }
        return pageAt(curChapterPos + 1, 0);
    }

    TextPage getPrevPage() {
        if (!hasPrevPage()) {
            return null;
        }
        if (curPagePos > 0) {
            return pageAt(curChapterPos, curPagePos - 1);
        }
        // Going back across a chapter edge lands on the last page of the previous chapter,
        // paginating it if needed.
        return pageAt(curChapterPos - 1, pagesOf(curChapterPos - 1).size() - 1);
    }

    /**
     * At the end of the loaded content this returns false and neither moves nor notifies.
     */
    boolean next() {
        if (!hasNextPage()) {
            return false;
        }
        if (curPagePos < pagesOf(curChapterPos).size() - 1) {
            curPagePos++;
        } else {
            curChapterPos++;
            curPagePos = 0;
        }
        onPositionChanged();
        return true;
    }

    boolean prev() {
        if (!hasPrevPage()) {
            return false;
        }
        if (curPagePos > 0) {
            curPagePos--;
        } else {
            curChapterPos--;
            curPagePos = pagesOf(curChapterPos).size() - 1;
        }
        onPositionChanged();
        return true;
    }

    /**
     * A turn past the last loaded page: it waits for the next chapter.
     */
    void onTurnBlocked() {
        // Consumed by handlePendingChange once a later chapter exists, and cleared by jumpTo and
        // clearPageView; loadFiction later reports state 0.
        pendingPageChange = true;
        listener.onPageStateChanged(1);
        listener.onLoadStatusMessage("正在加载下一章");
    }

    private void onPositionChanged() {
        // Every move resets the read-aloud sentence to the start of the page.
        readAloudNumber = 0;
        List<TextPage> pages = pagesOf(curChapterPos);
        TextPage page = getCurrentPage();
        // Progress is within the chapter and uses integer division: page index 2 of 8 gives (2 +
        // 1) × 100 / 8 = 37.
        listener.onPageProgress(pages.size() == 0 ? 0 : (curPagePos + 1) * 100 / pages.size());
        listener.onPageChanged(curChapterPos, curPagePos, pages.size(), page != null && page.getLineCount() > 0);
    }

    // ---- drawing ----

    void drawPage(Canvas canvas, TextPage page) {
        // The background is filled first, so a null page still clears the canvas.
        canvas.drawColor(ReadConfig.getInstance().getBackgroundColor());
        if (page == null) {
            return;
        }
        Paint.FontMetrics tipMetrics = tipPaint.getFontMetrics();
        if (!TextUtils.isEmpty(page.getChapterTitle())) {
            // The header baseline sits in the middle of the top margin: ascent is negative, so
            // subtracting half of it moves the baseline down by half the text height.
            canvas.drawText(page.getChapterTitle(), marginH, marginTop / 2f - tipMetrics.ascent / 2f, tipPaint);
        }
        int titleLines = 0;
        // The page may outlive its chapter entry after the list is replaced, so the lookup is
        // guarded.
        FictionBean bean = page.getChapterIndex() < fictionBeanList.size() ? fictionBeanList.get(page.getChapterIndex()) : null;
        if (page.getPageNumber() == 0 && bean != null && !TextUtils.isEmpty(bean.getTitle())) {
            // The title line count is recomputed with the same paint and width paginate used, so
            // the first lines of page 0 are drawn with titlePaint and title spacing; both places
            // must stay in step.
            titleLines = breakLines(bean.getTitle().trim(), titlePaint, pageView.getPageWidth() - marginH * 2).size();
        }
        float y = marginTop;
        for (int i = 0; i < page.getLineCount(); i++) {
            String line = page.getLine(i);
            boolean title = i < titleLines;
            Paint paint = title ? titlePaint : textPaint;
            boolean paragraphEnd = line.endsWith("\n");
            if (paragraphEnd) {
                line = line.substring(0, line.length() - 1);
            }
            // Baseline at y plus the text size, so each line occupies roughly the slot that
            // paginate counted for it.
            canvas.drawText(line, marginH, y + paint.getTextSize(), paint);
            y += title ? titleLineHeight : lineHeight;
            if (paragraphEnd) {
                y += paragraphGap;
            }
        }
        // The page number is drawn only when the chapter's pages are cached; an uncached entry is
        // null and skips it.
        List<TextPage> pages = page.getChapterIndex() < chapterPages.size() ? chapterPages.get(page.getChapterIndex()) : null;
        if (pages != null) {
            // Shows the one-based page over the chapter's page count, e.g. index 2 of 5 gives
            // "3/5", right-aligned within the margin.
            String number = (page.getPageNumber() + 1) + "/" + pages.size();
            canvas.drawText(number, pageView.getPageWidth() - marginH - tipPaint.measureText(number),
                    pageView.getPageHeight() - marginBottom / 2f - tipMetrics.ascent / 2f, tipPaint);
        }
    }

    // ---- calls from the reader ----

    /**
     * Adds a chapter (a transcoded page) unless the same page is already loaded.
     */
    public void loadFiction(FictionBean fictionBean) {
        for (FictionBean bean : fictionBeanList) {
            // A chapter counts as already loaded when it is the same object or has the same
            // non-null current URL; a duplicate only clears the status message.
            if (bean == fictionBean || (bean.getCurrentUrl() != null && bean.getCurrentUrl().equals(fictionBean.getCurrentUrl()))) {
                listener.onLoadStatusMessage("");
                return;
            }
        }
        // Chapters are appended in load order; a turn waiting for this chapter is carried out only
        // when handlePendingChange is called.
        fictionBeanList.add(fictionBean);
        listener.onLoadStatusMessage("");
        listener.onPageStateChanged(0);
        listener.onPageLoaded();
    }

    public void jumpTo(int chapterPos, int pagePos) {
        if (fictionBeanList.isEmpty()) {
            return;
        }
        // Both positions are clamped: with 3 chapters, jumpTo(7, 2) goes to chapter 2 and then to
        // page 2 or that chapter's last page if it has fewer.
        curChapterPos = Math.max(0, Math.min(chapterPos, fictionBeanList.size() - 1));
        curPagePos = Math.max(0, Math.min(pagePos, pagesOf(curChapterPos).size() - 1));
        pendingPageChange = false;
        pageView.refresh();
        listener.onPageReady();
        onPositionChanged();
    }

    /**
     * Splits all chapters again and redraws, keeping the chapter and the page as far as it still
     * exists.
     */
    public void reloadPages() {
        // measure runs first so the cleared chapters re-split with the new settings; nothing is
        // paginated here except the current chapter for the clamp.
        measure();
        chapterPages.clear();
        if (!fictionBeanList.isEmpty()) {
            curChapterPos = Math.max(0, Math.min(curChapterPos, fictionBeanList.size() - 1));
            // If the larger text now gives 6 pages where the reader was on page index 9, the
            // position becomes index 5.
            curPagePos = Math.max(0, Math.min(curPagePos, pagesOf(curChapterPos).size() - 1));
        }
        pageView.refresh();
    }

    /**
     * Text size or spacing changed: the pages re-flow.
     */
    public void refreshPage() {
        reloadPages();
        if (!fictionBeanList.isEmpty()) {
            // reloadPages does not notify the listener, so this adds the progress and page report.
            onPositionChanged();
        }
    }

    public void refreshTheme() {
        // Unlike reloadPages, the cached pages are kept, so only colours and other drawing values
        // take effect on the next redraw.
        measure();
        pageView.setBackground(ReadConfig.getInstance().getBackgroundDrawable(pageView.getContext()));
        pageView.refresh();
    }

    public void setPageMode(PageAnimation.Mode mode) {
        pageView.setPageMode(mode);
    }

    /**
     * Drops the loaded chapters, before another chapter is opened in their place.
     */
    public void clearPageView() {
        // A new list is made rather than clearing the old one, so a list handed out by
        // getFictionBeanList keeps its chapters.
        fictionBeanList = new ArrayList<>();
        chapterPages.clear();
        curChapterPos = 0;
        curPagePos = 0;
        pendingPageChange = false;
        pageView.refresh();
    }

    public List<FictionBean> getFictionBeanList() {
        // Returns the live list, not a copy; changes to it bypass the duplicate check and the page
        // cache.
        return fictionBeanList;
    }

    public void setFictionBeanList(List<FictionBean> list) {
        // The given list is used as is. Only a chapter position past the end is pulled back, with
        // the page reset to 0; otherwise both positions stay.
        fictionBeanList = list == null ? new ArrayList<FictionBean>() : list;
        chapterPages.clear();
        if (curChapterPos >= fictionBeanList.size()) {
            curChapterPos = Math.max(0, fictionBeanList.size() - 1);
            curPagePos = 0;
        }
    }

    public int getCurChapterPos() {
        return curChapterPos;
    }

    public int getCurPagePos() {
        return curPagePos;
    }

    /**
     * The chapter being read, null when none is loaded.
     */
    public FictionBean getCurrentChapter() {
        if (curChapterPos < 0 || curChapterPos >= fictionBeanList.size()) {
            return null;
        }
        return fictionBeanList.get(curChapterPos);
    }

    /**
     * The pages of the chapter being read, null when none is loaded.
     */
    public List<TextPage> getChapterInfo() {
        if (curChapterPos < 0 || curChapterPos >= fictionBeanList.size()) {
            return null;
        }
        // Paginates the current chapter if it is not cached yet.
        return pagesOf(curChapterPos);
    }

    public String getCurrentText() {
        TextPage page = getCurrentPage();
        return page == null ? null : page.getText();
    }

    /**
     * Same value as getCurPagePos.
     */
    public int getPageIndex() {
        return curPagePos;
    }

    /**
     * Read aloud reached the end of the page: turns to the next one; false when there is none yet.
     */
    public boolean isReadAloudAtEnd() {
        // The turn goes through PageView so the view redraws as well as moving the position.
        if (!hasNextPage()) {
            return false;
        }
        pageView.turnToNext();
        return true;
    }

    public void nextReadAloudPage() {
        if (hasNextPage()) {
            pageView.turnToNext();
        }
    }

    /**
     * Sentence of the page being spoken.
     */
    public void onReadAloudNumber(int number) {
        readAloudNumber = number;
    }

    /**
     * Read aloud started on the given page of the chapter.
     */
    public void speakPage(int pagePos) {
        readAloudNumber = 0;
        // Only a page of the current chapter other than the shown one moves the view; an
        // out-of-range or equal index only resets the sentence.
        if (!fictionBeanList.isEmpty() && pagePos != curPagePos && pagePos >= 0 && pagePos < pagesOf(curChapterPos).size()) {
            curPagePos = pagePos;
            pageView.refresh();
            onPositionChanged();
        }
        // The media controls are asked for on every call, whether or not the page moved.
        listener.showMediaLayout();
    }

    /**
     * Carries out a turn that waited for the next chapter, if that chapter has come.
     */
    public void handlePendingChange() {
        // Does nothing unless a turn was blocked and a later page now exists.
        if (pendingPageChange && hasNextPage()) {
            pendingPageChange = false;
            pageView.turnToNext();
        }
    }

    /**
     * Redraws the page being read and reports its position.
     */
    public void finalizePage() {
        pageView.refresh();
        // With no chapters there is no position to report, so only the redraw happens.
        if (!fictionBeanList.isEmpty()) {
            onPositionChanged();
        }
    }
}
