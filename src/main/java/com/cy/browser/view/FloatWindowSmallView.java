/*
 * A small floating view moved through WindowManager with layout params that setParams must supply
 * before any move or release. A finger-down records the touch offset inside the view and the start
 * point; each move places the window so the finger keeps that offset. On release, a movement under
 * 8 px on both axes counts as a tap and broadcasts the package name plus ".quitFull", and the
 * window snaps to the nearer side edge, with its position saved to AppPreferences.
 */
package com.cy.browser.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cy.browser.R;
import com.tormetra.publiccode.util.AppPreferences;

public class FloatWindowSmallView extends LinearLayout {
    private ImageView imageView;
    /**
     * Static and taken from the inflated layout's declared params, so each construction overwrites
     * them.
     */
    public static int viewWidth;
    public static int viewHeight;
    private Context context;
    private float rawX;//点击后的x坐标
    private float rawY;//点击后的y坐标
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private float downRawX;
    private float downRawY;
    private float touchOffsetX;
    private float touchOffsetY;

    public FloatWindowSmallView(Context context) {
        super(context);
        this.context = context;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        LayoutInflater.from(context).inflate(R.layout.layout_float_window_small,
                this);
        View view = findViewById(R.id.small_window_layout);
        viewWidth = view.getLayoutParams().width;
        viewHeight = view.getLayoutParams().height;
        imageView = (ImageView) findViewById(R.id.imageview);
    }
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                imageView.setBackgroundResource(R.drawable.float_right_selector);
                // 手指按下时记录必要数据
                touchOffsetX = event.getX();
                touchOffsetY = event.getY();

                downRawX= event.getRawX();
                downRawY= event.getRawY();

                rawX = event.getRawX();
                rawY = event.getRawY() ;
                break;
            case MotionEvent.ACTION_MOVE:
                rawX = event.getRawX();
                rawY = event.getRawY() ;
                // 手指移动的时候更新小悬浮窗的位置
                updatePosition();
                break;
            case MotionEvent.ACTION_UP:

                imageView.setBackgroundResource(R.drawable.float_left_selector);
                // Compares the down point with the last point from ACTION_DOWN or ACTION_MOVE; the
                // up event's own coordinates are not read.
                float distanceX = Math.abs(downRawX - rawX);
                float distanceY = Math.abs(downRawY - rawY);
                // 手指抬起时进行判断当前手势的意图,判断抬起时坐标和按下时候的坐标是否有变化
                float threadhold =8;
                if (distanceX < threadhold && distanceY < threadhold) {
                    String packageName = context.getPackageName();
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(packageName + ".quitFull");
                    context.sendBroadcast(broadcastIntent);
                }
                // Releasing left of the display's centre snaps x to 0, otherwise to the display
                // width, e.g. rawX 400 on a 1080 px display gives x 0; y keeps the finger offset
                // in both cases.
                if (rawX < windowManager.getDefaultDisplay().getWidth() / 2) {
                    layoutParams.x =0;
                    layoutParams.y = (int) (rawY - touchOffsetY);
                    windowManager.updateViewLayout(this, layoutParams);
                    AppPreferences.setVideoPipX(context,layoutParams.x);
                    AppPreferences.setVideoPipY(context,layoutParams.y);

                } else {
                    layoutParams.x=windowManager.getDefaultDisplay().getWidth();
                    layoutParams.y = (int) (rawY - touchOffsetY);
                    windowManager.updateViewLayout(this, layoutParams);
                    AppPreferences.setVideoPipX(context,layoutParams.x);
                    AppPreferences.setVideoPipY(context,layoutParams.y);
                }
                break;
            default:
                break;
        }
        // Returning true for every action keeps the whole gesture coming to this view.
        return true;
    }

    //更新位置
    private void updatePosition() {
        // Exceptions from the layout update are printed and swallowed, so a failed move does not
        // end the gesture.
        try {
            layoutParams.x = (int) (rawX - touchOffsetX);
            layoutParams.y = (int) (rawY - touchOffsetY);
            windowManager.updateViewLayout(this, layoutParams);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void setParams(WindowManager.LayoutParams params) {
        layoutParams = params;
    }
}
