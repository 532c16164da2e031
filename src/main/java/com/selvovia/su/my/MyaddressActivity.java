/*
 * Shows the user's addresses from the shared list MyApplication.myaddress in a pull-to-refresh
 * AutoListView, and opens EditAddressActivity to add one. Each refresh, each load-more and every
 * return to the screen starts a background thread. That thread calls HttpPost.getaddress, waits
 * 700 ms and then posts a message to a Handler on the main thread. The handler ends the list's
 * refresh or load spinner according to the message code, then redraws the adapter from the list
 * object it was built with.
 */
package com.selvovia.su.my;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import com.selvovia.su.HttpPost;
import com.selvovia.su.MyActivity;
import com.selvovia.su.MyApplication;
import com.selvovia.su.R;
import com.selvovia.su.autolist.AutoListView;
import com.selvovia.su.dataclass.Address;

import java.util.List;

public class MyaddressActivity extends MyActivity implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
    List<Address> data;
    AutoListView address_list;
    AddressAdapter adapter;
    private Handler handler;
    Button add_address_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_address);
        init();
        // data is the same list object as MyApplication.myaddress, not a copy, so the adapter and
        // the handler's size checks see changes made to that list in place.
        data = MyApplication.myaddress;
        adapter = new AddressAdapter(data, MyaddressActivity.this);
        address_list.setAdapter(adapter);
        // Page size and result size both start at the current count; the handler updates the
        // result size again after each reload.
        address_list.setPageSize(data.size());
        address_list.setResultSize(data.size());
        address_list.setOnRefreshListener(this);
        address_list.setOnLoadListener(this);
        address_list.setFocusable(false);
        address_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                                                @Override
                                                public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
                                                    Log.e("list", "onclick");
                                                }

                                            }
        );

        add_address_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding is allowed only while fewer than 20 addresses exist. At 20 or more, a
                // dialog asks the user to delete one first.
                if (MyApplication.myaddress.size() < 20) {
                    Intent i = new Intent(MyaddressActivity.this, EditAddressActivity.class);
                    startActivity(i);
                } else {
                    AlertDialog.Builder b = new AlertDialog.Builder(MyaddressActivity.this);
                    b.setTitle("数量已达上限请删除后操作");
                    b.setNegativeButton("取消", null);
                    b.show();
                }

            }
        });
    }

    private void init() {
        address_list = (AutoListView) findViewById(R.id.address_list);
        add_address_btn = (Button) findViewById(R.id.add_address_btn);
        // Created on the main thread in onCreate, so handleMessage runs there and may touch the
        // list view. Code 0 ends a refresh and 1 ends a load; any other code only redraws.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        address_list.onRefreshComplete();
                        break;
                    case 1:
                        address_list.onLoadComplete();
                        break;
                    default:
                        break;
                }
                address_list.setResultSize(data.size());
                adapter.notifyDataSetChanged();
                Log.e("up", "11");
            }
        };

    }


    private void getdata() {
        int userid = MyApplication.userid;
        HttpPost.getaddress(userid);

    }

    /**
     * what is passed through unchanged as the message code: onResume and onRefresh send 0, onLoad
     * sends 1.
     */
    private void loadData(final int what) {
        // 后台获取数据后通知 handler（0 刷新，1 加载）
        new Thread(new Runnable() {
            public void run() {
                try {
                    getdata();
                    // The fixed 700 ms pause comes before the message is sent; if the sleep is
                    // interrupted, the message is still sent.
                    Thread.sleep(700);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                Message msg = handler.obtainMessage();
                msg.what = what;
                handler.sendMessage(msg);
            }
        }).start();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and on every return to this screen, so the list is reloaded each
        // time it becomes visible.
        loadData(0);
    }
    @Override
    public void onRefresh() {
        loadData(0);
    }

    @Override
    public void onLoad() {
        loadData(1);
    }
}
