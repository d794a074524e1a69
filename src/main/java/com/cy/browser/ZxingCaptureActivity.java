/*
 * Runs a QR-code scanner screen with two sources: a live camera preview decoded through
 * CaptureActivityHandler, and an image picked from the gallery. Camera setup starts on a
 * background thread in onResume. Once the preview surface exists and CameraManager opens the
 * driver, message 1001 on the main-thread handler creates the capture handler, and live decodes
 * come back through onDecodeSuccess. A gallery pick needs storage access, which is requested in
 * steps by SDK level; the chosen file is then decoded on an executor and posted back as message
 * 300 or 303. Every decoded text ends in handleResult, which returns links to the caller with
 * result code 90 and sends other text to ZxingResultActivity.
 */
package com.cy.browser;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.cy.browser.qrcode.camera.CameraManager;
import com.cy.browser.qrcode.QrCodeDecoder;
import com.cy.browser.utils.BrowserUtils;
import com.cy.browser.utils.ConfigPreferences;
import com.cy.browser.utils.EventTracker;
import com.cy.browser.utils.ThreadManager;
import com.cy.browser.view.dialog.PermissionDialog;
import com.cy.browser.view.dialog.DialogHelper;
import com.cy.browser.zxing.decoding.CaptureActivityHandler;
import com.cy.browser.zxing.decoding.InactivityTimer;
import com.cy.browser.zxing.view.ViewfinderView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.tormetra.publiccode.util.AppUtils;
import com.tormetra.publiccode.util.PermissionUtils;
import com.tormetra.publiccode.view.LoadingDialog;

import java.io.IOException;
import java.util.List;
import java.util.Vector;

import org.adblockplus.libadblockplus.R;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * The activity is the SurfaceHolder callback for the preview, the click listener for the flash,
 * album and back controls, and the EasyPermissions callback for the storage request.
 */
public class ZxingCaptureActivity extends RootActivity
        implements EasyPermissions.PermissionCallbacks, SurfaceHolder.Callback, View.OnClickListener {

    /**
     * Also used as the event key when a scan result is tracked in handleResult.
     */
    private final String TAG = ZxingCaptureActivity.class.getSimpleName();
    /**
     * Created only by message 1001 after the camera driver opens, and torn down and nulled in
     * onPause. getHandler hands it out, so it is null while the camera is closed.
     */
    private CaptureActivityHandler captureHandler;
    // 扫描成功后的声音提示
    private boolean playBeep;
    /**
     * Created lazily by initMediaPlayer only while playBeep is set, kept across resumes and
     * released in onDestroy. It stays null if preparing the beep failed.
     */
    private MediaPlayer mediaPlayer;
    private boolean cameraReady;
    /**
     * Tells initCamera whether to open the camera at once or wait for surfaceCreated. It is
     * cleared by surfaceDestroyed and before the gallery is opened.
     */
    private boolean hasSurface;
    /**
     * Both this and characterSet are reset to null on every initCamera and passed unchanged into
     * CaptureActivityHandler.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    /**
     * Notified on each live decode and shut down in onDestroy.
     */
    private InactivityTimer inactivityTimer;
    /**
     * Written on the main thread from the gallery result and read by the background decode task;
     * it stays null when the path lookup fails.
     */
    private String imagePath;// 图片路径
    private ProgressDialog progressDialog; // 进度条对话框
    /**
     * Written by decodeQRCodeFromFile on a worker thread, then read on the main thread when
     * message 300 calls handleResult.
     */
    private Bitmap scanBitmap; // 扫描的图片，用于显示
    private ViewfinderView viewfinderView;
    private LinearLayout tipLayout; // 上下的黑色部分
    private ImageView topImage, bottomImage; // 上下两侧黑色透明的图片
    private boolean isFlashOn; // 闪光灯是否打开
    private ImageView flashButton, albumButton;
    /**
     * Created in startIntroAnimation during onCreate; onDestroy cancels it.
     */
    private AnimatorSet animatorSet;
    private PermissionDialog confirmDialog; //权限弹窗
    /**
     * Shown when the storage permission was denied before. Continue opens the app's details
     * settings under request code 5000, so on return onActivityResult re-tests the permission and
     * opens the gallery if it is now granted. The dialog is built once and reused, and any
     * exception is only logged.
     */
    private void showSdCardPermissionDialog() {
        try {
            if (confirmDialog == null) {
                confirmDialog = new PermissionDialog(this, new PermissionDialog.PermissionListener() {
                    @Override
                    public void onExit() {

                    }

                    @Override
                    public void onContinue() {
                        BrowserUtils.openAppDetailsSettings(ZxingCaptureActivity.this, 5000);
                    }

                    @Override
                    public void onCancel() {
                    }
                }, 3);
            }
            confirmDialog.setCanceledOnTouchOutside(false);
            confirmDialog.show();
            confirmDialog.setCancelable(false);
            confirmDialog.setMessage(BrowserUtils.getAppName(this) + "需要SD卡存储权限为您提供服务，是否去设置？");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 开启摄像头
    private void initCamera() {
        // Runs on the thread started in onResume. If the surface already exists, as after a pause,
        // the camera opens right away. Otherwise the activity registers as surface callback and
        // surfaceCreated opens the camera later.
        try {
            SurfaceView surfaceView = (SurfaceView) findViewById(R.id.scanner_preview);
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            if (hasSurface) {
                openCamera(surfaceHolder);
            } else {
                surfaceHolder.addCallback(this);
                // Push-buffer type is what camera preview surfaces required on old Android
                // releases; later releases ignore this call.
                surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            }
            decodeFormats = null;
            characterSet = null;

            // The beep is allowed only in normal ringer mode, so silent or vibrate turns it off
            // until the next initCamera.
            playBeep = true;
            AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
                playBeep = false;
            }
            // Builds a player only when playBeep is true and none exists yet, so repeated resumes
            // reuse one player.
            initMediaPlayer();
            cameraReady = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 打开相册
    private void pickImage() {
        // The picked image comes back in onActivityResult under request code 100.
        Intent innerIntent = new Intent(Intent.ACTION_PICK); // 调用相册
        innerIntent.setType("image/*");
        startActivityForResult(innerIntent, 100);
    }

    /**
     * Built during activity construction with the no-argument constructor, so it runs on the main
     * thread. This lets openCamera and the gallery decode, which run on worker threads, hand their
     * results to UI code through messages 1001, 300 and 303.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 显示扫描结果
            try {
                // Every message closes any progress dialog left from a gallery decode, including
                // 1001, where none may exist.
                if (progressDialog != null)
                    progressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }

            switch (msg.what) {
                case 300:// 解析成功
                    String result = (String) msg.obj;
                    // scanBitmap is the downsampled image decoded by decodeQRCodeFromFile.
                    handleResult(result, scanBitmap);
                    break;
                case 303:// 解析失败
                    // One loading dialog is created lazily and reused to show the failure text
                    // carried in msg.obj.
                    if (loadingDialog == null) {
                        loadingDialog = new LoadingDialog(ZxingCaptureActivity.this);
                    }
                    loadingDialog.setMessage((String) msg.obj);
                    loadingDialog.show();
                    break;
                case 1001:// 初始化扫描控件
                    // The null check keeps a repeated 1001 from replacing a capture handler that
                    // is already running.
                    if (captureHandler == null) {
                        captureHandler = new CaptureActivityHandler(ZxingCaptureActivity.this, decodeFormats, characterSet);
                    }
                    break;
            }
        }
    };

    private void handleResult(String result, Bitmap barcode) {
        // Empty or null text shows a toast and leaves the scanner open.
        if (TextUtils.isEmpty(result)) {
            Toast.makeText(ZxingCaptureActivity.this, "Scan failed!", Toast.LENGTH_SHORT).show();
        } else {
            EventTracker.trackEventDetail(TAG, "扫描结果: " + result);
            Intent resultIntent = new Intent();
            Bundle bundle = new Bundle();
            if (BrowserUtils.isValidUrl(result)) {
                // The check for "http" also matches "https", so both are left as they are.
                if (!result.toLowerCase().startsWith("http")) {
                    result = "http://" + result;
                }
            }
            bundle.putString("result", result);
            resultIntent.putExtras(bundle);
            // Links finish this activity with result code 90 and the text under "result". Any
            // other text opens ZxingResultActivity under "qrcode_result", and this activity stays
            // open.
            if (result.toLowerCase().startsWith("http://") || result.toLowerCase().startsWith("https://")) {
                // A link with this prefix opens the installed app of that package instead, and no
                // result is returned to the caller.
                if (result.toLowerCase().startsWith("http://weixin.qq.com/r/")
                        && BrowserUtils.isPackageInstalled(ZxingCaptureActivity.this,"com.tencent.mm")) {
                    BrowserUtils.openWeChat(ZxingCaptureActivity.this);
                    finish();
                    return;
                }
                setResult(90, resultIntent);
                finish();
            } else {
                Intent intent = new Intent();
                intent.setClass(ZxingCaptureActivity.this, ZxingResultActivity.class);
                intent.putExtra("qrcode_result", result);
                startActivity(intent);
            }
        }
    }

    /**
     * Used from Android 11 on, where the all-files access screen replaces the runtime storage
     * prompt. Request code 5000 routes the return to the same permission re-check that the
     * settings page uses.
     */
    private void openManageAllFilesSettings() {
        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivityForResult(intent, 5000);
    }

    /**
     * Called from the onResume thread or the surfaceCreated thread. If opening the driver throws,
     * the error is swallowed and no 1001 is sent, so no capture handler exists and live decoding
     * stays off until the next attempt.
     */
    private void openCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException | RuntimeException ioe) {
            return;
        }
        handler.sendEmptyMessage(1001);
    }

    private void initMediaPlayer() {
        if (playBeep && mediaPlayer == null) {
            // 在音乐流上播放提示音
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(completionListener);
            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.scan_beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                // The descriptor can be closed once setDataSource has it. A failed prepare leaves
                // mediaPlayer null, and onDecodeSuccess checks for that before playing.
                file.close();
                mediaPlayer.setVolume(0.10f, 0.10f);
                mediaPlayer.prepare();
            } catch (IOException e) {
                mediaPlayer = null;
            }
        }
    }

    private final MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Rewinds after each play so the next start() plays the beep from its beginning.
            mediaPlayer.seekTo(0);
        }
    };

    /**
     * 扫描动画
     */
    private void startIntroAnimation() {

        // top group
        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(topImage, "alpha", 1, 0);

        // The top cover fades out and slides up by a quarter of the screen height while the bottom
        // one slides down by the same amount. On a 2000-pixel-high screen, for example, they end
        // at -500 and +500.
        ObjectAnimator translateUpAnimator = ObjectAnimator.ofFloat(topImage, "translationY", 0,
                -(AppUtils.getScreenHeight(this) / 4));

        // bottom group
        ObjectAnimator alphaInAnimator = ObjectAnimator.ofFloat(bottomImage, "alpha", 1, 0);
        ObjectAnimator translateInAnimator = ObjectAnimator.ofFloat(bottomImage, "translationY", 0,
                (AppUtils.getScreenHeight(this) / 4));
        // Once the bottom slide ends, the whole tip layout is removed from view.
        translateInAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                tipLayout.setVisibility(View.GONE);
            }
        });


        animatorSet = new AnimatorSet();
        // setDuration on the set applies 1500 ms to all four child animators. After the 600 ms
        // start delay they run together and decelerate.
        animatorSet.setDuration(1500).setInterpolator(new DecelerateInterpolator());
        animatorSet.playTogether(translateAnimator, translateUpAnimator, alphaInAnimator, translateInAnimator);
        animatorSet.setStartDelay(600);
        animatorSet.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any CameraManager.get() call; those come later in initCamera, openCamera
        // and onPause. The camera itself is opened in onResume, not here.
        CameraManager.init(getApplication());
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        tipLayout = (LinearLayout) findViewById(R.id.ll_tip);
        // 上下两侧黑色透明的图片
        topImage = (ImageView) findViewById(R.id.iv_top);
        bottomImage = (ImageView) findViewById(R.id.iv_bottom);

        // Starts false; surfaceCreated sets it once the preview surface exists.
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);

        flashButton = (ImageView) findViewById(R.id.ib_flash);
        flashButton.setOnClickListener(this);

        albumButton = (ImageView) findViewById(R.id.ib_album);
        albumButton.setOnClickListener((View.OnClickListener) this);
        findViewById(R.id.backLay).setOnClickListener(this);

        startIntroAnimation();
    }

    /**
     * Stops the inactivity timer, cancels the intro animation and releases the beep player, whose
     * resources outlive a pause.
     */
    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        animatorSet.cancel();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Back finishes without setting a result. Other keys return false without calling super, so
     * they are reported as not handled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return false;
    }

    /**
     * Stops the decode loop, turns off the torch and closes the driver so the camera is free while
     * paused. Nulling captureHandler lets the next 1001 create a fresh one. The flash state and
     * icon are reset so the toggle matches the real torch after resume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (captureHandler != null) {
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
        CameraManager.get().closeFlashlight();
        CameraManager.get().closeDriver();
        isFlashOn = false;
        flashButton.setImageResource(R.drawable.scan_flash_off);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Dismisses any rationale dialog that PermissionUtils is showing, then lets
        // EasyPermissions call onPermissionsGranted or onPermissionsDenied.
        if (PermissionUtils.getShowingDialog() != null) {
            PermissionUtils.getShowingDialog().dismiss();
        }
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Camera setup runs on a new thread on every resume; message 1001 brings handler creation back
     * to the main thread.
     */
    @Override
    protected void onResume() {
        super.onResume();
        new Thread(new Runnable() {
            @Override
            public void run() {
                initCamera();
            }
        }).start();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The hasSurface guard opens the camera once per surface, on a new thread.
        if (!hasSurface) {
            hasSurface = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    openCamera(holder);
                }
            }).start();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag makes the next initCamera wait for a new surface instead of opening on
        // a dead one.
        hasSurface = false;
    }

    /**
     * Entry point for a live camera decode. It resets the inactivity timer, plays the beep if it
     * was allowed and prepared, then passes the text and frame bitmap to handleResult.
     */
    public void onDecodeSuccess(Result obj, Bitmap barcode) {
        inactivityTimer.onActivity();
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        handleResult(obj.getText(), barcode);
    }

    /**
     * 解析二维码图片
     */
    public Result decodeQRCodeFromFile(String path) {
        // A null or empty path returns null, which the caller turns into message 303.
        if (TextUtils.isEmpty(path)) return null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, the first decode only fills outWidth and outHeight and
            // returns no bitmap.
            options.inJustDecodeBounds = true; // 先获取原大小
            scanBitmap = BitmapFactory.decodeFile(path, options);
            options.inJustDecodeBounds = false; // 获取新的大小
            // The sample size is the height divided by 400, truncated. A 1000-pixel-high image
            // gives 2, about 500 pixels high. Images under 400 pixels high give 0, which is raised
            // to 1 for full size.
            int sampleSize = (int) (options.outHeight / (float) 400);
            if (sampleSize <= 0)
                sampleSize = 1;
            options.inSampleSize = sampleSize;
            scanBitmap = BitmapFactory.decodeFile(path, options);
            return QrCodeDecoder.decode(scanBitmap);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the capture handler; it is null before message 1001 and after onPause.
     */
    public Handler getHandler() {
        return captureHandler;
    }

    public void refreshViewfinder() {
        viewfinderView.drawViewfinder();
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_zxing_capture;
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Clears the "denied before" flag so later album taps ask directly again, then opens the
        // gallery. hasSurface is cleared first so the next initCamera waits for surfaceCreated.
        ConfigPreferences.setStoragePermission(this, false);
        hasSurface = false;
        pickImage();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Records the denial, so on Android 6 to 10 the next album tap shows the settings dialog
        // instead of the system prompt.
        if (!ConfigPreferences.isStoragePermission(this)) {
            ConfigPreferences.setStoragePermission(this, true);
        }
    }

    /**
     * Created lazily by message 303 and reused for later failures.
     */
    private LoadingDialog loadingDialog;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_album://从相册选择图片
                checkStoragePermission();
                break;
            case R.id.ib_flash:
                // isFlashOn is flipped after the torch call, so it always describes the state just
                // set.
                if (isFlashOn) {
                    // 关闭闪光灯
                    CameraManager.get().closeFlashlight();
                    flashButton.setImageResource(R.drawable.scan_flash_off);
                } else {
                    // 打开闪光灯
                    CameraManager.get().openFlashlight();
                    flashButton.setImageResource(R.drawable.scan_flash_on);
                }
                isFlashOn = !isFlashOn;
                break;
            case R.id.backLay:
                finish();
                break;
        }
    }

    /**
     * Below Android 6 the gallery opens directly. From 6 up, an existing grant opens it. Otherwise
     * Android 11 and later go to all-files access, while 6 to 10 either show the settings dialog
     * after an earlier denial or request the runtime permission with code 5000.
     */
    private void checkStoragePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (BrowserUtils.hasStoragePermission(this, PermissionUtils.storagePermissions)) {
                pickImage();
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                DialogHelper.showAllFilesAccessDialog(this, this::openManageAllFilesSettings);
            } else {
                if (ConfigPreferences.isStoragePermission(this)) {
                    showSdCardPermissionDialog();
                } else {
                    // This dialog stays up during the system prompt until
                    // onRequestPermissionsResult dismisses it.
                    PermissionUtils.getLoadingDialog(this, 5000).show();
                    EasyPermissions.requestPermissions(this, "需要存储的权限", 5000, PermissionUtils.storagePermissions);
                }
            }
        } else {
            pickImage();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 100 is the gallery pick and is handled only on RESULT_OK.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    // If data is null or the lookup throws, imagePath stays null, which leads to
                    // message 303.
                    this.imagePath = null;
                    if (data != null) {
                        try {
                            Uri uri = data.getData();
                            // Resolves the content Uri to a file path through the DATA column. If
                            // the resolver returns no cursor, the Uri's own path is used.
                            String[] proj = {MediaStore.Images.Media.DATA};
                            ContentResolver resolver = getContentResolver();
                            Cursor cursor = resolver.query(uri, proj, null, null, null);
                            if (cursor != null) {
                                try {
                                    cursor.moveToFirst();
                                    String columnName = proj[0];
                                    int index = cursor.getColumnIndex(columnName);
                                    String imagePath = cursor.getString(index);
                                    this.imagePath = imagePath;
                                } finally {
                                    cursor.close();
                                }
                            } else {
                                this.imagePath = uri.getPath();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // The progress dialog shows while decoding, and the handler dismisses it
                    // whatever message comes back.
                    progressDialog = new ProgressDialog(this);
                    progressDialog.setMessage("正在扫描...");
                    progressDialog.setCancelable(false);
                    try {
                        progressDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Decoding runs on the shared executor. The text is posted as 300 on success;
                    // a null result is posted as 303 with "Scan failed!".
                    ThreadManager.getInstance().getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            Result result = decodeQRCodeFromFile(imagePath);
                            Message m = handler.obtainMessage();
                            if (result != null) {
                                m.what = 300;
                                m.obj = result.getText();
                            } else {
                                m.what = 303;
                                m.obj = "Scan failed!";
                            }
                            handler.sendMessage(m);
                        }
                    });
                    break;
            }
        }
        // Return from a settings screen opened with code 5000 is checked whatever the resultCode,
        // by re-testing the permission itself.
        if (requestCode == 5000) {
            if (BrowserUtils.hasStoragePermission(this, PermissionUtils.storagePermissions)) {
                ConfigPreferences.setStoragePermission(ZxingCaptureActivity.this, false);
                hasSurface = false;
                pickImage();
            }
        }
    }
}
