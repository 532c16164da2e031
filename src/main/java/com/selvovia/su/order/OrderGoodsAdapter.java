/*
 * Binds a list of Cart entries to order_goods_item rows showing name, price, size, count and a
 * picture loaded through Volley. Rows are recycled: the first use of a view stores its ViewHolder
 * in the view's tag, and later calls read it back. Every field is then rebound on each call.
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

import java.math.BigDecimal;
import java.util.List;

public class OrderGoodsAdapter extends BaseAdapter {
    List<Cart> data;
    Context context;
    List<Integer> state;
    /**
     * Shared across calls and only meaningful during the current getView; each row's own holder
     * lives in its view tag.
     */
    ViewHolder holder;
    private ImageLoader imageLoader;
    public OrderGoodsAdapter(List<Cart> data,Context context){
        this.data=data;
        this.context=context;
        this.state=state;
        imageLoader = new ImageLoader(MyApplication.queue, new BitmapCache());
    }
    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }
    @Override
    public long getItemId(int position) {
        return 0;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inf= LayoutInflater.from(context);

        // A null convertView means there is no recycled row, so the layout is inflated and its
        // child views are looked up once.
        if (convertView==null) {
            convertView = inf.inflate(R.layout.order_goods_item, null);
            holder = new ViewHolder();
            holder.titel = (TextView) convertView.findViewById(R.id.order_goods_titel);
            holder.price = (TextView) convertView.findViewById(R.id.order_goods_price);
            holder.size = (TextView) convertView.findViewById(R.id.order_goods_size);
            holder.amount = (TextView) convertView.findViewById(R.id.order_goods_num);
            holder.img = (NetworkImageView) convertView.findViewById(R.id.order_goods_img);
            // Storing the holder in the tag lets later calls skip the findViewById lookups for
            // this view.
            convertView.setTag(holder);
        }
        else {
            holder=(ViewHolder) convertView.getTag();
        }
        // All fields are set on every call because a recycled view still shows the previous item's
        // data.
        holder.titel.setText(data.get(position).getGoodsname());
        // Two decimal places, rounded half up: 7.125 shows as 7.13.
        holder.price.setText(data.get(position).getPrice().setScale(2, BigDecimal.ROUND_HALF_UP).toString());
        holder.size.setText(data.get(position).getSize());
        holder.amount.setText(data.get(position).getAmount()+"");
        String imgUrl= HttpPost.getutf8(data.get(position).getImgurl().toString());
        if (imgUrl!=null && !imgUrl.equals("") && !imgUrl.equals("null")) {
            holder.img.setDefaultImageResId(R.drawable.img);
            holder.img.setErrorImageResId(R.drawable.img);
            holder.img.setImageUrl(imgUrl, imageLoader);
        } else {
            // Clearing the URL stops a recycled row from keeping the picture, or pending request,
            // of the item it showed before.
            holder.img.setImageUrl(null, imageLoader);
        }

        return convertView;
    }
    class ViewHolder{
        TextView titel;
        TextView price;
        TextView amount;
        TextView size;
        NetworkImageView img;
    }
}
