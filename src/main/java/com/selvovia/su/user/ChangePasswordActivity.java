/*
 * Changes the logged-in user's password. A click validates three fields, then sends a Volley POST
 * with action "updatepwd", the session token and a JSON params object. On errcode "0" it clears
 * the saved name and password and every session field in MyApplication, then opens the login
 * screen. A server error or network error is reported through the shared dialog builder or through
 * toasts.
 */
package com.selvovia.su.user;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.selvovia.su.MyActivity;
import com.selvovia.su.MyApplication;
import com.selvovia.su.R;
import com.selvovia.su.index.FrameLayoutActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends MyActivity {

	EditText old_password, new_password,qr_password;
	Button change_btn;
	/**
	 * One builder is reused for every alert, so each use resets the title, message and button
	 * before calling show.
	 */
	AlertDialog.Builder builder;
	SharedPreferences sp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password);
		init();
		sp = getSharedPreferences("userInfo", Context.MODE_APPEND);
		change_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String o = old_password.getText().toString();
				String n = new_password.getText().toString();
				String q=qr_password.getText().toString();
				// The user id is read from MyApplication at click time, not when the screen opens.
				final int userid = MyApplication.userid;
				// Checks run in order: old password empty, new password empty, confirmation
				// differs. Only the first failure is shown, and the confirmation must match
				// exactly, character for character.
				if (o.isEmpty()) {
					builder.setTitle(null);
					builder.setMessage("旧密码不能为空");
					builder.setPositiveButton("确定", null);
					builder.show();
				} else if (n.isEmpty()) {
					builder.setTitle(null);
					builder.setMessage("新密码不能为空");
					builder.setPositiveButton("确定", null);
					builder.show();
				}else if(!(q.equals(n))){
					builder.setTitle(null);
					builder.setMessage("请确认密码一致");
					builder.setPositiveButton("确定", null);
					builder.show();
				}else {
					change_post(userid, o, n);
				}
			}
		});
	}

	private void init() {
		old_password = (EditText) findViewById(R.id.change_old_password);
		new_password = (EditText) findViewById(R.id.change_new_password);
		qr_password=(EditText) findViewById(R.id.change_qr_password);
		change_btn = (Button) findViewById(R.id.change_password_btn);
		builder = new AlertDialog.Builder(this);
	}

	/**
	 * Both listeners run on the main thread through Volley, so they update dialogs, toasts and
	 * activities directly.
	 */
	private void change_post(final int userid, final String oldpwd,final String newpwd) {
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
							// On success it starts the main screen and then the login screen on
							// top of it. Writing null to the saved name and password makes
							// StartupActivity read "" on the next launch and skip auto-login.
							if (errcode.equals("0")) {
								Intent it=new Intent(ChangePasswordActivity.this, FrameLayoutActivity.class);
								startActivity(it);
								sp.edit().putString("USER_NAME",null).commit();
								sp.edit().putString("PASSWORD",null).commit();
								MyApplication.userid=0;
								MyApplication.schoolid=0;
								MyApplication.studentid=0;
								MyApplication.addressid=0;
								MyApplication.token=null;
								MyApplication.islogin=false;
								Intent i=new Intent(ChangePasswordActivity.this,LoginActivity.class);
								startActivity(i);
								// The server's errmsg is shown with the re-login prompt appended.
								Toast.makeText(ChangePasswordActivity.this,errmsg+"请重新登录", Toast.LENGTH_LONG).show();
								finish();
							} else if (errcode.equals("10001")) {
								builder.setTitle(null);
								builder.setMessage("原密码错误!");
								builder.setPositiveButton("确定", null);
								builder.show();
							}else{
								Toast.makeText(ChangePasswordActivity.this,errmsg, Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Log.i("aa", "post请求失败" + volleyError.toString());
				builder.setTitle(null);
				builder.setMessage("网络出错");
				builder.setPositiveButton("确定", null);
				builder.show();
				Toast.makeText(ChangePasswordActivity.this, volleyError.toString(), Toast.LENGTH_LONG).show();
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<String, String>();
				map.put("action", "updatepwd");
				map.put("token", MyApplication.token);
				JSONObject obj = new JSONObject();
				try {
					obj.put("id", userid);
					obj.put("oldpassword", oldpwd);
					obj.put("newpassword", newpwd);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				map.put("params", obj.toString());
				return map;
			}
		};
		// The tag lets callers cancel this request through the queue by its tag.
		request.setTag("changepost");
		MyApplication.queue.add(request);
	}
}
