package com.selvovia.su;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.selvovia.su.player.VideoXML;
import com.selvovia.su.startup.GuideActivity;
import com.selvovia.su.startup.StartupActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The host's part, for the start and the tests: the server stand-in on a free port with the app
 * pointed at it, activities launched as the system launches them, and the paused main looper idled
 * until what the test waits for shows.
 */
public final class AppHost {
    public static StubServer server;

    /** A fresh server stand-in, the app's URLs pointed at it, signed out as at a new install. */
    public static StubServer serve() throws Exception {
        if (server != null) {
            server.stop();
        }
        server = StubServer.start(0);
        MyApplication.URL = server.url();
        MyApplication.VURL = server.vurl();
        VideoXML.INFOURL = server.infoUrl();
        MyApplication.userid = 0;
        MyApplication.schoolid = 0;
        MyApplication.studentid = 0;
        MyApplication.addressid = 0;
        MyApplication.token = null;
        MyApplication.islogin = false;
        // The static loader outlives each test's application and its queue: one per test, as per process.
        MyApplication.mImageLoader = null;
        ((MyApplication) RuntimeEnvironment.getApplication()).getImageLoader();
        return server;
    }

    /** Runs the main looper, its clock going on with real time, until done holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Creates and shows the activity that from started last, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the app from its launcher screen and lets the 5-second splash pass. */
    public static Activity launch(Intent intent) throws Exception {
        Activity startup = Robolectric.buildActivity(StartupActivity.class, intent).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        return next(startup);
    }

    /** A first start: the splash, then the guide, whose button leads to the tabs. */
    public static Activity firstStart() throws Exception {
        Activity guide = launch(new Intent());
        if (!(guide instanceof GuideActivity)) {
            throw new AssertionError("reached " + guide.getClass().getName());
        }
        guide.findViewById(R.id.guide_btn).performClick();
        return next(guide);
    }

    /**
     * A start with user 1's credentials saved, as after an earlier login and guide: the app signs
     * in on its own (StartupActivity.loginpost) and loads the students and addresses.
     */
    public static Activity signedInStart() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
                .putString("USER_NAME", "13800000001").putString("PASSWORD", "123456")
                .putInt("versionCode", 1).commit();
        Activity home = launch(new Intent());
        waitFor(() -> MyApplication.islogin && MyApplication.studentid != 0 && MyApplication.addressid != 0);
        return home;
    }

    /** The app's Volley queue made one that holds its requests until started, then sends them one at a time, in order. */
    public static RequestQueue oneByOne() {
        return MyApplication.queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()), 1);
    }

    /** Draws the activity's window into a PNG under target/. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
