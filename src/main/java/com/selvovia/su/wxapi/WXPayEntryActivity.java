/*
 * Shows a payment result screen and handles payment responses from the WeChat SDK. onCreate sets
 * the screen from the launching intent's "result" extra, then passes the intent to the SDK, which
 * may call back onResp. onResp turns the response into a message whose what field selects the
 * screen state in the handler built by init. onNewIntent repeats the SDK handling for intents
 * delivered to a running instance.
 */
package com.selvovia.su.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.selvovia.su.MyActivity;
import com.selvovia.su.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends MyActivity implements
		IWXAPIEventHandler {

	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

	TextView pay_result_text;
	ImageView pay_result_img;

	Handler handler;

	Intent i;

	private IWXAPI api;

	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
		i = getIntent();
		// Must run before the result branch, which writes to the views that init looks up.
		init();

		// A missing extra defaults to 0, so it shows failure like any value other than 9000.
		if(i.getIntExtra("result", 0)==9000){
			pay_result_img.setImageResource(R.drawable.pay_ok);
			pay_result_text.setText("支付成功");
			pay_result_text.setTextColor(getResources().getColor(R.color.hupo));
		}else{
			pay_result_img.setImageResource(R.drawable.pay_fail);
			pay_result_text.setText("支付失败");
			pay_result_text.setTextColor(getResources().getColor(R.color.zi_hui));
		}

		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");

		// Runs after init, so the handler exists if onResp is invoked.
		api.handleIntent(getIntent(), this);
	}

	private void init() {
		pay_result_text = (TextView) findViewById(R.id.pay_result_text);
		pay_result_img = (ImageView) findViewById(R.id.pay_result_img);

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Codes other than -1, 0 and -2 match no case and leave the display unchanged.
				switch (msg.what) {
				case -1:
					pay_result_img.setImageResource(R.drawable.pay_fail);
					pay_result_text.setText("支付失败");
					pay_result_text.setTextColor(getResources().getColor(R.color.zi_hui));
					break;
				case 0:
					pay_result_img.setImageResource(R.drawable.pay_ok);
					pay_result_text.setText("支付成功");
					pay_result_text.setTextColor(getResources().getColor(R.color.hupo));
					break;
				case -2:
					pay_result_img.setImageResource(R.drawable.pay_fail);
					pay_result_text.setText("取消支付");
					pay_result_text.setTextColor(getResources().getColor(R.color.zi_hui));
					break;
				}
			}
		};
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Message msg = handler.obtainMessage();
		// This default applies to non-payment responses, which are shown as failure.
		msg.what = -1;
		Log.e("resp", resp.getType() + "   " + resp.errCode + "   "
				+ resp.errStr);
		// 5 is the pay response type
		if (resp.getType() == 5) {
			// An errCode of 0 shows success, and -2 shows cancelled.
			msg.what = resp.errCode;
		}
		handler.sendMessage(msg);
	}
}
