/*
 * Shows the title, date and body of one message. When the starting intent carries "id", the
 * message is fetched from the server with a "getmessagebyid" POST and the views are filled in the
 * response. Otherwise "p" is used as an index into the shared MyApplication.mymessage list that
 * MyMessageActivity fills. With neither extra the screen closes at once. Returning always opens
 * MyMessageActivity, passing the fetched id along so that screen can decide whether to refresh.
 */
package com.selvovia.su.my;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.selvovia.su.MyActivity;
import com.selvovia.su.MyApplication;
import com.selvovia.su.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageDetailActivity extends MyActivity{
	String mdate;
	String mcontent;
	String mtitle;

	TextView title;
	TextView content;
	TextView date;
	/**
	 * Index into MyApplication.mymessage, or -1 when the "p" extra is absent.
	 */
	int p;
	MyMessage m;
	Intent intent;
	Intent i;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_message_detail);
		init();
		i = getIntent();
		// Built before any branch so onReturn can use it in every case. It carries "id" only on
		// the fetch path.
		intent = new Intent(this,MyMessageActivity.class);
		p = i.getIntExtra("p", -1);
		int id = i.getIntExtra("id", -1);
		// A valid id wins even when "p" is also present, so the server copy is shown instead of
		// the cached list entry.
		if(id!=-1){
			
			int userid = MyApplication.userid;
			getmessagebyid(userid,id);
			intent.putExtra("id", id);
		}else if(p==-1){
			finish();
		}else{
			mdate= MyApplication.mymessage.get(p).getDate();
			date.setText(mdate);
			mcontent= MyApplication.mymessage.get(p).getMessage();
			// The two full-width spaces indent the first line of the body, and the fetch path adds
			// the same prefix.
			content.setText("　　"+mcontent);
			mtitle= MyApplication.mymessage.get(p).getMessageTitle();
			title.setText(mtitle);
		}
	}
	
	private void init(){
		content = (TextView) findViewById(R.id.message_detail_text);
		date = (TextView) findViewById(R.id.message_detail_date);
		title = (TextView) findViewById(R.id.message_detail_title);
		m = new MyMessage();
	}
	@Override
	public void onReturn(View view) {
		super.onReturn(view);
		// Opens the list screen explicitly rather than relying on the back stack, then finishes
		// this screen.
		startActivity(intent);
		finish();
	}
	
	/**
	 * The reply is parsed on Volley's response callback, which updates the views directly.
	 */
	private void getmessagebyid(final int userid,final int messageid){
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
							// Any errcode other than "0" shows errmsg in a toast and leaves the
							// title, date and body empty.
							if(errcode.equals("0")){
								JSONObject jsonm = obj.getJSONObject("data");
								m.setId(jsonm.getInt("ID"));
								m.setMessage(jsonm.getString("Message"));
								m.setMessageTitle(jsonm.getString("MessageTitle"));
								m.setMessageType(jsonm.getInt("MessageType"));
								m.setDate(jsonm.getString("CreateDate"));
								m.setRead(jsonm.getBoolean("IsRead"));
								
								mdate=jsonm.getString("CreateDate");
								mcontent=jsonm.getString("Message");
								mtitle=jsonm.getString("MessageTitle");
								title.setText(mtitle);
								date.setText(mdate);
								content.setText("　　"+mcontent);
								
							}else{
								Toast.makeText(MessageDetailActivity.this, errmsg, Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Log.i("aa", "post请求失败" + volleyError.toString());
						Toast.makeText(MessageDetailActivity.this, volleyError.toString(),  Toast.LENGTH_LONG).show();
					}
				}) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("action","getmessagebyid"); 
				map.put("token",MyApplication.token); 
				JSONObject obj = new JSONObject();
				try {
					obj.put("userid", userid);
					obj.put("messageid", messageid);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The server gets action and token as separate form fields and the arguments as
				// one JSON string, e.g. params={"userid":5,"messageid":12}.
				map.put("params", obj.toString());
				return map;
			}
		};
		request.setTag("getmessagebyid");
		MyApplication.queue.add(request);
	}
}
