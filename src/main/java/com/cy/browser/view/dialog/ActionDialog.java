/*
 * Builds a confirmation dialog for bookmark batch actions. The Builder collects a context, a click
 * owner and a message type, and build inflates the layout, picks the message text and wires both
 * buttons to the owner. Nothing is shown here; the caller shows the returned dialog and tells the
 * two buttons apart by view id in its own listener.
 */
package com.cy.browser.view.dialog;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.tormetra.publiccode.view.BaseDialog;

import org.adblockplus.libadblockplus.R;

/**
 * Confirms a batch action on bookmarks. Its buttons (cancel_delete, confirm_delete) go to the
 * owner's onClick, which also closes the dialog. The message type says what is affected: 0 entries,
 * 1 folders, 2 entries and folders, 4 novel bookmarks to move into the bookmarks.
 */
public class ActionDialog extends BaseDialog {

    /**
     * Protected, so instances come from Builder.build, which always passes the
     * delete_confirm_dialog style.
     */
    protected ActionDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private Context context;
        private View.OnClickListener owner;
        private int style;
        private int messageRes;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setOwner(View.OnClickListener owner) {
            this.owner = owner;
            return this;
        }

        public Builder setStyle(int style) {
            this.style = style;
            return this;
        }

        public Builder setMessageRes(int messageRes) {
            this.messageRes = messageRes;
            return this;
        }

        public ActionDialog build() {
            ActionDialog dialog = new ActionDialog(context, R.style.delete_confirm_dialog);
            // Window features must be requested before setContentView, or the framework throws, so
            // this order is required.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_action);
            TextView message = dialog.findViewById(R.id.action_dialog_message);
            TextView confirm = dialog.findViewById(R.id.confirm_delete);
            // Any value other than 1, 2 or 4, including the default 0, gets the entries-only
            // delete message. Only type 4 also relabels the confirm button; the others keep the
            // layout's label.
            if (messageRes == 1) {
                message.setText("删除文件夹会同时删除其中的收藏，确定删除吗？");
            } else if (messageRes == 2) {
                message.setText("确定删除所选的收藏和文件夹吗？文件夹中的收藏也会删除");
            } else if (messageRes == 4) {
                message.setText("确定将所选书签转存到收藏吗？");
                confirm.setText("转存");
            } else {
                message.setText("确定删除所选的收藏吗？");
            }
            // Both buttons share one listener, so owner has to check the clicked view's id. A null
            // owner leaves both buttons without a handler.
            confirm.setOnClickListener(owner);
            dialog.findViewById(R.id.cancel_delete).setOnClickListener(owner);
            dialog.setCancelable(true);
            return dialog;
        }
    }
}
