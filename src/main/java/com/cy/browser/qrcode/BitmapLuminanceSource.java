/*
 * Converts an Android Bitmap into one greyscale byte per pixel for ZXing. All luminance values are
 * computed once in the constructor and kept in a single row-major buffer, which getRow and
 * getMatrix then read from. The bitmap is recycled at the end of construction, so callers must not
 * draw or read it afterwards.
 */
package com.cy.browser.qrcode;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

public final class BitmapLuminanceSource extends LuminanceSource {

    private final byte[] luminances;

    //逐个像素转换成灰度图像
    public BitmapLuminanceSource(Bitmap bitmap) {
        super(bitmap.getWidth(), bitmap.getHeight());

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // getPixels fills this array row by row with ARGB ints, so pixel (x, y) sits at y * width
        // + x. The luminance buffer uses the same layout.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        luminances = new byte[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                int pixel = pixels[offset + x];
                //把16位向右移动，留下R通道
                //把8-16位向右移动8位，留下G的通道
                //把0-8位 留下B
                int r = (pixel >> 16) & 0xff;
                int g = (pixel >> 8) & 0xff;
                int b = pixel & 0xff;

                // A pure grey pixel keeps its value as is. Otherwise green is weighted twice, e.g.
                // r=200, g=100, b=40 gives (200+100+100+40)>>2 = 110.
                if (r == g && g == b) {
                    // Image is already greyscale, so pick any channel.
                    luminances[offset + x] = (byte) r;
                } else {
                    //R+2G+B 向右移动2位，其实是除以4
                    luminances[offset + x] = (byte) ((r + g + g + b) >> 2);
                }
            }
        }
        //回收bitmap对占用的内存
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    @Override
    public byte[] getRow(int x, byte[] row) {
        // The parameter is a row index despite its name, so it is checked against the height.
        if (x < 0 || x >= getHeight()) {
            throw new IllegalArgumentException("Requested row is outside the image: " + x);
        }
        int width = getWidth();
        if (row == null || row.length < width) {
            row = new byte[width];
        }
        // The row starts at offset row * width, e.g. row 3 of a 100-wide image copies bytes 300 to
        // 399.
        System.arraycopy(luminances, x*width, row, 0, width);

        return row;
    }

    @Override
    public byte[] getMatrix() {
        // Returns the internal buffer itself, so any writes by the caller change this source's
        // data.
        return luminances;
    }
}
