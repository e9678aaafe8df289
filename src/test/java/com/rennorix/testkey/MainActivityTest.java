/*
 * Runs MainActivity under Robolectric, drives it with key events, joystick motion events and
 * input-device changes, and reads back the title, the check counter, key image visibility and view
 * positions. Most tests register a pad with the shadow input manager before setup() so the
 * activity finds it on start. A device added afterwards must also be announced through
 * tellListeners. Each event helper idles the main looper so work the activity posts is done before
 * the next assertion.
 */
package com.rennorix.testkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.hardware.input.InputManager;
import android.hardware.input.InputManagerGlobal;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** port_key_init's fractions for KEY_B0 to KEY_B11. */
    static final double[][] PORT = {{0.18, 0.43}, {0.26, 0.475}, {0.18, 0.52}, {0.1, 0.475},
            {0.72, 0.41}, {0.80, 0.365}, {0.64, 0.365}, {0.72, 0.32}, {0.3, 0.422}, {0.62, 0.422},
            {0.18, 0.25}, {0.75, 0.25}};
    /** land_key_init's fractions for KEY_B0 to KEY_B11. */
    static final double[][] LAND = {{0.27, 0.4}, {0.31, 0.48}, {0.27, 0.56}, {0.23, 0.48},
            {0.65, 0.24}, {0.69, 0.16}, {0.61, 0.16}, {0.65, 0.08}, {0.38, 0.31}, {0.571, 0.31},
            {0.22, 0.00001}, {0.73, 0.00001}};
    /**
     * Input device ids. They are passed to addDevice and used as the deviceId of motion events.
     */
    static final int PAD = 7, KEYBOARD = 8;
    /**
     * Axis constants are held as floats so they can share one float varargs array with their
     * values; motion casts them back to int.
     */
    static final float X = MotionEvent.AXIS_X, Y = MotionEvent.AXIS_Y, Z = MotionEvent.AXIS_Z,
            RZ = MotionEvent.AXIS_RZ, LT = MotionEvent.AXIS_LTRIGGER, RT = MotionEvent.AXIS_RTRIGGER,
            HAT_X = MotionEvent.AXIS_HAT_X, HAT_Y = MotionEvent.AXIS_HAT_Y;

    /**
     * Kept so rotate and pause/resume act on the same activity that setup built.
     */
    ActivityController<MainActivity> controller;
    MainActivity a;

    static InputManager inputManager() {
        return RuntimeEnvironment.getApplication().getSystemService(InputManager.class);
    }

    /**
     * Only registers the device with the shadow input manager. Tests that add one after start
     * follow this with tellListeners so the activity hears of it.
     */
    static void addDevice(int id, String name, int sources) {
        shadowOf(inputManager()).addInputDevice(
                new InputDevice.Builder().setId(id).setName(name).setSources(sources).build());
    }

    /** Pairs a device whose name, as on Android 12+, needs the granted connect permission. */
    static void bond(String name) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName(name);
        // With this flag set, reading the device name throws a SecurityException unless
        // BLUETOOTH_CONNECT is granted. The grant below lets it be read, and a test can deny the
        // permission again to keep the pair unreadable.
        shadowOf(device).setShouldThrowSecurityExceptions(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
    }

    void start() {
        // setup() runs create, start, resume and makes the activity visible, so the activity's
        // start-up device check has happened before any assertion.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        a = controller.get();
    }

    void startWithPad() {
        // Added before start so the activity sees it as connected without any listener call.
        addDevice(PAD, "Test Pad", InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK);
        start();
    }

    static void idle() {
        // Runs the tasks posted to the main looper, which Robolectric otherwise leaves pending.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Calls each InputDeviceListener registered with the input manager, as the system does. */
    static void tellListeners(boolean added, int id) {
        // InputManagerGlobal keeps one delegate per registered listener, and each delegate holds
        // the app's listener in mListener. The listeners are called directly here, and idle then
        // runs whatever they post.
        List<?> delegates = ReflectionHelpers.getField(InputManagerGlobal.getInstance(), "mInputDeviceListeners");
        for (Object delegate : delegates) {
            InputManager.InputDeviceListener listener = ReflectionHelpers.getField(delegate, "mListener");
            if (added) listener.onInputDeviceAdded(id); else listener.onInputDeviceRemoved(id);
        }
        idle();
    }

    void key(int code, boolean down) {
        a.dispatchKeyEvent(new KeyEvent(down ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, code));
        idle();
    }

    /**
     * Each code gets a down then an up, in order, so repeating a code tests that a second full
     * press is not counted twice.
     */
    void press(int... codes) {
        for (int code : codes) {
            key(code, true);
            key(code, false);
        }
    }

    /** One ACTION_MOVE from the pad with the given axis and value pairs; other axes are 0. */
    void axes(float... axisValue) {
        // With no arguments every axis is 0. Tests use this to return a hat, stick or trigger to
        // rest, which is when returns are counted.
        motion(MotionEvent.ACTION_MOVE, PAD, axisValue);
    }

    void motion(int action, int deviceId, float... axisValue) {
        // onGenericMotionEvent drops an event that comes within EVENT_INTERVAL of the last one.
        try { Thread.sleep(3); } catch (InterruptedException e) { throw new AssertionError(e); }
        // Axis values go in as (axis, value) pairs; an odd count runs past the end of the array.
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
        for (int i = 0; i < axisValue.length; i += 2) coords[0].setAxisValue((int) axisValue[i], axisValue[i + 1]);
        long now = SystemClock.uptimeMillis();
        // The arguments are one pointer, no meta or button state, precision 1 on both axes, the
        // given device id, no edge flags, SOURCE_JOYSTICK and no flags. The source is always
        // joystick, so only the attached device tells a keyboard event from a pad event.
        MotionEvent event = MotionEvent.obtain(now, now, action, 1, props, coords, 0, 0, 1, 1, deviceId, 0,
                InputDevice.SOURCE_JOYSTICK, 0);
        // Ties the event to the device registered under this id, so the activity can read that
        // device's sources.
        shadowOf(event).setDevice(InputDevice.getDevice(deviceId));
        a.dispatchGenericMotionEvent(event);
        idle();
    }

    void rotate(String qualifier) {
        RuntimeEnvironment.setQualifiers(qualifier);
        // configurationChange recreates the activity unless it declares it handles the change
        // itself. The assertSame in the rotation test depends on the activity handling orientation
        // itself.
        controller.configurationChange();
        idle();
    }

    View view(String name) {
        // The id is looked up by name so loops can build names like KEY_B0 or KEY_16. A misspelt
        // name gives id 0 and no view.
        return a.findViewById(a.getResources().getIdentifier(name, "id", a.getPackageName()));
    }

    String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The counter is empty while no pad is connected, reads Checked:n/30 while one is, and reads
     * All 30 checks passed at the end.
     */
    String checks() {
        return text(R.id.key_check_ok);
    }

    /** A view stands at fractions of the window less sizedBy's size, as set_curkey_bgicon places it. */
    void assertPlaced(String what, View placed, View sizedBy, double left, double top) {
        Rect frame = new Rect();
        a.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // Say the frame is 1000 px wide, the view is 100 px wide and left is 0.18. The expected
        // left is then (int) (900 * 0.18) = 162. The int cast truncates the same way, so the match
        // is exact.
        assertEquals("left of " + what, (int) ((frame.width() - sizedBy.getWidth()) * left), placed.getLeft());
        assertEquals("top of " + what, (int) ((frame.height() - sizedBy.getHeight()) * top), placed.getTop());
    }

    void assertPlaced(View v, double left, double top) {
        assertPlaced("view", v, v, left, top);
    }

    /** The right stick stands at the fractions by its full size, with its handle centred in it. */
    void assertRightStickAt(double left, double top) {
        View bg = a.findViewById(R.id.bgJoystick2), handle = a.findViewById(R.id.handleJoystick2);
        assertPlaced("right stick", bg, bg, left, top);
        // The handle is centred in the background: a 200 px background at left 50 with an 80 px
        // handle puts the handle at 50 + 60 = 110.
        assertEquals(bg.getLeft() + (bg.getWidth() - handle.getWidth()) / 2, handle.getLeft());
        assertEquals(bg.getTop() + (bg.getHeight() - handle.getHeight()) / 2, handle.getTop());
    }

    void assertKeysAt(double[][] fractions) {
        for (int i = 0; i < fractions.length; i++) {
            // Row i of the fractions gives the place of KEY_Bi.
            assertPlaced(view("KEY_B" + i), fractions[i][0], fractions[i][1]);
        }
    }

    @Test
    public void startShowsNotConnectedAndPlacesKeys() {
        bond("Wireless Controller");
        // The first start asks for the connect permission; until it is granted the pairs stay unread.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        start();
        assertEquals("RENNORIX:not connected", a.getTitle().toString());
        assertEquals("", checks());
        assertKeysAt(PORT);
        // KEY_12 to KEY_15 stay visible while nothing is pressed, unlike the pressed-key images,
        // which are hidden.
        for (int i = 12; i <= 15; i++) assertEquals(View.VISIBLE, view("KEY_" + i).getVisibility());
    }

    @Test
    public void startShowsTheSystemLanguage() {
        Configuration system = new Configuration(Resources.getSystem().getConfiguration());
        system.setLocale(Locale.CHINA);
        // The system resources are changed, not the app's. They are what
        // LocaleHelper.getCurrentSystemLocale reads, so the title comes out in Chinese.
        Resources.getSystem().updateConfiguration(system, null);
        start();
        assertEquals("RENNORIX:未连接", a.getTitle().toString());
    }

    @Test
    public void padPresenceShowsInTitleAndProgress() {
        startWithPad();
        assertEquals("RENNORIX:Test Pad", a.getTitle().toString());
        assertEquals("Checked:0/30", checks());
    }

    @Test
    public void bondedWirelessPadFollowsDevicesAddedAndRemoved() {
        // A bonded name with Wireless in it makes the activity listen for device changes. The
        // Headset test shows no listener is registered without it.
        bond("Wireless Controller");
        start();
        addDevice(KEYBOARD, "Keys", InputDevice.SOURCE_KEYBOARD);
        tellListeners(true, KEYBOARD);
        // A keyboard is not a gamepad, so the title stays unchanged.
        assertEquals("RENNORIX:not connected", a.getTitle().toString());
        addDevice(PAD, "Test Pad", InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK);
        tellListeners(true, PAD);
        assertEquals("RENNORIX:Test Pad", a.getTitle().toString());
        assertEquals("Checked:0/30", checks());
        press(KeyEvent.KEYCODE_BUTTON_A);
        shadowOf(inputManager()).removeInputDevice(KEYBOARD);
        tellListeners(false, KEYBOARD);
        addDevice(KEYBOARD, "Keys", InputDevice.SOURCE_KEYBOARD);
        tellListeners(true, KEYBOARD);
        assertEquals("RENNORIX:Test Pad", a.getTitle().toString());
        // Removing and re-adding the keyboard keeps both the pad and the count; only a pad change
        // resets them.
        assertEquals("Checked:1/30", checks());
        shadowOf(inputManager()).removeInputDevice(PAD);
        tellListeners(false, PAD);
        assertEquals("RENNORIX:not connected", a.getTitle().toString());
        assertEquals("", checks());
        tellListeners(true, PAD);  // gone from the input manager: not a gamepad
        assertEquals("RENNORIX:not connected", a.getTitle().toString());
    }

    @Test
    public void padWithoutWirelessInItsNameRegistersNoListener() {
        bond("Headset");
        start();
        addDevice(PAD, "Test Pad", InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK);
        tellListeners(true, PAD);
        assertEquals("RENNORIX:not connected", a.getTitle().toString());
    }

    @Test
    public void buttonShowsWhileHeldAndCountsOnRelease() {
        startWithPad();
        key(KeyEvent.KEYCODE_BUTTON_A, true);
        assertEquals(View.VISIBLE, view("KEY_4").getVisibility());
        // KEYCODE_BUTTON_A is 96. The key name comes from KeyEvent.keyCodeToString.
        assertEquals("Key: BUTTON_A \nCode: 96", text(R.id.KeyTextView));
        // While a button is held, its bit in the key state mask is set.
        assertEquals(1 << MainActivity.C_KEY_A, a.get_cur_key_state());
        key(KeyEvent.KEYCODE_BUTTON_A, false);
        assertEquals(View.GONE, view("KEY_4").getVisibility());
        assertEquals("", text(R.id.KeyTextView));
        assertEquals(0, a.get_cur_key_state());
        // The count rises on release, not on press.
        assertEquals("Checked:1/30", checks());
    }

    @Test
    public void thumbButtonSwapsInThePressedHandle() {
        startWithPad();
        key(KeyEvent.KEYCODE_BUTTON_THUMBL, true);
        assertEquals(View.VISIBLE, view("KEY_16").getVisibility());
        // While THUMBL is held, the pressed image KEY_16 replaces the left handle.
        assertEquals(View.GONE, a.findViewById(R.id.handleJoystick).getVisibility());
        key(KeyEvent.KEYCODE_BUTTON_THUMBL, false);
        assertEquals(View.GONE, view("KEY_16").getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.handleJoystick).getVisibility());
        assertEquals("Checked:1/30", checks());
    }

    @Test
    public void hatShowsTheDirectionPressedAndCountsItsReturn() {
        startWithPad();
        float[][] pushes = {{HAT_X, -1}, {HAT_Y, 1}, {HAT_Y, -1}};
        // HAT_X -1 is left, HAT_Y 1 is down and HAT_Y -1 is up, shown with the DPAD codes 21, 20
        // and 19. These strings use a full-width colon, unlike the button text, so they must be
        // matched exactly.
        String[] shown = {"BUTTON_LEFT \nCode：21", "BUTTON_DOWN \nCode：20", "BUTTON_UP \nCode：19"};
        String[] pressed = {"KEY_3", "KEY_2", "KEY_0"};
        for (int i = 0; i < 3; i++) {
            axes(pushes[i]);
            assertEquals("Key：" + shown[i], text(R.id.KeyTextView));
            assertEquals(View.VISIBLE, view(pressed[i]).getVisibility());
            axes();
            assertEquals(View.GONE, view(pressed[i]).getVisibility());
            assertEquals("", text(R.id.KeyTextView));
            assertEquals("Checked:" + (i + 1) + "/30", checks());
        }
    }

    @Test
    public void stickMovesTheHandleAndCountsEndsAndReturn() {
        startWithPad();
        View handle = a.findViewById(R.id.handleJoystick);
        int height = a.findViewById(R.id.bgJoystick).getHeight();
        axes(X, 0.5f, Y, -1, Z, -0.25f);
        // Movement is applied as a translation while the layout position stays put. With a 200 px
        // background, X 0.5 shifts the handle by 200 * 0.5 / 2 = 50 and Y -1 shifts it by -100.
        assertEquals(handle.getLeft() + (int) (height * 0.5f / 2), handle.getX(), 0);
        assertEquals(handle.getTop() - height / 2, handle.getY(), 0);
        assertEquals("X+0.50", text(R.id.JoyLXPosTextView));
        assertEquals("Y-1.00", text(R.id.JoyLYPosTextView));
        assertEquals("X-0.25", text(R.id.JoyRXPosTextView));
        // Only Y, at -1, reached an end; 0.5 and -0.25 are not ends.
        assertEquals("Checked:1/30", checks());
        axes(X, -1, Y, 1, RZ, 1);  // Z back at 0 after -0.25: its return counts
        // X at -1, Y at 1, RZ at 1 and the return of Z add four, making 1 + 4 = 5.
        assertEquals("Checked:5/30", checks());
        axes();
        // The returns of X, Y and RZ to 0 add three, making 8.
        assertEquals("Checked:8/30", checks());
        assertEquals(handle.getLeft(), handle.getX(), 0);
    }

    @Test
    public void triggerFillsItsBarAndCountsPressAndRelease() {
        startWithPad();
        ImageView bar = (ImageView) view("KEY_14");
        int full = bar.getDrawable().getIntrinsicHeight();
        axes(LT, 0.25f);
        // The bar's height is its full drawable height scaled by the trigger, so 0.25 gives full /
        // 4 with integer division.
        assertEquals(full / 4, bar.getHeight());
        assertEquals("25", text(R.id.LT_txt_val));
        assertEquals("Checked:0/30", checks());
        axes(LT, 1);
        assertEquals(full, bar.getHeight());
        // A press counts only at the full value 1, not at 0.25.
        assertEquals("Checked:1/30", checks());
        axes();
        assertEquals("", text(R.id.LT_txt_val));
        assertEquals("Checked:2/30", checks());
        // BRAKE and GAS are expected to show only while both trigger axes read 0. Here both do, so
        // BRAKE and GAS fill the LT and RT values.
        axes(MotionEvent.AXIS_BRAKE, 0.5f, MotionEvent.AXIS_GAS, 0.7f);
        assertEquals("50", text(R.id.LT_txt_val));
        assertEquals("70", text(R.id.RT_txt_val));
        axes(RT, 0.3f, MotionEvent.AXIS_BRAKE, 0.5f);
        // RT is not 0, so BRAKE 0.5 is ignored and LT shows nothing.
        assertEquals("", text(R.id.LT_txt_val));
        assertEquals("30", text(R.id.RT_txt_val));
    }

    @Test
    public void digitalL2WhileTheTriggerIsHeldAddsOneLine() {
        startWithPad();
        key(KeyEvent.KEYCODE_BUTTON_L2, true);
        assertEquals("", text(R.id.KeyTextView));
        axes(LT, 0.5f);
        key(KeyEvent.KEYCODE_BUTTON_L2, true);
        key(KeyEvent.KEYCODE_BUTTON_L2, true);
        // L2 is KEYCODE_BUTTON_L2, 104. With the trigger at rest, L2 shows nothing. With the
        // trigger at 0.5, two L2 downs still add only one line.
        assertEquals("Key:BUTTON_LT \nCode: 50\nL2 = Key: 104", text(R.id.KeyTextView));
    }

    @Test
    public void thirtyDistinctChecksFinishTheTest() {
        startWithPad();
        press(KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BUTTON_B, KeyEvent.KEYCODE_BUTTON_X,
                KeyEvent.KEYCODE_BUTTON_Y, KeyEvent.KEYCODE_BUTTON_SELECT, KeyEvent.KEYCODE_BUTTON_START,
                KeyEvent.KEYCODE_BUTTON_L1, KeyEvent.KEYCODE_BUTTON_R1, KeyEvent.KEYCODE_BUTTON_THUMBL,
                KeyEvent.KEYCODE_BUTTON_THUMBR);
        for (float[] hat : new float[][] {{HAT_X, 1}, {HAT_X, -1}, {HAT_Y, 1}, {HAT_Y, -1}}) {
            axes(hat);
            axes();
        }
        axes(X, 1, Y, 1, Z, 1, RZ, 1, LT, 1, RT, 1);
        axes(X, -1, Y, -1, Z, -1, RZ, -1, LT, 1, RT, 1);
        axes(LT, 1, RT, 1);
        // Ten buttons, four hat returns, eight stick ends and two trigger presses make 24. The
        // sticks returning with the triggers still held add four, making 28.
        assertEquals("Checked:28/30", checks());
        axes();
        // Releasing both triggers adds the last two of the 30.
        assertEquals("All 30 checks passed", checks());
    }

    @Test
    public void rotationRePlacesKeysInTheSameActivityAndKeepsTheCount() {
        startWithPad();
        MainActivity before = a;
        press(KeyEvent.KEYCODE_BUTTON_A);
        // THUMBL is still held across the rotation, so its image must stay shown afterwards.
        key(KeyEvent.KEYCODE_BUTTON_THUMBL, true);
        rotate("+land");
        assertSame(before, controller.get());
        assertKeysAt(LAND);
        assertPlaced(a.findViewById(R.id.bgJoystick), MainActivity.Land_LEFT_JK_LPOS, MainActivity.Land_LEFT_JK_TPOS);
        assertRightStickAt(MainActivity.Land_RIGHT_JK_LPOS, MainActivity.Land_RIGHT_JK_TPOS);
        assertPlaced(view("KEY_13"), 0.87, 0.15);
        assertEquals("Checked:1/30", checks());
        assertEquals(View.VISIBLE, view("KEY_16").getVisibility());
        rotate("+port");
        assertKeysAt(PORT);
        assertPlaced(a.findViewById(R.id.bgJoystick), MainActivity.LEFT_JK_LPOS, MainActivity.LEFT_JK_TPOS);
        assertRightStickAt(MainActivity.RIGHT_JK_LPOS, MainActivity.RIGHT_JK_TPOS);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void dpAndPxConvertWithTheDisplayDensity() {
        start();
        // xhdpi is density 2: 10 dp is 20 px and 20 px is 10 dp.
        assertEquals(20, MainActivity.dpToPx(a, 10));
        assertEquals(10, MainActivity.pxToDp(a, 20));
    }

    @Test
    public void releaseWithoutPressAndRepeatsCountNothingMore() {
        startWithPad();
        // An up with no matching down counts nothing.
        key(KeyEvent.KEYCODE_BUTTON_B, false);
        assertEquals("Checked:0/30", checks());
        press(KeyEvent.KEYCODE_BUTTON_B, KeyEvent.KEYCODE_BUTTON_B);
        assertEquals("Checked:1/30", checks());
        axes(X, 1);
        // Reaching the same end a second time is not counted again.
        axes(X, 1);
        assertEquals("Checked:2/30", checks());
    }

    @Test
    public void motionFromANonJoystickOrNotAMoveChangesNothing() {
        startWithPad();
        addDevice(KEYBOARD, "Keys", InputDevice.SOURCE_KEYBOARD);
        motion(MotionEvent.ACTION_MOVE, KEYBOARD, X, 1, HAT_X, 1);
        motion(MotionEvent.ACTION_SCROLL, PAD, X, 1, HAT_X, 1);
        assertEquals("X+0.00", text(R.id.JoyLXPosTextView));
        assertEquals(0, a.get_cur_key_state());
        assertEquals("Checked:0/30", checks());
    }

    @Test
    public void axisRoundsToItsEndsAndOnlyAnExactCentreAfterMovingCounts() {
        startWithPad();
        axes(X, 0);
        assertEquals("Checked:0/30", checks());
        // Axis values round to two decimals. 0.996 becomes 1.00, an end, and counts; 0.01 stays
        // off centre; 0.004 becomes 0.00 and counts as the return.
        axes(X, 0.996f);
        assertEquals("Checked:1/30", checks());
        axes(X, 0.01f);
        assertEquals("Checked:1/30", checks());
        axes(X, 0.004f);
        assertEquals("Checked:2/30", checks());
    }

    @Test
    public void triggerReleaseCountsOncePerConnection() {
        startWithPad();
        axes(RT, 0.5f);
        axes();
        axes(RT, 0.5f);
        axes();
        assertEquals("Checked:1/30", checks());
        controller.pause().resume();  // onResume rechecks the devices: a connection change
        // pause and resume with the same pad still reset the count to 0.
        assertEquals("Checked:0/30", checks());
        axes(RT, 0.5f);
        axes();
        assertEquals("Checked:1/30", checks());
    }
}
