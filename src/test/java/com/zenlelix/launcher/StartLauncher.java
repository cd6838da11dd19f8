/*
 * Runs as a JUnit test that starts the launcher under Robolectric on a 360 by 640 dp
 * extra-high-density screen, with native graphics so views draw real pixels. It presses Go if the
 * welcome page shows and idles the main looper. It then draws the window's decor view over the
 * desktop background color into a bitmap and writes that bitmap as a PNG.
 */
package com.zenlelix.launcher;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): starts the launcher under Robolectric with the sample apps,
 * passes the welcome page and saves the home screen to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartLauncher {

    @Test
    public void start() throws Exception {
        Launcher launcher = TestLauncher.start();
        View go = launcher.findViewById(R.id.terms_go);
        // The welcome page shows only on a first start, and the check keeps the test from clicking
        // a hidden button.
        if (go.isShown()) {
            go.performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        View root = launcher.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The background color is painted first, so areas the views leave transparent come out in
        // the desktop color in the PNG.
        canvas.drawColor(launcher.getResources().getColor(R.color.desktop_background));
        root.draw(canvas);
        File out = new File("target/home.png");
        try (OutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Home screen saved to " + out.getAbsolutePath());
    }
}
