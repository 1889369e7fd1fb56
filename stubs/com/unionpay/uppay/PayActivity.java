// Stand-in for the UnionPay SDK's pay screen (a billing service, not rebuilt): it answers at once
// with "pay_result" = UPPayAssistEx.ANSWER ("cancel": unpaid).
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unionpay.UPPayAssistEx;

public class PayActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("pay_result", UPPayAssistEx.ANSWER));
        finish();
    }
}
