package com.cy.browser.adapter;

import android.content.Context;

import com.cy.browser.utils.PositionLabelEntity;

import java.util.List;

/**
 * Service grid of the home page (positionid 6); cells as in the fixed grid.
 */
public class SerGridViewAdapter extends FixedGridViewAdapter {

    public SerGridViewAdapter(Context context, List<PositionLabelEntity> list) {
        super(context, list);
    }
}
