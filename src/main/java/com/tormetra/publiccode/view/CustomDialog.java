/*
 * DialogBuilder collects a type, texts, system-UI flags and a listener. build inflates a layout,
 * fills it and wires its two buttons; each call makes a new dialog and replaces the view that
 * getView returns. Type 4 uses its own layout and is returned before any text or button setup, so
 * its caller wires that view through getView. For other types, 3 and 6 get preset text, a given
 * title or message overrides it, and both buttons dismiss the dialog before calling the listener.
 */
package com.tormetra.publiccode.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.tormetra.publiccode.R;

/**
 * Message dialog with a cancel and a confirm button. The type picks the text shown when no title
 * or message is given: 3 casting hint over the video, 4 location service off (its confirm button is
 * loc_service_sure), 6 floating-window permission.
 */
public class CustomDialog extends BaseDialog {

    public CustomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public interface DialogListener {
        void onCancel();

        void onConfirm();
    }

    public static class DialogBuilder {
        private Context context;
        private int type;
        private String title;
        private String message;
        /**
         * -1 means unset; build then leaves the window's system-UI flags alone.
         */
        private int systemUiState = -1;
        private DialogListener listener;
        /**
         * Set by each build, so getView returns null until the first build.
         */
        private View view;

        public DialogBuilder(Context context) {
            this.context = context;
        }

        public DialogBuilder setType(int type) {
            this.type = type;
            return this;
        }

        public DialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public DialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * System-bar visibility flags the dialog window keeps, so a full-screen player stays
         * full screen while it shows.
         */
        public DialogBuilder setSystemUiState(int systemUiState) {
            this.systemUiState = systemUiState;
            return this;
        }

        public DialogBuilder setListener(DialogListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The content view of the last built dialog.
         */
        public View getView() {
            return view;
        }

        public CustomDialog build() {
            final CustomDialog dialog = new CustomDialog(context, R.style.MyDialogStyle);
            // Type 4 inflates dialog_location_service; any other type, including the default 0,
            // inflates dialog_custom.
            int layout = type == 4 ? R.layout.dialog_location_service : R.layout.dialog_custom;
            view = LayoutInflater.from(context).inflate(layout, null);
            dialog.setContentView(view);
            // Only the dialog's own window gets the flags; the activity behind it keeps its own.
            if (systemUiState != -1 && dialog.getWindow() != null) {
                dialog.getWindow().getDecorView().setSystemUiVisibility(systemUiState);
            }
            if (type == 4) {
                return dialog;
            }
            TextView titleView = view.findViewById(R.id.custom_dialog_title);
            TextView messageView = view.findViewById(R.id.custom_dialog_message);
            // Types other than 3 and 6 have no preset text and show the layout's own text unless a
            // title or message is given.
            if (type == 3) {
                titleView.setText(R.string.custom_dialog_cast_title);
                messageView.setText(R.string.custom_dialog_cast_message);
            } else if (type == 6) {
                titleView.setText(R.string.custom_dialog_overlay_title);
                messageView.setText(R.string.custom_dialog_overlay_message);
            }
            // Given text wins over a type's preset: type 6 with a title shows the given title
            // above the preset overlay message.
            if (title != null) {
                titleView.setText(title);
            }
            if (message != null) {
                messageView.setText(message);
            }
            view.findViewById(R.id.custom_dialog_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the listener runs; with a null listener the
                    // button only closes it.
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onCancel();
                    }
                }
            });
            view.findViewById(R.id.custom_dialog_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onConfirm();
                    }
                }
            });
            return dialog;
        }
    }
}
