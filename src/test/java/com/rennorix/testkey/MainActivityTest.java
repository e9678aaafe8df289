package com.rennorix.testkey;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** port_key_init's fractions for KEY_B0 to KEY_B11. */
    static final double[][] PORT = {{0.18, 0.43}, {0.26, 0.475}, {0.18, 0.52}, {0.1, 0.475},
            {0.72, 0.41}, {0.80, 0.365}, {0.64, 0.365}, {0.72, 0.32}, {0.3, 0.422}, {0.62, 0.422},
            {0.18, 0.25}, {0.75, 0.25}};

    static View view(MainActivity a, String name) {
        return a.findViewById(a.getResources().getIdentifier(name, "id", a.getPackageName()));
    }

    static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Each resting key stands at its fractions of the window, as the pressed images are GONE. */
    static void assertKeysAt(MainActivity a, double[][] fractions) {
        Rect frame = new Rect();
        a.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        for (int i = 0; i < fractions.length; i++) {
            View key = view(a, "KEY_B" + i);
            assertEquals("left of key " + i, (int) (frame.width() * fractions[i][0]), key.getLeft());
            assertEquals("top of key " + i, (int) (frame.height() * fractions[i][1]), key.getTop());
        }
    }

    @Test
    public void startShowsNotConnectedAndPlacesKeys() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("RENNORIX:not connected", a.getTitle().toString());
        assertEquals("", text(a, R.id.key_check_ok));
        assertKeysAt(a, PORT);
        for (int i = 12; i <= 15; i++) assertEquals(View.VISIBLE, view(a, "KEY_" + i).getVisibility());
    }
}
