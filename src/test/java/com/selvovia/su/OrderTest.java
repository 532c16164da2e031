/*
 * Exercises the shop's order paths against the served data. The first buys one item with no
 * address saved, adds a first address and places the order. The second covers the order list's
 * tabs, details, cancel, logistics and pull-to-refresh. The third pays an unpaid order by WeChat
 * and by Alipay. Helpers sign in as user 2 from saved preferences, walk from the mall to a goods
 * size screen, open the order screen on a tab and read rows by data index. row() scrolls each
 * target into view first, because the list holds only its visible rows as children.
 */
package com.selvovia.su;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.selvovia.su.order.OrderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class OrderTest {
    /** User 2 (no students, addresses or cart) signed in by the app, on the home tab. */
    static Activity signedInUser2() throws Exception {
        // Stores the phone and password before launch, so the launch signs user 2 in by itself.
        RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
                .putString("USER_NAME", "13800000002").putString("PASSWORD", "123456")
                .putInt("versionCode", 1).commit();
        Activity home = AppHost.launch(new Intent());
        // The home screen counts as ready once sign-in is done, this user has no addresses and all
        // five categories are loaded.
        AppHost.waitFor(() -> MyApplication.islogin && MyApplication.myaddress.isEmpty() && MyApplication.caterory.size() == 5);
        return home;
    }

    /** Size screen of 纯棉白色T恤 (mall, all goods, its details page, button) with size S picked. */
    static Activity sizeS(Activity home, int button) throws Exception {
        home.findViewById(R.id.cart_layout).performClick();
        // The mall list exists only after the cart tab's content is built, so its first entry is
        // clicked only after the wait.
        AppHost.waitFor(() -> home.findViewById(R.id.mall_alllist) != null);
        ((ListView) home.findViewById(R.id.mall_alllist)).performItemClick(null, 0, 0);
        Activity list = AppHost.next(home);
        GridView goods = list.findViewById(R.id.shop_list);
        // The first goods item is opened only once the grid shows all 10 goods.
        AppHost.waitFor(() -> goods.getAdapter() != null && goods.getAdapter().getCount() == 10);
        goods.performItemClick(null, 0, 0);
        Activity details = AppHost.next(list);
        details.findViewById(button).performClick();
        Activity size = AppHost.next(details);
        RadioGroup group = size.findViewById(R.id.size_radioGroup);
        AppHost.waitFor(() -> group.getChildCount() == 3);
        // RadioGroup.check takes a view id, not an index, so 0 selects the radio whose id is 0.
        group.check(0);
        return size;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void buyNowAddsFirstAddressAndPlacesOrder() throws Exception {
        AppHost.serve();
        // The details button given here opens the size screen, whose pay button buys at once.
        Activity size = sizeS(signedInUser2(), R.id.join_collection_btn);
        size.findViewById(R.id.size_pay_btn).performClick();
        Activity buy = AppHost.next(size);
        // With no address, the empty-address view shows and the total is the item price alone,
        // 39.00; once an address is set, 10.00 freight brings it to 49.00.
        assertEquals(View.VISIBLE, buy.findViewById(R.id.order_address_null).getVisibility());
        assertEquals("¥39.00", text(buy, R.id.place_order_total));
        buy.findViewById(R.id.place_order_btn).performClick();
        // Placing the order without an address is refused with a dialog and opens no screen.
        assertEquals("请先添加地址", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        buy.findViewById(R.id.order_address_null).performClick();
        Activity edit = AppHost.next(buy);
        ((EditText) edit.findViewById(R.id.edit_address_name)).setText("王五");
        ((EditText) edit.findViewById(R.id.edit_address_phone)).setText("13700000003");
        // Item 0 is picked for province, then city, then county, in that order, because the city
        // list refuses to open before a province is chosen.
        for (int id : new int[] {R.id.edit_address_province, R.id.edit_address_city, R.id.edit_address_county}) {
            edit.findViewById(id).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        }
        ((EditText) edit.findViewById(R.id.edit_address_detail)).setText("人民路8号");
        ((EditText) edit.findViewById(R.id.edit_address_postcode)).setText("100010");
        edit.findViewById(R.id.edit_address_save).performClick();
        AppHost.waitFor(edit::isFinishing);
        // The address result is returned to the buy screen by hand, with the edit screen's own
        // intent standing as the request.
        shadowOf(buy).receiveResult(edit.getIntent(), Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertEquals("王五", text(buy, R.id.place_order_name));
        // The total changes only after the address arrives and freight is added, hence the wait.
        AppHost.waitFor(() -> text(buy, R.id.place_order_total).equals("¥49.00"));
        assertEquals("¥10.00", text(buy, R.id.place_order_freight));

        buy.findViewById(R.id.place_order_btn).performClick();
        AppHost.waitFor(buy::isFinishing);
        Activity pay = AppHost.next(buy);
        // The pay screen shows the amount without the currency sign.
        assertEquals("49.00", text(pay, R.id.pay_total_text));
    }

    /** The order screen on tab ord, opened from the "my" tab, once n orders show. */
    static OrderActivity orders(Activity home, int tab, int n) throws Exception {
        home.findViewById(R.id.user_layout).performClick();
        // Idling lets the "my" tab build its views before the order entry is clicked.
        shadowOf(getMainLooper()).idle();
        home.findViewById(tab).performClick();
        OrderActivity orders = AppHost.next(home);
        ListView list = orders.findViewById(R.id.order_list);
        // A count of n orders plus the two rows that are not orders.
        AppHost.waitFor(() -> list.getCount() == n + 2);
        return orders;
    }

    /** The order row at data index i (list position i + 1, after the refresh header), scrolled into sight. */
    static View row(Activity a, int i) {
        ListView list = a.findViewById(R.id.order_list);
        // setSelection takes a list position, so data index i is position i + 1; the 50 ms idle
        // lets the list lay out before its children are read.
        list.setSelection(i + 1);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        return list.getChildAt(i + 1 - list.getFirstVisiblePosition());
    }

    @Test
    public void ordersTabsDetailsCancelLogisticsAndRefresh() throws Exception {
        AppHost.serve();
        Activity home = AppHost.signedInStart();
        OrderActivity orders = orders(home, R.id.my_all_order, 7);
        ListView list = orders.findViewById(R.id.order_list);
        // Newest first: 7 and 6 待付款, 5 已取消, 4 待发货, 3 待收货, 2 and 1 已完成.
        assertEquals("SU202405110007", text(row(orders, 0), R.id.order_item_titel));
        assertEquals("¥215.00", text(row(orders, 0), R.id.order_item_total));
        // Data index 2 is the cancelled order, which shows no buttons.
        assertEquals(View.GONE, row(orders, 2).findViewById(R.id.order_item_btnlayout).getVisibility());
        // a total with more decimals than cents shows rounded, in the list and the details
        MyApplication.myorder.get(0).setTotalPrice(new BigDecimal("215.005"));
        ((BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
        // 215.005 shows as 215.01, so the half cent rounds up rather than to the even digit.
        assertEquals("¥215.01", text(row(orders, 0), R.id.order_item_total));

        // Position 1 is data index 0, the order just changed, so its details show the rounded
        // total as well.
        list.performItemClick(null, 1, 0);
        Activity details = AppHost.next(orders);
        assertEquals("SU202405110007", text(details, R.id.order_details_no));
        assertEquals("我的留言:请尽快发货", text(details, R.id.order_details_note));
        assertEquals("合计215.01元(运费0.00元)", text(details, R.id.order_details_total));

        // Index 3, the order awaiting shipment, answers btn3 with a dialog instead of logistics.
        row(orders, 3).findViewById(R.id.order_item_btn3).performClick();
        assertEquals("备货中，发货后查看", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Index 4, awaiting receipt, opens a web page whose query carries the courier type and the
        // tracking number.
        row(orders, 4).findViewById(R.id.order_item_btn3).performClick();
        WebView web = AppHost.next(orders).findViewById(R.id.logistics);
        assertEquals("http://m.kuaidi100.com/index_all.html?type=yuantong&postid=YT9876543210", shadowOf(web).getLastLoadedUrl());
        // Index 6, the oldest completed order, still starts a screen, and then the timeout dialog
        // is shown.
        row(orders, 6).findViewById(R.id.order_item_btn3).performClick();
        AppHost.next(orders);
        assertEquals("物流信息超时，无法查看", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // Index 1 is order 6, still unpaid, whose btn2 cancels it once the dialog's positive
        // button is pressed.
        Button cancel = row(orders, 1).findViewById(R.id.order_item_btn2);
        assertEquals("取消订单", cancel.getText().toString());
        cancel.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The row's status changes only when the server answers, so it is awaited.
        AppHost.waitFor(() -> text(row(orders, 1), R.id.order_item_type).equals("已取消"));

        // Pulled down, the list reloads page 1 from the stand-in.
        list.setSelection(0);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        // With the list at the top, child 0 is the refresh header.
        TextView header = (TextView) list.getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // A down at y 10, then a move and an up at y 300, pulls the header down by 290 px; all
        // three events share time t.
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_UP, 300}}) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
        }
        // Right after the release, and before any answer, the header already reads as refreshing.
        assertEquals("正在刷新...", header.getText().toString());
        AppHost.waitFor(() -> header.getText().toString().equals("下拉刷新"));
        // The reloaded page still shows order 6 as cancelled.
        assertEquals("已取消", text(row(orders, 1), R.id.order_item_type));

        orders.findViewById(R.id.pending_pay_layout).performClick(); // left before its orders come
        int[] tabs = {R.id.back_order_layout, R.id.delivery_order_layout, R.id.over_order_layout};
        // The three tabs in turn show 1, 1 and 2 orders, that is counts 3, 3 and 4. Each count is
        // awaited, so a late answer for a tab already left must not replace the one shown.
        for (int i = 0; i < 3; i++) {
            orders.findViewById(tabs[i]).performClick();
            int n = i == 2 ? 4 : 3;
            AppHost.waitFor(() -> list.getCount() == n);
        }
        orders.findViewById(R.id.pending_pay_layout).performClick();
        // After order 6 was cancelled, only order 7 is still unpaid, giving a count of 3.
        AppHost.waitFor(() -> list.getCount() == 3);
        row(orders, 0).findViewById(R.id.order_item_btn2).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Cancelling the last unpaid order leaves only the two rows that are not orders.
        AppHost.waitFor(() -> list.getCount() == 2);

        AppHost.server.stop(); // a pull that fails still ends the refresh
        // The same pull gesture and time t are reused, with the list still at the top.
        for (int[] e : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_UP, 300}}) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
        }
        AppHost.waitFor(() -> ((TextView) list.getChildAt(0)).getText().toString().equals("下拉刷新"));
    }

    /** Pay now on the first unpaid order, then pay with the radio button given. */
    static Activity payNow(OrderActivity orders, int radio) throws Exception {
        // btn3 on the first unpaid order leads to the pay screen, which shows that order's 215.00.
        row(orders, 0).findViewById(R.id.order_item_btn3).performClick();
        Activity pay = AppHost.next(orders);
        assertEquals("215.00", text(pay, R.id.pay_total_text));
        ((RadioButton) pay.findViewById(radio)).setChecked(true);
        pay.findViewById(R.id.pay_btn).performClick();
        return pay;
    }

    @Test
    public void payNowByWeChatAndAlipay() throws Exception {
        AppHost.serve();
        OrderActivity orders = orders(AppHost.signedInStart(), R.id.my_pending_pay, 2);
        Activity pay = payNow(orders, R.id.pay_weixin_check);
        // With no WeChat package installed, choosing WeChat only shows a toast.
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());

        // PayTask.answer is static and shared across tests, so its starting value is saved here
        // and restored in finally.
        String unpaid = PayTask.answer;
        try {
            // answer == unpaid compares references; this works because the loop's first element is
            // the very object saved. The first answer must show failure, the second success.
            for (String answer : new String[] {unpaid, "resultStatus={9000};result={};memo={}"}) {
                PayTask.answer = answer;
                pay = payNow(orders, R.id.pay_zfb_check);
                // Each pay screen must close before the result screen it started is read.
                AppHost.waitFor(pay::isFinishing);
                String shown = text(AppHost.next(pay), R.id.pay_result_text);
                assertEquals(answer == unpaid ? "支付失败" : "支付成功", shown);
            }
        } finally {
            PayTask.answer = unpaid;
        }

        // With WeChat present, the stand-in's WeChat fields go to the WeChat SDK and the screen closes.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Adding a package named com.tencent.mm to the shadow package manager makes the WeChat
        // check pass on the next attempt.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        pay = payNow(orders, R.id.pay_weixin_check);
        AppHost.waitFor(pay::isFinishing);
    }
}
