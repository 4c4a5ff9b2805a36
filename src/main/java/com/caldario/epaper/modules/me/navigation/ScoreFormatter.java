/*
 * Static helpers for score text and account input. Scores are rounded half-up with BigDecimal and
 * printed with no trailing zeros. Class lists get their display names filled in place. Phone,
 * password and verification-code strings are matched against fixed regular expressions. The only
 * state is the compiled patterns, so the methods can be called in any order.
 */
package com.caldario.epaper.modules.me.navigation;

import android.text.TextUtils;

import com.caldario.epaper.modules.me.bean.Clazz;

import java.math.BigDecimal;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 分数显示格式和账号输入校验。
 */
public class ScoreFormatter {

    /**
     * Eleven digits: a leading 1, then a digit from 3 to 9, then nine more digits.
     */
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    /**
     * Six to sixteen letters, digits or underscores. The caller's string is not trimmed, so a
     * space makes it fail.
     */
    private static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9_]{6,16}$");
    /**
     * Four to six digits, checked after trimming.
     */
    private static final Pattern VERIFY_CODE = Pattern.compile("^\\d{4,6}$");

    /**
     * 分数：整数不带小数，其余保留一位小数（四舍五入）。
     */
    public static String format(float score) {
        return formatScore(score, 1);
    }

    public static String formatScore(float score) {
        return formatScore(score, 1);
    }

    /**
     * 保留 digits 位小数（四舍五入），去掉末尾的 0；例如 85.0 → "85"，85.25 → "85.3"。
     */
    public static String formatScore(float score, int digits) {
        // BigDecimal has no NaN or infinity, and Float.toString would give "NaN" or "Infinity",
        // which the BigDecimal constructor rejects. So these cases return "0" first.
        if (Float.isNaN(score) || Float.isInfinite(score)) {
            return "0";
        }
        // Float.toString gives the shortest decimal form, so 0.1f rounds from "0.1" and not from
        // its longer binary expansion. For example, 85.25f becomes "85.25" and then 85.3 with
        // HALF_UP.
        BigDecimal value = new BigDecimal(Float.toString(score)).setScale(digits, BigDecimal.ROUND_HALF_UP);
        value = value.stripTrailingZeros();
        // stripTrailingZeros turns 100.0 into 1E+2, whose scale is -2. Resetting the scale to 0
        // makes toPlainString print "100".
        if (value.scale() < 0) {
            value = value.setScale(0);
        }
        return value.toPlainString();
    }

    /**
     * 班级显示名：没有班级全称的用班级名补上。
     */
    public static void format(List<Clazz> classes) {
        if (classes == null) {
            return;
        }
        for (Clazz clazz : classes) {
            // Changes each list entry in place and skips null entries. A class name that is
            // already non-empty is kept.
            if (clazz != null && TextUtils.isEmpty(clazz.getClassName())) {
                clazz.setClassName(clazz.getName());
            }
        }
    }

    public static boolean isValidPassword(String password) {
        // A null password is invalid and is not passed to the matcher.
        return password != null && PASSWORD.matcher(password).matches();
    }

    public static boolean isValidPhoneNumber(String phone) {
        // Surrounding whitespace is ignored, so " 13800000000 " passes.
        return phone != null && PHONE.matcher(phone.trim()).matches();
    }

    public static boolean isPhoneNumber(String account) {
        return isValidPhoneNumber(account);
    }

    public static boolean isValidVerifyCode(String code) {
        return code != null && VERIFY_CODE.matcher(code.trim()).matches();
    }

    /**
     * 以手机号注册的用户：账号本身是手机号。
     */
    public static boolean isMobileUser(String userId) {
        return isValidPhoneNumber(userId);
    }

    public static boolean isMobile(String userId) {
        return isMobileUser(userId);
    }
}
