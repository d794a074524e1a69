/*
 * Process-wide singleton that takes message IDs from any thread and runs the matching Controller
 * or UI action on the main thread. init must run before getInstance, which returns null until
 * then. Message IDs are R.integer resource values that switch on the handler's what field. Several
 * of them are sent delayed, to time back-press handling and hiding the gesture hint.
 */
package com.cy.browser.share;

import com.cy.browser.R;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.cy.browser.core.controller.Controller;
import com.cy.browser.entity.BookmarkEntity;
import com.cy.browser.utils.AppConfig;
import com.cy.browser.utils.ConfigPreferences;
import com.cy.browser.utils.media.FileOpener;

public class UiHandler {

    private Handler handler;

    private Controller controller;

    private Context context;

    private static UiHandler instance;

    private UiHandler(Controller controller, Context context){

        this.controller = controller;
        this.context = context;

        // Bound to the main looper, so each case below runs on the UI thread whichever thread sent
        // the message.
        handler = new Handler(context.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {

                switch (msg.what){
                    case R.integer.message_show_qr_scanner:

                        UiHandler.this.controller.showQrScanner();

                        break;

                    // Sent 5 s after the fullscreen video gesture hint is shown: hides it.
                    case R.integer.message_show_search:

                        UiHandler.this.controller.getMainView().hideHintLayout();
                        break;

                    // The second back press within 2 s: leaves the app.
                    case R.integer.message_minimize_video:

                        UiHandler.this.controller.finishApp();

                        break;

                    // 2 s after the first back press: the next press counts as a first one again.
                    case R.integer.message_show_history:

                        UiHandler.this.controller.getMainView().resetBackPressCount();

                        break;

                    case R.integer.message_image_save_failed:

                        Toast.makeText(UiHandler.this.context, UiHandler.this.context.getString(R.string.image_save_failed), Toast.LENGTH_SHORT).show();

                        break;

                    case R.integer.message_image_saved:


                        // Records that an image notice should be shown before telling the user the
                        // save succeeded.
                        ConfigPreferences.setShowImgNotice(context, true);

                        // The sender must attach a BookmarkEntity whose URL holds a path relative
                        // to the download directory. Any other object fails the cast.
                        BookmarkEntity bookmarkEntity = (BookmarkEntity) msg.obj;

                        Toast.makeText(UiHandler.this.context, UiHandler.this.context.getString(R.string.image_save_success), Toast.LENGTH_SHORT).show();

                        // Opens the saved file at downloadDir plus the entity's URL, e.g.
                        // downloadDir "/d/" and URL "a.jpg" give "/d/a.jpg".
                        FileOpener

                                .openFile(context, AppConfig.downloadDir + bookmarkEntity.getUrl());

                        UiHandler.this.controller.getMainView().refreshBottomBarState();


                        break;

                }

            }
        };

    }

    /**
     * Null until init has been called.
     */
    public static UiHandler getInstance() {
        return instance;
    }

    public static void init(Controller controller, Context context){

        if (instance == null){

            instance = new UiHandler(controller, context);
        }
        else {

            // Later calls replace only the controller. The context and handler from the first call
            // stay in use.
            instance.controller = controller;
        }
    }

    public void sendMessage(Message msg){

        handler.sendMessage(msg);
    }

    public void sendEmptyMessage(int id){

        handler.sendEmptyMessage(id);
    }

    public void sendEmptyMessageDelayed(int id, long delayedTime){

        handler.sendEmptyMessageDelayed(id, delayedTime);
    }
}
