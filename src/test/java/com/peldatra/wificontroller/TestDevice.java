package com.peldatra.wificontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.time.Duration;
import java.util.Arrays;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.peldatra.model.DeviceInfo;
import com.peldatra.udp.UdpSender;

/**
 * A device on 127.0.0.1 for the tests: it answers the device list's search and takes the
 * commands that the controller screens send it.
 */
class TestDevice {
	static final String MAC = "AC:CF:23:00:00:01";
	final DatagramSocket socket;

	TestDevice() throws IOException {
		// Binding the fixed device port fails if another TestDevice or any other process still
		// holds it.
		socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", UdpSender.DEVICE_PORT));
		socket.setSoTimeout(3000);
		// Written before any list opens, with commit so that the value is stored at once.
		settings().edit().putString("search_ip", "127.0.0.1").commit();
	}

	static SharedPreferences settings() {
		// Mode 0 is Context.MODE_PRIVATE. The file name must match the one the app reads, or the
		// tests' settings go unseen.
		return RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0);
	}

	/** Opens the device list and answers its search with each answer given. */
	static DeviceManageActivity openList(TestDevice device, String... answers) throws IOException {
		return showList(Robolectric.buildActivity(DeviceManageActivity.class).setup().get(), device, answers);
	}

	/** Answers the search of the list that has opened, if a device is given, and waits for its rows. */
	static DeviceManageActivity showList(DeviceManageActivity list, TestDevice device, String... answers)
			throws IOException {
		if (device != null) {
			// Blocks until the list's search arrives, at most 3 s. The reply needs the sender's
			// address, so this must come first.
			DatagramPacket search = device.receivePacket();
			assertEquals(DeviceManageActivity.SEARCH, new String(search.getData(), 0, search.getLength()));
			for (String answer : answers) {
				byte[] data = answer.getBytes("UTF-8");
				// Each answer is a separate datagram to the port that the search came from.
				device.socket.send(new DatagramPacket(data, data.length, search.getSocketAddress()));
			}
		}
		ListView lv = (ListView) list.findViewById(R.id.lv_device);
		// Waits up to 5 s for an adapter, which is the sign that the rows are shown. Each turn
		// advances the main looper 50 ms of fake time and sleeps 50 ms of real time, so answers
		// read off the main thread can be posted and then run.
		long end = System.currentTimeMillis() + 5000;
		while (lv.getAdapter() == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			sleep(50);
		}
		assertNotNull("the list never showed", lv.getAdapter());
		return list;
	}

	/** Chooses the row of the list, and returns the intent that it starts. */
	static Intent choose(DeviceManageActivity list, int row) {
		ListView lv = (ListView) list.findViewById(R.id.lv_device);
		// Clicks by position with no row view and id 0.
		lv.performItemClick(null, row, 0);
		// Takes the intent off the queue, so a second call gives the next one or null.
		return shadowOf(list).getNextStartedActivity();
	}

	@SuppressWarnings("unchecked")
	static <T extends Activity> T start(Intent intent) throws Exception {
		// The cast is unchecked: the caller's T must be the class that the intent names.
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Opens the screen of a device of that mode as the device list opens it. */
	<T extends Activity> T open(int mode) throws Exception {
		// The device answers, so the screen must get status 501.
		T screen = start(choose(openList(this, "CC3X_DEVICE," + MAC + "," + mode + ",Lamp"), 0));
		assertEquals(501, ((DeviceInfo) screen.getIntent().getSerializableExtra("device")).getStatus());
		return screen;
	}

	DatagramPacket receivePacket() throws IOException {
		// Datagrams longer than 512 bytes are cut to 512.
		DatagramPacket packet = new DatagramPacket(new byte[512], 512);
		socket.receive(packet);
		return packet;
	}

	byte[] receive() throws IOException {
		DatagramPacket packet = receivePacket();
		// Copies only the bytes received, so a short datagram compares exactly.
		return Arrays.copyOf(packet.getData(), packet.getLength());
	}

	/** Asserts that the next command is [code, value]. */
	void expect(int code, int value) throws IOException {
		// Both sides go through byte casts and Arrays.toString, so a failure shows both lists. A
		// code above 127, such as 0x93, becomes -109 on both sides and still matches.
		assertEquals(Arrays.toString(new byte[] { (byte) code, (byte) value }), Arrays.toString(receive()));
	}

	/** Holds the button down past the long-press time: it sends the code, then repeats. */
	void hold(View button, int code, int repeat) throws IOException {
		touch(button, MotionEvent.ACTION_DOWN, 1, 1);
		// One second of fake main looper time is enough for the press, its long press and at least
		// two repeats. The next three datagrams must be the code, then two repeats.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		expect(code, 0);
		expect(repeat, 0);
		expect(repeat, 0);
	}

	/** Lifts the finger: the repeats stop. */
	void release(View button) throws IOException {
		release(button, MotionEvent.ACTION_UP);
	}

	/** Ends the touch with the action, a lift or a cancel: the repeats stop. */
	void release(View button, int action) throws IOException {
		touch(button, action, 1, 1);
		// Runs what the lift or cancel posted before checking that the sending stopped.
		shadowOf(Looper.getMainLooper()).idle();
		expectSilence();
	}

	/** Lets a last repeat arrive, then asserts that nothing more comes. */
	void expectSilence() throws IOException {
		// Gives a repeat already under way 400 ms to arrive, so it is drained and not mistaken for
		// a new one.
		sleep(400);
		// With a 1 ms timeout, the loop reads until the first wait finds nothing.
		socket.setSoTimeout(1);
		try {
			while (true) {
				receive();
			}
		} catch (SocketTimeoutException e) {
			// drained
		}
		// Any datagram in the next 600 ms means the repeats went on.
		socket.setSoTimeout(600);
		try {
			// fail throws an AssertionError, which this catch does not take, so it reaches the
			// test.
			fail("still sending " + Arrays.toString(receive()));
		} catch (SocketTimeoutException e) {
			// silent
		} finally {
			// Put back to 3 s on every path, since the other helpers rely on it.
			socket.setSoTimeout(3000);
		}
	}

	static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are the same, and metaState is 0.
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		// Recycled only after dispatch, because the event goes back to a shared pool.
		event.recycle();
	}

	/** A drag: down, then up, at (x, y) of the view. */
	static void drag(View view, float x, float y) {
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		// The move is to the same point as the down, so the view sees a touch that does not
		// travel.
		touch(view, MotionEvent.ACTION_MOVE, x, y);
		touch(view, MotionEvent.ACTION_UP, x, y);
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Rethrown unchecked, so callers need not declare InterruptedException.
			throw new RuntimeException(e);
		}
	}

	void close() {
		socket.close();
	}
}
