/*
 * Shows a context menu popup for one item, wiring its buttons to an ItemMenuListener. The
 * constructor builds the view, which it does only for type 5, then sizes the popup, makes it
 * non-focusable and lets outside touches dismiss it. Which rows show depends on mode, showEdit,
 * the title, and two AppUtils checks against the package name. Each click either calls the
 * listener or asks for storage permission, then dismisses; setListener must have been called
 * before the ad shield, info, top or remove rows are clicked.
 */
package com.cy.browser.view.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cy.browser.R;
import com.cy.browser.utils.BrowserUtils;
import com.cy.browser.utils.ConfigPreferences;
import com.tormetra.publiccode.util.AnalyticsHelper;
import com.tormetra.publiccode.util.AppUtils;
import com.tormetra.publiccode.util.SafePopupWindow;

public class ItemMenuPopup extends SafePopupWindow implements View.OnClickListener {

	public interface ItemMenuListener {

		void onTopClicked();

		void onInfoClicked(String info);

		void onRemoveClicked();

		void onDismissed();

		void onAdShieldEnabled();
	}

	private Context context;
	private View contentView;
	private LayoutInflater inflater;
	private TextView infoText;
	/**
	 * Text handed to onInfoClicked; showInfo replaces it.
	 */
	private String info = "";
	private int type;
	private int mode;
	private ItemMenuListener listener;
	private String title;
	private String packageName;
	private boolean showEdit;

	public ItemMenuPopup(Context context, int type, int width, int height, int mode, boolean showEdit, String title, String packageName) {
		super(context);
		this.context = context;
		this.type = type;
		this.mode = mode;
		this.title = title;
		this.packageName = packageName;

		this.showEdit = showEdit;

		initMenuItems();
		this.setWidth(width);
		this.setHeight(height);
		this.setContentView(contentView);
		this.setFocusable(false);
		this.setOutsideTouchable(true);
		setBackgroundDrawable(new BitmapDrawable(context.getResources()));
	}
	/**
	 * Wraps notifyDismissed so it can serve as the callback for the storage permission request.
	 */
	private void notifyDismissedAfterPermission(){
		this.notifyDismissed();
	}

	private void initMenuItems() {
		this.inflater = LayoutInflater.from(this.context);

		switch (type) {
		case 5:
			this.contentView = inflater.inflate(R.layout.context_menu_bookmarks,
					null);
			TextView shortcutButton = (TextView) contentView
					.findViewById(R.id.cmShortcutButton);
			TextView newTabButton = (TextView) contentView.findViewById(R.id.cmNewTabButton);
			TextView adShieldButton = (TextView) contentView.findViewById(R.id.cmAdShieldButton);
			infoText = (TextView) contentView
					.findViewById(R.id.cmInfoButton);
			TextView topButton = (TextView) contentView
					.findViewById(R.id.cmTopButton);
			TextView removeButton = (TextView) contentView
					.findViewById(R.id.cmRemoveButton);
			// The ad shield row is hidden when either AppUtils check is true.
			if(AppUtils.isFirstTierCity(context) || AppUtils.isInWhiteDomain(context, packageName))
				adShieldButton.setVisibility(View.GONE);
			else
				adShieldButton.setVisibility(View.VISIBLE);

			// Mode 2 hides the shortcut row, and showEdit false hides it whatever the mode.
			if (mode == 2) {
				shortcutButton.setVisibility(View.GONE);
			} else {
				shortcutButton.setVisibility(View.VISIBLE);
			}
			//显示/隐藏编辑
			if(!showEdit){
				shortcutButton.setVisibility(View.GONE);
				infoText.setVisibility(View.GONE);
			}

			// With no title, the top and remove rows are hidden.
			if(title == null || title.isEmpty()){
				topButton.setVisibility(View.GONE);
				removeButton.setVisibility(View.GONE);
			}
			// The info row always starts hidden; only showInfo reveals it.
			infoText.setVisibility(View.GONE);
			adShieldButton.setOnClickListener(this);
			shortcutButton.setOnClickListener(this);
			newTabButton.setOnClickListener(this);
			infoText.setOnClickListener(this);
			topButton.setOnClickListener(this);
			removeButton.setOnClickListener(this);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cmAdShieldButton:
			// Dismisses first, then either notifies the listener and logs an analytics event, or
			// shows a centred toast asking the user to turn on ad marking in settings.
			dismiss();
			if(ConfigPreferences.isShowAd(context)){
				listener.onAdShieldEnabled();
				AnalyticsHelper.trackEvent(context, "Ad_shielding");
			}else{
				Toast t = Toast.makeText(context, "请到设置界面开启广告标识", Toast.LENGTH_SHORT);
				t.setGravity(Gravity.CENTER, 0, 0);
				t.show();
			}
			break;
		case R.id.cmShortcutButton:
			// Requests permission with code 5005 and notifies dismissal from the callback, while
			// the popup itself is dismissed right away.
			BrowserUtils.requestStoragePermission(context, 5005,()-> notifyDismissedAfterPermission());
			dismiss();
			break;
		case R.id.cmNewTabButton:
			dismiss();
			break;
		case R.id.cmInfoButton:
			listener.onInfoClicked(info);
			dismiss();
			break;
		case R.id.cmTopButton:
			listener.onTopClicked();
			dismiss();
			break;
		case R.id.cmRemoveButton:
			listener.onRemoveClicked();
			dismiss();
			break;
		}
	}

	public void notifyDismissed() {
		if (listener != null) {
			listener.onDismissed();
		}
	}

	/**
	 * Stores the text, reveals the info row and refreshes the popup; this needs a type 5 popup,
	 * since only that case sets infoText.
	 */
	public void showInfo(String info) {
		this.info = info;
		infoText.setVisibility(View.VISIBLE);
		update();
	}

	public void setListener(ItemMenuListener listener) {
		this.listener = listener;
	}

}
