/*
 * Supplies the row layout, the holder and the binding step to the shared adapter base class, which
 * owns the ReadSpeedBean list. Each row shows the bean's speed text. The picked state is read from
 * the bean, so changing the choice means updating the beans and refreshing the list.
 */
package com.cy.browser.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cy.browser.R;
import com.cy.browser.entity.ReadSpeedBean;
import com.tormetra.publiccode.adapter.BaseAdapter;

/**
 * Read-aloud speed choices (0.5X..4X) of the reader; the picked one is highlighted.
 */
public class ReadSpeedAdapter extends BaseAdapter<ReadSpeedBean, ReadSpeedAdapter.SpeedHolder> {

    public ReadSpeedAdapter(Activity activity) {
        super(activity);
    }

    @Override
    protected SpeedHolder onCreateViewHolder(View view) {
        return new SpeedHolder(view);
    }

    @Override
    protected void onBindViewHolder(SpeedHolder holder, ReadSpeedBean bean, int position) {
        holder.speedText.setText(bean.getSpeedstr());
        // Picked speeds are drawn in blue (#FF3D8BF2), all others in dark grey (#FF333333).
        holder.speedText.setTextColor(bean.isPick() ? Color.parseColor("#FF3D8BF2") : Color.parseColor("#FF333333"));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_read_speed;
    }

    /**
     * Caches the single speed label of a row.
     */
    public static class SpeedHolder extends RecyclerView.ViewHolder {
        TextView speedText;

        public SpeedHolder(View itemView) {
            super(itemView);
            speedText = itemView.findViewById(R.id.tv_read_speed);
        }
    }
}
