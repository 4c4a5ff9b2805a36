/*
 * Builds URL query strings. buildQuery encodes each key and value, skips null keys and joins the
 * pairs with '&'. concatUrl picks the right separator and appends that query to a base URL, and
 * getVerifyStr does the same for the credential parameters alone. encode works character by
 * character: letters, digits and a fixed set of punctuation pass through, and everything else
 * becomes UTF-8 percent escapes.
 */
package com.caldario.libs.utils.volley;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * URL 拼接工具。
 * 参数值按 URL 规则转义; 调用方已经转义过的值 (含 %XX 或 +) 保持原样, 不会被再次转义。
 */
public class HttpHelper {

    /**
     * 把参数拼到 url 后面: url 以 ? 或 & 结尾时直接追加, 已含 ? 时以 & 连接, 否则以 ? 开始。
     */
    public static String concatUrl(Map<String, String> params, String url) {
        // A null url counts as empty. The result is then just the query with no leading '?', since
        // appendSeparator adds nothing to an empty builder.
        StringBuilder sb = new StringBuilder(url == null ? "" : url);
        String query = buildQuery(params);
        // With no usable parameters (a null or empty map, or only null keys) the url comes back
        // unchanged, with no stray '?'.
        if (query.length() == 0) {
            return sb.toString();
        }
        appendSeparator(sb);
        sb.append(query);
        return sb.toString();
    }

    /**
     * 认证参数的查询串, 以 ? 开头, 例如 "?clientId=..&accessToken=..";
     * 没有认证信息时返回空串。
     */
    public static String getVerifyStr(BaseRequest.VerifyInfo verifyInfo) {
        String query = buildQuery(BaseRequest.getVerifyParams(verifyInfo));
        return query.length() == 0 ? "" : "?" + query;
    }

    static void appendSeparator(StringBuilder sb) {
        int len = sb.length();
        if (len == 0) {
            return;
        }
        char last = sb.charAt(len - 1);
        if (last == '?' || last == '&') {
            return;
        }
        sb.append(sb.indexOf("?") >= 0 ? '&' : '?');
    }

    static String buildQuery(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Null keys are dropped. A null value is kept and encodes to an empty string, giving
            // "key=".
            if (entry.getKey() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(encode(entry.getKey())).append('=').append(encode(entry.getValue()));
        }
        return sb.toString();
    }

    /**
     * 转义一个参数值: 保留 URL 安全字符, 已有的 %XX 转义与 + 原样保留, 其余按 UTF-8 转为 %XX。
     */
    static String encode(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(value.length());
        int i = 0;
        while (i < value.length()) {
            char c = value.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || c == '-' || c == '_' || c == '.' || c == '~' || c == '*' || c == '+'
                    || c == '!' || c == '\'' || c == '(' || c == ')' || c == ',') {
                sb.append(c);
                i++;
            } else if (c == '%' && i + 2 < value.length() && isHex(value.charAt(i + 1))
                    && isHex(value.charAt(i + 2))) {
                // A '%' followed by two hex digits is copied as one unit, so input that is already
                // escaped is not escaped twice. A lone '%', as in "50%", fails this test and
                // becomes "%25".
                sb.append(value, i, i + 3);
                i += 3;
            } else {
                // Reads a whole code point, so a surrogate pair is encoded as its four UTF-8 bytes
                // rather than as two broken halves. For example, 'é' becomes "%C3%A9".
                int cp = value.codePointAt(i);
                int n = Character.charCount(cp);
                try {
                    for (byte b : value.substring(i, i + n).getBytes("UTF-8")) {
                        // The masks drop the byte's sign extension, so each nibble is 0 to 15 and
                        // forDigit gives a single hex digit, which is then upper-cased.
                        sb.append('%').append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xF, 16)))
                                .append(Character.toUpperCase(Character.forDigit(b & 0xF, 16)));
                    }
                } catch (UnsupportedEncodingException e) {
                    // Every Java platform must support UTF-8, so this branch is not expected to
                    // run.
                    throw new IllegalStateException(e);
                }
                i += n;
            }
        }
        return sb.toString();
    }

    private static boolean isHex(char c) {
        return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F');
    }
}
