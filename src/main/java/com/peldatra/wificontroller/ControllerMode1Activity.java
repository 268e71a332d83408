/*
 * Remote-control screen for one device passed in through the "device" intent extra. Eight buttons
 * and a circular seek bar each write a two-byte command into the shared cmdBytes array and call
 * sendCmd, which sends it over UDP or TCP depending on the device status. A tap sends a button's
 * code once. A long press sends that code once, then switches to the same code with the high bit
 * set and starts a thread that resends it every 250 ms until the touch listener sees the finger
 * lift. The UI thread and that worker share cmdBytes and the volatile isRunning flag.
 */
package com.peldatra.wificontroller;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.peldatra.model.DeviceInfo;
import com.peldatra.udp.TCPExchanger;
import com.peldatra.udp.UdpSender;
import com.peldatra.utils.CC3XCmd;
import com.peldatra.utils.LogUtil;
import com.peldatra.utils.StringUtils;
import com.peldatra.widget.CircularSeekBar;

public class ControllerMode1Activity extends BaseActivity {
	
	private ButtonOnClickListener listener_btn;
	private ButtonOnLongClickListener longlistener_btn;
	private ButtonOnTouchListener touchlistener_btn;
	/**
	 * Stays null when the intent carries no device, in which case no title is set and sendCmd
	 * sends nothing.
	 */
	private DeviceInfo device=null;	
	private Button btn_on;
	private Button btn_off;
	private Button btn_sun_plus;
	private Button btn_sun_minus;
	private Button btn_wind_plus;
	private Button btn_wind_minus;
	private Button btn_3ring_plus;
	private Button btn_3ring_minus;
    private CircularSeekBar seekBar;
	private int progress=0;
	/**
	 * Byte 0 selects the command and byte 1 carries its value; it is overwritten in place and read
	 * by the repeat thread while it runs.
	 */
	private byte cmdBytes[]=new byte[2];
	/**
	 * Volatile so that a write on the UI thread ends the repeat thread's loop.
	 */
	private volatile boolean isRunning=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.controller_mode1);
		//获取intent传递来的按deviceid来标识的设备信息
		device = (DeviceInfo)this.getIntent().getSerializableExtra("device");
		
        if(device!=null)
        {
        	initTitleBar(device.getDeviceName());
        }
		
        listener_btn=new ButtonOnClickListener();
        longlistener_btn=new ButtonOnLongClickListener();
        touchlistener_btn=new ButtonOnTouchListener();
		btn_on=(Button)this.findViewById(R.id.btn_on);
		btn_off=(Button)this.findViewById(R.id.btn_off);	
		btn_sun_plus=(Button)this.findViewById(R.id.btn_sun_plus);
		btn_sun_minus=(Button)this.findViewById(R.id.btn_sun_minus);	
		btn_wind_plus=(Button)this.findViewById(R.id.btn_wind_plus);
		btn_wind_minus=(Button)this.findViewById(R.id.btn_wind_minus);
		btn_3ring_plus=(Button)this.findViewById(R.id.btn_3ring_plus);
		btn_3ring_minus=(Button)this.findViewById(R.id.btn_3ring_minus);
		
		btn_on.setOnClickListener(listener_btn);
		btn_off.setOnClickListener(listener_btn);
		btn_sun_plus.setOnClickListener(listener_btn);
		btn_sun_minus.setOnClickListener(listener_btn);
		btn_wind_plus.setOnClickListener(listener_btn);
		btn_wind_minus.setOnClickListener(listener_btn);
		btn_3ring_plus.setOnClickListener(listener_btn);
		btn_3ring_minus.setOnClickListener(listener_btn);		
		
		btn_on.setOnLongClickListener(longlistener_btn);
		btn_off.setOnLongClickListener(longlistener_btn);
		btn_sun_plus.setOnLongClickListener(longlistener_btn);
		btn_sun_minus.setOnLongClickListener(longlistener_btn);
		btn_wind_plus.setOnLongClickListener(longlistener_btn);
		btn_wind_minus.setOnLongClickListener(longlistener_btn);
		btn_3ring_plus.setOnLongClickListener(longlistener_btn);
		btn_3ring_minus.setOnLongClickListener(longlistener_btn);
		
		btn_on.setOnTouchListener(touchlistener_btn);
		btn_off.setOnTouchListener(touchlistener_btn);
		btn_sun_plus.setOnTouchListener(touchlistener_btn);
		btn_sun_minus.setOnTouchListener(touchlistener_btn);
		btn_wind_plus.setOnTouchListener(touchlistener_btn);
		btn_wind_minus.setOnTouchListener(touchlistener_btn);
		btn_3ring_plus.setOnTouchListener(touchlistener_btn);
		btn_3ring_minus.setOnTouchListener(touchlistener_btn);
		
		seekBar = (CircularSeekBar)findViewById(R.id.circularSeekBar1);     
        // Keeping the maximum at 255 lets the whole progress range fit in the one value byte.
        seekBar.setMaxProgress(255); 
        seekBar.setSeekBarChangeListener(new CircularSeekBar.OnSeekChangeListener(){
	            @Override
	            /**
	             * 将进度作为调节值发送给设备
	             */
				public void onProgressChange(CircularSeekBar view, int newProgress) {
					LogUtil.printInfo("progress="+Integer.toString(newProgress));
					progress=newProgress;
				    cmdBytes[0]=0x20;
				    // For example, progress 200 gives the bytes 0x20 and 0xC8.
				    cmdBytes[1]=(byte)(progress&0xFF);
					sendCmd();
				}

			}); 
	}
	@Override
	protected void onDestroy() {
		// Clearing the flag lets any repeat thread leave its loop after its current sleep.
		isRunning=false;
		seekBar.clear();
		super.onDestroy();
	}
	
	public void sendCmd(){
		if(device!=null){
			// Status 501 sends the raw two bytes by UDP to the device IP, and 502 wraps their hex
			// text with the device MAC through CC3XCmd and sends it by TCP; any other status sends
			// nothing.
			if(device.getStatus()==501){
				//UDP连接
				LogUtil.printInfo("targetIp = " + device.getIpStr2()+",cmd="+Integer.toHexString(cmdBytes[0])+Integer.toHexString(cmdBytes[1]));
				UdpSender.getInstance().sendPackage(cmdBytes, device.getIpStr2());
			}
			else if(device.getStatus()==502)
			{
				//TCP连接
				CC3XCmd cmd=CC3XCmd.getInstance();
				String temp=cmd.remoteControl(device.getMacStr(), StringUtils.toHexString(cmdBytes, ""));
				TCPExchanger.getInstance().sendPackage(temp.getBytes());
				LogUtil.printInfo(temp);
			}
		}
	}
	/** 
	 * 当用户点击键盘上的物理键时被调用，这个按键包括向上、向下、向左、向右箭头和轨迹球
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retval = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			this.finish();
			break;
		default:
			retval = super.onKeyDown(keyCode, event);
			break;
		}
		return retval;
	}
	
	class ButtonOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// An id that matches no branch keeps the previous command byte, so the last command is
			// sent again.
			cmdBytes[1]=0x00;
			if (v.getId() == R.id.btn_on) {
				cmdBytes[0] = 0x22;
			} else if (v.getId() == R.id.btn_off) {
				cmdBytes[0] = 0x21;
			} else if (v.getId() == R.id.btn_sun_plus) {
				cmdBytes[0] = 0x23;
			} else if (v.getId() == R.id.btn_sun_minus) {
				cmdBytes[0] = 0x24;
			} else if (v.getId() == R.id.btn_wind_plus) {
				cmdBytes[0] = 0x25;
			} else if (v.getId() == R.id.btn_wind_minus) {
				cmdBytes[0] = 0x26;
			} else if (v.getId() == R.id.btn_3ring_plus) {
				cmdBytes[0] = 0x27;
			} else if (v.getId() == R.id.btn_3ring_minus) {
				cmdBytes[0]= 0x28;
			}
			sendCmd();
		}
	}
	
	class ButtonOnLongClickListener implements View.OnLongClickListener {

		@Override
		public boolean onLongClick(View v) {
			cmdBytes[1]=0x00;
			if (v.getId() == R.id.btn_on) {
				cmdBytes[0] = 0x22;
			} else if (v.getId() == R.id.btn_off) {
				cmdBytes[0] = 0x21;
			} else if (v.getId() == R.id.btn_sun_plus) {
				cmdBytes[0] = 0x23;
			} else if (v.getId() == R.id.btn_sun_minus) {
				cmdBytes[0] = 0x24;
			} else if (v.getId() == R.id.btn_wind_plus) {
				cmdBytes[0] = 0x25;
			} else if (v.getId() == R.id.btn_wind_minus) {
				cmdBytes[0] = 0x26;
			} else if (v.getId() == R.id.btn_3ring_plus) {
				cmdBytes[0] = 0x27;
			} else if (v.getId() == R.id.btn_3ring_minus) {
				cmdBytes[0]= 0x28;
			}
			// The plain code goes out once, and then each code is replaced by the same value with
			// 0x80 added (0x22 becomes 0xA2) for the repeated sends.
			sendCmd();
			if (v.getId() == R.id.btn_on) {
				cmdBytes[0] = (byte) 0xA2;
			} else if (v.getId() == R.id.btn_off) {
				cmdBytes[0] = (byte) 0xA1;
			} else if (v.getId() == R.id.btn_sun_plus) {
				cmdBytes[0] = (byte) 0xA3;
			} else if (v.getId() == R.id.btn_sun_minus) {
				cmdBytes[0] = (byte) 0xA4;
			} else if (v.getId() == R.id.btn_wind_plus) {
				cmdBytes[0] = (byte) 0xA5;
			} else if (v.getId() == R.id.btn_wind_minus) {
				cmdBytes[0] = (byte) 0xA6;
			} else if (v.getId() == R.id.btn_3ring_plus) {
				cmdBytes[0] = (byte) 0xA7;
			} else if (v.getId() == R.id.btn_3ring_minus) {
				cmdBytes[0]= (byte) 0xA8;
			}
			// Each long press starts its own thread, and all of them watch the same flag.
			isRunning=true;
			Thread rThread=new Thread(new repeatThread());
			rThread.start();
			// Returning true consumes the long press, so the button's onClick is not also run for
			// it.
			return true;
		}
		
	}
	class ButtonOnTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View view, MotionEvent event) {
			// Lift and cancel both end the repeat; returning false lets the button still handle
			// the event for click and long click.
			if(event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL)
				isRunning=false;
			return false;
		}
		
	}
	
	class repeatThread implements Runnable{

		@Override
		public void run() {
			// Sends once, then waits 250 ms before checking the flag, so one more send can follow
			// a release; exceptions are printed and the loop continues.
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

}
