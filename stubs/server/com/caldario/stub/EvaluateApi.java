// Stand-in backend pages of the spoken-English follow-read area: the ranking page of a homework content
// (/h5/ranking/index.html) and the result and share pages of a handed-in follow-read work
// (/h5/evaluate/result.html, /h5/evaluate/share.html). The work itself is handed in through
// /v6/epaperwork/submitWork, which MeApi serves and keeps; the pages read those hand-ins. The ranking is
// seeded with classmates' results from stubs/data/evaluate.json and takes each student's best hand-in, the
// listen-speak exams that ListenSpeakApi keeps included.
package com.caldario.stub;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class EvaluateApi {

    /** One line of a ranking. */
    static class RankEntry {
        String contentId;
        long userId;
        String userName;
        float score;
    }

    static class Settings {
        List<RankEntry> ranking = new ArrayList<>();
    }

    static Settings settings = new Settings();

    static void register(final BackendServer s) {
        try {
            Settings loaded = BackendServer.loadData("evaluate.json", Settings.class);
            settings = loaded == null ? new Settings() : loaded;
        } catch (IOException e) {
            throw new IllegalStateException("stubs/data/evaluate.json", e);
        }

        s.handleRaw("/h5/ranking/", (ex, p) -> {
            String contentId = p.get("contentId");
            if (contentId == null || contentId.isEmpty()) {
                BackendServer.send(ex, 400, "text/plain; charset=utf-8", "缺少参数 contentId".getBytes(StandardCharsets.UTF_8));
                return;
            }
            sendHtml(ex, rankingPage(s, contentId, p.get("userId")));
        });
        s.handleRaw("/h5/evaluate/", (ex, p) -> {
            Map<String, Object> work = handIn(s, p.get("userId"), p.get("doWorkId"));
            if (work == null) {
                BackendServer.send(ex, 404, "text/plain; charset=utf-8", "没有这次作业".getBytes(StandardCharsets.UTF_8));
                return;
            }
            sendHtml(ex, resultPage(work));
        });
    }

    /** The user's hand-in with that doWorkId, or null. */
    static Map<String, Object> handIn(BackendServer s, String userId, String doWorkId) {
        if (userId == null || doWorkId == null) {
            return null;
        }
        synchronized (s) {
            try {
                for (Map<String, Object> ans : MeApi.state(s).answers.getOrDefault(Long.parseLong(userId), new ArrayList<>())) {
                    if (doWorkId.equals(String.valueOf(ans.get("doWorkId")))) {
                        return ans;
                    }
                }
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /** The content's ranking: the seeded lines plus each student's best hand-in, best first. */
    static List<RankEntry> ranking(BackendServer s, String contentId) {
        List<RankEntry> all = new ArrayList<>();
        for (RankEntry r : settings.ranking) {
            if (contentId.equals(r.contentId)) {
                all.add(r);
            }
        }
        synchronized (s) {
            for (List<Map<String, Object>> list : MeApi.state(s).answers.values()) {
                for (Map<String, Object> ans : list) {
                    if (ans.get("contentId") instanceof Number
                            && contentId.equals(String.valueOf(((Number) ans.get("contentId")).longValue()))) {
                        all.add(entry(contentId, ((Number) ans.get("userId")).longValue(), String.valueOf(ans.get("userName")),
                                ans.get("actualScore") instanceof Number ? ((Number) ans.get("actualScore")).floatValue() : 0f));
                    }
                }
            }
            // the listen-speak exams, kept by ListenSpeakApi, once they are marked
            for (ListenSpeakApi.Dowork d : ListenSpeakApi.DOWORKS.values()) {
                if (contentId.equals(d.params.get("contentId")) && System.currentTimeMillis() >= d.readyAt) {
                    BackendServer.Account a = s.account(d.userId);
                    all.add(entry(contentId, d.userId, a == null ? "" : a.realName, (float) d.score));
                }
            }
        }
        Map<Long, RankEntry> best = new LinkedHashMap<>();
        for (RankEntry r : all) {
            RankEntry old = best.get(r.userId);
            if (old == null || old.score < r.score) {
                best.put(r.userId, r);
            }
        }
        List<RankEntry> list = new ArrayList<>(best.values());
        Collections.sort(list, (x, y) -> Float.compare(y.score, x.score));
        return list;
    }

    private static RankEntry entry(String contentId, long userId, String userName, float score) {
        RankEntry r = new RankEntry();
        r.contentId = contentId;
        r.userId = userId;
        r.userName = userName;
        r.score = score;
        return r;
    }

    private static String rankingPage(BackendServer s, String contentId, String userId) {
        StringBuilder rows = new StringBuilder();
        int place = 0;
        String mine = "未上榜";
        for (RankEntry r : ranking(s, contentId)) {
            place++;
            boolean me = String.valueOf(r.userId).equals(userId);
            if (me) {
                mine = "第" + place + "名";
            }
            rows.append("<tr").append(me ? " class=\"me\"" : "").append("><td>").append(place)
                    .append("</td><td>").append(escape(r.userName)).append("</td><td>")
                    .append(Math.round(r.score)).append("分</td></tr>\n");
        }
        // What the app's share button sends (GetShareInfo -> ShareBean).
        JsonObject share = new JsonObject();
        share.addProperty("moduleId", -1);
        share.addProperty("score", mine);
        share.addProperty("title", "作业排行榜");
        share.addProperty("url", s.host() + "/h5/ranking/index.html?contentId=" + contentId + "&pageType=2");
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>排行榜</title>"
                + "<style>td{padding:4px 12px}.me{color:#2bb673;font-weight:bold}</style></head><body>\n"
                + "<h3>排行榜</h3><p id=\"mine\">我的排名：" + mine + "</p>\n"
                + "<table id=\"ranking\">\n" + rows + "</table>\n"
                + "<script src=\"/h5/cordova.js\"></script>\n"
                + "<script>document.addEventListener('deviceready', function () {\n"
                + "  cordova.exec(null, null, 'ActivityPlugin', 'GetShareInfo', ["
                + BackendServer.GSON.toJson(share.toString()) + "]);\n"
                + "}, false);</script>\n</body></html>\n";
    }

    /** The work's items (words or sentences) with their scores. */
    @SuppressWarnings("unchecked")
    private static String resultPage(Map<String, Object> work) {
        StringBuilder rows = new StringBuilder();
        Object items = work.get("workAnswers");
        if (items instanceof List) {
            for (Object o : (List<Object>) items) {
                if (!(o instanceof Map)) {
                    continue;
                }
                Map<String, Object> item = (Map<String, Object>) o;
                Object text = item.get("versionId");
                Object answers = item.get("answers");
                if (answers instanceof List && !((List<Object>) answers).isEmpty()
                        && ((List<Object>) answers).get(0) instanceof Map) {
                    Map<String, Object> first = (Map<String, Object>) ((List<Object>) answers).get(0);
                    text = first.containsKey("word") ? first.get("word") : first.get("text");
                }
                Object score = item.get("score");
                rows.append("<tr><td>").append(escape(String.valueOf(text))).append("</td><td>")
                        .append(score instanceof Number ? Math.round(((Number) score).floatValue()) : 0)
                        .append("分</td></tr>\n");
            }
        }
        Object actual = work.get("actualScore");
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>跟读成绩</title></head><body>\n"
                + "<h3>" + escape(String.valueOf(work.get("resourceName"))) + "</h3>\n"
                + "<p>" + escape(String.valueOf(work.get("userName"))) + "："
                + (actual instanceof Number ? Math.round(((Number) actual).floatValue()) : 0) + "分</p>\n"
                + "<table id=\"answers\">\n" + rows + "</table>\n</body></html>\n";
    }

    private static String escape(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void sendHtml(HttpExchange ex, String html) throws IOException {
        BackendServer.send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
