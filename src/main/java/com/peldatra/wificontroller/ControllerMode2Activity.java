/*
 * Remote-control screen for one device passed in through the intent: five buttons and a circular
 * seek bar each write a two-byte command into the shared cmdBytes buffer and call sendCmd, which
 * sends it by UDP or through TCPExchanger depending on the device status. A long press sends the
 * command once, switches to its repeat code and starts a thread that resends every 250 ms. The
 * touch listener ends that loop by clearing the volatile isRunning flag when the finger lifts or
 * the gesture is cancelled.
 */
package com.peldatra.wificontroller;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import com.peldatra.model.DeviceInfo;
import com.peldatra.udp.TCPExchanger;
import com.peldatra.udp.UdpSender;
import com.peldatra.utils.CC3XCmd;
import com.peldatra.utils.LogUtil;
import com.peldatra.utils.StringUtils;
import com.peldatra.widget.CircularSeekBar;

public class ControllerMode2Activity extends BaseActivity {
	
	private Button btn_on_off;
	private Button btn_sun;
	private Button btn_3ring;
	private Button btn_little_sun;
	private Button btn_light;
	private RadioButton rdbtn_on_off;
	
	private ButtonOnClickListener listener_btn;
	private ButtonOnLongClickListener longlistener_btn;
	private ButtonOnTouchListener touchlistener_btn;
	
	private CircularSeekBar seekBar;
	private DeviceInfo device = null;
	
	private int progress = 0;
	
	/**
	 * One buffer reused by every sender: byte 0 is the command code, byte 1 the value, which is
	 * the seek bar level or zero for buttons.
	 */
	private byte []cmdBytes = new byte[2];
	/**
	 * Volatile because the UI thread sets it while the repeat thread polls it.
	 */
	private volatile boolean isRunning = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.controller_mode2);
		Intent intent = getIntent();
		device = (DeviceInfo)intent.getSerializableExtra("device");
		
		if(device!=null)
			initTitleBar(device.getDeviceName());
	
		listener_btn = new ButtonOnClickListener();
        longlistener_btn = new ButtonOnLongClickListener();
        touchlistener_btn = new ButtonOnTouchListener();
        
        rdbtn_on_off = (RadioButton)findViewById(R.id.rd_on_off);
		btn_on_off =(Button)findViewById(R.id.btn_on_off);
		btn_sun =(Button)findViewById(R.id.btn_sun);
		btn_3ring =(Button)findViewById(R.id.btn_3ring);
		btn_little_sun =(Button)findViewById(R.id.btn_little_sun);
		btn_light =(Button)findViewById(R.id.btn_light);
		
		btn_on_off.setOnClickListener(listener_btn);
		btn_sun.setOnClickListener(listener_btn);
		btn_3ring.setOnClickListener(listener_btn);
		btn_little_sun.setOnClickListener(listener_btn);
		btn_light.setOnClickListener(listener_btn);
		
		btn_on_off.setOnLongClickListener(longlistener_btn);
		btn_sun.setOnLongClickListener(longlistener_btn);
		btn_3ring.setOnLongClickListener(longlistener_btn);
		btn_little_sun.setOnLongClickListener(longlistener_btn);
		btn_light.setOnLongClickListener(longlistener_btn);
		
		btn_on_off.setOnTouchListener(touchlistener_btn);
		btn_sun.setOnTouchListener(touchlistener_btn);
		btn_3ring.setOnTouchListener(touchlistener_btn);
		btn_little_sun.setOnTouchListener(touchlistener_btn);
		btn_light.setOnTouchListener(touchlistener_btn);
		
        seekBar = (CircularSeekBar) findViewById(R.id.circularSeekBar1);
        // A maximum of 255 keeps every level within the single value byte.
        seekBar.setMaxProgress(255);

        seekBar.setSeekBarChangeListener(new CircularSeekBar.OnSeekChangeListener() {

                   @Override
                   public void onProgressChange(CircularSeekBar view, int newProgress) {
                	   LogUtil.printInfo("progress="+Integer.toString(newProgress));
                	   progress = newProgress;
                	   cmdBytes[0] = 0x10;
                	   // Example: progress 200 gives {0x10, (byte)0xC8}, a signed -56 carrying the
                	   // bits 0xC8.
                	   cmdBytes[1] = (byte) (progress & 0xFF);
                	   sendCmd();
                   }
        });
	}
	
	@Override
	protected void onDestroy() {
		seekBar.clear();
		// Lets a repeat thread still running finish after its current send and sleep.
		isRunning = false;
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean result = true;
		switch (keyCode) {
		// Back closes the screen and returns true so the key counts as handled.
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		default:
			result = super.onKeyDown(keyCode,event);
		}
		return result;
	}
	
	class ButtonOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			LogUtil.printInfo("OnClickListener");
			// A view id outside the five leaves byte 0 as the previous command set it.
			cmdBytes[1] = 0;
			if(v.getId() == R.id.btn_little_sun)	
				cmdBytes[0] = 0x11;
			else if(v.getId() == R.id.btn_3ring)
				cmdBytes[0] = 0x12;
			else if(v.getId() == R.id.btn_sun)
				cmdBytes[0] = 0x13;
			else if(v.getId() == R.id.btn_on_off)
				cmdBytes[0] = 0x14;
			else if(v.getId() == R.id.btn_light)
				cmdBytes[0] = 0x15;
			
			sendCmd();
		}
	}
	
	class ButtonOnLongClickListener implements View.OnLongClickListener{

		@Override
		public boolean onLongClick(View v) {
			LogUtil.printInfo("OnLongClickListener");
			cmdBytes[1] = 0;
			if(v.getId() == R.id.btn_little_sun)	
				cmdBytes[0] = 0x11;
			else if(v.getId() == R.id.btn_3ring)
				cmdBytes[0] = 0x12;
			else if(v.getId() == R.id.btn_sun)
				cmdBytes[0] = 0x13;
			else if(v.getId() == R.id.btn_on_off)
				cmdBytes[0] = 0x14;
			else if(v.getId() == R.id.btn_light)
				cmdBytes[0] = 0x15;
			
			sendCmd();
			
			// repeat variant of the command, sent until the button is released
			if(v.getId() == R.id.btn_little_sun)	
				cmdBytes[0] = (byte)0x91;
			else if(v.getId() == R.id.btn_3ring)
				cmdBytes[0] = (byte)0x92;
			else if(v.getId() == R.id.btn_sun)
				cmdBytes[0] = (byte)0x93;
			else if(v.getId() == R.id.btn_on_off)
				cmdBytes[0] = (byte)0x94;
			else if(v.getId() == R.id.btn_light)
				cmdBytes[0] = (byte)0x95;
			
			isRunning = true;
			Thread rThread = new Thread(new repeatThread());
			rThread.start();
			// Returning true consumes the long press, so the plain click handler does not also
			// fire on release.
			return true;
		}	
	}
	
	class ButtonOnTouchListener implements View.OnTouchListener{

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				if(v.getId() == R.id.btn_on_off)
					rdbtn_on_off.setChecked(true);
			}else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
				// Release or cancel on any of the five buttons clears the radio button and stops
				// the repeat loop.
				rdbtn_on_off.setChecked(false);
				isRunning = false;
			}
			// Returning false leaves the event to the button, so click and long-click detection
			// still run.
			return false;
		}	
	}
	
	class repeatThread implements Runnable{
		@Override
		public void run() {
			// Exceptions, including an interrupted sleep, are printed and the loop carries on
			// while the flag holds.
			while(isRunning){
				try {
					sendCmd();
					Thread.sleep(250);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}
			
	}
	
	public void sendCmd(){
		// Sends nothing when no device was passed in or its status is neither 501 nor 502.
		if(device!=null){
			// 501: device on the local network, 502: device reached through the server
			if(device.getStatus()==501)
			{
				// Integer.toHexString sign-extends bytes, so 0x91 is logged as ffffff91, and zero
				// as a single 0.
				LogUtil.printInfo("targetIp = "+device.getIpStr2()+",cmd="+Integer.toHexString(cmdBytes[0])+Integer.toHexString(cmdBytes[1]));
				UdpSender.getInstance().sendPackage(cmdBytes, device.getIpStr2());
			}
			else if(device.getStatus()==502)
			{
				CC3XCmd cmd = CC3XCmd.getInstance();
				// The two bytes are turned into hex text and wrapped with the device MAC by
				// CC3XCmd before the string's bytes go out over TCP.
				String cmdStr = cmd.remoteControl(device.getMacStr(), StringUtils.toHexString(cmdBytes, ""));
				TCPExchanger.getInstance().sendPackage(cmdStr.getBytes());
				LogUtil.printInfo(cmdStr);
			}
		}
	}
}
