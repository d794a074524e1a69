package com.cy.browser.view.popup;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cy.browser.R;
import com.tormetra.publiccode.view.BaseDialog;

/**
 * Dialog offering four text sizes, each with a checkmark image. The constructor only stores the
 * size; the views are inflated in onCreate and laid out with that width and height. A click on an
 * option calls the matching listener method, then updateCheckmarks moves the checkmark to that
 * option using the codes 75, 100, 120 or 150, then the dialog is dismissed. setListener must be
 * called before any option is clicked, and the checkmark fields are null until onCreate has run.
 */
public class TextSizePopup extends BaseDialog implements View.OnClickListener {

    public interface TextSizeListener {
        void onSmallSelected();

        void onMediumSelected();

        void onLargeSelected();

        void onHugeSelected();
    }

    private Context context;
    private View contentView;
    private LayoutInflater inflater;
    private TextSizeListener listener;
    /**
     * Width and height given to the constructor and applied as layout params in onCreate.
     */
    private int width;
    private int height;

    private ImageView checkSmall;
    private ImageView checkMedium;
    private ImageView checkLarge;
    private ImageView checkHuge;

    public TextSizePopup(Context context, int width, int height) {
        super(context);
        this.context = context;
        this.width = width;
        this.height = height;
    }

    /**
     * Called only from onCreate, so the checkmark fields exist only once the dialog has been
     * created.
     */
    private void initViews() {
        inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.context_menu_text_size, null);

        contentView.findViewById(R.id.cmSmallTextButton).setOnClickListener(this);

        contentView.findViewById(R.id.cmMediumTextButton).setOnClickListener(this);

        contentView.findViewById(R.id.cmLargeTextButton).setOnClickListener(this);

        contentView.findViewById(R.id.cmHugeTextButton).setOnClickListener(this);

        checkSmall = (ImageView) contentView.findViewById(R.id.checkSmall);
        checkMedium = (ImageView) contentView.findViewById(R.id.checkMedium);
        checkLarge = (ImageView) contentView.findViewById(R.id.checkLarge);
        checkHuge = (ImageView) contentView.findViewById(R.id.checkHuge);
    }

    @Override
    public void onClick(View v) {
        // Each case notifies the listener first, then updates the checkmark, then dismisses.
        switch (v.getId()) {
            case R.id.cmSmallTextButton:
                listener.onSmallSelected();
                updateCheckmarks(75);
                dismiss();
                break;
            case R.id.cmMediumTextButton:
                listener.onMediumSelected();
                updateCheckmarks(100);
                dismiss();
                break;
            case R.id.cmLargeTextButton:
                listener.onLargeSelected();
                updateCheckmarks(120);
                dismiss();
                break;
            case R.id.cmHugeTextButton:
                listener.onHugeSelected();
                updateCheckmarks(150);
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        setContentView(contentView, new ViewGroup.LayoutParams(width, height));
        setCancelable(true);
    }

    public void setListener(TextSizeListener listener) {
        this.listener = listener;
    }

    /**
     * Leaves exactly one checkmark visible for the four known codes; any other value changes
     * nothing.
     */
    private void updateCheckmarks(int size) {
        switch (size) {
            case 75:
                checkSmall.setVisibility(View.VISIBLE);
                checkMedium.setVisibility(View.GONE);
                checkLarge.setVisibility(View.GONE);
                checkHuge.setVisibility(View.GONE);
                break;
            case 100:
                checkSmall.setVisibility(View.GONE);
                checkMedium.setVisibility(View.VISIBLE);
                checkLarge.setVisibility(View.GONE);
                checkHuge.setVisibility(View.GONE);
                break;
            case 120:
                checkSmall.setVisibility(View.GONE);
                checkMedium.setVisibility(View.GONE);
                checkLarge.setVisibility(View.VISIBLE);
                checkHuge.setVisibility(View.GONE);
                break;
            case 150:
                checkSmall.setVisibility(View.GONE);
                checkMedium.setVisibility(View.GONE);
                checkLarge.setVisibility(View.GONE);
                checkHuge.setVisibility(View.VISIBLE);
                break;
        }
    }
}
