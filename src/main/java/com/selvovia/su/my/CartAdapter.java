/*
 * Fills a cart list from one flat list of Cart rows. Some rows act as section headings, some as
 * combo bundles and the rest as single goods, and each kind has its own layout and view holder.
 * getItemViewType picks the kind; getView then inflates or reuses the matching holder and binds
 * text, prices, check state and edit mode. Click handlers change the shared Cart objects in place
 * and call notifyDataSetChanged so the list rebinds. Amount changes are also sent to the server
 * through updateshopcart. Each combo row hands its Cart to a nested CartComboAdapter, which lists
 * the bundle's goods.
 */
package com.selvovia.su.my;

import android.app.AlertDialog;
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
import com.selvovia.su.goods.GoodsSizeActivity;
import com.selvovia.su.order.orderListView;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CartAdapter extends BaseAdapter {

    /**
     * The owning activity: the inflater context, the target of getrmb after check or amount
     * changes, and the starter of the size picker for a result.
     */
    CartActivity context;
    /**
     * Rows shown in order. Handlers change these Cart objects directly, so the caller's list and
     * this adapter share the same state.
     */
    List<Cart> data;
    /**
     * Goods names that mark a row as a section heading rather than a product, matched by exact
     * string equality through contains.
     */
    List<String> tag_list;
    LayoutInflater inf;
    /**
     * Volley image loader over the app-wide request queue, with a BitmapCache created for this
     * adapter alone.
     */
    private ImageLoader imageLoader;

    public CartAdapter(List<Cart> data, List<String> tag_list, CartActivity context) {
        this.data = data;
        this.tag_list = tag_list;
        this.context = context;
        inf = LayoutInflater.from(this.context);
        imageLoader = new ImageLoader(MyApplication.queue, new BitmapCache());
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // 1: section tag, 2: combo, 3: single goods
    public int getItemViewType(int position) {
        // The tag test runs first, so a heading row is a heading whatever its comboid. Otherwise a
        // comboid above 0 means a combo and 0 means single goods. A negative comboid matches
        // neither branch and falls through to the final return of 3.
        if(tag_list.contains(data.get(position).getGoodsname())) {
            return 1;
        } else if (data.get(position).getComboid()>0){
            return 2;
        }else if (data.get(position).getComboid()==0){
            return 3;
        }
        return 3;
    }

    public int getViewTypeCount() {
        // The types used are 1 to 3, and a count of 4 keeps every type below it, as the list
        // requires for recycling convert views per type.
        return 4;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder1 holder1 = null;
        ViewHolder2 holder2 = null;
        ViewHolder3 holder3 = null;

        // The list only passes back a convertView built for the same type, so on reuse the cast to
        // that type's holder matches what setTag stored. Only one of the three holders is non-null
        // in any call.
        int type = getItemViewType(position);
        if(convertView == null) {

            switch (type) {
                case 1:
                    // Inflated with a null parent, so the root layout params of the item layout
                    // are not resolved against the list.
                    convertView = inf.inflate(R.layout.cart_item_tag, null);
                    holder1 = new ViewHolder1();
                    holder1.schoolname = (TextView)convertView.findViewById(R.id.cart_list_tag);
                    convertView.setTag(holder1);
                    break;
                case 2:
                    convertView = inf.inflate(R.layout.cart_item_combo, null);
                    holder2 = new ViewHolder2();
                    holder2.combo_titel =(TextView) convertView.findViewById(R.id.cart_combo_titel);
                    holder2.combo_check_btn = (LinearLayout) convertView.findViewById(R.id.cart_check_btn);
                    holder2.combo_text_layout = (LinearLayout) convertView.findViewById(R.id.cart_item_text);
                    holder2.combo_edit_layout = (LinearLayout) convertView.findViewById(R.id.cart_item_edit);
                    holder2.combo_amount = (TextView) convertView.findViewById(R.id.cart_combo_num);
                    holder2.combo_price = (TextView) convertView.findViewById(R.id.cart_combo_price);
                    holder2.combo_num = (TextView) convertView.findViewById(R.id.cart_combo_num_text);
                    holder2.combo_gou = (ImageView) convertView.findViewById(R.id.cart_combo_check);
                    holder2.combo_jian_btn = (Button)convertView.findViewById(R.id.cart_combo_jian_btn);
                    holder2.combo_jia_btn = (Button)convertView.findViewById(R.id.cart_combo_jia_btn);
                    holder2.combo_list = (orderListView)convertView.findViewById(R.id.cart_combo_list);
                    convertView.setTag(holder2);
                    break;
                case 3:
                    convertView = inf.inflate(R.layout.cart_item, null);
                    holder3 = new ViewHolder3();
                    holder3.titel =(TextView) convertView.findViewById(R.id.cart_goods_titel);
                    holder3.check_btn = (LinearLayout) convertView.findViewById(R.id.cart_check_btn);
                    holder3.num_layout = (LinearLayout) convertView.findViewById(R.id.cart_num_layout);
                    holder3.size_layout = (LinearLayout) convertView.findViewById(R.id.cart_size_layout);
                    holder3.size = (TextView) convertView.findViewById(R.id.cart_size_text);
                    holder3.amount = (TextView) convertView.findViewById(R.id.cart_num_text);
                    holder3.price = (TextView) convertView.findViewById(R.id.cart_price_text);
                    holder3.num = (TextView) convertView.findViewById(R.id.cart_item_num_text);
                    holder3.img = (NetworkImageView) convertView.findViewById(R.id.cart_goods_img);
                    holder3.gou = (ImageView) convertView.findViewById(R.id.cart_item_check);
                    holder3.jian_btn = (Button)convertView.findViewById(R.id.cart_jian_btn);
                    holder3.jia_btn = (Button)convertView.findViewById(R.id.cart_jia_btn);
                    holder3.size_btn=  (LinearLayout) convertView.findViewById(R.id.cart_size_btn);
                    holder3.changesize = (TextView) convertView.findViewById(R.id.cart_changesize);
                    convertView.setTag(holder3);
                    break;
            }
        }else {
            switch (type) {
                case 1:
                    holder1 = (ViewHolder1) convertView.getTag();
                    break;
                case 2:
                    holder2 = (ViewHolder2) convertView.getTag();
                    break;
                case 3:
                    holder3 = (ViewHolder3) convertView.getTag();
                    break;
            }
        }

        // The amount is read once per bind, and the plus and minus handlers compute from this
        // snapshot. It stays current because every change calls notifyDataSetChanged and the row
        // is rebound with a fresh value.
        final int n = data.get(position).getAmount();
        switch (type) {
            case 1:
                holder1.schoolname.setText(data.get(position).getGoodsname());
                break;
            case 2:
                // A new combo adapter is built on every bind. It reads the combo's edit flag and
                // amount when constructed, so it shows the Cart state as of this rebind.
                CartComboAdapter adapter = new CartComboAdapter(data.get(position), position, context);
                holder2.combo_list.setAdapter(adapter);
                holder2.combo_titel.setText(data.get(position).getGoodsname());
                holder2.combo_titel.setOnClickListener(new lvButtonListener(position));

                // Rounds half-up to two places and compares the text. A price of 0.004 gives 0.00
                // and shows the notice text instead of a price, while 0.005 gives 0.01 and is
                // shown.
                if (data.get(position).getPrice().setScale(2, BigDecimal.ROUND_HALF_UP).toString().equals("0.00")) {
                    holder2.combo_price.setText("此商品已下架");
                } else {
                    holder2.combo_price.setText(data.get(position).getPrice().setScale(2, BigDecimal.ROUND_HALF_UP).toString());
                }
                if (data.get(position).getIscheck()) {
                    holder2.combo_gou.setImageResource(R.drawable.gou_t);
                } else {
                    holder2.combo_gou.setImageResource(R.drawable.gou_f);
                }
                // Combo rows toggle with no stock check. The rebind redraws the tick image, and
                // getrmb lets the activity react to the new selection.
                holder2.combo_check_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (data.get(position).getIscheck()) {
                            data.get(position).setIscheck(false);
                        } else {
                            data.get(position).setIscheck(true);
                        }
                        notifyDataSetChanged();
                        context.getrmb();
                    }
                });
                // Edit mode swaps the combo's text block for its edit block; the two are always
                // set opposite to each other.
                if (data.get(position).getIsedit()) {
                    holder2.combo_text_layout.setVisibility(View.GONE);
                    holder2.combo_edit_layout.setVisibility(View.VISIBLE);
                } else {
                    holder2.combo_text_layout.setVisibility(View.VISIBLE);
                    holder2.combo_edit_layout.setVisibility(View.GONE);
                }
                holder2.combo_amount.setText("" + n);
                holder2.combo_num.setText("" + n);

                holder2.combo_jian_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The amount never drops below 1 here. With n at 1 the click does nothing;
                        // with n at 3 it becomes 2 and 2 is posted. The local value is changed
                        // before the request, whatever its outcome.
                        if (n > 1) {
                            data.get(position).setAmount(n - 1);
                            notifyDataSetChanged();
                            updateshopcart(MyApplication.userid,data.get(position).getId(),data.get(position).getAmount(),context);
                        }

                    }
                });
                holder2.combo_jia_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Raises the combo's amount by one with no stock comparison and then posts
                        // it. Neither combo amount handler calls getrmb, unlike the single-goods
                        // handlers.
                        data.get(position).setAmount(n + 1);
                        notifyDataSetChanged();
                        updateshopcart(MyApplication.userid,data.get(position).getId(),data.get(position).getAmount(),context);
                    }
                });
                break;
            case 3:
                holder3.titel.setText(data.get(position).getGoodsname());
                holder3.titel.setOnClickListener(new lvButtonListener(position));

                // A missing URL arrives as an empty string or the text "null". Such rows clear
                // what a reused view showed.
                String imgUrl = HttpPost.getutf8(data.get(position).getImgurl().toString());
                if (imgUrl.isEmpty()||imgUrl.equals("")||imgUrl.equals("null")){
                    holder3.img.setImageUrl(null, imageLoader);
                }else {
                    // Placeholder used both while loading and on a load error. It is set before
                    // setImageUrl so the request started there already uses it.
                    holder3.img.setDefaultImageResId(R.drawable.img);
                    holder3.img.setErrorImageResId(R.drawable.img);
                    holder3.img.setImageUrl(imgUrl, imageLoader);
                }
                holder3.img.setOnClickListener(new lvButtonListener(position));

                // The same two-decimal zero test as for combos decides between the notice text and
                // the price.
                if (data.get(position).getPrice().setScale(2, BigDecimal.ROUND_HALF_UP).toString().equals("0.00")) {
                    holder3.price.setText("此商品已下架");
                } else {
                    holder3.price.setText(data.get(position).getPrice().setScale(2, BigDecimal.ROUND_HALF_UP).toString());
                }
                if (data.get(position).getIscheck()) {
                    holder3.gou.setImageResource(R.drawable.gou_t);
                } else {
                    holder3.gou.setImageResource(R.drawable.gou_f);
                }
                holder3.check_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (data.get(position).getIscheck()) {
                            data.get(position).setIscheck(false);
                        } else {
                            // Checking is refused with a dialog when the amount exceeds stock. For
                            // example, amount 6 with stock 5 is refused, while amount 5 with stock
                            // 5 is allowed. Unchecking is never blocked.
                            if (data.get(position).getAmount() > data.get(position).getStock()) {
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
                                alertDialogBuilder.setTitle(null);
                                alertDialogBuilder.setMessage("无法选择大于库存量的商品");
                                alertDialogBuilder.setPositiveButton("确定", null);
                                alertDialogBuilder.show();
                            } else {
                                data.get(position).setIscheck(true);
                            }
                        }
                        // Runs after every branch, including the refused one, so the tick image
                        // and the activity's getrmb stay in step with the Cart flags.
                        notifyDataSetChanged();
                        context.getrmb();
                    }
                });
                // In edit mode both the amount and the size blocks are hidden; outside it both are
                // shown.
                if (data.get(position).getIsedit()) {
                    holder3.num_layout.setVisibility(View.GONE);
                    holder3.size_layout.setVisibility(View.GONE);
                } else {
                    holder3.num_layout.setVisibility(View.VISIBLE);
                    holder3.size_layout.setVisibility(View.VISIBLE);
                }
                // The same size text fills the plain display and the change-size button label.
                holder3.size.setText(data.get(position).getSize());
                holder3.changesize.setText(data.get(position).getSize());
                holder3.amount.setText("" + n);
                holder3.num.setText("" + n);

                holder3.jian_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The lower bound is 1. Each accepted change updates the row, calls getrmb
                        // and then posts the new amount.
                        if (n > 1) {
                            data.get(position).setAmount(n - 1);
                            notifyDataSetChanged();
                            context.getrmb();
                            updateshopcart(MyApplication.userid,data.get(position).getId(),data.get(position).getAmount(),context);
                        }

                    }
                });
                holder3.jia_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The upper bound is stock. With stock 5, n of 4 becomes 5 and is posted,
                        // and n of 5 stays unchanged.
                        if (n < data.get(position).getStock()) {
                            data.get(position).setAmount(n + 1);
                            notifyDataSetChanged();
                            context.getrmb();
                            updateshopcart(MyApplication.userid,data.get(position).getId(),data.get(position).getAmount(),context);
                        }

                    }
                });
                holder3.size_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the size picker flagged as coming from the cart, with this row's
                        // position and request code 0, so the result goes back to the cart
                        // activity.
                        Intent i = new Intent(context, GoodsSizeActivity.class);
                        i.putExtra("cart", true);
                        i.putExtra("cart_p", position);
                        context.startActivityForResult(i, 0);
                    }
                });
                break;
        }

        return convertView;
    }

    /**
     * Caches the one text view of a heading row.
     */
    class ViewHolder1 {
        TextView schoolname;
    }

    /**
     * Caches the views of a combo row, including the nested list that shows its goods.
     */
    class ViewHolder2{
        TextView combo_titel;
        LinearLayout combo_check_btn;
        LinearLayout combo_text_layout;
        LinearLayout combo_edit_layout;
        TextView combo_amount;
        TextView combo_num;
        TextView combo_price;
        ImageView combo_gou;
        Button combo_jian_btn;
        Button combo_jia_btn;
        orderListView combo_list;
    }
    /**
     * Caches the views of a single-goods row so rebinding skips findViewById.
     */
    class ViewHolder3{
        TextView titel;
        NetworkImageView img;
        TextView price;
        TextView size;
        TextView amount;
        TextView num;
        ImageView gou;
        LinearLayout check_btn;
        LinearLayout num_layout;
        LinearLayout size_layout;
        Button jian_btn;
        Button jia_btn;
        LinearLayout size_btn;
        TextView changesize;
    }


    /**
     * Holds the position of the row it was attached to; used on titles and images of product rows.
     */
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
     * Posts the new amount for cart item id as a form with an action field and a JSON params
     * field. Callers get no result back. Only a reply with another errcode shows its errmsg.
     */
    public static void updateshopcart(final int userid, final int id, final int amount, final Context context){
        // 修改购物车信息
        String url = MyApplication.URL;
        // Volley delivers these callbacks on the main thread, so the Toast calls need no thread
        // switch.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.i("aa", "post请求成功" + s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // getString throws JSONException when errcode or errmsg is missing, and the
                    // catch only prints it, so such a reply shows no toast.
                    String errcode = jsonObject.getString("errcode");
                    String errmsg = jsonObject.getString("errmsg");

                    if (errcode.equals("0")){
                    }else{
                        Toast.makeText(context, errmsg, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Any network or HTTP error shows a generic notice text; the amount already
                // changed locally is not rolled back.
                Log.i("aa","post请求失败"+volleyError.toString());
                Toast.makeText(context, "网络出错", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // 定义请求的参数
                Map<String,String> map = new HashMap<String, String>();
                // The form body has two fields. action names the server operation, and params
                // carries a JSON string such as {"userid":7,"id":12,"amount":3}.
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
        // The tag lets all pending cart updates be cancelled at once through the queue's cancelAll
        // with this tag.
        stringRequest.setTag("updateshopcart");
        MyApplication.queue.add(stringRequest);
    }

}
