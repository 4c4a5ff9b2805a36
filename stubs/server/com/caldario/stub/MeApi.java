// Stand-in backend endpoints of the "me" area: profile, password and phone (with SMS codes the stand-in issues
// and checks), schools and classes, the service mall with trial / free get / paid order, the homework list,
// submitted answers and study records, wrong questions, reports and feedback, and the learn record pages, a
// listen-speak work's result page and the help page (stubs/data/h5). State lives in memory, seeded from
// stubs/data/me.json (a seeded record with answers gets its answer package). Paid orders stay unpaid
// unless a test's own call accepts payments. A hand-in of a paper the stand-in serves is marked against its keys.
package com.caldario.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;

class MeApi {

    /** The secret the app signs its pay URL with (BuyServiceActivity.signParams). */
    static final String PAY_SIGN_SECRET = "SIGN_SECRET_PLACEHOLDER";

    /** errcodes the app's phone screens know. */
    static final int ERR_PHONE_BOUND = 60001;
    static final int ERR_CODE_WRONG = 60002;
    static final int ERR_PHONE_REGISTERED = 60003;
    static final int ERR_NO_ACCOUNT = 8001;
    static final int ERR_NO_CLASS = 5152;

    private static final Random RANDOM = new Random();

    /** Reads JSON into maps keeping whole numbers as Long (the app's Gson reads them into int/long fields). */
    private static final Gson READER = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    /** The live state of one server (one per BackendServer). */
    static class State {
        final List<Map<String, Object>> schools = new ArrayList<>();
        final Map<Long, Map<String, Object>> classes = new LinkedHashMap<>();
        final List<Map<String, Object>> services = new ArrayList<>();
        final List<Map<String, Object>> works = new ArrayList<>();
        /** Submitted answers (the app's Answer JSON), per user, oldest first. */
        final Map<Long, List<Map<String, Object>>> answers = new HashMap<>();
        /** Wrong questions per doWorkId. */
        final Map<String, List<Map<String, Object>>> wrongQuestions = new HashMap<>();
        /** Works whose analysis each user has read (SET_READ). */
        final Map<Long, List<String>> readWorks = new HashMap<>();
        /** SMS codes issued, per mobile. */
        final Map<String, String> smsCodes = new HashMap<>();
        final List<Map<String, String>> feedback = new ArrayList<>();
        Map<String, Object> themes = new LinkedHashMap<>();
        /** Off unless a test turns it on: paid orders are then taken. */
        boolean paymentsAccepted;
    }

    private static final Map<BackendServer, State> STATES = new HashMap<>();

    /** The state of a server, for tests. */
    static synchronized State state(BackendServer s) {
        return STATES.get(s);
    }

    /** For tests only: the last SMS code issued to mobile, or null. */
    static String lastSmsCode(BackendServer s, String mobile) {
        synchronized (s) {
            return state(s).smsCodes.get(mobile);
        }
    }

    /** For tests only: whether paid orders (/v2/pay/buy_service) are taken. Off by default. */
    static void setPaymentsAccepted(BackendServer s, boolean accepted) {
        synchronized (s) {
            state(s).paymentsAccepted = accepted;
        }
    }

    static void register(final BackendServer s) {
        final State st = new State();
        synchronized (MeApi.class) {
            STATES.put(s, st);
        }
        seed(st, s.host());

        // ---------------------------------------------------------------- profile and password
        s.handle("/v5/user/update_user_info", p -> {
            BackendServer.Account a = s.authUser(p);
            String avatar = p.get("avatar");
            String realName = p.get("realName");
            if (avatar == null && realName == null) {
                throw new BackendServer.ApiError(BackendServer.ERR_PARAM, "缺少参数");
            }
            if (avatar != null) {
                a.avatar = avatar;
            }
            if (realName != null) {
                if (realName.trim().isEmpty() || realName.trim().length() > 20) {
                    throw new BackendServer.ApiError(BackendServer.ERR_PARAM, "姓名格式不正确");
                }
                a.realName = realName.trim();
            }
            return CoreApi.userInfo(a);
        });

        s.handle("/v5/user/verify_password", p -> {
            BackendServer.Account a = s.authUser(p);
            return BackendServer.require(p, "pwd").equals(a.password) ? 1 : 0;
        });

        s.handle("/v5/user/modify_password", p -> {
            BackendServer.Account a = s.authUser(p);
            String oldPwd = BackendServer.require(p, "oldPwd");
            String newPwd = BackendServer.require(p, "newPwd");
            if (!oldPwd.equals(a.password)) {
                throw new BackendServer.ApiError(BackendServer.ERR_LOGIN, "当前密码错误");
            }
            checkPassword(newPwd);
            a.password = newPwd;
            s.revokeTokens(a.userId);
            return 1;
        });

        s.handle("/v5/user/get_userid_by_phone", p -> {
            BackendServer.Account a = byMobile(s, BackendServer.require(p, "mobile"));
            if (a == null) {
                throw new BackendServer.ApiError(ERR_NO_ACCOUNT, "该手机号未绑定账号");
            }
            return CoreApi.userInfo(a);
        });

        // ---------------------------------------------------------------- phone and SMS
        s.handle("/v5/sms/send_verify_code", p -> {
            String mobile = checkMobile(BackendServer.require(p, "mobile"));
            int template = BackendServer.optInt(p, "template_id", 1);
            BackendServer.Account owner = byMobile(s, mobile);
            // 1 bind / change, 2 register, 3 forgot password (the app's bind modes)
            if (template == 1 && owner != null) {
                throw new BackendServer.ApiError(ERR_PHONE_BOUND, "手机已绑定其他账号");
            }
            if (template == 2 && owner != null) {
                throw new BackendServer.ApiError(ERR_PHONE_REGISTERED, "该手机号已注册，请直接登录");
            }
            if (template == 3 && owner == null) {
                throw new BackendServer.ApiError(ERR_NO_ACCOUNT, "该手机号未绑定账号");
            }
            st.smsCodes.put(mobile, String.format(Locale.US, "%06d", RANDOM.nextInt(1000000)));
            return true;
        });

        s.handle("/v5/sms/check_verify_code", p -> {
            checkCode(st, BackendServer.require(p, "mobile"), BackendServer.require(p, "verify_code"), false);
            return true;
        });

        s.handle("/v5/user/bind_phone", p -> {
            BackendServer.Account a = s.authUser(p);
            String mobile = checkMobile(BackendServer.require(p, "mobile"));
            BackendServer.Account owner = byMobile(s, mobile);
            if (owner != null && owner != a) {
                throw new BackendServer.ApiError(ERR_PHONE_BOUND, "手机已绑定其他账号");
            }
            checkCode(st, mobile, BackendServer.require(p, "verify_code"), true);
            a.mobile = mobile;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("userId", a.userId);
            m.put("mobile", a.mobile);
            return m;
        });

        s.handle("/v5/user/get_bind_phone_info", p -> {
            BackendServer.Account a = s.authUser(p);
            if (a.mobile == null || a.mobile.isEmpty()) {
                throw new BackendServer.ApiError(ERR_CODE_WRONG, "未绑定手机号");
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("userId", a.userId);
            m.put("mobile", a.mobile);
            return m;
        });

        s.handle("/v5/user/reset_password", p -> {
            String mobile = BackendServer.require(p, "mobile");
            String pwd = BackendServer.require(p, "password");
            if (!pwd.equals(p.get("confirmPassword"))) {
                throw new BackendServer.ApiError(BackendServer.ERR_PARAM, "两次输入的密码不一致");
            }
            checkPassword(pwd);
            BackendServer.Account a = byMobile(s, mobile);
            if (a == null) {
                throw new BackendServer.ApiError(ERR_NO_ACCOUNT, "该手机号未绑定账号");
            }
            checkCode(st, mobile, BackendServer.require(p, "verify_code"), true);
            a.password = pwd;
            s.revokeTokens(a.userId);
            return true;
        });

        s.handle("/v5/user/regist_user", p -> {
            String mobile = checkMobile(BackendServer.require(p, "mobile"));
            String pwd = BackendServer.require(p, "password");
            checkPassword(pwd);
            if (byMobile(s, mobile) != null) {
                throw new BackendServer.ApiError(ERR_PHONE_REGISTERED, "该手机号已注册，请直接登录");
            }
            checkCode(st, mobile, BackendServer.require(p, "verify_code"), true);
            BackendServer.Account a = new BackendServer.Account();
            long id = 100001;
            for (BackendServer.Account other : s.accounts()) {
                id = Math.max(id, other.userId + 1);
            }
            a.userId = id;
            a.userName = mobile;
            a.mobile = mobile;
            a.password = pwd;
            a.realName = p.getOrDefault("realName", "");
            a.nickName = a.realName;
            a.avatar = "";
            s.addAccount(a);
            return CoreApi.userInfo(a);
        });

        // ---------------------------------------------------------------- schools and classes
        s.handle("/v5/school/get_school_info", p -> {
            BackendServer.Account a = s.authUser(p);
            if (a.schoolId != 0) {
                for (Map<String, Object> school : st.schools) {
                    if (((Number) school.get("schoolId")).longValue() == a.schoolId) {
                        List<Map<String, Object>> one = new ArrayList<>();
                        one.add(school);
                        return one;
                    }
                }
            }
            return st.schools;
        });

        s.handle("/v5/class/get_class_list_by_mobile", p -> {
            s.authUser(p);
            String mobile = checkMobile(BackendServer.require(p, "mobile"));
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> c : st.classes.values()) {
                if (mobile.equals(c.get("teacherMobile"))) {
                    out.add(publicClass(c));
                }
            }
            return out;
        });

        s.handle("/v5/class/get_class_info", p -> {
            s.authUser(p);
            return publicClass(byApplyCode(st, BackendServer.require(p, "applyCode")));
        });

        s.handle("/v5/class/get_class_detail", p -> {
            s.authUser(p);
            return publicClass(classById(st, BackendServer.requireLong(p, "classId")));
        });

        s.handle("/v5/class/get_class_members", p -> {
            s.authUser(p);
            Map<String, Object> c = classById(st, BackendServer.requireLong(p, "_classId"));
            int role = BackendServer.optInt(p, "role", 0);
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> m : members(c)) {
                if (role == 0 || ((Number) m.get("rote")).intValue() == role) {
                    Map<String, Object> cm = new LinkedHashMap<>();
                    cm.put("userId", m.get("userId"));
                    cm.put("userName", m.get("userName"));
                    cm.put("avatar", m.get("avatar"));
                    cm.put("role", m.get("rote"));
                    out.add(cm);
                }
            }
            return out;
        });

        s.handle("/v5/class/join_class", p -> {
            BackendServer.Account a = s.authUser(p);
            Map<String, Object> c = byApplyCode(st, BackendServer.require(p, "_applyCode"));
            join(a, c, 0);
            return publicClass(c);
        });

        s.handle("/v5/class/join_class_by_id", p -> {
            BackendServer.Account a = s.authUser(p);
            long from = BackendServer.requireLong(p, "from_Id");
            Map<String, Object> c = classById(st, BackendServer.requireLong(p, "to_Id"));
            if (from == ((Number) c.get("id")).longValue() || isMember(c, a.userId)) {
                throw new BackendServer.ApiError(BackendServer.ERR_PARAM, "已经是该班级成员");
            }
            join(a, c, from == 0 ? 0 : from);
            if (from != 0 && st.classes.containsKey(from)) {
                leave(a, st.classes.get(from));
            }
            return publicClass(c);
        });

        // ---------------------------------------------------------------- services
        s.handle("/v5/service/v2/get_service_list", p -> {
            BackendServer.require(p, "brandId");
            int serviceId = BackendServer.optInt(p, "serviceId", 0);
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> sv : st.services) {
                if (serviceId == 0 || ((Number) sv.get("id")).intValue() == serviceId) {
                    out.add(sv);
                }
            }
            return out;
        });

        s.handle("/v5/service/v2/get_service_price", p -> {
            Map<String, Object> sv = serviceById(st, BackendServer.requireInt(p, "sTypeId"));
            List<Map<String, Object>> out = new ArrayList<>();
            Object prices = sv.get("price");
            if (prices instanceof List) {
                for (Object o : (List<?>) prices) {
                    Map<String, Object> m = new LinkedHashMap<>((Map<String, Object>) o);
                    m.put("serviceId", sv.get("id"));
                    out.add(m);
                }
            }
            return out;
        });

        s.handle("/v5/service/open_experiment", p -> {
            BackendServer.Account a = s.authUser(p);
            int serviceId = BackendServer.requireInt(p, "serviceTypeId");
            Map<String, Object> sv = serviceById(st, serviceId);
            int days = BackendServer.optInt(p, "Num", 14);
            Map<String, Object> mine = ownedService(a, serviceId);
            Map<String, Object> out = new LinkedHashMap<>();
            if (mine != null || trialSum(sv) <= 0 || ((Number) sv.get("sign")).intValue() == 3) {
                out.put("result", false);
                return out;
            }
            grant(a, sv, days, false, 0);
            out.put("result", true);
            return out;
        });

        // free get (sign 3): a zero-fee order is taken at once; anything with a fee needs the pay screen
        s.handle("/v2/pay/get_order", p -> {
            BackendServer.Account a = s.authUser(p);
            if (BackendServer.requireLong(p, "userId") != a.userId) {
                throw new BackendServer.ApiError(BackendServer.ERR_PARAM, "用户不一致");
            }
            Map<String, Object> sv = serviceById(st, BackendServer.requireInt(p, "serviceId"));
            double fee = parseDouble(BackendServer.require(p, "total_fee"));
            Map<String, Object> out = new LinkedHashMap<>();
            if (((Number) sv.get("sign")).intValue() != 3 || fee > 0) {
                out.put("flag", false);
                out.put("bugmsg", "该服务需要支付");
                return out;
            }
            if (ownedService(a, ((Number) sv.get("id")).intValue()) == null) {
                grant(a, sv, 36500, true, 1);
                sv.put("buycount", ((Number) sv.get("buycount")).intValue() + 1);
            }
            out.put("flag", true);
            out.put("bugmsg", "");
            return out;
        });

        // the pay page's notify URL: signed by the app, taken only when a test accepts payments
        s.handle("/v2/pay/buy_service", p -> {
            BackendServer.Account a = s.authUser(p);
            Map<String, String> signed = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (String k : new String[]{"actualamount", "num", "price", "receiveid", "source", "typeid", "versiontype"}) {
                signed.put(k, BackendServer.require(p, k));
            }
            signed.put("_input_charset", "utf-8");
            signed.put("userid", String.valueOf(a.userId));
            if (!payUrlSign(signed).equals(p.get("sign"))) {
                throw new BackendServer.ApiError(BackendServer.ERR_PARAM, "签名错误");
            }
            if (!st.paymentsAccepted) {
                throw new BackendServer.ApiError(BackendServer.ERR_PARAM, "支付未完成");
            }
            Map<String, Object> sv = serviceById(st, Integer.parseInt(signed.get("typeid")));
            int months = Integer.parseInt(signed.get("num"));
            grant(a, sv, ((Number) sv.get("sign")).intValue() == 1 ? 36500 : Math.max(months, 1) * 31, true, 0);
            return true;
        });

        // ---------------------------------------------------------------- homework
        s.handle("/v6/epaperwork/getUserWorks", p -> {
            BackendServer.Account a = s.authUser(p);
            BackendServer.require(p, "brandId");
            int page = Math.max(1, BackendServer.optInt(p, "page", 1));
            int pageSize = Math.max(1, BackendServer.optInt(p, "pageSize", 20));
            List<Map<String, Object>> mine = new ArrayList<>();
            for (Map<String, Object> w : st.works) {
                if (inClass(a, String.valueOf(w.get("classId")))) {
                    mine.add(workFor(st, a, w));
                }
            }
            mine.sort(Comparator.comparingLong((Map<String, Object> w) -> ((Number) w.get("publishDate")).longValue()).reversed());
            return paging(mine, page, pageSize);
        });

        s.handle("/v1/epaperwork/set_read", p -> {
            BackendServer.Account a = s.authUser(p);
            List<String> read = st.readWorks.computeIfAbsent(a.userId, k -> new ArrayList<>());
            int n = 0;
            for (String id : BackendServer.require(p, "workIds").split(",")) {
                if (!id.trim().isEmpty() && !read.contains(id.trim())) {
                    read.add(id.trim());
                    n++;
                }
            }
            return n;
        });

        s.handle("/v5/epaperwork/getReceiveBookchapters", p -> {
            s.authUser(p);
            return st.themes;
        });

        s.handle("/v6/epaperwork/submitWork", p -> {
            BackendServer.Account a = s.authUser(p);
            String body = p.get(BackendServer.BODY);
            if (body == null || body.trim().isEmpty()) {
                throw new BackendServer.ApiError(BackendServer.ERR_PARAM, "答案为空");
            }
            JsonObject jo = JsonParser.parseString(body).getAsJsonObject();
            String workId = str(jo, "workId", "0");
            if (!"0".equals(workId) && a.classes.isEmpty()) {
                throw new BackendServer.ApiError(ERR_NO_CLASS, "未加入班级");
            }
            Map<String, Object> answer = READER.fromJson(jo, new TypeToken<Map<String, Object>>() {
            }.getType());
            String doWorkId = "dw-" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
            long now = System.currentTimeMillis();
            answer.put("doWorkId", doWorkId);
            answer.put("userId", a.userId);
            answer.put("userName", a.realName);
            answer.put("submitStatus", 101);
            answer.put("submitDate", now);
            if (!(answer.get("createTime") instanceof Number) || ((Number) answer.get("createTime")).longValue() == 0) {
                answer.put("createTime", now);
            }
            answer.remove("_id");
            answer.remove("progress");
            answer.remove("logInfo");
            Boolean waiting = mark(s, answer);
            st.answers.computeIfAbsent(a.userId, k -> new ArrayList<>()).add(answer);
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("doWorkId", doWorkId);
            out.put("score", answer.get("actualScore") instanceof Number ? answer.get("actualScore") : 0);
            out.put("hasNoCorrect", Boolean.TRUE.equals(waiting));
            return out;
        });

        s.handle("/v6/epaperwork/getMyStudyRecord", p -> {
            BackendServer.Account a = s.authUser(p);
            int isOnline = BackendServer.optInt(p, "isOnline", 0);
            int page = Math.max(1, BackendServer.optInt(p, "page", 1));
            int pageSize = Math.max(1, BackendServer.optInt(p, "pageSize", 20));
            List<Map<String, Object>> mine = new ArrayList<>();
            for (Map<String, Object> ans : st.answers.getOrDefault(a.userId, new ArrayList<>())) {
                boolean homework = !"0".equals(String.valueOf(ans.getOrDefault("workId", "0")))
                        || ans.get("codeId") instanceof Number && ((Number) ans.get("codeId")).longValue() != 0;
                if ((isOnline == 0) == homework) {
                    // the app's Answer holds workAnswers as JSON text
                    Map<String, Object> r = new LinkedHashMap<>(ans);
                    r.computeIfPresent("workAnswers", (k, v) -> v instanceof String ? v : BackendServer.GSON.toJson(v));
                    mine.add(r);
                }
            }
            mine.sort(Comparator.comparingLong((Map<String, Object> m) -> ((Number) m.get("submitDate")).longValue()).reversed());
            return paging(mine, page, pageSize);
        });

        s.handle("/v5/epaperwork/getDoWorkReport", p -> {
            BackendServer.Account a = s.authUser(p);
            BackendServer.require(p, "brandId");
            List<Map<String, Object>> out = new ArrayList<>();
            for (String mid : BackendServer.require(p, "moduleIds").split(",")) {
                int moduleId = Integer.parseInt(mid.trim());
                int count = 0;
                long time = 0;
                for (Map<String, Object> ans : st.answers.getOrDefault(a.userId, new ArrayList<>())) {
                    if (ans.get("moduleId") instanceof Number && ((Number) ans.get("moduleId")).intValue() == moduleId) {
                        count++;
                        time += ans.get("workLong") instanceof Number ? ((Number) ans.get("workLong")).longValue() : 0;
                    }
                }
                Map<String, Object> r = new LinkedHashMap<>();
                r.put("moduleId", moduleId);
                r.put("workCount", count);
                r.put("workLong", time);
                out.add(r);
            }
            return out;
        });

        s.handle("/v5/epaperwork/getWrongQuestions", p -> {
            BackendServer.Account a = s.authUser(p);
            String doWorkId = BackendServer.require(p, "doWorkId");
            boolean mine = false;
            for (Map<String, Object> ans : st.answers.getOrDefault(a.userId, new ArrayList<>())) {
                mine |= doWorkId.equals(ans.get("doWorkId"));
            }
            if (!mine) {
                throw new BackendServer.ApiError(BackendServer.ERR_PARAM, "作业不存在");
            }
            return st.wrongQuestions.getOrDefault(doWorkId, new ArrayList<>());
        });

        // a submitted answer's marked answers (the app reads "data" as a JSON string; "[]" means none)
        s.handle("/v5/listen/getListenWorkCorrect", p -> {
            BackendServer.Account a = s.authUser(p);
            String doWorkId = BackendServer.require(p, "doworkId");
            for (Map<String, Object> ans : st.answers.getOrDefault(a.userId, new ArrayList<>())) {
                if (doWorkId.equals(ans.get("doWorkId"))) {
                    Object wa = ans.get("workAnswers");
                    return wa == null ? "[]" : String.valueOf(wa);
                }
            }
            throw new BackendServer.ApiError(BackendServer.ERR_PARAM, "作业不存在");
        });

        // a handed-in work's answers as its result page reads them (TempWorkAnswers, VideoExplainWorkAnswers: versionId, score, ...)
        s.handle("/v5/epaperwork/getWorkAnswers", p -> {
            BackendServer.Account a = s.authUser(p);
            String doWorkId = BackendServer.require(p, "doWorkId");
            for (Map<String, Object> ans : st.answers.getOrDefault(a.userId, new ArrayList<>())) {
                if (doWorkId.equals(ans.get("doWorkId"))) {
                    return JsonParser.parseString(String.valueOf(ans.getOrDefault("workAnswers", "[]")));
                }
            }
            throw new BackendServer.ApiError(BackendServer.ERR_PARAM, "作业不存在");
        });

        // the learn record pages (AppUrls: /h5/learnRecord/index.html, and listenSpeak/read/onlineAnswer.html
        // of one homework), with the Cordova scripts the app's pages use (src/main/web/common, and cordova-android's cordova.js),
        // a listen-speak work's result (EpaperConstants.listenResultUrl) and the help page (RecordPermissionDialog: /h5/FAQ/)
        BackendServer.RawHandler pages = (ex, p) -> {
            String path = ex.getRequestURI().getPath();
            String dir = path.substring("/h5/".length(), path.indexOf('/', "/h5/".length()));
            String name = path.substring(("/h5/" + dir + "/").length());
            java.io.File file;
            if (name.equals("cordova.js")) {
                file = new java.io.File(BackendServer.dataDir(), "../../node_modules/cordova-android/bin/templates/project/assets/www/cordova.js");
            } else if (name.equals("bridge.js") || name.equals("cordova_plugins.js")) {
                file = new java.io.File(BackendServer.dataDir(), "../../src/main/web/common/" + name);
            } else if (name.equals("index.html") || name.equals("result.html") || name.isEmpty()) {
                file = new java.io.File(BackendServer.dataDir(), "h5/" + dir + "/" + (name.isEmpty() ? "index.html" : name));
            } else if (name.equals("listenSpeak.html") || name.equals("read.html") || name.equals("onlineAnswer.html")) {
                file = new java.io.File(BackendServer.dataDir(), "h5/learnRecord/work.html");
            } else {
                file = null;
            }
            if (file == null || !file.isFile()) {
                BackendServer.send(ex, 404, "text/plain", ("no such page: " + name).getBytes("UTF-8"));
                return;
            }
            BackendServer.send(ex, 200, name.endsWith(".js") ? "application/javascript; charset=utf-8" : "text/html; charset=utf-8",
                    java.nio.file.Files.readAllBytes(file.toPath()));
        };
        s.handleRaw("/h5/learnRecord/", pages);
        s.handleRaw("/h5/listenSpeak/", pages);
        s.handleRaw("/h5/FAQ/", pages);

        // ---------------------------------------------------------------- feedback
        s.handle("/v5/feedback/add_issued", p -> {
            s.authUser(p);
            return keepFeedback(st, p, BackendServer.require(p, "content"));
        });

    }

    // -------------------------------------------------------------------- seed

    private static void seed(State st, String host) {
        try {
            JsonElement root = BackendServer.loadJson("me.json");
            if (root == null) {
                return;
            }
            JsonObject o = root.getAsJsonObject();
            st.schools.addAll(list(o.get("schools")));
            for (Map<String, Object> c : list(o.get("classes"))) {
                st.classes.put(((Number) c.get("id")).longValue(), c);
            }
            st.services.addAll(list(o.get("services")));
            st.works.addAll(list(o.get("works")));
            for (Map<String, Object> ans : list(o.get("studyRecords"))) {
                ans.put("submitStatus", 101);
                if (ans.get("workAnswers") instanceof List) {
                    answerPackage(ans, host);
                }
                st.answers.computeIfAbsent(((Number) ans.get("userId")).longValue(), k -> new ArrayList<>()).add(ans);
            }
            if (o.has("wrongQuestions")) {
                for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("wrongQuestions").entrySet()) {
                    st.wrongQuestions.put(e.getKey(), list(e.getValue()));
                }
            }
            if (o.has("themes")) {
                st.themes = READER.fromJson(o.get("themes"), new TypeToken<Map<String, Object>>() {
                }.getType());
            }
        } catch (Exception e) {
            throw new IllegalStateException("stubs/data/me.json", e);
        }
    }

    /**
     * A seeded record's answer package, packed as the app packs a hand-in (AnswerManager.packWorkZip): &lt;id&gt;/main.json
     * (the record), &lt;id&gt;/userAnswer.json (its answers) and a recording in &lt;id&gt;/media for each answer's audioUrl.
     * It is kept among the uploads and named in the record (doWorkPackageUrl); the record keeps its answers as JSON text.
     */
    private static void answerPackage(Map<String, Object> ans, String host) throws java.io.IOException {
        String id = "ans-" + ans.get("doWorkId");
        String answers = BackendServer.GSON.toJson(ans.get("workAnswers"));
        String key = "answer/" + ((Number) ans.get("userId")).longValue() + "/" + id + ".zip";
        ans.put("workAnswers", answers);
        ans.put("doWorkPackageUrl", host + "/oss/" + key);
        Map<String, byte[]> files = new LinkedHashMap<>();
        files.put(id + "/main.json", BackendServer.GSON.toJson(ans).getBytes("UTF-8"));
        files.put(id + "/userAnswer.json", answers.getBytes("UTF-8"));
        for (JsonElement wa : JsonParser.parseString(answers).getAsJsonArray()) {
            for (JsonElement a : wa.getAsJsonObject().has("answers") ? wa.getAsJsonObject().getAsJsonArray("answers") : new JsonArray()) {
                if (a.getAsJsonObject().has("audioUrl")) {
                    files.put(id + "/media/" + a.getAsJsonObject().get("audioUrl").getAsString(), BooksApi.tone(330 + 110 * files.size()));
                }
            }
        }
        CoreApi.UPLOADS.put(key, BooksApi.zip(files));
    }

    private static List<Map<String, Object>> list(JsonElement e) {
        if (e == null || !e.isJsonArray()) {
            return new ArrayList<>();
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (JsonElement item : (JsonArray) e) {
            out.add(READER.fromJson(item, new TypeToken<LinkedHashMap<String, Object>>() {
            }.getType()));
        }
        return out;
    }

    // -------------------------------------------------------------------- helpers

    private static String str(JsonObject o, String key, String def) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : def;
    }

    private static double parseDouble(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            throw new BackendServer.ApiError(BackendServer.ERR_PARAM, "金额错误");
        }
    }

    private static String checkMobile(String mobile) {
        if (!mobile.trim().matches("^1[3-9]\\d{9}$")) {
            throw new BackendServer.ApiError(BackendServer.ERR_PARAM, "手机号格式不正确");
        }
        return mobile.trim();
    }

    private static void checkPassword(String pwd) {
        if (!pwd.matches("^[A-Za-z0-9_]{6,16}$")) {
            throw new BackendServer.ApiError(BackendServer.ERR_PARAM, "密码为6-16位字母、数字或下划线");
        }
    }

    /** Checks the code issued to mobile; consume drops it after a match (one use). */
    private static void checkCode(State st, String mobile, String code, boolean consume) {
        String issued = st.smsCodes.get(mobile);
        if (issued == null || !issued.equals(code.trim())) {
            throw new BackendServer.ApiError(ERR_CODE_WRONG, "验证码错误");
        }
        if (consume) {
            st.smsCodes.remove(mobile);
        }
    }

    private static BackendServer.Account byMobile(BackendServer s, String mobile) {
        for (BackendServer.Account a : s.accounts()) {
            if (mobile.equals(a.mobile)) {
                return a;
            }
        }
        return null;
    }

    private static Map<String, Object> classById(State st, long id) {
        Map<String, Object> c = st.classes.get(id);
        if (c == null) {
            throw new BackendServer.ApiError(BackendServer.ERR_PARAM, "班级不存在");
        }
        return c;
    }

    private static Map<String, Object> byApplyCode(State st, String code) {
        for (Map<String, Object> c : st.classes.values()) {
            if (code.trim().equals(String.valueOf(c.get("applyCode"))) || code.trim().equals(String.valueOf(((Number) c.get("id")).longValue()))) {
                return c;
            }
        }
        throw new BackendServer.ApiError(BackendServer.ERR_PARAM, "班级不存在");
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> members(Map<String, Object> c) {
        Object m = c.get("members");
        if (!(m instanceof List)) {
            m = new ArrayList<Map<String, Object>>();
            c.put("members", m);
        }
        return (List<Map<String, Object>>) m;
    }

    private static boolean isMember(Map<String, Object> c, long userId) {
        for (Map<String, Object> m : members(c)) {
            if (((Number) m.get("userId")).longValue() == userId) {
                return true;
            }
        }
        return false;
    }

    /** The class as the app's Clazz reads it (no apply code or teacher phone). */
    private static Map<String, Object> publicClass(Map<String, Object> c) {
        Map<String, Object> out = new LinkedHashMap<>(c);
        out.remove("applyCode");
        out.remove("teacherMobile");
        out.put("memberCount", members(c).size());
        return out;
    }

    private static void join(BackendServer.Account a, Map<String, Object> c, long replacing) {
        if (isMember(c, a.userId)) {
            throw new BackendServer.ApiError(BackendServer.ERR_PARAM, "已经是该班级成员");
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("userId", a.userId);
        m.put("userName", a.realName);
        m.put("avatar", a.avatar);
        m.put("rote", 1);
        m.put("isAdmin", 0);
        members(c).add(m);
        a.classes.add(publicClass(c));
        if (a.schoolId == 0 && c.get("schoolId") instanceof Number) {
            a.schoolId = ((Number) c.get("schoolId")).longValue();
            a.schoolName = String.valueOf(c.get("schoolName"));
        }
    }

    private static void leave(BackendServer.Account a, Map<String, Object> c) {
        members(c).removeIf(m -> ((Number) m.get("userId")).longValue() == a.userId);
        long id = ((Number) c.get("id")).longValue();
        a.classes.removeIf(m -> m.get("id") instanceof Number && ((Number) m.get("id")).longValue() == id);
    }

    private static boolean inClass(BackendServer.Account a, String classId) {
        for (Map<String, Object> c : a.classes) {
            if (c.get("id") instanceof Number && String.valueOf(((Number) c.get("id")).longValue()).equals(classId)) {
                return true;
            }
        }
        return false;
    }

    private static Map<String, Object> serviceById(State st, int id) {
        for (Map<String, Object> sv : st.services) {
            if (((Number) sv.get("id")).intValue() == id) {
                return sv;
            }
        }
        throw new BackendServer.ApiError(BackendServer.ERR_PARAM, "服务不存在");
    }

    private static int trialSum(Map<String, Object> sv) {
        Object trial = sv.get("trial");
        if (trial instanceof List) {
            for (Object t : (List<?>) trial) {
                Map<?, ?> m = (Map<?, ?>) t;
                if (m.get("trlalsum") instanceof Number && ((Number) m.get("trlalsum")).intValue() > 0) {
                    return ((Number) m.get("trlalsum")).intValue();
                }
            }
        }
        return 0;
    }

    private static Map<String, Object> ownedService(BackendServer.Account a, int serviceId) {
        for (Map<String, Object> sd : a.services) {
            if (sd.get("serviceType") instanceof Number && ((Number) sd.get("serviceType")).intValue() == serviceId) {
                return sd;
            }
        }
        return null;
    }

    /** Gives the account the service for days more (from now, or from its current expiry if later). */
    private static void grant(BackendServer.Account a, Map<String, Object> sv, int days, boolean bought, int isFree) {
        int serviceId = ((Number) sv.get("id")).intValue();
        Map<String, Object> sd = ownedService(a, serviceId);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        long start = System.currentTimeMillis();
        if (sd == null) {
            sd = new LinkedHashMap<>();
            a.services.add(sd);
        } else if (sd.get("expireTime") != null) {
            try {
                start = Math.max(start, f.parse(String.valueOf(sd.get("expireTime"))).getTime());
            } catch (Exception e) {
                // keep now
            }
        }
        long expire = start + days * 86400000L;
        sd.put("serviceType", serviceId);
        sd.put("serviceTypeName", sv.get("name"));
        sd.put("logoUrl", sv.get("logo"));
        sd.put("expireTime", f.format(new Date(expire)));
        sd.put("isVip", bought && ((Number) sv.get("sign")).intValue() != 3);
        sd.put("bExpired", false);
        sd.put("isBuy", bought || Boolean.TRUE.equals(sd.get("isBuy")));
        sd.put("isFree", isFree);
        sd.put("isShow", 0);
        sd.put("sign", ((Number) sv.get("sign")).intValue());
        sd.put("surplusData", (int) ((expire - System.currentTimeMillis()) / 86400000L));
    }

    private static String payUrlSign(Map<String, String> sorted) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return BackendServer.md5(sb.toString() + PAY_SIGN_SECRET);
    }

    /**
     * Marks the sent answers (workAnswers, [{versionId, answer, ...}]) against the keys of the paper served under
     * the hand-in's versionId (an exam paper, or an online-answer paper of a chapter): an answer equal to its
     * question's key earns the question's score, any other 0 (an answer sent without its text keeps the score sent);
     * a question without a key waits for the teacher.
     * Keeps the marked answers and their sum as actualScore. Returns whether a question waits, or null when no
     * paper is served under that versionId (the score sent then stands, as for the follow-read works).
     */
    private static Boolean mark(BackendServer s, Map<String, Object> answer) {
        String versionId = String.valueOf(answer.get("versionId"));
        JsonObject paper = ListenSpeakApi.paper(versionId);
        if (paper == null) {
            paper = BooksApi.paper(s, versionId);
        }
        if (paper == null) {
            return null;
        }
        Map<String, JsonObject> questions = new HashMap<>();
        for (JsonElement q : paper.getAsJsonArray("questions")) {
            questions.put(str(q.getAsJsonObject(), "versionId", str(q.getAsJsonObject(), "id", "")), q.getAsJsonObject());
        }
        JsonArray sent;
        try {
            sent = JsonParser.parseString(String.valueOf(answer.get("workAnswers"))).getAsJsonArray();
        } catch (RuntimeException e) {
            throw new BackendServer.ApiError(BackendServer.ERR_PARAM, "答案格式错误");
        }
        boolean waiting = false;
        double total = 0;
        for (JsonElement e : sent) {
            JsonObject a = e.getAsJsonObject();
            JsonObject q = questions.get(str(a, "versionId", ""));
            String key = q == null ? "" : str(q, "answer", "");
            double score = 0;
            if (!a.has("answer")) {
                // an old paper's answers (TempWorkAnswers) carry only the score its page gave
                score = a.has("score") ? a.get("score").getAsDouble() : 0;
            } else if (q != null && key.isEmpty()) {
                waiting = true;
            } else if (!key.isEmpty() && key.equals(str(a, "answer", "").trim())) {
                score = q.get("score").getAsDouble();
            }
            a.addProperty("score", score);
            total += score;
        }
        answer.put("workAnswers", sent.toString());
        answer.put("actualScore", total);
        return waiting;
    }

    /** The work as the app's MyWork reads it, with this user's submit count, score, doWorkId and answer package per content. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> workFor(State st, BackendServer.Account a, Map<String, Object> w) {
        Map<String, Object> out = new LinkedHashMap<>(w);
        List<Map<String, Object>> contents = new ArrayList<>();
        Object list = w.get("workContents");
        if (list instanceof List) {
            for (Object o : (List<?>) list) {
                Map<String, Object> c = new LinkedHashMap<>((Map<String, Object>) o);
                int count = 0;
                double best = 0;
                String doWorkId = "";
                Object packageUrl = "";
                for (Map<String, Object> ans : st.answers.getOrDefault(a.userId, new ArrayList<>())) {
                    if (String.valueOf(w.get("workId")).equals(String.valueOf(ans.get("workId")))
                            && String.valueOf(c.get("versionId")).equals(String.valueOf(ans.get("versionId")))
                            && String.valueOf(c.get("parentVersionId")).equals(String.valueOf(ans.get("parentVersionId")))) {
                        count++;
                        double score = ans.get("actualScore") instanceof Number ? ((Number) ans.get("actualScore")).doubleValue() : 0;
                        best = Math.max(best, score);
                        doWorkId = String.valueOf(ans.get("doWorkId"));
                        packageUrl = ans.getOrDefault("doWorkPackageUrl", "");
                    }
                }
                c.put("userId", a.userId);
                c.put("userName", a.realName);
                c.put("classId", Integer.parseInt(String.valueOf(w.get("classId"))));
                c.put("submitCount", count);
                c.put("actualScore", best);
                c.put("doWorkId", doWorkId);
                c.put("doWorkPackageUrl", packageUrl);
                c.put("workStatus", count > 0 ? 1 : 0);
                contents.add(c);
            }
        }
        out.put("workContents", contents);
        out.put("totalNum", contents.size());
        out.put("read", st.readWorks.getOrDefault(a.userId, new ArrayList<>()).contains(String.valueOf(w.get("workId"))));
        return out;
    }

    private static Map<String, Object> paging(List<Map<String, Object>> all, int page, int pageSize) {
        int from = Math.min(all.size(), (page - 1) * pageSize);
        int to = Math.min(all.size(), from + pageSize);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("page", page);
        out.put("pageSize", pageSize);
        out.put("totalCount", all.size());
        out.put("pageCount", (all.size() + pageSize - 1) / pageSize);
        out.put("pageList", new ArrayList<>(all.subList(from, to)));
        return out;
    }

    private static int keepFeedback(State st, Map<String, String> p, String content) {
        if (content.trim().isEmpty()) {
            throw new BackendServer.ApiError(BackendServer.ERR_PARAM, "内容为空");
        }
        Map<String, String> kept = new LinkedHashMap<>(p);
        kept.remove("accessToken");
        st.feedback.add(kept);
        return st.feedback.size();
    }
}
