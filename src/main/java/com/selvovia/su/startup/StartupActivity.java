/*
 * Shows a splash layout, then after a fixed five-second delay opens the main screen, the guide
 * screen, or the main screen with a message flag. While that delay runs, it starts two
 * asynchronous POSTs: an auto-login with the saved name and password, and a category download.
 * Navigation does not wait for either reply. The route comes first from the launching intent's
 * "message" extra, then from whether the stored "versionCode" equals the installed version code. A
 * mismatch stores the new code, so the guide shows once per installed version. A successful login
 * fills the session fields in MyApplication, and the category reply refills
 * MyApplication.caterory.
 */
package com.selvovia.su.startup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.selvovia.su.HttpPost;
import com.selvovia.su.MyApplication;
import com.selvovia.su.R;
import com.selvovia.su.dataclass.Category;
import com.selvovia.su.index.FrameLayoutActivity;
import com.selvovia.su.jpush.PushSet;
import com.selvovia.su.my.InitCitiesdata;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartupActivity extends Activity {
	/**
	 * Message codes for mHandler; each one picks the screen to open when the delay ends.
	 */
	private static final int SWITCH_MAINACTIVITY = 1000;
	private static final int SWITCH_GUIDACTIVITY = 1001;

	private static final int SWITCH_MessageACTIVITY = 1002;

	/**
	 * The launching intent, kept so the message route can forward its "id" extra.
	 */
	Intent i;
	SharedPreferences sp;

	/**
	 * Created during activity construction, so it handles messages on the main thread; each case
	 * finishes this activity after starting the next screen, so Back does not return to the
	 * splash.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Intent mIntent = new Intent();
			switch (msg.what) {
			case SWITCH_MAINACTIVITY:
				mIntent.setClass(StartupActivity.this, FrameLayoutActivity.class);
				StartupActivity.this.startActivity(mIntent);
				StartupActivity.this.finish();
				break;
			case SWITCH_GUIDACTIVITY:
				mIntent.setClass(StartupActivity.this, GuideActivity.class);
				StartupActivity.this.startActivity(mIntent);
				StartupActivity.this.finish();
				break;
			case SWITCH_MessageACTIVITY:
				Intent mi=new Intent();
				mi.setClass(StartupActivity.this, FrameLayoutActivity.class);
				mi.putExtra("message", true);
				// Forwards the launch intent's "id" extra, or -1 when it is absent.
				mi.putExtra("id", i.getIntExtra("id", -1));
				StartupActivity.this.startActivity(mi);
				StartupActivity.this.finish();
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.startup);
		i = getIntent();
		sp = getSharedPreferences("userInfo", Context.MODE_APPEND);
		// Auto-login runs only when a non-empty user name is saved; a cleared entry reads back as
		// the "" default and skips the login.
		if (!(sp.getString("USER_NAME", "").equals(""))) {
			String n = sp.getString("USER_NAME", null);
			String p = sp.getString("PASSWORD", null);
			loginpost(n, p);
		}
		getgoodstypeone();
		new InitCitiesdata(this);
		// If the version lookup throws, code stays -1 and is compared and stored like any other
		// value.
		int code = -1;
		try {
			code = getVersionCode();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A message launch takes priority and leaves the stored versionCode unchanged. Otherwise,
		// for example, a first install reads the default 0 against code 3, shows the guide and
		// saves 3; the next launch matches 3 and goes to the main screen.
		if(i.getBooleanExtra("message", false)){
			mHandler.sendEmptyMessageDelayed(SWITCH_MessageACTIVITY, 5000);
		}else if (sp.getInt("versionCode", 0) == code) {// 是否第一次安装该版本
			// 五秒钟之后跳转到首页
			mHandler.sendEmptyMessageDelayed(SWITCH_MAINACTIVITY, 5000);
		} else {
			// 五秒钟之后跳转到新手引导页面
			mHandler.sendEmptyMessageDelayed(SWITCH_GUIDACTIVITY, 5000);
			// 将保存的版本更新
			sp.edit().putInt("versionCode", code).commit();
		}
	}

	/**
	 * 得到应用程序的版本号
	 */
	private int getVersionCode() throws Exception {
		PackageManager packageManager = getPackageManager();
		// getPackageName()是当前应用的包名
		PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(),
				0);
		return packInfo.versionCode;
	}

	/**
	 * Posts action=login with a "params" field holding a JSON object of the username and password.
	 * The callback runs off the main thread, so the push alias is set through runOnUiThread, while
	 * the student and address fetches are called directly.
	 */
	private void loginpost(final String n, final String p) {
		String url = MyApplication.URL;
		FormBody.Builder params = new FormBody.Builder();
		params.add("action", "login");
		JSONObject obj = new JSONObject();
		try {
			obj.put("username", n);
			obj.put("password", p);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		params.add("params", obj.toString());
		Request request = new Request.Builder().url(url).post(params.build())
				.build();
		HttpPost.mclient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				HttpPost.toast(StartupActivity.this, e.toString());
			}

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				String s = response.body().string();
				Log.e("loadindexdata", "onResponse");
				try {
					JSONObject obj = new JSONObject(s);
					// getString throws JSONException when errcode or errmsg is missing; the catch
					// below then skips all session updates.
					String errcode = obj.getString("errcode");
					obj.getString("errmsg");
					if (errcode.equals("0")) {
						// "data" is read as a string and parsed again as an object, which must
						// carry "ID" and "Token".
						JSONObject data = new JSONObject(obj.getString("data"));
						// Re-saves the credentials that were just accepted, so the next launch
						// auto-logs in again.
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("USER_NAME", n);
						editor.putString("PASSWORD", p);
						editor.commit();
						MyApplication.userid = data.getInt("ID");
						MyApplication.token = data.getString("Token");
						MyApplication.islogin = true;
						final int userid=data.getInt("ID");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								PushSet push = new PushSet(getApplicationContext());
								Log.e("set alias", "s");
								push.setAlias(userid + "");
							}
						});
						HttpPost.getstudent(userid, StartupActivity.this);
						HttpPost.getaddress(userid);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}


	/**
	 * Posts action=getgoodstypeone and, on errcode "0", rebuilds MyApplication.caterory from the
	 * returned "data" array, attaching any second-level list under each entry.
	 */
	private void getgoodstypeone() {
		String url = MyApplication.URL;
		FormBody.Builder params = new FormBody.Builder();
		params.add("action", "getgoodstypeone");
		Request request = new Request.Builder().url(url).post(params.build())
				.build();
		HttpPost.mclient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				HttpPost.toast(StartupActivity.this, e.toString());
			}

			@Override
			public void onResponse(Call call, Response response)
					throws IOException {
				String s = response.body().string();
				Log.e("loadindexdata", "onResponse: " + s);
				try {
					JSONObject obj = new JSONObject(s);
					String errcode = obj.getString("errcode");
					obj.getString("errmsg");
					if (errcode.equals("0")) {
						JSONArray jsondata = new JSONArray(obj.getString("data"));
						// Clearing happens only after a successful errcode, so a failed request
						// leaves the previous list in place.
						MyApplication.caterory.clear();
						for (int j = 0; j < jsondata.length(); j++) {
							JSONObject jsonad = jsondata.getJSONObject(j);
							Category ca = new Category();
							// The first entry's ID is forced to 0 whatever the server sends; for
							// example, server IDs 5, 7, 9 are stored as 0, 7, 9.
							if(j==0){
								ca.setID(0);
							}else {
								ca.setID(jsonad.getInt("ID"));
							}
							ca.setType(jsonad.getString("Type"));
							ca.setImageUrl(jsonad.getString("ShowImg"));
							ca.setGIFUrl(jsonad.getString("AppSelectImg"));

							// "twotype" is optional; when it is absent, setLower is not called.
							// Its items take their image from "ImageUrl" rather than "ShowImg".
							if (jsonad.has("twotype")) {
								List<Category> two = new ArrayList<>();
								for (int i = 0; i < jsonad.getJSONArray("twotype").length(); i++) {
									Category ca_two = new Category();
									ca_two.setID(jsonad.getJSONArray("twotype").getJSONObject(i).getInt("ID"));
									ca_two.setType(jsonad.getJSONArray("twotype").getJSONObject(i).getString("Type"));
									ca_two.setImageUrl(jsonad.getJSONArray("twotype").getJSONObject(i).getString("ImageUrl"));
									two.add(ca_two);
								}
								ca.setLower(two);
								Log.e("json","--"+two.size());
							}
							MyApplication.caterory.add(ca);
						}
						Log.e("json",MyApplication.caterory.size()+"--");

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}


}
