/*
 * Lists orders inside an OrderActivity, one row per order. Each row shows the trade number, type,
 * item count, total and freight, plus a nested goods list filled by OrderGoodsAdapter. Tapping a
 * goods row opens OrderdetailsActivity with the order's position. The cancel button asks for
 * confirmation, then posts a delete request; on success it calls OrderActivity.onRefresh. The pay
 * button opens PayActivity with the order id and price. Row views are recycled through a
 * ViewHolder stored in each view's tag.
 */
package com.selvovia.su.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.selvovia.su.MyApplication;
import com.selvovia.su.PayActivity;
import com.selvovia.su.R;
import com.selvovia.su.dataclass.Cart;
import com.selvovia.su.dataclass.Order;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PendingOrderAdapter extends BaseAdapter {
    List<Order> data;
    /**
     * Typed as OrderActivity rather than Context because a successful cancel calls its onRefresh.
     */
    OrderActivity context;
    ViewHolder holder;
    public  PendingOrderAdapter(List<Order> data, OrderActivity context){
        this.data=data;
        this.context=context;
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

        if (convertView==null) {
            convertView = inf.inflate(R.layout.order_item, null);
            holder = new ViewHolder();
            holder.titel=(TextView)convertView.findViewById(R.id.order_item_titel);
            holder.type=(TextView)convertView.findViewById(R.id.order_item_type);
            holder.amount=(TextView)convertView.findViewById(R.id.order_item_amount);
            holder.total=(TextView)convertView.findViewById(R.id.order_item_total);
            holder.freight=(TextView)convertView.findViewById(R.id.order_item_freight);
            holder.list=(orderListView) convertView.findViewById(R.id.order_item_list);
            holder.btn_layout=(LinearLayout) convertView.findViewById(R.id.order_item_btnlayout);
            holder.btn2=(Button) convertView.findViewById(R.id.order_item_btn2);
            holder.btn3=(Button) convertView.findViewById(R.id.order_item_btn3);
            convertView.setTag(holder);
        }
        else {
            holder=(ViewHolder) convertView.getTag();
        }

        holder.titel.setText(""+data.get(position).getTradeNo());
        holder.amount.setText(""+data.get(position).getTotalAmount());
        // Amounts show with a ¥ sign and two decimals, rounded half up: 15.5 shows as ¥15.50.
        holder.total.setText("¥"+data.get(position).getTotalPrice().setScale(2, BigDecimal.ROUND_HALF_UP).toString());
        holder.freight.setText("¥"+data.get(position).getFreight().setScale(2, BigDecimal.ROUND_HALF_UP).toString());
        List<Cart> goods=new ArrayList<Cart>();
        goods=data.get(position).getGoodsdata();
        // A fresh nested adapter is built on each bind, so a recycled row always lists the current
        // order's goods.
        OrderGoodsAdapter adapter=new OrderGoodsAdapter(goods,context);
        holder.list.setAdapter(adapter);
        // The listener uses the outer position, not pos. Tapping any goods line therefore opens
        // the whole order, sending its position as the "no." extra that OrderdetailsActivity uses
        // as an index into MyApplication.myorder.
        holder.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                Log.e("order",""+position);
                Intent i=new Intent(context,OrderdetailsActivity.class);
                i.putExtra("no.",position);
                context.startActivity(i);
            }
        });
        holder.type.setText(data.get(position).getType());
        // Visibility is reset on every bind because recycled rows may carry state from earlier
        // use.
        holder.btn_layout.setVisibility(View.VISIBLE);
        holder.btn2.setVisibility(View.VISIBLE);
        holder.btn2.setText("取消订单");
        holder.btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder b=new AlertDialog.Builder(context,AlertDialog.THEME_HOLO_LIGHT);
                b.setMessage("确认取消订单");
                b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The order id is read when the user confirms, from whatever the data list
                        // holds at that position at that moment.
                        int orderid=data.get(position).getId();
                        int userid= MyApplication.userid;
                        deleteorder(orderid,userid,position,context);
                    }
                });
                // A null listener means the negative button only dismisses the dialog.
                b.setNegativeButton("取消",null);
                b.show();
            }
        });
        holder.btn3.setText("立即支付");
        holder.btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(context,PayActivity.class);
                i.putExtra("orderid",data.get(position).getId());
                // The price is sent as the plain BigDecimal string, without the two-decimal
                // rounding used for display.
                i.putExtra("price",data.get(position).getTotalPrice().toString());
                context.startActivity(i);
            }
        });



        return convertView;
    }

    class ViewHolder{
        TextView titel;
        TextView type;
        TextView amount;
        TextView total;
        TextView freight;
        orderListView list;
        LinearLayout btn_layout;
        Button btn2,btn3;
    }

    //取消未支付的订单

    private void  deleteorder(final int orderid,final int userid,int position,final OrderActivity context){
        // Posts form fields to MyApplication.VURL and handles the reply on the main thread.
        String url= MyApplication.VURL;
        StringRequest request=new StringRequest(Request.Method.POST,url,new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.i("aa","post请求成功"+s);
                JSONObject obj= null;
                try {
                    obj = new JSONObject(s);
                    // The reply must be JSON with errcode and errmsg. A missing key or malformed
                    // text throws JSONException, which is only printed, so the user sees no
                    // message.
                    String errcode= obj.getString("errcode");
                    String errmsg=obj.getString("errmsg");
                    // Only errcode "0" counts as success and triggers a refresh; any other code
                    // just shows errmsg as a toast.
                    if (errcode.equals("0")){
                        Toast.makeText(context,errmsg.toString(),Toast.LENGTH_LONG).show();
                        context.onRefresh();
                    }
                    else {Toast.makeText(context,errmsg.toString(),Toast.LENGTH_LONG).show();}
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.i("aa","post请求失败"+volleyError.toString());
                // Network or server errors show the VolleyError text to the user.
                Toast.makeText(context,volleyError.toString(),Toast.LENGTH_LONG).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map=new HashMap<String,String>();
                map.put("action","deleteorder");
                map.put("token",MyApplication.token);
                JSONObject obj=new JSONObject();
                try {
                    obj.put("userid", userid);
                    obj.put("orderid", orderid);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                map.put("params",obj.toString());
                return map;
            }
        };
        // The tag lets the queue cancel this request through cancelAll with the same tag.
        request.setTag("deleteshopcart");
        MyApplication.queue.add(request);

    }

}
