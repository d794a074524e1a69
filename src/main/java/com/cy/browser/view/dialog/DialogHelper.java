package com.cy.browser.view.dialog;

import android.app.Activity;

import com.cy.browser.R;
import com.tormetra.publiccode.view.CustomDialog;

/**
 * Dialogs shared by several screens.
 */
public class DialogHelper {

    /**
     * Asks for the all-files access that Android 11 needs for the download folder; confirm runs
     * openSettings, which opens the system page for it.
     */
    public static void showAllFilesAccessDialog(Activity activity, final Runnable openSettings) {
        CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(activity);
        builder.setTitle(activity.getString(R.string.all_files_access_title));
        builder.setMessage(activity.getString(R.string.all_files_access_message));
        builder.setListener(new CustomDialog.DialogListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
                openSettings.run();
            }
        });
        builder.build().show();
    }
}
