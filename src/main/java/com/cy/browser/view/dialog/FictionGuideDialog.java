/*
 * Shows a full-screen guide dialog that the user can leave only through its single button, which
 * records a transcode flag before dismissing. The layout and views are set up in onCreate, so they
 * exist only once the dialog has first been shown.
 */
package com.cy.browser.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormetra.publiccode.entity.UrlEntity;
import com.tormetra.publiccode.noveltranscode.TranscodeFlags;
import com.tormetra.publiccode.view.BaseDialog;

import org.adblockplus.libadblockplus.R;

/**
 * 警告/引导弹窗
 */
public class FictionGuideDialog extends BaseDialog {

    private View knowButton;
    private GuideListener listener;
    private Context context;

    private RelativeLayout itemLayout;

    private ImageView iconView;
    private TextView titleView;
    private TextView urlView;
    private final UrlEntity entity;

    /**
     * The entity is held for the dialog's lifetime, and the context is later passed to
     * TranscodeFlags when the button is pressed.
     */
    public FictionGuideDialog(Context context , UrlEntity entity) {
        super(context, R.style.App_DialogBaseTheme);
        this.context = context;
        this.entity = entity;
    }


    /**
     * Clears the decor view's padding and makes the centred window match its parent, so the layout
     * spans the whole screen. It is called after setContentView in onCreate.
     */
    private void initWindow() {
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_fiction_guide);

        knowButton = findViewById(R.id.button_guide_iknow);
        knowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the flag value -1 for this context before closing, so the state is
                // recorded even though the dialog goes away immediately.
                TranscodeFlags.setFlag(context , -1);
                dismiss();
            }
        });

    iconView = findViewById(R.id.item_icon);
    titleView = findViewById(R.id.item_title);
    urlView = findViewById(R.id.item_url);
    itemLayout = findViewById(R.id.item_lay);



        initWindow();
        // The back key and outside touches do not close the dialog, which leaves the button as the
        // only way out.
        setCancelable(false);

    }



    public void setListener(GuideListener listener) {
        this.listener = listener;
    }

    public interface GuideListener {


    }


}
