/*
 * Shared base for the app's Volley requests: it holds the current user's credentials in static
 * state, turns them into request parameters, and declares the callback, credential and XML-parser
 * types that subclasses use. getVerifyInfo returns the value stored by setVerifyInfo. Only when
 * none is stored does it fall back to the registered VerifyInfoListener, and that answer is not
 * stored. getVerifyParams flattens a VerifyInfo into an ordered map, which HttpHelper and
 * HttpRequest append to URLs.
 */
package com.caldario.libs.utils.volley;

import com.android.volley.Request;
import com.android.volley.Response;

import org.xml.sax.helpers.DefaultHandler;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 网络请求的基类: 保存当前用户的认证信息 (VerifyInfo), 定义回调接口。
 * 认证信息优先取 setVerifyInfo 设置的值, 没有时向 VerifyInfoListener 询问 (例如从本地存储读取)。
 */
public abstract class BaseRequest<T> extends Request<T> {

    /**
     * Static, so one credential set is shared by every request in the process; it is read and
     * written only through the synchronized static methods.
     */
    private static VerifyInfo verifyInfo;

    private static VerifyInfoListener verifyInfoListener;

    public BaseRequest(int method, String url, Response.ErrorListener listener) {
        super(method, url, listener);
    }

    public static synchronized void setVerifyInfo(VerifyInfo info) {
        verifyInfo = info;
    }

    public static synchronized VerifyInfo getVerifyInfo() {
        // The listener's answer is returned but not cached, so the listener is asked again on
        // every call until setVerifyInfo stores a value. Passing null to setVerifyInfo turns this
        // fallback back on.
        if (verifyInfo == null && verifyInfoListener != null) {
            return verifyInfoListener.getVerifyInfo();
        }
        return verifyInfo;
    }

    public static synchronized void setVerifyInfoListener(VerifyInfoListener listener) {
        verifyInfoListener = listener;
    }

    /**
     * 认证参数 (clientId, accessToken, clientIp, oauthVersion, scope), 只包含有值的项。
     */
    static Map<String, String> getVerifyParams(VerifyInfo info) {
        // LinkedHashMap keeps insertion order, so the query lists clientId, accessToken, clientIp,
        // oauthVersion and scope in that order. A null info gives an empty map, which callers turn
        // into no parameters at all.
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (info != null) {
            putIfNotNull(params, "clientId", info.getClientId());
            putIfNotNull(params, "accessToken", info.getAccessToken());
            putIfNotNull(params, "clientIp", info.getClientIp());
            putIfNotNull(params, "oauthVersion", info.getOauthVersion());
            putIfNotNull(params, "scope", info.getScope());
        }
        return params;
    }

    /**
     * Only null is skipped; an empty string is still added and shows up as "key=" in the query.
     */
    private static void putIfNotNull(Map<String, String> params, String key, String value) {
        if (value != null) {
            params.put(key, value);
        }
    }

    /**
     * 请求结果回调, 在主线程调用。各方法默认不做任何事, 按返回的数据类型覆盖需要的方法:
     * JSON 信封 (类型 2) -> success(data, ret, errcode, msg); XML (类型 4) -> success(XmlHandler);
     * 其它 -> success(String 原文)。无法解析时 -> error(code, msg)。
     */
    public static abstract class ResponseCallback {

        /**
         * When HttpRequest delivers here, a ret or errcode missing from the envelope arrives as 0,
         * so a zero does not prove the server sent one.
         */
        public void success(Object data, int ret, int errcode, String msg) {
        }

        public void success(String content) {
        }

        public void success(XmlHandler handler) {
        }

        /**
         * HttpRequest passes -1 as errorType when it cannot parse the body; network failures go to
         * Volley's ErrorListener instead of this method.
         */
        public void error(int errorType, String msg) {
        }
    }

    /**
     * 用户的认证信息。
     */
    public static class VerifyInfo implements Serializable {

        /**
         * A fixed serial version stops the default computed one from changing when the class
         * changes, which would break reading saved instances.
         */
        private static final long serialVersionUID = 1L;

        private String clientId;
        private String clientIp;
        private String oauthVersion;
        private String scope;
        private String accessToken;
        /**
         * refreshToken, expiresIn, tokenType, openId and termType are stored, but getVerifyParams
         * never sends them; only five fields reach requests.
         */
        private String refreshToken;
        private String expiresIn;
        private String tokenType;
        private String openId;
        private int termType;

        public String getClientId() {
            return clientId;
        }

        public void setClientId(String clientId) {
            this.clientId = clientId;
        }

        public String getClientIp() {
            return clientIp;
        }

        public void setClientIp(String clientIp) {
            this.clientIp = clientIp;
        }

        public String getOauthVersion() {
            return oauthVersion;
        }

        public void setOauthVersion(String oauthVersion) {
            this.oauthVersion = oauthVersion;
        }

        public String getScope() {
            return scope;
        }

        public void setScope(String scope) {
            this.scope = scope;
        }

        public String getAccessToken() {
            return accessToken;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public String getRefreshToken() {
            return refreshToken;
        }

        public void setRefreshToken(String refreshToken) {
            this.refreshToken = refreshToken;
        }

        public String getExpiresIn() {
            return expiresIn;
        }

        public void setExpiresIn(String expiresIn) {
            this.expiresIn = expiresIn;
        }

        public String getTokenType() {
            return tokenType;
        }

        public void setTokenType(String tokenType) {
            this.tokenType = tokenType;
        }

        public String getOpenId() {
            return openId;
        }

        public void setOpenId(String openId) {
            this.openId = openId;
        }

        public int getTermType() {
            return termType;
        }

        public void setTermType(int termType) {
            this.termType = termType;
        }

        /**
         * accessToken, refreshToken and openId are left out of this string.
         */
        @Override
        public String toString() {
            return "VerifyInfo{clientId=" + clientId + ", clientIp=" + clientIp + ", oauthVersion=" + oauthVersion
                    + ", scope=" + scope + ", tokenType=" + tokenType + ", expiresIn=" + expiresIn + "}";
        }
    }

    /**
     * 没有设置认证信息时, 由它提供 (例如从本地存储读取)。
     */
    public interface VerifyInfoListener {
        /**
         * Called while holding BaseRequest's class lock from getVerifyInfo, so an implementation
         * that blocks holds up every other credential read and write.
         */
        VerifyInfo getVerifyInfo();
    }

    /**
     * XML 返回数据的 SAX 解析器基类; 解析结果由子类保存。
     */
    public static class XmlHandler extends DefaultHandler {
    }
}
