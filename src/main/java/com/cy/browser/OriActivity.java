/*
 * Lets the user pick one of three screen-orientation modes and applies the choice to this screen.
 * The mode is stored through ConfigPreferences as 1 for user-controlled rotation, 2 for landscape
 * and 3 for portrait. applyOrientation requests that orientation and marks the matching row: its
 * text takes the selected color and its check icon shows, while the other two icons are hidden and
 * their text is recolored for night or day mode. The stored value is read and applied in onCreate
 * and again in onResume, so the screen shows the saved mode whenever it returns.
 */
package com.cy.browser;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cy.browser.utils.ConfigPreferences;

import org.adblockplus.libadblockplus.R;

public class OriActivity extends RootActivity implements View.OnClickListener {
    private TextView sensorText;
    private TextView landscapeText, portraitText;
    /**
     * One check icon per mode; applyOrientation keeps exactly one visible for a stored value of 1
     * to 3.
     */
    private ImageView sensorCheck, landscapeCheck, portraitCheck;

    @Override
    public int getLayoutId() {
        return R.layout.activity_orientation;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        // initViews must run first, since applyOrientation writes to the views it finds.
        int status = ConfigPreferences.getOriStatus(this);
        applyOrientation(status);
    }

    @SuppressLint("SourceLockedOrientationActivity")
    private void applyOrientation(int status) {
        switch (status) {
            case 1: // 自动旋转模式
                // SCREEN_ORIENTATION_USER follows the device's own rotation setting instead of
                // fixing one orientation.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                sensorText.setTextColor(getResources().getColor(R.color.setting_option_text_selected));
                sensorCheck.setVisibility(View.VISIBLE);
                landscapeCheck.setVisibility(View.INVISIBLE);
                portraitCheck.setVisibility(View.INVISIBLE);
                // Unselected rows use the night text color in night mode and the normal option
                // color otherwise.
                if(BrowserApplication.nightMode){
                    landscapeText.setTextColor(getResources().getColor(R.color.tv_night));
                    portraitText.setTextColor(getResources().getColor(R.color.tv_night));
                }else{
                    landscapeText.setTextColor(getResources().getColor(R.color.setting_option_text_normal));
                    portraitText.setTextColor(getResources().getColor(R.color.setting_option_text_normal));
                }

                break;
            case 2: // 横屏模式
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                landscapeText.setTextColor(getResources().getColor(R.color.setting_option_text_selected));
                landscapeCheck.setVisibility(View.VISIBLE);
                sensorCheck.setVisibility(View.INVISIBLE);
                portraitCheck.setVisibility(View.INVISIBLE);
                if(BrowserApplication.nightMode){
                    sensorText.setTextColor(getResources().getColor(R.color.tv_night));
                    portraitText.setTextColor(getResources().getColor(R.color.tv_night));
                }else{
                    sensorText.setTextColor(getResources().getColor(R.color.setting_option_text_normal));
                    portraitText.setTextColor(getResources().getColor(R.color.setting_option_text_normal));
                }

                break;
            case 3: // 竖屏模式
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                portraitText.setTextColor(getResources().getColor(R.color.setting_option_text_selected));
                portraitCheck.setVisibility(View.VISIBLE);
                sensorCheck.setVisibility(View.INVISIBLE);
                landscapeCheck.setVisibility(View.INVISIBLE);
                if(BrowserApplication.nightMode){
                    sensorText.setTextColor(getResources().getColor(R.color.tv_night));
                    landscapeText.setTextColor(getResources().getColor(R.color.tv_night));
                }else{
                    sensorText.setTextColor(getResources().getColor(R.color.setting_option_text_normal));
                    landscapeText.setTextColor(getResources().getColor(R.color.setting_option_text_normal));
                }
                break;
            default:
                break;
        }
    }

    private void initViews() {
        RelativeLayout backLayout = findViewById(R.id.backLay);
        RelativeLayout sensorRelayout = findViewById(R.id.sensor_relayout);
        RelativeLayout landscapeRelayout = findViewById(R.id.landscape_relayout);
        RelativeLayout portraitRelayout = findViewById(R.id.portrait_relayout);

        TextView titleText = findViewById(R.id.title_title_tv);
        titleText.setText("屏幕旋转");

        backLayout.setOnClickListener(this);
        sensorRelayout.setOnClickListener(this);
        landscapeRelayout.setOnClickListener(this);
        portraitRelayout.setOnClickListener(this);
        sensorText = findViewById(R.id.config_sennor);
        landscapeText = findViewById(R.id.config_landscape);
        portraitText = findViewById(R.id.config_portrait);
        sensorCheck = findViewById(R.id.sensor_slect);
        landscapeCheck = findViewById(R.id.landscape_slect);
        portraitCheck = findViewById(R.id.portrait_slect);
    }

    @Override
    public void onClick(View view) {
        // Each mode row saves its value before applying it, so onResume later reads back the same
        // choice; back only finishes.
        int viewId = view.getId();
        int status;
        if (viewId == R.id.backLay) {
            finish();
        } else if (viewId == R.id.sensor_relayout) {
            status = 1;
            ConfigPreferences.setOriStatus(this, status);
            applyOrientation(status);
        } else if (viewId == R.id.landscape_relayout) {
            status = 2;
            ConfigPreferences.setOriStatus(this, status);
            applyOrientation(status);
        } else if (viewId == R.id.portrait_relayout) {
            status = 3;
            ConfigPreferences.setOriStatus(this, status);
            applyOrientation(status);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the stored mode on every return, so a value changed elsewhere is shown and
        // applied.
        int status = ConfigPreferences.getOriStatus(this);
        applyOrientation(status);
    }
}
