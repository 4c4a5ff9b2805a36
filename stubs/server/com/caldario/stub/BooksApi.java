// Stand-in backend endpoints of the e-paper books area: each user's bookcase (select / add / remove), the
// book lists by service and by keyword, book catalogues with the exam-book unlock list, chapter download
// info, the chapter packages themselves (zips BUILT at runtime from stubs/data/books.json: one folder
// catalogue_<book>_<chapter>/ with main.json, catalogue.json, qrcode.json and resource/), the offline web
// package list, and the resource licence check (checkValid), which answers invalid unless a test's own
// call sets it valid.
package com.caldario.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class BooksApi {

    /** Entries of the built zips carry this time, so a chapter's zip (and its hash) is the same on every build. */
    private static final long ZIP_TIME = 1500000000000L;

    static final String PACKAGE_PATH = "/books/package/";
    static final String REPO_PATH = "/books/repo/";

    /** One chapter package: the folder name inside the zip and the zip's bytes and md5. */
    static class Chapter {
        String bookId;
        String id;
        String name;
        boolean publish;
        boolean free;
        JsonArray modules;
        byte[] zip;
        String hash;
    }

    /** The live state of one server. */
    static class State {
        final Map<String, JsonObject> books = new LinkedHashMap<>();
        final Map<Integer, JsonObject> services = new LinkedHashMap<>();
        /** chapter id -> chapter */
        final Map<String, Chapter> chapters = new LinkedHashMap<>();
        /** user id -> package ids on the user's bookcase, most recently added first */
        final Map<Long, List<String>> bookcases = new HashMap<>();
        final List<JsonObject> repos = new ArrayList<>();
        final Map<Integer, byte[]> repoZips = new HashMap<>();
        /** goods ids (book package ids or video ids) a test has declared valid; "*" = everything */
        final Set<String> validGoods = new HashSet<>();
        /** the next n chapter downloads fail with HTTP 500 (set by tests) */
        int failingDownloads;
        /** the next n web package (repo) downloads fail with HTTP 500 (set by tests) */
        int failingRepoDownloads;
        /** while set, chapter downloads wait (at most 10 s) before they are answered (set by tests) */
        volatile boolean holdDownloads;
    }

    private static final Map<BackendServer, State> STATES = new HashMap<>();

    static synchronized State state(BackendServer s) {
        return STATES.get(s);
    }

    // ------------------------------------------------------------------ hooks for tests

    /** Declares the resource goodsId (a book's packageId, or "*" for all) valid or invalid for checkValid. */
    public static synchronized void setValid(BackendServer s, String goodsId, boolean valid) {
        if (valid) {
            state(s).validGoods.add(goodsId);
        } else {
            state(s).validGoods.remove(goodsId);
        }
    }

    /** Makes the next n chapter package downloads fail. */
    public static synchronized void failNextDownloads(BackendServer s, int n) {
        state(s).failingDownloads = n;
    }

    /** Makes the next n web package (repo) downloads fail. */
    public static synchronized void failNextRepoDownloads(BackendServer s, int n) {
        state(s).failingRepoDownloads = n;
    }

    /** Makes chapter downloads wait until the hold is lifted (a download caught in flight). */
    public static void holdDownloads(BackendServer s, boolean hold) {
        state(s).holdDownloads = hold;
    }

    /** The package ids on the user's bookcase, newest first. */
    public static synchronized List<String> bookcase(BackendServer s, long userId) {
        return new ArrayList<>(bookcaseOf(state(s), userId));
    }

    /** Puts exactly these package ids on the user's bookcase (a test's own user). */
    public static synchronized void setBookcase(BackendServer s, long userId, String... packageIds) {
        List<String> shelf = bookcaseOf(state(s), userId);
        shelf.clear();
        shelf.addAll(java.util.Arrays.asList(packageIds));
    }

    /** The zip of a chapter as it is served. */
    public static synchronized byte[] chapterZip(BackendServer s, String chapterId) {
        Chapter c = state(s).chapters.get(chapterId);
        return c == null ? null : c.zip;
    }

    /** The paper (a resource whose content is an object) served in a chapter package under versionId, or null. */
    static JsonObject paper(BackendServer s, String versionId) {
        for (Chapter c : state(s).chapters.values()) {
            for (JsonElement m : c.modules) {
                for (JsonElement r : m.getAsJsonObject().getAsJsonArray("resources")) {
                    JsonObject o = r.getAsJsonObject();
                    if (versionId.equals(o.get("versionId").getAsString()) && o.get("content").isJsonObject()) {
                        return o.getAsJsonObject("content");
                    }
                }
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ registration

    static void register(final BackendServer s) {
        final State st = new State();
        synchronized (BooksApi.class) {
            STATES.put(s, st);
        }
        load(st);

        s.handle("/v5/service/v2/select_epage_user_bookcase", p -> {
            BackendServer.Account a = s.authUser(p);
            BackendServer.require(p, "brandId");
            List<Map<String, Object>> product = new ArrayList<>();
            for (String id : bookcaseOf(st, a.userId)) {
                JsonObject b = st.books.get(id);
                if (b != null) {
                    product.add(bookJson(st, b, true));
                }
            }
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("product", product);
            return out;
        });

        s.handle("/v5/service/v2/set_epage_user_bookcase", p -> {
            BackendServer.Account a = s.authUser(p);
            BackendServer.require(p, "brandId");
            JsonObject b = findBook(st, BackendServer.require(p, "productId"));
            checkService(b, p);
            List<String> shelf = bookcaseOf(st, a.userId);
            String id = b.get("packageId").getAsString();
            shelf.remove(id);
            shelf.add(0, id);
            return bookJson(st, b, true);
        });

        s.handle("/v5/service/v2/del_epage_user_bookcase", p -> {
            BackendServer.Account a = s.authUser(p);
            BackendServer.require(p, "brandId");
            JsonObject b = findBook(st, BackendServer.require(p, "productId"));
            List<String> shelf = bookcaseOf(st, a.userId);
            if (!shelf.remove(b.get("packageId").getAsString())) {
                throw new BackendServer.ApiError(BackendServer.ERR_PARAM, "书架中没有这本书");
            }
            return true;
        });

        // 查询产品订阅情况: whether the book is on the user's bookcase
        s.handle("/v5/service/v2/get_epage_product_by_serviceIds", p -> {
            BackendServer.Account a = s.authUser(p);
            BackendServer.require(p, "brandId");
            JsonObject b = findBook(st, BackendServer.require(p, "productId"));
            checkService(b, p);
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("productId", b.get("productId").getAsString());
            out.put("isBookCase", bookcaseOf(st, a.userId).contains(b.get("packageId").getAsString()) ? 1 : 0);
            return out;
        });

        // the add-book list (sIds) and book search (keyWords), paged by pIndex/psize
        s.handle("/v5/service/v2/get_epage_product_by_serviceIds_new", p -> {
            BackendServer.Account a = s.authUser(p);
            BackendServer.require(p, "brandId");
            int page = Math.max(1, BackendServer.optInt(p, "pIndex", 1));
            int size = Math.max(1, BackendServer.optInt(p, "psize", 30));
            String sIds = p.get("sIds");
            String keyWords = p.get("keyWords");
            Set<Integer> serviceIds = null;
            if (sIds != null && !sIds.isEmpty()) {
                serviceIds = new HashSet<>();
                for (String part : sIds.split(",")) {
                    try {
                        serviceIds.add(Integer.parseInt(part.trim()));
                    } catch (NumberFormatException e) {
                        throw new BackendServer.ApiError(BackendServer.ERR_PARAM, "sIds 格式错误");
                    }
                }
            }
            String key = keyWords == null ? null : keyword(keyWords);
            if (serviceIds == null && (key == null || key.isEmpty())) {
                throw new BackendServer.ApiError(BackendServer.ERR_PARAM, "缺少 sIds 或 keyWords");
            }
            List<String> shelf = bookcaseOf(st, a.userId);
            List<Map<String, Object>> all = new ArrayList<>();
            for (JsonObject b : st.books.values()) {
                if (serviceIds != null && !serviceIds.contains(b.get("serviceId").getAsInt())) {
                    continue;
                }
                if (key != null && !key.isEmpty()
                        && !b.get("productName").getAsString().toLowerCase(Locale.ROOT).contains(key.toLowerCase(Locale.ROOT))) {
                    continue;
                }
                all.add(bookJson(st, b, shelf.contains(b.get("packageId").getAsString())));
            }
            return paging(all, page, size);
        });

        // the books of one service (service detail page), paged by pageIndex/pageSize
        s.handle("/v5/service/v2/get_service_products_by_id", p -> {
            BackendServer.Account a = s.authUser(p);
            int serviceId = BackendServer.requireInt(p, "serviceId");
            int page = Math.max(1, BackendServer.optInt(p, "pageIndex", 1));
            int size = Math.max(1, BackendServer.optInt(p, "pageSize", 20));
            List<String> shelf = bookcaseOf(st, a.userId);
            List<Map<String, Object>> all = new ArrayList<>();
            for (JsonObject b : st.books.values()) {
                if (b.get("serviceId").getAsInt() == serviceId) {
                    all.add(bookJson(st, b, shelf.contains(b.get("packageId").getAsString())));
                }
            }
            return paging(all, page, size);
        });

        s.handle("/v1/package/catalogues", p -> {
            s.authUser(p);
            JsonObject b = findBook(st, BackendServer.require(p, "packageId"));
            return catalogue(s, st, b);
        });

        // exam books: the chapter ids the user may open (free chapters, or all with the book's service)
        s.handle("/v1/package/catalogues_package", p -> {
            BackendServer.Account a = s.authUser(p);
            BackendServer.require(p, "brandId");
            JsonObject b = findBook(st, BackendServer.require(p, "packageId"));
            boolean owned = ownsService(a, b.get("serviceId").getAsInt());
            List<String> ids = new ArrayList<>();
            for (Chapter c : st.chapters.values()) {
                if (c.bookId.equals(b.get("packageId").getAsString()) && (c.free || owned)) {
                    ids.add(c.id);
                }
            }
            return ids;
        });

        s.handle("/v1/package/catalogue_info", p -> {
            s.authUser(p);
            JsonObject b = findBook(st, BackendServer.require(p, "packageId"));
            Chapter c = st.chapters.get(BackendServer.require(p, "cId"));
            if (c == null || !c.bookId.equals(b.get("packageId").getAsString())) {
                throw new BackendServer.ApiError(BackendServer.ERR_PARAM, "章节不存在");
            }
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("packageId", c.bookId);
            out.put("packageName", b.get("productName").getAsString());
            out.put("packageCover", b.get("cover").getAsString());
            out.put("cId", c.id);
            out.put("cName", c.name);
            out.put("downLoadUrl", c.publish ? downloadUrl(s, c) : "");
            out.put("fileSize", c.publish ? fileSize(c) : "");
            out.put("hash", c.publish ? c.hash : "");
            out.put("isPublish", c.publish ? 1 : 0);
            return out;
        });

        // the licence check before a resource opens: invalid unless a test set it valid
        s.handle("/v1/jfyservice/v2/checkValid", p -> {
            s.authUser(p);
            BackendServer.require(p, "brandId");
            String goodsId = p.get("goodsId");
            String letv = p.get("letv");
            boolean valid = st.validGoods.contains("*")
                    || (goodsId != null && st.validGoods.contains(goodsId))
                    || (letv != null && st.validGoods.contains(letv));
            List<Map<String, Object>> services = new ArrayList<>();
            JsonObject b = goodsId == null ? null : st.books.get(goodsId);
            for (Map.Entry<Integer, JsonObject> e : st.services.entrySet()) {
                if (b == null || b.get("serviceId").getAsInt() == e.getKey()) {
                    Map<String, Object> sv = new LinkedHashMap<>();
                    sv.put("id", e.getKey());
                    sv.put("name", e.getValue().get("name").getAsString());
                    sv.put("logo", e.getValue().get("logo").getAsString());
                    services.add(sv);
                }
            }
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("isValid", valid ? 1 : 0);
            out.put("msg", valid ? "ok" : "开通服务后即可使用");
            out.put("services", services);
            return out;
        });

        // offline web packages
        s.handle("/v5/entry/get_theme_list", p -> {
            BackendServer.require(p, "version");
            List<Map<String, Object>> out = new ArrayList<>();
            for (JsonObject r : st.repos) {
                int id = r.get("repoId").getAsInt();
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("repoId", id);
                m.put("repoName", r.get("repoName").getAsString());
                m.put("digest", BackendServer.md5(new String(st.repoZips.get(id), StandardCharsets.ISO_8859_1)));
                m.put("url", s.host() + REPO_PATH + id + ".zip");
                out.add(m);
            }
            return out;
        });

        s.handleRaw(PACKAGE_PATH, (ex, p) -> {
            String rest = ex.getRequestURI().getPath().substring(PACKAGE_PATH.length());
            String[] parts = rest.split("/");
            Chapter c = null;
            if (parts.length == 2 && parts[1].endsWith(".zip")) {
                c = st.chapters.get(parts[1].substring(0, parts[1].length() - 4));
                if (c != null && !c.bookId.equals(parts[0])) {
                    c = null;
                }
            }
            if (c == null || !c.publish) {
                BackendServer.send(ex, 404, "text/plain", "no such package".getBytes(StandardCharsets.UTF_8));
                return;
            }
            for (int waited = 0; st.holdDownloads && waited < 200; waited++) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    break;
                }
            }
            synchronized (s) {
                if (st.failingDownloads > 0) {
                    st.failingDownloads--;
                    BackendServer.send(ex, 500, "text/plain", "download failed".getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
            sendRange(ex, c.zip);
        });

        s.handleRaw(REPO_PATH, (ex, p) -> {
            String rest = ex.getRequestURI().getPath().substring(REPO_PATH.length());
            byte[] zip = null;
            try {
                zip = st.repoZips.get(Integer.parseInt(rest.replace(".zip", "")));
            } catch (NumberFormatException e) {
                // unknown
            }
            if (zip == null) {
                BackendServer.send(ex, 404, "text/plain", "no such repo".getBytes(StandardCharsets.UTF_8));
                return;
            }
            synchronized (BooksApi.class) {
                if (st.failingRepoDownloads > 0) {
                    st.failingRepoDownloads--;
                    BackendServer.send(ex, 500, "text/plain", "download failed".getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
            sendRange(ex, zip);
        });
    }

    // ------------------------------------------------------------------ data

    private static void load(State st) {
        try {
            JsonElement root = BackendServer.loadJson("books.json");
            if (root == null) {
                return;
            }
            JsonObject o = root.getAsJsonObject();
            for (JsonElement e : o.getAsJsonArray("services")) {
                st.services.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
            }
            for (JsonElement e : o.getAsJsonArray("books")) {
                JsonObject b = e.getAsJsonObject();
                String id = b.get("packageId").getAsString();
                st.books.put(id, b);
                collectChapters(st, id, b.getAsJsonArray("catalogues"));
            }
            for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("bookcases").entrySet()) {
                List<String> shelf = new ArrayList<>();
                for (JsonElement id : e.getValue().getAsJsonArray()) {
                    shelf.add(id.getAsString());
                }
                st.bookcases.put(Long.parseLong(e.getKey()), shelf);
            }
            if (o.has("repos")) {
                for (JsonElement e : o.getAsJsonArray("repos")) {
                    JsonObject r = e.getAsJsonObject();
                    st.repos.add(r);
                    Map<String, byte[]> files = new LinkedHashMap<>();
                    for (Map.Entry<String, JsonElement> f : r.getAsJsonObject("files").entrySet()) {
                        files.put(f.getKey(), f.getValue().getAsString().getBytes(StandardCharsets.UTF_8));
                    }
                    st.repoZips.put(r.get("repoId").getAsInt(), zip(files));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read stubs/data/books.json", e);
        }
    }

    /** A catalogue entry with "modules" is a chapter (a package to download); others are units. */
    private static void collectChapters(State st, String bookId, JsonArray entries) throws IOException {
        if (entries == null) {
            return;
        }
        for (JsonElement e : entries) {
            JsonObject entry = e.getAsJsonObject();
            if (entry.has("modules")) {
                Chapter c = new Chapter();
                c.bookId = bookId;
                c.id = entry.get("id").getAsString();
                c.name = entry.get("name").getAsString();
                c.publish = !entry.has("publish") || entry.get("publish").getAsBoolean();
                c.free = entry.has("free") && entry.get("free").getAsBoolean();
                c.modules = entry.getAsJsonArray("modules");
                c.zip = buildChapterZip(c);
                c.hash = BackendServer.md5(new String(c.zip, StandardCharsets.ISO_8859_1));
                st.chapters.put(c.id, c);
            } else {
                collectChapters(st, bookId, entry.getAsJsonArray("children"));
            }
        }
    }

    /**
     * catalogue_&lt;book&gt;_&lt;chapter&gt;/{main.json, catalogue.json, qrcode.json, resource/...}; the paths
     * inside the JSON files are relative to the folder the zip is unpacked into (the app's storage root).
     */
    private static byte[] buildChapterZip(Chapter c) throws IOException {
        String dir = "catalogue_" + c.bookId + "_" + c.id;
        Map<String, byte[]> files = new LinkedHashMap<>();
        JsonArray catalogue = new JsonArray();
        JsonArray qrCodes = new JsonArray();
        for (JsonElement me : c.modules) {
            JsonObject m = me.getAsJsonObject();
            JsonObject moduleInfo = new JsonObject();
            moduleInfo.addProperty("cId", c.id);
            moduleInfo.addProperty("moduleId", m.get("moduleId").getAsInt());
            moduleInfo.addProperty("moduleName", m.get("moduleName").getAsString());
            moduleInfo.addProperty("packageCatalogueId", c.id);
            JsonArray resourceList = new JsonArray();
            for (JsonElement re : m.getAsJsonArray("resources")) {
                JsonObject r = re.getAsJsonObject();
                String file = dir + "/resource/" + r.get("file").getAsString();
                JsonObject mc = new JsonObject();
                mc.addProperty("resourceName", r.get("resourceName").getAsString());
                mc.addProperty("resourceFile", file);
                mc.addProperty("versionId", r.get("versionId").getAsString());
                mc.addProperty("parentVersionId", r.get("parentVersionId").getAsString());
                mc.addProperty("resourceType", r.get("resourceType").getAsString());
                mc.addProperty("isDeleted", "0");
                files.put(file, BackendServer.GSON.toJson(r.get("content")).getBytes(StandardCharsets.UTF_8));
                // model audio of word and sentence lists (wordFile / audioUrl) and of hearing clips
                // (attachments' fileUrl), relative to the storage root
                if (r.get("content").isJsonArray()) {
                    for (JsonElement ce : r.getAsJsonArray("content")) {
                        JsonArray holders = new JsonArray();
                        holders.add(ce);
                        if (ce.isJsonObject() && ce.getAsJsonObject().get("attachments") instanceof JsonArray) {
                            holders.addAll(ce.getAsJsonObject().getAsJsonArray("attachments"));
                        }
                        for (JsonElement h : holders) {
                            for (String key : new String[] {"wordFile", "audioUrl", "fileUrl"}) {
                                JsonElement a = h.isJsonObject() ? h.getAsJsonObject().get(key) : null;
                                if (a != null && a.isJsonPrimitive() && a.getAsString().startsWith(dir + "/") && a.getAsString().endsWith(".wav")) {
                                    files.put(a.getAsString(), tone(440 + 110 * (files.size() % 8)));
                                }
                            }
                        }
                    }
                }
                if (r.has("refAnswerFile")) {
                    String ref = dir + "/resource/" + r.get("refAnswerFile").getAsString();
                    mc.addProperty("refAnswerFile", ref);
                    files.put(ref, BackendServer.GSON.toJson(r.get("answer")).getBytes(StandardCharsets.UTF_8));
                }
                resourceList.add(mc);
            }
            JsonObject module = new JsonObject();
            module.add("moduleInfo", moduleInfo);
            module.add("resourceList", resourceList);
            catalogue.add(module);
        }
        JsonObject qr = new JsonObject();
        qr.addProperty("type", 9);
        qr.addProperty("codeName", c.name);
        qr.addProperty("url", ScanApi.qrUrl(c.bookId, c.id));
        qr.add("resourceList", ScanApi.qrResources(c.modules, dir));
        qrCodes.add(qr);
        JsonObject main = new JsonObject();
        main.addProperty("catalogueFile", dir + "/catalogue.json");
        main.addProperty("jsonVersion", "1.0");
        main.addProperty("qrCodeFile", dir + "/qrcode.json");
        Map<String, byte[]> ordered = new LinkedHashMap<>();
        ordered.put(dir + "/main.json", BackendServer.GSON.toJson(main).getBytes(StandardCharsets.UTF_8));
        ordered.put(dir + "/catalogue.json", BackendServer.GSON.toJson(catalogue).getBytes(StandardCharsets.UTF_8));
        ordered.put(dir + "/qrcode.json", BackendServer.GSON.toJson(qrCodes).getBytes(StandardCharsets.UTF_8));
        ordered.putAll(files);
        return zip(ordered);
    }

    /** A 0.6 s tone as 16 kHz 16-bit mono WAV: the stand-in's model audio. */
    static byte[] tone(int hz) {
        int rate = 16000;
        int samples = rate * 6 / 10;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + samples * 2).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            b.putShort((short) (8000 * Math.sin(2 * Math.PI * hz * i / rate)));
        }
        return b.array();
    }

    static byte[] zip(Map<String, byte[]> files) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zos = new ZipOutputStream(out)) {
            Set<String> dirs = new HashSet<>();
            for (Map.Entry<String, byte[]> f : files.entrySet()) {
                String name = f.getKey();
                for (int i = name.indexOf('/'); i > 0; i = name.indexOf('/', i + 1)) {
                    String d = name.substring(0, i + 1);
                    if (dirs.add(d)) {
                        ZipEntry de = new ZipEntry(d);
                        de.setTime(ZIP_TIME);
                        zos.putNextEntry(de);
                        zos.closeEntry();
                    }
                }
                ZipEntry ze = new ZipEntry(name);
                ze.setTime(ZIP_TIME);
                zos.putNextEntry(ze);
                zos.write(f.getValue());
                zos.closeEntry();
            }
        }
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ helpers

    private static List<String> bookcaseOf(State st, long userId) {
        List<String> shelf = st.bookcases.get(userId);
        if (shelf == null) {
            shelf = new ArrayList<>();
            st.bookcases.put(userId, shelf);
        }
        return shelf;
    }

    /** A book by its packageId or productId (the app sends either as productId). */
    private static JsonObject findBook(State st, String id) {
        JsonObject b = st.books.get(id);
        if (b == null) {
            for (JsonObject x : st.books.values()) {
                if (x.get("productId").getAsString().equals(id)) {
                    b = x;
                    break;
                }
            }
        }
        if (b == null) {
            throw new BackendServer.ApiError(BackendServer.ERR_PARAM, "课本不存在");
        }
        return b;
    }

    private static void checkService(JsonObject b, Map<String, String> p) {
        int serviceId = BackendServer.optInt(p, "serviceId", -1);
        if (serviceId != b.get("serviceId").getAsInt()) {
            throw new BackendServer.ApiError(BackendServer.ERR_PARAM, "该课本不属于这个服务");
        }
    }

    private static boolean ownsService(BackendServer.Account a, int serviceId) {
        for (Map<String, Object> sd : a.services) {
            Object t = sd.get("serviceType");
            if (t instanceof Number && ((Number) t).intValue() == serviceId && !Boolean.TRUE.equals(sd.get("bExpired"))) {
                return true;
            }
        }
        return false;
    }

    /** The keyword as typed: the app encodes it once itself before the request encodes it again. */
    private static String keyword(String raw) {
        String k = raw;
        if (k.contains("%") || k.contains("+")) {
            k = BackendServer.decode(k);
        }
        return k.trim();
    }

    private static Map<String, Object> bookJson(State st, JsonObject b, boolean onBookcase) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String key : new String[] {"packageId", "productId", "productName", "cover", "bookIntro"}) {
            m.put(key, b.get(key).getAsString());
        }
        for (String key : new String[] {"isFree", "required", "grade", "subjectId", "period", "packageType"}) {
            m.put(key, b.get(key).getAsInt());
        }
        int serviceId = b.get("serviceId").getAsInt();
        JsonObject sv = st.services.get(serviceId);
        Map<String, Object> server = new LinkedHashMap<>();
        server.put("id", serviceId);
        server.put("name", sv == null ? "" : sv.get("name").getAsString());
        server.put("required", b.get("required").getAsInt());
        m.put("server", server);
        int periods = 0;
        for (Chapter c : st.chapters.values()) {
            if (c.bookId.equals(b.get("packageId").getAsString())) {
                periods++;
            }
        }
        m.put("size", periods);
        m.put("isBookCase", onBookcase ? 1 : 0);
        m.put("added", onBookcase);
        return m;
    }

    private static Map<String, Object> paging(List<Map<String, Object>> all, int page, int size) {
        int from = Math.min(all.size(), (page - 1) * size);
        int to = Math.min(all.size(), from + size);
        List<Map<String, Object>> items = new ArrayList<>(all.subList(from, to));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("page", page);
        out.put("pageSize", size);
        out.put("totalCount", all.size());
        out.put("pageCount", (all.size() + size - 1) / size);
        out.put("product", items);
        out.put("pageList", items);
        return out;
    }

    private static Map<String, Object> catalogue(BackendServer s, State st, JsonObject b) {
        int[] counts = new int[2];
        List<Object> catalogues = catalogueEntries(s, st, b.getAsJsonArray("catalogues"), counts);
        Map<String, Object> packages = new LinkedHashMap<>();
        packages.put("book_name", b.get("productName").getAsString());
        packages.put("watchs", b.has("watchs") ? b.get("watchs").getAsString() : "");
        packages.put("video", b.has("video") ? BackendServer.GSON.fromJson(b.get("video"), Map.class) : null);
        packages.put("packageinfo", b.has("packageinfo") ? BackendServer.GSON.fromJson(b.get("packageinfo"), List.class)
                : new ArrayList<Object>());
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("catalogues", catalogues);
        out.put("packages", packages);
        out.put("published", counts[0]);
        out.put("periods", counts[1]);
        out.put("isdesc", 0);
        return out;
    }

    private static List<Object> catalogueEntries(BackendServer s, State st, JsonArray entries, int[] counts) {
        List<Object> out = new ArrayList<>();
        if (entries == null) {
            return out;
        }
        for (JsonElement e : entries) {
            JsonObject entry = e.getAsJsonObject();
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", entry.get("id").getAsString());
            m.put("name", entry.get("name").getAsString());
            if (entry.has("modules")) {
                Chapter c = st.chapters.get(entry.get("id").getAsString());
                counts[1]++;
                if (c.publish) {
                    counts[0]++;
                }
                m.put("children", new ArrayList<Object>());
                m.put("downLoadUrl", c.publish ? downloadUrl(s, c) : "");
                m.put("fileSize", c.publish ? fileSize(c) : "");
                m.put("hash", c.publish ? c.hash : "");
                m.put("isFree", c.free ? 1 : 0);
                m.put("isPublish", c.publish ? 1 : 0);
            } else {
                m.put("children", catalogueEntries(s, st, entry.getAsJsonArray("children"), counts));
            }
            out.add(m);
        }
        return out;
    }

    private static String downloadUrl(BackendServer s, Chapter c) {
        return s.host() + PACKAGE_PATH + c.bookId + "/" + c.id + ".zip";
    }

    /** The package size in MB as "0.01 MB"; the app keeps the number before the space. */
    private static String fileSize(Chapter c) {
        double mb = Math.max(0.01, c.zip.length / 1048576.0);
        return String.format(Locale.ROOT, "%.2f MB", mb);
    }

    /** Serves bytes, honouring "Range: bytes=N-" so a paused download can resume. */
    private static void sendRange(HttpExchange ex, byte[] bytes) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        ex.getResponseHeaders().set("ETag", "\"" + BackendServer.md5(new String(bytes, StandardCharsets.ISO_8859_1)) + "\"");
        // Only a single "bytes=N-" or "bytes=N-M" range gets a 206 here. A suffix range such as
        // "bytes=-500" fails to parse and is answered with the whole file and status 200; under
        // the HTTP range standard it would return the last 500 bytes. A list such as
        // "bytes=0-9,20-29" also falls back to the whole file. So does a start at or past the end,
        // where the standard answers 416.
        if (range != null && range.startsWith("bytes=")) {
            String spec = range.substring("bytes=".length());
            int dash = spec.indexOf('-');
            try {
                int start = Integer.parseInt(spec.substring(0, dash).trim());
                int end = dash + 1 < spec.length() ? Integer.parseInt(spec.substring(dash + 1).trim()) : bytes.length - 1;
                if (start < bytes.length && start <= end) {
                    end = Math.min(end, bytes.length - 1);
                    byte[] part = new byte[end - start + 1];
                    System.arraycopy(bytes, start, part, 0, part.length);
                    ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + bytes.length);
                    BackendServer.send(ex, 206, "application/zip", part);
                    return;
                }
            } catch (NumberFormatException e) {
                // fall back to the whole file
            }
        }
        BackendServer.send(ex, 200, "application/zip", bytes);
    }
}
