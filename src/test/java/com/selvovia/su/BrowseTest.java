/*
 * Robolectric tests that drive the app's browsing screens from start to finish against the local
 * server that AppHost.serve starts. They cover the home screen's feature buttons, link and video
 * tiles, the mall's two category levels, goods lists with pull-to-refresh and paging, search with
 * its history, goods details with size choice, group-only goods and combo goods. Each test opens a
 * first activity through AppHost, clicks views, and follows the intents they start with
 * AppHost.next or the started helper. Server replies arrive in the background, so a check on the
 * shared MyApplication lists (caterory, goods) or on adapters comes only after the AppHost.waitFor
 * that covers it.
 */
package com.selvovia.su;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import com.selvovia.su.dataclass.Category;
import com.selvovia.su.goods.GoodsComboActivity;
import com.selvovia.su.goods.GoodsSizeActivity;
import com.selvovia.su.goods.SearchHistory;
import com.selvovia.su.goods.ShoplistActivity;
import com.selvovia.su.index.FrameLayoutActivity;
import com.selvovia.su.index.FunctionalActivity;
import com.selvovia.su.index.HomeFragment;
import com.selvovia.su.my.CartActivity;
import com.selvovia.su.order.BuyorderActivity;
import com.selvovia.su.player.PlayerActivity;
import com.selvovia.su.player.VideoXML;
import com.selvovia.su.pullableview.PullToRefreshLayout;
import com.selvovia.su.pullableview.PullableGridView;
import com.selvovia.su.user.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    @Test
    public void homeOpensFeaturePagesLinkAndVideos() throws Exception {
        AppHost.serve();
        Activity home = AppHost.firstStart();
        // The three arrays are matched by index: buttons[i] must open the page with tabs[i]
        // checked and pictures[i] shown, so reordering one array alone breaks the loop.
        int[] buttons = {R.id.home_convenience_btn, R.id.home_security_btn, R.id.home_function_btn, R.id.home_protection_btn};
        int[] tabs = {R.id.functionality_convenience_btn, R.id.functionality_security_btn,
                R.id.functionality_function_btn, R.id.functionality_protection_btn};
        int[] pictures = {R.drawable.convenience, R.drawable.security, R.drawable.function, R.drawable.protection};
        for (int i = 0; i < 4; i++) {
            home.findViewById(buttons[i]).performClick();
            Activity page = AppHost.next(home);
            assertTrue(page instanceof FunctionalActivity);
            assertTrue(((RadioButton) page.findViewById(tabs[i])).isChecked());
            ImageView picture = (ImageView) page.findViewById(R.id.functionality_img);
            // Robolectric's drawable shadow reports the resource the picture was built from, which
            // is what tells the four pictures apart.
            assertEquals(pictures[i], shadowOf(picture.getDrawable()).getCreatedFromResId());
        }

        home.findViewById(R.id.home_subtn).performClick();
        // This button opens an outside web address with ACTION_VIEW rather than a screen of the
        // app, so the intent's action and data are checked instead of a component.
        Intent link = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Uri.parse("http://kids.example/mobile/"), link.getData());

        // The tile waits in the background for its video's info XML; until it is read the tile only asks to retry.
        Intent[] play = {null};
        // The click is repeated inside the wait because an early click starts nothing. play is a
        // one-element array so the lambda can pass the found intent out, since a lambda can only
        // capture effectively final locals.
        AppHost.waitFor(() -> {
            home.findViewById(R.id.home_video2_btn).performClick();
            return (play[0] = started(home)) != null;
        });
        assertEquals(PlayerActivity.class.getName(), play[0].getComponent().getClassName());
        // The player is built from the captured intent and run through setup, after which its
        // VideoView must hold the server's mp4 address and be in the START state.
        Activity player = Robolectric.buildActivity(PlayerActivity.class, play[0]).setup().get();
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.player_video));
        assertEquals(AppHost.server.base() + "video/m03410qli21.mp4", video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        // a picture named without an extension keeps its whole name
        assertEquals(AppHost.server.base() + "img/%E6%A0%A1%E6%9C%8D", HttpPost.getutf8(AppHost.server.base() + "img/校服"));
    }

    @Test
    public void tabsClosedBeforeTheirRepliesDropThemAndStopTheBanner() throws Exception {
        AppHost.serve();
        AppHost.firstStart();
        // The five top-level categories must be in MyApplication.caterory before the tab screen is
        // built, so the mall tab has rows to click.
        AppHost.waitFor(() -> MyApplication.caterory.size() == 5);
        ActivityController<FrameLayoutActivity> tabs = Robolectric.buildActivity(FrameLayoutActivity.class).setup();
        AppHost.waitFor(() -> ((ViewPager) tabs.get().findViewById(R.id.vp)).getAdapter() != null);
        // Reflection reads the private home fragment and its banner executor. The executor is
        // taken before teardown because destroying the screen is what must shut it down.
        Field home = FrameLayoutActivity.class.getDeclaredField("home"), scroll = HomeFragment.class.getDeclaredField("scheduledExecutorService");
        home.setAccessible(true);
        scroll.setAccessible(true);
        ScheduledExecutorService banner = (ScheduledExecutorService) scroll.get(home.get(tabs.get()));
        tabs.pause().stop().destroy();
        assertTrue(banner.isShutdown());

        List<Object> done = new ArrayList<>();
        // Each finished request's tag is recorded. The tags "getrollpic" and "getgoodstypetwo"
        // mark the banner's request and a second-level category request.
        MyApplication.queue.addRequestFinishedListener(r -> done.add(r.getTag()));
        for (int run = 0; run < 2; run++) { // the banner's and a category level's replies, then their failures
            // With the queue stopped, the banner's and the category level's requests stay pending
            // while the screen is destroyed. Restarting the queue lets them finish against a
            // screen that is gone.
            MyApplication.queue.stop();
            ActivityController<FrameLayoutActivity> closed = Robolectric.buildActivity(FrameLayoutActivity.class).setup();
            closed.get().findViewById(R.id.cart_layout).performClick();
            AppHost.waitFor(() -> closed.get().findViewById(R.id.mall_alllist) != null);
            ((ListView) closed.get().findViewById(R.id.mall_alllist)).performItemClick(null, 3 + run, 0);
            closed.pause().stop().destroy();
            // On the second run the server is stopped first, so the same requests end in failures
            // instead of replies.
            if (run == 1) AppHost.server.stop();
            // Cleared before the restart so tags left from the previous run cannot satisfy this
            // run's wait.
            done.clear();
            MyApplication.queue.start();
            AppHost.waitFor(() -> done.contains("getrollpic") && done.contains("getgoodstypetwo"));
        }
    }

    @Test
    public void mallCategoriesSearchAndCart() throws Exception {
        AppHost.serve();
        Activity app = AppHost.firstStart();
        AppHost.waitFor(() -> MyApplication.caterory.size() == 5);
        app.findViewById(R.id.cart_layout).performClick();
        // The grid exists only once the mall tab's layout is in place, so this wait comes before
        // either list is looked up.
        AppHost.waitFor(() -> app.findViewById(R.id.mall_allgrid) != null);
        ListView one = (ListView) app.findViewById(R.id.mall_alllist);
        GridView two = (GridView) app.findViewById(R.id.mall_allgrid);
        // Five first-level rows; the grid first shows row 1's three second-level types.
        assertEquals(5, one.getAdapter().getCount());
        assertEquals(Arrays.asList("T恤", "外套", "衬衫"), types(two));
        one.performItemClick(null, 3, 0); // its level is fetched, and row 1 is picked again before it comes
        one.performItemClick(null, 1, 0);
        // After category 3's level arrives, the grid must still show row 1's types, because row 1
        // was picked last and a late reply must not take over the grid.
        AppHost.waitFor(() -> MyApplication.caterory.get(3).getLower() != null);
        assertEquals(Arrays.asList("T恤", "外套", "衬衫"), types(two));
        one.performItemClick(null, 2, 0);
        two.performItemClick(null, 1, 0); // row 2's level has not come: the grid's cell opens nothing
        assertEquals(null, started(app));
        // Once row 2's level arrives, the grid switches to its two types, and only then can its
        // cells open a list.
        AppHost.waitFor(() -> types(two).equals(Arrays.asList("长裤", "短裤")));

        two.performItemClick(null, 1, 0);
        // The list's title is the first-level row's name, not the clicked cell's type.
        ShoplistActivity list = AppHost.next(app);
        assertEquals("裤装", list.getIntent().getStringExtra("title"));
        GridView goods = (GridView) list.findViewById(R.id.shop_list);
        RadioGroup tabs = (RadioGroup) list.findViewById(R.id.shop_list_radiogroup);
        // tabs 全部, 长裤, 短裤; the pick's tab gets checked once the screen is up
        AppHost.waitFor(() -> tabs.getCheckedRadioButtonId() == 2 && goods.getAdapter().getCount() == 1);
        assertEquals("运动短裤", MyApplication.goods.get(0).getGoodsname());
        ((RadioButton) tabs.getChildAt(0)).setChecked(true);
        AppHost.waitFor(() -> goods.getAdapter().getCount() == 3);

        // Row 0 opens the list of all goods, whose first page holds ten.
        one.performItemClick(null, 0, 0);
        list = AppHost.next(app);
        GridView all = (GridView) list.findViewById(R.id.shop_list);
        AppHost.waitFor(() -> all.getAdapter().getCount() == 10);

        ViewPager pager = (ViewPager) app.findViewById(R.id.mall_pager);
        // On pass 1 mall_btnb must move the pager to page 1, and on pass 2 mall_xbtn must move it
        // to page 2. The main looper is idled so the pager settles before its current item is
        // read.
        for (int i = 1; i <= 2; i++) {
            app.findViewById(i == 1 ? R.id.mall_btnb : R.id.mall_xbtn).performClick();
            shadowOf(getMainLooper()).idle();
            assertEquals(i, pager.getCurrentItem());
            // support-v4 wraps a fragment's own view in a frame of its own
            ViewGroup page = (ViewGroup) ((ViewGroup) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(i).getView()).getChildAt(0);
            assertEquals(i == 1 ? "本校校服" : "校服定制", ((TextView) page.getChildAt(0)).getText().toString());
        }

        app.findViewById(R.id.mall_cart).performClick();
        // The first-start user is not signed in, so the cart button leads to LoginActivity.
        assertEquals(LoginActivity.class.getName(), started(app).getComponent().getClassName());

        app.findViewById(R.id.mall_search).performClick();
        Activity search = AppHost.next(app);
        search.findViewById(R.id.search_btn).performClick();
        // An empty search shows this toast and starts nothing.
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        assertEquals(null, started(search));
        ((EditText) search.findViewById(R.id.search_edit)).setText("运动");
        search.findViewById(R.id.search_btn).performClick();
        Activity found = AppHost.next(search);
        assertTrue(found.getIntent().getBooleanExtra("issearch", false));
        GridView hits = (GridView) found.findViewById(R.id.shop_list);
        // The query "运动" matches three goods.
        AppHost.waitFor(() -> hits.getAdapter().getCount() == 3);
        hits.performItemClick(null, 0, 0); // 运动长裤, sold in advance
        assertEquals("预售商品，10月1日起发货", ((TextView) AppHost.next(found).findViewById(R.id.goods_details_note)).getText().toString());
        // A fresh history screen must list the last search first.
        search = Robolectric.buildActivity(SearchHistory.class).setup().get();
        ListView history = (ListView) search.findViewById(R.id.search_list);
        assertEquals("运动", history.getAdapter().getItem(0));
    }

    /**
     * Reads the type name of each category in the grid. It returns an empty list while the grid
     * has no adapter, so it can be used inside a wait before the grid is filled.
     */
    private static List<String> types(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            names.add(((Category) grid.getAdapter().getItem(i)).getType());
        }
        return names;
    }

    @Test
    public void goodsListPullsToRefreshAndLoadsMore() throws Exception {
        AppHost.serve();
        // as the mall's row 0 (全部商品) opens it
        Intent all = new Intent(RuntimeEnvironment.getApplication(), ShoplistActivity.class).putExtra("isallgoods", true)
                .putExtra("isall", true).putExtra("typeid", 0).putExtra("title", "全部商品");
        ShoplistActivity list = Robolectric.buildActivity(ShoplistActivity.class, all).setup().get();
        PullToRefreshLayout layout = (PullToRefreshLayout) list.findViewById(R.id.shop_refresh_view);
        PullableGridView grid = (PullableGridView) list.findViewById(R.id.shop_list);
        // The first page holds ten goods.
        AppHost.waitFor(() -> grid.getCount() == 10);
        // a goods without a picture, drawn in a view that showed one, shows none
        MyApplication.goods.get(1).setSmallimgurl("");
        // Row 0's view, which showed a picture, is passed as the recycled view for row 1 so the
        // adapter must clear the old picture.
        assertNull(((ImageView) grid.getAdapter().getView(1, grid.getChildAt(0), grid).findViewById(R.id.goods_items_img)).getDrawable());

        // Dragging down from 50 to 400 moves the grid below the top while it refreshes. After the
        // reply it goes back to 0, still with one page of ten.
        pull(layout, 50, 400);
        assertTrue(grid.getTop() > 0);
        AppHost.waitFor(() -> grid.getTop() == 0);
        assertEquals(10, grid.getCount());

        // Selecting the last row brings the grid to its end, which canPullUp needs before a pull
        // up counts.
        grid.setSelection(9);
        AppHost.waitFor(grid::canPullUp);
        pull(layout, 400, 50);
        assertTrue(grid.getTop() < 0);
        // A pull up from 400 to 50 moves the grid above the top while the next page loads. The two
        // more goods make twelve, and the grid settles back at 0.
        AppHost.waitFor(() -> grid.getCount() == 12 && grid.getTop() == 0);
        // all 12 loaded: pulling up again loads nothing
        grid.setSelection(11);
        AppHost.waitFor(grid::canPullUp);
        pull(layout, 400, 50);
        // With nothing more to load, the grid stays at 0 right after the pull.
        assertEquals(0, grid.getTop());
    }

    /** A finger dragged over the layout from y0 to y1. */
    private static void pull(View layout, int y0, int y1) {
        // Every event shares one down time t. The seven moves are evenly spaced: 50 to 400 moves
        // through 100, 150, … 400, and 400 to 50 moves through 350, 300, … 50. The main looper is
        // idled between events so the layout's posted work runs in step with the drag.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
        for (int i = 1; i <= 7; i++) {
            shadowOf(getMainLooper()).idle();
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y0 + (y1 - y0) * i / 7, 0));
        }
        shadowOf(getMainLooper()).idle();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, y1, 0));
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void schoolGoodsDetailsSizesCartAndBuyNow() throws Exception {
        AppHost.serve();
        // Signed in, the mall's cart button opens CartActivity instead of the login screen.
        Activity app = AppHost.signedInStart();
        app.findViewById(R.id.cart_layout).performClick();
        AppHost.waitFor(() -> app.findViewById(R.id.mall_cart) != null);
        app.findViewById(R.id.mall_cart).performClick();
        assertEquals(CartActivity.class.getName(), started(app).getComponent().getClassName());
        ShoplistActivity list = schoolList();
        GridView grid = grid(list);
        // The school list holds seven goods, and the shop_man filter narrows it to six.
        list.findViewById(R.id.shop_man).performClick();
        AppHost.waitFor(() -> grid.getAdapter().getCount() == 6);
        assertEquals("夏季短袖校服(男)", MyApplication.goods.get(0).getGoodsname());
        grid.performItemClick(null, 0, 0);
        Activity details = AppHost.next(list);
        assertEquals("¥89.00", ((TextView) details.findViewById(R.id.goods_details_price)).getText().toString());
        TextView title = (TextView) details.findViewById(R.id.iv_title);
        // At the top of the page the header title is fully transparent.
        assertEquals(0, Color.alpha(title.getCurrentTextColor()));
        // the header fades in as the page scrolls (once the pictures have made it long enough)
        ScrollView page = (ScrollView) details.findViewById(R.id.layout);
        // The scroll is retried until the page is long enough to reach 150; there the title's
        // alpha is 127 of 255.
        AppHost.waitFor(() -> {
            page.scrollTo(0, 150);
            return page.getScrollY() == 150;
        });
        assertEquals(127, Color.alpha(title.getCurrentTextColor()));

        details.findViewById(R.id.goods_details_sizelayout).performClick();
        Activity size = AppHost.next(details);
        RadioGroup sizes = (RadioGroup) size.findViewById(R.id.size_radioGroup);
        AppHost.waitFor(() -> sizes.getChildCount() == 3);
        TextView stock = (TextView) size.findViewById(R.id.size_stock_text), num = (TextView) size.findViewById(R.id.size_num_text);
        // The chooser first shows a stock of 23. The third size has 3 left, so five plus clicks
        // stop the amount at 3.
        assertEquals("23", stock.getText().toString());
        ((RadioButton) sizes.getChildAt(2)).setChecked(true);
        assertEquals("3", stock.getText().toString());
        for (int i = 0; i < 5; i++) size.findViewById(R.id.size_jia_btn).performClick();
        assertEquals("3", num.getText().toString());
        size.findViewById(R.id.size_join_btn).performClick();
        // Joining the cart finishes the chooser at once, while the cart request's toast comes
        // later.
        assertTrue(size.isFinishing());
        AppHost.waitFor(() -> "加入购物车成功".equals(ShadowToast.getTextOfLatestToast()));
        // Robolectric does not hand a finished activity's result back by itself, so it is passed
        // to the details screen here.
        shadowOf(details).receiveResult(size.getIntent(), shadowOf(size).getResultCode(), shadowOf(size).getResultIntent());
        assertEquals("140", ((TextView) details.findViewById(R.id.goods_details_size)).getText().toString());
        assertEquals("3", ((TextView) details.findViewById(R.id.goods_details_num)).getText().toString());

        details.findViewById(R.id.join_collection_btn).performClick();
        // Buying now carries the chosen amount (3) and the third size's id (1013).
        Intent buy = started(details);
        assertEquals(BuyorderActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals(3, buy.getIntExtra("num", 1));
        assertEquals("1013", buy.getStringExtra("sizeid"));

        // buying straight from the chooser
        details.findViewById(R.id.goods_details_sizelayout).performClick();
        Activity again = AppHost.next(details);
        RadioGroup sizes2 = (RadioGroup) again.findViewById(R.id.size_radioGroup);
        AppHost.waitFor(() -> sizes2.getChildCount() == 3);
        ((RadioButton) sizes2.getChildAt(1)).setChecked(true);
        again.findViewById(R.id.size_pay_btn).performClick();
        buy = started(again);
        assertEquals(BuyorderActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals(3, buy.getIntExtra("num", 1));
        assertEquals("1012", buy.getStringExtra("sizeid"));
    }

    @Test
    public void groupBuyAndEmptySizesAreRefused() throws Exception {
        AppHost.serve();
        AppHost.signedInStart();
        ShoplistActivity list = schoolList();
        // Goods 5 is sold only as a group buy. Both the cart button and the size row show the
        // refusal dialog, and no screen is started.
        grid(list).performItemClick(null, 5, 0);
        Activity details = AppHost.next(list);
        details.findViewById(R.id.join_cart_btn).performClick();
        assertEquals("此款只限团购，请联系客服后购买", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        details.findViewById(R.id.goods_details_sizelayout).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(null, started(details));

        grid(list).performItemClick(null, 2, 0);
        details = AppHost.next(list);
        details.findViewById(R.id.goods_details_sizelayout).performClick();
        Activity size = AppHost.next(details);
        RadioGroup sizes = (RadioGroup) size.findViewById(R.id.size_radioGroup);
        AppHost.waitFor(() -> sizes.getChildCount() == 3);
        // Joining with no size picked asks for one.
        size.findViewById(R.id.size_join_btn).performClick();
        assertEquals("请选择尺码", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        ((RadioButton) sizes.getChildAt(2)).setChecked(true);
        for (int b : new int[] {R.id.size_join_btn, R.id.size_pay_btn}) {
            size.findViewById(b).performClick();
            assertEquals("该尺码库存为0,请联系客服", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
            assertEquals(null, started(size));
        }
        // closing the chooser on that size leaves the goods without a size
        size.findViewById(R.id.size_close_btn).performClick();
        shadowOf(details).receiveResult(size.getIntent(), shadowOf(size).getResultCode(), shadowOf(size).getResultIntent());
        details.findViewById(R.id.join_collection_btn).performClick();
        // Buying a goods with no size opens the size chooser instead of the order screen.
        assertEquals(GoodsSizeActivity.class.getName(), started(details).getComponent().getClassName());
    }

    @Test
    public void comboMembersSizesCartAndBuyNow() throws Exception {
        AppHost.serve();
        AppHost.signedInStart();
        ShoplistActivity list = schoolList();
        grid(list).performItemClick(null, 4, 0);
        // Goods 4 is a combo, so it opens GoodsComboActivity with its two members.
        GoodsComboActivity combo = AppHost.next(list);
        ListView members = (ListView) combo.findViewById(R.id.goods_combo_list);
        AppHost.waitFor(() -> members.getAdapter().getCount() == 2);
        assertEquals("校服运动裤", text(members, 1, R.id.goods_combo_title));
        assertEquals("58.00", text(members, 1, R.id.goods_combo_dp));
        combo.findViewById(R.id.goods_combo_join_btn).performClick();
        // Joining before every member has a size only shows a toast.
        assertEquals("请先选择每件商品的尺码", ShadowToast.getTextOfLatestToast());

        pickMember(combo, 0, 1);
        // Closing the chooser leaves member 1 on its prompt text, while member 0 keeps size 130
        // from index 1.
        pickMember(combo, 1, -1);
        assertEquals("130", text(members, 0, R.id.goods_combo_size));
        assertEquals("选择尺码", text(members, 1, R.id.goods_combo_size));
        pickMember(combo, 1, 0);
        assertEquals("120", text(members, 1, R.id.goods_combo_size));

        combo.findViewById(R.id.goods_combo_join_btn).performClick();
        AppHost.waitFor(() -> "加入购物车成功".equals(ShadowToast.getTextOfLatestToast()));
        combo.findViewById(R.id.goods_combo_pay_btn).performClick();
        Intent buy = started(combo);
        assertEquals(BuyorderActivity.class.getName(), buy.getComponent().getClassName());
        // p is the clicked grid position, num the one set bought, and size and sizeid list the
        // members in order, each sizeid entry given as goods id and size id joined by a colon.
        assertEquals(4, buy.getIntExtra("p", -1));
        assertEquals(1, buy.getIntExtra("num", 0));
        assertEquals("130,120", buy.getStringExtra("size"));
        assertEquals("103:1032,104:1041", buy.getStringExtra("sizeid"));
        assertEquals(2, ((ArrayList<?>) buy.getSerializableExtra("goods")).size());
    }

    /** Opens the chooser from the member's size text and checks size index pick (or closes it if -1). */
    private static void pickMember(GoodsComboActivity combo, int member, int pick) throws Exception {
        ListView members = (ListView) combo.findViewById(R.id.goods_combo_list);
        members.getAdapter().getView(member, null, members).findViewById(R.id.goods_combo_size).performClick();
        Activity size = AppHost.next(combo);
        RadioGroup sizes = (RadioGroup) size.findViewById(R.id.size_radioGroup);
        AppHost.waitFor(() -> sizes.getChildCount() > 0);
        if (pick < 0) {
            size.findViewById(R.id.size_close_btn).performClick();
        } else {
            ((RadioButton) sizes.getChildAt(pick)).setChecked(true);
            size.findViewById(R.id.size_qr_btn).performClick();
        }
        assertTrue(size.isFinishing());
        shadowOf(combo).receiveResult(size.getIntent(), shadowOf(size).getResultCode(), shadowOf(size).getResultIntent());
    }

    private static GridView grid(Activity list) {
        return (GridView) list.findViewById(R.id.shop_list);
    }

    /**
     * Builds a fresh row view with no recycled view, so a field can be read whatever is scrolled
     * into sight.
     */
    private static String text(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    /** The school's uniforms, as my school's 本校校服 opens them (school 1: goods 101-107). */
    private static ShoplistActivity schoolList() {
        ShoplistActivity list = Robolectric.buildActivity(ShoplistActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ShoplistActivity.class).putExtra("isallgoods", false).putExtra("typeid", 0).putExtra("title", "全部")).setup().get();
        // The school list holds seven goods before any filter.
        AppHost.waitFor(() -> grid(list).getAdapter().getCount() == 7);
        return list;
    }

    @Test
    public void videoTileWithoutUrlAsksToCheckNetwork() throws Exception {
        AppHost.serve();
        // The info address is pointed at a path that gives no video address, so the tile can only
        // ask the user to check the network.
        VideoXML.INFOURL = AppHost.server.base() + "none?vid=";
        Activity home = AppHost.firstStart();
        home.findViewById(R.id.home_video1_btn).performClick();
        assertEquals("请检查网络后重启APP", ShadowToast.getTextOfLatestToast());
        assertEquals(null, started(home));
    }

    /** The next activity started (passing over the system's permission request), or null. */
    private static Intent started(Activity from) {
        Intent i;
        do {
            i = shadowOf(from).getNextStartedActivity();
        } while (i != null && i.getComponent() == null);
        return i;
    }
}
