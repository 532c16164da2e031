/*
 * Shows the signed-in user's shopping cart as one list that combines two server carts: the school
 * cart (fetched only when a student id is set) and the general goods cart. Each time the screen
 * starts, getdata enqueues both Volley requests. Each response parses rows into its own list, and
 * a main-thread Handler merges them into data with a header row before each non-empty section. The
 * select-all, edit, delete and settle buttons then work on the same data list and the checked flag
 * of each row. getrmb recomputes the total and the select-all icons after most changes.
 */
package com.selvovia.su.my;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.selvovia.su.TranslucentTheme;
import com.selvovia.su.dataclass.Cart;
import com.selvovia.su.dataclass.Combo;
import com.selvovia.su.index.FrameLayoutActivity;
import com.selvovia.su.order.ConfirmorderActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list field data is also published as MyApplication.mycart, so other screens see the same row
 * objects and any edits made here.
 */
public class CartActivity extends MyActivity {
    Button  to,settlement_btn,delete_btn;
    TextView total_text,edit_btn;
    LinearLayout  allcheck_btn, kong ,edit_allcheck_btn,settlement_layout,edit_layout;
    ImageView allcheck_gou,alldelete_gou;
    ListView cart_list;
    CartAdapter adapter;
    Handler handler;
    /**
     * One dialog builder is reused for every alert; each use overwrites the title, message and
     * button before calling show.
     */
    AlertDialog.Builder builder;
    /**
     * Shared by both select-all buttons, so toggling one also flips what the next press of the
     * other does.
     */
    Boolean allcheck = false;
    Boolean isedit = false;
    /**
     * Rows parsed from the school-cart and goods-cart responses; they are kept apart so either
     * response can be replaced on its own before the merge.
     */
    List<Cart> school_data,goods_data;
    /**
     * Merged display list: an optional school header followed by school rows, then an optional
     * goods header followed by goods rows.
     */
    List<Cart> data;
    /**
     * Names of the header rows currently in data; every loop here treats a row whose goodsname
     * appears in this list as a header, not as an item.
     */
    List<String> list_tag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cartlist);
        init();
        TranslucentTheme.setVColor(CartActivity.this, R.color.hupo);


        // The adapter receives the same data and list_tag instances, so later changes to these
        // lists only need notifyDataSetChanged.
        adapter = new CartAdapter(data, list_tag, this);
        cart_list.setAdapter(adapter);
        cart_list.setFocusable(false);
        cart_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Log.e("list", "onclick");
            }
        });

        edit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving edit mode brings back the settle bar and recomputes the total, because
                // rows may have been checked or deleted while editing.
                if (isedit) {
                    edit_btn.setText("编辑");
                    // Sets the edit flag on every row, header rows included.
                    for (int i = 0; i < data.size(); i++) {
                        data.get(i).setIsedit(false);
                    }
                    settlement_layout.setVisibility(View.VISIBLE);
                    edit_layout.setVisibility(View.GONE);
                    isedit = false;
                    getrmb();
                } else {
                    edit_btn.setText("完成");
                    for (int i = 0; i < data.size(); i++) {
                        data.get(i).setIsedit(true);
                    }
                    settlement_layout.setVisibility(View.GONE);
                    edit_layout.setVisibility(View.VISIBLE);
                    isedit = true;
                }
                adapter.notifyDataSetChanged();
                // Reattaching the adapter after notifying it makes the ListView rebuild its
                // visible rows under the new edit state.
                cart_list.setAdapter(adapter);

            }
        });
        settlement_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collects positions in data, not cart ids; they stay valid on the next screen
                // only while MyApplication.mycart is still this same list in the same order.
                ArrayList<Integer> pp = new ArrayList<Integer>();
                if (data.size() > 0) {
                    for (int i = 0; i < data.size(); i++) {
                        // Header rows are skipped, so only checked item rows count toward
                        // settlement.
                        if (!list_tag.contains(data.get(i).getGoodsname())) {
                            if (data.get(i).getIscheck()) {
                                pp.add(i);
                            }
                        }
                    }
                    if (pp.size() > 0) {
                        Intent i = new Intent(CartActivity.this, ConfirmorderActivity.class);
                        i.putIntegerArrayListExtra("p", pp);
                        // Passes the displayed total text, for example "¥28.33", rather than a
                        // number recomputed from the rows.
                        i.putExtra("total",total_text.getText());
                        startActivity(i);
                    } else {
                        // With items in the cart but none checked, a prompt appears instead of
                        // moving on; with an empty cart the button does nothing.
                        builder.setTitle(null);
                        builder.setMessage("请选择商品");
                        builder.setPositiveButton("确定", null);
                        builder.show();
                    }
                }

            }
        });
        delete_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data.size() > 0) {
                    // Each checked item is removed from the server with its own request and from
                    // the local list right away, without waiting for the response.
                    for (int i = 0; i < data.size(); i++) {
                        if (!list_tag.contains(data.get(i).getGoodsname())) {
                            if (data.get(i).getIscheck()) {
                                deleteshopcart(MyApplication.userid, data.get(i).getId());
                                data.remove(i);
                                // Stepping back keeps i on the row that shifted into the removed
                                // slot: for [header, A checked, B checked], removing A at 1 moves
                                // B to 1, and i goes to 0 and then back to 1, so B is checked
                                // next.
                                i--;
                            }
                        }
                    }
                    // Drop section headers that no longer have any items below them
                    if (data.size() >= 2 && list_tag.contains(data.get(1).getGoodsname())) {
                        data.remove(0);
                    }
                    // Reads the last row, so this step expects at least one row to remain after
                    // the removals above.
                    if (list_tag.contains(data.get(data.size() - 1).getGoodsname())) {
                        data.remove(data.size() - 1);
                    }
                    adapter.notifyDataSetChanged();
                    // Recomputes the total and the select-all icons from the remaining rows.
                    getrmb();
                }

            }
        });
        allcheck_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // allcheck is the field shared with edit_allcheck_btn.
                if (allcheck) {
                    for (int i = 0; i < data.size(); i++) {
                        data.get(i).setIscheck(false);
                    }
                    allcheck_gou.setImageResource(R.drawable.gou_f);
                    allcheck = false;
                } else {
                    // When selecting all, a row is skipped if its combo id is 0 and its amount is
                    // above its stock; such a row stays unchecked, and an alert is shown once for
                    // each such row.
                    for (int i = 0; i < data.size(); i++) {
                        if (data.get(i).getComboid() == 0 && data.get(i).getAmount()>data.get(i).getStock()){
                            builder.setTitle(null);
                            builder.setMessage("无法选择大于库存量的商品");
                            builder.setPositiveButton("确定", null);
                            builder.show();
                        }else{
                            data.get(i).setIscheck(true);
                        }
                    }
                    // The icon and flag show checked even when some rows were skipped; the getrmb
                    // call below then resets the icons to unchecked if any item row is still
                    // unchecked.
                    allcheck_gou.setImageResource(R.drawable.gou_t);
                    allcheck = true;
                }
                adapter.notifyDataSetChanged();
                getrmb();
            }
        });
        edit_allcheck_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike allcheck_btn, edit mode checks every row with no stock test and does not
                // call getrmb, because the total is hidden while editing.
                if (allcheck) {
                    for (int i = 0; i < data.size(); i++) {
                        data.get(i).setIscheck(false);
                    }
                    alldelete_gou.setImageResource(R.drawable.gou_f);
                    allcheck = false;
                } else {
                    for (int i = 0; i < data.size(); i++) {
                        data.get(i).setIscheck(true);
                    }
                    alldelete_gou.setImageResource(R.drawable.gou_t);
                    allcheck = true;
                }
                adapter.notifyDataSetChanged();

            }
        });
        to.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(CartActivity.this, FrameLayoutActivity.class);
                // Opens the main frame screen with action 2 so the user can go on shopping from
                // the empty-cart view.
                i.putExtra("action", 2);
                startActivity(i);
            }
        });


    }
    /**
     * Sums amount times price over checked item rows and sets both select-all icons to checked
     * only if no item row is unchecked. Example: amounts 2 at 12.50 and 1 at 3.333 give 25.00 +
     * 3.333 = 28.333, shown as "¥28.33". An empty list leaves isall true, so both icons show
     * checked and the total is "¥0.00".
     */
    void getrmb(){
        Boolean isall=true;
        BigDecimal rmb = new BigDecimal(0);
        for (int i = 0; i < data.size(); i++) {
            // Header rows are left out of both the sum and the all-checked test.
            if (!list_tag.contains(data.get(i).getGoodsname())) {
                if (data.get(i).getIscheck()) {
                    // Uses BigDecimal throughout, so prices such as 0.1 add up exactly before the
                    // final rounding.
                    BigDecimal n = new BigDecimal(data.get(i).getAmount());
                    Log.e("n", n.toString());
                    BigDecimal m = n.multiply(data.get(i).getPrice());
                    Log.e("m", m.toString());
                    rmb = rmb.add(m);
                    Log.e("rmb", rmb.toString());
                }else{
                    isall = false;
                }
            }
        }

        if(isall){
            allcheck_gou.setImageResource(R.drawable.gou_t);
            alldelete_gou.setImageResource(R.drawable.gou_t);
        }else{
            allcheck_gou.setImageResource(R.drawable.gou_f);
            alldelete_gou.setImageResource(R.drawable.gou_f);

        }
        // Rounds half-up to two decimals only for display; the unrounded sum is never stored.
        total_text.setText("¥" + rmb.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
    }

    /**
     * Looks up all views and creates the empty lists; onCreate calls it before building the
     * adapter, because the adapter and every listener use these fields.
     */
    private void init() {
        cart_list = (ListView) findViewById(R.id.cart_list);
        school_data = new ArrayList<Cart>();
        goods_data = new ArrayList<Cart>();
        data = new ArrayList<Cart>();
        list_tag = new ArrayList<String>();
        settlement_btn = (Button) findViewById(R.id.settlement_btn);
        delete_btn = (Button) findViewById(R.id.cart_delete_btn);
        to = (Button) findViewById(R.id.cart_to_btn);
        edit_btn = (TextView) findViewById(R.id.cart_edit_btn);
        total_text = (TextView) findViewById(R.id.cart_total_text);
        settlement_layout = (LinearLayout) findViewById(R.id.cart_settlement_layout);
        edit_layout = (LinearLayout) findViewById(R.id.cart_edit_layout);
        allcheck_btn = (LinearLayout) findViewById(R.id.cart_allcheck_btn);
        edit_allcheck_btn = (LinearLayout) findViewById(R.id.cart_edit_allcheck_btn);
        kong = (LinearLayout) findViewById(R.id.cart_kong);
        allcheck_gou = (ImageView) findViewById(R.id.cart_allcheck_gou);
        alldelete_gou = (ImageView) findViewById(R.id.cart_edit_allcheck_gou);
        // The builder is made once with the light Holo theme and reused for every alert.
        builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
    }

    /**
     * Loads both carts in the background and rebuilds data on the main thread. The rebuild can run
     * several times per load: once for each successful response, and once about a second after
     * both requests are enqueued.
     */
    private void getdata() {
        final int userid = MyApplication.userid;
        final int studentid = MyApplication.studentid;
        // The Handler is created here, and getdata runs from onStart, so handleMessage runs on the
        // main thread and may touch the views and lists.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Messages whose obj is "0" trigger a full rebuild; any other obj is only logged.
                if (msg.obj == "0") {
                    Log.e("ss", "1500");
                    // Rebuilds from scratch each time, so repeated messages never duplicate rows
                    // or header names.
                    data.clear();
                    list_tag.clear();
                    if (school_data.size() > 0) {
                        // The school section header is named after MyApplication.school and has
                        // amount 0 and price 0, so it adds nothing even if it were summed.
                        list_tag.add(MyApplication.school.toString());
                        Cart s = new Cart();
                        s.setGoodsname(MyApplication.school.toString());
                        s.setAmount(0);
                        s.setPrice(new BigDecimal(0.00));
                        data.add(s);
                        data.addAll(school_data);
                    }
                    if (goods_data.size() > 0) {
                        list_tag.add("大货款");
                        Cart s = new Cart();
                        s.setGoodsname("大货款");
                        s.setAmount(0);
                        s.setPrice(new BigDecimal(0.00));
                        data.add(s);
                        data.addAll(goods_data);
                    }
                    // Publishes the merged list by reference, so later removals and checks made
                    // here are visible through MyApplication.mycart.
                    MyApplication.mycart = data;
                    // With no rows at all, the list is hidden and the empty-cart layout with the
                    // shopping button is shown instead.
                    if (data.size() == 0) {
                        cart_list.setVisibility(View.GONE);
                        kong.setVisibility(View.VISIBLE);
                    } else {
                        kong.setVisibility(View.GONE);
                        cart_list.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                        cart_list.setAdapter(adapter);
                    }
                    // Recomputes the total each time, because a rebuild clears nothing but the
                    // lists, and freshly parsed rows start unchecked.
                    getrmb();
                } else {
                    Log.e("set", msg.obj.toString());
                }
            }
        };
        // The two fetch calls only add requests to the Volley queue and return; the responses
        // arrive later on the main thread through their own listeners.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // With studentid 0 no school request is sent, and school_data keeps whatever
                    // an earlier load left in it.
                    if (studentid != 0) {
                        getschoolshopcart(userid, studentid);
                    }
                    getshopcart(userid);
                    // After about a second, a rebuild is forced with whatever responses have
                    // arrived; each later response triggers its own rebuild.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The message is sent even if the sleep was interrupted.
                Message msg = new Message();
                msg.obj = "0";
                handler.sendMessage(msg);
            }
        }).start();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads on every start, so returning from another screen shows the server's current
        // cart.
        getdata();
        alldelete_gou.setImageResource(R.drawable.gou_f);
        allcheck_gou.setImageResource(R.drawable.gou_f);
        // Clears the select-all state, since reloaded rows come back unchecked.
        allcheck = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 with RESULT_OK refreshes the list and the total, without a new
        // server load.
        switch (requestCode) {
            case 0:
                if (resultCode == Activity.RESULT_OK) {
                    adapter.notifyDataSetChanged();
                    getrmb();
                }
                break;
        }
    }

    /**
     * Fetches the goods cart. Volley builds the POST body from getParams, and on success the
     * response replaces goods_data and asks the Handler to rebuild.
     */
    private void getshopcart(final int userid) {
        String url = MyApplication.VURL;
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.i("aa", "post请求成功" + s);
                try {
                    JSONObject obj = new JSONObject(s);
                    String errcode = obj.getString("errcode");
                    String errmsg = obj.getString("errmsg");
                    // Cleared before errcode is checked, so after an error response the next
                    // rebuild shows no goods section.
                    goods_data.clear();
                    if (errcode.equals("0")) {
                        // The data field is read as a string and parsed again as a JSON array.
                        JSONArray jsondata = new JSONArray(obj.getString("data"));
                        for (int j = 0; j < jsondata.length(); j++) {
                            JSONObject jsonad = jsondata.getJSONObject(j);
                            Cart c = new Cart();
                            c.setId(jsonad.getInt("ID"));
                            c.setGoodsid(jsonad.getInt("GoodsID"));
                            c.setGoodsname(jsonad.getString("GoodsName"));
                            String price = jsonad.getString("Price");
                            // A row whose Price is empty or the text "null" is dropped entirely;
                            // no other fields are read for it.
                            if (!price.isEmpty() && !price.equals("") && !price.equals("null")) {
                                BigDecimal bd = new BigDecimal(price);
                                c.setPrice(bd);
                                c.setImgurl(jsonad.getString("SmallImgUrl"));
                                c.setAmount(jsonad.getInt("Amount"));
                                c.setStock(jsonad.getInt("Stock"));
                                c.setSize(jsonad.getString("Size"));
                                c.setIscheck(false);
                                c.setIsedit(false);
                                goods_data.add(c);
                                Log.e("name", c.toString());
                            }
                        }
                        // Needs the handler field, which getdata sets before it enqueues this
                        // request.
                        Message msg = new Message();
                        msg.obj = "0";
                        handler.sendMessage(msg);
                    } else {
                        // On a non-zero errcode the server's errmsg is shown, and no rebuild is
                        // requested.
                        Toast.makeText(CartActivity.this, errmsg.toString(), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.i("aa", "post请求失败" + volleyError.toString());
                Toast.makeText(CartActivity.this, volleyError.toString(), Toast.LENGTH_LONG).show();
            }
        }) {


            // Sends three form fields: the action name, the stored token, and a params field
            // holding the JSON text of the user id.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("action", "getshopcart");
                map.put("token", MyApplication.token);
                JSONObject obj = new JSONObject();
                try {
                    obj.put("userid", userid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                map.put("params", obj.toString());
                return map;
            }
        };
        // The tag lets the shared queue cancel requests by name.
        request.setTag("getshopcart");
        MyApplication.queue.add(request);
    }

    /**
     * Fetches the school cart for one student. It works like getshopcart but also reads ComboID
     * and, for combo rows, the list of goods in the combo.
     */
    private void getschoolshopcart(final int userid, final int studentid) {
        String url = MyApplication.VURL;
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.i("aa", "post请求成功" + s);
                try {
                    JSONObject obj = new JSONObject(s);
                    String errcode = obj.getString("errcode");
                    String errmsg = obj.getString("errmsg");
                    // Same rule as for goods_data: cleared before the errcode check, so an error
                    // empties the school section on the next rebuild.
                    school_data.clear();
                    if (errcode.equals("0")) {
                        JSONArray jsondata = new JSONArray(obj.getString("data"));
                        for (int j = 0; j < jsondata.length(); j++) {
                            JSONObject jsonad = jsondata.getJSONObject(j);
                            Cart c = new Cart();
                            c.setId(jsonad.getInt("ID"));
                            c.setGoodsid(jsonad.getInt("GoodsID"));
                            c.setGoodsname(jsonad.getString("GoodsName"));
                            String price = jsonad.getString("Price");
                            if (!price.isEmpty() && !price.equals("") && !price.equals("null")) {
                                BigDecimal bd = new BigDecimal(price);
                                c.setPrice(bd);
                                c.setImgurl(jsonad.getString("SmallImgUrl"));
                                c.setAmount(jsonad.getInt("Amount"));
                                c.setStock(jsonad.getInt("Stock"));
                                c.setSize(jsonad.getString("Size"));
                                c.setComboid(jsonad.getInt("ComboID"));
                                // Only rows with a positive ComboID carry a ComboGoods array;
                                // other rows keep no combo list.
                                if(jsonad.getInt("ComboID")>0){
                                    JSONArray jsoncombo = jsonad.getJSONArray("ComboGoods");
                                    List<Combo> clist = new ArrayList<Combo>();
                                    for(int i1 = 0;i1<jsoncombo.length();i1++){
                                        JSONObject jsonc = jsoncombo.getJSONObject(i1);
                                        Combo combo = new Combo();
                                        combo.setGoodsid(jsonc.getInt("GoodsID"));
                                        combo.setGoodsname(jsonc.getString("GoodsName"));
                                        // Combo goods have no empty or "null" price check, unlike
                                        // the parent row.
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
                                c.setIscheck(false);
                                c.setIsedit(false);
                                school_data.add(c);
                            }
                        }
                        // Triggers the same rebuild as the goods response, so the list can change
                        // shape twice as the two responses arrive.
                        Message msg = new Message();
                        msg.obj = "0";
                        handler.sendMessage(msg);
                    } else {
                        Toast.makeText(CartActivity.this, errmsg.toString(), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.i("aa", "post请求失败" + volleyError.toString());
                Toast.makeText(CartActivity.this, volleyError.toString(), Toast.LENGTH_LONG).show();
            }
        }) {


            // Same form fields as getshopcart, with the student id added to the JSON params.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("action", "getschoolshopcart");
                map.put("token", MyApplication.token);
                JSONObject obj = new JSONObject();
                try {
                    obj.put("userid", userid);
                    obj.put("studentid", studentid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                map.put("params", obj.toString());
                return map;
            }
        };
        request.setTag("getschoolshopcart");
        MyApplication.queue.add(request);
    }


    /**
     * Deletes one cart row by its server id. The local list was already updated by the caller, so
     * a failed response only shows a message and does not restore the row.
     */
    private void deleteshopcart(final int userid, final int id) {
        String url = MyApplication.VURL;
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.i("aa", "post请求成功" + s);
                try {
                    JSONObject obj = new JSONObject(s);
                    String errcode = obj.getString("errcode");
                    String errmsg = obj.getString("errmsg");
                    // Success is silent; only a non-zero errcode shows the server's errmsg.
                    if (!errcode.equals("0")) {
                        Toast.makeText(CartActivity.this, errmsg.toString(), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.i("aa", "post请求失败" + volleyError.toString());
                Toast.makeText(CartActivity.this, volleyError.toString(), Toast.LENGTH_LONG).show();
            }
        }) {
            // The params JSON carries both the row id and the user id.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("action", "deleteshopcart");
                map.put("token", MyApplication.token);
                JSONObject obj = new JSONObject();
                try {
                    obj.put("id", id);
                    obj.put("userid", userid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                map.put("params", obj.toString());
                return map;
            }
        };
        request.setTag("deleteshopcart");
        MyApplication.queue.add(request);
    }
}
