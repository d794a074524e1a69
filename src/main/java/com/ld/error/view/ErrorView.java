package com.ld.error.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cy.browser.R;

/**
 * Shown in place of a page that failed to load: a message with the WebView error code and a
 * refresh button that calls the ErrorRefreshListener.
 */
public class ErrorView extends LinearLayout {

    private ErrorRefreshListener errorListener;
    private TextView codeView;

    public ErrorView(Context context) {
        this(context, null);
    }

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        LayoutInflater.from(context).inflate(R.layout.view_error, this);
        codeView = findViewById(R.id.error_view_code);
        findViewById(R.id.error_view_refresh).setOnClickListener(v -> {
            if (errorListener != null) {
                errorListener.refresh();
            }
        });
    }

    public void setErrorListener(ErrorRefreshListener listener) {
        this.errorListener = listener;
    }

    public void showError(Activity activity, int errorCode) {
        codeView.setText(activity.getString(R.string.error_view_code, errorCode));
    }

    public interface ErrorRefreshListener {
        void refresh();
    }
}
