/*
 * Shows the orders of the user in MyApplication.userid as a paged list with pull-to-refresh and
 * load-more, split into five status tabs. setchoice picks a tab, resets paging and calls loadData.
 * loadData has a worker thread build and queue a Volley POST through selectorder. The response
 * listener parses the orders into result and messages the handler, which either replaces or
 * extends data. data is one list object shared by both adapters and published as
 * MyApplication.myorder. type is checked against each reply, so a reply for a tab that is no
 * longer selected is thrown away.
 */
package com.selvovia.su.order;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.selvovia.su.MyActivity;
import com.selvovia.su.MyApplication;
import com.selvovia.su.R;
import com.selvovia.su.autolist.AutoListView;
import com.selvovia.su.dataclass.Cart;
import com.selvovia.su.dataclass.Combo;
import com.selvovia.su.dataclass.Order;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AutoListView calls onRefresh when the user pulls down and onLoad when the user reaches the end
 * of the list; both go through loadData.
 */
public class OrderActivity extends MyActivity implements AutoListView.OnRefreshListener,
        AutoListView.OnLoadListener {

    /**
     * Tab buttons: each click calls setchoice with its index, which is 0 for all_order, 1 for
     * pending_pay, 2 for back_order, 3 for delivery_order and 4 for over_order.
     */
    RelativeLayout all_order, pending_pay, back_order, delivery_order, over_order;
    /**
     * Tab labels: clearColor paints all of them hui and setchoice then paints the chosen one zi.
     */
    TextView all_text, pending_text, back_text, delivery_text, over_text;

    AutoListView order_list;
    OrderAdapter adapter;
    /**
     * Attached only while tab 1 is selected; adapter serves the other four tabs.
     */
    PendingOrderAdapter padapter;

    /**
     * data is the list on screen. result holds the page being parsed; it is cleared before each
     * request and then copied into data by the handler.
     */
    List<Order> data, result;

    /**
     * type is the selected tab, 0–4, and each reply is compared against it. count is the "data1"
     * value from the last accepted reply; it is reset to 0 before parsing and handed to
     * setPageSize.
     */
    int type = 0, count;
    /**
     * 1-based page index sent as pageindex. onLoad raises it, setchoice and onRefresh set it back
     * to 1, and a failed load lowers it again.
     */
    int page = 1;

    private Handler handler;

    /**
     * hui colors unselected tab labels and zi colors the selected one.
     */
    int hui = 0xffb6afab, zi = 0xff595757;

    Intent i;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order);
        init();
        i = getIntent();
        // The "ord" extra chooses the first tab and falls back to 0 (all orders) when it is
        // absent.
        int y = i.getIntExtra("ord", 0);
        // Both adapters wrap the same list object, so the handler's changes to data reach
        // whichever one is attached.
        adapter = new OrderAdapter(data, this);
        padapter = new PendingOrderAdapter(data, this);
        order_list.setAdapter(adapter);

        order_list.setOnRefreshListener(this);
        order_list.setOnLoadListener(this);
        order_list.setFocusable(false);

        order_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e("order", "" + position);
                // List positions run one ahead of order indexes. Position 0 is ignored, and so is
                // the position just past the last order. With 10 orders, positions 1 to 10 open
                // orders 0 to 9, while positions 0 and 11 do nothing.
                if (data.size() != (position - 1) && position != 0) {

                    Intent i = new Intent(OrderActivity.this, OrderdetailsActivity.class);
                    // "no." carries an index into data, which is the same list object as
                    // MyApplication.myorder.
                    i.putExtra("no.", position - 1);
                    startActivity(i);
                }
            }
        });

        all_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setchoice(0);
            }
        });
        pending_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setchoice(1);
            }
        });
        back_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setchoice(2);
            }
        });
        delivery_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setchoice(3);
            }
        });
        over_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setchoice(4);
            }
        });


        // The first load happens here. A value outside 0–4 only sets type and clears the list; it
        // loads nothing and leaves the adapter unchanged.
        setchoice(y);

    }


    private void init() {
        all_order = (RelativeLayout) findViewById(R.id.all_order_layout);
        pending_pay = (RelativeLayout) findViewById(R.id.pending_pay_layout);
        delivery_order = (RelativeLayout) findViewById(R.id.delivery_order_layout);
        over_order = (RelativeLayout) findViewById(R.id.over_order_layout);
        back_order = (RelativeLayout) findViewById(R.id.back_order_layout);
        all_text = (TextView) findViewById(R.id.all_order_text);
        pending_text = (TextView) findViewById(R.id.pending_pay_text);
        delivery_text = (TextView) findViewById(R.id.delivery_order_text);
        over_text = (TextView) findViewById(R.id.over_order_text);
        back_text = (TextView) findViewById(R.id.back_order_text);
        order_list = (AutoListView) findViewById(R.id.order_list);
        data = new ArrayList<Order>();
        result = new ArrayList<Order>();

        // The Handler is created in onCreate, so it is bound to the main looper and handleMessage
        // runs on the UI thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        order_list.onRefreshComplete();
                        // Clear-then-copy refills the existing list object, so the adapters and
                        // MyApplication.myorder keep pointing at it.
                        data.clear();
                        data.addAll(result);
                        MyApplication.myorder = data;
                        // The page size comes from the server's "data1", and the result size is
                        // the total row count so far; AutoListView gets both after every page.
                        order_list.setPageSize(count);
                        order_list.setResultSize(data.size());
                        adapter.notifyDataSetChanged();
                        padapter.notifyDataSetChanged();
                        // After a refresh the list scrolls back to the first order.
                        order_list.setSelection(0);
                        break;
                    case 1:
                        order_list.onLoadComplete();
                        // Appending keeps the earlier pages. With 10 orders shown, a second page
                        // of 10 brings data to 20.
                        data.addAll(result);
                        MyApplication.myorder = data;
                        order_list.setPageSize(count);
                        order_list.setResultSize(data.size());
                        adapter.notifyDataSetChanged();
                        padapter.notifyDataSetChanged();
                        break;
                }
                Log.e("up", "11");
            }
        };
    }

    /**
     * what selects how the handler merges the page: 0 replaces and 1 appends. result is cleared
     * here on the main thread; the worker thread only builds and queues the request, and parsing
     * happens in the response listener.
     */
    private void loadData(final int what) {
        // result is emptied on the main thread before the request exists, so the reply's orders
        // are never mixed with an older page.
        result.clear();
        // The tab is captured now so the reply can be matched against whatever tab is selected
        // when it arrives.
        final int tab = type;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int userid = MyApplication.userid;
                // page is read when the thread runs. onLoad has already raised it before calling
                // loadData.
                int pageindex = page;
                String orderinfo = "ID";
                // The page size is always 10 in the request.
                int pagesize = 10;
                // This value is kept only when tab is outside 0–4.
                String state = "selectallorder";
                switch (tab) {
                    case 0:
                        state = "全部";
                        break;
                    case 1:
                        state = "待付款";
                        break;
                    case 2:
                        state = "待发货";
                        break;
                    case 3:
                        state = "待收货";
                        break;
                    case 4:
                        state = "已完成";
                        break;
                }
                // This call only builds and queues the request. The network work and the parsing
                // happen later inside Volley's callbacks.
                selectorder(state, userid, pageindex, orderinfo, pagesize, what, tab);
            }
        }).start();


    }

    private void clearColor() {
        all_text.setTextColor(hui);
        pending_text.setTextColor(hui);
        delivery_text.setTextColor(hui);
        over_text.setTextColor(hui);
        back_text.setTextColor(hui);
    }

    /**
     * Switches to tab y (0–4): resets colors, paging and the shown list, attaches the adapter for
     * that tab and asks for page 1 as a replace (what 0).
     */
    public void setchoice(int y) {
        clearColor();
        type = y;
        page = 1;
        // data is emptied here, but the adapters are only notified once the handler receives the
        // new page.
        data.clear();
        switch (y) {
            case 0:
                all_text.setTextColor(zi);
                order_list.setAdapter(adapter);
                loadData(0);
                break;
            case 1:
                pending_text.setTextColor(zi);
                // Only the pending-payment tab uses PendingOrderAdapter.
                order_list.setAdapter(padapter);
                loadData(0);
                break;
            case 2:
                back_text.setTextColor(zi);
                order_list.setAdapter(adapter);
                loadData(0);
                break;
            case 3:
                delivery_text.setTextColor(zi);
                order_list.setAdapter(adapter);
                loadData(0);
                break;
            case 4:
                over_text.setTextColor(zi);
                order_list.setAdapter(adapter);
                loadData(0);
                break;
        }

    }

    /**
     * Posts one page query for tab, parses the orders into result, and then messages the handler
     * with the given what. A reply that comes after another tab was chosen is dropped.
     */
    private void selectorder(final String state, final int userid, final int pageindex, final String orderinfo, final int pagesize, final int what, final int tab) {
        /**
         * 发送POST请求
         */
        String url = MyApplication.VURL;
        // Volley delivers both listeners on the main thread, so result, count, type and the views
        // are all touched from that thread.
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {


                    @Override
                    public void onResponse(String s) {
                        Log.i("aa", "post请求成功" + s);
                        // A stale reply sends no message, so neither the handler nor the
                        // completion calls run for it.
                        if (tab != type) {
                            return;
                        }
                        try {
                            JSONObject obj = new JSONObject(s);
                            String errcode = obj.getString("errcode");
                            String errmsg = obj.getString("errmsg");
                            // count drops to 0 before parsing, and stays 0 when the server reports
                            // an error.
                            count = 0;
                            // errcode "0" means success. Any other value shows errmsg, but the
                            // handler still runs with an empty result, so a refresh leaves the
                            // list empty.
                            if (errcode.equals("0")) {
                                // "data" is read as text and parsed again into an array.
                                JSONArray jsondata = new JSONArray(obj.getString("data"));
                                for (int j = 0; j < jsondata.length(); j++) {
                                    JSONObject jsonad = jsondata.getJSONObject(j);
                                    Order o = new Order();
                                    o.setId(jsonad.getInt("ID"));
                                    o.setTradeNo(jsonad.getString("TradeNo"));
                                    o.setUserid(jsonad.getInt("UserID"));
                                    o.setStudentsid(jsonad.getInt("StudentsID"));
                                    o.setType(jsonad.getString("Type"));
                                    o.setTotalAmount(jsonad.getInt("TotalAmount"));
                                    // TotalPrice and Freight are built from their text into
                                    // BigDecimal, so decimal amounts keep exact digits.
                                    BigDecimal to = new BigDecimal(jsonad.getString("TotalPrice"));
                                    o.setTotalPrice(to);
                                    BigDecimal fre = new BigDecimal(jsonad.getString("Freight"));
                                    o.setFreight(fre);
                                    o.setAddressname(jsonad.getString("AddressName"));
                                    o.setAddressphone(jsonad.getString("AddressPhone"));
                                    o.setAddressDetail(jsonad.getString("AddressDetail"));
                                    o.setNote(jsonad.getString("Note"));
                                    o.setPayType(jsonad.getString("PayType"));
                                    o.setPayUserID(jsonad.getString("PayUserID"));
                                    o.setCreateDate(jsonad.getString("CreateDate"));
                                    o.setPayDate(jsonad.getString("PayDate"));
                                    o.setShipmentsDate(jsonad.getString("ShipmentsDate"));
                                    o.setReceivingDate(jsonad.getString("ReceivingDate"));
                                    o.setUpdateDate(jsonad.getString("UpdateDate"));
                                    o.setLogisticsName(jsonad.getString("Name"));
                                    o.setLogisticsNum(jsonad.getString("LogisticsNum"));
                                    // Each order's "orderdetail" holds its goods lines, and each
                                    // one becomes a Cart.
                                    JSONArray jsoncart = new JSONArray(jsonad.getString("orderdetail"));
                                    List<Cart> cart = new ArrayList<Cart>();
                                    for (int i = 0; i < jsoncart.length(); i++) {
                                        JSONObject jsong = jsoncart.getJSONObject(i);
                                        Cart c = new Cart();
                                        c.setGoodsid(jsong.getInt("GoodsID"));
                                        c.setAmount(jsong.getInt("Amount"));
                                        String price = jsong.getString("Price");
                                        // A line whose Price is empty or the text "null" is
                                        // skipped before cart.add. Because of this, an order's
                                        // goods list can be shorter than its orderdetail array.
                                        if (price.isEmpty() || price.equals("") || price.equals("null")) {
                                            continue;
                                        }
                                        BigDecimal b = new BigDecimal(price);
                                        c.setPrice(b);
                                        c.setGoodsname(jsong.getString("GoodsName"));
                                        c.setImgurl(jsong.getString("SmallImgUrl"));
                                        c.setSize(jsong.getString("Size"));
                                        c.setComboid(jsong.getInt("ComboID"));
                                        // ComboGoods is read only when ComboID is above 0.
                                        // Otherwise the Cart's combo list is never set.
                                        if (jsong.getInt("ComboID") > 0) {
                                            JSONArray jsoncombo = jsong.getJSONArray("ComboGoods");
                                            List<Combo> clist = new ArrayList<Combo>();
                                            for (int k = 0; k < jsoncombo.length(); k++) {
                                                JSONObject jsonc = jsoncombo.getJSONObject(k);
                                                Combo combo = new Combo();
                                                combo.setGoodsid(jsonc.getInt("GoodsID"));
                                                combo.setGoodsname(jsonc.getString("GoodsName"));
                                                BigDecimal p = new BigDecimal(jsonc.getString("Price"));
                                                BigDecimal bdp = new BigDecimal(jsonc.getString("DiscountPrice"));
                                                combo.setPrice(p);
                                                combo.setDiscountprice(bdp);
                                                combo.setSmallimgurl(jsonc.getString("SmallImgUrl"));
                                                combo.setSize(jsonc.getString("Size"));
                                                combo.setSizeid(jsonc.getString("SizeID"));
                                                Log.e("name", jsonc.toString());
                                                clist.add(combo);
                                            }
                                            Log.e("name", jsoncombo.toString());
                                            c.setCombo(clist);
                                        }
                                        cart.add(c);
                                    }
                                    o.setGoodsdata(cart);
                                    result.add(o);
                                }
                                // data1 is read only after every order parsed. Any JSONException
                                // before that point skips the handler message altogether.
                                count = obj.getInt("data1");
                            } else {
                                Toast.makeText(OrderActivity.this, errmsg, Toast.LENGTH_LONG).show();
                            }
                            // The message tells the handler whether to replace (0) or append (1).
                            // It is sent after both errcode branches.
                            Message msg = handler.obtainMessage();
                            msg.what = what;
                            handler.sendMessage(msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.i("aa", "post请求失败" + volleyError.toString());
                        Toast.makeText(OrderActivity.this, volleyError.toString(), Toast.LENGTH_LONG).show();
                        // The spinner stops, and a failed page is asked for again by the next load.
                        if (what == 0) {
                            order_list.onRefreshComplete();
                        } else {
                            // This undoes onLoad's increment, so the next load asks for the same
                            // page again.
                            page--;
                            order_list.onLoadComplete();
                        }
                    }
                }) {
            /**
             * 重写getParams()方法,
             */
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                /**
                 * 在这里设置需要post的参数
                 */
                Map<String, String> map = new HashMap<String, String>();
                // Volley calls getParams when it builds the form body. The request fields go out
                // as action, token and a JSON string under "params".
                map.put("action", "getorderbystate");
                map.put("token", MyApplication.token);
                JSONObject obj = new JSONObject();
                try {
                    // state is one of the five status strings chosen in loadData, or
                    // "selectallorder" when the tab was out of range.
                    obj.put("state", state);
                    obj.put("userid", userid);
                    obj.put("pageindex", pageindex);
                    obj.put("pagesize", pagesize);
                    obj.put("orderinfo", orderinfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                map.put("params", obj.toString());
                Log.e("map", map.toString());
                return map;
            }
        };
        // 设置请求的Tag标签,可以再cancelAll(tag)根据Tag取消请求
        postRequest.setTag("selectallorder");
        MyApplication.queue.add(postRequest);
    }

    @Override
    public void onLoad() {
        // The page number goes up before the load, so after page 1 the next request asks for page
        // 2.
        page++;
        loadData(1);
    }

    @Override
    public void onRefresh() {
        // A pull-down always starts again from page 1 and replaces the list (what 0).
        page = 1;
        loadData(0);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Rows are redrawn from the current data each time the screen becomes visible. This shows
        // any change made to the shared orders while another screen was in front, such as a status
        // set by OrderAdapter.
        adapter.notifyDataSetChanged();
    }
}
