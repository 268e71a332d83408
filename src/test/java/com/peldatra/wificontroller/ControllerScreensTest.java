/*
 * Robolectric tests of the six controller screens. Each test gets a fresh TestDevice in setUp and
 * opens a screen with device.open(mode). It then acts on the screen with clicks, touches and
 * drags. After each action it states the codes it expects through device.expect, hold, release or
 * expectSilence, and asserts what the screen shows meanwhile. Each pair passed to hold is a click
 * code and a held code, the held one being the click code plus 0x80, except btn_m on mode 4, which
 * uses 77 for both. Ring drags touch points on the centre's axes, where atan2 gives exact quarter
 * turns.
 */
package com.peldatra.wificontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;

import android.app.Activity;
import android.app.Instrumentation;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.peldatra.widget.ArcSeekBar;
import com.peldatra.widget.ColorArcSeekBar;

@RunWith(RobolectricTestRunner.class)
public class ControllerScreensTest {
	/**
	 * Made fresh in setUp and closed in tearDown, which JUnit runs even after a failed test.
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

	/** Clicks each button and expects [code, 0]. */
	private void expectClicks(View screen, int[] ids, int[] codes) throws Exception {
		for (int i = 0; i < ids.length; i++) {
			screen.findViewById(ids[i]).performClick();
			device.expect(codes[i], 0);
		}
	}

	@Test
	public void mode1SendsItsCodesHoldsAndRing() throws Exception {
		ControllerMode1Activity screen = device.open(1);
		View root = screen.getWindow().getDecorView();
		assertEquals("Lamp", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
		expectClicks(root, new int[] { R.id.btn_on, R.id.btn_off, R.id.btn_sun_plus, R.id.btn_sun_minus,
				R.id.btn_wind_plus, R.id.btn_wind_minus, R.id.btn_3ring_plus, R.id.btn_3ring_minus },
				new int[] { 0x22, 0x21, 0x23, 0x24, 0x25, 0x26, 0x27, 0x28 });
		// Held twice: the first hold ends with an up and the second with a cancel, so both ways of
		// ending are exercised.
		device.hold(screen.findViewById(R.id.btn_wind_plus), 0x25, 0xA5);
		device.release(screen.findViewById(R.id.btn_wind_plus));
		device.hold(screen.findViewById(R.id.btn_wind_plus), 0x25, 0xA5);
		device.release(screen.findViewById(R.id.btn_wind_plus), MotionEvent.ACTION_CANCEL);

		View ring = screen.findViewById(R.id.circularSeekBar1);
		// right of the centre: a quarter of the ring
		TestDevice.drag(ring, ring.getWidth() - 10, ring.getHeight() / 2f);
		// The touch is level with the centre, so atan2 gives exactly 90 degrees, with no rounding
		// of the angle.
		device.expect(0x20, 64);

		// Only the down half of the back key is sent, and the screen is already finishing after
		// it.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void mode2SendsItsCodesLightsTheRadioWhileOnOffIsHeld() throws Exception {
		ControllerMode2Activity screen = device.open(2);
		expectClicks(screen.getWindow().getDecorView(), new int[] { R.id.btn_little_sun, R.id.btn_3ring,
				R.id.btn_sun, R.id.btn_on_off, R.id.btn_light }, new int[] { 0x11, 0x12, 0x13, 0x14, 0x15 });
		RadioButton radio = (RadioButton) screen.findViewById(R.id.rd_on_off);
		View onOff = screen.findViewById(R.id.btn_on_off);
		// rd_on_off is checked only while btn_on_off is held; holding btn_light leaves it clear.
		device.hold(onOff, 0x14, 0x94);
		assertTrue(radio.isChecked());
		device.release(onOff);
		assertFalse(radio.isChecked());
		device.hold(screen.findViewById(R.id.btn_light), 0x15, 0x95);
		assertFalse(radio.isChecked());
		device.release(screen.findViewById(R.id.btn_light));

		View ring = screen.findViewById(R.id.circularSeekBar1);
		// below the centre: half the ring
		TestDevice.drag(ring, ring.getWidth() / 2f, ring.getHeight() - 10);
		// The touch (w / 2, h - 10) is straight below the centre, where atan2(0, negative) is 180
		// degrees.
		device.expect(0x10, 128);
	}

	@Test
	public void mode3SendsItsCodesSwapsTheRingAndLightsTheLabel() throws Exception {
		ControllerMode3Activity screen = device.open(3);
		expectClicks(screen.getWindow().getDecorView(), new int[] { R.id.btn_on, R.id.btn_off, R.id.btn_up,
				R.id.btn_down, R.id.btn_left, R.id.btn_right, R.id.btn_1on, R.id.btn_1off, R.id.btn_2on,
				R.id.btn_2off, R.id.btn_3on, R.id.btn_3off, R.id.btn_4on, R.id.btn_4off },
				new int[] { 0x35, 0x39, 0x3c, 0x34, 0x3e, 0x3f, 0x38, 0x3b, 0x3d, 0x33, 0x37, 0x3a, 0x32, 0x36 });
		// Each arrow swaps img_bg to its own picture while down and back to button_ring_bg on up;
		// the pictures are told apart by the resource id that the shadow recorded.
		ImageView ring = (ImageView) screen.findViewById(R.id.img_bg);
		int[] arrows = { R.id.btn_up, R.id.btn_down, R.id.btn_left, R.id.btn_right };
		int[] pictures = { R.drawable.button_ring_u_bg, R.drawable.button_ring_d_bg,
				R.drawable.button_ring_l_bg, R.drawable.button_ring_r_bg };
		for (int i = 0; i < arrows.length; i++) {
			View arrow = screen.findViewById(arrows[i]);
			TestDevice.touch(arrow, MotionEvent.ACTION_DOWN, 1, 1);
			assertEquals(pictures[i], shadowOf(ring.getDrawable()).getCreatedFromResId());
			TestDevice.touch(arrow, MotionEvent.ACTION_UP, 1, 1);
			assertEquals(R.drawable.button_ring_bg, shadowOf(ring.getDrawable()).getCreatedFromResId());
			// Runs whatever is queued on the main looper before the next device.receive.
			shadowOf(Looper.getMainLooper()).idle();
			device.receive();
		}
		device.hold(screen.findViewById(R.id.btn_up), 0x3c, 0xbc);
		device.release(screen.findViewById(R.id.btn_up));
		device.hold(screen.findViewById(R.id.btn_up), 0x3c, 0xbc);
		device.release(screen.findViewById(R.id.btn_up), MotionEvent.ACTION_CANCEL);
		// A cancelled hold also restores the plain ring.
		assertEquals(R.drawable.button_ring_bg, shadowOf(ring.getDrawable()).getCreatedFromResId());

		Button label = (Button) screen.findViewById(R.id.btn_2);
		View on = screen.findViewById(R.id.btn_2on);
		// Touching btn_2on turns only its own label, btn_2, blue; btn_1 stays black, and the up
		// restores black.
		TestDevice.touch(on, MotionEvent.ACTION_DOWN, 1, 1);
		assertEquals(Color.BLUE, label.getCurrentTextColor());
		assertEquals(Color.BLACK, ((Button) screen.findViewById(R.id.btn_1)).getCurrentTextColor());
		TestDevice.touch(on, MotionEvent.ACTION_UP, 1, 1);
		assertEquals(Color.BLACK, label.getCurrentTextColor());
		shadowOf(Looper.getMainLooper()).idle();
		device.receive();

		// closing the screen ends a hold
		device.hold(screen.findViewById(R.id.btn_1on), 0x38, 0xb8);
		// The screen is destroyed while btn_1on is still down; no up or cancel is ever sent.
		new Instrumentation().callActivityOnDestroy(screen);
		device.expectSilence();
	}

	/** Renames the label through the popup: confirm sets it, cancel leaves it. */
	private void rename(Activity screen, int labelId, String name, String key) {
		Button label = (Button) screen.findViewById(labelId);
		String before = label.getText().toString();
		label.performClick();
		// The popup that the label's click has just opened.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		((EditText) popup.getContentView().findViewById(R.id.et_device_name)).setText("Cancelled");
		popup.getContentView().findViewById(R.id.btn_cancel).performClick();
		assertFalse(popup.isShowing());
		assertEquals(before, label.getText().toString());

		label.performClick();
		popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		EditText name_edit = (EditText) popup.getContentView().findViewById(R.id.et_device_name);
		// The second popup starts from the label's current text, not from the text typed before
		// the cancel.
		assertEquals(before, name_edit.getText().toString());
		name_edit.setText(name);
		popup.getContentView().findViewById(R.id.btn_confirm).performClick();
		assertFalse(popup.isShowing());
		assertEquals(name, label.getText().toString());
		// Saved under "modeM_N", the key that DeviceManageActivity.openDevice reads for slot
		// labels.
		assertEquals(name, TestDevice.settings().getString(key, null));
	}

	@Test
	public void mode3RenamesItsLabels() throws Exception {
		ControllerMode3Activity screen = device.open(3);
		rename(screen, R.id.btn_1, "Kitchen", "mode3_1");
		rename(screen, R.id.btn_4, "Porch", "mode3_4");
		// A new screen, so its labels come from the settings: btn_1 shows the saved name, and
		// btn_2, never renamed, shows the default "Channel 2".
		screen = device.open(3);
		assertEquals("Kitchen", ((Button) screen.findViewById(R.id.btn_1)).getText().toString());
		assertEquals("Channel 2", ((Button) screen.findViewById(R.id.btn_2)).getText().toString());
	}

	@Test
	public void mode4SendsItsCodesAndLightsWhatIsHeld() throws Exception {
		ControllerMode4Activity screen = device.open(4);
		// These codes are decimal, 65 to 77; btn_on and btn_on1 share 66, btn_off and btn_off1
		// share 65, and each minus or plus pair shares one code.
		expectClicks(screen.getWindow().getDecorView(), new int[] { R.id.btn_on, R.id.btn_off, R.id.btn_on1,
				R.id.btn_off1, R.id.btn_s_minus, R.id.btn_s_minus2, R.id.btn_s_plus, R.id.btn_s_plus2,
				R.id.btn_1on, R.id.btn_1off, R.id.btn_2on, R.id.btn_2off, R.id.btn_3on, R.id.btn_3off,
				R.id.btn_4on, R.id.btn_4off, R.id.btn_m },
				new int[] { 66, 65, 66, 65, 67, 67, 68, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77 });
		View m = screen.findViewById(R.id.btn_m);
		RadioButton radio = (RadioButton) screen.findViewById(R.id.rd_m);
		// btn_m is the one button whose held code equals its click code. rd_m is checked while
		// btn_m is held and cleared by an up or a cancel.
		device.hold(m, 77, 77);
		assertTrue(radio.isChecked());
		device.release(m);
		assertFalse(radio.isChecked());
		device.hold(m, 77, 77);
		device.release(m, MotionEvent.ACTION_CANCEL);
		assertFalse(radio.isChecked());

		View minus = screen.findViewById(R.id.img_bg_minus);
		View plus = screen.findViewById(R.id.img_bg_plus);
		// Both highlight images start invisible, and a hold shows only its own side: 67 + 0x80 =
		// 0xC3 for minus, 68 + 0x80 = 0xC4 for plus.
		assertEquals(View.INVISIBLE, minus.getVisibility());
		device.hold(screen.findViewById(R.id.btn_s_minus2), 67, 0xC3);
		assertEquals(View.VISIBLE, minus.getVisibility());
		assertEquals(View.INVISIBLE, plus.getVisibility());
		device.release(screen.findViewById(R.id.btn_s_minus2));
		assertEquals(View.INVISIBLE, minus.getVisibility());
		device.hold(screen.findViewById(R.id.btn_s_plus), 68, 0xC4);
		assertEquals(View.VISIBLE, plus.getVisibility());
		device.release(screen.findViewById(R.id.btn_s_plus));
		assertEquals(View.INVISIBLE, plus.getVisibility());

		// Holding btn_3off turns the label btn_3 blue; its held code is 74 + 0x80 = 0xCA.
		device.hold(screen.findViewById(R.id.btn_3off), 74, 0xCA);
		assertEquals(Color.BLUE, ((Button) screen.findViewById(R.id.btn_3)).getCurrentTextColor());
		device.release(screen.findViewById(R.id.btn_3off));
		assertEquals(Color.BLACK, ((Button) screen.findViewById(R.id.btn_3)).getCurrentTextColor());
	}

	@Test
	public void mode4SeekBarsSendTheirCommands() throws Exception {
		ControllerMode4Activity screen = device.open(4);
		View ring = screen.findViewById(R.id.circularSeekBar1);
		// Right of the centre: 90 degrees, expected as 64.
		TestDevice.drag(ring, ring.getWidth() - 10, ring.getHeight() / 2f);
		device.expect(64, 64);

		View arc = screen.findViewById(R.id.arcSeekBar1);
		// straight below the centre: the middle of the arc, progress 16 of 31
		TestDevice.drag(arc, arc.getWidth() / 2f, arc.getHeight() - 5);
		// The value sent is 31 minus the arc's progress, while the colour bar's private progress,
		// read by reflection, holds the 16 itself.
		device.expect(78, 31 - 16);
		Field colour = ColorArcSeekBar.class.getDeclaredField("progress");
		colour.setAccessible(true);
		assertEquals(16, colour.getInt(screen.findViewById(R.id.colorArcSeekBar1)));
		// after a drag that left the progress as it was, a progress set from outside moves the marker
		((ArcSeekBar) arc).setProgress(31);
		// Full progress puts the angle at 150, the end of a 150-degree sweep, and sends 31 - 31 =
		// 0.
		assertEquals(150, ((ArcSeekBar) arc).getAngle());
		device.expect(78, 0);
		// a bar with no listeners, its colours set, takes a drag
		ArcSeekBar bare = new ArcSeekBar(screen);
		bare.setProgressColor(Color.RED);
		// Built in code and never attached, so it is measured and laid out by hand to 400 by 300
		// before the drag.
		bare.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY));
		bare.layout(0, 0, 400, 300);
		// (200, 295) is 5 pixels above the bottom centre, straight below the centre like the
		// earlier arc drag.
		TestDevice.drag(bare, 200, 295);
		assertEquals(50, bare.getProgress());

		View seekArc = screen.findViewById(R.id.seekArc);
		// the arc runs from 210 over 300 degrees: the top is its middle, the right 240 degrees in
		TestDevice.drag(seekArc, seekArc.getWidth() / 2f, 5);
		// 31 * 150 / 300 = 15.5 rounds to 16; the right, 31 * 240 / 300 = 24.8, rounds to 25.
		device.expect(78, 16);
		TestDevice.drag(seekArc, seekArc.getWidth() - 5, seekArc.getHeight() / 2f);
		device.expect(78, 25);
		// the gap at the bottom moves nothing
		TestDevice.drag(seekArc, seekArc.getWidth() / 2f, seekArc.getHeight() - 5);
		device.expectSilence();
	}

	@Test
	public void mode4OpensWithoutADevice() throws Exception {
		// Built with no Intent extra, so the screen has no device, and clicking On produces
		// nothing.
		ControllerMode4Activity screen = Robolectric.buildActivity(ControllerMode4Activity.class).setup().get();
		screen.findViewById(R.id.btn_on).performClick();
		device.expectSilence();
	}

	@Test
	public void mode4RenamedLabelsShowWhenReopened() throws Exception {
		ControllerMode4Activity screen = device.open(4);
		// Before any rename a slot shows "Channel N"; renaming btn_2 leaves btn_1 at its default.
		assertEquals("Channel 2", ((Button) screen.findViewById(R.id.btn_2)).getText().toString());
		rename(screen, R.id.btn_2, "Garden", "mode4_2");
		screen = device.open(4);
		assertEquals("Garden", ((Button) screen.findViewById(R.id.btn_2)).getText().toString());
		assertEquals("Channel 1", ((Button) screen.findViewById(R.id.btn_1)).getText().toString());
	}

	/** The picture that the sun image shows, told by its colour. */
	private static int sunColour(Activity screen) {
		// Reads the centre pixel; the cast assumes the image holds a BitmapDrawable.
		Bitmap bitmap = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.imageView1)).getDrawable()).getBitmap();
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	private void expectSunScreen(Activity screen, int base) throws Exception {
		// Click codes run from base + 1 to base + 5 in the order sun3, on, sun1, sun2, off.
		expectClicks(screen.getWindow().getDecorView(), new int[] { R.id.btn_sun3, R.id.btn_on,
				R.id.btn_sun1, R.id.btn_sun2, R.id.btn_off }, new int[] { base + 1, base + 2, base + 3, base + 4, base + 5 });
		int idle = sunColour(screen);
		int[] suns = { R.id.btn_sun1, R.id.btn_sun2, R.id.btn_sun3 };
		int[] colours = { Color.rgb(250, 220, 40), Color.rgb(250, 150, 30), Color.rgb(230, 50, 30) };
		for (int i = 0; i < suns.length; i++) {
			// The held codes follow those clicks: i = 0 gives base + 3 (sun1), i = 1 gives base +
			// 4 (sun2), and i = 2 gives base + 1 (sun3), each with 0x80 added for the held code.
			device.hold(screen.findViewById(suns[i]), base + 3 + (i == 2 ? -2 : i), 0x80 + base + 3 + (i == 2 ? -2 : i));
			assertEquals(colours[i], sunColour(screen));
			device.release(screen.findViewById(suns[i]));
			// After each release the image is the grey picture again, the same one captured as
			// idle before any hold.
			assertEquals(Color.rgb(90, 90, 90), sunColour(screen));
		}
		assertEquals(Color.rgb(90, 90, 90), idle);
		View ring = screen.findViewById(R.id.circularSeekBar1);
		// (10, h / 2) is left of the centre: atan2 gives -90, which becomes 270, three quarters of
		// the ring.
		TestDevice.drag(ring, 10, ring.getHeight() / 2f);
		device.expect(base, 191);
	}

	@Test
	public void mode5SendsItsCodesAndShowsTheSunHeld() throws Exception {
		ControllerMode5Activity screen = device.open(5);
		expectSunScreen(screen, 0x50);
		// Mode 5 also checks that a cancel ends a hold of btn_on: 0x52 + 0x80 = 0xD2.
		device.hold(screen.findViewById(R.id.btn_on), 0x52, 0xD2);
		device.release(screen.findViewById(R.id.btn_on), MotionEvent.ACTION_CANCEL);
	}

	@Test
	public void mode6SendsItsCodesAndShowsTheSunHeld() throws Exception {
		// Mode 6 uses the same layout of codes, offset by 0x60.
		expectSunScreen(device.open(6), 0x60);
	}
}
