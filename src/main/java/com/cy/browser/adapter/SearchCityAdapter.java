package com.cy.browser.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cy.browser.BrowserApplication;
import com.cy.browser.R;

import java.util.List;

/**
 * Result list of the city search in ChoiceCityActivity. Entries are "district,city" or a bare city
 * and are shown as they come; the list is the activity's own and is refilled in place.
 */
public class SearchCityAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<String> results;

    public SearchCityAdapter(Context context, List<String> results) {
        this.results = results;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public Object getItem(int position) {
        return results.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView label;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_search_city, parent, false);
        }
        label = (TextView) convertView.findViewById(R.id.search_city_name);
        label.setText(results.get(position));
        if (BrowserApplication.nightMode) {
            label.setTextColor(Color.parseColor("#999999"));
        } else {
            label.setTextColor(Color.parseColor("#333333"));
        }
        return convertView;
    }
}
