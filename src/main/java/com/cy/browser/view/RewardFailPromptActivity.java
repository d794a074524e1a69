package com.cy.browser.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cy.browser.R;

/**
 * Retry prompt shown when a reward ad gave no reward: cancel gives up, retry runs the reward flow
 * again. The listener of the latest show() gets the answer; leaving by the back key counts as cancel.
 */
public class RewardFailPromptActivity extends Activity implements View.OnClickListener {

    public interface ActionListener {
        void onCancel();

        void onRetry();
    }

    private static ActionListener pendingListener;

    public static void show(Activity activity, ActionListener listener) {
        pendingListener = listener;
        activity.startActivity(new Intent(activity, RewardFailPromptActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_fail_prompt);
        findViewById(R.id.reward_fail_cancel).setOnClickListener(this);
        findViewById(R.id.reward_fail_retry).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The listener is taken before finishing, so it answers once.
        ActionListener listener = pendingListener;
        pendingListener = null;
        finish();
        if (listener == null) {
            return;
        }
        if (v.getId() == R.id.reward_fail_retry) {
            listener.onRetry();
        } else {
            listener.onCancel();
        }
    }

    @Override
    public void onBackPressed() {
        ActionListener listener = pendingListener;
        pendingListener = null;
        super.onBackPressed();
        if (listener != null) {
            listener.onCancel();
        }
    }
}
