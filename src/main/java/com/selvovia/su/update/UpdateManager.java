/*
 * Asks the server, through the application's Volley queue, for its newest version record and
 * compares its VersionCode with the installed versionCode. A newer one opens a dialog whose
 * positive button hands the APK URL to an ACTION_VIEW intent. Otherwise, or on a server error
 * code, a toast is shown. JSON errors and network failures are only logged.
 */
package com.selvovia.su.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.selvovia.su.MyApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server for the latest version and offers it when it is newer than the installed one.
 * The context must be an Activity, because the answer is shown as a dialog.
 */
public class UpdateManager {
    /**
     * Used for the toasts, the dialog, the package manager and startActivity.
     */
    private Context mContext;

    public UpdateManager(Context context) {
        this.mContext = context;
    }

    /**
     * Posts action=getversion; data holds VersionCode, VersionName and Url of the newest APK.
     */
    public void checkUpdate() {
        String url = MyApplication.URL;
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.i("aa", "post请求成功" + s);
                        try {
                            JSONObject obj = new JSONObject(s);
                            String errcode = obj.getString("errcode");
                            String errmsg = obj.getString("errmsg");
                            // Only errcode "0" counts as success; any other code shows errmsg as a
                            // long toast.
                            if (errcode.equals("0")) {
                                JSONObject data = obj.getJSONObject("data");
                                // The check is strictly greater: server 2 against installed 1
                                // offers the update, and equal codes report up to date. If the
                                // package can't be read, the installed code is 0, so any positive
                                // server code offers it.
                                if (data.getInt("VersionCode") > getVersionCode()) {
                                    showNoticeDialog(data.getString("VersionName"), data.getString("Url"));
                                } else {
                                    Toast.makeText(mContext, "已是最新版本", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(mContext, errmsg, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.i("aa", "post请求失败" + volleyError.toString());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("action", "getversion");
                return map;
            }
        };
        // The tag lets the request be cancelled on the queue by name.
        request.setTag("getversion");
        MyApplication.queue.add(request);
    }

    /**
     * The installed versionCode, 0 if the package cannot be read.
     */
    private int getVersionCode() {
        int versionCode = 0;
        try {
            versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 确定 opens the APK's URL (the browser downloads it), 取消 just closes the dialog.
     */
    private void showNoticeDialog(String versionName, final String apkUrl) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("版本更新");
        builder.setMessage("发现新版本 " + versionName + "，是否更新？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Nothing is downloaded here; whichever app handles the URL takes over.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(apkUrl));
                mContext.startActivity(intent);
            }
        });
        // With a null listener, the button only dismisses the dialog.
        builder.setNegativeButton("取消", null);
        builder.show();
    }
}
