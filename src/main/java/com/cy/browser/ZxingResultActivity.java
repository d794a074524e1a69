/*
 * Shows QR-code text that is not an http(s) link, passed in under "qrcode_result", and lets the
 * user copy it or open it in BrowserActivity. onClick acts on the selected part of the text, or on
 * all of it when nothing is selected.
 */
package com.cy.browser;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tormetra.publiccode.util.DownloadConfig;

public class ZxingResultActivity extends RootActivity {

    private TextView resultTextView;
    private String resultText;
    private String selectedText;

    /**
     * 显示扫描出来的文字
     */
    private void initResultView() {
        resultTextView = (TextView) findViewById(R.id.result_text_view);
        resultTextView.setText(resultText);
    }

    public void onClick(View v) {
        int start = resultTextView.getSelectionStart();
        int end = resultTextView.getSelectionEnd();
        // Bounds are ordered and clamped at zero because the selection can run backwards and is -1
        // without a selection. For example, start 7 and end 2 take characters 2 to 6. An empty
        // selection falls back to the whole text.
        String chars = resultText.substring(Math.max(0, Math.min(start, end)), Math.max(0, Math.max(start, end)));
        if ("".equals(chars)) {
            selectedText = resultText;
        } else {
            selectedText = chars;
        }
        switch (v.getId()) {
            case R.id.share_text_view:
                DownloadConfig.copyToClipboard(this,selectedText);
                Toast.makeText(this,getString(R.string.zxing_result_copied),Toast.LENGTH_SHORT).show();
                break;
            case R.id.open_text_view:
                // Only non-empty text is opened; this screen finishes and the browser receives it
                // under "zxing_result".
                if(selectedText!=null&&!"".equals(selectedText)){
                    Intent intent = new Intent();
                    intent.setClass(ZxingResultActivity.this, BrowserActivity.class);
                    intent.putExtra("zxing_result", selectedText);
                    ZxingResultActivity.this.finish();
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent1 = getIntent();
        resultText = intent1.getStringExtra("qrcode_result");
        initResultView();
        initBaseViews();
        setTitle(R.string.zxing_result_title);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_zxing_result;
    }

}
