/*
 * Checks a first start after the serve call. AppHost.firstStart must reach FrameLayoutActivity,
 * whose banner pager then gets three pages, a title from the banners' names and a 16 px wide
 * bitmap on its first page.
 */
package com.selvovia.su;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvovia.su.index.FrameLayoutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {
    @Test
    public void firstStartGoesThroughGuideToHomeWithServerBanners() throws Exception {
        AppHost.serve();
        Activity home = AppHost.firstStart();
        assertTrue(home instanceof FrameLayoutActivity);

        ViewPager pager = (ViewPager) home.findViewById(R.id.vp);
        TextView title = (TextView) home.findViewById(R.id.tv_title);
        // The adapter and the title both arrive asynchronously, so both are awaited before the
        // pages are counted.
        AppHost.waitFor(() -> pager.getAdapter() != null && title.getText().length() > 0);
        assertEquals(3, pager.getAdapter().getCount());
        List<String> names = Arrays.asList("新学期校服预订开始", "夏季新款上市", "满199元包邮");
        // The title may be any of the three names, so the assertion message shows the one actually
        // seen.
        assertTrue(title.getText().toString(), names.contains(title.getText().toString()));
        ImageView picture = (ImageView) pager.getChildAt(0);
        // the stand-in's 16 px picture, not the app's loading placeholder
        AppHost.waitFor(() -> picture.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 16);
    }
}
