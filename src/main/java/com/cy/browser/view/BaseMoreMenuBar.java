/*
 * Bottom menu panel that slides its content up and down while a separate dimming view fades in or
 * out. The opened flag drives toggleWithAnimation, which picks the direction from the flag and
 * flips it as the animation starts. close, closeImmediately, open and touches on the dimming view
 * all go through that method. setAlphaView is expected before the first toggle. Any exception
 * during animation setup is caught and logged as a tracking event, not thrown.
 */
package com.cy.browser.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cy.browser.R;
import com.cy.browser.utils.EventTracker;

public class BaseMoreMenuBar extends RelativeLayout {

    private final String TAG = BaseMoreMenuBar.class.getSimpleName();
    protected Context context;
    protected View contentView;
    private View alphaView;
    private final int animationDuration = 300;

    /**
     * This is true from the moment an opening animation starts until a closing one starts, not
     * when either animation finishes.
     */
    protected boolean opened = false;
    private LinearLayout expandedLayout;
    private LinearLayout collapsedLayout;

    public BaseMoreMenuBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The panel starts collapsed with fully transparent content; open sets alpha to 1 before the
     * first slide-in, so nothing shows before then.
     */
    private void initLayout() {
        LayoutInflater.from(context).inflate(R.layout.more_menu_bar, this);
        contentView = findViewById(R.id.ll_content);
        expandedLayout = (LinearLayout) contentView.findViewById(R.id.ll_expanded);
        collapsedLayout = (LinearLayout) contentView.findViewById(R.id.ll_collapsed);
        expandedLayout.setVisibility(View.GONE);
        collapsedLayout.setVisibility(View.VISIBLE);
        contentView.setAlpha(0);
    }

    private void init(Context context) {
        this.context = context;
        initLayout();
    }


    public void setAlphaView(View alphaView) {
        this.alphaView = alphaView;
        // Only ACTION_DOWN while the menu is open is consumed, and it starts the close. All other
        // events, and any touch while closed, return false and pass through.
        alphaView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (opened) {
                        toggleWithAnimation(animationDuration, null);
                        return true;
                    }
                }
                return false;
            }
        });
    }

    public void close() {
        if (opened) {
            toggleWithAnimation(300, null);
        }
    }

    /**
     * This makes the content opaque and then toggles, with the slide lasting animationDuration
     * (300 ms).
     */
    protected void open(int duration) {
        contentView.setAlpha(1);
        toggleWithAnimation(animationDuration, null);
    }

    /**
     * With a 1 ms duration the close is nearly instant. The end listener still sets the bar GONE
     * and restores the collapsed layout when it fires.
     */
    public void closeImmediately() {
        if (opened) {
            toggleWithAnimation(1, null);
            opened = false;
        }
    }

    protected void toggleWithAnimation(int duration, AnimatorListenerAdapter animatorListenerAdapter) {
        // Visibility gates the toggle. A GONE bar is made visible and opened. A visible bar that
        // is closed is left as it is, so opening works only from GONE. A visible open bar is
        // closed. INVISIBLE falls through to the toggle.
        if (this.getVisibility() == GONE) {
            this.setVisibility(VISIBLE);
        } else if (this.getVisibility() == VISIBLE && !opened) {
            return;
        }

        try {
            alphaView.setVisibility(VISIBLE);
            AnimatorSet as = new AnimatorSet();
            ObjectAnimator oa;
            ObjectAnimator alphaAnimator;

            if (opened) {
                // The content slides down by its own height, for example from 0 to 480 px for a
                // 480 px tall panel, while the dimming view fades from 1 to 0. The bar is set GONE
                // and collapsed again only when the slide ends, so the next open starts collapsed.
                oa = ObjectAnimator.ofFloat(contentView, "translationY", 0, contentView.getHeight());
                alphaAnimator = ObjectAnimator.ofFloat(alphaView, "alpha", 1f, 0f);
                opened = false;
                oa.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        BaseMoreMenuBar.this.setVisibility(GONE);
                        expandedLayout.setVisibility(GONE);
                        collapsedLayout.setVisibility(VISIBLE);
                    }
                });
            } else {
                // Opening mirrors closing: the content starts one height below and slides to 0
                // while the dimming view fades from 0 to 1.
                oa = ObjectAnimator.ofFloat(contentView, "translationY", contentView.getHeight(), 0);
                alphaAnimator = ObjectAnimator.ofFloat(alphaView, "alpha", 0f, 1f);
                opened = true;
            }

            // The caller's listener is attached to the whole set rather than the slide alone, so
            // it hears both the opening and the closing runs.
            if (animatorListenerAdapter != null) {
                as.addListener(animatorListenerAdapter);
            }
            as.setInterpolator(new AccelerateDecelerateInterpolator());
            as.setDuration(duration);
            as.playTogether(oa, alphaAnimator);
            as.start();
        } catch (Exception e) {
            EventTracker.trackEvent(TAG, e.toString());
        }
    }


    public BaseMoreMenuBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BaseMoreMenuBar(Context context) {
        super(context);
        init(context);
    }

}
