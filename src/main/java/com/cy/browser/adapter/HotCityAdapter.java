/*
 * Backs a list or grid with one text label per string in the given array, where position i shows
 * mArray[i]. getView reuses a recycled row through the holder stored as its tag. It picks the
 * label background from BrowserApplication.nightMode on every bind, so a recycled row never keeps
 * the other mode's drawable.
 */
package com.cy.browser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cy.browser.BrowserApplication;
import com.cy.browser.R;

public class HotCityAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater inflater;
    /**
     * Shown in array order, and the count and items come straight from it, so it must not be null
     * when the list asks for rows.
     */
    private String mArray[];

    public HotCityAdapter(Context context, String mArray[]) {

        this.mContext = context;
        this.mArray = mArray;
        inflater = LayoutInflater.from(context);

    }

    @Override
    public int getCount() {

        return mArray.length;
    }

    @Override
    public Object getItem(int position) {

        return mArray[position];
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        CityViewHolder cityViewHolder=null;
        View view;
        // A new row is inflated only when no recycled view is given; its holder is cached as the
        // tag so later binds skip the findViewById lookup.
        if(convertView==null){

            cityViewHolder=new CityViewHolder();
            view=inflater.inflate(R.layout.item_hot_city_label,null);
            cityViewHolder.label=(TextView)view.findViewById(R.id.label);
            view.setTag(cityViewHolder);
        }else{

            view=convertView;
            cityViewHolder=(CityViewHolder)view.getTag();
        }



        String str=mArray[position];

        cityViewHolder.label.setText(str);

        if(BrowserApplication.nightMode){
            cityViewHolder.label.setBackgroundResource(R.drawable.t_hot_city_bg);

        }else{
            cityViewHolder.label.setBackgroundResource(R.drawable.hot_city_bg);
        }




        return view;
    }

    private  class  CityViewHolder{

        private TextView label;
    }
}
