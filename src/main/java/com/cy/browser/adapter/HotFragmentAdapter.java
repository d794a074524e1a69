/*
 * Lists site entries as a title with an icon, taking data from a replaceable list of
 * PositionLabelEntity. For each row getView sets the title colour by night mode, then tries a
 * bundled drawable whose name is derived from the entry's image path. It hands the row's ImageView
 * to ImageLoader when that drawable decodes to null or the path is empty. setData only swaps the
 * list reference, so the caller has to trigger a refresh for the view to show the new data.
 */
package com.cy.browser.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cy.browser.BrowserApplication;
import com.cy.browser.R;
import com.cy.browser.utils.ImageLoader;
import com.cy.browser.utils.PositionLabelEntity;

import java.util.List;

public class HotFragmentAdapter extends BaseAdapter {
    private List<PositionLabelEntity> dataList;
    private Context context;

    public HotFragmentAdapter(Context context, List<PositionLabelEntity> dataList) {
        this.context = context;
        this.dataList = dataList;
    }


    /**
     * Decodes the file with RGB_565, two bytes per pixel rather than the four of ARGB_8888, which
     * halves the bitmap's memory.
     */
    private Bitmap decodeBitmapFromPath(String path) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeFile(path, options);
    }

    private Bitmap decodeBitmapFromResource(String name) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(context.getResources(),getResource(name));

        options.inJustDecodeBounds = false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeResource(context.getResources(), getResource(name), options);
    }

    /**
     * Looks up a drawable id by name in this app's own package; getIdentifier returns 0 when no
     * drawable has that name.
     */
    private int getResource(String name) {
        Resources resources = context.getResources();
        return resources.getIdentifier(name,
                "drawable", context.getPackageName());
    }

    @Override
    public int getCount() {
        // A null list reads as empty, so the view shows no rows until setData supplies one.
        return null != dataList ? dataList.size() : 0;
    }

    @Override
    public PositionLabelEntity getItem(int position) {
        return null != dataList ? dataList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        FragmentViewHolder viewHolder;
        if (null == view) {
            view = LayoutInflater.from(context).inflate(R.layout.item_hot_sites_list, null);
            viewHolder = new FragmentViewHolder();
            viewHolder.container = (RelativeLayout) view.findViewById(R.id.container);
            viewHolder.image = (ImageView) view.findViewById(R.id.image_Iv);
            viewHolder.title = (TextView) view.findViewById(R.id.title_tv);
            view.setTag(viewHolder);
        } else {
            viewHolder = (FragmentViewHolder) view.getTag();
        }

        PositionLabelEntity data = getItem(i);
        viewHolder.title.setText(data.getTitle());
        if(BrowserApplication.nightMode){
            viewHolder.title.setTextColor(Color.parseColor("#999999"));
        }else{
            viewHolder.title.setTextColor(Color.parseColor("#444444"));
        }


        String path = data.getImg();
        // A null or empty path skips the bundled-image lookup and goes straight to the loader with
        // an empty URL.
        if(null != path && !path.equals("")) {
            //load local png
            String rPath = path;
            if(rPath.startsWith("http")) {
                rPath = path.substring(path.lastIndexOf("/") + 1, path.length() - 4);
            }
            Bitmap LocalBitmap = decodeBitmapFromResource("r" + rPath);
            // A null bitmap, as when decoding the named drawable fails, sends the row to the
            // loader with the full original path instead.
            if(null != LocalBitmap) {
                viewHolder.image.setImageBitmap(LocalBitmap);
            }else {
                //lazy-load from server
                ImageLoader.loadWithFallback(context, path, viewHolder.image);
            }
        }else {
            //use default icon
            ImageLoader.loadWithFallback(context, "", viewHolder.image);
        }
        return view;
    }

    class FragmentViewHolder {
        RelativeLayout container;
        ImageView image;
        TextView title;
    }

    public void setData(List<PositionLabelEntity> list) {
        this.dataList = list;
    }
}
