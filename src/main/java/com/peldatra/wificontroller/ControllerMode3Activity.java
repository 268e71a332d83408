/*
 * Turns a remote-control screen into two-byte commands for one device passed in through the
 * intent. Each control button is wired to the same three shared listeners. A click sends its
 * command once. A long press sends that command once, then starts a background loop that resends a
 * second code every 250 ms until a touch-up or cancel clears the volatile isRunning flag. Every
 * send goes through sendCmd, which picks UDP or TCP from the device status. Tapping one of the
 * four label buttons opens a rename popup, and confirming it updates the label and stores it in
 * shared preferences.
 */
package com.peldatra.wificontroller;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ViewFlipper;

import com.peldatra.model.DeviceInfo;
import com.peldatra.udp.TCPExchanger;
import com.peldatra.udp.UdpSender;
import com.peldatra.utils.CC3XCmd;
import com.peldatra.utils.LogUtil;
import com.peldatra.utils.StringUtils;

/**
 * Screen for controller mode 3, with an on/off pair, four numbered on/off pairs with editable
 * labels, and four direction buttons.
 */
public class ControllerMode3Activity extends BaseActivity {
	/**
	 * Decoded in onCreate from the ring background resources; the touch handler sets the ring
	 * image by resource id, not from these bitmaps.
	 */
	private Bitmap bmp_normal, bmp_up, bmp_down, bmp_left, bmp_right;
	private ImageView img_bg;
	private Button btn_on, btn_off, btn_1, btn_2, btn_3, btn_4, btn_1on,
			btn_1off, btn_2on, btn_2off, btn_3on, btn_3off, btn_4on, btn_4off,
			btn_up, btn_down, btn_left, btn_right;

	/**
	 * Each of these three listener instances is shared by all buttons and tells them apart by view
	 * id.
	 */
	private ButtonOnClickListener listener_btn = null;
	private ButtonOnTouchListener touchlistener_btn = null;
	private ButtonOnLongClickListener longlistener_btn = null;

	/**
	 * Read from the "device" intent extra; when it is null, no title or labels are set and sendCmd
	 * sends nothing.
	 */
	private DeviceInfo device = null;

	/**
	 * Shared between the UI thread and the repeat thread; volatile so that a touch-up clearing it
	 * on the UI thread is seen by the loop.
	 */
	private volatile boolean isRunning = false;
	private byte[] cmdBytes = new byte[2];// 用于发送的两位十进制数字

	/**
	 * Replaced on every showRenameWindow call; et_name and the confirm button's tag belong to the
	 * popup currently shown.
	 */
	private PopupWindow popup;
	private LayoutInflater layoutInflater;
	private View popView;
	private EditText et_name;

	private ViewFlipper viewFlipper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.controller_mode3);
		// The cast assumes the caller put a DeviceInfo under "device"; a missing extra gives null,
		// which the later null checks handle.
		device = (DeviceInfo) getIntent().getSerializableExtra("device");
		if (device != null) {
			initTitleBar(device.getDeviceName());
		}
		// 绑定函数
		listener_btn = new ButtonOnClickListener();
		// Built before any button is bound, since each setOn...Listener call below reuses these
		// instances.
		touchlistener_btn = new ButtonOnTouchListener();
		longlistener_btn = new ButtonOnLongClickListener();

		img_bg = (ImageView) findViewById(R.id.img_bg);
		btn_on = (Button) findViewById(R.id.btn_on);// 开
		btn_off = (Button) findViewById(R.id.btn_off);// 关
		btn_1on = (Button) findViewById(R.id.btn_1on);
		btn_1off = (Button) findViewById(R.id.btn_1off);
		btn_2on = (Button) findViewById(R.id.btn_2on);
		btn_2off = (Button) findViewById(R.id.btn_2off);
		btn_3on = (Button) findViewById(R.id.btn_3on);
		btn_3off = (Button) findViewById(R.id.btn_3off);
		btn_4on = (Button) findViewById(R.id.btn_4on);
		btn_4off = (Button) findViewById(R.id.btn_4off);

		// 绑定单击事件
		btn_on.setOnClickListener(listener_btn);
		btn_off.setOnClickListener(listener_btn);
		btn_1on.setOnClickListener(listener_btn);
		btn_1off.setOnClickListener(listener_btn);
		btn_2on.setOnClickListener(listener_btn);
		btn_2off.setOnClickListener(listener_btn);
		btn_3on.setOnClickListener(listener_btn);
		btn_3off.setOnClickListener(listener_btn);
		btn_4on.setOnClickListener(listener_btn);
		btn_4off.setOnClickListener(listener_btn);
		// 绑定长按事件
		btn_on.setOnLongClickListener(longlistener_btn);
		btn_off.setOnLongClickListener(longlistener_btn);
		btn_1on.setOnLongClickListener(longlistener_btn);
		btn_1off.setOnLongClickListener(longlistener_btn);
		btn_2on.setOnLongClickListener(longlistener_btn);
		btn_2off.setOnLongClickListener(longlistener_btn);
		btn_3on.setOnLongClickListener(longlistener_btn);
		btn_3off.setOnLongClickListener(longlistener_btn);
		btn_4on.setOnLongClickListener(longlistener_btn);
		btn_4off.setOnLongClickListener(longlistener_btn);
		// 绑定持续TOUCH事件
		btn_on.setOnTouchListener(touchlistener_btn);
		btn_off.setOnTouchListener(touchlistener_btn);
		btn_1on.setOnTouchListener(touchlistener_btn);
		btn_1off.setOnTouchListener(touchlistener_btn);
		btn_2on.setOnTouchListener(touchlistener_btn);
		btn_2off.setOnTouchListener(touchlistener_btn);
		btn_3on.setOnTouchListener(touchlistener_btn);
		btn_3off.setOnTouchListener(touchlistener_btn);
		btn_4on.setOnTouchListener(touchlistener_btn);
		btn_4off.setOnTouchListener(touchlistener_btn);

		// The four label buttons get click listeners only, so pressing them never sends a command
		// or starts the repeat loop.
		btn_1 = (Button) findViewById(R.id.btn_1);
		btn_2 = (Button) findViewById(R.id.btn_2);
		btn_3 = (Button) findViewById(R.id.btn_3);
		btn_4 = (Button) findViewById(R.id.btn_4);
		// The label buttons show the names stored for mode 3, slots 1 to 4.
		if (device != null) {
			btn_1.setText(device.getModeParam(3, 1));
			btn_2.setText(device.getModeParam(3, 2));
			btn_3.setText(device.getModeParam(3, 3));
			btn_4.setText(device.getModeParam(3, 4));
		}
		// 绑定单击事件
		btn_1.setOnClickListener(listener_btn);
		btn_2.setOnClickListener(listener_btn);
		btn_3.setOnClickListener(listener_btn);
		btn_4.setOnClickListener(listener_btn);

		btn_up = (Button) findViewById(R.id.btn_up);
		btn_down = (Button) findViewById(R.id.btn_down);
		btn_left = (Button) findViewById(R.id.btn_left);
		btn_right = (Button) findViewById(R.id.btn_right);
		// 绑定长按事件
		btn_up.setOnLongClickListener(longlistener_btn);
		btn_down.setOnLongClickListener(longlistener_btn);
		btn_left.setOnLongClickListener(longlistener_btn);
		btn_right.setOnLongClickListener(longlistener_btn);
		// 绑定单击事件
		btn_up.setOnClickListener(listener_btn);
		btn_down.setOnClickListener(listener_btn);
		btn_left.setOnClickListener(listener_btn);
		btn_right.setOnClickListener(listener_btn);
		// 绑定持续TOUCH事件
		btn_up.setOnTouchListener(touchlistener_btn);
		btn_down.setOnTouchListener(touchlistener_btn);
		btn_left.setOnTouchListener(touchlistener_btn);
		btn_right.setOnTouchListener(touchlistener_btn);

		// Each stream comes from a drawable resource, and null options decode at default settings.
		bmp_normal = BitmapFactory.decodeStream(getResources()
				.openRawResource(R.drawable.button_ring_bg), null, null);
		bmp_up = BitmapFactory.decodeStream(getResources().openRawResource(
				R.drawable.button_ring_u_bg), null, null);
		bmp_down = BitmapFactory.decodeStream(getResources().openRawResource(
				R.drawable.button_ring_d_bg), null, null);
		bmp_left = BitmapFactory.decodeStream(getResources().openRawResource(
				R.drawable.button_ring_l_bg), null, null);
		bmp_right = BitmapFactory.decodeStream(getResources().openRawResource(
				R.drawable.button_ring_r_bg), null, null);
	}

	@Override
	protected void onDestroy() {
		// Cleared first so a running repeat loop exits at its next check instead of continuing
		// after the screen is gone.
		isRunning = false;
		if (bmp_up != null && bmp_up.isRecycled() == false)
			bmp_up.recycle();
		if (bmp_down != null && bmp_down.isRecycled() == false)
			bmp_down.recycle();
		if (bmp_left != null && bmp_left.isRecycled() == false)
			bmp_left.recycle();
		if (bmp_right != null && bmp_right.isRecycled() == false)
			bmp_right.recycle();
		System.gc();
		super.onDestroy();
	}

	/**
	 * Back finishes the activity and returns true to consume the key; every other key goes to the
	 * superclass and returns its result.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}

	/**
	 * Sends whatever cmdBytes holds right now, so callers must fill both bytes first. Status 501
	 * sends the raw two bytes over UDP to getIpStr2(). Status 502 wraps the hex text of the bytes,
	 * with the device MAC, into a CC3XCmd remote-control string and sends its bytes over TCP. Any
	 * other status, or a null device, sends nothing.
	 */
	public void sendCmd() {
		if (device != null) {
			if (device.getStatus() == 501) {
				LogUtil.printInfo("targetIp = " + device.getIpStr2() + ",cmd="
						+ Integer.toHexString(cmdBytes[0])
						+ Integer.toHexString(cmdBytes[1]));
				UdpSender.getInstance().sendPackage(cmdBytes, device.getIpStr2());
			} else if (device.getStatus() == 502) {
				CC3XCmd  cmd = CC3XCmd.getInstance();
				// The empty separator joins the two bytes' hex text into one string before it is
				// embedded in the command.
				String cmdStr = cmd.remoteControl(device.getMacStr(), StringUtils.toHexString(cmdBytes, ""));
				TCPExchanger.getInstance().sendPackage(cmdStr.getBytes());
				LogUtil.printInfo(cmdStr);
			}
		}
	}

	/**
	 * The index argument is the view id of the label button being renamed. It is stored as the
	 * confirm button's tag, so the click handler knows which label to update.
	 */
	public void showRenameWindow(String deviceName, int index) {
		LogUtil.printError("show input showRenameWindow");
		// Closes any popup still open before building a fresh one, so only one rename window shows
		// at a time.
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
		}
		layoutInflater = getLayoutInflater();
		popView = layoutInflater.inflate(R.layout.popwindow_limit, null);

		// 创建并显示popWindow
		popup = new PopupWindow(popView, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT, true);
		viewFlipper = (ViewFlipper) popView.findViewById(R.id.viewFlipper1);
		viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
				R.anim.animation_in_from_bottom));
		// 10 * 60 * 1000 = 600000 ms, so after the first page the flipper waits ten minutes
		// between flips.
		viewFlipper.setFlipInterval(10 * 60 * 1000);

		popup.setFocusable(true);
		popup.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		// The FILL_PARENT height given to the constructor is replaced here, so the popup is full
		// width but only as tall as its content, anchored to the bottom.
		popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.showAtLocation((View) findViewById(R.id.relativeLayout4), Gravity.BOTTOM, 0, 0);
		viewFlipper.startFlipping();
		et_name = (EditText) popView.findViewById(R.id.et_device_name);
		et_name.setText(deviceName);
		// The tag is boxed as an Integer; the confirm branch of onClick unboxes it with a cast.
		popView.findViewById(R.id.btn_confirm).setTag(index);
		popView.findViewById(R.id.btn_confirm).setOnClickListener(listener_btn);
		popView.findViewById(R.id.btn_cancel).setOnClickListener(listener_btn);
	}

	/**
	 * Handles label taps (open rename), rename confirm and cancel, and, for any other view, a
	 * one-shot command send.
	 */
	class ButtonOnClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			LogUtil.printInfo("OnClickListener");
			if (v.getId() == R.id.btn_1) {
				showRenameWindow(btn_1.getText().toString(), R.id.btn_1);
			} else if (v.getId() == R.id.btn_2) {
				showRenameWindow(btn_2.getText().toString(), R.id.btn_2);
			} else if (v.getId() == R.id.btn_3) {
				showRenameWindow(btn_3.getText().toString(), R.id.btn_3);
			} else if (v.getId() == R.id.btn_4) {
				showRenameWindow(btn_4.getText().toString(), R.id.btn_4);
			} else if (v.getId() == R.id.btn_confirm) {
				if (popup != null && popup.isShowing()) {
					popup.dismiss();
				}
				// 命名
				int index = (Integer) v.getTag();
				if (index == R.id.btn_1) {
					btn_1.setText(et_name.getText().toString());
					// Commits synchronously under key "mode3_N", where N matches the renamed
					// label.
					mSettings.edit().putString("mode3_1",
							btn_1.getText().toString()).commit();
				} else if (index == R.id.btn_2) {
					btn_2.setText(et_name.getText().toString());
					mSettings.edit().putString("mode3_2",
							btn_2.getText().toString()).commit();
				} else if (index == R.id.btn_3) {
					btn_3.setText(et_name.getText().toString());
					mSettings.edit().putString("mode3_3",
							btn_3.getText().toString()).commit();
				} else {
					btn_4.setText(et_name.getText().toString());
					mSettings.edit().putString("mode3_4",
							btn_4.getText().toString()).commit();
				}
			} else if (v.getId() == R.id.btn_cancel) {
				if (popup != null && popup.isShowing()) {
					popup.dismiss();
				}
			} else {
				// The second byte is always 0 for these commands. A view id matching none of the
				// cases below leaves cmdBytes[0] as it was and resends the last code.
				cmdBytes[1] = 0;
				if (v.getId() == R.id.btn_on) {
					cmdBytes[0] = 0x35;
				} else if (v.getId() == R.id.btn_off) {
					cmdBytes[0] = 0x39;
				} else if (v.getId() == R.id.btn_up) {
					cmdBytes[0] = 0x3c;
				} else if (v.getId() == R.id.btn_down) {
					cmdBytes[0] = 0x34;
				} else if (v.getId() == R.id.btn_left) {
					cmdBytes[0] = 0x3e;
				} else if (v.getId() == R.id.btn_right) {
					cmdBytes[0] = 0x3f;
				} else if (v.getId() == R.id.btn_1on) {
					cmdBytes[0] = 0x38;
				} else if (v.getId() == R.id.btn_1off) {
					cmdBytes[0] = 0x3b;
				} else if (v.getId() == R.id.btn_2on) {
					cmdBytes[0] = 0x3d;
				} else if (v.getId() == R.id.btn_2off) {
					cmdBytes[0] = 0x33;
				} else if (v.getId() == R.id.btn_3on) {
					cmdBytes[0] = 0x37;
				} else if (v.getId() == R.id.btn_3off) {
					cmdBytes[0] = 0x3a;
				} else if (v.getId() == R.id.btn_4on) {
					cmdBytes[0] = 0x32;
				} else if (v.getId() == R.id.btn_4off) {
					cmdBytes[0] = 0x36;
				}
				sendCmd();
			}
		}

	}

	/**
	 * A long press sends the same one-shot code as a click, then loads a repeat code and starts a
	 * thread that sends it repeatedly. For btn_on this sends 0x35,0x00 once, then 0xB5,0x00 at
	 * once and every 250 ms until release. Each repeat code equals its click code plus 0x80.
	 */
	class ButtonOnLongClickListener implements OnLongClickListener {

		@Override
		public boolean onLongClick(View v) {
			cmdBytes[1] = 0;
			LogUtil.printInfo("OnLongClickListener");
			if (v.getId() == R.id.btn_on) {
				cmdBytes[0] = 0x35;
			} else if (v.getId() == R.id.btn_off) {
				cmdBytes[0] = 0x39;
			} else if (v.getId() == R.id.btn_up) {
				cmdBytes[0] = 0x3c;
			} else if (v.getId() == R.id.btn_down) {
				cmdBytes[0] = 0x34;
			} else if (v.getId() == R.id.btn_left) {
				cmdBytes[0] = 0x3e;
			} else if (v.getId() == R.id.btn_right) {
				cmdBytes[0] = 0x3f;
			} else if (v.getId() == R.id.btn_1on) {
				cmdBytes[0] = 0x38;
			} else if (v.getId() == R.id.btn_1off) {
				cmdBytes[0] = 0x3b;
			} else if (v.getId() == R.id.btn_2on) {
				cmdBytes[0] = 0x3d;
			} else if (v.getId() == R.id.btn_2off) {
				cmdBytes[0] = 0x33;
			} else if (v.getId() == R.id.btn_3on) {
				cmdBytes[0] = 0x37;
			} else if (v.getId() == R.id.btn_3off) {
				cmdBytes[0] = 0x3a;
			} else if (v.getId() == R.id.btn_4on) {
				cmdBytes[0] = 0x32;
			} else if (v.getId() == R.id.btn_4off) {
				cmdBytes[0] = 0x36;
			}
			// Must come before the repeat codes are loaded below, because sendCmd reads the shared
			// cmdBytes array.
			sendCmd();

			if (v.getId() == R.id.btn_on) {
				cmdBytes[0] = (byte) 0xb5;
			} else if (v.getId() == R.id.btn_off) {
				cmdBytes[0] = (byte) 0xb9;
			} else if (v.getId() == R.id.btn_up) {
				cmdBytes[0] = (byte) 0xbc;
			} else if (v.getId() == R.id.btn_down) {
				cmdBytes[0] = (byte) 0xb4;
			} else if (v.getId() == R.id.btn_left) {
				cmdBytes[0] = (byte) 0xbe;
			} else if (v.getId() == R.id.btn_right) {
				cmdBytes[0] = (byte) 0xbf;
			} else if (v.getId() == R.id.btn_1on) {
				cmdBytes[0] = (byte) 0xb8;
			} else if (v.getId() == R.id.btn_1off) {
				cmdBytes[0] = (byte) 0xbb;
			} else if (v.getId() == R.id.btn_2on) {
				cmdBytes[0] = (byte) 0xbd;
			} else if (v.getId() == R.id.btn_2off) {
				cmdBytes[0] = (byte) 0xb3;
			} else if (v.getId() == R.id.btn_3on) {
				cmdBytes[0] = (byte) 0xb7;
			} else if (v.getId() == R.id.btn_3off) {
				cmdBytes[0] = (byte) 0xba;
			} else if (v.getId() == R.id.btn_4on) {
				cmdBytes[0] = (byte) 0xb2;
			} else if (v.getId() == R.id.btn_4off) {
				cmdBytes[0] = (byte) 0xb6;
			}
			// Set only after the first send and the switch to the repeat code, so the thread never
			// sends the short code; an ACTION_UP or ACTION_CANCEL clearing it ends the loop.
			isRunning = true;
			// 启动线程
			Thread rThread = new Thread(new repeatThread());
			rThread.start();
			// Returning true consumes the long press, so no click fires on release and the
			// one-shot code is not sent a second time.
			return true;
		}

	}

	/**
	 * On press-down it highlights the matching label in blue or shows the pressed-direction ring
	 * image. On up or cancel it resets all four labels and the ring, whichever button was touched,
	 * and stops any repeat loop.
	 */
	class ButtonOnTouchListener implements OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if (event.getAction() == MotionEvent.ACTION_DOWN) {

				if (v.getId() == R.id.btn_1on || v.getId() == R.id.btn_1off) {
					btn_1.setTextColor(Color.BLUE);
				} else if (v.getId() == R.id.btn_2on
						|| v.getId() == R.id.btn_2off) {
					btn_2.setTextColor(Color.BLUE);
				} else if (v.getId() == R.id.btn_3on
						|| v.getId() == R.id.btn_3off) {
					btn_3.setTextColor(Color.BLUE);
				} else if (v.getId() == R.id.btn_4on
						|| v.getId() == R.id.btn_4off) {
					btn_4.setTextColor(Color.BLUE);
				} else if (v.getId() == R.id.btn_up) {
					img_bg.setImageResource(R.drawable.button_ring_u_bg);
				} else if (v.getId() == R.id.btn_down) {
					img_bg.setImageResource(R.drawable.button_ring_d_bg);
				} else if (v.getId() == R.id.btn_left) {
					img_bg.setImageResource(R.drawable.button_ring_l_bg);
				} else if (v.getId() == R.id.btn_right) {
					img_bg.setImageResource(R.drawable.button_ring_r_bg);
				}

			} else if (event.getAction() == MotionEvent.ACTION_UP
					|| event.getAction() == MotionEvent.ACTION_CANCEL) {
				btn_1.setTextColor(Color.BLACK);
				btn_2.setTextColor(Color.BLACK);
				btn_3.setTextColor(Color.BLACK);
				btn_4.setTextColor(Color.BLACK);
				img_bg.setImageResource(R.drawable.button_ring_bg);
				// This is what ends a long-press repeat: repeatThread checks the flag before each
				// send.
				isRunning = false;
			}

			return false;
		}

	}

	/**
	 * Sends the current cmdBytes right away and then every 250 ms, about four per second, while
	 * isRunning stays true. Clearing the flag mid-sleep still lets the loop finish that sleep, so
	 * it exits up to 250 ms later. An exception is printed and the loop goes on, so one failed
	 * send does not end the repeat.
	 */
	class repeatThread implements Runnable {

		@Override
		public void run() {

			while (isRunning) {
				try {

					sendCmd();

					Thread.sleep(250);

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}

	}
}
