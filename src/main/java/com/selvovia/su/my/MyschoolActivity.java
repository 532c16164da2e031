/*
 * Lists the user's saved students, each shown with their school, from MyApplication.students in an
 * AutoListView. The user can add one in AddschoolActivity, and the bxxf row opens ShoplistActivity
 * for the first category. Refresh, load-more and every onResume run loadData, which calls
 * HttpPost.getstudent on a background thread, sleeps 700 ms and messages a main-thread Handler.
 * The handler closes the matching spinner, updates the result size and redraws SchoolAdapter,
 * which shares the same list object. init must run before the adapter is built, because init
 * assigns data.
 */
package com.selvovia.su.my;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.selvovia.su.HttpPost;
import com.selvovia.su.MyActivity;
import com.selvovia.su.MyApplication;
import com.selvovia.su.R;
import com.selvovia.su.autolist.AutoListView;
import com.selvovia.su.dataclass.Student;
import com.selvovia.su.goods.ShoplistActivity;

import java.util.ArrayList;
import java.util.List;

public class MyschoolActivity extends MyActivity implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
    Button add;
    List<Student> data;
    AutoListView school_list;
    LinearLayout bxxf;
    private Handler handler;
    SchoolAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_school);
        init();
        // data was set by init to MyApplication.students, so the adapter's edits to default flags
        // and its deletions apply to that shared list.
        adapter = new SchoolAdapter(data, this);
        school_list.setAdapter(adapter);
        school_list.setPageSize(data.size());
        school_list.setResultSize(data.size());
        school_list.setOnRefreshListener(this);
        school_list.setOnLoadListener(this);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At most 10 students: AddschoolActivity opens only while fewer than 10 exist;
                // otherwise a dialog asks for a deletion first.
                if (MyApplication.students.size() < 10) {
                    Intent i = new Intent(MyschoolActivity.this, AddschoolActivity.class);
                    startActivity(i);
                } else {
                    AlertDialog.Builder b = new AlertDialog.Builder(MyschoolActivity.this);
                    b.setTitle("数量已达上限请删除后操作");
                    b.setNegativeButton("取消", null);
                    b.show();
                }
            }
        });
        bxxf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no students the shop list is not opened; the user is asked to add one
                // first.
                if(MyApplication.students.size()==0){
                    AlertDialog.Builder b = new AlertDialog.Builder(MyschoolActivity.this);
                    b.setTitle("请添加后操作");
                    b.setNegativeButton("取消", null);
                    b.show();
                }else {
                    Intent i = new Intent(MyschoolActivity.this, ShoplistActivity.class);
                    i.putExtra("isallgoods", false);
                    // Both the type id and the title come from the first entry of
                    // MyApplication.caterory, so that list must not be empty when this row is
                    // tapped.
                    i.putExtra("typeid", MyApplication.caterory.get(0).getID());
                    i.putExtra("title", MyApplication.caterory.get(0).getType());

                    startActivity(i);
                }
            }
        });
    }

    private void getdata() {
        int userid = MyApplication.userid;
        HttpPost.getstudent(userid, this);
    }

    private void init() {
        add = (Button) findViewById(R.id.add_school_btn);
        school_list = (AutoListView) findViewById(R.id.school_list);
        bxxf = (LinearLayout) findViewById(R.id.add_school_bxxf);
        data = new ArrayList<>();
        // data becomes the shared list itself, so changes made to MyApplication.students in place
        // show up after notifyDataSetChanged.
        data = MyApplication.students;


        // Runs on the main thread, where it was created. Code 0 ends a refresh and 1 ends a load;
        // every message then refreshes the result size and redraws.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        school_list.onRefreshComplete();
                        break;
                    case 1:
                        school_list.onLoadComplete();
                        break;
                    default:
                        break;
                }
                school_list.setResultSize(data.size());
                adapter.notifyDataSetChanged();
                Log.e("up", "11");
            }
        };
    }

    /**
     * Called with 0 from onResume and onRefresh and with 1 from onLoad. An interrupted sleep still
     * falls through to send the message, so the spinner is always closed.
     */
    private void loadData(final int what) {
        // 后台获取数据后通知 handler（0 刷新，1 加载）
        new Thread(new Runnable() {
            public void run() {
                try {
                    getdata();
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
        // Reloads every time the screen becomes visible, including right after onCreate.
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
