/*
 * Binds ScriptEntity rows through BaseAdapter, which inflates the getLayoutId layout and calls
 * onCreateViewHolder and onBindViewHolder. The switch image only reflects switchtype at bind time;
 * the adapter never changes switchtype itself. For the image to flip, the listener has to update
 * the entity and get the row rebound. Row taps are left to BaseAdapter's own item listener.
 */
package com.cy.browser.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cy.browser.R;
import com.cy.browser.entity.ScriptEntity;
import com.tormetra.publiccode.adapter.BaseAdapter;
import com.tormetra.publiccode.util.ViewUtils;

/**
 * Lists the domains that have hand-marked ad rules: title, domain, rule count and the domain's own
 * switch. A tap on the switch goes to the OnSwitchClickListener, a tap on the row to BaseAdapter's
 * item listener.
 */
public class AdBlockDomainAdapter extends BaseAdapter<ScriptEntity, AdBlockDomainAdapter.DomainHolder> {

    /**
     * Null until set, and switch taps are then ignored.
     */
    private OnSwitchClickListener onSwitchClickListener;

    public AdBlockDomainAdapter(Context context) {
        super(context);
    }

    public interface OnSwitchClickListener {
        void onSwitchClick(ScriptEntity item);
    }

    /**
     * Holds one listener; a later call replaces the earlier one, and null turns switch taps off.
     */
    public void setOnSwitchChangeListener(OnSwitchClickListener listener) {
        this.onSwitchClickListener = listener;
    }

    @Override
    protected DomainHolder onCreateViewHolder(View view) {
        return new DomainHolder(view);
    }

    @Override
    protected void onBindViewHolder(DomainHolder holder, final ScriptEntity item, int position) {
        ViewUtils.setText(holder.titleView, item.getTitle());
        ViewUtils.setText(holder.domainView, item.getDomain());
        // The count gets the suffix 条 appended, so a rulecount of 5 shows as "5条".
        ViewUtils.setText(holder.countView, item.getRulecount() + "条");
        // switchtype 1 is on, anything else off.
        holder.switchView.setImageResource(item.getSwitchtype() == 1 ? R.drawable.switch_on : R.drawable.switch_off);
        // A new listener on every bind captures this row's item, so a recycled holder reports the
        // entity it is showing now, not the one it first showed.
        holder.switchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSwitchClickListener != null) {
                    onSwitchClickListener.onSwitchClick(item);
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_adblock_domain;
    }

    /**
     * Views are looked up once per holder and reused on each bind.
     */
    public static class DomainHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView domainView;
        TextView countView;
        ImageView switchView;

        public DomainHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.adb_item_title);
            domainView = itemView.findViewById(R.id.adb_item_domain);
            countView = itemView.findViewById(R.id.adb_item_count);
            switchView = itemView.findViewById(R.id.adb_item_switch);
        }
    }
}
