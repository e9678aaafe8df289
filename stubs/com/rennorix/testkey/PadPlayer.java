/*
 * The start of the app here, not a test: Robolectric is the Android host. It starts MainActivity
 * as the system does, with the stand-in Gamepad paired and attached, plays the file of lines that
 * -Dlines names (see README), and after each line prints what the screen shows. At the end it saves
 * a PNG of the window under target/. The test command leaves it out: its name is no test's.
 *   mvn -q test -Dtest=PadPlayer -Dlines=FILE
 */
package com.rennorix.testkey;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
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
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs MainActivity under Robolectric from a script file named by the lines system property, with
 * the Gamepad paired and attached before the activity is built. For every non-blank line it sends
 * a key, an axis move, a rotation, an unplug or a plug, drains the main looper, then prints the
 * title, texts and stick positions. Any unknown command, key or axis throws. At the end it draws
 * the decor view into a PNG under target.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PadPlayer {
    private MainActivity activity;

    @Test
    public void play() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        Gamepad pad = new Gamepad(app, 1);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        pad.sendTo(activity);
        idle();
        show("start");
        for (String line : Files.readAllLines(Paths.get(System.getProperty("lines")))) {
            String[] words = line.trim().split("\\s+");
            switch (words[0]) {
                case "":
                    continue;
                case "key":
                    int code = KeyEvent.keyCodeFromString("KEYCODE_" + words[1]);
                    if (code == KeyEvent.KEYCODE_UNKNOWN) throw new IllegalArgumentException("no key " + words[1]);
                    pad.key(code, words[2].equals("down"));
                    break;
                case "axis":
                    Map<Integer, Float> axes = new HashMap<>();
                    for (int i = 1; i < words.length; i++) {
                        String[] axis = words[i].split("=");
                        int number = MotionEvent.axisFromString("AXIS_" + axis[0]);
                        if (number < 0) throw new IllegalArgumentException("no axis " + axis[0]);
                        axes.put(number, Float.parseFloat(axis[1]));
                    }
                    pad.move(axes);
                    break;
                case "rotate":
                    RuntimeEnvironment.setQualifiers(words[1].equals("land") ? "+land" : "+port");
                    controller.configurationChange();
                    break;
                case "unplug":
                    pad.unplug();
                    break;
                case "plug":
                    pad.plug();
                    break;
                default:
                    throw new IllegalArgumentException("unknown line: " + line);
            }
            idle();
            show(line.trim());
        }
        View window = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        File png = new File("target/pad-screen.png").getAbsoluteFile();
        try (OutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void show(String line) {
        System.out.println("> " + line);
        System.out.println("  title: " + activity.getTitle());
        System.out.println("  key: " + text(R.id.KeyTextView).replace("\n", " / "));
        System.out.println("  checks: " + text(R.id.key_check_ok));
        System.out.println("  left stick: " + text(R.id.JoyLXPosTextView) + " " + text(R.id.JoyLYPosTextView)
                + "  right stick: " + text(R.id.JoyRXPosTextView) + " " + text(R.id.JoyRYPosTextView));
        System.out.println("  LT: " + text(R.id.LT_txt_val) + "  RT: " + text(R.id.RT_txt_val));
        System.out.println("  left stick at " + place(R.id.bgJoystick) + " handle " + place(R.id.handleJoystick)
                + "  right stick at " + place(R.id.bgJoystick2) + " handle " + place(R.id.handleJoystick2));
    }

    private String place(int id) {
        View v = activity.findViewById(id);
        return "(" + v.getLeft() + "," + v.getTop() + ") " + v.getWidth() + "x" + v.getHeight();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
