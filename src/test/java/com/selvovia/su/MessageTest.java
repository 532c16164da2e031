/*
 * Drives the message screens against the served data under Robolectric. One path covers the
 * signed-in message list: paging, marking rows read, swiped deletes and pull-to-refresh, including
 * a pull that fails. The other covers a notification start that must sign in before the message
 * detail opens. The row helpers read views by data index through StudentTest.row. The pushed
 * helper starts the app as a notification intent does and returns the screen started after the
 * splash.
 */
package com.selvovia.su;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.selvovia.su.index.FrameLayoutActivity;
import com.selvovia.su.jpush.PushSet;
import com.selvovia.su.my.MessageDetailActivity;
import com.selvovia.su.my.MyMessageActivity;
import com.selvovia.su.startup.StartupActivity;
import com.selvovia.su.user.LoginActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedHashSet;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {
    /**
     * isShown is true only when the marker and all its ancestors are visible, not just when the
     * marker's own visibility is set.
     */
    static boolean unread(ListView list, int i) {
        return StudentTest.row(list, i, R.id.my_message_unread).isShown();
    }

    static String title(ListView list, int i) {
        return ((TextView) StudentTest.row(list, i, R.id.my_message_title)).getText().toString();
    }

    @Test
    public void messagesPageOpenMarkReadAndSwipeToDelete() throws Exception {
        AppHost.serve();
        Activity home = AppHost.signedInStart();
        Activity messages = StudentTest.open(home, R.id.my_message);
        assertTrue(messages instanceof MyMessageActivity);
        ListView list = (ListView) messages.findViewById(R.id.my_message_list);
        // Counts include two rows that are not messages (the refresh header at position 0 and one
        // more), so 15 + 2 means page 1's 15 messages have arrived.
        AppHost.waitFor(() -> list.getCount() == 15 + 2);
        assertEquals("活动通知 2024-05-20 09:20:00", title(list, 0) + " "
                + ((TextView) StudentTest.row(list, 0, R.id.my_message_date)).getText());
        assertTrue(unread(list, 0) && unread(list, 1));

        // Drags up at most five times and stops once a second page brings the total to 20
        // messages.
        for (int i = 0; i < 5 && list.getCount() < 20 + 2; i++) {
            StudentTest.drag(list, 100, 400, 100, 50); // to the end: the next page
        }
        AppHost.waitFor(() -> list.getCount() == 20 + 2);
        // Back to the top, so the rows for data index 0 and 1 are laid out as children that row()
        // can find.
        list.setSelection(0);

        // performItemClick takes a list position, which is the data index plus one because of the
        // header, so data row 0 is position 1.
        list.performItemClick(StudentTest.row(list, 0, R.id.my_message_title), 1, 0);
        Activity detail = AppHost.next(messages);
        assertTrue(detail instanceof MessageDetailActivity);
        assertEquals("活动通知", ((TextView) detail.findViewById(R.id.message_detail_title)).getText().toString());
        AppHost.waitFor(() -> !unread(list, 0));
        // Keeps the last started intent, so the next click can be shown to start nothing new.
        Intent last = shadowOf(messages).peekNextStartedActivity();
        list.performItemClick(StudentTest.row(list, 1, R.id.my_message_title), 2, 0);
        assertSame(last, shadowOf(messages).peekNextStartedActivity()); // type 1: no detail page
        AppHost.waitFor(() -> !unread(list, 1));

        RequestQueue held = AppHost.oneByOne(); // two rows swiped away before either answer comes
        for (int i = 3; i <= 4; i++) {
            // Here i is a list position, not a data index: positions 3 and 4 hold data rows 2 and
            // 3, and subtracting the first visible position gives the child.
            View row = list.getChildAt(i - list.getFirstVisiblePosition());
            int w = list.getWidth(), y = (row.getTop() + row.getBottom()) / 2;
            // A leftward swipe of 280 px through the row's middle, followed by a touch that does
            // not move, 60 px from the right edge of the same row.
            StudentTest.drag(list, w - 20, y, w - 300, y);
            StudentTest.drag(list, w - 60, y, w - 60, y);
        }
        // The held queue starts only after both deletes are queued, so the count must reach 18
        // messages whichever answer comes first.
        held.start();
        AppHost.waitFor(() -> list.getCount() == 18 + 2);
        assertEquals("订单已发货", title(list, 2));

        StudentTest.drag(list, 100, 50, 100, 400); // pulled down: page 1 again from the server
        // A reload is done when there are 15 messages again and data row 2 is the same message;
        // the read state set by the earlier clicks must survive it.
        AppHost.waitFor(() -> list.getCount() == 15 + 2 && title(list, 2).equals("订单已发货"));
        assertTrue(!unread(list, 0) && !unread(list, 1) && unread(list, 2));

        AppHost.server.stop(); // a pull that fails still ends the refresh
        StudentTest.drag(list, 100, 50, 100, 400);
        // At the top, child 0 is the refresh header; its idle label coming back shows the failed
        // pull was ended.
        AppHost.waitFor(() -> ((TextView) list.getChildAt(0)).getText().toString().equals("下拉刷新"));
    }

    /** The app started as a notification starts it, past the splash once any sign-in is done. */
    static Activity pushed(int id) throws Exception {
        // The extras message=true and id ask the startup screen to open that message.
        Activity startup = Robolectric.buildActivity(StartupActivity.class,
                new Intent().putExtra("message", true).putExtra("id", id)).setup().get();
        // Waits until no HTTP call is running, then advances the main looper five seconds so the
        // splash delay has passed before the next started activity is read.
        AppHost.waitFor(() -> HttpPost.mclient.dispatcher().runningCallsCount() == 0);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        return AppHost.next(startup);
    }

    @Test
    public void pushedMessageAsksForLoginThenOpensWhenSignedIn() throws Exception {
        AppHost.serve();
        new PushSet(RuntimeEnvironment.getApplication()).setTag("");
        // Not yet signed in, the push start lands on FrameLayoutActivity, records no alias and
        // asks for LoginActivity for a result.
        Activity frame = pushed(16);
        assertTrue(frame instanceof FrameLayoutActivity);
        assertNull(JPushInterface.getRecordedAlias());
        ShadowActivity.IntentForResult login = shadowOf(frame).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // The login screen is built by hand from the requested intent, and its result is handed
        // back by hand with receiveResult.
        Activity loginScreen = Robolectric.buildActivity(LoginActivity.class, login.intent).setup().get();
        ((EditText) loginScreen.findViewById(R.id.login_phone)).setText("13800000001");
        ((EditText) loginScreen.findViewById(R.id.login_password)).setText("123456");
        loginScreen.findViewById(R.id.login_btn).performClick();
        AppHost.waitFor(loginScreen::isFinishing);
        shadowOf(frame).receiveResult(login.intent, shadowOf(loginScreen).getResultCode(), shadowOf(loginScreen).getResultIntent());
        // Sign-in leads to tags 1 and 2 being recorded (compared as a set, so order does not
        // matter) and to alias 1.
        AppHost.waitFor(() -> new LinkedHashSet<>(Arrays.asList("1", "2")).equals(JPushInterface.getRecordedTags()));
        assertEquals("1", JPushInterface.getRecordedAlias());

        // A second push start, now signed in, goes past the frame to MessageDetailActivity for
        // message 16, whose title loads asynchronously.
        Activity signedIn = pushed(16);
        Activity detail = AppHost.next(signedIn);
        assertTrue(detail instanceof MessageDetailActivity);
        TextView title = (TextView) detail.findViewById(R.id.message_detail_title);
        AppHost.waitFor(() -> title.getText().toString().equals("订单已发货"));
        assertEquals("2024-05-16 09:16:00", ((TextView) detail.findViewById(R.id.message_detail_date)).getText().toString());
    }
}
