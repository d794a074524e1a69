/*
 * Builds a non-focusable popup menu for an image or ad. The constructor arguments decide which
 * entries are shown, and each click is forwarded to an AdPopupListener before the popup dismisses
 * itself. The arguments are stored before initViews runs because initViews reads them to set
 * visibility, and only type 5 inflates a layout.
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
import com.tormetra.publiccode.util.SafePopupWindow;
import com.tormetra.publiccode.util.AppUtils;
import com.tormetra.publiccode.util.AnalyticsHelper;

public class AdPopupWindow extends SafePopupWindow implements View.OnClickListener {

	private String message = "";
	private Context context;
	private View contentView;
	private TextView messageView;
	private LayoutInflater inflater;
	private AdPopupListener listener;
	private int type, mode;
	private String title, packageName;
	private boolean showPromo;
	
	public AdPopupWindow(Context context, int type, int width, int height,int mode,boolean showPromo,String title, String packageName) {
		super(context);
		this.context = context;
		this.type = type;
		this.mode = mode;
		this.title = title;
		this.packageName = packageName;
		this.showPromo = showPromo;
		// initViews must run before setContentView because it creates contentView; for any type
		// other than 5, contentView stays null.
		initViews();
		setWidth(width);
		setHeight(height);
		setContentView(contentView);
		setFocusable(false);
		// Together with the background drawable set below, this lets a tap outside the popup
		// dismiss it.
		setOutsideTouchable(true);
		setBackgroundDrawable(new BitmapDrawable(context.getResources()));
	}

	private void closeWindow() {
		notifyCancelled();
	}
	
	/**
	 * Inflates the menu layout for type 5 and wires up its buttons.
	 */
	private void initViews() {
		inflater = LayoutInflater.from(context);
		if(type == 5) {
			contentView = inflater.inflate(R.layout.layout_image_popup, null);
			TextView openUrl = (TextView) contentView.findViewById(R.id.open_url_button);
			TextView cancel = (TextView) contentView.findViewById(R.id.cancel_button);
			TextView shield = (TextView) contentView.findViewById(R.id.shield_ad_button);
			messageView = (TextView) contentView.findViewById(R.id.url_button);
			TextView title = (TextView) contentView.findViewById(R.id.title_button);
			TextView save = (TextView) contentView.findViewById(R.id.save_button);
			
			// The block button is hidden when either AppUtils check passes for this device or for
			// packageName.
			if(AppUtils.isFirstTierCity(context) || AppUtils.isInWhiteDomain(context, packageName)) {
                shield.setVisibility(View.GONE);
            } else {
                shield.setVisibility(View.VISIBLE);
            }
			
			// The open button shows only when mode is not 2 and showPromo is true.
			if(mode == 2) {
				openUrl.setVisibility(View.GONE);
			} else {
				openUrl.setVisibility(View.VISIBLE);
			}
			if(!showPromo) {
				openUrl.setVisibility(View.GONE);
				messageView.setVisibility(View.GONE);
			}
			// The local TextView named title shadows the field, so this.title is the string; a
			// null or empty title hides both the title and save entries.
			if(this.title == null || this.title.isEmpty()) {
				title.setVisibility(View.GONE);
				save.setVisibility(View.GONE);
			}
			// The text entry starts hidden whatever the arguments are; only setMessage shows it.
			messageView.setVisibility(View.GONE);
			shield.setOnClickListener(this);
			openUrl.setOnClickListener(this);
			cancel.setOnClickListener(this);
			messageView.setOnClickListener(this);
			title.setOnClickListener(this);
			save.setOnClickListener(this);
		}
	}
	
	@Override
	public void onClick(View v) {
		// The listener is used here without a null check, so setListener must be called before any
		// click reaches the popup.
		switch(v.getId()) {
		case R.id.save_button:
			listener.onPrimaryAction();
			dismiss();
			break;
			
		case R.id.open_url_button:
			// Request code 5005 tags the storage permission request; the callback passed here
			// reports cancellation through notifyCancelled.
			BrowserUtils.requestStoragePermission(context, 5005, () -> closeWindow());
			dismiss();
			break;
			
		case R.id.cancel_button:
			dismiss();
			break;
			
		case R.id.shield_ad_button:
		    // Dismisses first. It then either reports the block and logs an "Ad_shielding" event
		    // when ConfigPreferences says ads are shown, or shows a short toast centred on screen.
		    dismiss();
		    if(ConfigPreferences.isShowAd(context)) {
                listener.onAdShieldEnabled();
                AnalyticsHelper.trackEvent(context, "Ad_shielding");
            } else {
                Toast toast = Toast.makeText(context, "请到设置界面开启广告标识", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
			break;
		
		case R.id.url_button:
			// Passes the text set by setMessage, or an empty string if setMessage was never
			// called.
			listener.onTextAction(message);
			dismiss();
			break;
		
        case R.id.title_button:
            listener.onSecondaryAction();
            dismiss();
            break;
		}
	}
	
	public void notifyCancelled() {
		// Unlike the click handlers, this tolerates a missing listener.
		if(listener != null) {
			listener.onCancelled();
		}
	}
	
	public interface AdPopupListener {
		
		void onCancelled();
		
		void onPrimaryAction();
		
		void onTextAction(String text);
		
        void onSecondaryAction();

		void onAdShieldEnabled();
	}
	
	public void setMessage(String msg) {
		// Needs the type 5 layout, since messageView exists only then; update() reapplies the
		// popup's state while it is showing.
		message = msg;
		messageView.setVisibility(View.VISIBLE);
		update();
	}

	public void setListener(AdPopupListener listener) {
		this.listener = listener;
	}

}
