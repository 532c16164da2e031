/*
 * Lets a signed-in user bind a new phone number: the old number is filled in from saved
 * preferences, an SMS code is requested for the new one, and then the number and code are posted
 * to the server. Both requests are form posts through the shared HttpPost client, each with an
 * action name and a JSON params field. Their callbacks run off the UI thread, so view changes are
 * posted back with runOnUiThread. A successful code request starts a worker thread that counts the
 * shared field m down once a second and hands each value to the handler, which shows the seconds
 * left and restores the request link at zero.
 */
package com.selvovia.su;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class BindingActivity extends MyActivity{
EditText o_phone,n_phone,verification;
TextView get,miao;
Button qr;
    /**
     * Seconds left in the resend countdown. phonecode writes it, myThread decrements it, and the
     * UI thread sees it only through handler messages.
     */
    int m = 60;
    /**
     * One builder is reused for every alert, so each use sets the title, message and button again
     * before calling show.
     */
    AlertDialog.Builder builder;
    SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.binding);

        init();
        // USER_NAME from the userInfo preferences is shown as the current phone number, or an
        // empty field if none is stored.
        sp = getSharedPreferences("userInfo", Context.MODE_APPEND);
        o_phone.setText(sp.getString("USER_NAME", ""));
        get.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String p = n_phone.getText().toString();
                // A code is requested only when the new number passes isPhone; otherwise an alert
                // is shown and no request is sent.
                if (isPhone(p)) {
                    phonecode(p, BindingActivity.this);
                } else {
                    builder.setTitle(null);
                    builder.setMessage("请输入正确的手机号");
                    builder.setPositiveButton("确定", null);
                    builder.show();
                }
            }
        });
        qr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String p = n_phone.getText().toString();
                String code = verification.getText().toString();
                int userid = MyApplication.userid;
                if (!isPhone(p)) {
                    builder.setTitle(null);
                    builder.setMessage("请输入正确的手机号");
                    builder.setPositiveButton("确定", null);
                    builder.show();
                    return;
                }else if(code.isEmpty()){
                    builder.setTitle(null);
                    builder.setMessage("请输入验证码");
                    builder.setPositiveButton("确定", null);
                    builder.show();
                    return;
                }
                phonebind(userid, p, code, BindingActivity.this);
            }
        });

    }

    private void init() {
        o_phone = (EditText) findViewById(R.id.binding_o_phone);
        n_phone = (EditText) findViewById(R.id.binding_n_phone);
        verification = (EditText) findViewById(R.id.binding_verification_in);
        get = (TextView) findViewById(R.id.binding_verification_get);
        miao = (TextView) findViewById(R.id.binding_miao);
        qr = (Button) findViewById(R.id.binding_qr);
        builder = new AlertDialog.Builder(BindingActivity.this);

    }
    /**
     * Accepts exactly eleven digits that start with 13, 15 or 18 plus an allowed third digit. For
     * example, 13812345678 matches, 15412345678 fails because 154 is excluded, and a twelve-digit
     * input fails on the end anchor.
     */
    private boolean isPhone(String inputText) {
        Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
        Matcher m = p.matcher(inputText);
        return m.matches();
    }

    /**
     * Posts action phonebind with the session token and a JSON object of userid, phone and code to
     * VURL. The errcode in the reply picks the outcome, and 0 closes the screen after a toast.
     */
    private void phonebind(int userid,String phone,String code,final Context context){
        String url = MyApplication.VURL;
        FormBody.Builder params = new FormBody.Builder();
        params.add("action", "phonebind");
        params.add("token", MyApplication.token);
        JSONObject obj = new JSONObject();
        try {
            obj.put("userid",userid);
            obj.put("phone",phone);
            obj.put("code",code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.add("params",obj.toString());
        final Request request = new Request.Builder()
                .url(url)
                .post(params.build())
                .build();
        HttpPost.mclient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read once and parsed as JSON with errcode and errmsg; a reply that
                // is not such JSON is only logged by the catch below.
                String s = response.body().string();
                Log.e("loadindexdata", "onResponse: " + s);
                try {
                    JSONObject obj = new JSONObject(s);
                    int errcode = obj.getInt("errcode");
                    String errmsg = obj.getString("errmsg");
                    if (errcode == 0) {
                        HttpPost.toast(context, "绑定修改成功");
                        finish();
                    }else if(errcode==10002){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                builder.setTitle(null);
                                builder.setMessage("用户已存在");
                                builder.setPositiveButton("确定", null);
                                builder.show();
                            }
                        });
                    }else if(errcode==10205){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                builder.setTitle(null);
                                builder.setMessage("验证码错误");
                                builder.setPositiveButton("确定", null);
                                builder.show();
                            }
                        });
                    }else if(errcode==10206){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                builder.setTitle(null);
                                builder.setMessage("验证码过期");
                                builder.setPositiveButton("确定", null);
                                builder.show();
                            }
                        });
                    }else if(errcode==10202){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                builder.setTitle(null);
                                builder.setMessage("手机号已被注册");
                                builder.setPositiveButton("确定", null);
                                builder.show();
                            }
                        });
                    }else {
                        // Any other nonzero code shows the server's own errmsg.
                        HttpPost.toast(context, errmsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Runs on the thread that created the activity and receives the countdown values from
     * myThread; each obj is an Integer boxed from m.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            int data = Integer.parseInt(msg.obj.toString());
            // At zero the request link comes back and the seconds label is hidden, so the user can
            // ask for a new code.
            if(data==0){
                get.setVisibility(View.VISIBLE);
                miao.setVisibility(View.GONE);
            }else{
                Log.e("set",msg.obj.toString());
                miao.setText(msg.obj.toString()+"s");
            }
        }
    };

    /**
     * Counts m down to zero, one step per second. Because it decrements before sending, a start
     * from 60 posts 59, 58 and so on down to 0, then stops.
     */
    class myThread extends Thread{
        public void run(){
            while(m>0){
                m--;
                Message msg = new Message();
                msg.obj = m;
                handler.sendMessage(msg);
                try {
                    // The one-second sleep sets the countdown pace; an interrupt is only logged
                    // and the loop carries on.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Requests a verification code by posting action phonecode and a JSON object holding the phone
     * to URL, with no token.
     */
    public void phonecode(String phone,final Context context){
        String url = MyApplication.URL;
        FormBody.Builder params = new FormBody.Builder();
        params.add("action", "phonecode");
        JSONObject obj = new JSONObject();
        try {
            obj.put("phone",phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.add("params",obj.toString());
        final Request request = new Request.Builder()
                .url(url)
                .post(params.build())
                .build();
        HttpPost.mclient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String s = response.body().string();
                Log.e("loadindexdata", "onResponse: " + s);
                try {
                    JSONObject obj = new JSONObject(s);
                    int errcode = obj.getInt("errcode");
                    obj.getString("errmsg");
                    // 10201 and 10204 only show a toast; every other errcode, including ones not
                    // listed, is treated as a sent code and starts the countdown.
                    if (errcode == 10201) {
                        HttpPost.toast(context,"手机格式不正确");
                    }else if(errcode== 10204){
                        HttpPost.toast(context,"操作过于频繁");
                    }else {
                        // views may only be touched on the UI thread
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                get.setVisibility(View.GONE);
                                miao.setVisibility(View.VISIBLE);
                            }
                        });
                        // m is reset before the thread starts because after a finished countdown
                        // it is 0, and the new thread's loop would end at once.
                        m = 60;
                        myThread mythread = new myThread();
                        mythread.start();
                        HttpPost.toast(context,"验证码已发送");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
