/*
 * Volley request that routes, signs and decodes the app's API calls. The constructors that take a
 * parameter map work out the URL from the two routing entries and remove those entries. The
 * remaining entries go in the query string for GET or the form body otherwise, and credentials,
 * when requested, always go in the query string. On Volley's worker thread, parseNetworkResponse
 * decodes the body by the configured data type into a private Result. deliverResponse then passes
 * that Result on the main thread to exactly one ResponseCallback method. The type, class and
 * handler setters are read during parsing, so they need to be set before the request is queued.
 */
package com.caldario.libs.utils.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.caldario.libs.utils.CWLog;
import com.caldario.mobilelib.utils.UpgradeUrls;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.xml.sax.InputSource;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

/**
 * 应用的 Volley 请求。
 * <p>
 * 路由: 参数 REQUEST_MODULES 是用 {@link #registAction} 注册过的接口类名, REQUEST_ACTION 是接口的
 * 完整地址或名称, 由该接口类的 getActionUrl 换成地址。其余参数发给服务器; 需要认证时再加上
 * 当前 VerifyInfo 的认证参数 (clientId, accessToken, ...)。GET 时全部放在查询串中; POST 时认证
 * 参数在查询串中, 其余参数在表单体中。
 * <p>
 * 返回数据类型 (setResponseDataType): 2 = JSON 信封 {"ret","errcode","msg","data"}, data 按
 * setResponseClazz / setResponseType 用 Gson 解析, 交给 success(data, ret, errcode, msg), 由调用方
 * 判断 ret==0 && errcode==0; 4 = XML, 由 setXmlHandler 的解析器解析, 交给 success(XmlHandler);
 * 其它 = 原文, 交给 success(String)。无法解析时调用 error(code, msg)。网络错误交给 ErrorListener。
 */
public class HttpRequest extends BaseRequest<Object> {

    private static final String REQUEST_MODULES = "REQUEST_MODULES";

    private static final String REQUEST_ACTION = "REQUEST_ACTION";

    /** 返回数据类型: 原文 */
    private static final int DATA_TYPE_STRING = 1;

    /** 返回数据类型: JSON 信封 */
    private static final int DATA_TYPE_JSON = 2;

    /** 返回数据类型: XML */
    private static final int DATA_TYPE_XML = 4;

    /** error() 的类型: 返回内容无法解析 */
    private static final int ERROR_PARSE = -1;

    /**
     * A 15-second timeout, used with zero retries in init.
     */
    private static final int DEFAULT_TIMEOUT_MS = 15000;

    /**
     * Maps a module class name to its UpgradeUrls. It is filled by registAction and lazily by
     * resolveActionUrl, and guarded by synchronizing on the map itself.
     */
    private static final Map<String, UpgradeUrls> ACTIONS = new HashMap<String, UpgradeUrls>();

    /**
     * One Gson instance is shared across requests; Gson instances can be used from several threads
     * at once.
     */
    private static final Gson GSON = new Gson();

    /**
     * Holds the parameters without the routing keys; getParams and getBody both read it. For the
     * URL-only constructor it stays empty.
     */
    private final Map<String, String> params;

    private final ResponseCallback callback;

    private int responseDataType = DATA_TYPE_STRING;

    private Class<?> responseClazz;

    private Type responseType;

    private XmlHandler xmlHandler;

    /**
     * Takes a ready URL: no routing, no credentials added and no parameters, so getBody returns
     * null.
     */
    public HttpRequest(String url, Response.ErrorListener errorListener, ResponseCallback callback) {
        super(Method.GET, url, errorListener);
        this.params = new LinkedHashMap<String, String>();
        this.callback = callback;
        init();
    }

    public HttpRequest(Map<String, String> params, Response.ErrorListener errorListener,
                       ResponseCallback callback) {
        this(true, Method.GET, params, errorListener, callback);
    }

    public HttpRequest(int method, Map<String, String> params, Response.ErrorListener errorListener,
                       ResponseCallback callback) {
        this(true, method, params, errorListener, callback);
    }

    /**
     * Uses GET, and adds credentials only when needVerify is true.
     */
    public HttpRequest(boolean needVerify, Map<String, String> params, Response.ErrorListener errorListener,
                       ResponseCallback callback) {
        this(needVerify, Method.GET, params, errorListener, callback);
    }

    /**
     * @param needVerify 是否附加当前用户的认证参数
     * @param method     Request.Method.GET / POST ...
     */
    public HttpRequest(boolean needVerify, int method, Map<String, String> params,
                       Response.ErrorListener errorListener, ResponseCallback callback) {
        // The URL is built inside the super call, before any field is set, so buildUrl and
        // everything it calls must stay static. Credentials are read here, so a later
        // setVerifyInfo does not change a request that already exists.
        super(method, buildUrl(needVerify, method, params), errorListener);
        this.params = serverParams(params);
        this.callback = callback;
        init();
    }

    private void init() {
        setShouldCache(false);
        // With zero retries, a timed-out request is reported once to the ErrorListener and not
        // sent again.
        setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    /**
     * 注册一个接口类 (REQUEST_MODULES 的值为它的类名)。
     */
    public static void registAction(String className, UpgradeUrls action) {
        synchronized (ACTIONS) {
            ACTIONS.put(className, action);
        }
    }

    /**
     * 按 REQUEST_MODULES / REQUEST_ACTION 求出接口地址。未注册的模块类若是 UpgradeUrls 的子类,
     * 创建一个实例并注册。
     */
    static String resolveActionUrl(Map<String, String> params) {
        if (params == null) {
            return null;
        }
        String module = params.get(REQUEST_MODULES);
        String action = params.get(REQUEST_ACTION);
        UpgradeUrls urls = null;
        if (module != null) {
            synchronized (ACTIONS) {
                urls = ACTIONS.get(module);
                if (urls == null) {
                    try {
                        // An unknown module name is loaded by reflection and needs an accessible
                        // no-argument constructor. A class that is not an UpgradeUrls is not
                        // stored, so it is looked up again on the next call. Any exception is only
                        // logged, and routing falls back to the raw action.
                        Class<?> cls = Class.forName(module);
                        if (UpgradeUrls.class.isAssignableFrom(cls)) {
                            urls = (UpgradeUrls) cls.newInstance();
                            ACTIONS.put(module, urls);
                        }
                    } catch (Exception e) {
                        CWLog.e("HttpRequest", "unknown REQUEST_MODULES " + module + ": " + e);
                    }
                }
            }
        }
        String url = urls == null ? action : urls.getActionUrl(action);
        return url == null ? action : url;
    }

    private static String buildUrl(boolean needVerify, int method, Map<String, String> params) {
        String url = resolveActionUrl(params);
        Map<String, String> query = new LinkedHashMap<String, String>();
        // Only GET puts the server parameters in the URL; for other methods they stay out of it
        // and travel in the body through getBody.
        if (method == Method.GET) {
            query.putAll(serverParams(params));
        }
        // Credentials are added last, and putAll overwrites. So on GET, a server parameter named
        // clientId or accessToken is replaced by the credential value when needVerify is true.
        if (needVerify) {
            query.putAll(getVerifyParams(getVerifyInfo()));
        }
        return HttpHelper.concatUrl(query, url);
    }

    /**
     * Copies entries in their original order and drops only the two routing keys; a null map gives
     * an empty one.
     */
    private static Map<String, String> serverParams(Map<String, String> params) {
        Map<String, String> result = new LinkedHashMap<String, String>();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (!REQUEST_MODULES.equals(entry.getKey()) && !REQUEST_ACTION.equals(entry.getKey())) {
                    result.put(entry.getKey(), entry.getValue());
                }
            }
        }
        return result;
    }

    public void setResponseDataType(int responseDataType) {
        this.responseDataType = responseDataType;
    }

    public void setResponseClazz(Class<?> responseClazz) {
        this.responseClazz = responseClazz;
    }

    public void setResponseType(Type responseType) {
        this.responseType = responseType;
    }

    public void setXmlHandler(XmlHandler xmlHandler) {
        this.xmlHandler = xmlHandler;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // An empty map returns null, so no body is written. Otherwise the body uses the same
        // "k=v&k=v" encoding as the query string, turned into bytes with Volley's params charset.
        if (params == null || params.isEmpty()) {
            return null;
        }
        try {
            return HttpHelper.buildQuery(params).getBytes(getParamsEncoding());
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected Response<Object> parseNetworkResponse(NetworkResponse response) {
        String text;
        try {
            // Decodes with the charset named in Content-Type, or UTF-8 by default. If that name is
            // unknown, the platform default charset is used instead.
            text = new String(response.data, charsetOf(response.headers));
        } catch (UnsupportedEncodingException e) {
            text = new String(response.data);
        }
        Result result;
        switch (responseDataType) {
            case DATA_TYPE_JSON:
                result = parseJson(text);
                break;
            case DATA_TYPE_XML:
                result = parseXml(text);
                break;
            // Any other data type, including 1 and values not defined here, delivers the raw text.
            default:
                result = new Result();
                result.text = text;
                break;
        }
        // Always reports success to Volley, with no cache entry. Parse failures travel inside
        // Result and reach callback.error, not the ErrorListener.
        return Response.<Object>success(result, null);
    }

    /**
     * Content-Type 中的 charset, 没有时为 UTF-8。
     */
    private static String charsetOf(Map<String, String> headers) {
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if ("Content-Type".equalsIgnoreCase(header.getKey()) && header.getValue() != null) {
                    for (String part : header.getValue().split(";")) {
                        // Example: "text/html; charset=\"ISO-8859-1\"" splits into "text/html" and
                        // " charset=\"ISO-8859-1\"". Trimming and removing the quotes gives
                        // ISO-8859-1; the first charset found is used.
                        String[] pair = part.trim().split("=", 2);
                        if (pair.length == 2 && "charset".equalsIgnoreCase(pair[0].trim())) {
                            return pair[1].trim().replace("\"", "");
                        }
                    }
                }
            }
        }
        return "UTF-8";
    }

    private Result parseJson(String text) {
        Result result = new Result();
        JsonObject envelope;
        try {
            JsonElement root = JsonParser.parseString(text);
            if (!root.isJsonObject()) {
                return result.fail("返回数据不是 JSON 对象");
            }
            envelope = root.getAsJsonObject();
        } catch (RuntimeException e) {
            return result.fail("返回数据不是 JSON: " + e.getMessage());
        }
        // An object with neither ret nor errcode is not treated as an envelope. Either one is
        // enough, and the missing one becomes 0: {"ret":0,"data":1} gives ret 0 and errcode 0.
        if (!envelope.has("ret") && !envelope.has("errcode")) {
            return result.fail("返回数据缺少 ret/errcode");
        }
        try {
            // getAsInt accepts numbers and numeric strings such as "5". It throws for text like
            // "abc" or for objects, which ends as a parse error.
            result.ret = intOf(envelope, "ret");
            result.errcode = intOf(envelope, "errcode");
        } catch (RuntimeException e) {
            return result.fail("ret/errcode 不是数字");
        }
        // Uses "message" when "msg" is absent; if neither key exists, msg is null.
        result.msg = stringOf(envelope, envelope.has("msg") ? "msg" : "message");
        JsonElement data = envelope.get("data");
        try {
            result.data = convert(data);
        } catch (RuntimeException e) {
            // Unreadable data counts as an error only when the envelope reports success. For a
            // failed call, the codes and message are still delivered, with null data.
            if (result.ret == 0 && result.errcode == 0) {
                return result.fail("data 解析失败: " + e.getMessage());
            }
            // 失败的返回不必带有可解析的 data
            result.data = null;
        }
        result.envelope = true;
        return result;
    }

    private Object convert(JsonElement data) {
        // Order of choice: responseType first, then responseClazz unless it is String, then the
        // raw form. In the raw form a primitive becomes its string value (42 gives "42") and
        // anything else becomes its JSON text.
        if (data == null || data.isJsonNull()) {
            return null;
        }
        if (responseType != null) {
            return GSON.fromJson(data, responseType);
        }
        if (responseClazz != null && responseClazz != String.class) {
            return GSON.fromJson(data, responseClazz);
        }
        if (data.isJsonPrimitive()) {
            return data.getAsString();
        }
        return data.toString();
    }

    private static int intOf(JsonObject obj, String key) {
        JsonElement e = obj.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    private static String stringOf(JsonObject obj, String key) {
        JsonElement e = obj.get(key);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private Result parseXml(String text) {
        Result result = new Result();
        if (xmlHandler == null) {
            return result.fail("没有设置 XmlHandler");
        }
        try {
            // A new SAX parser is made for each response. The handler set by setXmlHandler
            // receives the events and, holding whatever it collected, is what success(XmlHandler)
            // gets.
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.newSAXParser().parse(new InputSource(new StringReader(text)), xmlHandler);
        } catch (Exception e) {
            return result.fail("XML 解析失败: " + e.getMessage());
        }
        result.handler = xmlHandler;
        return result;
    }

    @Override
    protected void deliverResponse(Object response) {
        // A null callback drops the result without notice.
        if (callback == null) {
            return;
        }
        // The cast holds because parseNetworkResponse always returns a Result. The checks run in a
        // fixed order: a parse error first, then an envelope, then an XML handler, else the text.
        Result result = (Result) response;
        if (result.errorMsg != null) {
            callback.error(result.errorType, result.errorMsg);
        } else if (result.envelope) {
            callback.success(result.data, result.ret, result.errcode, result.msg);
        } else if (result.handler != null) {
            callback.success(result.handler);
        } else {
            callback.success(result.text);
        }
    }

    /**
     * 在后台线程解析出的结果, 在主线程交给回调。
     */
    private static class Result {
        /**
         * Set only after a JSON envelope has been read fully; it selects success(data, ret,
         * errcode, msg).
         */
        boolean envelope;
        Object data;
        int ret;
        int errcode;
        String msg;
        String text;
        XmlHandler handler;
        int errorType;
        String errorMsg;

        /**
         * Returning this lets each parse method end with a single "return result.fail(...)".
         */
        Result fail(String message) {
            errorType = ERROR_PARSE;
            errorMsg = message;
            return this;
        }
    }
}
