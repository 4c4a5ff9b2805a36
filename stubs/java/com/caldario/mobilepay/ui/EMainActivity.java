// Stand-in for the payment module's pay screen (com.caldario.mobilepay, a billing service that can't
// be had). It takes the order under "PAY_DETAIL" and answers at once through "pay_result":
// unpaid (1) unless a test's own call to setNextPayResult chose another answer for the next order.
package com.caldario.mobilepay.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.caldario.mobilepay.bean.PayDetail;

public class EMainActivity extends Activity {

    public static final int PAY_RESULT_PAID = 0;
    public static final int PAY_RESULT_UNPAID = 1;

    private static Integer nextPayResult;

    private static PayDetail lastPayDetail;

    /**
     * For tests only: the answer the next order gets. Used once, then back to unpaid.
     */
    public static synchronized void setNextPayResult(int payResult) {
        nextPayResult = payResult;
    }

    /**
     * The last order the stand-in was handed, or null.
     */
    public static synchronized PayDetail getLastPayDetail() {
        return lastPayDetail;
    }

    private static synchronized int takePayResult() {
        int result = nextPayResult == null ? PAY_RESULT_UNPAID : nextPayResult;
        nextPayResult = null;
        return result;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Object detail = getIntent().getSerializableExtra("PAY_DETAIL");
        synchronized (EMainActivity.class) {
            lastPayDetail = detail instanceof PayDetail ? (PayDetail) detail : null;
        }
        Intent data = new Intent();
        data.putExtra("pay_result", detail == null ? PAY_RESULT_UNPAID : takePayResult());
        setResult(RESULT_OK, data);
        finish();
    }
}
