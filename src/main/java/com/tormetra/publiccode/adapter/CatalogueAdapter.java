/*
 * Every chapter row and the footer is a plain single-line TextView built in code. getItemCount
 * adds one footer slot whenever footerState is non-zero, and getItemViewType treats any position
 * past the chapters as that footer. A chapter row shows its URL-decoded title and is highlighted
 * when it is the chapter being read, matched by currentUrl or by title. Taps pass the adapter
 * position to OnChapterClickListener. Adding, replacing or clearing chapters and changing the
 * footer refresh the whole list. Reversing and setting currentUrl or title don't, so
 * refreshCatalogue must follow them for the view to change.
 */
package com.tormetra.publiccode.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cy.browser.BrowserApplication;
import com.tormetra.publiccode.bean.chapter.ChapterEntity;

import java.net.URLDecoder;
import java.util.Collections;
import java.util.List;

/**
 * Chapter list of the reader's catalogue drawer, with a footer row while more chapters load.
 * Works on the caller's list, so positions match the caller's list.
 */
public class CatalogueAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnChapterClickListener {
        void onChapterClick(int position);
    }

    private static final int TYPE_CHAPTER = 0;
    private static final int TYPE_FOOTER = 1;

    private final Context context;
    private final List<ChapterEntity> chapters;
    private OnChapterClickListener listener;
    private String catalogUrl;
    private String currentUrl;
    private String title;
    // 0 no footer, 1 loading, 3 no more chapters
    private int footerState = 0;

    public CatalogueAdapter(Context context, List<ChapterEntity> chapters) {
        this.context = context;
        this.chapters = chapters;
    }

    public void setOnChapterClickListener(OnChapterClickListener listener) {
        this.listener = listener;
    }

    public void setFooterState(int state) {
        footerState = state;
        notifyDataSetChanged();
    }

    public List<ChapterEntity> getChapters() {
        return chapters;
    }

    public void reverseChapters() {
        // Reverses the shared list in place without notifying; the positions the click listener
        // receives flip with it, so index 0 becomes the last chapter.
        Collections.reverse(chapters);
    }

    public String getCatalogUrl() {
        return catalogUrl;
    }

    public void setCatalogUrl(String catalogUrl) {
        this.catalogUrl = catalogUrl;
    }

    public void setCurrentUrl(String currentUrl) {
        this.currentUrl = currentUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void refreshCatalogue() {
        notifyDataSetChanged();
    }

    public void appendChapters(List<ChapterEntity> list) {
        chapters.addAll(list);
        notifyDataSetChanged();
    }

    public void prependChapters(List<ChapterEntity> list) {
        chapters.addAll(0, list);
        notifyDataSetChanged();
    }

    public void setChapters(List<ChapterEntity> list) {
        chapters.clear();
        chapters.addAll(list);
        // A new set of chapters drops any footer.
        footerState = 0;
        notifyDataSetChanged();
    }

    public void clearCatalogue() {
        chapters.clear();
        // Also forgets the catalogue url, so getCatalogUrl returns null until it is set again.
        catalogUrl = null;
        footerState = 0;
        notifyDataSetChanged();
    }

    private String decode(String text) {
        if (text == null) {
            return "";
        }
        // URLDecoder also turns '+' into a space. On a malformed escape such as a lone '%' it
        // throws, and the raw title is shown instead.
        try {
            return URLDecoder.decode(text, "utf-8");
        } catch (Exception e) {
            return text;
        }
    }

    private boolean isCurrent(ChapterEntity chapter) {
        // The link match is tried first. The title match is the fallback and compares trimmed text
        // after decoding the chapter title, e.g. a title of " Chapter 1" matches a stored
        // "Chapter+1".
        if (currentUrl != null && currentUrl.equals(chapter.getLink())) {
            return true;
        }
        return !TextUtils.isEmpty(title) && title.trim().equals(decode(chapter.getTitle()).trim());
    }

    @Override
    public int getItemViewType(int position) {
        // With 20 chapters and footerState 1, getItemCount is 21 and position 20 is the footer.
        return position < chapters.size() ? TYPE_CHAPTER : TYPE_FOOTER;
    }

    @Override
    public int getItemCount() {
        return chapters.size() + (footerState != 0 ? 1 : 0);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView textView = new TextView(context);
        // 14dp converted to pixels for the current screen density.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14, context.getResources().getDisplayMetrics());
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (viewType == TYPE_FOOTER) {
            textView.setGravity(Gravity.CENTER);
        }
        return new RecyclerView.ViewHolder(textView) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        TextView textView = (TextView) holder.itemView;
        boolean night = BrowserApplication.nightMode;
        if (getItemViewType(position) == TYPE_FOOTER) {
            // Only state 1 shows the loading text; any other non-zero state, such as 3, shows the
            // no-more-chapters text.
            textView.setText(footerState == 1 ? "正在加载…" : "没有更多章节了");
            textView.setTextColor(Color.parseColor("#FF999999"));
            textView.setOnClickListener(null);
            return;
        }
        ChapterEntity chapter = chapters.get(position);
        textView.setText(decode(chapter.getTitle()));
        if (isCurrent(chapter)) {
            textView.setTextColor(Color.parseColor("#FF3D8BF2"));
        } else {
            textView.setTextColor(Color.parseColor(night ? "#FF6B6F75" : "#FF333333"));
        }
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                // The size check keeps a tap from reaching the listener when the tapped position
                // no longer falls inside the chapter list.
                if (listener != null && pos != RecyclerView.NO_POSITION && pos < chapters.size()) {
                    listener.onChapterClick(pos);
                }
            }
        });
    }
}
