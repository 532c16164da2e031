/*
 * Feeds the second-level category grid: each cell shows the entry's type and its ImageUrl image.
 * The image is read from a local file through ComTools when one exists for that URL, else fetched
 * through the shared Volley ImageLoader. MallAllFragment builds a new instance for each level it
 * shows.
 */
package com.selvovia.su.category;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.selvovia.su.ComTools;
import com.selvovia.su.HttpPost;
import com.selvovia.su.MyApplication;
import com.selvovia.su.R;
import com.selvovia.su.dataclass.Category;

import java.util.List;

public class CategoryTwoAdapter extends BaseAdapter {
    /**
     * Holds the views of the cell being bound; valid only during one getView call.
     */
    ViewHolder holder;
    List<Category> data;
    Context context;

    public CategoryTwoAdapter(List<Category> data, Context context){
        this.data=data;
        this.context=context;
    }
    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View convertview, ViewGroup viewGroup) {
        LayoutInflater inf=LayoutInflater.from(context);
        // Views are looked up only for a new cell; recycled cells reuse the ViewHolder stored as
        // their tag.
        if(convertview==null){
            convertview=inf.inflate(R.layout.category_twoitem,null);
            holder=new ViewHolder();
            holder.titel=(TextView)convertview.findViewById(R.id.category_twoitem_text);
            holder.img=(ImageView)convertview.findViewById(R.id.category_twoitem_img);

            convertview.setTag(holder);
        }
        else {
            holder=(ViewHolder)convertview.getTag();
        }

            holder.titel.setText(data.get(i).getType());

            String imgUrl = HttpPost.getutf8(data.get(i).getImageUrl().toString());
            // "" and "null" mean no image, and a reused row's ImageView is cleared.
            if (imgUrl != null && !imgUrl.equals("") && !imgUrl.equals("null")) {
                boolean f = ComTools.isFileExist(imgUrl, context);

                if (f) {
                    // Whatever getBitmap2 returns is set directly, so a null result leaves the
                    // cell without an image.
                    Bitmap bitmap = ComTools.getBitmap2(imgUrl, context);
                    holder.img.setImageBitmap(bitmap);
                    Log.e("jpg", "getutf8: "+imgUrl);
                } else {
                    // R.drawable.img shows while loading and when the request fails.
                    ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.img,
                            R.drawable.img, R.drawable.img);
                    MyApplication.mImageLoader.get(imgUrl, listener);
                }
            } else {
                holder.img.setImageDrawable(null);
            }
        return convertview;
    }

    class ViewHolder{
        TextView titel;
        ImageView img;
    }
}
