package com.pelsaria.mfm.main;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.concurrent.Callable;

/**
 * Starts the app as the phone would, with Robolectric as the host (AppFixture plays the system's
 * part over the stand-ins, the server replacement on the settings' port among them): it launches
 * ServiceListActivity, follows the activities it starts and the results they return, skips the
 * tutorial, opens each tab of the main screen, and writes each screen reached to target/start/NN.png
 * with its visible text in NN.txt. Not run by the test command; run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = AppFixture.RealSleep.class)
public class StartApp {

    private final File out = new File("target/start");
    private final AppFixture app = new AppFixture();
    private int shot = 0;
    private String lastText = "";

    @Test
    public void start() throws Exception {
        out.mkdirs();
        app.setUp();
        try {
            app.stack.push(Robolectric.buildActivity(ServiceListActivity.class).setup());
            follow(new Callable<Boolean>() {
                public Boolean call() {
                    return app.top() instanceof TutorialActivity || app.top() instanceof ServiceMainActivity;
                }
            });
            if (app.top() instanceof TutorialActivity) {
                app.click(R.id.tutorial_skip);
            }
            follow(new Callable<Boolean>() {
                public Boolean call() {
                    return app.top() instanceof ServiceMainActivity;
                }
            });
            for (int tab : new int[] { R.id.b_tabmenu2, R.id.b_tabmenu3, R.id.b_tabmenu5, R.id.b_tabmenu1 }) {
                app.click(tab);
                final long end = System.currentTimeMillis() + 2000;
                follow(new Callable<Boolean>() {
                    public Boolean call() {
                        return System.currentTimeMillis() > end;
                    }
                });
            }
        } finally {
            app.tearDown();
        }
        System.out.println(shot + " screens written to " + out.getAbsolutePath());
    }

    /** Runs the app until the condition holds, writing each new screen on the way. */
    private void follow(final Callable<Boolean> condition) throws Exception {
        app.await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                capture();
                return condition.call();
            }
        });
    }

    /** Writes the top screen (or the dialog over it) when its text has changed. */
    private void capture() throws Exception {
        Activity a = app.top();
        if (a == null) {
            return;
        }
        Dialog d = app.dialog();
        View root = d != null ? d.getWindow().getDecorView() : a.getWindow().getDecorView();
        StringBuilder text = new StringBuilder(a.getClass().getSimpleName()).append('\n');
        collect(root, text);
        if (text.toString().equals(lastText) || root.getWidth() == 0) {
            return;
        }
        lastText = text.toString();
        String name = String.format("%02d", shot++);
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        try (FileOutputStream o = new FileOutputStream(new File(out, name + ".png"))) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        try (FileWriter w = new FileWriter(new File(out, name + ".txt"))) {
            w.write(lastText);
        }
        System.out.println("screen " + name + ": " + lastText.replace('\n', '|'));
    }

    private static void collect(View v, StringBuilder text) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            text.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), text);
            }
        }
    }
}
