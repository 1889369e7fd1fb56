// Stand-in for the UnionPay SDK (a billing service, not rebuilt): startPay opens the stand-in pay
// screen, which answers the caller's onActivityResult with "pay_result" ANSWER: "cancel", unless a
// test's own call changes it.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

import com.unionpay.uppay.PayActivity;

public class UPPayAssistEx {
    public static final int REQUEST_CODE = 10;
    /** "success", "fail" or "cancel"; only a test sets another than "cancel". */
    public static String ANSWER = "cancel";

    public static int startPay(Activity activity, String spId, String sysProvider, String orderInfo, String mode) {
        Intent intent = new Intent(activity, PayActivity.class);
        intent.putExtra("tn", orderInfo).putExtra("mode", mode);
        activity.startActivityForResult(intent, REQUEST_CODE);
        return 0;
    }
}
