/*
 * Turns each order in a shared list into a row. A row shows the trade number, goods count, total,
 * freight, a nested goods list and action buttons chosen by the order's status text. The adapter
 * keeps the very List<Order> object OrderActivity passes in, so it renders whatever the activity
 * has loaded. Click handlers capture the row position and read data.get(position) only when
 * clicked. Cancelling an unpaid order posts a deleteorder request. On success the order's status
 * is changed in place to the cancelled text and the rows are redrawn, with no reload from the
 * server.
 */
package com.selvovia.su.order;

import android.app.AlertDialog;
import android.content.Context;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderAdapter extends BaseAdapter {

    /**
     * This is the caller's list object, not a copy, and getCount follows its current size.
     */
    List<Order> data;
    Context context;
    /**
     * One field is shared by all rows. Each getView call points it at the current row's holder
     * before using it.
     */
    ViewHolder holder;

    public OrderAdapter(List<Order> data, Context context) {
        this.data = data;
        this.context = context;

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
        LayoutInflater inf = LayoutInflater.from(context);
        // A new row is inflated only when there is no recycled view. Otherwise the holder stored
        // in the view's tag is reused.
        if (convertView == null) {
            convertView = inf.inflate(R.layout.order_item, null);
            holder = new ViewHolder();
            holder.titel = (TextView) convertView.findViewById(R.id.order_item_titel);
            holder.type = (TextView) convertView.findViewById(R.id.order_item_type);
            holder.amount = (TextView) convertView.findViewById(R.id.order_item_amount);
            holder.total = (TextView) convertView.findViewById(R.id.order_item_total);
            holder.freight = (TextView) convertView.findViewById(R.id.order_item_freight);
            holder.list = (orderListView) convertView.findViewById(R.id.order_item_list);
            holder.btn_layout = (LinearLayout) convertView.findViewById(R.id.order_item_btnlayout);
            holder.btn2 = (Button) convertView.findViewById(R.id.order_item_btn2);
            holder.btn3 = (Button) convertView.findViewById(R.id.order_item_btn3);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.titel.setText("" + data.get(position).getTradeNo());
        holder.amount.setText("" + data.get(position).getTotalAmount());
        // Two decimal places, rounded half up: 12.5 shows as 12.50 and 1.005 as 1.01.
        holder.total.setText("¥" + data.get(position).getTotalPrice().setScale(2, BigDecimal.ROUND_HALF_UP).toString());
        holder.freight.setText("¥" + data.get(position).getFreight().setScale(2, BigDecimal.ROUND_HALF_UP).toString());
        List<Cart> goods = data.get(position).getGoodsdata();
        // Every bind builds a fresh goods adapter for the nested list from this order's Cart
        // items.
        OrderGoodsAdapter adapter = new OrderGoodsAdapter(goods, context);
        holder.list.setAdapter(adapter);
        holder.list.setFocusable(false);
        // Tapping a goods line opens the order's details. Here position is already the order's
        // index in data, so it is passed as "no." without the minus one that OrderActivity's list
        // click needs.
        holder.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int p, long id) {
                Log.e("order", "" + position);

                Intent i = new Intent(context, OrderdetailsActivity.class);
                i.putExtra("no.", position);
                context.startActivity(i);
            }
        });

        holder.type.setText(data.get(position).getType());
        // The status text chooses the buttons. Every case sets btn_layout's visibility, and every
        // case that shows it also sets btn2's visibility, btn3's text and btn3's listener, because
        // a recycled row still has the previous order's settings. Statuses not listed hide the
        // buttons.
        switch (data.get(position).getType()) {
            case "待收货":
                holder.btn_layout.setVisibility(View.VISIBLE);
                holder.btn2.setVisibility(View.GONE);
                holder.btn3.setText("查看物流");
                holder.btn3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(context, LogisticsQueryActivity.class);
                        // The logistics screen gets the order's logistics number as "postid" and
                        // the logistics name as "type".
                        i.putExtra("postid", data.get(position).getLogisticsNum());

                        i.putExtra("type", data.get(position).getLogisticsName());
                        context.startActivity(i);
                    }
                });
                break;
            case "待发货":
                holder.btn_layout.setVisibility(View.VISIBLE);
                holder.btn2.setVisibility(View.GONE);
                holder.btn3.setText("查看物流");
                holder.btn3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // While an order waits for shipment, the logistics button only shows a
                        // notice. Its confirm button has no action beyond closing the dialog.
                        AlertDialog.Builder b = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
                        b.setMessage("备货中，发货后查看");
                        b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                            }
                        });
                        b.show();
                    }
                });
                break;
            case "已完成":
                holder.btn_layout.setVisibility(View.VISIBLE);
                holder.btn2.setVisibility(View.GONE);
                holder.btn3.setText("查看物流");
                holder.btn3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(context, LogisticsQueryActivity.class);
                        i.putExtra("postid", data.get(position).getLogisticsNum());

                        i.putExtra("type", data.get(position).getLogisticsName());
                        context.startActivity(i);
                    }
                });
                break;
            case "已取消":
                holder.btn_layout.setVisibility(View.GONE);
                break;
            // An unpaid order shows both buttons: btn2 cancels after a confirmation and btn3 opens
            // payment.
            case "待付款":
                holder.btn_layout.setVisibility(View.VISIBLE);
                holder.btn2.setVisibility(View.VISIBLE);
                holder.btn2.setText("取消订单");
                holder.btn2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder b = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
                        b.setMessage("确认取消订单");
                        b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // The order id is read when the user confirms, from whatever order
                                // sits at position at that moment.
                                int orderid = data.get(position).getId();
                                int userid = MyApplication.userid;
                                deleteorder(orderid, userid, position, context);
                            }
                        });
                        b.setNegativeButton("取消", null);
                        b.show();

                    }
                });
                holder.btn3.setText("立即支付");
                holder.btn3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(context, PayActivity.class);
                        i.putExtra("orderid", data.get(position).getId());
                        // The price goes to PayActivity as the unscaled BigDecimal text. A total
                        // of 12.5 is sent as "12.5" even though the row shows ¥12.50.
                        i.putExtra("price", data.get(position).getTotalPrice().toString());
                        context.startActivity(i);
                    }
                });
                break;
            default:
                holder.btn_layout.setVisibility(View.GONE);
                break;
        }

        return convertView;
    }

    /**
     * Posts a cancel request for orderid. Only a success reply changes local state: errmsg is
     * shown for both outcomes, and a network failure only shows a toast.
     */
    private void deleteorder(final int orderid, final int userid, final int position, final Context context) {
        /**
         * 发送POST请求
         */
        String url = MyApplication.VURL;
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {


                    @Override
                    public void onResponse(String s) {
                        Log.i("aa", "post请求成功" + s);
                        try {
                            JSONObject obj = new JSONObject(s);
                            String errcode = obj.getString("errcode");
                            String errmsg = obj.getString("errmsg");
                            if (errcode.equals("0")) {
                                Toast.makeText(context, errmsg.toString(), Toast.LENGTH_LONG).show();
                                // setType changes the shared Order object itself, so
                                // OrderActivity's data and MyApplication.myorder see the cancelled
                                // status as well.
                                data.get(position).setType("已取消");
                                // The redraw sends this row into the cancelled case, and its
                                // buttons are hidden.
                                OrderAdapter.this.notifyDataSetChanged();
                            } else {
                                Toast.makeText(context, errmsg.toString(), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.i("aa", "post请求失败" + volleyError.toString());
                        Toast.makeText(context, volleyError.toString(), Toast.LENGTH_LONG).show();
                    }
                }) {
            /**
             * 重写getParams()方法,
             */
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                /**
                 * 在这里设置需要post的参数
                 */
                Map<String, String> map = new HashMap<String, String>();
                // The body has the same layout as the order query: an action name, the token, and
                // the ids packed as JSON under "params".
                map.put("action", "deleteorder");
                map.put("token", MyApplication.token);
                JSONObject obj = new JSONObject();
                try {
                    obj.put("userid", userid);
                    obj.put("orderid", orderid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                map.put("params", obj.toString());
                return map;
            }
        };
        // 设置请求的Tag标签,可以再cancelAll(tag)根据Tag取消请求
        postRequest.setTag("deleteshopcart");
        MyApplication.queue.add(postRequest);
    }

    /**
     * Caches the row's child views in the row's tag, so recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView titel, type, amount, total, freight;
        Button btn2, btn3;
        orderListView list;
        LinearLayout btn_layout;
    }
}
