package com.garrilin.streannott;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The README's start command: starts the app from its launcher against the stub server, follows it
 * to the screen it routes to, prints that screen's visible texts and draws it to a PNG. With
 * -Dstart.user and -Dstart.password it first signs in as that user, so the start reaches home.
 * Not part of the test run (its name does not end in Test).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart extends AppTestCase {

    @Test
    public void start() throws IOException {
        String user = System.getProperty("start.user", "");
        if (!user.isEmpty()) {
            signIn(user, System.getProperty("start.password", ""));
        }
        show(startApp());
    }

    /** Prints the screen's visible texts and writes it to target/screens/<screen>.png. */
    public static void show(Activity screen) throws IOException {
        waitUntil("the screen to settle", () -> true);
        View root = screen.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File(System.getProperty("screens.dir", "target/screens"));
        dir.mkdirs();
        File png = new File(dir, screen.getClass().getSimpleName() + ".png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName() + " (" + png.getPath() + ")");
        for (String text : visibleTexts(screen)) {
            System.out.println("  " + text);
        }
    }
}
