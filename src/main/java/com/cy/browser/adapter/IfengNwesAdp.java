/*
 * Binds a list of NewsItem entries to rows showing title, time, source, an image and a bottom
 * divider. getView recycles rows through a holder kept in the view's tag. It recolours the title
 * and divider and dims the image for night mode, then asks ImageLoader to fill the image from the
 * item's URL. Layout and view ids resolve through the R class imported from
 * org.adblockplus.libadblockplus.
 */
package com.cy.browser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cy.browser.BrowserApplication;
import com.cy.browser.utils.NewsItem;
import com.cy.browser.utils.ImageLoader;

import java.util.List;

import org.adblockplus.libadblockplus.R;

public class IfengNwesAdp extends BaseAdapter {

	/**
	 * the data we use for adapter
	 */
	private List<NewsItem> list;

	/**
	 * Used both for inflating rows and for reading the night and day colours in getView.
	 */
	private Context cn;
	LayoutInflater layoutInflater;

	public IfengNwesAdp(List<NewsItem> list, Context cn) {
		super();
		this.list = list;
		this.cn = cn;
		layoutInflater = LayoutInflater.from(cn);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		IfengViewHolder ifengViewHolder = null;

		View v;
		if (convertView == null ){
			// Inflated with no parent, so layout_ attributes on the row's root element are not
			// applied.
			v = layoutInflater.inflate(R.layout.single_news_item, null);
			ifengViewHolder = new IfengViewHolder();
			ifengViewHolder.title = (TextView) v.findViewById(R.id.single_title);
			ifengViewHolder.time = (TextView) v.findViewById(R.id.single_time);
			ifengViewHolder.source = (TextView) v
					.findViewById(R.id.single_source);
			ifengViewHolder.image = (ImageView) v.findViewById(R.id.single_img);

			//取得底部的分割线
			ifengViewHolder.divider = (TextView) v
					.findViewById(R.id.divideLine_s);

			v.setTag(ifengViewHolder);

		} else {
			v = convertView;
			ifengViewHolder = (IfengViewHolder) v.getTag();
		}

		ifengViewHolder.title.setText(list.get(position).getTitle());

		// Alpha is reset to 1 in day mode because a recycled row may still hold the 0.6 set in
		// night mode; the same holds for each colour set in these branches.
		if(BrowserApplication.nightMode){
			//默认透明度100%，在night模式下对于image设置下将透明度设置下降
			ifengViewHolder.image.setAlpha((float) 0.6);
			ifengViewHolder.divider.setBackgroundColor(cn.getResources().
					getColor(R.color.night_divide_color));
			ifengViewHolder.title.setTextColor(cn.getResources().getColor(R.color.night_title_color));
		}else{
			ifengViewHolder.image.setAlpha((float) 1);
			ifengViewHolder.divider.setBackgroundColor(cn.getResources().
					getColor(R.color.title_btns_background_color));
			ifengViewHolder.title.setTextColor(cn.getResources().getColor(R.color.text_color));
		}





		ifengViewHolder.time.setText(list.get(position).getTime());
		ifengViewHolder.source.setText(list.get(position).getSource());

		// Called on every bind, recycled rows included, with the current item's URL.
		ImageLoader.loadWithPlaceholder(cn, list.get(position).getImageUrl(), ifengViewHolder.image);

		return v;
	}

	/**
	 * internal class for viewholder
	 *
	 */

	private class IfengViewHolder {
		private TextView title;
		private TextView time;
		private TextView source;
		private ImageView image;
		private TextView divider;
	}

}
