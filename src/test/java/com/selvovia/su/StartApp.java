package com.selvovia.su;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): the app run as its host runs it, with the server stand-in, from the
 * launcher screen through the splash and a first run's guide; the screen reached is reported and
 * saved as target/start.png. Run by name only: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        AppHost.serve();
        Activity reached = AppHost.firstStart();
        ViewPager banners = (ViewPager) reached.findViewById(R.id.vp);
        AppHost.waitFor(() -> banners.getChildCount() > 0
                && ((ImageView) banners.getChildAt(0)).getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) ((ImageView) banners.getChildAt(0)).getDrawable()).getBitmap().getWidth() == 16);
        System.out.println("Reached " + reached.getClass().getName() + ", screenshot "
                + AppHost.screenshot(reached, "start").getAbsolutePath());
    }
}
