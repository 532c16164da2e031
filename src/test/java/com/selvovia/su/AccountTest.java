/*
 * Robolectric tests that drive the account screens end to end against the server that AppHost
 * starts: login, the My tab's links, password change, phone binding and the update check. Helpers
 * click a view and then wait, by idling the main looper through AppHost.waitFor, for the resulting
 * toast or dialog, or walk the view tree for visible text. Every test calls AppHost.serve,
 * directly or through myTab, so the static MyApplication state starts signed out. They rely on the
 * server knowing user 1 with phone 13800000001 and password 123456.
 */
package com.selvovia.su;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.selvovia.su.goods.ShoplistActivity;
import com.selvovia.su.index.FrameLayoutActivity;
import com.selvovia.su.user.ChangePasswordActivity;
import com.selvovia.su.user.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Clicks the view and returns the text of the toast that follows. */
    private static String toast(Activity a, int id) {
        // Counting toasts before the click lets a repeat of the same message still count as new;
        // waitFor fails after ten seconds if none appears.
        int n = ShadowToast.shownToastCount();
        a.findViewById(id).performClick();
        AppHost.waitFor(() -> ShadowToast.shownToastCount() > n);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Clicks the view and returns the message of the dialog that follows. */
    private static String dialog(Activity a, int id) {
        // Dialogs are compared by identity, so a second dialog with the same message still counts
        // as new.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        a.findViewById(id).performClick();
        AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** True if a shown TextView in the tree reads text. */
    private static boolean shows(View v, String text) {
        // A matching TextView answers with isShown, so text inside a hidden tab or a GONE parent
        // counts as absent.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return v.isShown();
        }
        // The instanceof test in the loop condition ends the loop at once for views that are not
        // groups.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** The signed-in home with the My tab chosen. */
    private static Activity myTab() throws Exception {
        AppHost.serve();
        Activity home = AppHost.signedInStart();
        // Choosing the tab posts work to the paused main looper; idling runs it so the tab's views
        // exist.
        home.findViewById(R.id.user_layout).performClick();
        shadowOf(getMainLooper()).idle();
        return home;
    }

    /** Taps an entry of the My tab and shows the screen it opens. */
    private static Activity open(Activity home, int id) throws Exception {
        home.findViewById(id).performClick();
        // Builds whatever activity home started last, from the intent the shadow recorded.
        return AppHost.next(home);
    }

    /**
     * True only if the login screen finishes; a toast first, from a refusal or a network failure,
     * makes it false.
     */
    private static boolean signsIn(String phone, String password) {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_phone, phone);
        type(login, R.id.login_password, password);
        int n = ShadowToast.shownToastCount();
        login.findViewById(R.id.login_btn).performClick();
        AppHost.waitFor(() -> login.isFinishing() || ShadowToast.shownToastCount() > n);
        return login.isFinishing();
    }

    private static SharedPreferences prefs() {
        // This is the same userInfo file that LoginActivity writes, since preferences are looked
        // up by name.
        return RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
    }

    @Test
    public void myTabSignsInThenNextStartSignsInAlone() throws Exception {
        AppHost.serve();
        Activity home = AppHost.firstStart();
        home.findViewById(R.id.user_layout).performClick();
        // The My tab asks for a result, so the login intent is taken from the started-for-result
        // record and the screen is built from it.
        Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
        Activity login = Robolectric.buildActivity(LoginActivity.class, request).setup().get();
        assertEquals("手机号不能为空", toast(login, R.id.login_btn));
        type(login, R.id.login_phone, "13800000001");
        assertEquals("密码不能为空", toast(login, R.id.login_btn));
        type(login, R.id.login_password, "654321");
        // A wrong password is refused by the server and leaves the screen open.
        assertEquals("用户名或密码错误", toast(login, R.id.login_btn));
        assertFalse(login.isFinishing());

        type(login, R.id.login_password, "123456");
        login.findViewById(R.id.login_btn).performClick();
        // Also waits for the student and address loads, which are issued after finish is
        // requested.
        AppHost.waitFor(() -> login.isFinishing() && MyApplication.studentid == 1 && MyApplication.addressid == 1);
        assertEquals(1, MyApplication.userid);
        // The push alias is the user id as text.
        assertEquals("1", JPushInterface.getRecordedAlias());
        assertEquals("13800000001", prefs().getString("USER_NAME", null));
        assertEquals("123456", prefs().getString("PASSWORD", null));
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // The result is handed back to the tab by hand; idling lets it rebuild with the order
        // entries shown.
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, shadowOf(login).getResultIntent());
        shadowOf(getMainLooper()).idle();
        assertTrue(shows(home.getWindow().getDecorView(), "全部订单"));

        // A fresh serve resets MyApplication as a new process would, while the saved credentials
        // remain, so this start reaches the tabs and signs in by itself.
        AppHost.serve();
        assertTrue(AppHost.launch(new Intent()) instanceof FrameLayoutActivity);
        AppHost.waitFor(() -> MyApplication.islogin && MyApplication.userid == 1 && MyApplication.studentid == 1);
    }

    @Test
    public void myTabOpensEachAccountScreen() throws Exception {
        Activity home = myTab();
        // Each order entry starts OrderActivity with its index as ord, 0 through 4 in this order.
        int[] orders = {R.id.my_all_order, R.id.my_pending_pay, R.id.my_back_order, R.id.my_delivery_order,
                R.id.my_over_order};
        for (int ord = 0; ord < orders.length; ord++) {
            home.findViewById(orders[ord]).performClick();
            Intent i = shadowOf(home).getNextStartedActivity();
            assertEquals("com.selvovia.su.order.OrderActivity", i.getComponent().getClassName());
            assertEquals(ord, i.getIntExtra("ord", -1));
        }
        // ids and screens are parallel: entry k must open the class named at k under
        // com.selvovia.su.
        int[] ids = {R.id.my_school, R.id.my_address, R.id.my_message, R.id.my_password, R.id.my_binding,
                R.id.my_about, R.id.my_information, R.id.my_guestbook, R.id.my_wxgzh, R.id.my_lt};
        String[] screens = {"my.MyschoolActivity", "my.MyaddressActivity", "my.MyMessageActivity",
                "user.ChangePasswordActivity", "BindingActivity", "About", "InformationActivity",
                "GuestbookActivity", "WXGZH", "my.LTActivity"};
        for (int k = 0; k < ids.length; k++) {
            home.findViewById(ids[k]).performClick();
            assertEquals("com.selvovia.su." + screens[k],
                    shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        // Cart text must not be showing while the My tab is chosen.
        assertFalse(shows(home.getWindow().getDecorView(), "购物车"));
    }

    @Test
    public void newsTabAndStaticPagesShowTheirLayouts() throws Exception {
        Activity home = myTab();
        // Each open builds a new screen from the intent home started last.
        assertTrue(shows(open(home, R.id.my_guestbook).getWindow().getDecorView(), "留言板"));
        assertTrue(shows(open(home, R.id.my_wxgzh).getWindow().getDecorView(), "请在微信中搜索并关注本校服商城公众号"));
        assertTrue(shows(open(home, R.id.my_lt).getWindow().getDecorView(), "量体说明"));
        assertTrue(shows(open(home, R.id.my_information).getWindow().getDecorView(), "姓名："));
        // With no news served, the category tab shows its empty message and the My tab's entries
        // are hidden.
        home.findViewById(R.id.category_layout).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(shows(home.getWindow().getDecorView(), "暂无资讯"));
        assertFalse(shows(home.getWindow().getDecorView(), "全部订单"));

        // The customer-service button of a goods' details, reached from a search as SearchHistory opens it.
        Intent search = new Intent(home, ShoplistActivity.class)
                .putExtra("issearch", true).putExtra("title", "T恤");
        Activity list = Robolectric.buildActivity(ShoplistActivity.class, search).setup().get();
        AbsListView goods = (AbsListView) list.findViewById(R.id.shop_list);
        // Search results arrive asynchronously, so the test waits until the list has at least one
        // row.
        AppHost.waitFor(() -> goods.getAdapter() != null && goods.getAdapter().getCount() > 0);
        // performItemClick needs a view, and a fresh row view from the adapter serves for position
        // 0.
        goods.performItemClick(goods.getAdapter().getView(0, null, goods), 0, 0);
        Activity details = AppHost.next(list);
        // iv_share on the details screen opens the customer-service screen.
        Activity waiter = open(details, R.id.iv_share);
        assertTrue(shows(waiter.getWindow().getDecorView(), "联系客服"));
    }

    @Test
    public void changePasswordLogsOutAndDropsTheOldToken() throws Exception {
        Activity home = myTab();
        Activity change = open(home, R.id.my_password);
        // Missing or mismatched fields are reported by dialogs in this order: old password, new
        // password, then confirmation.
        assertEquals("旧密码不能为空", dialog(change, R.id.change_password_btn));
        type(change, R.id.change_old_password, "123456");
        assertEquals("新密码不能为空", dialog(change, R.id.change_password_btn));
        type(change, R.id.change_new_password, "abcdef");
        type(change, R.id.change_qr_password, "abcdeg");
        assertEquals("请确认密码一致", dialog(change, R.id.change_password_btn));
        type(change, R.id.change_qr_password, "abcdef");
        type(change, R.id.change_old_password, "111111");
        // A wrong old password is also answered with a dialog, this time from the server.
        assertEquals("原密码错误!", dialog(change, R.id.change_password_btn));

        // Kept to replay later as a second device still holding it.
        String oldToken = MyApplication.token;
        type(change, R.id.change_old_password, "123456");
        // Success comes as a toast: it signs out, clears the saved name, finishes and starts the
        // login screen and then the tabs, in that order.
        assertEquals("密码修改成功，请重新登录", toast(change, R.id.change_password_btn));
        assertTrue(change.isFinishing());
        assertFalse(MyApplication.islogin);
        assertNull(prefs().getString("USER_NAME", null));
        assertEquals(LoginActivity.class.getName(), shadowOf(change).getNextStartedActivity().getComponent().getClassName());
        assertEquals(FrameLayoutActivity.class.getName(), shadowOf(change).getNextStartedActivity().getComponent().getClassName());
        // The old password fails and the new one works, so the server really changed it.
        assertFalse(signsIn("13800000001", "123456"));
        assertTrue(signsIn("13800000001", "abcdef"));

        // A second device still holding the old token is refused.
        MyApplication.token = oldToken;
        Activity again = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        type(again, R.id.change_old_password, "abcdef");
        type(again, R.id.change_new_password, "123456");
        type(again, R.id.change_qr_password, "123456");
        // The server refuses the old token, and the screen shows this as a toast.
        assertEquals("请重新登录", toast(again, R.id.change_password_btn));
    }

    @Test
    public void bindingChangesThePhoneThatSignsIn() throws Exception {
        Activity home = myTab();
        Activity bind = open(home, R.id.my_binding);
        // The current phone is filled in from the signed-in user.
        assertEquals("13800000001", ((EditText) bind.findViewById(R.id.binding_o_phone)).getText().toString());
        type(bind, R.id.binding_n_phone, "12345678901");
        // An 11-digit number that the screen still rejects, answered with a dialog.
        assertEquals("请输入正确的手机号", dialog(bind, R.id.binding_verification_get));
        type(bind, R.id.binding_n_phone, "13912345678");
        assertEquals("验证码已发送", toast(bind, R.id.binding_verification_get));
        // After sending, the get-code button hides and a countdown ending in s takes its place.
        AppHost.waitFor(() -> bind.findViewById(R.id.binding_miao).getVisibility() == View.VISIBLE
                && ((TextView) bind.findViewById(R.id.binding_miao)).getText().toString().endsWith("s"));
        assertEquals(View.GONE, bind.findViewById(R.id.binding_verification_get).getVisibility());
        type(bind, R.id.binding_verification_in, "000000");
        assertEquals("验证码错误", dialog(bind, R.id.binding_qr));
        // The right code is read from the server's record for that number.
        type(bind, R.id.binding_verification_in, AppHost.server.smsCode("13912345678"));
        assertEquals("绑定修改成功", toast(bind, R.id.binding_qr));
        assertTrue(bind.isFinishing());
        // The new phone signs in with the unchanged password, and the old phone no longer does.
        assertTrue(signsIn("13912345678", "123456"));
        assertFalse(signsIn("13800000001", "123456"));
    }

    @Test
    public void bindingRefusesQuickRepeatsTakenNumbersAndOldCodes() throws Exception {
        Activity home = myTab();
        Activity bind = open(home, R.id.my_binding);
        type(bind, R.id.binding_n_phone, "13800000002");
        assertEquals("验证码已发送", toast(bind, R.id.binding_verification_get));
        Activity again = open(home, R.id.my_binding);
        type(again, R.id.binding_n_phone, "13800000002");
        // A second request for the same number straight after is refused with a toast.
        assertEquals("操作过于频繁", toast(again, R.id.binding_verification_get));
        type(again, R.id.binding_verification_in, AppHost.server.smsCode("13800000002"));
        // Even with a valid code, the server answers that 13800000002 is already registered.
        assertEquals("手机号已被注册", dialog(again, R.id.binding_qr));
        // Ageing the stored codes by six minutes makes the same code count as expired.
        AppHost.server.ageCodes(6 * 60_000);
        assertEquals("验证码过期", dialog(again, R.id.binding_qr));
    }

    @Test
    public void aboutShowsTheVersionAndOffersTheUpdate() throws Exception {
        Activity home = myTab();
        Activity about = open(home, R.id.my_about);
        assertEquals("当前版本：1.0", ((TextView) about.findViewById(R.id.Version_text)).getText().toString());
        // The server offers 1.1 with a VersionCode above the installed one, so the update dialog
        // appears.
        assertEquals("发现新版本 1.1，是否更新？", dialog(about, R.id.version_update_btn));
        // The positive button's ACTION_VIEW intent is recorded by the shadow rather than opened.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        Intent view = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(AppHost.server.base() + "apk/su.apk", view.getDataString());

        // Raising the installed versionCode to 2 makes the server's version no newer, so the same
        // button now toasts that the app is up to date.
        shadowOf(about.getPackageManager()).getInternalMutablePackageInfo(about.getPackageName()).versionCode = 2;
        assertEquals("已是最新版本", toast(about, R.id.version_update_btn));
    }
}
