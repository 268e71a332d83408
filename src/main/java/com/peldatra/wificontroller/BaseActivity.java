/*
 * The base screen: opens the private "settings" preferences in onCreate and fills the title text
 * that each screen's layout includes.
 */
package com.peldatra.wificontroller;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The screens' base: the app's settings, and the title bar (layout topbar) that each screen
 * includes.
 */
public class BaseActivity extends Activity {
	protected SharedPreferences mSettings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSettings = getSharedPreferences("settings", MODE_PRIVATE);
	}

	/**
	 * Needs setContentView first, with a layout that holds tv_title.
	 */
	public void initTitleBar(String title) {
		((TextView) findViewById(R.id.tv_title)).setText(title);
	}
}
