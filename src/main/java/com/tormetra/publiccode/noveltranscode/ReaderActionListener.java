/*
 * Callbacks a reader view raises for going back, chapter taps, menu toggles, page turns, and
 * font-size or line-height changes.
 */
package com.tormetra.publiccode.noveltranscode;

public interface ReaderActionListener {
        void onBack();

        void onChapterTap();

        void onMenuToggle();

        void onPrevPage();

        void onNextPage();

        void onFontSizeChanged(int size);

        void onLineHeightChanged(int height);
    }
