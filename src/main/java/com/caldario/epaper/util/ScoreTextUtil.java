/*
 * Turns a score string into display text.
 */
package com.caldario.epaper.util;

import java.math.BigDecimal;

/**
 * 分数的显示文字
 */
public class ScoreTextUtil {

    /**
     * 保留一位小数并去掉末尾的 0, 如 "85.50" 为 "85.5", "90.0" 为 "90"; 不是数字时原样返回
     */
    public static String formatScoreText(String score) {
        if (score == null) {
            return "0";
        }
        try {
            // Rounds half up to one place and then drops zeros: "85.55" gives 85.6, while "90.0"
            // gives 9E+1, which the next step resets to scale 0 as "90".
            BigDecimal d = new BigDecimal(score.trim()).setScale(1, BigDecimal.ROUND_HALF_UP).stripTrailingZeros();
            return d.scale() < 0 ? d.setScale(0).toPlainString() : d.toPlainString();
        } catch (NumberFormatException e) {
            return score;
        }
    }
}
