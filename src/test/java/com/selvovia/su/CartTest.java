/*
 * Robolectric tests for the cart screen against the AppHost server. They cover ticking rows and
 * the running total, changing amount and size, stock limits, edit mode and delete, and checkout
 * through the confirm and pay screens. openCart, row and pickSize are package-visible helpers.
 * openCart builds CartActivity in steps so that a DataSetObserver is on the adapter before loading
 * starts, and then waits for the expected number of rebuilds. Changes the server keeps, such as
 * amounts, sizes and deleted rows, show up on a later openCart.
 */
package com.selvovia.su;

import static android.os.Looper.getMainLooper;
import static com.selvovia.su.OrderTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.selvovia.su.dataclass.Cart;
import com.selvovia.su.my.CartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CartTest {
    /** The cart as the mall tab opens it, settled with its rows (user 1: 阳光小学, row 3, combo row 4, 大货款, row 1, row 2). */
    static CartActivity openCart(Activity home, int rows) throws Exception {
        home.findViewById(R.id.cart_layout).performClick();
        // The mall tab is laid out after the looper idles; only then does mall_cart exist to be
        // clicked.
        shadowOf(getMainLooper()).idle();
        home.findViewById(R.id.mall_cart).performClick();
        // The cart is built from the intent the mall's cart button started and only created here,
        // so the observer is registered before start and resume set off the requests.
        ActivityController<CartActivity> c = Robolectric.buildActivity(CartActivity.class, shadowOf(home).getNextStartedActivity());
        CartActivity cart = c.create().get();
        ListView list = cart.findViewById(R.id.cart_list);
        int[] builds = {0};
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                builds[0]++;
            }
        });
        c.start().postCreate(null).resume().visible();
        // The list is rebuilt on each section's reply and once more a second after the screen asked.
        AppHost.waitFor(() -> builds[0] == (rows > 2 ? 3 : 2));
        // Once the rebuilds are counted, the list must hold exactly the expected rows, section
        // headers included.
        assertEquals(rows, list.getAdapter().getCount());
        return cart;
    }

    /** The row view at p, scrolled into sight. */
    static View row(Activity a, int p) {
        ListView list = a.findViewById(R.id.cart_list);
        list.setSelection(p);
        // Idling lets the list lay out after setSelection. Only visible rows are children, so the
        // child index is p minus the first visible position.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
        return list.getChildAt(p - list.getFirstVisiblePosition());
    }

    /** Picks size index i in the size screen that a started for result, confirms, and hands the result back. */
    static void pickSize(Activity a, int i) throws Exception {
        Activity size = AppHost.next(a);
        RadioGroup group = size.findViewById(R.id.size_radioGroup);
        // check takes a view id, so this relies on the chooser's buttons having ids equal to their
        // indexes.
        AppHost.waitFor(() -> group.getChildCount() > i);
        group.check(i);
        size.findViewById(R.id.size_qr_btn).performClick();
        AppHost.waitFor(size::isFinishing);
        // RESULT_OK is passed explicitly, together with the chooser's result intent.
        shadowOf(a).receiveResult(size.getIntent(), Activity.RESULT_OK, shadowOf(size).getResultIntent());
    }

    @Test
    public void cartTicksTotalsChangesAmountAndSizeAndDeletes() throws Exception {
        AppHost.serve();
        Activity home = AppHost.signedInStart();
        CartActivity cart = openCart(home, 6);
        assertEquals("阳光小学", text(row(cart, 0), R.id.cart_list_tag));
        assertEquals("秋冬校服套装", text(row(cart, 2), R.id.cart_combo_titel));
        assertEquals("纯棉白色T恤", text(row(cart, 4), R.id.cart_goods_titel));
        TextView total = cart.findViewById(R.id.cart_total_text);

        row(cart, 4).findViewById(R.id.cart_check_btn).performClick();
        // Row 4 holds two at 39.00, so ticking it gives 78.00; one more makes 3 × 39.00 = 117.00.
        assertEquals("¥78.00", total.getText().toString());
        row(cart, 4).findViewById(R.id.cart_jia_btn).performClick();
        assertEquals("3", text(row(cart, 4), R.id.cart_item_num_text));
        assertEquals("¥117.00", total.getText().toString());

        row(cart, 4).findViewById(R.id.cart_size_btn).performClick();
        pickSize(cart, 0);
        assertEquals("S", text(row(cart, 4), R.id.cart_size_text));
        ListView members = row(cart, 2).findViewById(R.id.cart_combo_list);
        members.getChildAt(0).findViewById(R.id.cart_size_btn).performClick();
        pickSize(cart, 0);
        members = row(cart, 2).findViewById(R.id.cart_combo_list);
        // The combo row is looked up again after each choice because the list is rebuilt and the
        // old member views are stale.
        assertEquals("120", text(members.getChildAt(0), R.id.cart_size_text));
        members.getChildAt(1).findViewById(R.id.cart_size_btn).performClick();
        pickSize(cart, 0);
        // A size with 3 left lowers a ticked row of 5 to 3, and the total follows.
        row(cart, 1).findViewById(R.id.cart_check_btn).performClick();
        for (int i = 0; i < 4; i++) row(cart, 1).findViewById(R.id.cart_jia_btn).performClick();
        // Row 1, raised from 1 to 5 at 89.00, adds 445.00 to row 4's 117.00 for 562.00. Lowered to
        // 3 it adds 267.00 instead, for 384.00.
        assertEquals("¥562.00", total.getText().toString());
        row(cart, 1).findViewById(R.id.cart_size_btn).performClick();
        pickSize(cart, 2);
        assertEquals("3", text(row(cart, 1), R.id.cart_item_num_text));
        assertEquals("¥384.00", total.getText().toString());

        // A new cart screen shows what the stand-in kept; there, row 3 is deleted in edit mode.
        CartActivity again = openCart(home, 6);
        assertEquals("3", text(row(again, 4), R.id.cart_item_num_text));
        assertEquals("S", text(row(again, 4), R.id.cart_size_text));
        members = row(again, 2).findViewById(R.id.cart_combo_list);
        assertEquals("120 120", text(members.getChildAt(0), R.id.cart_size_text) + " "
                + text(members.getChildAt(1), R.id.cart_size_text));
        // In edit mode the tick marks row 1 for deletion, and the combo moves up from row 2 to row
        // 1. A later cart shows five rows.
        again.findViewById(R.id.cart_edit_btn).performClick();
        row(again, 1).findViewById(R.id.cart_check_btn).performClick();
        again.findViewById(R.id.cart_delete_btn).performClick();
        assertEquals("秋冬校服套装", text(row(again, 1), R.id.cart_combo_titel));
        assertEquals("秋冬校服套装", text(row(openCart(home, 5), 1), R.id.cart_combo_titel));
    }

    @Test
    public void rowsAboveStockCannotBeTicked() throws Exception {
        AppHost.serve();
        CartActivity cart = openCart(AppHost.signedInStart(), 6);
        TextView total = cart.findViewById(R.id.cart_total_text);
        // Row 2 holds 5 pairs of a size with 4 left.
        row(cart, 5).findViewById(R.id.cart_check_btn).performClick();
        assertEquals("无法选择大于库存量的商品", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The refused tick leaves the total at zero.
        assertEquals("¥0.00", total.getText().toString());
        cart.findViewById(R.id.cart_allcheck_btn).performClick();
        // Ticking all leaves out the over-stock row. Lowering it to 4 makes it tickable and adds 4
        // × 119.00 = 476.00, for 819.00.
        assertEquals("¥343.00", total.getText().toString());
        row(cart, 5).findViewById(R.id.cart_jian_btn).performClick();
        row(cart, 5).findViewById(R.id.cart_check_btn).performClick();
        assertEquals("¥819.00", total.getText().toString());

        // Goods without a picture, drawn in a view that showed one, show none.
        ListView list = cart.findViewById(R.id.cart_list);
        View shown = row(cart, 5);
        ((Cart) list.getAdapter().getItem(4)).setImgurl("");
        // The row view that showed row 5's picture is reused for row 4, whose picture address is
        // now empty, so the image view must drop its address.
        assertNull(((NetworkImageView) list.getAdapter().getView(4, shown, list).findViewById(R.id.cart_goods_img)).getImageURL());
    }

    @Test
    public void checkoutOtherAddressOrdersAndEmptiesCartRows() throws Exception {
        AppHost.serve();
        Activity home = AppHost.signedInStart();
        CartActivity cart = openCart(home, 6);
        row(cart, 4).findViewById(R.id.cart_check_btn).performClick();
        cart.findViewById(R.id.settlement_btn).performClick();
        Activity confirm = AppHost.next(cart);
        TextView total = confirm.findViewById(R.id.place_order_total);
        // The total is row 4's 78.00 plus the 10.00 freight.
        AppHost.waitFor(() -> total.getText().toString().equals("¥88.00"));
        assertEquals("张伟", text(confirm, R.id.place_order_name));
        assertEquals("¥10.00", text(confirm, R.id.place_order_freight));

        confirm.findViewById(R.id.order_address_btn).performClick();
        Activity pick = AppHost.next(confirm);
        ((ListView) pick.findViewById(R.id.address_check_list)).performItemClick(null, 1, 0);
        shadowOf(confirm).receiveResult(pick.getIntent(), Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        assertEquals("北京市北京市海淀区中关村大街27号", text(confirm, R.id.place_order_address));

        confirm.findViewById(R.id.place_order_btn).performClick();
        // Placing the order closes the confirm screen and opens the pay screen with the new
        // order's id and total.
        AppHost.waitFor(confirm::isFinishing);
        Activity pay = AppHost.next(confirm);
        assertEquals(8, pay.getIntent().getIntExtra("orderid", 0));
        assertEquals("88.00", text(pay, R.id.pay_total_text));

        // The ordered row left the stand-in's cart: changing its size on the old screen answers 10 and drops it.
        row(cart, 4).findViewById(R.id.cart_size_btn).performClick();
        pickSize(cart, 1);
        // The list drops the ordered row, leaving five, and the next goods moves into row 4.
        assertEquals(5, ((ListView) cart.findViewById(R.id.cart_list)).getAdapter().getCount());
        assertEquals("白色运动鞋", text(row(cart, 4), R.id.cart_goods_titel));
    }

    @Test
    public void checkoutWithoutAddressShowsCartTotalAndAsksForOne() throws Exception {
        AppHost.serve();
        // User 2 has no saved address, so confirm shows the empty-address view.
        Activity home = OrderTest.signedInUser2();
        Activity size = OrderTest.sizeS(home, R.id.join_cart_btn);
        size.findViewById(R.id.size_join_btn).performClick();
        AppHost.waitFor(() -> "加入购物车成功".equals(ShadowToast.getTextOfLatestToast()));
        // With one goods the cart holds two rows: its section header and the goods.
        CartActivity cart = openCart(home, 2);
        row(cart, 1).findViewById(R.id.cart_check_btn).performClick();
        cart.findViewById(R.id.settlement_btn).performClick();
        Activity confirm = AppHost.next(cart);
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.order_address_null).getVisibility());
        assertEquals("¥39.00", text(confirm, R.id.place_order_total));
        confirm.findViewById(R.id.place_order_btn).performClick();
        // Placing the order without an address asks for one first.
        assertEquals("请先添加地址", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }
}
