/*
 * Walks the app's main path once and prints what each screen shows instead of asserting. It seeds
 * the settings, starts the launcher activity, lets the splash time out, and loads the device list.
 * It then opens every listed device and presses On. The settings go in first because
 * DeviceManageActivity reads them in its onCreate.
 */
package com.peldatra.wificontroller;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.peldatra.model.DeviceInfo;

/**
 * Starts the app from its launcher under Robolectric, with the stand-ins of stubs/ running on
 * 127.0.0.1 (README): the splash, then the device list, then each listed device's screen, where
 * On is pressed. Not part of the suite: mvn test -Dtest=AppLauncher.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void run() throws Exception {
		// The remembered entry has the form of a search answer, so parseAnswer lists Hall as a 502
		// device unless a device with that MAC answers.
		TestDevice.settings().edit().putString("search_ip", "127.0.0.1")
				.putString("server_name", "127.0.0.1").putString("server_port", "9001")
				// a device that an earlier search found, now reached only through the server
				.putString("device_AC:CF:23:00:00:99", "CC3X_DEVICE,AC:CF:23:00:00:99,1,Hall").commit();
		// Resolves the launcher activity from the manifest instead of naming the splash class.
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		launch.setClassName(RuntimeEnvironment.getApplication(), RuntimeEnvironment.getApplication()
				.getPackageManager().resolveActivity(launch, 0).activityInfo.name);
		Activity splash = TestDevice.start(launch);
		System.out.println("splash shows: "
				+ ((TextView) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0)).getText());
		// Advances the main looper's clock by 1.6 s, running everything posted for that span,
		// which is past the 1.5 s that the next line names.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));

		Intent next = shadowOf(splash).getNextStartedActivity();
		System.out.println("after 1.5 s the splash finishes (" + splash.isFinishing() + ") and opens "
				+ next.getComponent().getShortClassName());
		DeviceManageActivity list = TestDevice.showList(TestDevice.<DeviceManageActivity>start(next), null);
		int rows = ((ListView) list.findViewById(R.id.lv_device)).getAdapter().getCount();
		System.out.println(((TextView) list.findViewById(R.id.tv_title)).getText() + ": " + rows + " devices");
		for (int i = 0; i < rows; i++) {
			Intent intent = TestDevice.choose(list, i);
			// The DeviceInfo that openDevice put in the Intent: status 501 devices carry the
			// address that answered, and 502 devices a null address.
			DeviceInfo device = (DeviceInfo) intent.getSerializableExtra("device");
			System.out.println("  " + device.getDeviceName() + " " + device.getMacStr() + " status "
					+ device.getStatus() + (device.getStatus() == 501 ? " at " + device.getIpStr2() : " through the server"));
			Activity screen = TestDevice.start(intent);
			System.out.println("  opened " + screen.getClass().getSimpleName() + " titled "
					+ ((TextView) screen.findViewById(R.id.tv_title)).getText() + ", pressing On");
			screen.findViewById(R.id.btn_on).performClick();
			TestDevice.sleep(500);
		}
	}
}
