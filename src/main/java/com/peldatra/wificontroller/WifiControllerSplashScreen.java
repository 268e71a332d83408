/*
 * Shows a splash layout in portrait and, 1500 ms later, opens DeviceManageActivity and finishes;
 * until then every key, Back included, is swallowed.
 */
package com.peldatra.wificontroller;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.peldatra.utils.CCX300Utils;

public class WifiControllerSplashScreen extends Activity {
	private Handler splashTimer;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CCX300Utils.setPortraitOrientationEnabled(this);
		setContentView(R.layout.cc3_xsplash_screen);
		startTimer();
	}

	private void startTimer() {
		// Created on the UI thread, so the delayed Runnable runs there and can start the next
		// activity.
		splashTimer = new Handler();
		splashTimer.postDelayed(new Runnable() {
			public void run() {
				Intent configIntent = new Intent(WifiControllerSplashScreen.this, DeviceManageActivity.class);
				startActivity(configIntent);
				finish();
			}
		}, 1500);
	}

	@Override
	protected void onDestroy() {
		// A splash closed before its time opens nothing.
		splashTimer.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (!CCX300Utils.isScreenXLarge(getApplicationContext())) {
			// nothing for now.
		}
	}

	/**
	 * Returning true consumes every key, so none can leave or skip the splash.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return true;
	}

	/**
	 * Left empty, so a Back press that gets this far does nothing.
	 */
	@Override
	public void onBackPressed() {
		// do nothing
	}
}
