// Stand-in for the Alipay SDK's PayTask: no payment happens. pay() returns the field answer,
// which by default is the SDK's result string for a payment the user cancelled.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    /** What pay() answers. Only test code may set it to a paid "resultStatus={9000};..." string. */
    public static String answer = "resultStatus={6001};result={};memo={用户取消}";

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        return answer;
    }
}
