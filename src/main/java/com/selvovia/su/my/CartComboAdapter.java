/*
 * Lists the goods inside one combo row of the cart, reusing the single-goods item layout but
 * hiding its check area and divider. CartAdapter builds one for each bind of a combo row. It takes
 * that Cart's goods list, edit flag and amount at construction, and every inner row then shows
 * that amount. Each inner row's size button opens the size picker with both the cart row position
 * and the inner position. A static updateshopcart posts an amount change in the same form as the
 * one in CartAdapter.
 */
package com.selvovia.su.my;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.selvovia.su.BitmapCache;
import com.selvovia.su.HttpPost;
import com.selvovia.su.MyApplication;
import com.selvovia.su.R;
import com.selvovia.su.dataclass.Cart;
import com.selvovia.su.dataclass.Combo;
import com.selvovia.su.goods.GoodsSizeActivity;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CartComboAdapter extends BaseAdapter {

    /**
     * The activity used to inflate rows and to start the size picker for a result.
     */
    CartActivity context;
    List<Combo> data;
    private ImageLoader imageLoader;
    /**
     * The edit flag and amount are read once in the constructor. A later change on the Cart shows
     * here only after a new adapter is built.
     */
    Boolean isedit;
    /**
     * A holder kept as a field and replaced on each getView call, so it only means something
     * during the call that set it.
     */
    ViewHolder holder;
    /**
     * Position of the combo row in the outer cart list, passed on to the size picker.
     */
    int cart_p;
    int n ;
    Cart c;
    public CartComboAdapter(Cart c, int cart_p, CartActivity context) {
        this.c = c;
        this.data = c.getCombo();
        this.context = context;
        isedit = c.getIsedit();
        n = c.getAmount();
        this.cart_p = cart_p;
        imageLoader = new ImageLoader(MyApplication.queue, new BitmapCache());
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // No item or id is exposed: getItem gives null and every row reports id 0.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inf = LayoutInflater.from(context);


        if(convertView == null) {
            // Uses the same layout as single goods in CartAdapter, inflated with a null parent.
            convertView = inf.inflate(R.layout.cart_item, null);
            holder = new ViewHolder();
            holder.titel =(TextView) convertView.findViewById(R.id.cart_goods_titel);
            holder.check_btn = (LinearLayout) convertView.findViewById(R.id.cart_check_btn);
            holder.num_layout = (LinearLayout) convertView.findViewById(R.id.cart_num_layout);
            holder.size_layout = (LinearLayout) convertView.findViewById(R.id.cart_size_layout);
            holder.size = (TextView) convertView.findViewById(R.id.cart_size_text);
            holder.amount = (TextView) convertView.findViewById(R.id.cart_num_text);
            holder.price = (TextView) convertView.findViewById(R.id.cart_price_text);
            holder.num = (TextView) convertView.findViewById(R.id.cart_item_num_text);
            holder.img = (NetworkImageView) convertView.findViewById(R.id.cart_goods_img);
            holder.gou = (ImageView) convertView.findViewById(R.id.cart_item_check);
            holder.lint = (ImageView) convertView.findViewById(R.id.cart_lint);
            holder.jian_btn = (Button)convertView.findViewById(R.id.cart_jian_btn);
            holder.jia_btn = (Button)convertView.findViewById(R.id.cart_jia_btn);
            holder.size_btn=  (LinearLayout) convertView.findViewById(R.id.cart_size_btn);
            holder.changesize = (TextView) convertView.findViewById(R.id.cart_changesize);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        holder.titel.setText(data.get(position).getGoodsname());
        holder.titel.setOnClickListener(new lvButtonListener(position));

        // Inner rows use the small image URL. Empty or "null" text clears a reused view, as in
        // CartAdapter.
        String imgUrl = HttpPost.getutf8(data.get(position).getSmallimgurl().toString());
        if (imgUrl.isEmpty()||imgUrl.equals("")||imgUrl.equals("null")){
            holder.img.setImageUrl(null, imageLoader);
        }else {
            holder.img.setDefaultImageResId(R.drawable.img);
            holder.img.setErrorImageResId(R.drawable.img);
            holder.img.setImageUrl(imgUrl, imageLoader);
        }
        holder.img.setOnClickListener(new lvButtonListener(position));

        // Availability is judged on the price, but the discount price is what gets shown. A price
        // of 12.50 with a discount price of 9.999 shows 10.00, while a price that rounds to 0.00
        // shows the notice text whatever the discount.
        if(data.get(position).getPrice().setScale(2, BigDecimal.ROUND_HALF_UP).toString().equals("0.00")){
            holder.price.setText("此商品已下架");
        }else {
            holder.price.setText(data.get(position).getDiscountprice().setScale(2, BigDecimal.ROUND_HALF_UP).toString());
        }
        // Inner goods cannot be selected on their own, so the check area and the divider image are
        // hidden. The tick, plus and minus views are looked up but not bound in this method.
        holder.check_btn.setVisibility(View.GONE);
        holder.lint.setVisibility(View.GONE);
        // The amount stays visible in both modes; only the size block is hidden while editing.
        if (isedit){
            holder.num_layout.setVisibility(View.VISIBLE);
            holder.size_layout.setVisibility(View.GONE);
        }else {
            holder.num_layout.setVisibility(View.VISIBLE);
            holder.size_layout.setVisibility(View.VISIBLE);
        }
        holder.size.setText(data.get(position).getSize());
        holder.changesize.setText(data.get(position).getSize());
        // Every inner row shows the combo's amount n rather than an amount of its own.
        holder.amount.setText(""+n);
        holder.num.setText(""+n);

        holder.size_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends cart_p and combo_p so the picker's result can name one goods item inside
                // the combo row. Request code 0 is the same as for single goods.
                Intent i =new Intent(context,GoodsSizeActivity.class);
                i.putExtra("cart", true);
                i.putExtra("cart_p", cart_p);
                i.putExtra("combo_p", position);
                context.startActivityForResult(i, 0);
            }
        });
        return convertView;
    }

    class ViewHolder{
        TextView titel;
        NetworkImageView img;
        TextView price;
        TextView size;
        TextView amount;
        TextView num;
        ImageView gou;
        ImageView lint;
        LinearLayout check_btn;
        LinearLayout num_layout;
        LinearLayout size_layout;
        Button jian_btn;
        Button jia_btn;
        LinearLayout size_btn;
        TextView changesize;
    }


    class lvButtonListener implements View.OnClickListener {
        private int position;
        lvButtonListener(int pos) {
            position = pos;
        }
        @Override
        public void onClick(View v) {
        }
    }

    /**
     * Posts the new amount for cart item id as a form with action and a JSON params string of
     * userid, id and amount. Any other errcode shows errmsg, and a network error shows a generic
     * notice.
     */
    public static void updateshopcart(final int userid, final int id, final int amount, final Context context){
        // 修改购物车信息
        String url = MyApplication.URL;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.i("aa", "post请求成功" + s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String errcode = jsonObject.getString("errcode");
                    String errmsg = jsonObject.getString("errmsg");

                    // As in CartAdapter, getString lets an errcode of the number 0 match "0".
                    if (errcode.equals("0")){
                    }else{
                        Toast.makeText(context, errmsg, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    // A missing errcode or errmsg lands here, and only a stack trace is printed.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.i("aa","post请求失败"+volleyError.toString());
                // A failed post leaves any amount the caller already changed locally as it is.
                Toast.makeText(context, "网络出错", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // 定义请求的参数
                Map<String,String> map = new HashMap<String, String>();
                map.put("action", "updateshopcart");
                JSONObject postdata = new JSONObject();
                try {
                    postdata.put("userid", userid);
                    postdata.put("id", id);
                    postdata.put("amount", amount);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                map.put("params", postdata.toString());
                return map;
            }
        };
        // Uses the same tag as CartAdapter's requests, so one cancelAll with this tag covers both.
        stringRequest.setTag("updateshopcart");
        MyApplication.queue.add(stringRequest);
    }

}
