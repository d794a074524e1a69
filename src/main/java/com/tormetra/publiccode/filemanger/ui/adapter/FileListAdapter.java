/*
 * Binds FileModel rows into a list: BaseQuickAdapter inflates the layout id passed to the
 * constructor and calls convert for each visible row, which hands the holder and model to
 * bindFileItem. That method fills the name, date text and size text, and sets an icon that
 * FileIconResolver picks from the directory flag and path.
 */
package com.tormetra.publiccode.filemanger.ui.adapter;

import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.tormetra.publiccode.R;
import com.tormetra.publiccode.filemanger.bean.FileModel;
import com.tormetra.publiccode.common.utils.FileIconResolver;

import java.util.List;

public class FileListAdapter extends BaseQuickAdapter<FileModel, BaseViewHolder> {

    public FileListAdapter(int layoutResId, @Nullable List<FileModel> data) {
        super(layoutResId, data);
    }


    /**
     * A null model writes nothing, so a recycled holder keeps the views of the row it showed
     * before.
     */
    private void bindFileItem(BaseViewHolder helper, FileModel fileModel) {
        if (fileModel != null) {
            helper.setText(R.id.tv_file_name, fileModel.getFileName());
            helper.setText(R.id.tv_file_date, fileModel.getFileDateShow());
            helper.setText(R.id.tv_file_size, fileModel.getFileSizeShow());
            helper.setImageResource(R.id.iv_file_icon, FileIconResolver.getIconRes(fileModel.isDir(), fileModel.getFilePath()));
            // Visibility is set in both branches because a recycled holder keeps the state of the
            // row it last showed.
            if (fileModel.isDir()) {
                helper.setVisible(R.id.tv_file_size, false);
            } else {
                helper.setVisible(R.id.tv_file_size, true);
            }
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, FileModel fileModel) {
        bindFileItem(helper, fileModel);
    }
}
