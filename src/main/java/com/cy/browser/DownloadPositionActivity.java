/*
 * Lets the user choose between two download locations, shows which one is selected, and sends the
 * choice back to the caller as the "type" result extra. showState drives all of the display: 2 and
 * 3 select the first or second option, while 4 and 5 hide or show the second option after
 * selecting the first. A clicked option saves its number through ConfigPreferences and rewrites
 * the shared AppConfig.downloadDir. A media broadcast receiver, registered in onCreate and
 * unregistered in onDestroy, hides the second option and falls back to the first when storage is
 * removed.
 */
package com.cy.browser;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cy.browser.utils.AppConfig;
import com.cy.browser.utils.BrowserUtils;
import com.cy.browser.utils.ConfigPreferences;

import java.io.File;

import org.adblockplus.libadblockplus.R;

public class DownloadPositionActivity extends RootActivity implements View.OnClickListener {

	private RelativeLayout sdcardOptionLayout;
	private RelativeLayout phoneOptionLayout;
	private ImageView firstStateIcon;
	private ImageView secondStateIcon;
	private TextView firstStateText;
	private TextView secondStateText;
	/**
	 * Created in registerMediaReceiver and kept so that onDestroy can unregister the same
	 * instance.
	 */
	private BroadcastReceiver mediaReceiver;
	/**
	 * Holds 2 or 3 once showState has run; it stays 0 only if no intent was available.
	 */
	private int currentType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		handleIntentExtras();
		registerMediaReceiver();
	}

	private void initViews() {
		initTitleBar();
		sdcardOptionLayout = (RelativeLayout) findViewById(R.id.sdcardOptionLayout);
		phoneOptionLayout = (RelativeLayout) findViewById(R.id.phoneOptionLayout);
		sdcardOptionLayout.setOnClickListener(this);
		phoneOptionLayout.setOnClickListener(this);
		firstStateIcon = (ImageView) findViewById(R.id.firstStateImage);
		secondStateIcon = (ImageView) findViewById(R.id.secondStateImage);
		firstStateText = (TextView) findViewById(R.id.firstStateText);
		secondStateText = (TextView) findViewById(R.id.secondStateText);
	}

	/**
	 * With haveSdcard true, type 3 runs showState(5), which selects the first option and shows the
	 * second, then showState(3), which moves the selection to the second. Type 0, the default,
	 * matches no case, so the first option stays selected.
	 */
	private void handleIntentExtras() {
		Intent intent = getIntent();
		if (intent != null) {
			boolean haveSdcard = intent.getBooleanExtra("haveSdcard", true);
			int type = intent.getIntExtra("type", 0);
			// Without an sdcard the requested type is ignored, and only the first option stays
			// visible and selected.
			if (haveSdcard == false) {
				showState(4);
			} else {
				showState(5);
				showState(type);
			}
		}
	}

	private void initTitleBar() {
		((TextView) findViewById(R.id.title_title_tv)).setText(getResources().getString(R.string.download_position_title));
		RelativeLayout backLayout = (RelativeLayout) findViewById(R.id.backLay);
		backLayout.setVisibility(View.VISIBLE);
		backLayout.setOnClickListener(this);
	}

	// 2 and 3 mark the first or second option as selected; 4 hides and 5 shows the second option
	private void showState(int type) {
		// Values outside 2 to 5 fall through with no effect and leave currentType unchanged.
		switch (type) {
		case 5:
			// Showing the second option also resets the selection to the first, so callers that
			// want the second must call showState(3) afterwards.
			showState(2);
			phoneOptionLayout.setVisibility(View.VISIBLE);
			break;
		case 3:
			firstStateIcon.setVisibility(View.GONE);
			secondStateIcon.setVisibility(View.VISIBLE);
			secondStateText.setTextColor(getResources().getColor(R.color.setting_option_text_selected));
			firstStateText.setTextColor(getResources().getColor(R.color.setting_option_text_normal));
			currentType = 3;
			break;
		case 4:
			showState(2);
			phoneOptionLayout.setVisibility(View.GONE);
			break;
		case 2:
			firstStateIcon.setVisibility(View.VISIBLE);
			secondStateIcon.setVisibility(View.GONE);
			firstStateText.setTextColor(getResources().getColor(R.color.setting_option_text_selected));
			secondStateText.setTextColor(getResources().getColor(R.color.setting_option_text_normal));
			currentType = 2;
			break;

		}
	}

	private void registerMediaReceiver() {
		mediaReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				// Mount and scanner events only show the second option again; they do not change
				// the saved position or downloadDir.
				if (Intent.ACTION_MEDIA_MOUNTED.equals(action) || Intent.ACTION_MEDIA_SCANNER_STARTED.equals(action) || Intent.ACTION_MEDIA_SCANNER_FINISHED.equals(action)) {
					showState(5);
				} else if (Intent.ACTION_MEDIA_REMOVED.equals(action) || Intent.ACTION_MEDIA_UNMOUNTED.equals(action) || Intent.ACTION_MEDIA_BAD_REMOVAL.equals(action)) {
					// On removal the saved position and downloadDir both go back to the first
					// option, so later downloads do not target the missing storage.
					showState(4);
					ConfigPreferences.setDownloadPosition(DownloadPositionActivity.this, 2);
					AppConfig.downloadDir = AppConfig.storageRoot + AppConfig.brandName + File.separator;
				}
			}
		};

		IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
		filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		filter.addAction(Intent.ACTION_MEDIA_REMOVED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		// Media broadcasts carry a file-scheme data URI, and a filter without a data scheme would
		// not match them.
		filter.addDataScheme("file");
		registerReceiver(mediaReceiver, filter);
	}

	/**
	 * Reports the current selection to the caller, as the back button in the title bar does.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("type", currentType);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.sdcardOptionLayout) {
			showState(2);
			ConfigPreferences.setDownloadPosition(this, 2);
			BrowserUtils.showToastDelayed(this, "设置成功！", 4000L);
			// Same directory that the removal branch of the media receiver restores.
			AppConfig.downloadDir = AppConfig.storageRoot + AppConfig.brandName + File.separator;
		} else if (id == R.id.phoneOptionLayout) {
			showState(3);
			BrowserUtils.showToastDelayed(this, "设置成功！", 4000L);
			ConfigPreferences.setDownloadPosition(this, 3);
			// The second location is built from BrowserApplication.serverResult plus
			// AppConfig.downloadPath, not from the storage root.
			AppConfig.downloadDir = BrowserApplication.serverResult + AppConfig.downloadPath;
		} else if (id == R.id.backLay) {
			Intent intent = new Intent();
			intent.putExtra("type", currentType);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration made in onCreate.
		unregisterReceiver(mediaReceiver);
	}

	@Override
	public int getLayoutId() {
		return R.layout.activity_download_position;
	}

}
