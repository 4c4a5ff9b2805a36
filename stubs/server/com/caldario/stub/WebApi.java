// Stand-in backend endpoints of the web pages' error book (CordvaAction): add a question, list a page of
// them, remove one. The books live in memory per user, seeded from stubs/data/web.json ("errorBook").
package com.caldario.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps each user's error book as a list of maps inside one State per server, and all three
 * handlers lock that State. Adding removes any entry with the same versionId and puts the new one
 * first. Listing returns a 1-based page, with its bounds clamped to the book's size. Deleting
 * fails with ERR_PARAM when no entry matched.
 */
class WebApi {

    /** The error books of one server: per user, newest first. */
    static class State {
        final Map<Long, List<Map<String, Object>>> books = new HashMap<>();
    }

    private static final Map<BackendServer, State> STATES = new HashMap<>();

    static synchronized State state(BackendServer s) {
        return STATES.get(s);
    }

    static void register(final BackendServer s) {
        final State st = new State();
        synchronized (WebApi.class) {
            STATES.put(s, st);
        }
        seed(st);

        s.handle("/v5/errorbook/add", p -> {
            BackendServer.Account a = s.authUser(p);
            BackendServer.require(p, "brandId");
            String versionId = BackendServer.require(p, "versionId");
            synchronized (st) {
                List<Map<String, Object>> book = st.books.computeIfAbsent(a.userId, k -> new ArrayList<>());
                book.removeIf(e -> versionId.equals(e.get("versionId")));
                Map<String, Object> e = new LinkedHashMap<>();
                e.put("versionId", versionId);
                e.put("resourceName", BackendServer.require(p, "resourceName"));
                e.put("moduleId", BackendServer.optInt(p, "moduleId", 0));
                e.put("cId", p.getOrDefault("cId", "0"));
                e.put("packageId", p.getOrDefault("packageId", "0"));
                e.put("doWorkId", p.getOrDefault("doWorkId", "0"));
                e.put("typeId", BackendServer.optInt(p, "typeId", 0));
                e.put("addTime", System.currentTimeMillis());
                book.add(0, e);
                return book.size();
            }
        });

        s.handle("/v5/errorbook/list", p -> {
            BackendServer.Account a = s.authUser(p);
            BackendServer.require(p, "brandId");
            int pageIndex = Math.max(1, BackendServer.requireInt(p, "pageIndex"));
            int pageSize = Math.max(1, BackendServer.requireInt(p, "pageSize"));
            synchronized (st) {
                List<Map<String, Object>> book = st.books.getOrDefault(a.userId, new ArrayList<>());
                int from = Math.min(book.size(), (pageIndex - 1) * pageSize);
                int to = Math.min(book.size(), from + pageSize);
                Map<String, Object> out = new LinkedHashMap<>();
                out.put("pageIndex", pageIndex);
                out.put("pageSize", pageSize);
                out.put("totalCount", book.size());
                out.put("pageList", new ArrayList<>(book.subList(from, to)));
                return out;
            }
        });

        s.handle("/v5/errorbook/delete", p -> {
            BackendServer.Account a = s.authUser(p);
            BackendServer.require(p, "brandId");
            String versionId = BackendServer.require(p, "versionId");
            synchronized (st) {
                List<Map<String, Object>> book = st.books.getOrDefault(a.userId, new ArrayList<>());
                if (!book.removeIf(e -> versionId.equals(e.get("versionId")))) {
                    throw new BackendServer.ApiError(BackendServer.ERR_PARAM, "错题不存在");
                }
                return book.size();
            }
        });
    }

    private static void seed(State st) {
        try {
            JsonElement root = BackendServer.loadJson("web.json");
            if (root == null || !root.getAsJsonObject().has("errorBook")) {
                return;
            }
            JsonObject o = root.getAsJsonObject();
            List<Map<String, Object>> all = BackendServer.GSON.fromJson(o.get("errorBook"),
                    new TypeToken<List<LinkedHashMap<String, Object>>>() {
                    }.getType());
            for (Map<String, Object> e : all) {
                long userId = ((Number) e.remove("userId")).longValue();
                st.books.computeIfAbsent(userId, k -> new ArrayList<>()).add(e);
            }
        } catch (Exception e) {
            throw new IllegalStateException("stubs/data/web.json: " + e, e);
        }
    }
}
