/*
 * The test launches through the splash and waits until the matches list is visible. It then draws
 * the whole decor view into an ARGB bitmap and writes it out as a PNG. NATIVE graphics mode makes
 * the drawing produce real pixels.
 */
package com.prilarex.offside;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.prilarex.offside.core.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): launches the app in Robolectric against the API stand-in and saves
 * a screenshot of the main window to target/offside.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Rule
    public final AppRun app = new AppRun();

    @Test
    public void start() throws Exception {
        MainActivity main = AppRun.launch(MainActivity.class);
        View root = main.getWindow().getDecorView();
        // If the list never shows, await fails the run with "timed out" after 20 seconds.
        AppRun.await(() -> root.findViewById(R.id.matchs_list_layout_listview).isShown());
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        // The path is relative to the working directory, and FileOutputStream throws if the target
        // directory does not exist.
        File file = new File("target/offside.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The quality argument is ignored for PNG, which is lossless.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file);
    }
}
