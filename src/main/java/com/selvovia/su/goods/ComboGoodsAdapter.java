/*
 * Binds each Combo of a list into a goods_item_combo row for a GoodsComboActivity, showing the
 * name, the original and discounted prices, a remote thumbnail and a size label. Rows are recycled
 * through a ViewHolder kept as the view's tag, so every bind resets the state it touches. Tapping
 * the size label opens GoodsSizeActivity for a result through the activity. The row position goes
 * with it, so the returned choice can be matched back to that combo.
 */
package com.selvovia.su.goods;

import android.content.Intent;
import android.graphics.Paint;
import android.util.Log;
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
import com.selvovia.su.dataclass.Combo;

import java.math.BigDecimal;
import java.util.List;

public class ComboGoodsAdapter extends BaseAdapter{
    List<Combo> data;
    GoodsComboActivity context;
    ViewHolder holder;
    public ComboGoodsAdapter(List<Combo> data, GoodsComboActivity context) {
        this.data=data;
        this.context=context;
        // One ImageLoader per adapter, on the application-wide request queue with a BitmapCache,
        // serves every row.
        imageLoader = new ImageLoader(MyApplication.queue,new BitmapCache());
    }

    @Override
    public int getCount() {
         return data.size();}

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        LayoutInflater inf= LayoutInflater.from(context);
        if (convertView==null) {
            convertView = inf.inflate(R.layout.goods_item_combo, null);
            holder = new ViewHolder();
            holder.titel = (TextView) convertView.findViewById(R.id.goods_combo_title);
            holder.p = (TextView) convertView.findViewById(R.id.goods_combo_p);
            holder.dp = (TextView) convertView.findViewById(R.id.goods_combo_dp);
            holder.size = (TextView) convertView.findViewById(R.id.goods_combo_size);
            holder.img = (NetworkImageView) convertView.findViewById(R.id.goods_combo_img);
            convertView.setTag(holder);
        }else {holder=(ViewHolder)convertView.getTag();}

        holder.titel.setText(data.get(position).getGoodsname());
        // setScale(2, HALF_UP) fixes two decimals, so 12.345 becomes "12.35" and 8 becomes "8.00".
        holder.p.setText(data.get(position).getPrice().setScale(2, BigDecimal.ROUND_HALF_UP).toString());
        // compareTo ignores scale, so 10.0 and 10.00 count as equal and the original price is
        // hidden. When the prices differ, it is shown struck through next to the discount price.
        if(data.get(position).getPrice().compareTo(data.get(position).getDiscountprice())==0)
            holder.p.setVisibility(View.GONE);
        else {holder.p.setVisibility(View.VISIBLE);
            holder.p.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);};
        holder.dp.setText(data.get(position).getDiscountprice().setScale(2, BigDecimal.ROUND_HALF_UP).toString());

        String imgUrl= HttpPost.getutf8(data.get(position).getSmallimgurl().toString());
        if (imgUrl == null || imgUrl.equals("") || imgUrl.equals("null")) {
            // A reused row drops its earlier picture.
            holder.img.setImageUrl(null, imageLoader);
        }
        // For a usable URL the placeholder serves as both the loading picture and the error
        // picture.
        if(imgUrl!=null) {
            if (!imgUrl.equals("")) {
                if (!imgUrl.equals("null")) {
                    holder.img.setDefaultImageResId(R.drawable.img);
                    holder.img.setErrorImageResId(R.drawable.img);
                    holder.img.setImageUrl(imgUrl, imageLoader);
                }
            }
        }
        Log.e("imgurl",imgUrl);
        holder.size.setText(data.get(position).getSize());
        holder.size.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each bind replaces this listener, so a recycled row always opens the picker for
                // the position it currently shows.
                Intent i =new Intent(context,GoodsSizeActivity.class);
                i.putExtra("id",data.get(position).getGoodsid());
                i.putExtra("price",data.get(position).getPrice().setScale(2, BigDecimal.ROUND_HALF_UP).toString());
                i.putExtra("smallimg",data.get(position).getImgurl());
                i.putExtra("size",data.get(position).getSize());
                i.putExtra("combo",true);
                // combo_p carries the row position back. The result for request code 0 reaches
                // GoodsComboActivity because that activity starts the picker.
                i.putExtra("combo_p",position);
                context.startActivityForResult(i,0);

            }
        });

        return convertView;
    }
    /**
     * Caches a row's views so that recycled rows skip the findViewById lookups.
     */
    class ViewHolder{
        TextView size, titel,p,dp;
        NetworkImageView img;
    }
    private ImageLoader imageLoader;
}
