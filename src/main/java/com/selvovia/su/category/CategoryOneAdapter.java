/*
 * Feeds the first-level category list: each row shows the entry's type and an image. The row at
 * the selected position shows the image from the GIF URL, every other row the one from ImageUrl.
 * An image is read from a local file through ComTools when one exists for that URL, and otherwise
 * requested through the shared Volley ImageLoader. MallAllFragment changes the selection and then
 * calls notifyDataSetChanged so the rows redraw.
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

public class CategoryOneAdapter extends BaseAdapter {
    /**
     * Holds the views of the row being bound; it is only valid during one getView call.
     */
    ViewHolder holder;
    List<Category> data;
    Context context;
    /**
     * Selected row index; 0 until setSelectItem is called, so the first row starts as selected.
     */
    private int position;

    public CategoryOneAdapter(List<Category> data, Context context) {
        this.data = data;
        this.context = context;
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

    /**
     * Does not redraw by itself; the caller must notify the adapter afterwards.
     */
    public void setSelectItem(int position) {
        this.position = position;
    }

    public int getSelectItem() {
        return position;
    }

    @Override
    public View getView(int i, View convertview, ViewGroup viewGroup) {
        LayoutInflater inf = LayoutInflater.from(context);
        // A recycled row already carries its ViewHolder as tag, so views are only looked up when a
        // row is inflated.
        if (convertview == null) {
            convertview = inf.inflate(R.layout.category_oneitem, null);
            holder = new ViewHolder();
            holder.titel = (TextView) convertview.findViewById(R.id.category_oneitem_text);
            holder.img = (ImageView) convertview.findViewById(R.id.category_oneitem_img);

            convertview.setTag(holder);
        } else {
            holder = (ViewHolder) convertview.getTag();
        }

        holder.titel.setText(data.get(i).getType());

        // Example: with position 1, row 1 loads getGIFUrl while rows 0 and 2 load getImageUrl.
        if(i==position){
            String imgUrl = HttpPost.getutf8(data.get(i).getGIFUrl().toString());
            if (imgUrl!=null&&!imgUrl.equals("")&&!imgUrl.equals("null")){
                boolean f=ComTools.isFileExist(imgUrl,context);

                if(f){
                    Bitmap bitmap=null;
                    // If the file cannot be read, bitmap stays null and the row's image is
                    // cleared.
                    if (ComTools.getBitmap2(imgUrl,context)==null){
                        Log.e("jpg","getutf8: "+"f");
                    }else {
                        bitmap=ComTools.getBitmap2(imgUrl,context);
                        Log.e("jpg","getutf8: ");
                    }

                    holder.img.setImageBitmap(bitmap);
                }else {
                    // Shows R.drawable.img while loading and on error; the loaded bitmap passes
                    // through MyApplication's memory cache.
                    ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.img,
                            R.drawable.img, R.drawable.img);
                    MyApplication.mImageLoader.get(imgUrl, listener);
                }
            }
        }else {
            String imgUrl = HttpPost.getutf8(data.get(i).getImageUrl().toString());
            if (imgUrl!=null&&!imgUrl.equals("")&&!imgUrl.equals("null")){
                boolean f=ComTools.isFileExist(imgUrl,context);

                if(f){
                    Bitmap bitmap=null;
                    if (ComTools.getBitmap2(imgUrl,context)==null){
                        Log.e("jpg","getutf8: "+"f");
                    }else {
                        bitmap=ComTools.getBitmap2(imgUrl,context);
                        Log.e("jpg","getutf8: ");
                    }

                    holder.img.setImageBitmap(bitmap);
                }else {
                    ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.img,
                            R.drawable.img, R.drawable.img);
                    MyApplication.mImageLoader.get(imgUrl, listener);
                }
            }
        }

        return convertview;
    }

    class ViewHolder {
        TextView titel;
        ImageView img;
    }
}
