/*
 * Builds web query strings in which each key and value is URL-encoded as UTF-8, and from them the
 * share address of a work result carrying the user, brand and work ids.
 */
package com.caldario.epaper.util;

import android.content.Context;

import com.caldario.epaper.application.EApplication;
import com.caldario.mobilelib.bean.UserInfoBase;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 网页地址的拼接与编码
 */
public class UrlBuilder {

    /**
     * URL 编码(UTF-8)
     */
    public static String encode(String text) {
        if (text == null) {
            return "";
        }
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }

    /**
     * 编码查询串 "k=v&k2=v2" 中的每个值
     */
    public static String encodeParams(String query) {
        if (query == null || query.length() == 0) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // Splits only on '&' and on the first '=' of each pair, and encodes the two sides
        // separately: "a=b c&&k=x=y" gives "a=b+c&k=x%3Dy", and the empty pair is skipped.
        for (String pair : query.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            int i = pair.indexOf('=');
            // A pair without '=' is encoded whole and stays a bare key.
            if (i < 0) {
                sb.append(encode(pair));
            } else {
                sb.append(encode(pair.substring(0, i))).append('=').append(encode(pair.substring(i + 1)));
            }
        }
        return sb.toString();
    }

    /**
     * 同 {@link #encodeParams(String)}
     */
    public static String buildUrl(String query) {
        return encodeParams(query);
    }

    /**
     * 作答结果的分享地址
     */
    public static String buildShareUrl(Context context, String homeUrl, String versionId, String parentVersionId,
            String doWorkId) {
        // With no logged-in user the id is 0; EApplication.loadState is sent as brandId.
        UserInfoBase user = EApplication.getInstance().getUserInfo();
        String query = "clientId=" + EpaperConstants.sSchemeHost + "&userId=" + (user == null ? 0 : user.getUserId())
                + "&brandId=" + EApplication.loadState + "&versionId=" + versionId + "&parentVersionId="
                + parentVersionId + "&doWorkId=" + doWorkId + "&pageType=2";
        // homeUrl is prefixed as given, so it must already end with its own '?' or '&'.
        return homeUrl + encodeParams(query);
    }
}
