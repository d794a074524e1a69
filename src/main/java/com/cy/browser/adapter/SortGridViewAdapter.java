package com.cy.browser.adapter;

import android.content.Context;

import com.cy.browser.utils.PositionLabelEntity;

import java.util.List;

/**
 * Site grid of the home page for the sorted sites (positionid 5, split into the first 50 and the
 * rest); cells as in the fixed grid.
 */
public class SortGridViewAdapter extends FixedGridViewAdapter {

    public SortGridViewAdapter(Context context, List<PositionLabelEntity> list) {
        super(context, list);
    }
}
