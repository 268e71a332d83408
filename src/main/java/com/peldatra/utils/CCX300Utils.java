/*
 * Screen helpers: one locks an activity to portrait, the other tells whether the screen is
 * extra-large.
 */
package com.peldatra.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

public class CCX300Utils {

	public static void setPortraitOrientationEnabled(Activity activity) {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	public static boolean isScreenXLarge(Context context) {
		// The mask keeps only the size bits; the size constants grow with size, so >= passes
		// XLARGE and above.
		int size = context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}
}
