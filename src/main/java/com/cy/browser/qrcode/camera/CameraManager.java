/*
 * Wraps the legacy android.hardware.Camera API in one shared instance: init creates it and get
 * returns it. Every camera method is synchronized on that instance, so calls from different
 * threads don't interleave. The call order is openDriver, startPreview, then repeated
 * requestPreviewFrame and requestAutoFocus; stopPreview and closeDriver undo them. Both requests
 * are one-shot: the camera callback sends a single message and clears the stored handler, so the
 * receiver must ask again for the next frame or focus pass. buildLuminanceSource turns a received
 * frame into a ZXing source cropped to getFramingRect.
 */
package com.cy.browser.qrcode.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * Owns the back camera of the QR scanner: opens it on the preview surface, runs the preview,
 * hands single preview frames and auto-focus results to a handler, and switches the torch.
 * The scan frame is a centred square of 5/8 of the shorter screen side.
 */
public final class CameraManager {

    /**
     * Set by the first init call only; get returns null before that.
     */
    private static CameraManager cameraManager;

    private final Context context;
    private Camera camera;
    private Rect framingRect;
    /**
     * True between startPreview and stopPreview or closeDriver; both request methods do nothing
     * while it is false.
     */
    private boolean previewing;
    /**
     * Set in openDriver when the camera supports FOCUS_MODE_AUTO; when false, requestAutoFocus
     * does nothing.
     */
    private boolean useAutoFocus;
    // 预览帧和自动对焦的结果发往的 handler，发一次后清空
    private Handler previewHandler;
    private int previewMessage;
    private Handler autoFocusHandler;
    private int autoFocusMessage;

    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            // The frame bytes carry no dimensions, so the size is read from the camera and sent as
            // arg1 and arg2.
            Camera.Size size = camera.getParameters().getPreviewSize();
            if (previewHandler != null) {
                previewHandler.obtainMessage(previewMessage, size.width, size.height, data).sendToTarget();
                // Cleared after one send, so a later frame is not delivered; the next frame needs
                // another requestPreviewFrame.
                previewHandler = null;
            }
        }
    };

    /**
     * The success flag travels as the message obj, a Boolean. Because the handler is cleared after
     * sending, focusing continues only if the receiver calls requestAutoFocus again.
     */
    private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            if (autoFocusHandler != null) {
                // 每 1.5 秒重新对焦一次
                autoFocusHandler.sendMessageDelayed(autoFocusHandler.obtainMessage(autoFocusMessage, success), 1500L);
                autoFocusHandler = null;
            }
        }
    };

    /**
     * Later calls with another context are ignored, so the first context is kept for the life of
     * the process.
     */
    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager(context);
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    private CameraManager(Context context) {
        this.context = context;
    }

    // 打开摄像头并把预览画到 holder 上
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        // Does nothing while a camera is already open, so repeated calls keep the first surface.
        if (camera == null) {
            // Camera.open() with no id opens the first back-facing camera and returns null when
            // there is none, hence the IOException.
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("No back camera");
            }
            // The surface must be set before startPreview; setPreviewDisplay throws IOException
            // when the surface can't be used.
            camera.setPreviewDisplay(holder);
            Camera.Parameters parameters = camera.getParameters();
            Point size = findPreviewSize(parameters);
            // findPreviewSize returns null when the camera lists no sizes; the camera's default
            // size is then kept.
            if (size != null) {
                parameters.setPreviewSize(size.x, size.y);
            }
            List<String> focusModes = parameters.getSupportedFocusModes();
            useAutoFocus = focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO);
            if (useAutoFocus) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            camera.setParameters(parameters);
            // Sensor images are landscape, and a 90° turn shows the preview upright on a portrait
            // screen. Preview frames keep the sensor layout, which is why buildLuminanceSource
            // rotates them itself.
            if (isPortrait()) {
                camera.setDisplayOrientation(90);
            }
        }
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
            // Reset so a reopened camera can start its preview again.
            previewing = false;
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            // Removes any pending one-shot callback before stopping and drops both handlers
            // afterwards, so callbacks that arrive after the stop send nothing.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewHandler = null;
            autoFocusHandler = null;
            previewing = false;
        }
    }

    /**
     * The next preview frame is sent to handler as message, with arg1/arg2 = width/height of the
     * frame and obj = its NV21 bytes.
     */
    public synchronized void requestPreviewFrame(Handler handler, int message) {
        if (camera != null && previewing) {
            previewHandler = handler;
            previewMessage = message;
            // A one-shot callback fires for a single frame and is then removed by the camera.
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    public synchronized void requestAutoFocus(Handler handler, int message) {
        if (camera != null && previewing && useAutoFocus) {
            autoFocusHandler = handler;
            autoFocusMessage = message;
            try {
                // autoFocus can throw RuntimeException; the handler is then dropped, so this
                // attempt sends no message.
                camera.autoFocus(autoFocusCallback);
            } catch (RuntimeException e) {
                autoFocusHandler = null;
            }
        }
    }

    // 打开闪光灯
    public synchronized void openFlashlight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
    }

    // 关闭闪光灯
    public synchronized void closeFlashlight() {
        setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
    }

    private void setFlashMode(String mode) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> flashModes = parameters.getSupportedFlashModes();
        // A mode the camera does not list, such as torch on a device without a flash, leaves the
        // parameters untouched and the call does nothing.
        if (flashModes != null && flashModes.contains(mode)) {
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }

    /**
     * 扫描框：屏幕中间的正方形，边长为短边的 5/8
     */
    public synchronized Rect getFramingRect() {
        // Computed once and then reused. Example on a 1080×1920 screen: side = 1080*5/8 = 675,
        // left = (1080−675)/2 = 202, top = (1920−675)/2 = 622, giving Rect(202, 622, 877, 1297).
        if (framingRect == null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int side = Math.min(metrics.widthPixels, metrics.heightPixels) * 5 / 8;
            int left = (metrics.widthPixels - side) / 2;
            int top = (metrics.heightPixels - side) / 2;
            framingRect = new Rect(left, top, left + side, top + side);
        }
        return framingRect;
    }

    /**
     * Builds the luminance source of the part of a preview frame that lies under the scan frame.
     * In portrait the frame is turned upright first. Returns null when the scan frame misses it.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        if (isPortrait()) {
            // Only width*height bytes are copied: the Y plane at the start of the NV21 frame,
            // which is all the luminance source reads. Pixel (x, y) moves to row x, column
            // height−1−y, a clockwise quarter turn, after which width and height swap.
            byte[] rotated = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    rotated[x * height + height - y - 1] = data[x + y * width];
                }
            }
            data = rotated;
            int tmp = width;
            width = height;
            height = tmp;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        Rect frame = getFramingRect();
        // Scales each edge of the screen-pixel scan frame into frame pixels. Example: a 1280×720
        // frame turned to 720×1280 on a 1080×1920 screen gives left = 202*720/1080 = 134 and top =
        // 622*1280/1920 = 414.
        Rect rect = new Rect(frame.left * width / metrics.widthPixels, frame.top * height / metrics.heightPixels,
                frame.right * width / metrics.widthPixels, frame.bottom * height / metrics.heightPixels);
        // intersect clips the rect to the frame and returns false when the two don't overlap.
        if (!rect.intersect(0, 0, width, height)) {
            return null;
        }
        // The final false means the image is not mirrored.
        return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
                rect.width(), rect.height(), false);
    }

    private boolean isPortrait() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // A square screen counts as landscape, so its frames are not rotated.
        return metrics.heightPixels > metrics.widthPixels;
    }

    // 选一个和屏幕（横向计）最接近的预览尺寸
    private Point findPreviewSize(Camera.Parameters parameters) {
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Preview sizes are listed landscape, so the screen is measured the same way.
        int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
        Point best = null;
        int bestDiff = Integer.MAX_VALUE;
        for (Camera.Size size : sizes) {
            // The score is the summed absolute difference of both sides, and strict < keeps the
            // first of equal scores. Example on 1080×1920: 1920×1080 scores 0, while 1280×720
            // scores 640+360 = 1000.
            int diff = Math.abs(size.width - longSide) + Math.abs(size.height - shortSide);
            if (diff < bestDiff) {
                bestDiff = diff;
                best = new Point(size.width, size.height);
            }
        }
        return best;
    }
}
