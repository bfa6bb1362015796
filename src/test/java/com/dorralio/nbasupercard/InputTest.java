/*
 * Sends touch, key, gamepad, joystick, soft-keyboard, text and accelerometer input into the game
 * activity and its CDSurfaceView. It then compares, in order, the engine calls recorded as
 * formatted strings. setUp builds the activity with activity contexts tied to a display. tearDown
 * clears that property so later tests don't inherit it. key, stick and joystick build events with
 * fixed times, so the expected strings stay the same from run to run.
 */
package com.dorralio.nbasupercard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.text.InputType;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

// Jobs 2-4: touch, keys, gamepad and sticks; text entry and the soft keyboard; the accelerometer.
@RunWith(RobolectricTestRunner.class)
public class InputTest {
	private StaticLibLoader game;
	private CDSurfaceView view;

	// As on a device, the game activity's context is tied to a display (the sensor path reads its rotation).
	@Before
	public void setUp() {
		Engine.describeDevice();
		System.setProperty("robolectric.createActivityContexts", "true");
		game = Robolectric.buildActivity(StaticLibLoader.class).setup().get();
		view = (CDSurfaceView) game.getCurrentView();
	}

	@After
	public void tearDown() {
		System.clearProperty("robolectric.createActivityContexts");
	}

	/**
	 * Down time 0, event time 9, no repeat, meta state, device or scan code, and the given source.
	 */
	private static KeyEvent key(int action, int code, int source) {
		return new KeyEvent(0, 9, action, code, 0, 0, 0, 0, 0, source);
	}

	/**
	 * Only X, Y and Z are set. Every other axis stays 0.
	 */
	private static MotionEvent stick(float x, float y, float z) {
		MotionEvent.PointerCoords axes = new MotionEvent.PointerCoords();
		axes.setAxisValue(MotionEvent.AXIS_X, x);
		axes.setAxisValue(MotionEvent.AXIS_Y, y);
		axes.setAxisValue(MotionEvent.AXIS_Z, z);
		return joystick(axes);
	}

	/**
	 * A single pointer with scale 1 and a joystick source, so the event is read as stick or
	 * gamepad motion.
	 */
	private static MotionEvent joystick(MotionEvent.PointerCoords axes) {
		return MotionEvent.obtain(0, 9, MotionEvent.ACTION_MOVE, 1,
				new MotionEvent.PointerProperties[] {new MotionEvent.PointerProperties()},
				new MotionEvent.PointerCoords[] {axes}, 0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_JOYSTICK, 0);
	}

	@Test
	public void touchKeysGamepadAndSticksReachTheEngine() {
		game.dispatchTouchEvent(MotionEvent.obtain(0, 5, MotionEvent.ACTION_DOWN, 10f, 20f, 0));
		game.onBackPressed();
		view.dispatchKeyEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER, InputDevice.SOURCE_KEYBOARD));
		view.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, InputDevice.SOURCE_GAMEPAD));
		view.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_Y, InputDevice.SOURCE_GAMEPAD));
		view.dispatchKeyEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A, InputDevice.SOURCE_GAMEPAD));
		view.dispatchGenericMotionEvent(stick(0.5f, -0.25f, 1f));

		// The first three calls are the launch steps (onCreate, onStart, onResume), which subList
		// skips. BACK arrives as key 4, and Enter up carries character 10. The button mask holds
		// what is down: A gives 1, A with Y gives 9, and releasing A leaves 8.
		List<String> calls = Engine.calls();
		assertEquals(List.of("onTouchEvent(0, 0, 0, 0, 1, 10, 20, 5, true, 0, 0)",
				"onKeyEvent(0, 0, 4, 0, 0, 0, 0, 0, null, 0)", "onKeyEvent(1, 1, 66, 0, 0, 0, 0, 10, null, 9)",
				"onGamepadButtonEvent(1)", "onGamepadButtonEvent(9)", "onGamepadButtonEvent(8)",
				"onJoystickEvent(0.5, -0.25, 1, 0)"), calls.subList(3, calls.size()));
	}

	// With the keyboard hidden the game view holds no focus, so keys and sticks reach the activity,
	// which hands them on; BACK still reaches the engine once, through onBackPressed.
	@Test
	public void gamepadSticksAndBackReachTheEngineOnceAfterTheKeyboardIsHidden() {
		// Hiding the keyboard takes focus from the game view, and Engine.idle runs that posted
		// work before any keys are sent.
		game.controlSoftKeyboard(false, 0, 0);
		Engine.idle();
		game.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_B, InputDevice.SOURCE_GAMEPAD));
		game.dispatchKeyEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_B, InputDevice.SOURCE_GAMEPAD));
		game.dispatchGenericMotionEvent(stick(0.5f, -0.25f, 0f));
		game.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, InputDevice.SOURCE_KEYBOARD));
		game.dispatchKeyEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK, InputDevice.SOURCE_KEYBOARD));

		// B alone sets mask 2, and its release clears it to 0, each reported once.
		assertEquals(List.of("onGamepadButtonEvent(2)", "onGamepadButtonEvent(0)"), Engine.calls("onGamepadButtonEvent"));
		assertEquals(List.of("onJoystickEvent(0.5, -0.25, 0, 0)"), Engine.calls("onJoystickEvent"));
		// Both BACK events through dispatchKeyEvent give a single onKeyEvent, the same call
		// onBackPressed makes.
		assertEquals(List.of("onKeyEvent(0, 0, 4, 0, 0, 0, 0, 0, null, 0)"), Engine.calls("onKeyEvent"));
	}

	// A stick, a trigger and the d-pad that change in one event all reach the engine.
	@Test
	public void everyGamepadGroupThatChangesInOneEventIsReported() {
		// X, the right trigger and hat X change together, so one event reports a stick group and a
		// button group.
		MotionEvent.PointerCoords axes = new MotionEvent.PointerCoords();
		axes.setAxisValue(MotionEvent.AXIS_X, 0.5f);
		axes.setAxisValue(MotionEvent.AXIS_RTRIGGER, 1f);
		axes.setAxisValue(MotionEvent.AXIS_HAT_X, 1f);
		view.dispatchGenericMotionEvent(joystick(axes));

		assertEquals(List.of("onJoystickEvent(0.5, 0, 0, 0)"), Engine.calls("onJoystickEvent"));
		// The second button call keeps the first call's bit 4096 and adds 1024, so the mask
		// accumulates within the event.
		assertEquals(List.of("onGamepadButtonEvent(4096)", "onGamepadButtonEvent(5120)"), Engine.calls("onGamepadButtonEvent"));
	}

	@Test
	public void textEntryAndTheSoftKeyboard() {
		// The number input type passed here is the one the view later puts into the EditorInfo.
		game.controlSoftKeyboard(true, 0, InputType.TYPE_CLASS_NUMBER);
		Engine.idle();
		InputMethodManager keyboard = (InputMethodManager) game.getSystemService(Context.INPUT_METHOD_SERVICE);
		assertTrue(shadowOf(keyboard).isSoftInputVisible());
		assertTrue(view.hasFocus());
		EditorInfo field = new EditorInfo();
		// Committing "42" reports the whole text and its length, 2.
		view.onCreateInputConnection(field).commitText("42", 1);
		assertEquals(InputType.TYPE_CLASS_NUMBER, field.inputType);
		assertEquals("onTextChanged(42, 2)", Engine.last("onTextChanged"));

		// The selection of 7 lies past the 3-character text, and 3 is what is reported.
		view.updateTextAndSelection("Ann", 7);
		assertEquals("onTextChanged(Ann, 3)", Engine.last("onTextChanged"));

		game.controlSoftKeyboard(false, 0, 0);
		Engine.idle();
		// Hiding the keyboard hands the InputMethodManager result to the engine through
		// deliverLong under 31.
		assertEquals(List.of("deliverLong(31, " + InputMethodManager.RESULT_HIDDEN + ")"), Engine.calls("deliverLong"));
	}

	@Test
	public void accelerometerEventsReachTheEngineWhileEnabled() {
		SensorManager sensors = (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager shadowSensors = shadowOf(sensors);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowSensors.addSensor(accelerometer);

		// Events reach the engine only between this registration and disableAccelerometer. That is
		// why the event at 456 is not recorded, and the one at 123 arrives with its values 1, 2
		// and 9.5.
		game.createAccelerometerInstance(false);
		shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setTimestamp(123L).setValues(new float[] {1f, 2f, 9.5f}).build());
		game.disableAccelerometer();
		shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setTimestamp(456L).setValues(new float[] {0f, 0f, 0f}).build());

		assertEquals(List.of("onSensorChanged(1, 123, 1, 2, 9.5, 0)"), Engine.calls("onSensorChanged"));
	}

	// A dead (accent) key combines with the next key only; later keys reach the engine as typed.
	@Test
	public void deadKeyAppliesToTheNextKeyOnly() {
		// Robolectric's key map has no accent keys, so the accent a dead key leaves is set as it would be.
		ReflectionHelpers.setField(view, "deadKey", (int) '\u00b4');
		// The first Enter is combined with the stored accent and carries character 0. The second
		// carries its usual 10, so the accent was used only once.
		view.dispatchKeyEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER, InputDevice.SOURCE_KEYBOARD));
		view.dispatchKeyEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER, InputDevice.SOURCE_KEYBOARD));

		List<String> enter = Engine.calls("onKeyEvent");
		assertEquals(List.of("onKeyEvent(1, 1, 66, 0, 0, 0, 0, 0, null, 9)",
				"onKeyEvent(1, 1, 66, 0, 0, 0, 0, 10, null, 9)"), enter);
	}

	// Only a gamepad source makes A/B/X/Y and d-pad releases gamepad buttons, as for presses.
	@Test
	public void keyboardKeyUpsAreNoGamepadReleases() {
		// A keyboard A gives text "a" but no gamepad mask. A d-pad release from SOURCE_DPAD gives
		// none either.
		view.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A, InputDevice.SOURCE_KEYBOARD));
		view.dispatchKeyEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A, InputDevice.SOURCE_KEYBOARD));
		view.dispatchKeyEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT, InputDevice.SOURCE_DPAD));

		assertEquals(List.of(), Engine.calls("onGamepadButtonEvent"));
		assertEquals("onTextChanged(a, 1)", Engine.last("onTextChanged"));
	}

	@Test
	public void passwordModeGivesTheKeyboardATextPasswordField() {
		// Password mode must be set before onCreateInputConnection, which fills the field's input
		// type.
		view.enablePasswordMode();
		EditorInfo field = new EditorInfo();
		view.onCreateInputConnection(field);

		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, field.inputType);
	}
}
