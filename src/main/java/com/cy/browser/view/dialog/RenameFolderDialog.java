/*
 * Shows a non-cancelable dialog with a text field for naming a folder, in create mode (1) or
 * rename mode (2). The layout is set up in the constructor, so setInputText and getInput work
 * right after construction. A single caller-supplied listener receives clicks from the confirm,
 * cancel and close views and has to tell them apart by view id.
 */
package com.cy.browser.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tormetra.publiccode.util.AppUtils;
import com.tormetra.publiccode.view.BaseDialog;

import org.adblockplus.libadblockplus.R;

public class RenameFolderDialog extends BaseDialog{

    private Button confirmBtn;
    private Button cancelBtn;

    private Context context;
    private EditText inputEditText;
    public EditText input;
    private TextView title;
    private int mode = 1;
    public RenameFolderDialog(Context context, View.OnClickListener listener, int mode) {
        super(context, R.style.App_DialogBaseTheme);
        this.context = context;
        this.mode = mode;
        // Window features are requested before setContentView, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_new_folder);
        initViews(listener);
        setCancelable(false);
    }

    private void initViews(View.OnClickListener listener) {
        title = findViewById(R.id.new_folder_title);

        inputEditText = (EditText) findViewById(R.id.dialog_folder_et_filename);
        confirmBtn = findViewById(R.id.dialog_folder_bt_ok);
        cancelBtn = findViewById(R.id.dialog_folder_bt_cancel);
        confirmBtn.setOnClickListener(listener);
        cancelBtn.setOnClickListener(listener);
        findViewById(R.id.iv_add_folder_close).setOnClickListener(listener);
        // Only mode 2 changes the title; mode 1 or any other value keeps the title from the
        // layout.
        if (mode == 2) {
            title.setText("修改文件夹");
        }
        input = inputEditText;
    }

    /**
     * 关闭前收起键盘
     * */
    @Override
    public void dismiss() {
        // Casts the context to Activity, so the dialog must be built with an Activity context. The
        // keyboard is hidden while the focused view still exists, before the window goes away.
        AppUtils.hideSoftInput((Activity) context, getCurrentFocus());
        super.dismiss();
    }

    /**
     * 设置文件夹的名称
     * */
    public void setInputText(String name){
        inputEditText.setText(name);
        // Moves the cursor to the end of the text: "Docs" puts it at position 4. A null name would
        // throw here.
        inputEditText.setSelection(name.length());
    }


    /**
     * 获取当前模式
     * 1：新建
     * 2：重命名
     * */
    public int getMode() {
        return mode;
    }

    /**
     * 获取文件夹名称的内容
     * */
    public EditText getInput() {
        return input;
    }
}
