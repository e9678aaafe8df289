/*
 * Checks that JoystickView's stick follows a touch that stays within its radius and trails a
 * farther touch by the radius. It also checks that each stick position is added to its track, and
 * that release or cancel sends the stick back to the centre with an empty track.
 */
package com.rennorix.testkey;

import static org.junit.Assert.assertEquals;

import android.graphics.PointF;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JoystickViewTest {
    /**
     * Builds a one-pointer event at (x, y) with zero down and event times and no meta state. It
     * goes through dispatchTouchEvent so the view handles it as a framework touch.
     */
    static void touch(JoystickView view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void stickFollowsTheTouchTrailsBeyondItsRadiusLeavesItsTrackAndResetsOnReleaseOrCancel() {
        JoystickView view = new JoystickView(RuntimeEnvironment.getApplication(), null);
        // A 400 x 400 layout puts the centre at (200, 200), which is where release and cancel
        // return the stick.
        view.layout(0, 0, 400, 400);
        // The private list is read once. The size checks after release and cancel need the view to
        // empty this same list, since a new list would leave this reference holding its old
        // entries.
        List<PointF> track = ReflectionHelpers.getField(view, "stickPoints");
        // The third touch is 200 px from the stick, which stops 128 px (the radius) short of it.
        float[][] touches = {{250, 200}, {260, 210}, {380, 370}};
        // For the third touch: it lies (120, 160) from the stick at (260, 210), which is 200 px
        // along (0.6, 0.8). The stick moves 200 - 128 = 72 px of that, to 260 + 43.2 and 210 +
        // 57.6.
        float[][] sticks = {{250, 200}, {260, 210}, {303.2f, 267.6f}};
        for (int i = 0; i < touches.length; i++) {
            touch(view, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, touches[i][0], touches[i][1]);
            assertEquals(sticks[i][0], view.getStickX(), 0.01);
            assertEquals(sticks[i][1], view.getStickY(), 0.01);
            assertEquals(i + 1, track.size());
            assertEquals(view.getStickX(), track.get(i).x, 0.01);
            assertEquals(view.getStickY(), track.get(i).y, 0.01);
        }
        touch(view, MotionEvent.ACTION_UP, 380, 370);
        assertEquals(200, view.getStickX(), 0);
        assertEquals(200, view.getStickY(), 0);
        assertEquals(0, track.size());
        touch(view, MotionEvent.ACTION_DOWN, 250, 200);
        touch(view, MotionEvent.ACTION_CANCEL, 250, 200);  // a parent took the gesture
        assertEquals(200, view.getStickX(), 0);
        assertEquals(0, track.size());
    }
}
