package com.rennorix.testkey;

import static org.junit.Assert.assertEquals;

import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.hardware.input.InputManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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
    static final int PAD_ID = 7;

    /** Attaches a gamepad input device, then starts the activity. */
    static ActivityController<MainActivity> startWithPad() {
        InputManager im = RuntimeEnvironment.getApplication().getSystemService(InputManager.class);
        shadowOf(im).addInputDevice(new InputDevice.Builder().setId(PAD_ID).setName("Test Pad")
                .setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK).build());
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    static void key(MainActivity a, int code, boolean down) {
        a.dispatchKeyEvent(new KeyEvent(down ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, code));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One motion event from the pad with the given axis and value pairs; other axes are 0. */
    static void axes(MainActivity a, float... axisValue) {
        axes(a, MotionEvent.ACTION_MOVE, PAD_ID, axisValue);
    }

    static void axes(MainActivity a, int action, int deviceId, float... axisValue) {
        try { Thread.sleep(3); } catch (InterruptedException e) { throw new AssertionError(e); }
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
        for (int i = 0; i < axisValue.length; i += 2) coords[0].setAxisValue((int) axisValue[i], axisValue[i + 1]);
        long now = SystemClock.uptimeMillis();
        MotionEvent ev = MotionEvent.obtain(now, now, action, 1, props, coords, 0, 0,
                1, 1, deviceId, 0, InputDevice.SOURCE_JOYSTICK, 0);
        shadowOf(ev).setDevice(InputDevice.getDevice(deviceId));
        a.dispatchGenericMotionEvent(ev);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void rotate(ActivityController<MainActivity> c, String qualifier) {
        RuntimeEnvironment.setQualifiers(qualifier);
        c.configurationChange();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View view(MainActivity a, String name) {
        return a.findViewById(a.getResources().getIdentifier(name, "id", a.getPackageName()));
    }

    static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Each resting key stands at its fractions of the window less its pressed image's size. */
    static void assertKeysAt(MainActivity a, double[][] fractions) {
        Rect frame = new Rect();
        a.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        for (int i = 0; i < fractions.length; i++) {
            View key = view(a, "KEY_B" + i);
            View pressed = view(a, "KEY_" + i);
            assertEquals("left of key " + i, (int) ((frame.width() - pressed.getWidth()) * fractions[i][0]), key.getLeft());
            assertEquals("top of key " + i, (int) ((frame.height() - pressed.getHeight()) * fractions[i][1]), key.getTop());
        }
    }

    static void assertStickAt(MainActivity a, float left, float top) {
        Rect frame = new Rect();
        a.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        View bg = a.findViewById(R.id.bgJoystick);
        assertEquals((int) ((frame.width() - bg.getWidth()) * left), bg.getLeft());
        assertEquals((int) ((frame.height() - bg.getHeight()) * top), bg.getTop());
    }

    @Test
    public void startShowsNotConnectedAndPlacesKeys() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("RENNORIX:not connected", a.getTitle().toString());
        assertEquals("", text(a, R.id.key_check_ok));
        assertKeysAt(a, PORT);
        for (int i = 12; i <= 15; i++) assertEquals(View.VISIBLE, view(a, "KEY_" + i).getVisibility());
    }

    @Test
    public void rotationRePlacesKeysInTheSameActivityAndKeepsTheCount() {
        ActivityController<MainActivity> c = startWithPad();
        MainActivity a = c.get();
        key(a, KeyEvent.KEYCODE_BUTTON_A, true);
        key(a, KeyEvent.KEYCODE_BUTTON_A, false);
        key(a, KeyEvent.KEYCODE_BUTTON_THUMBL, true);
        rotate(c, "+land");
        assertSame(a, c.get());
        assertKeysAt(a, LAND);
        assertStickAt(a, MainActivity.Land_LEFT_JK_LPOS, MainActivity.Land_LEFT_JK_TPOS);
        assertEquals("Checked:1/30", text(a, R.id.key_check_ok));
        assertEquals(View.VISIBLE, view(a, "KEY_16").getVisibility());
        Rect frame = new Rect();
        a.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        View rt = view(a, "KEY_13");
        assertEquals((int) ((frame.width() - rt.getWidth()) * 0.87), rt.getLeft());
        rotate(c, "+port");
        assertKeysAt(a, PORT);
        assertStickAt(a, MainActivity.LEFT_JK_LPOS, MainActivity.LEFT_JK_TPOS);
    }

    @Test
    public void hatShowsTheDirectionPressed() {
        MainActivity a = startWithPad().get();
        float[][] pushes = {{MotionEvent.AXIS_HAT_X, -1}, {MotionEvent.AXIS_HAT_Y, 1}, {MotionEvent.AXIS_HAT_Y, -1}};
        String[] shown = {"BUTTON_LEFT \nCode：21", "BUTTON_DOWN \nCode：20", "BUTTON_UP \nCode：19"};
        for (int i = 0; i < 3; i++) {
            axes(a, pushes[i]);
            assertEquals("Key：" + shown[i], text(a, R.id.KeyTextView));
        }
    }
}
