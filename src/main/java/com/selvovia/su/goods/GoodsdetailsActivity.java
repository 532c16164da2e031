/*
 * Shows one product from the shared MyApplication.goods list, picked by the "p" index in the
 * launching intent. It displays the picture, size chart, name, price and note under a top bar that
 * fades as PullPushLayout scrolls. The cart and buy actions first require login, then stop
 * group-buy items with a dialog, and otherwise require a size. The size picker returns sid, n and
 * size through onActivityResult, which fills sizeid and num; after that the cart button calls
 * GoodsSizeActivity.addshopcart and the buy button opens BuyorderActivity. Static helpers add a
 * favorite and load an image into a view through the Volley queue.
 */
package com.selvovia.su.goods;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.selvovia.su.HttpPost;
import com.selvovia.su.MyApplication;
import com.selvovia.su.NoStatusActivity;
import com.selvovia.su.R;
import com.selvovia.su.my.CartActivity;
import com.selvovia.su.order.BuyorderActivity;
import com.selvovia.su.user.LoginActivity;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsdetailsActivity extends NoStatusActivity {
    Intent intent;
    ImageView img, sizeimg, tgimg;
    TextView name, price, note, size, anum;
    LinearLayout join_cart, join_collection, see_cart, sizelayout, notel;
    /**
     * Read from the item in onCreate. When true, taps on cart, buy and size show the group-buy
     * dialog instead.
     */
    Boolean istg;
    /**
     * Index into MyApplication.goods; every item lookup in this activity goes through it.
     */
    int p;
    /**
     * Quantity from the size picker. It is set together with sizeid, so it only has meaning once
     * sizeid is non-null.
     */
    int num;
    AlertDialog.Builder b;
    /**
     * Size id chosen in the picker. While it is null, the cart and buy buttons open the picker
     * instead of acting.
     */
    String sizeid=null;
    int hupo=0xFF5ADCEA;
    private Drawable bgTopDrawable;
    private Drawable bgNavBarDrawable;
    private Drawable bgBackDrawable;
    private Drawable bglineNavBarDrawable;
    private View mBtnBack;
    private View mTop;
    private TextView mTitle;
    private View mBtnShare;
    private View mLineNavBar;
    private PullPushLayout mLayout;
    /**
     * Alpha of the back button background at rest; onSlide fades it out as the bars fade in.
     */
    private int mAlphaMax = 180;
    private View navBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.details_goods);
        // From Lollipop on, the status bar is made fully transparent and content is laid out
        // beneath it. top_layout is resized to the status bar height so it fills the strip under
        // the bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(0x00000000);
            LinearLayout top = (LinearLayout) findViewById(R.id.top_layout);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    getStatusBarHeight(this));
            top.setLayoutParams(params);

        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); // 透明状态栏
            LinearLayout top = (LinearLayout) findViewById(R.id.top_layout);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    getStatusBarHeight(this));
            top.setLayoutParams(params);
        }

        intent = getIntent();
        // Defaults to -1 when absent, so the caller must pass a valid index into
        // MyApplication.goods, since get(p) runs right after.
        p = intent.getIntExtra("p", -1);
        // initView must run before the lines below, because they write into the views and buttons
        // it looks up.
        initView();
        String imgurl = MyApplication.goods.get(p).getImgurl();
        // An empty URL or the literal text "null" gets the placeholder. Any other URL goes through
        // HttpPost.getutf8 and is loaded asynchronously. The size chart below follows the same
        // rule.
        if (!imgurl.isEmpty()) {
            if (!imgurl.equals("")) {
                if (!imgurl.equals("null")) {
                    getimg(HttpPost.getutf8(imgurl), img);
                } else {
                    img.setImageResource(R.drawable.img);
                }
            } else {
                img.setImageResource(R.drawable.img);
            }
        } else {
            img.setImageResource(R.drawable.img);
        }
        String sizeimgurl = MyApplication.goods.get(p).getSizeimgurl();
        if (!sizeimgurl.isEmpty()) {
            if (!sizeimgurl.equals("")) {
                if (!sizeimgurl.equals("null")) {
                    getimg(HttpPost.getutf8(sizeimgurl), sizeimg);
                } else {
                    sizeimg.setImageResource(R.drawable.img);
                }
            } else {
                sizeimg.setImageResource(R.drawable.img);
            }
        } else {
            sizeimg.setImageResource(R.drawable.img);
        }
        istg = MyApplication.goods.get(p).getIstg();
        // Three cases: a group-buy item hides the badge and the note, saleType 1 shows the ys
        // badge with the note row, and any other item hides both.
        if (istg) {
            tgimg.setVisibility(View.GONE);
            tgimg.setImageResource(R.drawable.tuangou);
            notel.setVisibility(View.GONE);
        } else if (MyApplication.goods.get(p).getSaleType() == 1) {
            tgimg.setImageResource(R.drawable.ys);
            notel.setVisibility(View.VISIBLE);
        } else {
            tgimg.setVisibility(View.GONE);
            notel.setVisibility(View.GONE);
        }
        note.setText(MyApplication.goods.get(p).getNote());
        Log.e("note", note.getText().toString());
        name.setText(MyApplication.goods.get(p).getGoodsname());
        // Shown with a ¥ sign and two decimals, rounded half up.
        price.setText("¥" + MyApplication.goods.get(p).getPrice().setScale(2, BigDecimal.ROUND_HALF_UP));

        // Viewing the cart needs login. Without it, LoginActivity starts with request code 1,
        // which onActivityResult handles.
        see_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!MyApplication.islogin) {
                    Intent i = new Intent(GoodsdetailsActivity.this, LoginActivity.class);
                    startActivityForResult(i, 1);
                } else {
                    Intent intent = new Intent(GoodsdetailsActivity.this, CartActivity.class);
                    startActivity(intent);
                }
            }
        });
        join_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!MyApplication.islogin) {
                    Intent i = new Intent(GoodsdetailsActivity.this, LoginActivity.class);
                    startActivityForResult(i, 1);
                } else {
                    // Group-buy items only show the dialog. Other items need a size, either picked
                    // now (request 9) or already chosen, before addshopcart posts with the stored
                    // quantity.
                    if (istg) {
                        b.show();
                    }else {
                        if (sizeid==null){
                            Intent intent = new Intent(GoodsdetailsActivity.this, GoodsSizeActivity.class);
                            intent.putExtra("p",p);
                            intent.putExtra("num",anum.getText().toString());
                            intent.putExtra("size",size.getText().toString());
                            startActivityForResult(intent, 9);
                        }else {
                            // The ids come from application state and the item; sizeid and num
                            // were stored by onActivityResult.
                            int userid=MyApplication.userid;
                            int studentid=MyApplication.studentid;
                            int goodsid=MyApplication.goods.get(p).getId();
                            int type=MyApplication.goods.get(p).getType();
                            GoodsSizeActivity.addshopcart(userid,studentid,goodsid,sizeid,num,type,GoodsdetailsActivity.this);

                        }
                    }
                }
            }
        });
        // Unlike the buttons, the size row does not check login first.
        sizelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (istg) {
                    b.show();
                } else {
                    Intent intent = new Intent(GoodsdetailsActivity.this, GoodsSizeActivity.class);
                    intent.putExtra("p",p);
                    intent.putExtra("num",anum.getText().toString());
                    intent.putExtra("size",size.getText().toString());
                    startActivityForResult(intent,9);
                }
            }
        });
        join_collection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!MyApplication.islogin) {
                    Intent i = new Intent(GoodsdetailsActivity.this, LoginActivity.class);
                    startActivityForResult(i, 1);
                } else {
                    if (istg) {
                        b.show();
                    }else {
                        // This uses the same gate as the cart button. Without a chosen size the
                        // picker opens; with one, BuyorderActivity gets the position, quantity,
                        // size text and sizeid.
                        if (sizeid==null){
                            Intent intent = new Intent(GoodsdetailsActivity.this, GoodsSizeActivity.class);
                            intent.putExtra("p",p);
                            intent.putExtra("num",anum.getText().toString());
                            intent.putExtra("size",size.getText().toString());
                            startActivityForResult(intent, 9);
                        }else {
                            Intent intent = new Intent(GoodsdetailsActivity.this, BuyorderActivity.class);
                            intent.putExtra("p",p);
                            intent.putExtra("num",num);
                            intent.putExtra("size",size.getText().toString());
                            intent.putExtra("sizeid",sizeid);
                            startActivity(intent);
                        }
                    }
                }
            }
        });
        // The share view opens WaiterActivity. The view is looked up in initView, so this line
        // must run after that call.
        mBtnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(GoodsdetailsActivity.this, WaiterActivity.class);
                startActivity(intent);
            }
        });
    }

    private void initView() {
        mLayout = (PullPushLayout) findViewById(R.id.layout);
        // The listener is registered before the drawables it uses are assigned. That works because
        // onSlide only fires on later touch events.
        mLayout.setOnTouchEventMoveListenre(new PullPushLayout.OnTouchEventMoveListenre() {
            @Override
            public void onSlide(int alpha) {
                // The back button fades the opposite way: alpha 60 gives 120, and alpha 200 would
                // give -20, which is clamped to 0.
                int alphaReverse = mAlphaMax - alpha;
                if (alphaReverse < 0) {
                    alphaReverse = 0;
                }
                bgTopDrawable.setAlpha(alpha);
                bgBackDrawable.setAlpha(alphaReverse);
                bgNavBarDrawable.setAlpha(alpha);
                bglineNavBarDrawable.setAlpha(alpha);
                // The title text fades in with the bars, white with the same alpha.
                mTitle.setTextColor(Color.argb(alpha, 255, 255, 255));
            }
            @Override
            public void onSlideDwon(int oldt, int t) {
            }
            @Override
            public void onSlideUp(int oldt, int t) {
            }
        });
        mTop = findViewById(R.id.top_layout);
        navBar = findViewById(R.id.nav_bar);
        mTitle = (TextView) findViewById(R.id.iv_title);
        mLineNavBar = findViewById(R.id.line_nav_bar);
        mBtnBack = findViewById(R.id.iv_back);
        mBtnShare = findViewById(R.id.iv_share);
        mTitle.setTextColor(Color.argb(0, 255, 255, 255));
        bgBackDrawable = mBtnBack.getBackground();
        bgBackDrawable.setAlpha(mAlphaMax);
        // The colors are set before getBackground, so the drawables fetched below are the color
        // drawables that onSlide fades. All start at alpha 0, so the bars stay invisible until
        // scrolling.
        mTop.setBackgroundColor(hupo);
        navBar.setBackgroundColor(hupo);
        bgTopDrawable = mTop.getBackground();
        bgNavBarDrawable = navBar.getBackground();
        bglineNavBarDrawable = mLineNavBar.getBackground();
        bgTopDrawable.setAlpha(0);
        bgNavBarDrawable.setAlpha(0);
        bglineNavBarDrawable.setAlpha(0);






        img = (ImageView) findViewById(R.id.goods_details_img);
        sizeimg = (ImageView) findViewById(R.id.goods_details_sizeimg);
        name = (TextView) findViewById(R.id.goods_details_name);
        price = (TextView) findViewById(R.id.goods_details_price);
        note = (TextView) findViewById(R.id.goods_details_note);
        size = (TextView) findViewById(R.id.goods_details_size);
        anum = (TextView) findViewById(R.id.goods_details_num);
        see_cart = (LinearLayout) findViewById(R.id.see_cart_btn);
        join_cart = (LinearLayout) findViewById(R.id.join_cart_btn);
        join_collection = (LinearLayout) findViewById(R.id.join_collection_btn);
        sizelayout = (LinearLayout) findViewById(R.id.goods_details_sizelayout);
        notel = (LinearLayout) findViewById(R.id.goods_details_notel);
        tgimg = (ImageView) findViewById(R.id.goods_details_tgimg);
        // Dialog shown for group-buy items; its button has an empty handler and only closes the
        // dialog.
        b = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        b.setMessage("此款只限团购，请联系客服后购买");
        b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
    }


    /**
     * 获取状态栏的高度。
     *
     * @param acitivity
     * @return 状态栏的高度。
     */
    private static int getStatusBarHeight(Activity acitivity) {
        // Looks up the platform dimension resource by name in the android package and returns it
        // in pixels, which sizes the top spacer.
        int resourceId = acitivity.getResources().getIdentifier(
                "status_bar_height", "dimen", "android");
        int height = acitivity.getResources()
                .getDimensionPixelOffset(resourceId);
        return height;

    }

    /**
     * Request 9 comes from the size picker. A non-null sid stores sizeid, takes the quantity from
     * n (default 1) and shows the size and quantity. A missing sid keeps the earlier choice.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The login result (request 1) reads isfalse but changes nothing here.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    boolean b = data.getBooleanExtra("isfalse", false);
                    if (!b) {

                    }
                }
                break;
            case 9:
                if (resultCode == RESULT_OK) {
                    String s = data.getStringExtra("sid");
                    if (s!=null){
                        sizeid=s;
                        num=data.getIntExtra("n",1);
                        size.setText(data.getStringExtra("size"));
                        anum.setText(""+num);
                        Log.e("s",sizeid+num);
                    }
                }
                break;
        }
    }

    /**
     * Posts an add-favorite call to MyApplication.VURL as the form fields action, token and
     * params, where params is a JSON object string holding the four ids. The reply must be JSON
     * with errcode and errmsg. errmsg is toasted whatever the code, and a parse failure is only
     * printed. A network error shows a fixed toast.
     */
    public static void addfavorite(final int userid,final int studentid,final int goodsid,final int type,final Context context){
        String url = MyApplication.VURL;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.i("aa", "post请求成功" + s);
                try {
                    JSONObject obj = new JSONObject(s);
                    String errcode = obj.getString("errcode");
                    String errmsg = obj.getString("errmsg");
                    if (errcode.equals("0")) {
                        Toast.makeText(context, errmsg, Toast.LENGTH_LONG).show();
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
                // getParams runs when Volley builds the body, so the token is read at send time
                // rather than when addfavorite is called.
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("action", "addmyfavorite");
                map.put("token", MyApplication.token);
                JSONObject obj = new JSONObject();
                try {
                    obj.put("userid", userid);
                    obj.put("studentid", studentid);
                    obj.put("goodsid", goodsid);
                    obj.put("type", type);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                map.put("params", obj.toString());
                return map;
            }
        };
        // The tag lets queued favorite requests be cancelled by name.
        stringRequest.setTag("addfavorite");
        MyApplication.queue.add(stringRequest);

    }

    /**
     * Loads a bitmap into the view. A width and height of 0 ask Volley for the full image without
     * scaling, and any failure shows the placeholder.
     */
    public static void getimg(String url, final ImageView view) {

        ImageRequest imgrequest = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                view.setImageBitmap(bitmap);
            }
        }, 0, 0, null, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                view.setImageResource(R.drawable.img);
            }
        });
        // Tagged "getimg" so pending image loads can be cancelled together through the queue.
        imgrequest.setTag("getimg");
        MyApplication.queue.add(imgrequest);
    }

}
