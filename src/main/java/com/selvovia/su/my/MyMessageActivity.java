/*
 * Shows the user's messages in a paged list with pull-to-refresh, load-more, tap-to-open and
 * swipe-to-delete. loadData starts a thread that queues a "getusermessage" POST. Its response
 * fills result, then posts what (0 for refresh, 1 for load-more) to handler, which either replaces
 * or extends data, updates the list's paging sizes, publishes data as MyApplication.mymessage and
 * redraws. Tapping an unread message sends "setmessage", and the delete swipe item sends
 * "deletemessage"; each changes data only after the server reports success. The shared state is
 * page, count, result and data, all touched on the main thread once the request is queued.
 */
package com.selvovia.su.my;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.selvovia.su.MyActivity;
import com.selvovia.su.MyApplication;
import com.selvovia.su.R;
import com.selvovia.su.autolist.AutoListView;
import com.selvovia.su.swipemenulistview.SwipeMenu;
import com.selvovia.su.swipemenulistview.SwipeMenuCreator;
import com.selvovia.su.swipemenulistview.SwipeMenuItem;
import com.selvovia.su.swipemenulistview.upListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyMessageActivity extends MyActivity implements AutoListView.OnRefreshListener, AutoListView.OnLoadListener{
	upListView message_list;
	List<MyMessage> data;
	/**
	 * Holds one page of parsed messages. It is emptied by loadData before each request and copied
	 * into data by handler.
	 */
	List<MyMessage> result;
	MyMessageAdapter adapter;
	private Handler handler;
	
	/**
	 * The total the server returns in "data1". It is reset to 0 before each response is checked,
	 * so an error reply passes 0 to setPageSize.
	 */
	int count = 0;
	/**
	 * A 1-based page number: onRefresh sets it to 1, onLoad raises it before requesting, and a
	 * failed load lowers it again.
	 */
	int page = 1;
	
	/**
	 * Index into data of the last clicked item.
	 */
	int p = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_message);
		init();
		// The adapter holds the same data list, so the handler's changes show once
		// notifyDataSetChanged is called.
		adapter = new MyMessageAdapter(data, this);
		message_list.setAdapter(adapter);
	    message_list.setOnRefreshListener(this);
	    message_list.setOnLoadListener(this);
	    message_list.setFocusable(false);
		message_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Log.e("list", position + "onclick");
				// List positions are one ahead of data indexes, so position 0 and position
				// data.size()+1 are ignored. With 15 messages, positions 1 to 15 map to data[0] to
				// data[14].
				if(data.size()!=position-1&&position!=0){
					p = position - 1;
					// Only type 10 opens the detail screen. It passes an index instead of an id
					// because MyApplication.mymessage is this same data list.
					switch(data.get(p).getMessageType()){
					case 10:
						Intent i = new Intent(MyMessageActivity.this,MessageDetailActivity.class);
						i.putExtra("p", p);
						startActivity(i);
						break;
					}
					// The read flag is flipped only in setmessage's success response, so a failed
					// call leaves the item shown as unread.
					if(!data.get(p).isRead()){
						int userid = MyApplication.userid;
						int messageid = data.get(p).getId();
						setmessage(userid,messageid,MyMessageActivity.this);
					}
				}
			}
		});
	    
	    SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(120);
                // set item title
                deleteItem.setTitle("删除");
                // set item title fontsize
                deleteItem.setTitleSize(18);
                // set item title font color
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
 
            }
        };
        
        message_list.setMenuCreator(creator);
        
        message_list.setOnMenuItemClickListener(new upListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
            	// Index 0 is the one item the creator adds, the delete button.
            	switch(index){
            	case 0:
            		int userid = MyApplication.userid;
    				// Here position is used directly as a data index, with no offset of one as in
    				// item clicks.
    				int messageid = data.get(position).getId();
    				deletemessage(userid,messageid,MyMessageActivity.this);
            		break;
            	}
				return false;
                
            }
        });
		
		
		
		// The first load is a refresh of page 1, so the handler takes the replace branch.
		loadData(0);
	}
	
	private void init(){
		message_list = (upListView) findViewById(R.id.my_message_list);
		data = new ArrayList<MyMessage>();
		result = new ArrayList<MyMessage>();
		// Created in onCreate on the main thread, so handleMessage runs there too. Case 0 replaces
		// data with result, and case 1 appends result to data.
		handler = new Handler() {
	        public void handleMessage(Message msg) {
	            switch (msg.what) {
	            case 0:
	            	message_list.onRefreshComplete();
	            	data.clear();
	            	data.addAll(result);
	            	message_list.setPageSize(count);
	            	message_list.setResultSize(data.size());
					// Stores a reference to data itself, so later appends and deletes are seen
					// through MyApplication.mymessage as well.
					MyApplication.mymessage=data;
					adapter.notifyDataSetChanged();
	            	// Only a refresh scrolls back to the top. A load-more keeps the current scroll
	            	// position.
	            	message_list.setSelection(0);
	                break;
	            case 1:
	            	message_list.onLoadComplete();
	            	data.addAll(result);
	            	message_list.setPageSize(count);
	            	message_list.setResultSize(data.size());
					MyApplication.mymessage=data;
					adapter.notifyDataSetChanged();
	                break;
	            }
	        }
	    };
	}
	
	/**
	 * what selects the handler branch and the error handling: 0 for refresh, 1 for load-more.
	 */
	private void loadData(final int what){
		// result is cleared here on the main thread, and the thread only queues the request.
		// Volley runs onResponse on the main thread, which then posts to the handler.
		result.clear();
		new Thread(new Runnable() {
			@Override
			public void run() {
				int userid = MyApplication.userid;
				// page is read when the thread runs, after onLoad or onRefresh has already changed
				// it.
				int pageindex = page;
				String orderinfo = "ID";
				int pagesize = 15;
				getusermessage(userid,pageindex,orderinfo,pagesize,what);
			}
		}).start();
	}

	@Override
	public void onLoad() {
		page++;
		loadData(1);
	}

	@Override
	public void onRefresh() {
		page=1;
		loadData(0);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		int id = intent.getIntExtra("id", -1);
		// The refresh is skipped when the intent has no id, or when that id is already first in
		// the list. For example, returning with id 42 while data[0] has id 42 keeps the list as it
		// is.
		if(id==-1||(!data.isEmpty()&&id==data.get(0).getId())){
			;
		}else{
			onRefresh();
		}
	}

	private void getusermessage(final int userid, final int pageindex,final String orderinfo,final int pagesize,final int what){
		String url = MyApplication.VURL;
		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String s) {
						Log.i("aa", "post请求成功" + s);
						try {
							JSONObject obj = new JSONObject(s);
							String errcode = obj.getString("errcode");
							String errmsg = obj.getString("errmsg");
							// count is reset before errcode is checked, so an error reply leaves
							// count at 0 instead of the previous total.
							count = 0;
							if(errcode.equals("0")){
								JSONArray jsonma = obj.getJSONArray("data");
								for (int i = 0; i < jsonma.length(); i++) {
									JSONObject jsonm = jsonma.getJSONObject(i);
									MyMessage m = new MyMessage();
									m.setId(jsonm.getInt("ID"));
									m.setMessage(jsonm.getString("Message"));
									m.setMessageTitle(jsonm.getString("MessageTitle"));
									m.setMessageType(jsonm.getInt("MessageType"));
									m.setDate(jsonm.getString("CreateDate"));
									m.setRead(jsonm.getBoolean("IsRead"));
									result.add(m);
								}
								count=obj.getInt("data1");
							}else{
								Toast.makeText(MyMessageActivity.this, errmsg, Toast.LENGTH_LONG).show();
							}
							// The handler is told even after an error code, so the spinner stops.
							// A refresh then replaces data with the empty result.
							Message msg = handler.obtainMessage();
							msg.what = what;
							handler.sendMessage(msg);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Log.i("aa", "post请求失败" + volleyError.toString());
						Toast.makeText(MyMessageActivity.this, volleyError.toString(),  Toast.LENGTH_LONG).show();
						// The spinner stops, and a failed page is asked for again by the next load.
						if (what == 0) {
							message_list.onRefreshComplete();
						} else {
							// Lowering page makes the next load ask for the same page again.
							page--;
							message_list.onLoadComplete();
						}
					}
				}) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("action","getusermessage"); 
				map.put("token",MyApplication.token); 
				JSONObject obj = new JSONObject();
				try {
					obj.put("userid", userid);
					obj.put("pageindex", pageindex);
					obj.put("pagesize", pagesize);
					obj.put("orderinfo", orderinfo);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				map.put("params", obj.toString());
				return map;
			}
		};
		request.setTag("selectallorder");
		MyApplication.queue.add(request);
	}
	
	/**
	 * Marks one message as read on the server. On success, every entry in data with that id gets
	 * its read flag set and the list is redrawn.
	 */
	private void setmessage(final int userid, final int messageid,final Context context) {
		String url = MyApplication.VURL;
		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String s) {
						Log.i("aa", "post请求成功" + s);
						try {
							JSONObject obj = new JSONObject(s);
							String errcode = obj.getString("errcode");
							String errmsg = obj.getString("errmsg");
							if (errcode.equals("0")) {
								// The message asked about, not the one tapped last.
								for (MyMessage m : data) {
									if (m.getId() == messageid) {
										m.setRead(true);
									}
								}
								MyApplication.mymessage=data;
								adapter.notifyDataSetChanged();
							} else if (errcode.equals("10001")) {
								Toast.makeText(context, errmsg,Toast.LENGTH_LONG).show();
								 
							} else {
								Toast.makeText(context, errmsg,Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Log.i("aa", "post请求失败" + volleyError.toString());
						Toast.makeText(context, "网络出错",  Toast.LENGTH_LONG).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("action", "setmessage");
				map.put("token", MyApplication.token);
				JSONObject obj = new JSONObject();
				try {
					obj.put("userid", userid);
					obj.put("messageid", messageid);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				map.put("params", obj.toString());
				return map;
			}
		};
		request.setTag("setmessage");
		MyApplication.queue.add(request);
	}
	
	/**
	 * Deletes one message on the server. On success, the first entry in data with that id is
	 * removed and the list is redrawn.
	 */
	private void deletemessage(final int userid, final int messageid,final Context context) {
		String url = MyApplication.VURL;
		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String s) {
						Log.i("aa", "post请求成功" + s);
						try {
							JSONObject obj = new JSONObject(s);
							String errcode = obj.getString("errcode");
							String errmsg = obj.getString("errmsg");
							if (errcode.equals("0")) {
								// Found by id: a refresh or another delete may have moved it
								// from the swiped row.
								for (int i = 0; i < data.size(); i++) {
									if (data.get(i).getId() == messageid) {
										data.remove(i);
										break;
									}
								}
								adapter.notifyDataSetChanged(); 
								message_list.setAdapter(adapter);
							} else if (errcode.equals("10001")) {
								Toast.makeText(context, errmsg,Toast.LENGTH_LONG).show();
								 
							} else {
								Toast.makeText(context, errmsg,Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Log.i("aa", "post请求失败" + volleyError.toString());
						Toast.makeText(context, "网络出错",  Toast.LENGTH_LONG).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("action", "deletemessage");
				map.put("token", MyApplication.token);
				JSONObject obj = new JSONObject();
				try {
					obj.put("userid", userid);
					obj.put("messageid", messageid);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				map.put("params", obj.toString());
				return map;
			}
		};
		request.setTag("deletemessage");
		MyApplication.queue.add(request);
	}
}
