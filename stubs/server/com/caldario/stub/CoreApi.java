// Stand-in backend endpoints of the core app: login tokens, token refresh, user info, service state, class list,
// and the upload target of the app's OssUploader.
package com.caldario.stub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class CoreApi {

    /** The app's client id and the secret it derives its publicKey from (EpaperConstants.sSchemeHost/sBaseTitle). */
    static final String CLIENT_ID = "epaper_android";
    static final String CLIENT_SECRET = "CLIENT_SECRET_PLACEHOLDER";

    /** Files uploaded through /oss/ (object key -> bytes). */
    static final Map<String, byte[]> UPLOADS = new ConcurrentHashMap<>();

    /** The next n uploads fail with HTTP 500 (set by tests). */
    static int failingUploads;

    /** Makes the next n uploads fail. */
    public static synchronized void failNextUploads(int n) {
        failingUploads = n;
    }

    /** Error logs the app reported (ACTION_ADD_FEEDBACK_LOG), oldest first. */
    static final List<Map<String, String>> FEEDBACK_LOGS = java.util.Collections.synchronizedList(new ArrayList<>());

    static void register(final BackendServer s) {
        s.handle("/v5/user/get_user_token", p -> {
            checkClient(p);
            String name = BackendServer.require(p, "userName");
            // the app URL-encodes the password itself and the request layer keeps those escapes: one decoding
            String pwd = BackendServer.require(p, "passWord");
            BackendServer.Account a = s.findAccount(name);
            if (a == null || !pwd.equals(a.password)) {
                throw new BackendServer.ApiError(BackendServer.ERR_LOGIN, "用户名或密码错误");
            }
            return loginInfo(a, s.issueToken(a.userId));
        });

        s.handle("/v5/user/update_user_token", p -> {
            checkClient(p);
            String refresh = BackendServer.require(p, "refreshToken");
            String publicKey = BackendServer.require(p, "publicKey");
            if (!publicKey.equals(publicKey(CLIENT_SECRET))) {
                throw new BackendServer.ApiError(BackendServer.ERR_PARAM, "publicKey错误");
            }
            Map<String, String> signed = new TreeMap<>();
            signed.put("refreshToken", refresh);
            signed.put("publicKey", publicKey);
            signed.put("clientId", p.get("clientId"));
            if (!sign(signed).equals(p.get("sign"))) {
                throw new BackendServer.ApiError(BackendServer.ERR_PARAM, "签名错误");
            }
            BackendServer.Token t = s.refresh(refresh);
            if (t == null) {
                throw new BackendServer.ApiError(BackendServer.ERR_TOKEN, "登录已过期，请重新登录");
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("accessToken", t.accessToken);
            m.put("refreshToken", t.refreshToken);
            m.put("expiresIn", String.valueOf(t.expiresIn));
            m.put("userId", String.valueOf(t.userId));
            return m;
        });

        s.handle("/v5/user/get_user_info_base", p -> {
            BackendServer.Account me = s.authUser(p);
            String uid = p.get("userId");
            BackendServer.Account a = uid == null || uid.isEmpty() ? me : s.account(parseLong(uid));
            if (a == null) {
                throw new BackendServer.ApiError(BackendServer.ERR_PARAM, "用户不存在");
            }
            return userInfo(a);
        });

        s.handle("/v5/service/v2/get_service_state", p -> {
            s.authUser(p);
            BackendServer.require(p, "brandId");
            int serviceTypeId = BackendServer.optInt(p, "serviceTypeId", 0);
            List<Map<String, Object>> out = new ArrayList<>();
            for (String id : BackendServer.require(p, "uIds").split(",")) {
                BackendServer.Account a = s.account(parseLong(id.trim()));
                if (a == null) {
                    continue;
                }
                List<Map<String, Object>> services = new ArrayList<>();
                for (Map<String, Object> sd : a.services) {
                    Object type = sd.get("serviceType");
                    if (serviceTypeId == 0 || (type instanceof Number && ((Number) type).intValue() == serviceTypeId)) {
                        services.add(sd);
                    }
                }
                Map<String, Object> info = new LinkedHashMap<>();
                info.put("userId", a.userId);
                info.put("service", services);
                out.add(info);
            }
            return out;
        });

        s.handle("/v5/class/get_class_list", p -> {
            BackendServer.Account a = s.authUser(p);
            BackendServer.require(p, "brandId");
            return a.classes;
        });

        // ErrorReporter: a JSON body {brandId, appVersion, phoneVersion, osVersion, netWorkType, errorType, logDesc,
        // remark, clientId, accessToken, client_id}, kept in FEEDBACK_LOGS.
        s.handle("/v5/log/add_feedback_log", p -> {
            Map<String, String> body = new TreeMap<>(p);
            String raw = p.get(BackendServer.BODY);
            if (raw != null) {
                Map<String, Object> json = BackendServer.GSON.fromJson(raw,
                        new com.google.gson.reflect.TypeToken<Map<String, Object>>() {
                        }.getType());
                for (Map.Entry<String, Object> e : json.entrySet()) {
                    body.put(e.getKey(), e.getValue() == null ? null : String.valueOf(e.getValue()));
                }
            }
            BackendServer.Account a = s.authUser(body);
            BackendServer.require(body, "logDesc");
            body.put("userId", String.valueOf(a.userId));
            body.remove(BackendServer.BODY);
            FEEDBACK_LOGS.add(body);
            return FEEDBACK_LOGS.size();
        });

        // OssUploader: PUT/POST the file's bytes to /oss/<objectKey>; GET /oss/<objectKey> gives them back.
        s.handleRaw("/oss/", (ex, p) -> {
            String key = ex.getRequestURI().getPath().substring("/oss/".length());
            String method = ex.getRequestMethod();
            if ("GET".equals(method)) {
                byte[] b = UPLOADS.get(key);
                if (b == null) {
                    BackendServer.send(ex, 404, "text/plain", "no such object".getBytes("UTF-8"));
                } else {
                    BackendServer.send(ex, 200, "application/octet-stream", b);
                }
                return;
            }
            s.authUser(p);
            byte[] body = BackendServer.body(ex);
            synchronized (CoreApi.class) {
                if (failingUploads > 0) {
                    failingUploads--;
                    BackendServer.send(ex, 500, "text/plain", "upload failed".getBytes("UTF-8"));
                    return;
                }
            }
            if (key.isEmpty() || body.length == 0) {
                BackendServer.send(ex, 400, "text/plain", "empty upload".getBytes("UTF-8"));
                return;
            }
            UPLOADS.put(key, body);
            Map<String, Object> env = new LinkedHashMap<>();
            env.put("ret", 0);
            env.put("errcode", 0);
            env.put("msg", "ok");
            env.put("data", s.host() + "/oss/" + key);
            BackendServer.send(ex, 200, "application/json; charset=utf-8",
                    BackendServer.GSON.toJson(env).getBytes("UTF-8"));
        });
    }

    static void checkClient(Map<String, String> p) {
        if (!CLIENT_ID.equals(p.get("clientId"))) {
            throw new BackendServer.ApiError(BackendServer.ERR_PARAM, "clientId错误");
        }
    }

    /** The same derivation as the app's AppUtils.encryptPublicKey. */
    static String publicKey(String secret) {
        return BackendServer.md5(secret);
    }

    /** The same signature as the app's AppUtils.getSign: md5 of the sorted "k=v" pairs joined by '&'. */
    static String sign(Map<String, String> sorted) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(sorted).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return BackendServer.md5(sb.toString());
    }

    static Map<String, Object> loginInfo(BackendServer.Account a, BackendServer.Token t) {
        Map<String, Object> m = userInfo(a);
        m.put("userId", String.valueOf(a.userId));
        m.put("accessToken", t.accessToken);
        m.put("refreshToken", t.refreshToken);
        m.put("expiresIn", String.valueOf(t.expiresIn));
        return m;
    }

    static Map<String, Object> userInfo(BackendServer.Account a) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("userId", a.userId);
        m.put("userName", a.userName);
        m.put("realName", a.realName);
        m.put("nickName", a.nickName);
        m.put("avatar", a.avatar);
        m.put("mobile", a.mobile);
        m.put("sex", a.sex);
        m.put("userRole", a.userRole);
        m.put("schoolId", a.schoolId);
        m.put("schoolName", a.schoolName);
        return m;
    }

    static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            throw new BackendServer.ApiError(BackendServer.ERR_PARAM, "参数错误");
        }
    }
}
