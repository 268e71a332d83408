/*
 * Runs the remote-control screen for one device, which arrives as the "device" intent extra. Each
 * control button and seek bar writes an opcode and a value into the shared two-byte cmdBytes and
 * then calls sendCmd. sendCmd sends those bytes over UDP or wraps them for TCP, depending on the
 * device status. A long press sends the normal opcode once, switches to a held opcode, and starts
 * a thread that resends it every 250 ms until the touch listener sees the finger lift. Tapping one
 * of the four mode label buttons opens a popup that renames and stores that label.
 */
package com.peldatra.wificontroller;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.ViewFlipper;

import com.peldatra.model.DeviceInfo;
import com.peldatra.udp.TCPExchanger;
import com.peldatra.udp.UdpSender;
import com.peldatra.utils.CC3XCmd;
import com.peldatra.utils.LogUtil;
import com.peldatra.utils.StringUtils;
import com.peldatra.widget.ArcSeekBar;
import com.peldatra.widget.CircularSeekBar;
import com.peldatra.widget.ColorArcSeekBar;
import com.peldatra.widget.SeekArc;

/**
 * One instance each of the click, long-click and touch listener is shared by every button, so each
 * handler tells buttons apart only by view id.
 */
public class ControllerMode4Activity extends BaseActivity {
	private CircularSeekBar seekBar;
	private ColorArcSeekBar colorArcSeekBar;
	private ArcSeekBar arcSeekBar;
	private SeekArc seekArc;
	private ButtonOnClickListener listener_btn = null;
	private ButtonOnTouchListener touchlistener_btn = null;
	private ButtonOnLongClickListener longlistener_btn = null;
	private View popView;
	private Button btn_1,btn_2,btn_3,btn_4;
	private Button btn_s_plus,btn_s_plus2,btn_s_minus,btn_s_minus2;
	private Button btn_m,btn_on,btn_off,btn_on1,btn_off1;
	private Button btn_1on,btn_1off,btn_2on,btn_2off,btn_3on,btn_3off,btn_4on,btn_4off;
	private ImageView img_bg_minus,img_bg_plus;
	private RadioButton rdbtn_m;
	private PopupWindow popup;
    private EditText et_name;
    private ViewFlipper viewFlipper;
    private LayoutInflater layoutInflater;
	/**
	 * Null when the intent has no "device" extra. In that case the title, the mode labels and
	 * every send are skipped, though the buttons still update cmdBytes.
	 */
	private DeviceInfo device = null;
	/**
	 * The UI thread writes this flag in the long-click, touch and destroy paths, and the repeat
	 * thread reads it on each pass. It is volatile so that a cleared flag reaches that loop.
	 */
	private volatile boolean isRunning=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.controller_mode4);
		device = (DeviceInfo)getIntent().getSerializableExtra("device");
		if (device!=null) {
			initTitleBar(device.getDeviceName());
		}
		
		listener_btn = new ButtonOnClickListener();
		touchlistener_btn = new ButtonOnTouchListener();
		longlistener_btn = new ButtonOnLongClickListener();
		img_bg_minus = (ImageView)findViewById(R.id.img_bg_minus);
		// Both highlight images stay hidden except while a minus or plus button is held down, as
		// the touch listener switches them.
		img_bg_minus.setVisibility(View.INVISIBLE);
		img_bg_plus = (ImageView)findViewById(R.id.img_bg_plus);
		img_bg_plus.setVisibility(View.INVISIBLE);
		
		btn_m = (Button)findViewById(R.id.btn_m);
		btn_on = (Button)findViewById(R.id.btn_on);
		btn_off = (Button)findViewById(R.id.btn_off);
		btn_on1 = (Button)findViewById(R.id.btn_on1);
		btn_off1= (Button)findViewById(R.id.btn_off1);
		btn_1on = (Button)findViewById(R.id.btn_1on);
		btn_1off= (Button)findViewById(R.id.btn_1off);
		btn_2on = (Button)findViewById(R.id.btn_2on);
		btn_2off= (Button)findViewById(R.id.btn_2off);
		btn_3on = (Button)findViewById(R.id.btn_3on);
		btn_3off= (Button)findViewById(R.id.btn_3off);
		btn_4on = (Button)findViewById(R.id.btn_4on);
		btn_4off= (Button)findViewById(R.id.btn_4off);
		
		btn_m.setOnClickListener(listener_btn);
		btn_on.setOnClickListener(listener_btn);
		btn_off.setOnClickListener(listener_btn);
		btn_on1.setOnClickListener(listener_btn);
		btn_off1.setOnClickListener(listener_btn);
		btn_1on.setOnClickListener(listener_btn);
		btn_1off.setOnClickListener(listener_btn);
		btn_2on.setOnClickListener(listener_btn);
		btn_2off.setOnClickListener(listener_btn);
		btn_3on.setOnClickListener(listener_btn);
		btn_3off.setOnClickListener(listener_btn);
		btn_4on.setOnClickListener(listener_btn);
		btn_4off.setOnClickListener(listener_btn);
		
		

		btn_m.setOnLongClickListener(longlistener_btn);
		btn_on.setOnLongClickListener(longlistener_btn);
		btn_off.setOnLongClickListener(longlistener_btn);
		btn_on1.setOnLongClickListener(longlistener_btn);
		btn_off1.setOnLongClickListener(longlistener_btn);
		btn_1on.setOnLongClickListener(longlistener_btn);
		btn_1off.setOnLongClickListener(longlistener_btn);
		btn_2on.setOnLongClickListener(longlistener_btn);
		btn_2off.setOnLongClickListener(longlistener_btn);
		btn_3on.setOnLongClickListener(longlistener_btn);
		btn_3off.setOnLongClickListener(longlistener_btn);
		btn_4on.setOnLongClickListener(longlistener_btn);
		btn_4off.setOnLongClickListener(longlistener_btn);
		
		btn_m.setOnTouchListener(touchlistener_btn);
		btn_on.setOnTouchListener(touchlistener_btn);
		btn_off.setOnTouchListener(touchlistener_btn);
		btn_on1.setOnTouchListener(touchlistener_btn);
		btn_off1.setOnTouchListener(touchlistener_btn);
		btn_1on.setOnTouchListener(touchlistener_btn);
		btn_1off.setOnTouchListener(touchlistener_btn);
		btn_2on.setOnTouchListener(touchlistener_btn);
		btn_2off.setOnTouchListener(touchlistener_btn);
		btn_3on.setOnTouchListener(touchlistener_btn);
		btn_3off.setOnTouchListener(touchlistener_btn);
		btn_4on.setOnTouchListener(touchlistener_btn);
		btn_4off.setOnTouchListener(touchlistener_btn);
		rdbtn_m = (RadioButton)findViewById(R.id.rd_m);
		btn_1 = (Button)findViewById(R.id.btn_1);
		btn_2 = (Button)findViewById(R.id.btn_2);
		btn_3 = (Button)findViewById(R.id.btn_3);
		btn_4 = (Button)findViewById(R.id.btn_4);
		if (device!=null) {
			// Labels come from the device's mode-4 parameters, slots 1 to 4. Without a device the
			// layout's own text stays.
			btn_1.setText(device.getModeParam(4, 1));
			btn_2.setText(device.getModeParam(4, 2));
			btn_3.setText(device.getModeParam(4, 3));
			btn_4.setText(device.getModeParam(4, 4));
		}
		
		// The four label buttons get only the click listener, so tapping one opens the rename
		// popup instead of sending a command. Their text colour is driven by touches on the
		// matching on and off buttons.
		btn_1.setOnClickListener(listener_btn);
		btn_2.setOnClickListener(listener_btn);
		btn_3.setOnClickListener(listener_btn);
		btn_4.setOnClickListener(listener_btn);
		btn_s_plus = (Button)findViewById(R.id.btn_s_plus);//+
		btn_s_minus = (Button)findViewById(R.id.btn_s_minus);//-
		btn_s_minus2 = (Button)findViewById(R.id.btn_s_minus2);//-
		btn_s_plus2 = (Button)findViewById(R.id.btn_s_plus2);//+
		
		btn_s_plus.setOnClickListener(listener_btn);
		btn_s_plus2.setOnClickListener(listener_btn);
		btn_s_minus.setOnClickListener(listener_btn);
		btn_s_minus2.setOnClickListener(listener_btn);
		
		btn_s_plus.setOnLongClickListener(longlistener_btn);
		btn_s_plus2.setOnLongClickListener(longlistener_btn);
		btn_s_minus.setOnLongClickListener(longlistener_btn);
		btn_s_minus2.setOnLongClickListener(longlistener_btn);
		
		btn_s_plus.setOnTouchListener(touchlistener_btn);
		btn_s_plus2.setOnTouchListener(touchlistener_btn);
		btn_s_minus.setOnTouchListener(touchlistener_btn);
		btn_s_minus2.setOnTouchListener(touchlistener_btn);
		seekBar = (CircularSeekBar)findViewById(R.id.circularSeekBar1);
		// A maximum of 255 keeps the progress inside the single value byte.
		seekBar.setMaxProgress(255);
		seekBar.setSeekBarChangeListener(new CircularSeekBar.OnSeekChangeListener(){
			@Override
			public void onProgressChange(CircularSeekBar view, int newProgress) {
				progress = newProgress;
				// Opcode 64 carries the raw progress. For example, progress 200 gives 200 & 0xff =
				// 0xC8, stored as the signed byte -56 but sent as 0xC8.
				cmdBytes[0] = 64;
				cmdBytes[1] = (byte)(progress&0xff);
				sendCmd();
			}
		});
		
		
		colorArcSeekBar = (ColorArcSeekBar)findViewById(R.id.colorArcSeekBar1);
		// This bar has no listener here. It only follows arcSeekBar, through the progress listener
		// below.
		colorArcSeekBar.setMaxProgress(31);
		
		arcSeekBar = (ArcSeekBar)findViewById(R.id.arcSeekBar1);
		arcSeekBar.setMaxProgress(31);
		arcSeekBar.setSeekBarChangeListener(new ArcSeekBar.OnArcSeekChangeListener(){
			@Override
			public void onProgressChange(ArcSeekBar view, int newProgress) {
				// The value is inverted, so progress 10 is sent as 21 and progress 31 as 0. The
				// send is skipped when cmdBytes already holds opcode 78 with that value, which
				// avoids repeats while dragging. Any other command in between changes cmdBytes, so
				// the same value goes out again afterwards.
				if (!(cmdBytes[0]==78 && cmdBytes[1]==(byte)((31-newProgress)&0xff) )) {
					cmdBytes[0] = 78;
					cmdBytes[1] = (byte)((31-newProgress)&0xff);
					sendCmd();
				}
				
			}
		});
		// Same opcode, inversion and duplicate check as the change listener. It also moves
		// colorArcSeekBar to the same progress so the two arcs stay in step.
		arcSeekBar.setSeekBarProgressChangeListener(new ArcSeekBar.OnArcSeekProgressChangeListener(){
			@Override
			public void onProgressChange(ArcSeekBar view, int newProgress) {
				if (!(cmdBytes[0]==78 && cmdBytes[1]==(byte)((31-newProgress)&0xff) )) {
					colorArcSeekBar.setProgress(newProgress);
					cmdBytes[0] = 78;
					cmdBytes[1] = (byte)((31-newProgress)&0xff);
					sendCmd();
				}
				
			}
		});
		
		seekArc = (SeekArc)findViewById(R.id.seekArc);
		// Starts at 31, the same top of range used by the two arc bars.
		seekArc.setProgress(31);
		seekArc.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener(){
			@Override
			public void onStopTrackingTouch(SeekArc seekArc) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekArc seekArc) {
			}
			
			@Override
			public void onProgressChanged(SeekArc seekArc, int newProgress, boolean fromUser) {
				Log.e("onProgressChanged", newProgress+"");
				// Unlike arcSeekBar, this bar sends its progress without inversion under the same
				// opcode 78, so progress 10 is sent as 10.
				if (!(cmdBytes[0]==78 && cmdBytes[1]==(byte)(newProgress&0xff) )) {
					cmdBytes[0] = 78;
					cmdBytes[1] = (byte)(newProgress&0xff);
					sendCmd();
				}
			}
		});
		
	}


	class ButtonOnClickListener implements View.OnClickListener{
	    @Override
	    public void onClick(View v){
	    	if (v.getId() == R.id.btn_1){
	    		showRenameWindow(btn_1.getText().toString(),R.id.btn_1);
	    	} else if (v.getId() == R.id.btn_2){
	    		showRenameWindow(btn_2.getText().toString(),R.id.btn_2);
	    	} else if (v.getId() == R.id.btn_3){
	    		showRenameWindow(btn_3.getText().toString(),R.id.btn_3);
	    	} else if (v.getId() == R.id.btn_4){
	    		showRenameWindow(btn_4.getText().toString(),R.id.btn_4);
	    		
	    	} else if (v.getId() == R.id.btn_confirm) {
	    		if(popup !=null&& popup.isShowing())
	    			popup.dismiss();
	    		// showRenameWindow stores the id of the label button being renamed as the tag of
	    		// the confirm button.
	    		int index = (Integer) v.getTag();
	    		if (index == R.id.btn_1){
	    			btn_1.setText(et_name.getText().toString());
	    			// The new label is kept under the key mode4_1 to mode4_4, matching the
	    			// button's slot.
	    			mSettings.edit().putString("mode4_1", btn_1.getText().toString()).commit();
	    		}else if (index == R.id.btn_2){
	    			btn_2.setText(et_name.getText().toString());
	    			mSettings.edit().putString("mode4_2", btn_2.getText().toString()).commit();
	    		}else if (index == R.id.btn_3){
	    			btn_3.setText(et_name.getText().toString());
	    			mSettings.edit().putString("mode4_3", btn_3.getText().toString()).commit();
	    		}else {
	    			btn_4.setText(et_name.getText().toString());
	    			mSettings.edit().putString("mode4_4", btn_4.getText().toString()).commit();
	    		}
	    	} else if (v.getId() == R.id.btn_cancel) {
	    		if(popup !=null&& popup.isShowing()) {
	    			popup.dismiss();
	    		}
	    	} else {
	    		// Command buttons always send a zero value byte. Only the seek bars carry a value.
	    		cmdBytes[1] = 0;
	    		if (v.getId() == R.id.btn_on || v.getId() == R.id.btn_on1) {
		    		cmdBytes[0] = 66;
	    		}else if (v.getId() == R.id.btn_off || v.getId() == R.id.btn_off1) {
	    			cmdBytes[0] = 65;
	    		
	    		}else if (v.getId() == R.id.btn_s_minus || v.getId() == R.id.btn_s_minus2) {
	    			cmdBytes[0] = 67;
	    		
	    		}else if (v.getId() == R.id.btn_s_plus || v.getId() == R.id.btn_s_plus2) {
	    			cmdBytes[0] = 68;
	    			
	    		}else if (v.getId() == R.id.btn_1on) {
	    			cmdBytes[0] = 69;
	    		}else if (v.getId() == R.id.btn_1off) {
	    			cmdBytes[0] = 70;
	    		}else if (v.getId() == R.id.btn_2on) {
	    			cmdBytes[0] = 71;
	    		}else if (v.getId() == R.id.btn_2off) {
	    			cmdBytes[0] = 72;
	    		}else if (v.getId() == R.id.btn_3on) {
	    			cmdBytes[0] = 73;
	    		}else if (v.getId() == R.id.btn_3off) {
	    			cmdBytes[0] = 74;
	    		}else if (v.getId() == R.id.btn_4on) {
	    			cmdBytes[0] = 75;
	    		}else if (v.getId() == R.id.btn_4off) {
	    			cmdBytes[0] = 76;
	    		}else if (v.getId() == R.id.btn_m) {
	    			cmdBytes[0] = 77;
	    		}
	    		sendCmd();
	    	} 
	    }
	    
	    
	}

	/**
	 * Returning true consumes the long press, so the click listener does not also fire for that
	 * press.
	 */
	class ButtonOnLongClickListener implements View.OnLongClickListener{

		@Override
		public boolean onLongClick(View v){
			LogUtil.printInfo("OnLongClickListener");
    		cmdBytes[1] = 0;
    		if (v.getId() == R.id.btn_on|| v.getId() == R.id.btn_on1) 
	    		cmdBytes[0] = 66;
			else if (v.getId() == R.id.btn_off || v.getId() == R.id.btn_off1){
    			cmdBytes[0] = 65;
    		}else if (v.getId() == R.id.btn_s_minus || v.getId() == R.id.btn_s_minus2) {
    			cmdBytes[0] = 67;
    		}else if (v.getId() == R.id.btn_s_plus || v.getId() == R.id.btn_s_plus2) {
    			cmdBytes[0] = 68;
    		}else if (v.getId() == R.id.btn_1on) {
    			cmdBytes[0] = 69;
    		}else if (v.getId() == R.id.btn_1off) {
    			cmdBytes[0] = 70;
    		}else if (v.getId() == R.id.btn_2on) {
    			cmdBytes[0] = 71;
    		}else if (v.getId() == R.id.btn_2off) {
    			cmdBytes[0] = 72;
    		}else if (v.getId() == R.id.btn_3on) {
    			cmdBytes[0] = 73;
    		}else if (v.getId() == R.id.btn_3off) {
    			cmdBytes[0] = 74;
    		}else if (v.getId() == R.id.btn_4on) {
    			cmdBytes[0] = 75;
    		}else if (v.getId() == R.id.btn_4off) {
    			cmdBytes[0] = 76;
    		}else if (v.getId() == R.id.btn_m) {
    			cmdBytes[0] = 77;
    		}
    		// The normal opcode goes out once first. A long press on btn_on therefore sends 66,
    		// then at once 0xC2 from the repeat thread, then 0xC2 every 250 ms.
    		sendCmd();
    		// repeated command while the button is held
    		if (v.getId() == R.id.btn_on|| v.getId() == R.id.btn_on1) {
	    		// While a button is held, the opcode changes to the normal code with the top bit
	    		// set. For example, 66 (0x42) becomes 0xC2. btn_m keeps 77 in both cases.
	    		cmdBytes[0] = (byte) 0xC2;
			}else if (v.getId() == R.id.btn_off || v.getId() == R.id.btn_off1) {
    			cmdBytes[0] = (byte) 0xC1;
    		}else if (v.getId() == R.id.btn_s_minus || v.getId() == R.id.btn_s_minus2) {
    			cmdBytes[0] = (byte) 0xC3;
    		}else if (v.getId() == R.id.btn_s_plus || v.getId() == R.id.btn_s_plus2) {
    			cmdBytes[0] = (byte) 0xC4;
    		}else if (v.getId() == R.id.btn_1on) {
    			cmdBytes[0] = (byte) 0xC5;
    		}else if (v.getId() == R.id.btn_1off) {
    			cmdBytes[0] = (byte) 0xC6;
    		}else if (v.getId() == R.id.btn_2on) {
    			cmdBytes[0] = (byte) 0xC7;
    		}else if (v.getId() == R.id.btn_2off) {
    			cmdBytes[0] = (byte) 0xC8;
    		}else if (v.getId() == R.id.btn_3on) {
    			cmdBytes[0] = (byte) 0xC9;
    		}else if (v.getId() == R.id.btn_3off) {
    			cmdBytes[0] = (byte) 0xCA;
    		}else if (v.getId() == R.id.btn_4on) {
    			cmdBytes[0] = (byte) 0xCB;
    		}else if (v.getId() == R.id.btn_4off) {
    			cmdBytes[0] = (byte) 0xCC;
    		}else if (v.getId() == R.id.btn_m) {
    			cmdBytes[0] = 77;
    		}
    		// The first held command goes out right away, from repeatThread, and then every 250 ms
    		// until ACTION_UP, ACTION_CANCEL or onDestroy clears isRunning.
    		isRunning = true;
    		// Each long press starts a new thread. Each thread ends only when it reads isRunning
    		// as false at the top of its loop.
    		Thread rThread = new Thread(new repeatThread());
    		rThread.start();//启动线程
			return true;
		}
		
	}
	
	/**
	 * Each pass sends whatever cmdBytes holds at that moment, so a seek bar or another button
	 * changing cmdBytes during a hold changes what is repeated. Exceptions, including an
	 * interrupted sleep, are only printed, and the loop goes on.
	 */
	class repeatThread implements Runnable{
		@Override
		public void run() {
			while(isRunning)
			{
				try {
					sendCmd();
					Thread.sleep(250); // sleep 250ms
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	/**
	 * Gives visual feedback only and returns false, so the click and long-click listeners still
	 * get the event. Lifting or cancelling on any button resets all highlights and stops
	 * repeating.
	 */
	class ButtonOnTouchListener implements View.OnTouchListener{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				// Pressing the on or off button of a mode turns that mode's label blue until the
				// finger lifts.
				if (v.getId()==R.id.btn_1on || v.getId()==R.id.btn_1off) {
					btn_1.setTextColor(Color.BLUE);
				}else if (v.getId()==R.id.btn_2on || v.getId()==R.id.btn_2off) {
					btn_2.setTextColor(Color.BLUE);
				}else if (v.getId()==R.id.btn_3on || v.getId()==R.id.btn_3off) {
					btn_3.setTextColor(Color.BLUE);
				}else if (v.getId()==R.id.btn_4on || v.getId()==R.id.btn_4off) {
					btn_4.setTextColor(Color.BLUE);
				}else if (v.getId()==R.id.btn_m) {
					rdbtn_m.setChecked(true);
				} else if (v.getId()==R.id.btn_s_minus || v.getId()==R.id.btn_s_minus2) {
					img_bg_minus.setVisibility(View.VISIBLE);
					img_bg_plus.setVisibility(View.INVISIBLE);
				} else if (v.getId()==R.id.btn_s_plus || v.getId()==R.id.btn_s_plus2) {
					img_bg_minus.setVisibility(View.INVISIBLE);
					img_bg_plus.setVisibility(View.VISIBLE);
				}
	        } else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
				LogUtil.printInfo("ACTION_UP");
				btn_1.setTextColor(Color.BLACK);
				btn_2.setTextColor(Color.BLACK);
				btn_3.setTextColor(Color.BLACK);
				btn_4.setTextColor(Color.BLACK);
				rdbtn_m.setChecked(false);
				img_bg_minus.setVisibility(View.INVISIBLE);
				img_bg_plus.setVisibility(View.INVISIBLE);
				// The repeat thread sees this at its next loop check, within one 250 ms sleep, and
				// exits without sending again.
				isRunning = false;
	        }
			return false;
		}
    }
    
	

	
	
	
	
	@Override
	protected void onDestroy() {
		seekBar.clear();
		arcSeekBar.clear();
		colorArcSeekBar.clear();
		// Clearing the flag here stops a running repeat thread even when no ACTION_UP or
		// ACTION_CANCEL arrives before the screen closes.
		isRunning = false;
		super.onDestroy();
	}
	private int progress = 0;
	/**
	 * Byte 0 is the opcode and byte 1 the value. The UI handlers and the repeat thread share this
	 * array, and each handler overwrites it just before calling sendCmd.
	 */
	private byte[] cmdBytes = new byte[2];
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen and reports the key as handled. Other keys go to the default
		// handling.
		boolean result=true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		default:
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	/**
	 * 发送16进制命令
	 */
	public void sendCmd(){
		if (device!=null) {
			// Status 501 sends the two raw bytes by UDP to getIpStr2. Status 502 turns the bytes
			// into hex text, has CC3XCmd wrap it with the MAC, and sends the result over TCP. Any
			// other status sends nothing.
			if (device.getStatus() == 501) {
				LogUtil.printInfo("targetIp = "+device.getIpStr2()+",cmd="+Integer.toHexString(cmdBytes[0])+Integer.toHexString(cmdBytes[1]));
				UdpSender.getInstance().sendPackage(cmdBytes, device.getIpStr2());
				
			}else if (device.getStatus() == 502) {
				String cmdStr = CC3XCmd.getInstance().remoteControl(device.getMacStr(),StringUtils.toHexString(cmdBytes,""));
				TCPExchanger.getInstance().sendPackage(cmdStr.getBytes());
				LogUtil.printInfo(cmdStr);
			}		
		}		
	}
	/**
     * 显示按钮重命名窗口
     */
    public void showRenameWindow(String etStr,int tag){
		LogUtil.printError("show input showRenameWindow");
		// Any open popup is dismissed first, so only one rename window shows at a time.
		if(popup !=null&& popup.isShowing())
			popup.dismiss();
	    layoutInflater = getLayoutInflater();
      	popView = layoutInflater.inflate(
      			R.layout.popwindow_limit, null);
      	// The window is focusable so the EditText can take keyboard input. The height given here
      	// is replaced by WRAP_CONTENT below.
      	popup = new PopupWindow(popView,
      			LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
      			true);
      	viewFlipper = (ViewFlipper)popView.findViewById(R.id.viewFlipper1);
      	viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.animation_in_from_bottom));
      	// The flip interval is 600000 ms, ten minutes, and the in-animation slides the content up
      	// from the bottom.
      	viewFlipper.setFlipInterval(600000);
      	
      	popup.setFocusable(true);
      	popup.setWidth(LayoutParams.MATCH_PARENT);
      	popup.setHeight(LayoutParams.WRAP_CONTENT);
      	popup.setBackgroundDrawable(new BitmapDrawable());
      	popup.showAtLocation((View) findViewById(R.id.relativeLayout3),
      						 Gravity.BOTTOM, 0, 0);
		viewFlipper.startFlipping();
      			
		et_name = (EditText)popView.findViewById(R.id.et_device_name);
		// The field starts with the button's current label, so confirming without an edit stores
		// that label unchanged.
		et_name.setText(etStr);
		
      	// The tag carries the target button's id to the confirm branch of the click listener.
      	// Confirm and cancel reuse the shared click listener.
      	popView.findViewById(R.id.btn_confirm).setTag(tag);
      	popView.findViewById(R.id.btn_confirm).setOnClickListener(listener_btn);
      	popView.findViewById(R.id.btn_cancel).setOnClickListener(listener_btn);
	}
	
}
