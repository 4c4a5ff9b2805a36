// Stand-in for the app's backend: a small HTTP server on loopback serving the URLs the app calls
// (UpgradeUrls.HOST + path). It keeps real state in memory, seeded from stubs/data/*.json.
package com.caldario.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

/**
 * Core of the backend stand-in.
 * <p>
 * Areas add a file {@code XxxApi.java} in this package with {@code static void register(BackendServer s)} that calls
 * {@link #handle(String, Handler)} for each path, and one line in {@link #registerAll()}.
 * A {@link Handler} receives the request parameters (GET query + form POST body, url-decoded; a non-form body is
 * under the key {@link #BODY}) and returns the "data" object (anything Gson can write), or throws an {@link ApiError}.
 * The reply is the envelope {"ret":0,"errcode":0,"msg":"...","data":...}.
 */
public class BackendServer {

    /** Key of the raw request body when it is not a form (e.g. a JSON body). */
    public static final String BODY = "_body";
    /** Key of the request method in the params map. */
    public static final String METHOD = "_method";

    /** errcode for an unknown or expired access token: the app forces a new login. */
    public static final int ERR_TOKEN = 27;
    /** errcode for a missing/invalid parameter. */
    public static final int ERR_PARAM = 2;
    /** errcode for a wrong account or password. */
    public static final int ERR_LOGIN = 10;

    public static final int DEFAULT_PORT = 8089;

    public interface Handler {
        Object handle(Map<String, String> params) throws Exception;
    }

    /** Full access to the exchange (files, uploads). The handler writes the whole reply itself. */
    public interface RawHandler {
        void handle(HttpExchange exchange, Map<String, String> params) throws IOException;
    }

    /** A failure answered in the envelope with ret=1 and this errcode/msg. */
    public static class ApiError extends RuntimeException {
        public final int errcode;
        public final String msg;

        public ApiError(int errcode, String msg) {
            super(errcode + " " + msg);
            this.errcode = errcode;
            this.msg = msg;
        }
    }

    /** An account of accounts.json. Fields are public and mutable: other areas change them (password, phone...). */
    public static class Account {
        public long userId;
        public String userName;
        public String password;
        public String mobile;
        public String realName;
        public String nickName;
        public String avatar;
        public int sex;
        public int userRole = 1;
        public long schoolId;
        public String schoolName;
        /** The user's classes, as the app's Clazz bean reads them. */
        public List<Map<String, Object>> classes = new ArrayList<>();
        /** The user's services, as the app's ServiceDetail bean reads them (nothing bought unless set). */
        public List<Map<String, Object>> services = new ArrayList<>();
    }

    /** Tokens issued to one login. */
    public static class Token {
        public final long userId;
        public final String accessToken;
        public final String refreshToken;
        public final long expiresIn;

        Token(long userId, long expiresIn) {
            this.userId = userId;
            this.accessToken = UUID.randomUUID().toString().replace("-", "");
            this.refreshToken = UUID.randomUUID().toString().replace("-", "");
            this.expiresIn = expiresIn;
        }
    }

    /** One received request, kept for checks: path and params. */
    public static class Received {
        public final String path;
        public final Map<String, String> params;

        Received(String path, Map<String, String> params) {
            this.path = path;
            this.params = params;
        }
    }

    public static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final HttpServer server;
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private final Map<String, RawHandler> rawHandlers = new ConcurrentHashMap<>();
    private final Map<Long, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Token> accessTokens = new HashMap<>();
    private final Map<String, Token> refreshTokens = new HashMap<>();
    private final List<Received> received = Collections.synchronizedList(new ArrayList<Received>());
    /** Token lifetime in seconds sent to the app. */
    public long tokenLifetime = 7200;

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", this::dispatch);
        loadAccounts();
        CoreApi.register(this);
        registerAll();
    }

    /** Each area's endpoints: one line per area. */
    private void registerAll() {
        // Areas add their XxxApi.register(this) lines here.
        ListenSpeakApi.register(this);
        EvaluateApi.register(this);
        MeApi.register(this);
        UpdateApi.register(this);
        BooksApi.register(this);
        WebApi.register(this);
        ScanApi.register(this);
        MsgApi.register(this);
        VideoApi.register(this);
    }

    /** Starts a server on 127.0.0.1:port (0 picks a free port; see {@link #port()}). */
    public static BackendServer start(int port) {
        try {
            BackendServer s = new BackendServer(port);
            s.server.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the backend stand-in on port " + port, e);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        BackendServer s = start(port);
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + s.port());
        Thread.currentThread().join();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:port", the value UpgradeUrls.HOST must take. */
    public String host() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    // ------------------------------------------------------------------ registration

    /** Registers a handler for an exact path such as "/v5/user/get_token". */
    public void handle(String path, Handler handler) {
        handlers.put(path, handler);
    }

    /** Registers a raw handler for every path starting with prefix (longest prefix wins). */
    public void handleRaw(String prefix, RawHandler handler) {
        rawHandlers.put(prefix, handler);
    }

    // ------------------------------------------------------------------ accounts and tokens

    private void loadAccounts() throws IOException {
        List<Account> list = loadData("accounts.json", new TypeToken<List<Account>>() {
        }.getType());
        if (list != null) {
            for (Account a : list) {
                accounts.put(a.userId, a);
            }
        }
    }

    public synchronized Account account(long userId) {
        return accounts.get(userId);
    }

    public synchronized List<Account> accounts() {
        return new ArrayList<>(accounts.values());
    }

    public synchronized void addAccount(Account a) {
        accounts.put(a.userId, a);
    }

    /** The account whose user name, mobile or user id equals name, or null. */
    public synchronized Account findAccount(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        for (Account a : accounts.values()) {
            if (name.equals(a.userName) || name.equals(a.mobile) || name.equals(String.valueOf(a.userId))) {
                return a;
            }
        }
        return null;
    }

    /** Issues new tokens to the user. */
    public synchronized Token issueToken(long userId) {
        Token t = new Token(userId, tokenLifetime);
        accessTokens.put(t.accessToken, t);
        refreshTokens.put(t.refreshToken, t);
        return t;
    }

    /** Replaces the tokens of a refresh token by new ones, or null if the refresh token is unknown. */
    public synchronized Token refresh(String refreshToken) {
        Token old = refreshToken == null ? null : refreshTokens.remove(refreshToken);
        if (old == null) {
            return null;
        }
        accessTokens.remove(old.accessToken);
        return issueToken(old.userId);
    }

    /** Makes every token of the user invalid (e.g. after a password change). */
    public synchronized void revokeTokens(long userId) {
        accessTokens.values().removeIf(t -> t.userId == userId);
        refreshTokens.values().removeIf(t -> t.userId == userId);
    }

    /** The user of the request's access token ("accessToken" param), or ApiError 27. */
    public synchronized Account authUser(Map<String, String> params) {
        String token = params.get("accessToken");
        if (token == null || token.isEmpty()) {
            token = params.get("access_token");
        }
        Token t = token == null ? null : accessTokens.get(token);
        Account a = t == null ? null : accounts.get(t.userId);
        if (a == null) {
            throw new ApiError(ERR_TOKEN, "登录已过期，请重新登录");
        }
        return a;
    }

    // ------------------------------------------------------------------ checks and helpers for handlers

    /** The param, or ApiError ERR_PARAM when it is missing or empty. */
    public static String require(Map<String, String> params, String key) {
        String v = params.get(key);
        if (v == null || v.trim().isEmpty()) {
            throw new ApiError(ERR_PARAM, "缺少参数 " + key);
        }
        return v;
    }

    public static int requireInt(Map<String, String> params, String key) {
        try {
            return Integer.parseInt(require(params, key).trim());
        } catch (NumberFormatException e) {
            throw new ApiError(ERR_PARAM, "参数错误 " + key);
        }
    }

    public static long requireLong(Map<String, String> params, String key) {
        try {
            return Long.parseLong(require(params, key).trim());
        } catch (NumberFormatException e) {
            throw new ApiError(ERR_PARAM, "参数错误 " + key);
        }
    }

    public static int optInt(Map<String, String> params, String key, int def) {
        String v = params.get(key);
        try {
            return v == null || v.trim().isEmpty() ? def : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw new ApiError(ERR_PARAM, "参数错误 " + key);
        }
    }

    public static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Directory of the seed data: system property "stub.data.dir", else stubs/data under the working dir or above. */
    public static File dataDir() {
        String p = System.getProperty("stub.data.dir");
        if (p != null) {
            return new File(p);
        }
        File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
        while (dir != null) {
            File d = new File(dir, "stubs/data");
            if (d.isDirectory()) {
                return d;
            }
            dir = dir.getParentFile();
        }
        return new File("stubs/data");
    }

    /** Reads stubs/data/name as the given type; null when the file does not exist. */
    public static <T> T loadData(String name, Type type) throws IOException {
        File f = new File(dataDir(), name);
        if (!f.isFile()) {
            return null;
        }
        return GSON.fromJson(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8), type);
    }

    /** Reads stubs/data/name as a JSON tree; null when the file does not exist. */
    public static JsonElement loadJson(String name) throws IOException {
        File f = new File(dataDir(), name);
        if (!f.isFile()) {
            return null;
        }
        return JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
    }

    /** The requests received so far (oldest first). */
    public List<Received> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    /** The params of the last request to path, or null. */
    public Map<String, String> lastParams(String path) {
        synchronized (received) {
            for (int i = received.size() - 1; i >= 0; i--) {
                if (received.get(i).path.equals(path)) {
                    return received.get(i).params;
                }
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ HTTP

    private void dispatch(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getPath();
            Map<String, String> params = new TreeMap<>();
            parseForm(uri.getRawQuery(), params);
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (body.length > 0) {
                if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
                    parseForm(new String(body, StandardCharsets.UTF_8), params);
                } else if (!type.startsWith("multipart/") && !type.startsWith("application/octet-stream")) {
                    params.put(BODY, new String(body, StandardCharsets.UTF_8));
                }
            }
            params.put(METHOD, ex.getRequestMethod());
            received.add(new Received(path, params));

            Handler h = handlers.get(path);
            if (h == null) {
                RawHandler raw = rawFor(path);
                if (raw != null) {
                    ex.setAttribute("body", body);
                    raw.handle(ex, params);
                    return;
                }
                send(ex, 404, "text/plain", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, Object> env = new LinkedHashMap<>();
            try {
                Object data;
                synchronized (this) {
                    data = h.handle(params);
                }
                env.put("ret", 0);
                env.put("errcode", 0);
                env.put("msg", "ok");
                env.put("data", data);
            } catch (ApiError e) {
                env.put("ret", 1);
                env.put("errcode", e.errcode);
                env.put("msg", e.msg);
                env.put("data", null);
            }
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(env).getBytes(StandardCharsets.UTF_8));
        } catch (Throwable t) {
            t.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private RawHandler rawFor(String path) {
        String best = null;
        for (String p : rawHandlers.keySet()) {
            if (path.startsWith(p) && (best == null || p.length() > best.length())) {
                best = p;
            }
        }
        return best == null ? null : rawHandlers.get(best);
    }

    /** The request body of a raw handler's exchange (already read by the dispatcher). */
    public static byte[] body(HttpExchange ex) {
        Object b = ex.getAttribute("body");
        return b instanceof byte[] ? (byte[]) b : new byte[0];
    }

    public static void send(HttpExchange ex, int status, String contentType, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes);
            }
        }
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            into.put(decode(k), decode(v));
        }
    }

    public static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
