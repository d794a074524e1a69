/*
 * Converts sp and dp values to pixels with the application's display metrics, rounding to the
 * nearest pixel.
 */
package com.cy.browser.graphics;

import android.util.DisplayMetrics;

import com.cy.browser.BrowserApplication;

public class DensityUtils {
	
	public static int spToPx(int value) {
		final float scaledDensity = getDisplayMetrics().scaledDensity;
		return (int) (value * scaledDensity + 0.5f);
	}
	
	public static int dpToPx(int value) {
		final float density = getDisplayMetrics().density;
		int sign = (value >= 0) ? 1 : -1;
		// The sign term makes negatives round away from zero as well: at density 1.5, 3 gives 5
		// and -3 gives -5.
		return (int) (value * density + sign * 0.5f);
	}
	
	public static DisplayMetrics getDisplayMetrics() {
		return BrowserApplication.getInstance().getResources().getDisplayMetrics();
	}
}
