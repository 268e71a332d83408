/*
 * Checks the launcher screen. It must be what the launcher intent resolves to and stay portrait,
 * and it consumes back and menu without finishing. It must then open the device list and finish
 * after more than 1400 ms and by 1600 ms of main looper time.
 */
package com.peldatra.wificontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WifiControllerSplashScreenTest {

	@Test
	public void splashSwallowsKeysThenOpensTheDeviceList() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.peldatra.wificontroller");
		assertEquals(WifiControllerSplashScreen.class.getName(), RuntimeEnvironment.getApplication()
				.getPackageManager().resolveActivity(launch, 0).activityInfo.name);
		WifiControllerSplashScreen splash = Robolectric
				.buildActivity(WifiControllerSplashScreen.class, launch).setup().get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, splash.getRequestedOrientation());

		// dispatchKeyEvent returning true means the screen consumed the key.
		assertTrue(splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		splash.onBackPressed();
		// onBackPressed must not finish the screen, or the timed step would have nothing left to
		// start from.
		assertFalse(splash.isFinishing());

		// Fake time on the main looper, so the delay is checked without waiting in real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
		assertNull(shadowOf(splash).getNextStartedActivity());
		// This brings the total to 1600 ms, so the start falls within the last 200 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(DeviceManageActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}
}
