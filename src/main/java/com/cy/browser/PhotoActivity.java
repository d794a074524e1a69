/*
 * Shows the device's gallery images in a grid and lets the user select, share or delete them.
 * loadImages queries the images on a ThreadManager executor, replaces the images field and posts
 * message 1 (images found) or 2 (none) to the handler, which gives the list to PhotoAdapter on the
 * UI thread and leaves edit mode. Edit mode shows a bottom bar with select-all, share and delete;
 * the adapter is handed the handler, and messages 4 and 8, which this class never sends itself,
 * keep that bar in step with the selection or delete one image. A storage-permission tip opens
 * settings with request code 5000, and returning with permission sets storage paths, initializes
 * several helpers and reloads.
 */
package com.cy.browser;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cy.browser.adapter.PhotoAdapter;
import com.cy.browser.database.AdBlockDbHelper;
import com.cy.browser.database.ActivityBridge;
import com.cy.browser.utils.AppConfig;
import com.cy.browser.utils.BrowserInitHelper;
import com.cy.browser.utils.BrowserUtils;
import com.cy.browser.utils.MediaImageUtils;
import com.cy.browser.utils.ConfigPreferences;
import com.cy.browser.utils.ThreadManager;
import com.cy.browser.view.dialog.ConfirmDialog;
import com.tormetra.publiccode.bean.ImageSys;
import com.tormetra.publiccode.noveltranscode.db.NovelTranscodeHelper;
import com.tormetra.publiccode.noveltranscode.db.NovelTranscodeManager;
import com.tormetra.publiccode.util.AppConfigStore;
import com.tormetra.publiccode.util.AppUtils;
import com.tormetra.publiccode.util.StorageConfig;
import com.tormetra.publiccode.util.PermissionUtils;
import com.tormetra.publiccode.util.CaptchaManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.adblockplus.libadblockplus.R;

import sdk.common.core.db.SdkBridge;
import sdk.common.core.db.SdkManager;

/**
 * desc   : 相册
 */

public class PhotoActivity extends RootActivity {


    private static final String TAG = PhotoActivity.class.getSimpleName();
    private GridView gridView;
    private View emptyView;
    /**
     * Replaced as a whole by the loader thread rather than mutated; it starts empty, so
     * enterEditMode before the first load sees a size of 0.
     */
    private List<ImageSys> images = new ArrayList<>();
    private PhotoAdapter adapter;
    private ProgressDialog progressDialog;
    /**
     * Filled from the adapter by message 4; share() needs it to hold exactly one entry, so it
     * reflects the last message 4 rather than the adapter's live state.
     */
    private List<Integer> selectedPositions = new ArrayList<>();
    private List<ImageSys> selectedImages = new ArrayList<>();

    private TextView rightTitle;
    private LinearLayout downloadOptionLayout;
    private TextView shareButton;
    private TextView cancelButton;
    private TextView selectAllButton;
    private TextView settingsButton;
    private ImageView tipCloseButton;
    private LinearLayout bottomBar;
    private RelativeLayout pathTipLayout;


    /**
     * Runs on the UI thread and applies results from the loader thread and from the adapter, so
     * views and the adapter are only touched here, never from the executor.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Images found: show the grid and leave edit mode, so every reload ends with
                // nothing selected.
                case 1:
                    adapter.setData(images);
                    gridView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                    exitEditMode();
                    progressDialog.dismiss();
                    break;
                // No images, or a null query result: the grid is swapped for the empty view, and
                // share and delete are greyed out and made unclickable.
                case 2:
                    adapter.setData(images);
                    gridView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    resetSelectAllState();
                    exitEditMode();
                    progressDialog.dismiss();
                    break;
                // Only closes the progress dialog; no other step is taken.
                case 3:

                    progressDialog.dismiss();
                    break;
                // Counts the adapter's selection to set the bar: with 3 images and 3 selected,
                // allSelected becomes true and the label reads "取消全选"; with 2 selected it stays
                // "全选" but share and delete are enabled; with 0 all three are reset.
                case 4:
                    selectedPositions.clear();
                    selectedPositions = adapter.getSelectItems();
                    if (selectedPositions.size() > 0) {
                        boolean isAllSelected = selectedPositions.size() == images.size();
                        allSelected = isAllSelected;
                        setSelectAllState(isAllSelected, true);
                    } else {
                        allSelected = false;
                        resetSelectAllState();
                    }
                    break;
                // Queued by the delete confirmation after deleteImages has returned, so the reload
                // sees the gallery after deletion.
                case 7:
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(), getString(R.string.photo_delete_success), Toast.LENGTH_SHORT).show();
                    loadImages();
                    break;
                // Deletes the single image carried in the message bundle under "photoDelete"; a
                // missing item does nothing, with no toast and no reload.
                case 8:
                    ImageSys item = (ImageSys) msg.getData().getSerializable("photoDelete");
                    if (item != null) {
                        MediaImageUtils.deleteImage(item, PhotoActivity.this);
                        Toast.makeText(getApplicationContext(), getString(R.string.photo_delete_success), Toast.LENGTH_SHORT).show();
                        loadImages();
                    }
                    break;
            }
        }
    };
    /**
     * One listener serves the toolbar text, select-all, share and delete views; the back layout
     * has its own listener that also leaves edit mode.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.back:
                    finish();
                    break;

                case R.id.browser_toolbar_right_textview:
                    if (!editMode) {
                        enterEditMode();

                    } else {
                        exitEditMode();
                    }
                    break;
                // The label is changed before allSelected flips, so it shows the state after this
                // click: from false, the text becomes "取消全选", every image is selected and the flag
                // becomes true.
                case R.id.linear_download_select_all:
                    if (!allSelected)
                        setSelectAllState(true, true);
                    else
                        resetSelectAllState();

                    if (!allSelected) {
                        adapter.setAllSetlect(images);
                        adapter.notifyDataSetChanged();
                        allSelected = true;
                    } else {
                        adapter.setAllUnselect(images);
                        adapter.notifyDataSetChanged();
                        allSelected = false;
                    }
                    break;
                case R.id.linear_select_download_shape:
                    share();
                    break;
                // Despite the id, this button deletes: it asks for confirmation first, and only
                // onConfirm removes anything.
                case R.id.linear_download_cancel:
                    ConfirmDialog confirmDialog = new ConfirmDialog(PhotoActivity.this, new ConfirmDialog.ConfirmDialogListener() {
                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onConfirm() {
                            progressDialog.setMessage(getResources().getString(R.string.photo_deleting));
                            progressDialog.show();
                            // The selection is read when the user confirms, and the deletion runs
                            // right here before message 7 is queued.
                            selectedImages  = adapter.getSelectImages();
                            MediaImageUtils.deleteImages(selectedImages, PhotoActivity.this);
                            handler.sendEmptyMessage(7);
                        }
                    }, R.style.delete_confirm_dialog);

                    confirmDialog.setTitle(getString(R.string.photo_delete_confirm));
                    confirmDialog.setCancelText("取消");
                    confirmDialog.setConfirmText("确认");
                    confirmDialog.setCancelable(true);
                    confirmDialog.show();
                    // Called after show(), once the dialog has a window to adjust.
                    confirmDialog.initWindow();
                    break;
            }
        }
    };
    /**
     * Tracks whether the select-all action is currently in effect. The select-all click toggles
     * it, and message 4 sets it from the current selection.
     */
    private boolean allSelected = false;

    /**
     * The progress dialog must exist before loadImages, since messages 1, 2, 3 and 7 all dismiss
     * it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.photo_loading));

        initViews();
        loadImages();
    }

    /**
     * initBaseViews from RootActivity runs first; the adapter is bound to the images list and to
     * the handler, through which it reports back.
     */
    private void initViews() {
        initBaseViews();
        gridView = findViewById(R.id.grid_view);
        emptyView = findViewById(R.id.empty_view);
        adapter = new PhotoAdapter(this, images, gridView, handler);
        // A long press only enters edit mode when it is off, because enterEditMode clears the
        // selection.
        adapter.setItemLongClickInterface(new PhotoAdapter.ItemLongClickListener() {
            @Override
            public void onItemLongClick() {
                if (!editMode) {
                    enterEditMode();
                }
            }
        });

        gridView.setAdapter(adapter);

        selectAllButton = findViewById(R.id.linear_download_select_all);
        selectAllButton.setOnClickListener(clickListener);
        shareButton = findViewById(R.id.linear_select_download_shape);
        shareButton.setOnClickListener(clickListener);
        shareButton.setVisibility(View.VISIBLE);
        cancelButton = findViewById(R.id.linear_download_cancel);
        cancelButton.setOnClickListener(clickListener);
            rightTitle = findViewById(R.id.browser_toolbar_right_textview);
            rightTitle.setText("编辑");
            rightTitle.setOnClickListener(clickListener);
            rightTitle.setVisibility(View.VISIBLE);
        bottomBar = findViewById(R.id.bottomBar);
        bottomBar.setVisibility(View.GONE);
        downloadOptionLayout = findViewById(R.id.linear_download_option_home);
        RelativeLayout downloadPathLayout = findViewById(R.id.relative_download_path_home);
        downloadPathLayout.setVisibility(View.GONE);

        findViewById(R.id.backLay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(editMode){
                    exitEditMode();
                }else{
                    finish();
                }
            }
        });
        pathTipLayout = findViewById(R.id.layout_tip);
        settingsButton = findViewById(R.id.tip_setting);
        tipCloseButton = findViewById(R.id.tip_close);
        // The tip is shown only when the stored user type is 1 or 2 and storage permission is
        // still missing; otherwise it stays hidden.
        if(((AppConfigStore.getAdapterAndroid11UserType(this) == 1)
                || (AppConfigStore.getAdapterAndroid11UserType(this) == 2))
                && !BrowserUtils.hasStoragePermission(this, PermissionUtils.storagePermissions)){
            pathTipLayout.setVisibility(View.VISIBLE);
        }else{
            pathTipLayout.setVisibility(View.GONE);
        }
        settingsButton.setOnClickListener(this::openSettings);
        tipCloseButton.setOnClickListener(this::hideTip);
    }

    /**
     * Shares only a single image: two or more selected gives a toast, and none selected does
     * nothing; the path is passed to AppUtils.shareFile together with the "<package>.fileprovider"
     * authority.
     */
    private void share(){
        List<ImageSys> items = adapter.getSelectImages();
        int count = items.size();
        if (count>1){
            Toast.makeText(this,"单次只能分享一个文件",Toast.LENGTH_SHORT).show();
            return;
        }
        if (selectedPositions.size()==1 && count == 1){
            String filePath = items.get(0).path;
            AppUtils.shareFile(this, filePath, filePath, getPackageName() + ".fileprovider");
        }
    }

    /**
     * Hides the tip for this screen only; nothing is stored, so it can appear again next time.
     */
    private void hideTip(View view){
        pathTipLayout.setVisibility(View.GONE);
    }

    /**
     * Request code 5000 is matched in onActivityResult, which finishes setup once permission has
     * been granted.
     */
    private void openSettings(View view) {
        BrowserUtils.openStoragePermissionSettings(this,5000);
    }
    /**
     * The first argument picks the select-all label; the second sets the colours and clickability
     * of share and delete, with separate colours for night mode and for day mode.
     */
    private void setSelectAllState(boolean allSelected, boolean isSelected) {
        selectAllButton.setText(allSelected ? "取消全选" : "全选");
        selectAllButton.setTextColor(getResources().getColor(BrowserApplication.nightMode ? R.color.photo_edit_text_night : R.color.tv_title_color));
        int shapeColor, cancelColor;
        if (BrowserApplication.nightMode) {
            shapeColor = isSelected ? getResources().getColor(R.color.photo_edit_text_night) : getResources().getColor(R.color.photo_edit_text_disabled_night);
            cancelColor = isSelected ? getResources().getColor(R.color.photo_edit_text_night) : getResources().getColor(R.color.photo_edit_text_disabled_night);
        } else {
            shapeColor = isSelected ? getResources().getColor(R.color.tv_title_color) : getResources().getColor(R.color.download_tv_shape_n);
            cancelColor = isSelected ? getResources().getColor(R.color.tv_title_color) : getResources().getColor(R.color.download_tv_shape_n);
        }
        shareButton.setTextColor(shapeColor);
        shareButton.setClickable(isSelected);
        cancelButton.setTextColor(cancelColor);
        cancelButton.setClickable(isSelected);
    }

    private void resetSelectAllState() {
        setSelectAllState(false, false);
    }



    /**
     * Any earlier images list is dropped when the query returns; a null result is treated as empty
     * and sends message 2.
     */
    private void loadImages() {
        ThreadManager.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                images = MediaImageUtils.queryGalleryImages(PhotoActivity.this);
                if (images != null && images.size() > 0) {
                    handler.sendEmptyMessage(1);
                } else {
                    handler.sendEmptyMessage(2);
                }
            }
        });
    }

    /**
     * Returning from the permission settings with permission still denied exits early, leaving the
     * tip visible and the storage paths unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 5000){
            String msg = "onActivityResult："+requestCode;
            if(!BrowserUtils.hasStoragePermission(this, PermissionUtils.storagePermissions)) return;
            BrowserUtils.loadCachedData(this);

            ConfigPreferences.setManualStoragePermission(this, true);
            // The root is the public Downloads folder when AppUtils reports it exists, otherwise
            // the external storage root; both StorageConfig and AppConfig get the same value
            // ending in a separator.
            if (AppUtils.isDownloadFolderExists(this)) {
                StorageConfig.rootDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator;
                AppConfig.storageRoot = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator;
            } else {
                StorageConfig.rootDir = Environment.getExternalStorageDirectory() + File.separator;
                AppConfig.storageRoot = Environment.getExternalStorageDirectory() + File.separator;
            }
            AppConfig.metaPackageName = this.getPackageName();

            // The app directory, cache directory and StorageConfig cache path are all storageRoot
            // + brandName + separator. They are assigned here, before the bridge and
            // initialization calls below run.
            AppConfig.downloadDir = AppConfig.storageRoot + AppConfig.brandName+ File.separator;
            // For example, with a Downloads root of ".../Download/", both directories become
            // ".../Download/" + brandName + "/".
            AppConfig.cacheDir = AppConfig.storageRoot + AppConfig.brandName + File.separator;
            StorageConfig.cacheDirPath = AppConfig.storageRoot + AppConfig.brandName + File.separator;

            // The database bridges and helpers are initialized only after the storage paths above
            // are set.
            BrowserUtils.registerAppInfo(this);

            ActivityBridge.init(this);
            AdBlockDbHelper.init(new ActivityBridge(this));

            // 初始化数据库桥梁
            NovelTranscodeHelper.init(this);
            NovelTranscodeManager.setHelper(new NovelTranscodeHelper(this));

            SdkBridge.init(this);
            SdkManager.setBridge(new SdkBridge(this));
            AdBlockDbHelper.init(new ActivityBridge(this));

            CaptchaManager.initRecordStore(this);

            // 初始化
            BrowserInitHelper.initM3u8Downloader(null);
            // 合并历史数据
            BrowserUtils.mergeLegacyData(this);
            // Marks privacy as accepted for the app, then hides the tip and reloads the grid.
            BrowserApplication.isPrivacyAccepted = true;
            pathTipLayout.setVisibility(View.GONE);
            loadImages();
        }

        else if (requestCode == 5 && resultCode == RESULT_OK) {
            loadImages();

        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_photo;
    }

    /**
     * While editing, back only leaves edit mode and the key is consumed; otherwise the superclass
     * handles it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (editMode) {
                exitEditMode();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * These lifecycle overrides only call the superclass.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * Package-private flag read by the listeners, the long-press callback and onKeyDown to decide
     * between leaving edit mode and acting.
     */
    boolean editMode = false;

    /**
     * Clears any earlier selection when edit mode starts; with no images loaded, select-all is
     * greyed out and made unclickable.
     */
    public void enterEditMode(){
        editMode = true;
        bottomBar.setVisibility(View.VISIBLE);
        downloadOptionLayout.setVisibility(View.VISIBLE);
        rightTitle.setText("取消");
        if(images.size() == 0){
            selectAllButton.setTextColor(getResources().getColor(BrowserApplication.nightMode ? R.color.photo_edit_text_disabled_night : R.color.download_tv_shape_n));
            selectAllButton.setClickable(false);
        }
        adapter.setEdit(true);
        adapter.clearSelect();
        adapter.notifyDataSetChanged();
    }

    /**
     * Both clearSelect and setAllUnselect are called, so the adapter's selection and each image's
     * own selected state are reset before redraw; messages 1 and 2 call this, so every reload ends
     * here.
     */
    public void exitEditMode(){
        editMode = false;
        bottomBar.setVisibility(View.GONE);
        downloadOptionLayout.setVisibility(View.GONE);
        rightTitle.setText("编辑");
        adapter.setEdit(false);
        adapter.clearSelect();
        adapter.setAllUnselect(images);
        adapter.notifyDataSetChanged();
    }
}
