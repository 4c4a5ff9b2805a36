// Stand-in for the payment module's helpers (com.caldario.mobilepay, not available).
package com.caldario.mobilepay.util;

import java.math.BigDecimal;

public class PayUtil {

    /**
     * The amount as text with exactly the given number of decimals, rounded half up.
     */
    public static String radixPoint(float amount, int digits) {
        return new BigDecimal(Float.toString(amount)).setScale(digits, BigDecimal.ROUND_HALF_UP).toPlainString();
    }
}
