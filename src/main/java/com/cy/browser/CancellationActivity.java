/*
 * Multi-step confirmation screen in which every step is a new instance of this activity, all
 * sharing the static CancellationState. stepIndex picks each step's text from stepTexts, and
 * activities holds every open step. "Next" raises the index and opens another step until the index
 * is 2; there it passes the current activity to the callback given through setCallback. The back
 * button pops one step, and "continue" finishes all of them.
 */
package com.cy.browser;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cy.browser.callback.CancellationCallback;
import com.cy.browser.utils.CancellationState;

import org.adblockplus.libadblockplus.R;

public class CancellationActivity extends RootActivity implements View.OnClickListener {
    /**
     * This is static, so it outlives the steps. When it is null, "next" on the last step does
     * nothing.
     */
    private static CancellationCallback pendingCallback = null;
    private TextView continueView;
    private TextView nextView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_cancellation;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        // Registers this step so that the "continue" button can finish every open step.
        CancellationState.activities.add(this);
    }

    public static void setCallback(CancellationCallback callback) {
        pendingCallback = callback;
    }

    private void initViews() {
        this.continueView = (TextView) findViewById(R.id.activity_cancellation_continue);
        this.nextView = (TextView) findViewById(R.id.activity_cancellation_next);
        findViewById(R.id.money_back_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CancellationActivity.this.finish();
            }
        });
        this.continueView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends the whole flow. The index is set back to 0, where each onDestroy leaves it.
                for (int i = 0; i < CancellationState.activities.size(); i++) {
                    CancellationState.activities.get(i).finish();
                }
                CancellationState.stepIndex = 0;
            }
        });
        findViewById(R.id.activity_cancellation_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With three steps (indexes 0, 1, 2), "next" on the third one opens no new screen
                // and only calls the callback.
                int i = CancellationState.stepIndex;
                if (i == 2) {
                    CancellationActivity cancellationActivity = CancellationActivity.this;
                    if (CancellationActivity.pendingCallback != null) {
                        CancellationActivity.pendingCallback.onConfirm(cancellationActivity);
                        return;
                    }
                    return;
                }
                CancellationState.stepIndex = i + 1;
                CancellationActivity cancellationActivity2 = CancellationActivity.this;
                cancellationActivity2.startActivity(new Intent(cancellationActivity2, CancellationActivity.class));
            }
        });
        ((TextView) findViewById(R.id.activity_cancellation_tv)).setText(CancellationState.stepTexts[CancellationState.stepIndex]);
    }

    @Override
    protected void onDestroy() {
        // Undoes the increment made when this step opened, so going back shows the previous text.
        // The first step made none, and after "continue" the index is already 0. A step that is
        // only recreated, as on rotation, keeps its index.
        if (isFinishing() && CancellationState.stepIndex > 0) {
            CancellationState.stepIndex--;
        }
        CancellationState.activities.remove(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
    }
}
