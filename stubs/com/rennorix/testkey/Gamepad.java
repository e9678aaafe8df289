/*
 * Stand-in for a Bluetooth gamepad, not a real device. It is paired under a name with "Wireless"
 * in it, attaches to the Robolectric host as an input device whose sources hold SOURCE_GAMEPAD and
 * SOURCE_JOYSTICK, and sends key and motion events to the activity as the system would. Unplugged
 * or plugged back, it tells the InputDeviceListeners that the app registered, as the system does.
 */
package com.rennorix.testkey;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.hardware.input.InputManager;
import android.hardware.input.InputManagerGlobal;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Collections;
import java.util.Map;

public class Gamepad {
    public static final String NAME = "Wireless Controller";
    private static final String ADDRESS = "00:11:22:33:44:55";

    private final int id;
    private final InputDevice device;
    private final InputManager inputManager;
    private Activity activity;

    /** Pairs the pad over Bluetooth and attaches it as an input device. */
    public Gamepad(Context context, int id) {
        this.id = id;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice bonded = adapter.getRemoteDevice(ADDRESS);
        shadowOf(bonded).setName(NAME);
        shadowOf(adapter).setBondedDevices(Collections.singleton(bonded));
        device = new InputDevice.Builder().setId(id).setName(NAME)
                .setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK).build();
        inputManager = context.getSystemService(InputManager.class);
        shadowOf(inputManager).addInputDevice(device);
    }

    /** The activity in the foreground, which gets the pad's events. */
    public void sendTo(Activity activity) {
        this.activity = activity;
    }

    public void key(int keyCode, boolean down) {
        long now = SystemClock.uptimeMillis();
        activity.dispatchKeyEvent(new KeyEvent(now, now, down ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP,
                keyCode, 0, 0, id, 0, 0, InputDevice.SOURCE_GAMEPAD));
    }

    /** One ACTION_MOVE with these axis values; axes not named are 0. */
    public void move(Map<Integer, Float> axes) throws InterruptedException {
        // A real pad's reports come some milliseconds apart.
        Thread.sleep(3);
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
        axes.forEach(coords[0]::setAxisValue);
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, properties, coords,
                0, 0, 1, 1, id, 0, InputDevice.SOURCE_JOYSTICK, 0);
        shadowOf(event).setDevice(device);
        activity.dispatchGenericMotionEvent(event);
        event.recycle();
    }

    public void unplug() {
        shadowOf(inputManager).removeInputDevice(id);
        tellListeners("MSG_DEVICE_REMOVED");
    }

    public void plug() {
        shadowOf(inputManager).addInputDevice(device);
        tellListeners("MSG_DEVICE_ADDED");
    }

    /** Posts the change to each registered listener's handler, as the input service's callback does. */
    private void tellListeners(String message) {
        int what = ReflectionHelpers.getStaticField(ReflectionHelpers.loadClass(getClass().getClassLoader(),
                "android.hardware.input.InputManagerGlobal$InputDeviceListenerDelegate"), message);
        ReflectionHelpers.callInstanceMethod(InputManagerGlobal.getInstance(), "sendMessageToInputDeviceListenersLocked",
                ClassParameter.from(int.class, what), ClassParameter.from(int.class, id));
    }
}
