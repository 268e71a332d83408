/*
 * Drives the device list against a TestDevice on 127.0.0.1. Each test opens the list, lets the
 * device answer its UDP search, chooses a row and checks the intent that row starts. A device that
 * answers gets status 501 and its commands reach the device's socket, while one known only from an
 * earlier list gets 502 and its commands go as text lines over TCP to the server in the settings.
 */
package com.peldatra.wificontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import android.content.Intent;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import com.peldatra.model.DeviceInfo;

@RunWith(RobolectricTestRunner.class)
public class DeviceManageActivityTest {
	/**
	 * Bound in setUp and closed in tearDown, so each test can bind the same fixed device port
	 * again.
	 */
	private TestDevice device;

	@Before
	public void setUp() throws Exception {
		device = new TestDevice();
	}

	@After
	public void tearDown() {
		device.close();
	}

	@Test
	public void answeringDeviceOpensItsModeScreenAndGetsTheRawBytes() throws Exception {
		// The answer gives the MAC, then mode 2, then the name, and mode 2 leads to
		// ControllerMode2Activity.
		DeviceManageActivity list = TestDevice.openList(device, "CC3X_DEVICE," + TestDevice.MAC + ",2,Lamp");
		Intent intent = TestDevice.choose(list, 0);
		assertEquals(ControllerMode2Activity.class.getName(), intent.getComponent().getClassName());
		DeviceInfo info = (DeviceInfo) intent.getSerializableExtra("device");
		assertEquals("Lamp", info.getDeviceName());
		assertEquals("127.0.0.1", info.getIpStr2());
		assertEquals(501, info.getStatus());

		ControllerMode2Activity screen = TestDevice.start(intent);
		screen.findViewById(R.id.btn_sun).performClick();
		// The sun button's command reaches the device as the two bytes 0x13, 0, and receive fails
		// after 3 s if nothing comes.
		device.expect(0x13, 0);
	}

	@Test
	public void rememberedDeviceThatDoesNotAnswerGoesThroughTheServer() throws Exception {
		// Binding port 0 and closing the socket finds a free port, so nothing listens there when
		// the first command is sent.
		ServerSocket down = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		int port = down.getLocalPort();
		down.close();
		TestDevice.settings().edit().putString("server_name", "127.0.0.1")
				.putString("server_port", String.valueOf(port)).commit();
		// found by an earlier search, then it goes silent
		TestDevice.openList(device, "CC3X_DEVICE,AC:CF:23:00:00:02,1,Fan");
		// With no answers the device still reads the search, and the list has only the Fan from
		// the first list.
		DeviceManageActivity list = TestDevice.openList(device);
		Intent intent = TestDevice.choose(list, 0);
		DeviceInfo info = (DeviceInfo) intent.getSerializableExtra("device");
		assertEquals(502, info.getStatus());
		assertEquals("AC:CF:23:00:00:02", info.getMacStr());
		assertEquals(ControllerMode1Activity.class.getName(), intent.getComponent().getClassName());

		ControllerMode1Activity screen = TestDevice.start(intent);
		// the server is down: the failure is logged, and the next command connects again
		screen.findViewById(R.id.btn_on).performClick();
		BooleanSupplier logged = () -> ShadowLog.getLogsForTag("wificontroller").stream()
				.anyMatch(l -> l.msg.startsWith("tcp send"));
		// Polls up to 150 times at 20 ms, about 3 s, because the click returns before the failure
		// is logged.
		for (int i = 0; i < 150 && !logged.getAsBoolean(); i++) {
			TestDevice.sleep(20);
		}
		assertTrue(logged.getAsBoolean());
		// The server is bound before the click, so the new connection finds a listener, and accept
		// waits at most 3 s.
		try (ServerSocket server = new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1"))) {
			screen.findViewById(R.id.btn_off).performClick();
			server.setSoTimeout(3000);
			try (Socket client = server.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
				assertEquals("REMOTE_CONTROL,AC:CF:23:00:00:02,2100", in.readLine());
			}
		}
	}

	@Test
	public void listKeepsValidAnswersOnceAndAnAnsweringDeviceLocal() throws Exception {
		TestDevice.openList(device, "CC3X_DEVICE," + TestDevice.MAC + ",3,Lamp");
		// The first list leaves this MAC known, so the list starts out knowing a device. The first
		// three answers add no row, and the repeated answer adds none.
		DeviceManageActivity list = TestDevice.openList(device, "hello", "CC3X_DEVICE,AA,9,Bad",
				"CC3X_DEVICE,BB,x,Bad", "CC3X_DEVICE," + TestDevice.MAC + ",3,Lamp",
				"CC3X_DEVICE," + TestDevice.MAC + ",3,Lamp");
		ListView lv = (ListView) list.findViewById(R.id.lv_device);
		assertEquals(1, lv.getAdapter().getCount());
		// The known device answered again, so its single row has status 501 and not 502.
		assertEquals(501, ((DeviceInfo) TestDevice.choose(list, 0).getSerializableExtra("device")).getStatus());
	}
}
