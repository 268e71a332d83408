/*
 * onCreate points TCPExchanger at the saved server, starts the search on a background thread, and
 * hands the result to showDevices on the UI thread; clicking a row opens that device's controller
 * screen. The search thread touches only the settings and its own list. devices is replaced only
 * on the UI thread, so a click always indexes the list that the rows were built from.
 */
package com.peldatra.wificontroller;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.peldatra.model.DeviceInfo;
import com.peldatra.udp.TCPExchanger;
import com.peldatra.udp.UdpSender;
import com.peldatra.utils.LogUtil;

/**
 * The device list. When it opens it searches the local network: SEARCH goes by UDP to the
 * setting "search_ip" on the device port, and each device answers, to the address that
 * searched, "CC3X_DEVICE,&lt;mac&gt;,&lt;mode 1..6&gt;,&lt;name&gt;". A device that answers is
 * listed with status 501 and remembered under "device_&lt;mac&gt;"; a remembered device that does
 * not answer is listed with status 502, reached through the server.
 */
public class DeviceManageActivity extends BaseActivity {
	public static final String SEARCH = "CC3X_SEARCH";
	public static final String ANSWER = "CC3X_DEVICE";
	/**
	 * One deadline in milliseconds for all answers together, not a wait for each answer.
	 */
	private static final int SEARCH_TIME = 1000;
	/**
	 * Indexed by mode - 1. parseAnswer accepts modes 1 to this array's length, so every accepted
	 * mode has a screen.
	 */
	private static final Class<?>[] MODE_SCREENS = { ControllerMode1Activity.class,
			ControllerMode2Activity.class, ControllerMode3Activity.class,
			ControllerMode4Activity.class, ControllerMode5Activity.class,
			ControllerMode6Activity.class };

	private ListView lv_device;
	private List<DeviceInfo> devices = new ArrayList<DeviceInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_manage);
		initTitleBar(getString(R.string.title_device_list));
		// Unset settings give localhost and 9001; a server_port that is not a number throws here,
		// in onCreate.
		TCPExchanger.getInstance().setServer(mSettings.getString("server_name", "localhost"),
				Integer.parseInt(mSettings.getString("server_port", "9001")));

		lv_device = (ListView) findViewById(R.id.lv_device);
		lv_device.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openDevice(devices.get(position));
			}
		});
		final String searchIp = mSettings.getString("search_ip", "255.255.255.255");
		// The search blocks for up to SEARCH_TIME, so it runs off the UI thread, and the list is
		// changed only from runOnUiThread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final List<DeviceInfo> found = search(searchIp);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showDevices(found);
					}
				});
			}
		}).start();
	}

	private List<DeviceInfo> search(String searchIp) {
		List<DeviceInfo> found = new ArrayList<DeviceInfo>();
		HashSet<String> macs = new HashSet<String>();
		DatagramSocket socket = null;
		try {
			socket = new DatagramSocket();
			socket.setBroadcast(true);
			byte[] data = SEARCH.getBytes("UTF-8");
			socket.send(new DatagramPacket(data, data.length,
					InetAddress.getByName(searchIp), UdpSender.DEVICE_PORT));
			long end = System.currentTimeMillis() + SEARCH_TIME;
			// Reused for every answer. Each answer is copied into a String before the next
			// receive, and one over 512 bytes is cut short.
			byte[] buf = new byte[512];
			while (System.currentTimeMillis() < end) {
				// Each receive waits only for the time left. The floor of 1 keeps the timeout from
				// becoming 0, which would wait without limit.
				socket.setSoTimeout((int) Math.max(1, end - System.currentTimeMillis()));
				DatagramPacket packet = new DatagramPacket(buf, buf.length);
				try {
					socket.receive(packet);
				} catch (SocketTimeoutException e) {
					break;
				}
				String answer = new String(packet.getData(), 0, packet.getLength(), "UTF-8");
				DeviceInfo device = parseAnswer(answer, packet.getAddress().getHostAddress(), 501);
				// add returns false for a MAC already seen, so a repeated answer is neither listed
				// twice nor saved again.
				if (device != null && macs.add(device.getMacStr())) {
					found.add(device);
					// Saves the raw answer so that a later search can parse it with parseAnswer,
					// the same way as a live one.
					mSettings.edit().putString("device_" + device.getMacStr(), answer).commit();
				}
			}
		} catch (Exception e) {
			LogUtil.printError("search failed: " + e);
		} finally {
			if (socket != null) {
				socket.close();
			}
		}
		// Remembered devices that did not answer are listed after the live ones. substring(7)
		// drops "device_". This loop runs even when the search above failed.
		for (Map.Entry<String, ?> entry : mSettings.getAll().entrySet()) {
			if (entry.getKey().startsWith("device_") && !macs.contains(entry.getKey().substring(7))) {
				// No address: status 502 devices are reached by MAC through the server.
				DeviceInfo device = parseAnswer((String) entry.getValue(), null, 502);
				if (device != null) {
					found.add(device);
				}
			}
		}
		return found;
	}

	private static DeviceInfo parseAnswer(String answer, String ip, int status) {
		// trim drops a trailing newline, and the limit of 4 keeps commas in the name.
		// "CC3X_DEVICE,AC:CF:23:00:00:99,1,Hall, east" gives the MAC second, mode 1, and the name
		// "Hall, east".
		String[] parts = answer.trim().split(",", 4);
		if (parts.length < 4 || !parts[0].equals(ANSWER)) {
			return null;
		}
		int mode;
		try {
			mode = Integer.parseInt(parts[2]);
		} catch (NumberFormatException e) {
			return null;
		}
		if (mode < 1 || mode > MODE_SCREENS.length) {
			return null;
		}
		return new DeviceInfo(parts[3], parts[1], ip, status, mode);
	}

	private void showDevices(List<DeviceInfo> found) {
		devices = found;
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (DeviceInfo device : devices) {
			Map<String, Object> row = new HashMap<String, Object>();
			row.put("name", device.getDeviceName());
			row.put("status", device.getStatus() == 501 ? R.drawable.online : R.drawable.remote);
			rows.add(row);
		}
		lv_device.setAdapter(new SimpleAdapter(this, rows, R.layout.list_item_manage_device1,
				new String[] { "name", "status" },
				new int[] { R.id.tv_manage_device_info, R.id.img_status }));
	}

	/**
	 * Opens the controller screen of the device's mode. The labels of its slots are the names
	 * that the rename popups saved under "modeM_N".
	 */
	private void openDevice(DeviceInfo device) {
		// Slots 1 to 4 are filled before the object is serialized into the Intent, so the screen
		// gets the labels with the device; an unnamed slot i shows "Channel i".
		for (int i = 1; i <= 4; i++) {
			device.setModeParam(device.getMode(), i,
					mSettings.getString("mode" + device.getMode() + "_" + i, "Channel " + i));
		}
		Intent intent = new Intent(this, MODE_SCREENS[device.getMode() - 1]);
		intent.putExtra("device", device);
		startActivity(intent);
	}
}
