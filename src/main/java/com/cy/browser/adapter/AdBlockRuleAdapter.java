/*
 * Shows each rule's jshtml text. The delete button only reports the entity; the listener decides
 * what to do, and once the rule is gone removeItem drops it from the adapter's list and animates
 * the row out.
 */
package com.cy.browser.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cy.browser.R;
import com.cy.browser.entity.ScriptEntity;
import com.tormetra.publiccode.adapter.BaseAdapter;
import com.tormetra.publiccode.util.ViewUtils;

/**
 * Lists the hand-marked ad rules of one domain, each with a delete button that goes to the
 * OnDeleteClickListener; removeItem takes a deleted rule out of the list.
 */
public class AdBlockRuleAdapter extends BaseAdapter<ScriptEntity, AdBlockRuleAdapter.RuleHolder> {

    /**
     * Null until set, and delete taps are then ignored.
     */
    private OnDeleteClickListener onDeleteClickListener;

    public AdBlockRuleAdapter(Context context) {
        super(context);
    }

    public interface OnDeleteClickListener {
        void onDelete(ScriptEntity item);
    }

    public void setOnDeleteClickListener(OnDeleteClickListener listener) {
        this.onDeleteClickListener = listener;
    }

    /**
     * indexOf compares with ScriptEntity.equals and finds the first match only. An item not in the
     * list gives -1 and nothing changes. The list entry is removed before notifyItemRemoved with
     * the same index, so RecyclerView and the data agree.
     */
    public void removeItem(ScriptEntity item) {
        int index = getData().indexOf(item);
        if (index >= 0) {
            getData().remove(index);
            notifyItemRemoved(index);
        }
    }

    @Override
    protected RuleHolder onCreateViewHolder(View view) {
        return new RuleHolder(view);
    }

    @Override
    protected void onBindViewHolder(RuleHolder holder, final ScriptEntity item, int position) {
        ViewUtils.setText(holder.ruleView, item.getJshtml());
        // Captures this bind's item, so a recycled row deletes the rule it currently shows.
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDeleteClickListener != null) {
                    onDeleteClickListener.onDelete(item);
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_adblock_rule;
    }

    /**
     * Views are looked up once per holder and reused on each bind.
     */
    public static class RuleHolder extends RecyclerView.ViewHolder {
        TextView ruleView;
        TextView deleteView;

        public RuleHolder(View itemView) {
            super(itemView);
            ruleView = itemView.findViewById(R.id.adbr_item_rule);
            deleteView = itemView.findViewById(R.id.adbr_item_delete);
        }
    }
}
