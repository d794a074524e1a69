/*
 * Decodes an image file scaled down toward a requested size: decodeSampledBitmap first reads only
 * the bounds, passes them to calculateInSampleSize, then decodes again with that sample size.
 */
package com.cy.browser.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapLoader {

	
	
	/**
	 * 根据需要的宽和高以及图片实际的宽和高计算SampleSize
	 * 
	 * @param options
	 *            没有真正解析图片，只是获取图片的宽和高
	 */
	public static int calculateInSampleSize(int reqWidth, int reqHeight,
											BitmapFactory.Options options) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		
		if (width > reqWidth || height > reqHeight) {
			// Example: a 1000x500 image requested at 200x200 gives ratios 5 and round(2.5)=3, and
			// the smaller, 3, is used; an image already within both bounds keeps 1.
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			
			// must be the smaller one
			inSampleSize = Math.min(widthRatio, heightRatio);
		}
		
		return inSampleSize;
	}
	
	/**
	 * 根据需求的宽和高按计算出的SampleSize解码图片
	 */
	public static Bitmap decodeSampledBitmap(String pathName, int reqWidth, int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		
		// With inJustDecodeBounds set, this call only fills outWidth and outHeight; its null
		// result is ignored.
		BitmapFactory.decodeFile(pathName, options);
		options.inSampleSize = calculateInSampleSize(reqWidth, reqHeight, options);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(pathName, options);
	}
	
}
