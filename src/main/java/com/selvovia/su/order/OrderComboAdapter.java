/*
 * Shows the entries of one order as rows. Each Cart entry picks one of two layouts: a combo row
 * with title, price, count and a nested orderListView filled by ComboDAdapter, or a single-goods
 * row with title, price, size, count and a network picture. Pictures load through a Volley
 * ImageLoader that uses the shared MyApplication.queue and a BitmapCache. A new row view is
 * inflated on every getView call, whatever convertView holds, so rows are never recycled.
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

public class OrderComboAdapter extends BaseAdapter {
    List<Cart> data;
    Context context;
    List<Integer> state;
    ViewHolder holder;
    private ImageLoader imageLoader;
    public OrderComboAdapter(List<Cart> data, Context context){
        this.data=data;
        this.context=context;
        // Each adapter instance gets its own loader, but all of them share the application request
        // queue.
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
        // A positive comboid marks a combo entry; zero marks a single product.
        if (data.get(position).getComboid()>0){
            convertView=inf.inflate(R.layout.order_combo_item, null);
            holder=new ViewHolder();
            holder.combo_titel=(TextView) convertView.findViewById(R.id.order_combo_titel);
            holder.combo_price=(TextView) convertView.findViewById(R.id.order_combo_price);
            holder.combo_num=(TextView) convertView.findViewById(R.id.order_combo_num);
            holder.combo_list=(orderListView) convertView.findViewById(R.id.order_combo_list);
            // The nested adapter gets the whole Cart entry, so each combo row builds its own inner
            // list.
            ComboDAdapter adapter=  new ComboDAdapter(data.get(position),context);
            holder.combo_list.setAdapter(adapter);
            holder.combo_titel.setText(data.get(position).getGoodsname());
            // The price shows two decimal places, rounded half up, so 3.005 shows as 3.01.
            holder.combo_price.setText(data.get(position).getPrice().setScale(2, BigDecimal.ROUND_HALF_UP).toString());
            holder.combo_num.setText(data.get(position).getAmount()+"");
        }else if(data.get(position).getComboid()==0){
            convertView=inf.inflate(R.layout.order_goods_item, null);
            holder=new ViewHolder();
            holder.titel=(TextView) convertView.findViewById(R.id.order_goods_titel);
            holder.price=(TextView) convertView.findViewById(R.id.order_goods_price);
            holder.size=(TextView) convertView.findViewById(R.id.order_goods_size);
            holder.amount=(TextView) convertView.findViewById(R.id.order_goods_num);
            holder.img=(NetworkImageView) convertView.findViewById(R.id.order_goods_img);

            holder.titel.setText(data.get(position).getGoodsname());
            holder.price.setText(data.get(position).getPrice().setScale(2, BigDecimal.ROUND_HALF_UP).toString());
            holder.size.setText(data.get(position).getSize());
            holder.amount.setText(data.get(position).getAmount()+"");
            // The URL passes through HttpPost.getutf8 first. The check below also treats the
            // literal text "null" as no image, so no request is made for it.
            String imgUrl= HttpPost.getutf8(data.get(position).getImgurl().toString());
            if (imgUrl!=null && !imgUrl.equals("") && !imgUrl.equals("null")) {
                holder.img.setDefaultImageResId(R.drawable.img);
                holder.img.setErrorImageResId(R.drawable.img);
                holder.img.setImageUrl(imgUrl, imageLoader);
            }

        }
        return convertView;
    }
    /**
     * Holds the views of both layouts. Only the set that belongs to the layout inflated for the
     * current row is filled; the rest stay null.
     */
    class ViewHolder{
        TextView combo_titel;
        TextView combo_price;
        TextView combo_num;
        orderListView combo_list;

        TextView titel;
        TextView price;
        TextView amount;
        TextView size;
        NetworkImageView img;
    }
}
