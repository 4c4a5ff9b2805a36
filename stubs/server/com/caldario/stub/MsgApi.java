// Stand-in backend endpoints of the messages (MsgAction): the list of senders with unread counts, one type's
// messages page by page, marking read, unread counts, the push registration, and the works messages are
// about (taken from the "me" area's works and submitted answers). Messages live in memory, seeded from
// stubs/data/web.json ("messages").
package com.caldario.stub;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class MsgApi {

    static class State {
        /** All messages, each with "userId" and "isRead". */
        final List<Map<String, Object>> messages = new ArrayList<>();
        /** Push registration per user: {tag, type, pushId}. */
        final Map<Long, Map<String, String>> pushIds = new HashMap<>();
    }

    private static final Map<BackendServer, State> STATES = new HashMap<>();

    static synchronized State state(BackendServer s) {
        return STATES.get(s);
    }

    static void register(final BackendServer s) {
        final State st = new State();
        synchronized (MsgApi.class) {
            STATES.put(s, st);
        }
        seed(st);

        s.handle("/v5/message/getMsgList", p -> {
            BackendServer.Account a = s.authUser(p);
            BackendServer.require(p, "brandId");
            Map<String, Map<String, Object>> rows = new LinkedHashMap<>();
            synchronized (st) {
                for (Map<String, Object> m : mine(st, a)) {
                    String key = m.get("msgType") + "/" + m.get("senderId");
                    Map<String, Object> row = rows.get(key);
                    if (row == null) {
                        row = new LinkedHashMap<>(m);
                        row.put("noReadCount", 0);
                        rows.put(key, row);
                    }
                    if (num(m.get("isRead")) == 0) {
                        row.put("noReadCount", num(row.get("noReadCount")) + 1);
                    }
                }
            }
            return new ArrayList<>(rows.values());
        });

        s.handle("/v5/message/getMsgsByType", p -> {
            BackendServer.Account a = s.authUser(p);
            BackendServer.require(p, "brandId");
            int type = BackendServer.requireInt(p, "msgType");
            int page = Math.max(1, BackendServer.optInt(p, "page", 1));
            int pageSize = Math.max(1, BackendServer.optInt(p, "pageSize", 10));
            List<Map<String, Object>> all = new ArrayList<>();
            synchronized (st) {
                for (Map<String, Object> m : mine(st, a)) {
                    if (num(m.get("msgType")) == type) {
                        all.add(m);
                    }
                }
            }
            int from = Math.min(all.size(), (page - 1) * pageSize);
            int to = Math.min(all.size(), from + pageSize);
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("page", page);
            out.put("pageSize", pageSize);
            out.put("totalCount", all.size());
            out.put("pageCount", (all.size() + pageSize - 1) / pageSize);
            out.put("pageList", new ArrayList<>(all.subList(from, to)));
            return out;
        });

        s.handle("/v5/message/setReadByType", p -> {
            BackendServer.Account a = s.authUser(p);
            BackendServer.require(p, "brandId");
            int type = BackendServer.requireInt(p, "msgType");
            int n = 0;
            synchronized (st) {
                for (Map<String, Object> m : mine(st, a)) {
                    if (num(m.get("msgType")) == type && num(m.get("isRead")) == 0) {
                        m.put("isRead", 1);
                        n++;
                    }
                }
            }
            return n;
        });

        s.handle("/v5/message/getNoReadMsgCount", p -> {
            BackendServer.Account a = s.authUser(p);
            BackendServer.require(p, "brandId");
            Map<Integer, Integer> counts = new LinkedHashMap<>();
            synchronized (st) {
                for (Map<String, Object> m : mine(st, a)) {
                    if (num(m.get("isRead")) == 0) {
                        counts.merge(num(m.get("msgType")), 1, Integer::sum);
                    }
                }
            }
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map.Entry<Integer, Integer> e : counts.entrySet()) {
                Map<String, Object> c = new LinkedHashMap<>();
                c.put("msgType", e.getKey());
                c.put("msgCount", e.getValue());
                out.add(c);
            }
            return out;
        });

        s.handle("/v5/service/setuserpushId", p -> {
            BackendServer.Account a = s.authUser(p);
            Map<String, String> reg = new LinkedHashMap<>();
            reg.put("tag", BackendServer.require(p, "tag"));
            reg.put("type", BackendServer.require(p, "type"));
            reg.put("pushId", p.getOrDefault("pushId", ""));
            synchronized (st) {
                st.pushIds.put(a.userId, reg);
            }
            return true;
        });

        s.handle("/v6/epaperwork/isDelWork", p -> {
            s.authUser(p);
            String workId = BackendServer.require(p, "workId");
            Map<String, Object> out = new LinkedHashMap<>();
            Map<String, Object> w = work(s, workId);
            out.put("isDel", w == null || num(w.get("isDel")) == 1);
            return out;
        });

        s.handle("/v5/epaperwork/getUserWorkDetail", p -> {
            BackendServer.Account a = s.authUser(p);
            Map<String, Object> w = work(s, BackendServer.require(p, "workId"));
            if (w == null) {
                throw new BackendServer.ApiError(BackendServer.ERR_PARAM, "作业不存在");
            }
            synchronized (s) {
                return MeApi.workFor(MeApi.state(s), a, w);
            }
        });

        s.handle("/v5/epaperwork/getDoWorkInfo", p -> {
            BackendServer.Account a = s.authUser(p);
            String doWorkId = BackendServer.require(p, "doWorkId");
            synchronized (s) {
                for (Map<String, Object> ans : MeApi.state(s).answers.getOrDefault(a.userId, new ArrayList<>())) {
                    if (doWorkId.equals(String.valueOf(ans.get("doWorkId")))) {
                        Map<String, Object> c = new LinkedHashMap<>();
                        for (String k : new String[]{"doWorkId", "packageId", "cId", "moduleId", "versionId",
                                "parentVersionId", "resourceName", "resourceType", "actualScore", "workScore",
                                "workLong", "doWorkPackageUrl", "classId"}) {
                            if (ans.containsKey(k)) {
                                c.put(k, ans.get(k));
                            }
                        }
                        c.put("userId", a.userId);
                        c.put("userName", a.realName);
                        c.put("submitCount", 1);
                        c.put("workStatus", 1);
                        return c;
                    }
                }
            }
            throw new BackendServer.ApiError(BackendServer.ERR_PARAM, "作答记录不存在");
        });
    }

    /** The user's messages, newest first. */
    private static List<Map<String, Object>> mine(State st, BackendServer.Account a) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : st.messages) {
            if (((Number) m.get("userId")).longValue() == a.userId) {
                out.add(m);
            }
        }
        out.sort(Comparator.comparingLong((Map<String, Object> m) -> ((Number) m.get("publishDate")).longValue()).reversed());
        return out;
    }

    private static Map<String, Object> work(BackendServer s, String workId) {
        synchronized (s) {
            for (Map<String, Object> w : MeApi.state(s).works) {
                if (workId.equals(String.valueOf(w.get("workId")))) {
                    return w;
                }
            }
        }
        return null;
    }

    private static int num(Object o) {
        return o instanceof Number ? ((Number) o).intValue() : 0;
    }

    private static void seed(State st) {
        try {
            JsonElement root = BackendServer.loadJson("web.json");
            if (root == null || !root.getAsJsonObject().has("messages")) {
                return;
            }
            List<Map<String, Object>> all = BackendServer.GSON.fromJson(root.getAsJsonObject().get("messages"),
                    new TypeToken<List<LinkedHashMap<String, Object>>>() {
                    }.getType());
            for (Map<String, Object> m : all) {
                m.putIfAbsent("isRead", 0);
                st.messages.add(m);
            }
        } catch (Exception e) {
            throw new IllegalStateException("stubs/data/web.json: " + e, e);
        }
    }
}
