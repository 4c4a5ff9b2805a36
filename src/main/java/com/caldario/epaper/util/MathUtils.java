package com.caldario.epaper.util;

import java.math.BigDecimal;

/**
 * 数值计算
 */
public class MathUtils {

    /**
     * a / b, 四舍五入保留 scale 位小数; b 为 0 时为 0
     */
    public static double divide(double a, double b, int scale) {
        if (b == 0) {
            return 0;
        }
        return BigDecimal.valueOf(a).divide(BigDecimal.valueOf(b), scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}
