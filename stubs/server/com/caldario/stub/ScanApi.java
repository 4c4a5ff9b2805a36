// Stand-in backend endpoints of the QR-code scanner (ScanAction). A printed chapter code is
// http://paper.publisher.example/qr/<book>/<chapter> (".../qr/preview/<book>/<chapter>" opens it for
// preview, ".../qr/book/<book>" is an old-style code of a whole book); the books, chapters, packages and
// services are the e-paper books area's (BooksApi). Answer-card exam codes are seeded from
// stubs/data/web.json ("examCodes").
package com.caldario.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class ScanApi {

    /** errcode of a code that points at nothing (the scanner shows "no data"). */
    static final int ERR_NO_QR = 5001;
    static final String QR_PREFIX = "http://paper.publisher.example/qr/";

    static class State {
        final Map<String, String> examCodes = new HashMap<>();
    }

    private static final Map<BackendServer, State> STATES = new HashMap<>();

    static synchronized State state(BackendServer s) {
        return STATES.get(s);
    }

    /** The address printed on a chapter's code. */
    static String qrUrl(String bookId, String chapterId) {
        return QR_PREFIX + bookId + "/" + chapterId;
    }

    /** The chapter's resources as the scanner's detail page lists them (QRCodeDetail). */
    static JsonArray qrResources(JsonArray modules, String dir) {
        JsonArray out = new JsonArray();
        for (JsonElement me : modules) {
            JsonObject m = me.getAsJsonObject();
            for (JsonElement re : m.getAsJsonArray("resources")) {
                JsonObject r = re.getAsJsonObject();
                JsonObject d = new JsonObject();
                d.addProperty("moduleId", m.get("moduleId").getAsInt());
                d.addProperty("resourceName", r.get("resourceName").getAsString());
                d.addProperty("versionId", r.get("versionId").getAsString());
                d.addProperty("parentVersion", r.get("parentVersionId").getAsString());
                d.addProperty("resourceType", r.get("resourceType").getAsString());
                d.addProperty("resourceFile", dir + "/resource/" + r.get("file").getAsString());
                if (r.has("refAnswerFile")) {
                    d.addProperty("refAnswerFile", dir + "/resource/" + r.get("refAnswerFile").getAsString());
                }
                out.add(d);
            }
        }
        return out;
    }

    static void register(final BackendServer s) {
        final State st = new State();
        synchronized (ScanApi.class) {
            STATES.put(s, st);
        }
        seed(st);

        s.handle("/v1/qrcode/info", p -> {
            s.authUser(p);
            String url = BackendServer.require(p, "url");
            String rest = url.startsWith(QR_PREFIX) ? url.substring(QR_PREFIX.length()) : "";
            if (rest.startsWith("preview/")) {
                rest = rest.substring("preview/".length());
            }
            String[] parts = rest.split("/");
            synchronized (BooksApi.class) {
                BooksApi.State books = BooksApi.state(s);
                BooksApi.Chapter c = parts.length == 2 ? books.chapters.get(parts[1]) : null;
                if (c == null || !c.bookId.equals(parts[0])) {
                    throw new BackendServer.ApiError(ERR_NO_QR, "二维码没有对应的资源");
                }
                JsonObject b = books.books.get(c.bookId);
                Map<String, Object> out = new LinkedHashMap<>();
                out.put("url", qrUrl(c.bookId, c.id));
                out.put("packageId", c.bookId);
                out.put("packageName", b.get("productName").getAsString());
                out.put("packageCover", b.get("cover").getAsString());
                out.put("cId", c.id);
                out.put("cName", c.name);
                out.put("codeName", c.name);
                out.put("isPublish", c.publish ? 1 : 0);
                out.put("downLoadUrl", c.publish ? s.host() + BooksApi.PACKAGE_PATH + c.bookId + "/" + c.id + ".zip" : "");
                out.put("fileSize", String.format(Locale.ROOT, "%.2f MB", Math.max(0.01, c.zip.length / 1048576.0)));
                out.put("hash", c.hash);
                return out;
            }
        });

        s.handle("/v1/qrcode/book", p -> {
            s.authUser(p);
            synchronized (BooksApi.class) {
                JsonObject b = BooksApi.state(s).books.get(BackendServer.require(p, "contentId"));
                if (b == null) {
                    throw new BackendServer.ApiError(ERR_NO_QR, "二维码没有对应的书");
                }
                Map<String, Object> out = new LinkedHashMap<>();
                out.put("packageId", b.get("packageId").getAsInt());
                out.put("packageName", b.get("productName").getAsString());
                out.put("bookIntro", b.get("bookIntro").getAsString());
                out.put("cover", b.get("cover").getAsString());
                out.put("gradeId", b.get("grade").getAsInt());
                out.put("packageType", b.get("packageType").getAsInt());
                out.put("periodId", b.get("period").getAsInt());
                out.put("productId", b.get("productId").getAsInt());
                out.put("subjectId", b.get("subjectId").getAsInt());
                return out;
            }
        });

        s.handle("/v1/qrcode/package_services", p -> {
            s.authUser(p);
            BackendServer.require(p, "brandId");
            List<Map<String, Object>> out = new ArrayList<>();
            synchronized (BooksApi.class) {
                BooksApi.State books = BooksApi.state(s);
                JsonObject b = books.books.get(BackendServer.require(p, "packageId"));
                if (b != null) {
                    out.add(server(books, b.get("serviceId").getAsInt(), b.get("required").getAsInt()));
                }
            }
            return out;
        });

        s.handle("/v1/qrcode/services", p -> {
            s.authUser(p);
            BackendServer.require(p, "brandId");
            List<Map<String, Object>> out = new ArrayList<>();
            synchronized (BooksApi.class) {
                BooksApi.State books = BooksApi.state(s);
                for (Integer id : books.services.keySet()) {
                    out.add(server(books, id, 0));
                }
            }
            return out;
        });

        s.handle("/v1/qrcode/exam_code", p -> {
            s.authUser(p);
            String name = st.examCodes.get(BackendServer.require(p, "code"));
            if (name == null) {
                throw new BackendServer.ApiError(ERR_NO_QR, "试卷不存在，请检查答题卡编号");
            }
            return name;
        });
    }

    /** One service as EpaperInfo.Server: id, name, required (1: the package can't be had without it). */
    private static Map<String, Object> server(BooksApi.State books, int id, int required) {
        Map<String, Object> out = new LinkedHashMap<>();
        JsonObject sv = books.services.get(id);
        out.put("id", id);
        out.put("name", sv == null ? "" : sv.get("name").getAsString());
        out.put("required", required);
        return out;
    }

    private static void seed(State st) {
        try {
            JsonElement root = BackendServer.loadJson("web.json");
            if (root != null && root.getAsJsonObject().has("examCodes")) {
                st.examCodes.putAll(BackendServer.GSON.<Map<String, String>>fromJson(
                        root.getAsJsonObject().get("examCodes"), new TypeToken<Map<String, String>>() {
                        }.getType()));
            }
        } catch (Exception e) {
            throw new IllegalStateException("stubs/data/web.json: " + e, e);
        }
    }
}
