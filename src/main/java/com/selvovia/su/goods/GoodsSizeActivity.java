/*
 * Shows a size-and-quantity picker dialog for one goods item, in one of three modes picked by
 * intent extras: editing a cart entry ("cart"), choosing a size for one member of a combo
 * ("combo"), or choosing size and amount before adding to the cart or buying. onCreate takes the
 * display values from the intent or from MyApplication's goods and cart lists, wires every button
 * and then starts getgoodssize on a background thread. Its response fills the shared sizelist and
 * messages the handler, which builds one radio button per size whose view id is its sizelist
 * index; every selection handler reads sizelist through that checked id. Results go back on the
 * launching intent, which is passed to setResult with RESULT_OK and carries n, sid and size
 * extras, while cart edits send setshopcartsize or setshopcartcombogoodssize and update
 * MyApplication.mycart on success.
 */
package com.selvovia.su.goods;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.selvovia.su.HttpPost;
import com.selvovia.su.MyApplication;
import com.selvovia.su.R;
import com.selvovia.su.dataclass.Cart;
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

public class GoodsSizeActivity extends Activity{
    float density;
    Handler handler;
    TextView price,num,stock;
    Button jian_btn,jia_btn,qr_btn,join_btn,pay_btn;
    ImageView img,cloes;
    String msize,mimgurl,mprice;
    /**
     * Static, so it is shared by all instances; init replaces it with a new empty list on each
     * onCreate. Each entry holds string values under "id", "size" and "stock", and its index
     * equals the id of its radio button.
     */
    static List<Map<String, String>> sizelist;
    RadioGroup sizegroup;
    RelativeLayout dialog;
    LinearLayout size_close_layout,size_num_layout,size_pay,stock_layout;
    Intent intent;
    /**
     * n is the chosen amount and starts at 1. type is sent to addshopcart and only changes in
     * goods-list mode. mstock is the stock of the checked size and stays 0 until a size is
     * checked, so the plus button cannot raise n before that.
     */
    int n=1;int type=0;int mstock;int margin;
    /**
     * totalstock is the sum of Stock over all sizes in the response, shown until a size is
     * checked. cart_p and combo_p keep -1 unless the matching extra is given.
     */
    int width,totalstock=0;int cart_p=-1,combo_p=-1;
    int goodsid = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_size);
        // Full screen width, height wrapped to content, so the activity looks like a bottom-style
        // dialog rather than a full page.
        getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        Resources resource = getResources();
        DisplayMetrics dm = resource.getDisplayMetrics();
        density = dm.density;
        width = dm.widthPixels;
        intent=getIntent();

        init();
        // Cart mode is tested first, so an intent with both "cart" and "combo" set is handled as a
        // cart edit. Both edit modes hide amount and pay controls and show only the confirm
        // button.
        if(intent.getBooleanExtra("cart",false))
        {
            size_num_layout.setVisibility(View.GONE);
            size_pay.setVisibility(View.GONE);
            qr_btn.setVisibility(View.VISIBLE);
            cart_p = intent.getIntExtra("cart_p",-1);
            // cart_p must be a valid index into MyApplication.mycart; the same index is used later
            // when the server answers.
            Cart c =  MyApplication.mycart.get(cart_p);
            // A cart entry with a comboid above 0 is a combo, so the values come from its member
            // at combo_p and the stock row is hidden.
            if(c.getComboid()>0)
            {
                stock_layout.setVisibility(View.GONE);
                combo_p = intent.getIntExtra("combo_p",-1);
                goodsid = c.getCombo().get(combo_p).getGoodsid();
                msize =  c.getCombo().get(combo_p).getSize();
                mimgurl = c.getCombo().get(combo_p).getSmallimgurl();
                // Rounds half up to two decimals before display, e.g. 12.345 becomes "12.35" and
                // 12.5 becomes "12.50".
                mprice = c.getCombo().get(combo_p).getDiscountprice().setScale(2,BigDecimal.ROUND_HALF_UP).toString();
            }else {
                stock_layout.setVisibility(View.VISIBLE);
                 goodsid = c.getGoodsid();
                msize = c.getSize();
                mimgurl = c.getImgurl();
                mprice = c.getPrice().setScale(2, BigDecimal.ROUND_HALF_UP).toString();
            }

        }else if(intent.getBooleanExtra("combo",false))
        {
            size_num_layout.setVisibility(View.GONE);
            size_pay.setVisibility(View.GONE);
            qr_btn.setVisibility(View.VISIBLE);
            stock_layout.setVisibility(View.GONE);
            combo_p = intent.getIntExtra("combo_p",-1);
            msize = intent.getStringExtra("size");
            mimgurl = intent.getStringExtra("smallimg");
            goodsid = intent.getIntExtra("id",0);
            mprice =intent.getStringExtra("price");

        }else {
            // The "num" extra is a string; a missing or non-numeric value makes Integer.parseInt
            // throw NumberFormatException. A value of 0 is raised to 1 so the amount never starts
            // at zero.
            n = Integer.parseInt(intent.getStringExtra("num"));
            if(n==0) n=1;
            msize = intent.getStringExtra("size");
            // p indexes MyApplication.goods; pay_btn forwards the same extra to BuyorderActivity.
            int p = intent.getIntExtra("p",-1);
            type = MyApplication.goods.get(p).getType();
            mimgurl = MyApplication.goods.get(p).getSmallimgurl();
            goodsid =MyApplication.goods.get(p).getId();
            mprice = MyApplication.goods.get(p).getPrice().setScale(2,BigDecimal.ROUND_HALF_UP).toString();
            size_num_layout.setVisibility(View.VISIBLE);
            size_pay.setVisibility(View.VISIBLE);
            qr_btn.setVisibility(View.GONE);
            stock_layout.setVisibility(View.VISIBLE);
        }

        price.setText("¥"+mprice);
        num.setText(""+n);
        // The image URL is passed through HttpPost.getutf8 before GoodsdetailsActivity.getimg
        // loads it into img.
        GoodsdetailsActivity.getimg(HttpPost.getutf8(mimgurl),img);


        jian_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps the amount at 1 or more.
                if(n>1) {
                    n--;
                    num.setText(""+n);
                }
            }
        });
        jia_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The amount cannot exceed the checked size's stock; while mstock is 0 the button
                // does nothing.
                if(n<mstock) {
                    n++;
                    num.setText(""+n);
                }
            }
        });
        // The empty listener makes the dialog layout consume its own taps, so they never reach
        // onTouchEvent, which would close the activity.
        dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        sizegroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId is the sizelist index set by Radio.setId. If stock is "3" and n is 5,
                // n drops to 3; a stock of 0 leaves n unchanged. This also runs when the handler
                // adds the pre-checked button, since RadioGroup.addView reports an already-checked
                // child.
                mstock=Integer.parseInt(sizelist.get(checkedId).get("stock"));
                if(mstock>0&&n>mstock)
                {
                    n=mstock;
                    num.setText(""+n);
                }
                stock.setText(mstock+"");
            }
        });
        // Closing writes the current n and, if a checked size has stock other than "0", its id and
        // size; otherwise sid and size are put as null. The extras go on the intent that onCreate
        // passed to setResult.
        cloes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intent.putExtra("n",n);
                int p=sizegroup.getCheckedRadioButtonId();
                String sid=null;
                String size=null;
                if(p!=-1&&!sizelist.get(p).get("stock").equals("0")) {
                   sid=sizelist.get(p).get("id");
                   size=sizelist.get(p).get("size");
                }
                intent.putExtra("sid",sid);
                intent.putExtra("size",size);
                finish();
            }
        });

        // Adding to the cart needs a checked size with stock other than "0" and a logged-in user;
        // otherwise an alert appears or LoginActivity starts with request code 1.
        join_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int userid=MyApplication.userid;
                int studentid=MyApplication.studentid;
                int p = sizegroup.getCheckedRadioButtonId();
                if(p!=-1) {
                    if(sizelist.get(p).get("stock").equals("0"))
                    {
                        AlertDialog.Builder b= new AlertDialog.Builder(GoodsSizeActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                        b.setTitle("该尺码库存为0,请联系客服");
                        b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {

                            }
                        });
                        b.show();
                    }else{
                        if(MyApplication.islogin)
                        {
                            String sid = sizelist.get(p).get("id");
                            // addshopcart only queues the request, and the activity finishes right
                            // away without waiting for the reply, whose toast uses this activity
                            // as context.
                            addshopcart(userid,studentid,goodsid,sid,n,type,GoodsSizeActivity.this);
                            intent.putExtra("n",n);
                            String size=sizelist.get(p).get("size");
                            intent.putExtra("sid",sid);
                            intent.putExtra("size",size);
                            finish();

                        }else{
                            Intent i = new Intent(GoodsSizeActivity.this, LoginActivity.class);
                            startActivityForResult(i,1);
                        }
                    }

                }else {
                    AlertDialog.Builder b= new AlertDialog.Builder(GoodsSizeActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                    b.setTitle("请选择尺码");
                    b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {

                        }
                    });
                    b.show();
                }
            }
        });

        // Buying runs the same checks as joining, then opens BuyorderActivity with the goods
        // index, amount, size and size id and finishes this dialog.
        pay_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int userid=MyApplication.userid;
                int studentid=MyApplication.studentid;
                int p = sizegroup.getCheckedRadioButtonId();
                if(p!=-1) {
                    if(sizelist.get(p).get("stock").equals("0"))
                    {
                        AlertDialog.Builder b= new AlertDialog.Builder(GoodsSizeActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                        b.setTitle("该尺码库存为0,请联系客服");
                        b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {

                            }
                        });
                        b.show();
                    }else{
                        if(MyApplication.islogin)
                        {
                            String sid = sizelist.get(p).get("id");
                            String size=sizelist.get(p).get("size");
                            Intent i = new Intent(GoodsSizeActivity.this,BuyorderActivity.class);
                            // The "p" extra is only supplied in goods-list mode; otherwise -1 is
                            // forwarded.
                            int goodsp = intent.getIntExtra("p",-1);
                            i.putExtra("p",goodsp);
                            i.putExtra("num",n);
                            i.putExtra("size",size);
                            i.putExtra("sizeid",sid);
                            startActivity(i);
                            intent.putExtra("n",n);
                            intent.putExtra("sid",sid);
                            intent.putExtra("size",size);
                            finish();

                        }else{
                            Intent i = new Intent(GoodsSizeActivity.this, LoginActivity.class);
                            startActivityForResult(i,1);
                        }
                    }

                }else {
                    AlertDialog.Builder b= new AlertDialog.Builder(GoodsSizeActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                    b.setTitle("请选择尺码");
                    b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {

                        }
                    });
                    b.show();
                }
            }
        });
        // Confirm serves the two edit modes only. Combo mode returns the chosen sid, size and
        // combo_p on the intent with no server call and no stock check; cart mode sends a server
        // request and finishes only on its reply.
        qr_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int userid = MyApplication.userid;
                int p = sizegroup.getCheckedRadioButtonId();
                if(p!=-1){
                    if (intent.getBooleanExtra("combo",false)) {
                        String size=sizelist.get(p).get("size");
                        intent.putExtra("sid",sizelist.get(p).get("id"));
                        intent.putExtra("size", size);
                        intent.putExtra("p",combo_p);
                        finish();

                    }else if(intent.getBooleanExtra("cart", false))
                    {

                        // id is the cart row's id, sent as shopcartid.
                        int id = MyApplication.mycart.get(cart_p).getId();
                        String sid = sizelist.get(p).get("id");
                        if(MyApplication.mycart.get(cart_p).getComboid()>0)
                        {
                            // Builds one "goodsid:sizeid" string per combo member, swapping in the
                            // new sid only at combo_p. For members (11, size 5) and (12, size 7),
                            // combo_p 1 and sid "9", the list is "11:5", "12:9", joined by
                            // GoodsComboActivity.listToString with ','.
                            List<String> size = new ArrayList<>();
                            for(int i=0;i<MyApplication.mycart.get(cart_p).getCombo().size();i++ )
                            {
                                if(i==combo_p) {
                                    String s= MyApplication.mycart.get(cart_p).getCombo().get(i).getGoodsid()+":"+sid;
                                    size.add(s);
                                }else {
                                    String s= MyApplication.mycart.get(cart_p).getCombo().get(i).getGoodsid()+":"+MyApplication.mycart.get(cart_p).getCombo().get(i).getSizeid();
                                    size.add(s);
                                }
                            }
                            setshopcartcombogoodssize(userid,id,GoodsComboActivity.listToString(size,','),p,GoodsSizeActivity.this);
                        }else{
                            // Only single-goods cart rows check stock here; combo members may pick
                            // a size whose stock is "0".
                            if(sizelist.get(p).get("stock").equals("0"))
                            {
                                AlertDialog.Builder b= new AlertDialog.Builder(GoodsSizeActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                                b.setTitle("该尺码库存为0,请联系客服");
                                b.setPositiveButton("确定", null);
                                b.show();
                            }else{
                                setshopcartsize(userid,id,sid,p,GoodsSizeActivity.this);
                            }
                        }


                    }
                }else{
                    AlertDialog.Builder b= new AlertDialog.Builder(GoodsSizeActivity.this, AlertDialog.THEME_HOLO_LIGHT);
                    b.setTitle("请选择尺码");
                    b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {

                        }
                    });
                    b.show();
                }


            }
        });
       // Runs after all listeners are set, so the buttons built by the handler trigger the
       // checked-change listener.
       initRadio();
        setResult(RESULT_OK,intent);

    }

    /**
     * The thread only calls getgoodssize, which enqueues a Volley request; Volley delivers
     * responses on the main thread, and the handler, built in init on that thread, builds the
     * buttons there.
     */
    private void initRadio() {
        new Thread(new Runnable() {
                @Override
                public void  run() {
                    getgoodssize(goodsid+"",GoodsSizeActivity.this);
                }
            }
        ).start();
    }

    /**
     * Must run after density and width are read in onCreate, because the layout params below are
     * computed from them, and before any listener is attached to these views.
     */
    private void init() {
        price = (TextView) findViewById(R.id.size_price_text);
        num = (TextView) findViewById(R.id.size_num_text);
        stock = (TextView) findViewById(R.id.size_stock_text);
        jian_btn = (Button) findViewById(R.id.size_jian_btn);
        jia_btn = (Button) findViewById(R.id.size_jia_btn);
        qr_btn = (Button) findViewById(R.id.size_qr_btn);
        join_btn = (Button) findViewById(R.id.size_join_btn);
        pay_btn = (Button) findViewById(R.id.size_pay_btn);
        img=(ImageView)findViewById(R.id.size_img);
        cloes =(ImageView)findViewById(R.id.size_close_btn);
        sizegroup =(RadioGroup)findViewById(R.id.size_radioGroup);
        sizelist= new ArrayList<Map<String, String>>();
        dialog =(RelativeLayout)findViewById(R.id.sizelayout);
        size_close_layout=(LinearLayout)findViewById(R.id.size_close_layout);
        size_num_layout=(LinearLayout)findViewById(R.id.size_num_layout);
        size_pay=(LinearLayout)findViewById(R.id.size_pay_layout);
        stock_layout=(LinearLayout)findViewById(R.id.size_stock_layout);
        // Close area is width by width/3 with a 25dp top margin; the image is a width/3 square. At
        // 1080 px wide and density 3: 1080 by 360 with a 75 px margin, image 360 by 360.
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(width,width/3);
        closeParams.setMargins(0, (int)(25*density), 0, 0);
        size_close_layout.setLayoutParams(closeParams);
        LinearLayout.LayoutParams imgParams= new LinearLayout.LayoutParams(width/3,width/3);
        img.setLayoutParams(imgParams);

        handler = new Handler(){
            public void handleMessage(Message msg) {
                // The string "0" is only sent by getgoodssize after a successful parse; any other
                // object is just logged.
                if(msg.obj=="0") {
                    LayoutInflater inf = LayoutInflater.from(GoodsSizeActivity.this);
                    Log.e("r",""+sizelist.size());
                    for (int i = 0; i < sizelist.size(); i++) {
                        RadioButton Radio = (RadioButton) inf.inflate(R.layout.radio_size, null);
                        Radio.setText(sizelist.get(i).get("size"));

                        // The id equals the sizelist index; every listener relies on this to map
                        // the checked id back to an entry.
                        Radio.setId(i);

                        Log.e("size",sizelist.get(i).get("size"));
                        Log.e("msize",msize);
                        // Pre-checks the button whose size matches the current msize, so the
                        // earlier choice stays selected.
                        if(sizelist.get(i).get("size").equals(msize)) Radio.setChecked(true);
                        // Lays the buttons out three per row by margins alone. At 1080 px and
                        // density 3: vieww = (1080-60)/3-10 = 330 and height 82. The second and
                        // third buttons of a row get left margins of 30+330 = 360 and 45+660 =
                        // 705, and a top margin of -15-82 = -97 that lifts them up beside the
                        // first button.
                        int vieww =(int)(width-20*density)/3-10 ;
                        RadioGroup.LayoutParams RadioParams = new RadioGroup.LayoutParams(vieww, vieww/4);
                        margin = (int)(5 * density);
                        if(i%3==1)
                            RadioParams.setMargins((int)(10 * density)+vieww, (int)(-5 * density)-vieww/4, 0, margin);
                        else if(i%3==2)
                            RadioParams.setMargins((int)(15 * density)+vieww*2, (int)(-5 * density)-vieww/4, 0, margin);
                        else
                            RadioParams.setMargins(margin, 0, 0, margin);
                        sizegroup.addView(Radio, RadioParams);

                    }
                    // Shows the sum of all sizes' stock; this overwrites the value the listener
                    // wrote for a pre-checked size.
                    stock.setText(""+totalstock);
                }else {
                    Log.e("set",msg.obj.toString());
                }
            }
        };
    }
    /**
     * Request code 1 is the login started by join or pay; neither outcome changes anything here,
     * so the user must tap again after logging in.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case 1:
                if (resultCode == RESULT_OK && !data.getBooleanExtra("isfalse", false)) {
                }
                break;
            default:
                break;
        }

    }
    /**
     * Touches not consumed by a view, i.e. outside the dialog layout, close the dialog with the
     * same extras as the close button.
     */
    @Override
    public boolean onTouchEvent( MotionEvent event){
        intent.putExtra("n",n);
        int p=sizegroup.getCheckedRadioButtonId();
        String sid=null;
        String size=null;
        if(p!=-1&&!sizelist.get(p).get("stock").equals("0")) {
            sid=sizelist.get(p).get("id");
            size=sizelist.get(p).get("size");
        }
        intent.putExtra("sid",sid);
        intent.putExtra("size",size);
        finish();
        return  true;
    }
    //获取商品尺码
    public void getgoodssize(final String id,final Context context){
        String url=MyApplication.URL;
        StringRequest request = new StringRequest(Request.Method.POST,url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("aa", "post请求成功" +response);
                try {
                    JSONObject obj=new JSONObject(response);
                    String errcode=obj.getString("errcode");
                    String errmsg=obj.getString("errmsg");
                    if(errcode.equals("0"))
                    {
                        JSONArray sizearray = obj.getJSONArray("data");
                        for(int i=0;i<sizearray.length();i++)
                        {
                            JSONObject jsons = sizearray.getJSONObject(i);
                            Map<String, String> sizemap = new HashMap<String, String>();
                            sizemap.put("id",jsons.get("ID").toString());
                            sizemap.put("size",jsons.get("Size").toString());
                            sizemap.put("stock",jsons.get("Stock").toString());
                            // getInt throws JSONException if Stock is not numeric; the catch below
                            // then leaves the earlier entries in sizelist but sends no message, so
                            // no buttons appear.
                            totalstock+=jsons.getInt("Stock");
                            sizelist.add(sizemap);
                        }
                        Message msg = new Message();
                        msg.obj="0";
                        handler.sendMessage(msg);


                    }else{
                        //错误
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
        }){
            // The request body has form fields action and params, where params is the JSON object
            // sent as a string.
            protected Map<String, String> getParams() throws AuthFailureError{
                HashMap<String, String> map = new HashMap<>();
                map.put("action", "getgoodssize");
                JSONObject obj = new JSONObject();

                try {
                    obj.put("goodsid", id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                map.put("params", obj.toString());
                return map;
            }
        };
        request.setTag("getgoodssize");
        MyApplication.queue.add(request);
    }


    //放入购物车
    public static void addshopcart(final int userid, final int studentid,final int goodsid,final String sizeid,final int amount,final int type,final Context context){
        String url=MyApplication.VURL;
        StringRequest request = new StringRequest(Request.Method.POST,url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("aa", "post请求成功" +response);
                try {
                    JSONObject obj=new JSONObject(response);
                    String errcode=obj.getString("errcode");
                    String errmsg=obj.getString("errmsg");
                    if(errcode.equals("0"))
                    {
                        Toast.makeText(context, errmsg, Toast.LENGTH_LONG).show();

                    }else{
                        //错误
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
        }){
            protected Map<String, String> getParams() throws AuthFailureError{
                HashMap<String, String> map = new HashMap<>();
                map.put("action", "addshopcart");
                map.put("token", MyApplication.token);
                JSONObject obj = new JSONObject();
                try {
                    obj.put("userid",userid);
                    obj.put("studentid",studentid);
                    obj.put("goodsid",goodsid);
                    obj.put("sizeid",sizeid);
                    obj.put("amount",amount);
                    obj.put("type",type);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                map.put("params", obj.toString());
                return map;
            }
        };
        request.setTag("addshopcart");
        MyApplication.queue.add(request);
    }
    //更改尺寸
    public void setshopcartsize(final int userid,final int shopcartid,final String sizeid,final int p, final Context context){
        String url=MyApplication.VURL;
        StringRequest request = new StringRequest(Request.Method.POST,url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("aa", "post请求成功" +response);
                try {
                    JSONObject obj=new JSONObject(response);
                    String errcode=obj.getString("errcode");
                    String errmsg=obj.getString("errmsg");
                    if(errcode.equals("0"))
                    {
                        String size=sizelist.get(p).get("size");
                        MyApplication.mycart.get(cart_p).setSize(size);
                        MyApplication.mycart.get(cart_p).setStock(mstock);
                        if(MyApplication.mycart.get(cart_p).getAmount()>mstock)
                            MyApplication.mycart.get(cart_p).setAmount(mstock);
                        finish();
                        Toast.makeText(context, errmsg, Toast.LENGTH_LONG).show();

                    }else if(errcode.equals("10"))
                    {
                        MyApplication.mycart.remove(cart_p);
                        finish();
                        Toast.makeText(context, errmsg, Toast.LENGTH_LONG).show();
                    } else {
                        //错误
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
        }){
            protected Map<String, String> getParams() throws AuthFailureError{
                HashMap<String, String> map = new HashMap<>();
                map.put("action", "setshopcartsize");
                map.put("token", MyApplication.token);
                JSONObject obj = new JSONObject();
                try {
                    obj.put("userid",userid);
                    obj.put("shopcartid",shopcartid);
                    obj.put("sizeid",sizeid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                map.put("params", obj.toString());
                return map;
            }
        };
        request.setTag("setshopcartsize");
        MyApplication.queue.add(request);
    }

   ///套装尺寸发送请求
    public void setshopcartcombogoodssize(final int userid,final int shopcartid,final String size,final int p, final Context context){
        String url=MyApplication.VURL;
        StringRequest request = new StringRequest(Request.Method.POST,url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("aa", "post请求成功" +response);
                try {
                    JSONObject obj=new JSONObject(response);
                    String errcode=obj.getString("errcode");
                    String errmsg=obj.getString("errmsg");
                    if(errcode.equals("0"))
                    {
                        // This local size shadows the parameter and holds the display size from
                        // sizelist, not the joined list that was sent.
                        String size=sizelist.get(p).get("size");
                        MyApplication.mycart.get(cart_p).getCombo().get(combo_p).setSize(size);
                        MyApplication.mycart.get(cart_p).getCombo().get(combo_p).setSizeid(sizelist.get(p).get("id"));
                        finish();
                        Toast.makeText(context, errmsg, Toast.LENGTH_LONG).show();

                    }else if(errcode.equals("10"))
                    {
                        MyApplication.mycart.remove(cart_p);
                        finish();
                        Toast.makeText(context, errmsg, Toast.LENGTH_LONG).show();
                    } else {
                        //错误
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
        }){
            protected Map<String, String> getParams() throws AuthFailureError{
                HashMap<String, String> map = new HashMap<>();
                map.put("action", "setshopcartcombogoodssize");
                map.put("token", MyApplication.token);
                JSONObject obj = new JSONObject();
                try {
                    obj.put("userid",userid);
                    obj.put("shopcartid",shopcartid);
                    obj.put("size",size);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                map.put("params", obj.toString());
                return map;
            }
        };
        request.setTag("setshopcartcombogoodssize");
        MyApplication.queue.add(request);
    }
}
