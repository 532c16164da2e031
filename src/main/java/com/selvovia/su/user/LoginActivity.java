/*
 * Checks the phone and password fields, then posts them as action=login with a JSON params field
 * through the shared OkHttp client. On errcode 0, it saves the credentials to the userInfo
 * preferences and stores the user id, token and login flag on MyApplication. It then sets the push
 * alias to the user id, finishes with RESULT_OK and asks HttpPost for the user's students and
 * addresses. Other codes reach the user as errmsg through HttpPost.toast, and network failures
 * show the exception text the same way.
 */
package com.selvovia.su.user;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.selvovia.su.HttpPost;
import com.selvovia.su.MyActivity;
import com.selvovia.su.MyApplication;
import com.selvovia.su.R;
import com.selvovia.su.jpush.PushSet;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Interactive login. Posts the same "login" action as StartupActivity's auto-login and, on
 * success, returns RESULT_OK with "isfalse" true (read by the callers as "logged in").
 */
public class LoginActivity extends MyActivity {
    EditText login_phone, login_password;
    Button login_btn;
    /**
     * Opened in onCreate, before the button can be clicked, and written from the response
     * callback.
     */
    SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        init();
        sp = getSharedPreferences("userInfo", Context.MODE_APPEND);
        login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String n = login_phone.getText().toString();
                String p = login_password.getText().toString();
                // The phone is checked first, so with both fields empty only the phone message
                // shows; whitespace counts as content.
                if (n.isEmpty()) {
                    Toast.makeText(LoginActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
                } else if (p.isEmpty()) {
                    Toast.makeText(LoginActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    loginpost(n, p);
                }
            }
        });
    }

    private void init() {
        login_phone = (EditText) findViewById(R.id.login_phone);
        login_password = (EditText) findViewById(R.id.login_password);
        login_btn = (Button) findViewById(R.id.login_btn);
    }

    private void loginpost(final String n, final String p) {
        String url = MyApplication.URL;
        FormBody.Builder params = new FormBody.Builder();
        params.add("action", "login");
        // The credentials travel as one JSON string in the form field params, next to action.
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
        // enqueue runs the callbacks on an OkHttp worker thread, not the main thread.
        HttpPost.mclient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                HttpPost.toast(LoginActivity.this, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response)
                    throws IOException {
                // string() reads and closes the body, so it can be called only once.
                String s = response.body().string();
                Log.e("login", "onResponse: " + s);
                try {
                    JSONObject obj = new JSONObject(s);
                    String errcode = obj.getString("errcode");
                    String errmsg = obj.getString("errmsg");
                    if (errcode.equals("0")) {
                        // data is read as a string and parsed again, which accepts either a nested
                        // object or a JSON-encoded string.
                        JSONObject data = new JSONObject(obj.getString("data"));
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("USER_NAME", n);
                        editor.putString("PASSWORD", p);
                        // commit writes synchronously, so the name and password are stored before
                        // the screen finishes.
                        editor.commit();
                        final int userid = data.getInt("ID");
                        MyApplication.userid = userid;
                        MyApplication.token = data.getString("Token");
                        MyApplication.islogin = true;
                        // The push alias, setResult and finish need the main thread; the
                        // MyApplication fields above are already set on the worker thread by then.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                PushSet push = new PushSet(getApplicationContext());
                                push.setAlias(userid + "");
                                Intent i = new Intent();
                                i.putExtra("isfalse", true);
                                setResult(RESULT_OK, i);
                                finish();
                            }
                        });
                        // These requests are issued after finish has been posted, so they can
                        // complete after the screen closes.
                        HttpPost.getstudent(userid, LoginActivity.this);
                        HttpPost.getaddress(userid);
                    } else {
                        HttpPost.toast(LoginActivity.this, errmsg);
                    }
                } catch (JSONException e) {
                    // A malformed reply leaves the screen open with no message.
                    e.printStackTrace();
                }
            }
        });
    }
}
