package com.cy.browser;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Base of the app's secondary screens: sets the layout the screen names, and binds the common title
 * bar (backLay closes the screen, title_title_tv shows the title).
 */
public abstract class RootActivity extends UmengStatisticsBaseActivity {

    public abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
    }

    protected void initBaseViews() {
        View backLayout = findViewById(R.id.backLay);
        if (backLayout != null) {
            backLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        TextView titleView = findViewById(R.id.title_title_tv);
        if (titleView != null) {
            titleView.setText(titleId);
        }
    }
}
