/*
 * Shows the combo at position p of MyApplication.goods: its name and price, then the member goods
 * that getcombogoods fetches into data for ComboGoodsAdapter to show. onActivityResult sets each
 * member's size from GoodsSizeActivity, and checksize blocks both buttons until every member has a
 * sizeid. The join button adds one combo row to the cart through GoodsSizeActivity.addshopcart.
 * The pay button opens BuyorderActivity with the position, quantity 1, the joined sizes and
 * sizeids, and the member list. Logged-out users are sent to LoginActivity instead.
 */
package com.selvovia.su.goods;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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
import com.selvovia.su.dataclass.Combo;
import com.selvovia.su.dataclass.Goods;
import com.selvovia.su.order.BuyorderActivity;
import com.selvovia.su.user.LoginActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 套装：MyApplication.goods 中位置 "p" 的套装商品。Lists its member goods; each member's size is
 * picked through GoodsSizeActivity (request 0) before the combo goes into the cart or is bought.
 */
public class GoodsComboActivity extends MyActivity {
    TextView name, price;
    ListView combo_list;
    Button join_btn, pay_btn;
    /**
     * This list is shared with the adapter: rows appended in getcombogoods and edits made in
     * onActivityResult show after notifyDataSetChanged.
     */
    ArrayList<Combo> data;
    ComboGoodsAdapter adapter;
    Goods goods;
    /**
     * Index into MyApplication.goods, passed on to BuyorderActivity as "p".
     */
    int p;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.goods_combo);
        p = getIntent().getIntExtra("p", -1);
        // The launcher must pass "p" as a valid index into MyApplication.goods.
        goods = MyApplication.goods.get(p);
        name = (TextView) findViewById(R.id.goods_combo_name);
        price = (TextView) findViewById(R.id.goods_combo_price);
        combo_list = (ListView) findViewById(R.id.goods_combo_list);
        join_btn = (Button) findViewById(R.id.goods_combo_join_btn);
        pay_btn = (Button) findViewById(R.id.goods_combo_pay_btn);
        name.setText(goods.getGoodsname());
        // Rounded half up to two decimals, e.g. 59.995 shows ¥60.00 and 12.5 shows ¥12.50.
        price.setText("¥" + goods.getPrice().setScale(2, BigDecimal.ROUND_HALF_UP));
        data = new ArrayList<Combo>();
        // The adapter gets this same list object, so later adds and edits need no new adapter.
        adapter = new ComboGoodsAdapter(data, this);
        combo_list.setAdapter(adapter);

        join_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!MyApplication.islogin) {
                    Intent i = new Intent(GoodsComboActivity.this, LoginActivity.class);
                    // Request code 1 is not handled in onActivityResult, so after logging in the
                    // user taps the button again.
                    startActivityForResult(i, 1);
                } else if (checksize()) {
                    // A combo row is one piece of the combo goods; its sizeid carries every
                    // member's size as "goodsid:sizeid,goodsid:sizeid".
                    GoodsSizeActivity.addshopcart(MyApplication.userid, MyApplication.studentid, goods.getId(),
                            sizeids(), 1, goods.getType(), GoodsComboActivity.this);
                }
            }
        });
        pay_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!MyApplication.islogin) {
                    Intent i = new Intent(GoodsComboActivity.this, LoginActivity.class);
                    startActivityForResult(i, 1);
                } else if (checksize()) {
                    // The display sizes are joined in member order, e.g. "S,M", matching the order
                    // of the pairs from sizeids.
                    List<String> size = new ArrayList<>();
                    for (Combo c : data) {
                        size.add(c.getSize());
                    }
                    Intent i = new Intent(GoodsComboActivity.this, BuyorderActivity.class);
                    i.putExtra("p", p);
                    i.putExtra("num", 1);
                    i.putExtra("size", listToString(size, ','));
                    i.putExtra("sizeid", sizeids());
                    // data is an ArrayList of Serializable Combo objects, so it goes into the
                    // intent as a Serializable extra.
                    i.putExtra("goods", data);
                    startActivity(i);
                }
            }
        });
        // The members arrive asynchronously; until then data is empty and the list shows no rows.
        getcombogoods(goods.getComboid());
    }

    /**
     * Returns false with a toast at the first member that has no sizeid; an empty list returns
     * true.
     */
    private boolean checksize() {
        for (Combo c : data) {
            if (c.getSizeid() == null) {
                Toast.makeText(this, "请先选择每件商品的尺码", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    /**
     * Builds one goodsid:sizeid pair per member in list order, e.g. members 30 and 31 with sizeids
     * 2 and 7 give "30:2,31:7".
     */
    private String sizeids() {
        List<String> size = new ArrayList<>();
        for (Combo c : data) {
            size.add(c.getGoodsid() + ":" + c.getSizeid());
        }
        return listToString(size, ',');
    }

    /**
     * Joins the entries with the separator, e.g. ["12:5","13:8"] and ',' give "12:5,13:8".
     */
    public static String listToString(List<String> list, char separator) {
        // TextUtils.join calls toString on each entry; an empty list gives an empty string.
        return TextUtils.join(String.valueOf(separator), list);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // GoodsSizeActivity returns its launch intent (with "combo_p"); "sid" is null when it was
        // closed without a size in stock, which leaves the member as it was.
        if (requestCode == 0 && resultCode == RESULT_OK && result != null && result.getStringExtra("sid") != null) {
            // combo_p must be the index in data of the member whose size was picked.
            Combo c = data.get(result.getIntExtra("combo_p", -1));
            c.setSizeid(result.getStringExtra("sid"));
            c.setSize(result.getStringExtra("size"));
            // Redraws the rows, so the picked size replaces 选择尺码 on screen.
            adapter.notifyDataSetChanged();
        }
    }

    //获取套装商品
    private void getcombogoods(final int comboid) {
        // Every action posts to the single MyApplication.URL endpoint, and the form field "action"
        // names the operation.
        String url = MyApplication.URL;
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.i("aa", "post请求成功" + s);
                try {
                    JSONObject obj = new JSONObject(s);
                    String errcode = obj.getString("errcode");
                    String errmsg = obj.getString("errmsg");
                    // Only errcode "0" counts as success; any other code shows the server's
                    // errmsg.
                    if (errcode.equals("0")) {
                        JSONArray array = obj.getJSONArray("data");
                        // Each reply row becomes one Combo appended to data in reply order.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject json = array.getJSONObject(i);
                            Combo c = new Combo();
                            c.setGoodsid(json.getInt("GoodsID"));
                            c.setGoodsname(json.getString("GoodsName"));
                            // Prices are parsed from their string form, so BigDecimal keeps the
                            // exact decimals the server sent.
                            c.setPrice(new BigDecimal(json.getString("Price")));
                            c.setDiscountprice(new BigDecimal(json.getString("DiscountPrice")));
                            c.setSmallimgurl(json.getString("SmallImgUrl"));
                            c.setImgurl(json.getString("ImgUrl"));
                            // The size text is the row's tap target and GoodsSizeActivity logs it,
                            // so it must not be null.
                            c.setSize("选择尺码");
                            data.add(c);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(GoodsComboActivity.this, errmsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.i("aa", "post请求失败" + volleyError.toString());
                // A network failure leaves data empty, so the screen lists no members.
                Toast.makeText(GoodsComboActivity.this, "网络出错", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<>();
                map.put("action", "getcombogoods");
                // params is a JSON object sent as a string, e.g. {"comboid":4}.
                JSONObject obj = new JSONObject();
                try {
                    obj.put("comboid", comboid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                map.put("params", obj.toString());
                return map;
            }
        };
        // The tag lets the queue cancel this request by name with cancelAll.
        request.setTag("getcombogoods");
        MyApplication.queue.add(request);
    }
}
