/*
 * Backs the swipe list of messages. Each row is built from my_message_item, and a ViewHolder
 * stored in the row's tag saves the three TextView lookups when a row is reused. Because data is
 * the caller's own list, changes to it appear only after the adapter is told that the data
 * changed.
 */
package com.selvovia.su.my;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvovia.su.R;
import com.selvovia.su.swipemenulistview.BaseSwipListAdapter;

import java.util.List;

/**
 * 消息列表: 每行显示标题、日期, 未读的显示"未读". data 是调用者的列表本身.
 */
public class MyMessageAdapter extends BaseSwipListAdapter {
    List<MyMessage> data;
    Context context;
    ViewHolder holder;

    public MyMessageAdapter(List<MyMessage> data, Context context) {
        this.data = data;
        this.context = context;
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
        // The row position is used as the id, so ids are not stable when items are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView means there is no row to reuse: the layout is inflated and its holder
        // stored once, and recycled rows fetch that holder from the tag instead.
        if (convertView == null) {
            // With a null parent, the root layout params of the item layout are not applied, and
            // the list sets its own.
            convertView = LayoutInflater.from(context).inflate(R.layout.my_message_item, null);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.my_message_title);
            holder.date = (TextView) convertView.findViewById(R.id.my_message_date);
            holder.unread = (TextView) convertView.findViewById(R.id.my_message_unread);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title.setText(data.get(position).getMessageTitle());
        holder.date.setText(data.get(position).getDate());
        // GONE rather than INVISIBLE lets the row take back the space the label used for a message
        // that has been read.
        holder.unread.setVisibility(data.get(position).isRead() ? View.GONE : View.VISIBLE);
        return convertView;
    }

    class ViewHolder {
        TextView title, date, unread;
    }
}
