/*
 * Writes info and error lines to the Android log under one tag, and only in debug builds; release
 * builds log nothing.
 */
package com.peldatra.utils;

import android.util.Log;

import com.peldatra.wificontroller.BuildConfig;

/**
 * The app's log, silent when BuildConfig.DEBUG is false.
 */
public class LogUtil {
	private static final String TAG = "wificontroller";

	public static void printInfo(String msg) {
		if (BuildConfig.DEBUG) {
			Log.i(TAG, msg);
		}
	}

	public static void printError(String msg) {
		if (BuildConfig.DEBUG) {
			Log.e(TAG, msg);
		}
	}
}
