/*
 * Starts the app to its main screen, waits up to 30000 for the feed's first post to show text,
 * prints every shown text, and then renders the window and writes it as a PNG file.
 */
package com.ss.android.essay.joke;

import android.graphics.Bitmap;
import android.widget.TextView;

import com.ss.android.essay.base.R;
import com.ss.android.essay.base.main.EssayTabActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The program's start (see README), not a test: the server stand-in, then EssayApplication and
 * the launcher activity through the splash sequence to the main screen, whose texts it prints
 * and whose picture it saves as target/main-screen.png. Run with
 * mvn -B test -Dtest=StartProgram -Dsurefire.failIfNoSpecifiedTests=false
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram extends AppTestBase {

    @Test
    public void start() throws Exception {
        EssayTabActivity main = launchToMain();
        // The first content view must be on screen and hold text, not just exist, before the texts
        // are read.
        runUntil("the feed's first posts", 30000, () -> {
            TextView post = main.findViewById(R.id.content);
            return post != null && post.isShown() && post.getText().length() > 0;
        });
        System.out.println("== main screen ==");
        for (String text : shownTexts(main)) {
            System.out.println(text);
        }
        // Native graphics mode lets the window draw into a bitmap with real pixels.
        Bitmap picture = drawnWindow(main.getWindow().getDecorView());
        File file = new File("target/main-screen.png");
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 does not change the output.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());
    }
}
