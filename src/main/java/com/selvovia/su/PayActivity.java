/*
 * Pays one order through WeChat or Alipay. The pay button posts a payorder action with the order
 * id and a pay type (1 WeChat, 11 Alipay) to VURL. When errcode is "0", getpay hands the response
 * data either to sendPayReq, which builds a WeChat PayReq, or to pay, which runs the Alipay
 * PayTask on a background thread. That thread returns the raw result through mHandler on the main
 * thread, which opens WXPayEntryActivity with a result code and finishes. The launching intent
 * must carry an "orderid" int and a "price" decimal string.
 */
package com.selvovia.su;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.selvovia.su.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends MyActivity {
    private IWXAPI api;
    /**
     * The only message code mHandler acts on; the Alipay thread tags its result with it.
     */
    private static final int SDK_PAY_FLAG = 1;

    TextView total;
    RadioGroup radio;
    Button pay;

    Intent i;

    /**
     * Created as a field on the main thread, so handleMessage runs there and may start activities
     * and show toasts.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // WXPayEntryActivity gets result 9000 on success and 0 for every status
                        // other than 9000 or 8000; both cases close this screen.
                        Intent intent = new Intent(PayActivity.this, WXPayEntryActivity.class);
                        intent.putExtra("result", 9000);
                        startActivity(intent);
                        finish();
                    } else {
                        // "8000"代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            // A pending result only shows a toast and keeps this screen open.
                            Toast.makeText(PayActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                        } else {
                            Intent intent = new Intent(PayActivity.this, WXPayEntryActivity.class);
                            intent.putExtra("result", 0);
                            startActivity(intent);
                            finish();
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment);

        i = getIntent();

        // Defaults to 0 when the extra is absent, and that 0 is then sent as the order id.
        final int id = i.getIntExtra("orderid", 0);

        init();

        // A missing price extra or text that is not a decimal number makes this constructor throw,
        // ending onCreate.
        BigDecimal b = new BigDecimal(i.getStringExtra("price"));
        Log.e("BigDecimal",b.toString());
        // ROUND_DOWN truncates to two places: "12.349" shows as 12.34 and "5" as 5.00.
        total.setText(b.setScale(2,BigDecimal.ROUND_DOWN).toString());

        pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no option checked the id matches neither case and the tap does nothing.
                switch (radio.getCheckedRadioButtonId()) {
                    case R.id.pay_weixin_check:
                        Log.e("pay", "weixin" + id);
                        // Only the WeChat route checks that its app is installed; the Alipay route
                        // goes straight to the server.
                        if (isWeixinAvilible(getApplicationContext())) {
                            getpay(id, 1, PayActivity.this);
                        } else {
                            Toast.makeText(PayActivity.this, "请先安装微信", Toast.LENGTH_LONG).show();
                        }

                        break;

                    case R.id.pay_zfb_check:
                        Log.e("pay", "zhifubao" + id);
                        getpay(id, 11, PayActivity.this);
                        break;
                }
            }
        });
    }

    private void init() {
        total = (TextView) findViewById(R.id.pay_total_text);
        radio = (RadioGroup) findViewById(R.id.pay_radiogroup);
        pay = (Button) findViewById(R.id.pay_btn);
    }
    /**
     * Walks every installed package looking for the WeChat package name; false when the list is
     * null or nothing matches.
     */
    public static boolean isWeixinAvilible(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    private void pay(final String payInfo) {
        // PayTask.pay blocks until the Alipay flow ends, so it runs off the main thread and
        // reports back through mHandler.
        new Thread(new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(PayActivity.this);
                String result = alipay.pay(payInfo, true);
                Log.e("result: ", result);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Reads the camelCase keys that getpay stored, so both must use the same names.
     */
    private void sendPayReq(Map<String, String> result) {
        Log.e("result", result.toString());
        api = WXAPIFactory.createWXAPI(PayActivity.this, "YOUR_WX_APP_ID");

        PayReq req = new PayReq();
        req.appId = result.get("appId");
        req.partnerId = result.get("partnerId");
        req.prepayId = result.get("prepayId");
        req.nonceStr = result.get("nonceStr");
        req.timeStamp = result.get("timeStamp");
        req.packageValue = result.get("package");
        req.sign = result.get("sign");

        api.registerApp("YOUR_WX_APP_ID");
        api.sendReq(req);

        // Closes right after handing the request to WeChat; this screen does not receive the
        // WeChat result.
        finish();

    }

    /**
     * Volley calls getParams when it sends the request and runs the listeners on the main thread
     * when the response arrives, so the body carries the orderid and type captured here.
     */
    public void getpay(final int orderid, final int type, final PayActivity context) {
        String url = MyApplication.VURL;
        StringRequest mStringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {

                Log.i("aa", "post请求成功" + s.toString());
                try {
                    JSONObject obj = new JSONObject(s.toString());
                    // A missing errcode or errmsg throws JSONException, which is only printed, so
                    // nothing is shown to the user.
                    String errcode = obj.getString("errcode");
                    String errmsg = obj.getString("errmsg");
                    // Compared as text; getString also turns a numeric 0 into "0", so either form
                    // matches.
                    if (errcode.equals("0")) {
                        // Types other than 1 and 11 match no case and the response is dropped.
                        switch (type) {
                            case 1:
                                // data may arrive as a nested object or as its JSON text;
                                // getString yields the text in both cases and it is parsed again
                                // here.
                                JSONObject data = new JSONObject(obj.getString("data"));
                                Map<String, String> result = new HashMap<String, String>();
                                // The server's lowercase keys are renamed here to the names
                                // sendPayReq reads.
                                result.put("appId", data.getString("appid"));
                                result.put("partnerId", data.getString("partnerid"));
                                result.put("prepayId", data.getString("prepayid"));
                                result.put("nonceStr", data.getString("noncestr"));
                                result.put("timeStamp", data.getString("timestamp"));
                                result.put("package", data.getString("package"));
                                result.put("sign", data.getString("sign"));
                                context.sendPayReq(result);
                                break;
                            case 11:
                                // For Alipay the data string is passed unchanged as the order
                                // info.
                                String orderInfo = obj.getString("data");
                                Log.e("orderinfo", orderInfo);
                                context.pay(orderInfo);
                                break;
                        }
                    } else {
                        Toast.makeText(PayActivity.this, errmsg, Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network failures are only logged; the screen stays as it was.
                Log.i("aa", "post请求失败" + volleyError.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("action", "payorder");
                map.put("token", MyApplication.token);
                JSONObject contentObj = new JSONObject();
                try {
                    contentObj.put("orderid", orderid);
                    contentObj.put("paytype", type);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The body has three form fields; for order 42 paid by Alipay, params is
                // {"orderid":42,"paytype":11}.
                map.put("params", contentObj.toString());
                return map;
            }
        };

        mStringRequest.setTag("getpay");

        MyApplication.queue.add(mStringRequest);
    }
}
