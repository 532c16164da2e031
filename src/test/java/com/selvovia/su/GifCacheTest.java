/*
 * Checks the GIF byte cache. PNG bytes drawn from blank bitmaps are stored by URL through the
 * FileLoader.FileCache interface. They are then read back as bytes, through MFileCache's static
 * file check, and as decoded drawables whose sizes must match the sources. A null payload is also
 * stored, to show that it leaves no bytes, no file and no drawable behind.
 */
package com.selvovia.su;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.selvovia.su.gif.FileLoader;
import com.selvovia.su.gif.MFileCache;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.droidsonroids.gif.GifDrawable;

@RunWith(RobolectricTestRunner.class)
public class GifCacheTest {
    /**
     * Encodes a blank ARGB_8888 bitmap of the given size as PNG at quality 100, so the decoded
     * size is known in advance, e.g. 40x20 for the banner.
     */
    static byte[] picture(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void keepsEachPictureInMemoryAndUnderItsFileNameAndSkipsNull() throws Exception {
        FileLoader.FileCache cache = new MFileCache(1024 * 1024);
        byte[] banner = picture(40, 20);
        byte[] badge = picture(16, 16);
        cache.putData("http://localhost/img/banner.gif", banner);
        cache.putData("http://localhost/img/badge.gif", badge);
        assertArrayEquals(banner, cache.getData("http://localhost/img/banner.gif"));
        assertArrayEquals(badge, cache.getData("http://localhost/img/badge.gif"));
        // The file check is given the bare name badge.gif, while getData and getGifDrawable are
        // given the full URL.
        assertTrue(MFileCache.isFileExist("badge.gif"));
        GifDrawable first = MFileCache.getGifDrawable("http://localhost/img/banner.gif");
        GifDrawable second = MFileCache.getGifDrawable("http://localhost/img/badge.gif");
        // Both sizes are joined into one string, so a failure reports every dimension at once.
        assertEquals("40x20 16x16", first.getBitmap().getWidth() + "x" + first.getBitmap().getHeight() + " "
                + second.getBitmap().getWidth() + "x" + second.getBitmap().getHeight());

        // A null payload must be accepted without error, and afterwards none of the three lookups
        // may find anything for that URL.
        cache.putData("http://localhost/img/none.gif", null);
        assertNull(cache.getData("http://localhost/img/none.gif"));
        assertFalse(MFileCache.isFileExist("http://localhost/img/none.gif"));
        assertNull(MFileCache.getGifDrawable("http://localhost/img/none.gif"));
    }
}
