/*
 * Shows the order confirmation screen for a chosen set of cart items. It builds the item list and
 * a JSON array of cart ids with amounts from the positions passed in the launching intent, then
 * fills the delivery address and student measurements from the shared MyApplication lists. It asks
 * the server for freight and total whenever the address is set or changes. The address,
 * measurement and new-address screens are opened for a result, and onActivityResult copies their
 * answers back into the fields. Placing the order posts the same cart array with the chosen
 * address, and a successful reply opens PayActivity and closes this screen.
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
 * Each server call here posts to MyApplication.VURL through the shared Volley queue as three form
 * fields: an action name, the token and a JSON params string.
 */
public class ConfirmorderActivity extends MyActivity {
    TextView name,phone,address,school,total,freight,height_edit,weight_edit,bust_edit,waist_edit,chech_text;
    LinearLayout address_layout,sinfo_btn,address_null;
    EditText message;
    Button place_btn;
    orderListView order_list;
    /**
     * Id of the address the order ships to; 0 means none has been chosen, and the place button
     * then only shows a dialog.
     */
    int addressid;
    /**
     * Only assigned when no address exists, from the caller's "total" extra.
     */
    String mtotal;
    List<Cart> data;
    OrderComboAdapter adapter;
    /**
     * One object per selected item holding its shopcartid and amount, built once in initdata and
     * sent unchanged by both getfreight and setorder.
     */
    JSONArray shopcartid=new JSONArray();
    Intent intent;
    /**
     * Index into MyApplication.students of the current student, passed to the measurement editor
     * as "position"; it stays 0 when no student id matches.
     */
    int sp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_order);
        // The intent is kept before initdata runs, because initdata reads the "p" extra from it.
        intent=getIntent();
        // Views are bound first because every later step writes into them, and initdata must
        // finish before setfreight so that shopcartid is filled when it is sent.
        initView();
        initdata();
        if(MyApplication.myaddress.size()!=0){
            int p=0;

            Log.e("gg",addressid+"---"+MyApplication.myaddress.size());
            // Looks for the address whose id equals MyApplication.addressid; with ids [5, 8] and
            // addressid 8, p becomes 1, and if nothing matches p stays 0 so the first address is
            // used.
            for (int i = 0; i < MyApplication.myaddress.size(); i++) {
                if(MyApplication.myaddress.get(i).getId()==MyApplication.addressid){
                    p=i;
                    break;
                }
            }
            addressid=MyApplication.myaddress.get(p).getId();
            name.setText(MyApplication.myaddress.get(p).getName());
            phone.setText(MyApplication.myaddress.get(p).getPhone());
            String s=MyApplication.myaddress.get(p).getProvince()+
                    MyApplication.myaddress.get(p).getCity()+
                    MyApplication.myaddress.get(p).getCounty()+
                    MyApplication.myaddress.get(p).getDetails();
            address.setText(s);
            // The server reply replaces the total and freight text once it arrives.
            setfreight();
        }else{
            // With no address, the add-address row is shown, freight is zero and the total is the
            // caller's "total" extra, which already starts with "¥", with no server request.
            address_null.setVisibility(View.VISIBLE);
            freight.setText("¥0.00");
            mtotal=intent.getStringExtra("total");
            total.setText(mtotal);
        }
        if(MyApplication.school==null){
            school.setVisibility(View.GONE);
        }else{
            school.setText(MyApplication.school);
        }
        // Copies the measurements of the student whose id equals MyApplication.studentid and
        // remembers that student's index in sp.
        for (int i = 0; i < MyApplication.students.size(); i++) {
            if(MyApplication.students.get(i).getId()==MyApplication.studentid){
                height_edit.setText(MyApplication.students.get(i).getHeight());
                weight_edit.setText(MyApplication.students.get(i).getWeight());
                bust_edit.setText(MyApplication.students.get(i).getChest());
                waist_edit.setText(MyApplication.students.get(i).getWaist());
                sp=i;
                break;
            }
        }
        adapter=new OrderComboAdapter(data,ConfirmorderActivity.this);
        order_list.setAdapter(adapter);
        place_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int userid=MyApplication.userid;
                int studentid=MyApplication.studentid;

                Log.e("shopcartid",shopcartid.toString());
                String note=message.getText().toString();

                // With addressid still 0 the order is not sent and the dialog's button only closes
                // it.
                if(addressid==0){
                    AlertDialog.Builder b=new AlertDialog.Builder(ConfirmorderActivity.this,AlertDialog.THEME_HOLO_LIGHT);
                    b.setTitle("请先添加地址");
                    b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {

                        }
                    });
                    b.show();
                }else{
                    setorder(userid, studentid, addressid, shopcartid, note,ConfirmorderActivity.this);
                }
            }
        });

        // Request code 3 picks an existing address; its result is handled in onActivityResult.
        address_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ConfirmorderActivity.this,AddresscheckActivity.class);
                startActivityForResult(i, 3);
            }
        });
        // Request code 2 edits the current student's measurements, identified by action 1 and the
        // index sp.
        sinfo_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(ConfirmorderActivity.this,AddschoolActivity.class);
                i.putExtra("action",1);
                i.putExtra("position",sp);
                startActivityForResult(i,2);
            }
        });
        // Request code 11 adds a new address when none existed yet.
        address_null.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(ConfirmorderActivity.this, EditAddressActivity.class);
                startActivityForResult(i,11);
            }
        });
    }

    private void initdata(){
        data=new ArrayList<>();
        // "p" holds positions into MyApplication.mycart and must be present; p = [2, 0] makes data
        // hold mycart[2] and then mycart[0], in that order.
        ArrayList<Integer> p=intent.getIntegerArrayListExtra("p");

        for (Integer integer:p){
            data.add(MyApplication.mycart.get(integer));
        }

        for (int i = 0; i < data.size(); i++) {
            JSONObject s=new JSONObject();
            // A failed put is only logged, and the object is still added to the array.
            try {
                s.put("shopcartid",data.get(i).getId());
                s.put("amount",data.get(i).getAmount());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            shopcartid.put(s);
        }
    }

    private void initView() {
        name=(TextView)findViewById(R.id.place_order_name);
        phone=(TextView)findViewById(R.id.place_order_phone);
        address=(TextView)findViewById(R.id.place_order_address);
        school=(TextView)findViewById(R.id.place_order_school);
        total=(TextView)findViewById(R.id.place_order_total);
        freight=(TextView)findViewById(R.id.place_order_freight);
        height_edit=(TextView)findViewById(R.id.place_order_height);
        weight_edit=(TextView)findViewById(R.id.place_order_weight);
        bust_edit=(TextView)findViewById(R.id.place_order_bust);
        waist_edit=(TextView)findViewById(R.id.place_order_waist);
        chech_text=(TextView)findViewById(R.id.order_check_text);
        message=(EditText)findViewById(R.id.order_message_in);
        place_btn=(Button)findViewById(R.id.place_order_btn);
        address_layout=(LinearLayout)findViewById(R.id.order_address_btn);
        sinfo_btn=(LinearLayout)findViewById(R.id.order_sinfo_btn);
        address_null=(LinearLayout)findViewById(R.id.order_address_null);
        order_list=(orderListView)findViewById(R.id.confirm_order_list);
    }
    /**
     * Reads the current user and student from MyApplication and sends them with the field
     * addressid, so callers set addressid before calling.
     */
    private  void setfreight() {
        int userid=MyApplication.userid;
        int studentid=MyApplication.studentid;
        getfreight(userid,studentid,addressid,shopcartid,ConfirmorderActivity.this);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatches on the request codes used by the three click listeners.
        switch (requestCode){
            case 3:
                if (resultCode==RESULT_OK){
                    // An id of 0 is treated as no choice; the address arrives already joined into
                    // one string.
                    if(data.getIntExtra("id",0)!=0){
                        addressid=data.getIntExtra("id",0);
                        name.setText(data.getStringExtra("name"));
                        phone.setText(data.getStringExtra("phone"));
                        address.setText(data.getStringExtra("address"));
                        setfreight();
                    }
                }
                break;
            case 2:
                if(resultCode==RESULT_OK){
                    // All four measurements are copied only when height is non-empty; the other
                    // three are not checked.
                    if(data.getStringExtra("height")!=null&&!data.getStringExtra("height").equals("")){
                        height_edit.setText(data.getStringExtra("height"));
                        weight_edit.setText(data.getStringExtra("weight"));
                        bust_edit.setText(data.getStringExtra("chest"));
                        waist_edit.setText(data.getStringExtra("waist"));
                    }
                }
                break;
            case 11:
                if (resultCode==RESULT_OK){
                    // Only acts when exactly one address exists, which is the one just added; it
                    // then takes its id from MyApplication.addressid, hides the add-address row
                    // and requests freight.
                    if(MyApplication.myaddress.size()==1){
                        addressid=MyApplication.addressid;
                        name.setText(MyApplication.myaddress.get(0).getName());
                        phone.setText(MyApplication.myaddress.get(0).getPhone());
                        address.setText(MyApplication.myaddress.get(0).getProvince() +
                                MyApplication.myaddress.get(0).getCity() +
                                MyApplication.myaddress.get(0).getCounty() +
                                MyApplication.myaddress.get(0).getDetails());
                        address_null.setVisibility(View.GONE);
                        setfreight();
                    }
                }
                break;
        }
    }
    /**
     * Static, so the activity is passed in to show toasts, start PayActivity and finish itself.
     */
    public static void setorder(final int userid, final int studentid, final int addressid, final JSONArray shopcartid, final String note, final ConfirmorderActivity context) {

        String url = MyApplication.VURL;
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.i("aa", "post请求成功" + s);
                        try {
                            JSONObject obj=new JSONObject(s);
                            // errcode is compared as a string: "0" means the order was created,
                            // and any other value shows errmsg in a toast.
                            String errcode=obj.getString("errcode");
                            String errmsg=obj.getString("errmsg");
                            if(errcode.equals("0")){
                                // The "data" field is read as a string and parsed again as a JSON
                                // object holding orderid and price.
                                JSONObject data=new JSONObject(obj.getString("data"));
                                Intent i=new Intent(context,PayActivity.class);
                                i.putExtra("orderid",data.getInt("orderid"));
                                i.putExtra("price",data.getString("price"));
                                context.startActivity(i);
                                // Finishing removes this screen from the back stack, so going back
                                // from PayActivity does not return here.
                                context.finish();

                            }else {
                                Toast.makeText(context,errmsg, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {

                            // Malformed replies are only logged, so the user sees no message.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.i("aa", "post请求失败" + volleyError.toString());
                // Volley failures such as timeouts or HTTP errors end here with a generic network
                // toast.
                Toast.makeText(context,"网络出错", Toast.LENGTH_LONG).show();
            }
        }) {
            // Volley sends these as form fields; params looks like
            // {"userid":…,"studentid":…,"addressid":…,"note":…,"data":[{"shopcartid":…,"amount":…}]}.
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<String, String>();

                map.put("action", "addorder");
                map.put("token", MyApplication.token);
                JSONObject obj = new JSONObject();
                try {
                    obj.put("userid", userid);
                    obj.put("studentid", studentid);
                    obj.put("addressid", addressid);
                    obj.put("note", note);
                    obj.put("data", shopcartid);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                map.put("params", obj.toString());
                return map;
            }
        };

        // The tag lets these requests be cancelled together through the queue.
        request.setTag("setorder");
        MyApplication.queue.add(request);
    }
    public void checksize(final String height,final String weight, final String chest,final JSONArray shopcartid, final String waist, final ConfirmorderActivity context) {

        String url = MyApplication.VURL;
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.i("aa", "post请求成功" + s);
                        try {
                            JSONObject obj=new JSONObject(s);
                            String errcode=obj.getString("errcode");
                            String errmsg=obj.getString("errmsg");
                            if(errcode.equals("0")){
                                chech_text.setVisibility(View.GONE);

                            }else if(errcode.equals("10010")){
                                chech_text.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {

                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.i("aa", "post请求失败" + volleyError.toString());
                Toast.makeText(context,"网络出错", Toast.LENGTH_LONG).show();
            }
        }) {
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<String, String>();

                map.put("action", "checksize");
                map.put("token", MyApplication.token);
                JSONObject obj = new JSONObject();
                try {
                    obj.put("Height",height);
                    obj.put("Weight", weight);
                    obj.put("Chest", chest);
                    obj.put("Waist", waist);
                    obj.put("data", shopcartid);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                map.put("params", obj.toString());
                Log.e("map",map.toString());
                return map;
            }
        };

        request.setTag("checksize");
        MyApplication.queue.add(request);
    }
    /**
     * Asks the server for the freight and total price of the selected items shipped to addressid,
     * then writes both into the screen.
     */
    public void getfreight(final int userid, final int studentid, final int addressid, final JSONArray shopcartid, final ConfirmorderActivity context) {

        String url = MyApplication.VURL;
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.i("aa", "post请求成功" + s);
                        try {
                            JSONObject obj=new JSONObject(s);
                            String errcode=obj.getString("errcode");
                            String errmsg=obj.getString("errmsg");
                            if(errcode.equals("0")){
                                // Like setorder, the "data" field is a JSON string that is parsed
                                // again; it carries TotalPrice and Freight as strings.
                                JSONObject data=new JSONObject(obj.getString("data"));
                                // BigDecimal built from the string keeps the exact decimal value.
                                // setScale pads "12.5" to "12.50" and rounds "12.345" half up.
                                BigDecimal to=new BigDecimal(data.getString("TotalPrice"));
                                BigDecimal fre=new BigDecimal(data.getString("Freight"));
                                // The "¥" prefix keeps the same format as the no-address branch in
                                // onCreate; a TotalPrice of "99.5" is shown as "¥99.50".
                                total.setText("¥"+to.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
                                freight.setText("¥"+fre.setScale(2, BigDecimal.ROUND_HALF_UP).toString());
                            }else {
                                Toast.makeText(context,errmsg, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {

                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.i("aa", "post请求失败" + volleyError.toString());
                Toast.makeText(context,"网络出错", Toast.LENGTH_LONG).show();
            }
        }) {
            // Same form layout as setorder's request, with action "getfreight" and no note.
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<String, String>();

                map.put("action", "getfreight");
                map.put("token", MyApplication.token);
                JSONObject obj = new JSONObject();
                try {
                    obj.put("userid", userid);
                    obj.put("studentid", studentid);
                    obj.put("addressid", addressid);
                    obj.put("data", shopcartid);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                map.put("params", obj.toString());
                return map;
            }
        };

        request.setTag("getfreight");
        MyApplication.queue.add(request);
    }
}
