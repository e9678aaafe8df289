package com.rennorix.testkey;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JoystickViewTest {
    static void touch(JoystickView view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void stickFollowsTheTouchTrailsBeyondItsRadiusAndResetsOnRelease() {
        JoystickView view = new JoystickView(RuntimeEnvironment.getApplication(), null);
        touch(view, MotionEvent.ACTION_DOWN, 60, 0);
        assertEquals(60, view.getStickX(), 0);
        touch(view, MotionEvent.ACTION_MOVE, 0, 0);
        touch(view, MotionEvent.ACTION_MOVE, 300, 0);
        assertEquals(200, view.getStickX(), 0);
        assertEquals(0, view.getStickY(), 0);
        List<?> track = ReflectionHelpers.getField(view, "stickPoints");
        assertEquals(3, track.size());

        view.layout(0, 0, 400, 300);
        touch(view, MotionEvent.ACTION_MOVE, 250, 100);
        assertEquals(250, view.getStickX(), 0);
        touch(view, MotionEvent.ACTION_UP, 250, 100);
        assertEquals(200, view.getStickX(), 0);
        assertEquals(150, view.getStickY(), 0);
        assertEquals(0, track.size());
    }
}
