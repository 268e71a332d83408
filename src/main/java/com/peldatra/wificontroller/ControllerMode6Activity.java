/*
 * Drives a device from five buttons and a circular seek bar by writing a two-byte command into the
 * shared cmdBytes array and passing it to sendCmd, which sends it over UDP or TCP depending on the
 * device status. Clicks send a single code per button, and the seek bar sends 0x60 followed by the
 * progress. A long press sends the click code once, switches to a long-press code and starts a
 * repeatThread that resends every 250 ms until release, cancel or destroy clears isRunning. When a
 * loop ends it posts its own thread to myMessageHandler, and touching a sun button swaps the
 * background image while held.
 */
package com.peldatra.wificontroller;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class ControllerMode6Activity extends BaseActivity {
	
	/**
	 * Taken from the "device" Intent extra; if it is missing, no title is set and no command is
	 * ever sent.
	 */
	private DeviceInfo device = null;
	private int progress = 0;
	/**
	 * Command buffer shared by all listeners and the repeat thread: byte 0 is the command code and
	 * byte 1 the value. The last writer before sendCmd decides what goes out.
	 */
	private byte[] cmdBytes = new byte[2];
	/**
	 * Volatile so that the repeat thread sees the UI thread clearing it.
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
	 * Resting background, restored on release; bmp_sun1 to bmp_sun3 show while the matching button
	 * is held.
	 */
	private Bitmap bmp_sun;
	private Bitmap bmp_sun1;
	private Bitmap bmp_sun2;
	private Bitmap bmp_sun3;
	

	private ButtonOnClickListener listener_btn;
	private ButtonOnLongClickListener longlistener_btn;
	private ButtonOnTouchListener touchlistener_btn;
	
	/**
	 * Receives the message sent when a repeat loop ends, carrying the repeat thread, and
	 * interrupts that thread. It runs on the thread whose looper this Handler was created on,
	 * which is the thread that built the activity.
	 */
	Handler myMessageHandler = new Handler() {
		  public void handleMessage(Message msg) {
		   ((Thread) msg.obj).interrupt();
		  }
	};	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        this.setContentView(R.layout.controller_mode6);
        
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
        // Caps progress at 255 so it fits in byte 1.
        seekBar.setMaxProgress(255);
        
		seekBar.setSeekBarChangeListener(new CircularSeekBar2.OnSeekChangeListener() {
			@Override
			public void onProgressChange(CircularSeekBar2 view, int newProgress) {
				LogUtil.printInfo("progress="+Integer.toString(newProgress));
				progress = newProgress;			
							
				cmdBytes[0] = 0x60;
		    	// Only the low eight bits are sent; for example, progress 255 becomes 0xFF.
		    	cmdBytes[1] = (byte) (progress & 0xFF);
		    	
		    	sendCmd();
				}
		});  

	}
	
	
	@Override
	protected void onDestroy() 
	{
		// The repeat loop notices this after its current sleep and then posts its final message.
		isRunning =false;
		seekBar.clear();
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back closes the activity and the key goes no further.
		case KeyEvent.KEYCODE_BACK:
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}


	/**
	 * Sends cmdBytes as they are now. Status 501 sends the raw bytes by UDP to getIpStr2. Status
	 * 502 builds a command string from the MAC and the hex form of the bytes via
	 * CC3XCmd.remoteControl and sends it through the TCP exchanger. Other statuses or a null
	 * device send nothing. It is called from both the UI thread and repeatThread.
	 */
	public void sendCmd() 
	{	
		if (device!=null) {
			if (device.getStatus()==501) {
				// Bytes of 0x80 and above are sign-extended here, so 0xe2 appears in the log as
				// ffffffe2.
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
	 * A single press sends one code chosen by button id, with 0x00 as the value.
	 */
	class ButtonOnClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {

			// Resets the value byte so a leftover seek bar value is not sent with a button code.
			cmdBytes[1]=0x00;
			
			if (v.getId() == R.id.btn_on) {
				cmdBytes[0]=0x62;
			} else if (v.getId() == R.id.btn_off) {
				cmdBytes[0]=0x65;
			} else if (v.getId() == R.id.btn_sun1) {
				cmdBytes[0]=0x63;
			} else if (v.getId() == R.id.btn_sun2) {
				cmdBytes[0]=0x64;
			} else if (v.getId() == R.id.btn_sun3) {
				cmdBytes[0]=0x61;
			}
			sendCmd();
		}
	}
	
	
	/**
	 * Sends the click code first, then sets byte 0 to the click code plus 0x80 (0x62 becomes
	 * 0xe2), which the repeat thread keeps sending while the button is held.
	 */
	class ButtonOnLongClickListener implements View.OnLongClickListener{
		@Override
		public boolean onLongClick(View v) {
			// Value byte zeroed in the same way as for a click.
			cmdBytes[1]=0x00;

			if (v.getId() == R.id.btn_on) {
				cmdBytes[0]=0x62;
			} else if (v.getId() == R.id.btn_off) {
				cmdBytes[0]=0x65;
			} else if (v.getId() == R.id.btn_sun1) {
				cmdBytes[0]=0x63;
			} else if (v.getId() == R.id.btn_sun2) {
				cmdBytes[0]=0x64;
			} else if (v.getId() == R.id.btn_sun3) {
				cmdBytes[0]=0x61;
			}
			sendCmd();
			
			if (v.getId() == R.id.btn_on) {
				cmdBytes[0]=(byte) 0xe2;
			} else if (v.getId() == R.id.btn_off) {
				cmdBytes[0]=(byte) 0xe5;
			} else if (v.getId() == R.id.btn_sun1) {
				cmdBytes[0]=(byte) 0xe3;
			} else if (v.getId() == R.id.btn_sun2) {
				cmdBytes[0]=(byte) 0xe4;
			} else if (v.getId() == R.id.btn_sun3) {
				cmdBytes[0]=(byte) 0xe1;
			}

			// Cleared by ACTION_UP or ACTION_CANCEL in the touch listener or by onDestroy. Returning
			// true means no extra click is sent on release.
			isRunning = true;
			// A new thread per long press; it reads the shared isRunning flag rather than holding
			// its own.
			Thread rThread = new Thread(new repeatThread());
			rThread.start();
			
			return true;
		}
	}
	

	/**
	 * Only switches the background and stops repeats; returning false lets the button go on to
	 * fire click and long-click.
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
				// Release or cancel ends the repeat loop of any long press in progress.
				isRunning =false;
			}	
			
			return false;
		}
	}


	
	/**
	 * Loops on isRunning, sending and then sleeping 250 ms; a caught exception, interruption
	 * included, is printed and does not end the loop.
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
			
			// Posted only after the loop has exited, so the interrupt reaches a thread that is
			// finishing its run.
			myMessageHandler.obtainMessage(0, Thread.currentThread()).sendToTarget();
		}
	}
}
