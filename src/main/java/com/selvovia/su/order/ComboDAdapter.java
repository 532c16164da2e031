/*
 * Lists the parts of one combo Cart. Each row shows a part's name, discount price, size and image,
 * plus the Cart's quantity. Rows reuse their views through a ViewHolder stored as the view tag.
 * Images load through a Volley ImageLoader built on the shared request queue with a BitmapCache.
 */
package com.selvovia.su.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.selvovia.su.BitmapCache;
import com.selvovia.su.HttpPost;
import com.selvovia.su.MyApplication;
import com.selvovia.su.R;
import com.selvovia.su.dataclass.Cart;
import com.selvovia.su.dataclass.Combo;

import java.math.BigDecimal;
import java.util.List;

public class ComboDAdapter extends BaseAdapter {
    Cart c;
    Context context;
    List < Combo > data;
    ViewHolder holder;
    List<Integer> state;
    private ImageLoader imageLoader;

    public ComboDAdapter(Cart c, Context context) {
        this.c = c;
        // Rows come straight from the Cart's combo list, and getCount reads its size directly.
        data = c.getCombo();
        this.context = context;
        imageLoader=new ImageLoader(MyApplication.queue,new BitmapCache());
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        // No item or id is exposed; rows are built from data by position only.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater inf = LayoutInflater.from(context);
        if (view == null) {
            view = inf.inflate(R.layout.order_goods_item, null);
            holder = new ViewHolder();
            holder.titel = (TextView) view.findViewById(R.id.order_goods_titel);
            holder.price = (TextView) view.findViewById(R.id.order_goods_price);
            holder.size = (TextView) view.findViewById(R.id.order_goods_size);
            holder.amount = (TextView) view.findViewById(R.id.order_goods_num);
            holder.img = (NetworkImageView) view.findViewById(R.id.order_goods_img);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.titel.setText(data.get(i).getGoodsname());
        // Discount price is shown with two decimals, rounding half up, so 12.5 becomes "12.50".
        holder.price.setText(data.get(i).getDiscountprice().setScale(2, BigDecimal.ROUND_HALF_UP).toString());
        holder.size.setText(data.get(i).getSize());
        // Every row shows the same quantity, taken from the Cart rather than from the part.
        holder.amount.setText(""+c.getAmount());
        String imgUrl = HttpPost.getutf8(data.get(i).getSmallimgurl().toString());
        // The text "null" is treated like an empty URL.
        if (imgUrl != null && !imgUrl.equals("") && !imgUrl.equals("null")) {
            holder.img.setDefaultImageResId(R.drawable.img);
            holder.img.setErrorImageResId(R.drawable.img);
            holder.img.setImageUrl(imgUrl, imageLoader);

        } else {
            // A null URL makes NetworkImageView drop any pending load, so a recycled row does not
            // keep the previous row's picture.
            holder.img.setImageUrl(null, imageLoader);
        }
        return view;
    }

    class ViewHolder {
        TextView titel;
        TextView price;
        TextView size;
        TextView amount;
        NetworkImageView img;
    }
}
