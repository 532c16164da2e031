/*
 * Shows parcel tracking for a courier type and tracking number, passed as the "type" and "postid"
 * extras, by loading a public tracking page with both values in the query. When postid is the text
 * "null", a dialog reports that the logistics information has expired, and its button closes the
 * screen.
 */
package com.selvovia.su.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selvovia.su.MyActivity;
import com.selvovia.su.R;

public class LogisticsQueryActivity extends MyActivity{
    Intent i;
    WebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logistics);
        i=getIntent();
        String type=i.getStringExtra("type");
        String postid=i.getStringExtra("postid");
        Log.e("logistics",type+"+"+postid);
        // Compared as text, so only the literal string "null" takes this branch.
        if(postid.equals("null")){
            AlertDialog.Builder b=new AlertDialog.Builder(this,AlertDialog.THEME_HOLO_LIGHT);
            b.setMessage("物流信息超时，无法查看");
            b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    finish();
                }
            });
            b.show();
        }else{
            String url="http://m.kuaidi100.com/index_all.html?type="+type+"&postid="+postid;
            webView=(WebView)findViewById(R.id.logistics);
            // Scripts on the tracking page are allowed to run, and network images are allowed to
            // load.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setBlockNetworkImage(false);
            webView.loadUrl(url);
            // Every followed link is loaded in this same WebView, and returning true stops it from
            // opening elsewhere.
            webView.setWebViewClient(new WebViewClient(){
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Log.e("load","11");
                    view.loadUrl( url );
                    return true;
                }
            });
        }

    }
}
