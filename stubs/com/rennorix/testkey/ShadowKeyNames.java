/*
 * Stand-in for the Android host's native key-name table, which Robolectric lacks: without it
 * KeyEvent.keyCodeToString gives the bare number. Names come from KeyEvent's own KEYCODE_*
 * constants. robolectric.properties puts it in place for the tests and the runner.
 */
package com.rennorix.testkey;

import android.view.KeyEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowKeyEvent;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

@Implements(KeyEvent.class)
public class ShadowKeyNames extends ShadowKeyEvent {
    @Implementation
    protected static String nativeKeyCodeToString(int keyCode) {
        for (Field field : KeyEvent.class.getFields()) {
            try {
                if (field.getName().startsWith("KEYCODE_") && Modifier.isStatic(field.getModifiers())
                        && field.getInt(null) == keyCode) {
                    return field.getName().substring("KEYCODE_".length());
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return null;
    }
}
