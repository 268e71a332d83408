/*
 * Drives a device from a screen of five buttons and a circular seek bar by writing a two-byte
 * command into the shared cmdBytes array and handing it to sendCmd, which sends it over UDP or TCP
 * depending on the device status. A click sends one code per button. A long press sends that code
 * once, swaps in a second code and starts a repeatThread that resends every 250 ms until the touch
 * listener sees release or cancel, or the activity is destroyed. Dragging the seek bar sends 0x50
 * with the new progress as the second byte, and touching a sun button swaps the background image
 * until release.
 */
package com.peldatra.wificontroller;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.peldatra.model.DeviceInfo;
import com.peldatra.udp.TCPExchanger;
import com.peldatra.udp.UdpSender;
import com.peldatra.utils.CC3XCmd;
import com.peldatra.utils.LogUtil;
import com.peldatra.utils.StringUtils;
import com.peldatra.widget.CircularSeekBar2;

public class ControllerMode5Activity extends BaseActivity {
	
	/**
	 * Read from the launching Intent's "device" extra; when it is absent the title bar is not set
	 * and sendCmd sends nothing.
	 */
	private DeviceInfo device = null;
	/**
	 * Last seek bar value, between 0 and the 255 maximum set in onCreate.
	 */
	private int progress = 0;
	/**
	 * Outgoing command reused for every send: byte 0 selects the command and byte 1 carries a
	 * value, which is 0x00 for buttons. Each listener overwrites it before calling sendCmd, and
	 * the repeat thread resends whatever it holds.
	 */
	private byte[] cmdBytes = new byte[2];
	/**
	 * Volatile because the UI thread sets and clears it while repeatThread reads it as its loop
	 * condition.
	 */
	private volatile boolean  isRunning = false;	
	private CircularSeekBar2 seekBar;
	
	private Button btn_on;
	private Button btn_off;
	private Button btn_sun1;
	private Button btn_sun2;
	private Button btn_sun3;
	
	private ImageView img_bg;
	
	/**
	 * Background shown while no sun button is held; the other three bitmaps replace it during a
	 * press.
	 */
	private Bitmap bmp_sun;
	private Bitmap bmp_sun1;
	private Bitmap bmp_sun2;
	private Bitmap bmp_sun3;


	private ButtonOnClickListener listener_btn;
	private ButtonOnLongClickListener longlistener_btn;
	private ButtonOnTouchListener touchlistener_btn;	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        this.setContentView(R.layout.controller_mode5);
        
        device =(DeviceInfo) getIntent().getSerializableExtra("device");
        if (device!=null) {
        	initTitleBar(device.getDeviceName());
		}
        	
        
        img_bg = (ImageView) findViewById(R.id.imageView1); 
        bmp_sun = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.sun_bg), null, null);
        bmp_sun1 = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.sun1_a), null, null);
        bmp_sun2 = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.sun2_a), null, null);
        bmp_sun3 = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.sun3_a), null, null);     
                
        //注册按钮监听事件
        listener_btn =  new ButtonOnClickListener();
        longlistener_btn =  new ButtonOnLongClickListener();
        touchlistener_btn =  new ButtonOnTouchListener();   
               
        btn_on = (Button)findViewById(R.id.btn_on);
        btn_off = (Button)findViewById(R.id.btn_off); 
        btn_sun1 = (Button)findViewById(R.id.btn_sun1); 
        btn_sun2 = (Button)findViewById(R.id.btn_sun2); 
        btn_sun3 = (Button)findViewById(R.id.btn_sun3); 
        btn_on.setOnClickListener(listener_btn);
        btn_off.setOnClickListener(listener_btn);
        btn_sun1.setOnClickListener(listener_btn);
        btn_sun2.setOnClickListener(listener_btn);
        btn_sun3.setOnClickListener(listener_btn); 
        btn_on.setOnLongClickListener(longlistener_btn);
        btn_off.setOnLongClickListener(longlistener_btn);
        btn_sun1.setOnLongClickListener(longlistener_btn);
        btn_sun2.setOnLongClickListener(longlistener_btn);
        btn_sun3.setOnLongClickListener(longlistener_btn);
        btn_on.setOnTouchListener(touchlistener_btn);
        btn_off.setOnTouchListener(touchlistener_btn);
        btn_sun1.setOnTouchListener(touchlistener_btn);
        btn_sun2.setOnTouchListener(touchlistener_btn);
        btn_sun3.setOnTouchListener(touchlistener_btn);   
    
        seekBar = (CircularSeekBar2) findViewById(R.id.circularSeekBar1);
        // A maximum of 255 keeps every progress value within the single value byte.
        seekBar.setMaxProgress(255);
			   
		seekBar.setSeekBarChangeListener(new CircularSeekBar2.OnSeekChangeListener() {
			@Override
			public void onProgressChange(CircularSeekBar2 view, int newProgress) {
				LogUtil.printInfo("progress="+Integer.toString(newProgress));
				progress = newProgress;			
							
				cmdBytes[0] = 0x50;
		    	// Masking keeps the low eight bits, so progress 200 becomes 0xC8, which is
		    	// negative as a Java byte.
		    	cmdBytes[1] = (byte) (progress & 0xFF);
		    	
		    	sendCmd();
				}
		});  
	}
	
	
	@Override
	protected void onDestroy() 
	{
		// Stops any running repeat loop, which exits after its current send and 250 ms sleep.
		isRunning =false;
		seekBar.clear();
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back finishes the activity and consumes the key.
		case KeyEvent.KEYCODE_BACK:
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	/**
	 * Sends the current cmdBytes. Status 501 sends the two raw bytes by UDP to getIpStr2; status
	 * 502 turns them into hex text, wraps it with the device MAC through CC3XCmd.remoteControl and
	 * sends that string's bytes through the TCP exchanger. A null device or any other status sends
	 * nothing. It runs on the UI thread and on repeatThread.
	 */
	public void sendCmd() 
	{	
		if (device!=null) {
			if (device.getStatus()==501) {
				// Integer.toHexString widens each byte to an int, so 0xd2 logs as ffffffd2 and
				// 0x00 as a single 0.
				LogUtil.printInfo("targetIp = "+device.getIpStr2()+","+"cmd="+Integer.toHexString(cmdBytes[0])+Integer.toHexString(cmdBytes[1]));
				UdpSender.getInstance().sendPackage(cmdBytes, device.getIpStr2());
			}
			else if(device.getStatus()==502)
			{
				CC3XCmd cmd = CC3XCmd.getInstance();
				String cmdStr = cmd.remoteControl(device.getMacStr(), StringUtils.toHexString(cmdBytes, ""));
				TCPExchanger.getInstance().sendPackage(cmdStr.getBytes());
				LogUtil.printInfo(cmdStr);
			}
		}	
    }
	
	
	/**
	 * Maps each of the five buttons to one command byte, with a zero second byte, and sends it
	 * once.
	 */
	class ButtonOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {

			// Clears any value left by the seek bar so a button command carries 0x00.
			cmdBytes[1]=0x00;
			
			if (v.getId() == R.id.btn_on) {
				cmdBytes[0]=0x52;
			} else if (v.getId() == R.id.btn_off) {
				cmdBytes[0]=0x55;
			} else if (v.getId() == R.id.btn_sun1) {
				cmdBytes[0]=0x53;
			} else if (v.getId() == R.id.btn_sun2) {
				cmdBytes[0]=0x54;
			} else if (v.getId() == R.id.btn_sun3) {
				cmdBytes[0]=0x51;
			}
			sendCmd();
		}
	}
	
	
	/**
	 * Sends the click code once, then switches byte 0 to the long-press code, which is the click
	 * code plus 0x80 (0x52 becomes 0xd2), for the repeat thread to resend.
	 */
	class ButtonOnLongClickListener implements View.OnLongClickListener{
		@Override
		public boolean onLongClick(View v) {
			
			cmdBytes[1]=0x00;
			if (v.getId() == R.id.btn_on) {
				cmdBytes[0]=0x52;
			} else if (v.getId() == R.id.btn_off) {
				cmdBytes[0]=0x55;
			} else if (v.getId() == R.id.btn_sun1) {
				cmdBytes[0]=0x53;
			} else if (v.getId() == R.id.btn_sun2) {
				cmdBytes[0]=0x54;
			} else if (v.getId() == R.id.btn_sun3) {
				cmdBytes[0]=0x51;
			}
			sendCmd();
			
			if (v.getId() == R.id.btn_on) {
				cmdBytes[0]=(byte) 0xd2;
			} else if (v.getId() == R.id.btn_off) {
				cmdBytes[0]=(byte) 0xd5;
			} else if (v.getId() == R.id.btn_sun1) {
				cmdBytes[0]=(byte) 0xd3;
			} else if (v.getId() == R.id.btn_sun2) {
				cmdBytes[0]=(byte) 0xd4;
			} else if (v.getId() == R.id.btn_sun3) {
				cmdBytes[0]=(byte) 0xd1;
			}

			// Cleared by ACTION_UP or ACTION_CANCEL in the touch listener or by onDestroy. Returning
			// true means no extra click is sent on release.
			isRunning = true;
			// Each long press starts its own thread, which ends by itself once isRunning turns
			// false.
			Thread rThread = new Thread(new repeatThread());
			rThread.start();
			
			return true;
		}
	}
	

	/**
	 * Returning false leaves the event to the button, so clicks and long presses still fire. The
	 * on and off buttons don't change the image on press.
	 */
	class ButtonOnTouchListener implements View.OnTouchListener{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			
			if (event.getAction()==MotionEvent.ACTION_DOWN) {  

	            if (v.getId() == R.id.btn_sun1) 
					img_bg.setImageBitmap(bmp_sun1);
				else if (v.getId() == R.id.btn_sun2) 
					img_bg.setImageBitmap(bmp_sun2);
				else if (v.getId() == R.id.btn_sun3) 
					img_bg.setImageBitmap(bmp_sun3);
			}	
			else if (event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL) {  
				img_bg.setImageBitmap(bmp_sun);
				// Ends the loop started by a long press; after a plain click there is no loop to
				// stop.
				isRunning =false;
			}	
			
			return false;
		}
	}


	
	/**
	 * Resends cmdBytes every 250 ms while isRunning holds. An exception from a send or the sleep
	 * is printed and the loop carries on.
	 */
	class repeatThread implements Runnable {
		@Override
		public void run() {
			while (isRunning) {
				try {
					sendCmd();  
					Thread.sleep(250); 
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}
}
