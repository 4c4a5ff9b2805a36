/*
 * Checks whether trimmed text is an http, https or ftp address with a dotted host, an optional
 * port and a path without whitespace.
 */
package com.caldario.mobilelib.utils;

import java.util.regex.Pattern;

/**
 * 网址判断
 */
public class UrlUtils {

    private static final Pattern URL_PATTERN = Pattern.compile(
            "^(https?|ftp)://[\\w\\-]+(\\.[\\w\\-]+)*(:\\d+)?([/?#][^\\s]*)?$",
            Pattern.CASE_INSENSITIVE);

    /**
     * 是否为 http/https/ftp 网址
     */
    public static boolean isUrl(String text) {
        return text != null && URL_PATTERN.matcher(text.trim()).matches();
    }
}
