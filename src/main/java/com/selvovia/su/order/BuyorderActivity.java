/*
 * Builds the confirm-order screen for buying one goods item directly; the item is the entry in
 * MyApplication.goods at the index passed as extra "p". onCreate turns the launch extras into a
 * one-row Cart list and fills the address, school and body-size fields from shared MyApplication
 * state. It also asks the server for freight whenever an address is known. Picking or adding an
 * address, and editing student data, go through child screens whose results update the fields and
 * re-request freight. Placing the order posts to the server and, on success, moves to PayActivity
 * and closes this screen.
 */
package com.selvovia.su.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.selvovia.su.MyActivity;
import com.selvovia.su.MyApplication;
import com.selvovia.su.PayActivity;
import com.selvovia.su.R;
import com.selvovia.su.dataclass.Cart;
import com.selvovia.su.dataclass.Combo;
import com.selvovia.su.dataclass.Goods;
import com.selvovia.su.my.AddschoolActivity;
import com.selvovia.su.my.EditAddressActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 直接购买提交订单类
 */
public class BuyorderActivity extends MyActivity {
    TextView name, phone, address, school, total, freight, height_edit, weight_edit, bust_edit, waist_edit, chech_text;
    EditText message;
    Button place_btn;
    LinearLayout address_layout, sinfo_btn, address_null;
    orderListView order_list;
    List<Cart> data;
    OrderComboAdapter adapter;
    Intent intent;
    /**
     * Id of the address the order ships to. 0 means none is chosen yet, and that blocks placing
     * the order.
     */
    int addressid;
    /**
     * Size id taken from the launch extras in initdata and sent unchanged with the order.
     */
    String sizeid;
    /**
     * Goods total computed locally as quantity times price with two decimals. It is shown only
     * while no address exists, because every freight reply overwrites the total.
     */
    String mtotal;

    /**
     * p is the index into MyApplication.goods of the item being bought. sp is the index of the
     * current student in MyApplication.students, which is passed to AddschoolActivity.
     */
    int p,sp;
    JSONArray shopcartid = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_order);
        intent = this.getIntent();
        p = intent.getIntExtra("p", -1);
        // Views are bound first because everything after this writes to them.
        initView();
        // Must run before the address block below, which shows mtotal when there is no address.
        initdata();


        if (MyApplication.myaddress.size() != 0) {
            // This local p shadows the goods index field. It picks the address whose id equals
            // MyApplication.addressid and falls back to the first address (index 0) when none
            // matches.
            int p=0;
            Log.e("gg",addressid + "---"+MyApplication.myaddress.size());
            for(int i=0;i<MyApplication.myaddress.size();i++){
                if(MyApplication.myaddress.get(i).getId()==MyApplication.addressid){
                    p=i;
                    break;
                }
            }

                addressid = MyApplication.myaddress.get(p).getId();
                name.setText(MyApplication.myaddress.get(p).getName());
                phone.setText(MyApplication.myaddress.get(p).getPhone());
                String s = MyApplication.myaddress.get(p).getProvince() + MyApplication.myaddress.get(p).getCity() + MyApplication.myaddress.get(p).getCounty() + MyApplication.myaddress.get(p).getDetails();
                address.setText(s);
                // Freight needs addressid, which was set just above.
                setfreight();


        } else {
            // With no saved address, the placeholder row is shown and freight is zero, so the
            // total is just the local goods total.
            address_null.setVisibility(View.VISIBLE);
            freight.setText("¥0.00");
            total.setText("¥" + mtotal);
        }
        // When no school is set, the school row is hidden rather than left showing empty text.
        if(MyApplication.school==null){
            school.setVisibility(View.GONE);
        }else {
            school.setText(MyApplication.school);
        }

        // Fills the size fields from the student whose id is MyApplication.studentid and remembers
        // its index in sp. If none matches, the fields stay empty and sp stays 0.
        for (int i = 0; i < MyApplication.students.size(); i++) {
            if (MyApplication.students.get(i).getId() == MyApplication.studentid) {
                height_edit.setText(MyApplication.students.get(i).getHeight());
                weight_edit.setText(MyApplication.students.get(i).getWeight());
                bust_edit.setText(MyApplication.students.get(i).getChest());
                waist_edit.setText(MyApplication.students.get(i).getWaist());
                sp = i;
                break;
            }
        }

        adapter = new OrderComboAdapter(data, BuyorderActivity.this);
        order_list.setAdapter(adapter);

        place_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int userid = MyApplication.userid;
                int studentid = MyApplication.studentid;
                Log.e("shopcartid", shopcartid.toString());
                String note = message.getText().toString();
                // addressid is still 0 only when no address was saved, picked or added. The
                // dialog's button just closes it.
                if (addressid == 0) {
                    AlertDialog.Builder b = new AlertDialog.Builder(BuyorderActivity.this,AlertDialog.THEME_HOLO_LIGHT);
                    b.setTitle("请先添加地址");
                    b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {

                        }
                    });
                    b.show();
                } else {
                    // The goods' type value is sent as the school id. Quantity and size come from
                    // the same extras that initdata used, with quantity defaulting to 1.
                    int schoolid = MyApplication.goods.get(p).getType();
                    int goodsid = MyApplication.goods.get(p).getId();
                    int amount = intent.getIntExtra("num",1);
                    String size=intent.getStringExtra("size");
                    addordersbybuy(userid, studentid, addressid, schoolid, goodsid, amount, sizeid,size, note, BuyorderActivity.this);
                }
            }
        });

        address_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(BuyorderActivity.this, AddresscheckActivity.class);
                // Request code 3: AddresscheckActivity returns the chosen address's id, name,
                // phone and joined address text.
                startActivityForResult(i, 3);
            }
        });
        sinfo_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(BuyorderActivity.this, AddschoolActivity.class);
                // The action flag and the student's index are passed to AddschoolActivity. Its
                // result comes back under request code 2 with height, weight, chest and waist.
                i.putExtra("action", 1);
                i.putExtra("position", sp);
                startActivityForResult(i, 2);
            }
        });

        address_null.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(BuyorderActivity.this, EditAddressActivity.class);
                // Request code 11 covers adding the first address from the empty-state row.
                startActivityForResult(i, 11);
            }
        });
    }

    /**
     * Wraps the bought item in a single Cart so the order list adapter can show it. Combo goods
     * carry their parts from the serialized "goods" extra, and other goods carry only the chosen
     * size.
     */
    private void initdata() {
        data = new ArrayList<Cart>();

        Cart c = new Cart();
        // Quantity defaults to 1 when the extra is missing.
        int n=intent.getIntExtra("num",1);
        String size=intent.getStringExtra("size");
        Goods g = MyApplication.goods.get(p);
        c.setComboid(g.getComboid());
        c.setGoodsname(g.getGoodsname());
        c.setPrice(g.getPrice());
        c.setAmount(n);
        c.setImgurl(g.getSmallimgurl());
        sizeid =intent.getStringExtra("sizeid");
        if(g.getIscom()){
            List<Combo> c_l=(ArrayList<Combo>)intent.getSerializableExtra("goods");
            c.setCombo(c_l);
        }else{
            c.setSize(size);
        }
        data.add(c);
        BigDecimal bn=new BigDecimal(n);
        // setScale keeps exactly two decimals, rounding half up. For example, num 3 at price 19.9
        // gives 59.7, shown as "59.70".
        mtotal = bn.multiply(g.getPrice()).setScale(2,BigDecimal.ROUND_HALF_UP).toString();

    }

    private void initView() {
        name = (TextView) findViewById(R.id.place_order_name);
        phone = (TextView) findViewById(R.id.place_order_phone);
        address = (TextView) findViewById(R.id.place_order_address);
        school = (TextView) findViewById(R.id.place_order_school);

        total = (TextView) findViewById(R.id.place_order_total);
        freight = (TextView) findViewById(R.id.place_order_freight);
        height_edit = (TextView) findViewById(R.id.place_order_height);
        weight_edit = (TextView) findViewById(R.id.place_order_weight);
        bust_edit = (TextView) findViewById(R.id.place_order_bust);
        waist_edit = (TextView) findViewById(R.id.place_order_waist);
        chech_text = (TextView) findViewById(R.id.order_check_text);
        message = (EditText) findViewById(R.id.order_message_in);
        place_btn = (Button) findViewById(R.id.place_order_btn);
        address_layout = (LinearLayout) findViewById(R.id.order_address_btn);
        sinfo_btn = (LinearLayout) findViewById(R.id.order_sinfo_btn);
        address_null = (LinearLayout) findViewById(R.id.order_address_null);
        order_list = (orderListView) findViewById(R.id.confirm_order_list);
    }

    /**
     * Re-reads the goods and quantity on each call, so a new address only needs addressid updated
     * first. The server reply then overwrites the total and freight fields.
     */
    private void setfreight(){
        int schoolid = MyApplication.goods.get(p).getType();
        int goodsid = MyApplication.goods.get(p).getId();
        int n=intent.getIntExtra("num",1);
        getfreightbybuy(goodsid,n,schoolid,addressid,BuyorderActivity.this);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2:
                if (resultCode == RESULT_OK) {
                    // Only a non-empty height counts as returned data; otherwise all four fields
                    // keep their values.
                    if (data.getStringExtra("height") != null && !data.getStringExtra("height").equals("")) {
                        height_edit.setText(data.getStringExtra("height"));
                        weight_edit.setText(data.getStringExtra("weight"));
                        bust_edit.setText(data.getStringExtra("chest"));
                        waist_edit.setText(data.getStringExtra("waist"));
                    }
                }
                break;
            case 3:
                if (resultCode == RESULT_OK) {
                    // An id of 0 means nothing was picked, because the extra is absent when the
                    // list closed without a tap. In that case the current address and freight
                    // stay.
                    if (data.getIntExtra("id", 0) != 0) {
                        addressid = data.getIntExtra("id", 0);
                        name.setText(data.getStringExtra("name"));
                        phone.setText(data.getStringExtra("phone"));
                        address.setText(data.getStringExtra("address"));
                        setfreight();
                    }
                }
                break;
            case 11:
                if(resultCode==RESULT_OK){
                    // Applies only when the list now holds exactly one address, that is, the first
                    // one was just added from the empty state. Its id is taken from
                    // MyApplication.addressid rather than from the list entry.
                    if(MyApplication.myaddress.size()==1) {
                        addressid=MyApplication.addressid;
                        name.setText(MyApplication.myaddress.get(0).getName());
                        phone.setText(MyApplication.myaddress.get(0).getPhone());
                        address.setText(MyApplication.myaddress.get(0).getProvince()
                                + MyApplication.myaddress.get(0).getCity()
                                + MyApplication.myaddress.get(0).getCounty()
                                + MyApplication.myaddress.get(0).getDetails());
                        address_null.setVisibility(View.GONE);
                        setfreight();
                    }
                }
                break;

            default:
                break;
        }

    }

    /**
     * Posts the order to MyApplication.VURL as the form fields action, token and params, where
     * params is a JSON object string. The addressid parameter shadows the field, so the id current
     * at the tap is the one sent.
     */
    private void addordersbybuy(final int userid, final int studentid, final int addressid, final int schoolid, final int goodsid, final int amount, final String sizeid,final String size, final String note, final BuyorderActivity context) {
        String url = MyApplication.VURL;
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.i("aa", "post请求成功" + s);
                try {
                    JSONObject obj = new JSONObject(s);
                    String errcode = obj.getString("errcode");
                    String errmsg = obj.getString("errmsg");
                    if (errcode.equals("0")) {
                        // "data" is read as a string and parsed again, which works whether the
                        // server sends a nested object or JSON text.
                        JSONObject data = new JSONObject(obj.getString("data"));
                        Intent i = new Intent(context, PayActivity.class);
                        i.putExtra("orderid",data.getInt("orderid"));
                        // The price is passed on as text exactly as the server formatted it, not
                        // as a number.
                        i.putExtra("price",data.getString("TotalPrice"));
                        Log.e("Double",""+data.getDouble("TotalPrice"));
                        context.startActivity(i);
                        // Finishing removes the confirm screen, so going back from payment does
                        // not return to it.
                        context.finish();
                    } else {
                        Toast.makeText(context, errmsg, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    // A malformed reply is only printed, and the user sees no message.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.i("aa", "post请求失败" + volleyError.toString());
                Toast.makeText(context, "网络出错", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("action", "addordersbybuy");
                map.put("token", MyApplication.token);
                JSONObject obj = new JSONObject();
                try {
                    obj.put("userid", userid);
                    obj.put("studentid", studentid);
                    obj.put("addressid", addressid);
                    obj.put("schoolid", schoolid);
                    obj.put("goodsid", goodsid);
                    obj.put("amount", amount);
                    obj.put("sizeid", sizeid);
                    obj.put("size",size);
                    // Body sizes are read from the views when Volley builds the request body, not
                    // at the moment the button was tapped.
                    obj.put("height", height_edit.getText().toString());
                    obj.put("weight", weight_edit.getText().toString());
                    obj.put("waist", waist_edit.getText().toString());
                    obj.put("chest", bust_edit.getText().toString());
                    obj.put("note", note);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                map.put("params", obj.toString());
                return map;
            }
        };
        // The tag allows the queue to cancel this request by tag.
        request.setTag("addordersbybuy");
        MyApplication.queue.add(request);
    }

    /**
     * Asks the server for the freight and total for this goods, quantity, school and address, and
     * writes both into the views with two decimals. On a non-zero errcode the old values stay and
     * errmsg is toasted.
     */
    public void getfreightbybuy(final int goodsid, final int amount, final int schoolid,final int addressid, final BuyorderActivity context){
        String url = MyApplication.VURL;
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.i("aa", "post请求成功" + s);
                try {
                    JSONObject obj = new JSONObject(s);
                    String errcode = obj.getString("errcode");
                    String errmsg = obj.getString("errmsg");
                    if (errcode.equals("0")) {
                        JSONObject data=new JSONObject(obj.getString("data"));
                        // Amounts are parsed from strings, so no binary rounding comes in.
                        // setScale pads "12.5" to "12.50" and rounds more decimals half up.
                        BigDecimal to=new BigDecimal(data.getString("TotalPrice"));
                        BigDecimal fre=new BigDecimal(data.getString("Freight"));
                        // The server's total replaces the text built from the local mtotal.
                        total.setText("¥"+to.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
                        freight.setText("¥"+fre.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
                    } else {
                        Toast.makeText(context, errmsg, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.i("aa", "post请求失败" + volleyError.toString());
                Toast.makeText(context, "网络出错", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("action", "getfreightbybuy");
                map.put("token", MyApplication.token);
                JSONObject obj = new JSONObject();
                try {
                    obj.put("addressid", addressid);
                    obj.put("goodsid", goodsid);
                    obj.put("amount", amount);
                    obj.put("schoolid", schoolid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                map.put("params", obj.toString());
                return map;
            }
        };
        request.setTag("getfreightbybuy");
        MyApplication.queue.add(request);
    }

}
