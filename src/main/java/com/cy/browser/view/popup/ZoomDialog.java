/*
 * Shows a dialog offering four fixed zoom levels: 75, 100, 120 and 150 percent. A tap tells the
 * ZoomDialogListener which level was chosen, marks that level with its icon and closes the dialog.
 * Views are built in onCreate, so the icon fields are null until the dialog is first shown.
 */
package com.cy.browser.view.popup;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cy.browser.R;
import com.tormetra.publiccode.view.BaseDialog;

/**
 * 自定义缩放比例的对话框
 */
public class ZoomDialog extends BaseDialog implements View.OnClickListener {

	private Context context;
	private LayoutInflater inflater;
	private View contentView;
	private ImageView icon100, icon75, icon120, icon150;
	private int width, height;
	private ZoomDialogListener listener;

	/**
	 * width and height are kept for the layout params applied in onCreate.
	 */
	public ZoomDialog(Context context, int width, int height) {
		super(context);
		this.context = context;
		this.width = width;
		this.height = height;
	}

	/**
	 * Makes exactly one of the four icons visible for 75, 100, 120 or 150; any other value leaves
	 * all four unchanged.
	 */
	private void showIcon(int size) {
		switch (size) {
		case 75:
			icon75.setVisibility(View.VISIBLE);
			icon100.setVisibility(View.GONE);
			icon120.setVisibility(View.GONE);
			icon150.setVisibility(View.GONE);
			break;

		case 100:
			icon75.setVisibility(View.GONE);
			icon100.setVisibility(View.VISIBLE);
			icon120.setVisibility(View.GONE);
			icon150.setVisibility(View.GONE);
			break;

		case 120:
			icon75.setVisibility(View.GONE);
			icon100.setVisibility(View.GONE);
			icon120.setVisibility(View.VISIBLE);
			icon150.setVisibility(View.GONE);
			break;

		case 150:
			icon75.setVisibility(View.GONE);
			icon100.setVisibility(View.GONE);
			icon120.setVisibility(View.GONE);
			icon150.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	private void initViews() {
		inflater = LayoutInflater.from(context);
		contentView = inflater.inflate(R.layout.layout_zoom_dialog, null);
		contentView.findViewById(R.id.level_75_percent_button).setOnClickListener(this);
		contentView.findViewById(R.id.level_100_percent_button).setOnClickListener(this);
		contentView.findViewById(R.id.level_120_percent_button).setOnClickListener(this);
		contentView.findViewById(R.id.level_150_percent_button).setOnClickListener(this);
		icon75 = (ImageView) contentView.findViewById(R.id.icon_level_75);
		icon100 = (ImageView) contentView.findViewById(R.id.icon_level_100);
		icon120 = (ImageView) contentView.findViewById(R.id.icon_level_120);
		icon150 = (ImageView) contentView.findViewById(R.id.icon_level_150);
	}
	
	public interface ZoomDialogListener {
		
		void onZoom100();
		void onZoom75();
		void onZoom120();
		void onZoom150();
	}

	@Override
	public void onClick(View v) {
		// listener is called without a null check, so setListener must come before the first tap;
		// each branch calls the listener before it updates the icon and dismisses.
		switch (v.getId()) {
		case R.id.level_75_percent_button:
			listener.onZoom75();
			showIcon(75);
			dismiss();
			break;
			
		case R.id.level_100_percent_button:
			listener.onZoom100();
			showIcon(100);
			dismiss();
			break;
			
		case R.id.level_120_percent_button:
			listener.onZoom120();
			showIcon(120);
			dismiss();
			break;
			
		case R.id.level_150_percent_button:
			listener.onZoom150();
			showIcon(150);
			dismiss();
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		// contentView exists only after initViews, so initViews must run first; the stored width
		// and height become the content's layout size.
		setContentView(contentView, new ViewGroup.LayoutParams(width, height));
		// Lets the back key close the dialog.
		setCancelable(true);
	}
	
	public void setListener(ZoomDialogListener listener) {
		this.listener = listener;
	}
}
