/*
 * Binds a list of Goods into goods_item rows, each showing a name, a price rounded to two decimals
 * and a thumbnail fetched through a Volley ImageLoader. Each ViewHolder keeps its row's pending
 * image request. A recycled row cancels that request before loading the picture for its new
 * position, so a late response cannot paint the wrong item.
 */
package com.selvovia.su.goods;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.selvovia.su.BitmapCache;
import com.selvovia.su.HttpPost;
import com.selvovia.su.MyApplication;
import com.selvovia.su.R;
import com.selvovia.su.dataclass.Goods;

import java.math.BigDecimal;
import java.util.List;

public class GoodsAdapter extends BaseAdapter{
    List<Goods> data;
    Context context;
    ViewHolder holder;
    List<Integer> state;
    public GoodsAdapter(List<Goods> data, Context context) {
        this.data=data;
        this.context=context;
        // One loader, on the application request queue with a BitmapCache, is shared by every row.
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
        if (convertView==null){
            convertView=inf.inflate(R.layout.goods_item, null);
            holder=new ViewHolder();
            holder.titel=(TextView) convertView.findViewById(R.id.goods_items_title);
            holder.rmb=(TextView) convertView.findViewById(R.id.goods_items_rmb);
            holder.img = (ImageView) convertView.findViewById(R.id.goods_items_img);
            convertView.setTag(holder);

        }else {
            holder=(ViewHolder)convertView.getTag();
        }


        holder.titel.setText(data.get(position).getGoodsname());
        // Rounded half up to two places, so 5.005 shows as "5.01".
        holder.rmb.setText(data.get(position).getPrice().setScale(2, BigDecimal.ROUND_HALF_UP).toString());
        // The image is requested only when the converted URL is non-empty and not the literal text
        // "null". A reused row stops waiting for its earlier picture and shows none until then.
        if (holder.request != null) {
            holder.request.cancelRequest();
        }
        holder.img.setImageDrawable(null);
        String imgUrl= HttpPost.getutf8(data.get(position).getSmallimgurl().toString());
            if(imgUrl!=null) {
                if (!imgUrl.equals("")) {
                    if (!imgUrl.equals("null")) {
                        // The listener shows the placeholder while loading and again if the
                        // request fails.
                        ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.img, R.drawable.img, R.drawable.img);
                        // The returned container is kept so that the next bind of this row can
                        // cancel it.
                        holder.request = imageLoader.get(imgUrl, listener);
                    }
                }
            }

        return convertView;
    }
    class ViewHolder{

        TextView titel,rmb;
        ImageView img;
        /**
         * The last image request started for this row, or null before the first load.
         */
        ImageLoader.ImageContainer request;
    }
    private ImageLoader imageLoader;
}
