package com.ralvotec.heyletsapp;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.PagerTabStrip;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command: runs the app in Robolectric, draws its window to target/start.png and prints its
 * texts; then browses as a guest and draws the Home screen to target/home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

    @Test public void startShowsTheWelcomeScreen() throws Exception {
        startApp();
        // Drawn before the first assertion, so the image exists even when the test fails.
        draw("target/start.png");
        assertTrue(shows("Browse as guest"));

        click("Browse as guest");
        draw("target/home.png");
        // The strip is the pager's first child. PagerTitleStrip adds the previous, current and
        // next titles in that order, so child 1 is the current title.
        PagerTabStrip strip = (PagerTabStrip) this.<ViewGroup>view(R.id.home_pager).getChildAt(0);
        assertTrue("the current list's title has a height to show in", strip.getChildAt(1).getHeight() > 0);
    }

    private void draw(String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The window must already be laid out; a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(new File(file));
        // PNG is lossless, so the quality argument of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screen: " + texts());
    }
}
