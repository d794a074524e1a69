/*
 * show URL-decodes each chapter title for display and opens a plain list dialog. The tapped row's
 * index picks the chapter at the same position, which goes to the listener.
 */
package com.tormetra.publiccode.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.tormetra.publiccode.bean.chapter.ChapterEntity;

import java.net.URLDecoder;
import java.util.List;

/**
 * Picks one of the catalogue's pages (its page selector).
 */
public class ChapterSelectDialog {

    public interface OnChapterSelectListener {
        void onChapterSelected(ChapterEntity chapter);
    }

    public static void show(Activity activity, final List<ChapterEntity> chapters, final OnChapterSelectListener listener) {
        String[] titles = new String[chapters.size()];
        for (int i = 0; i < chapters.size(); i++) {
            String title = chapters.get(i).getTitle();
            try {
                // A title such as "a%20b" is shown as "a b"; a malformed one such as "50%" throws
                // and is shown as stored.
                title = URLDecoder.decode(title, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            titles[i] = title;
        }
        new AlertDialog.Builder(activity)
                .setItems(titles, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the row index, and it matches chapters because the titles were
                        // built in the same order; the list must not change while the dialog is
                        // open.
                        listener.onChapterSelected(chapters.get(which));
                    }
                })
                .show();
    }
}
