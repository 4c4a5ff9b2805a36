package com.caldario.epaper.util;

import java.math.BigDecimal;

/**
 * 数字格式
 */
public class NumberFormatUtils {

    /**
     * 四舍五入保留 scale 位小数, 如 format(85.5, 2) 为 "85.50"
     */
    public static String format(double value, int scale) {
        return new BigDecimal(String.valueOf(value)).setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString();
    }
}
