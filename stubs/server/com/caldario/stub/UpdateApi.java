// Stand-in backend endpoints of the base library (mobilelib): the app-update description XML that ApkUpdater
// reads (UpgradeUrls.getUpgradeUrl()), the package it downloads, and UserSession's usage reports. The release
// on offer lives in memory, seeded from stubs/data/update.json; tests publish a newer one with publish(...).
package com.caldario.stub;

import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Serves the update description XML, the release package and usage reports from one in-memory
 * State per server. register(...) must run for a BackendServer before state(...) or publish(...)
 * is used for it, since state(...) gives null for an unregistered server. publish(...) replaces
 * the whole Release while holding the server's lock, so a concurrent description or download
 * request sees either the old release or the new one, never a mix. The frequency of the previous
 * release carries over to the new one.
 */
public class UpdateApi {

    static final String UPDATE_PATH = "/v1/app/update.xml";
    static final String DOWNLOAD_PREFIX = "/v1/app/download/";
    static final String SESSION_REPORT_PATH = "/v1/session/report";

    /** The release on offer. */
    static class Release {
        int versionCode = 1;
        String versionName = "1.0";
        int minVersionCode = 1;
        int frequency = 1;
        String fileName = "epaper.apk";
        List<String> updateInfos = new ArrayList<>();
    }

    /** The live state of one server. */
    static class State {
        Release release = new Release();
        /** Usage records reported, per user id, oldest first (one tab-separated line each). */
        final Map<Long, List<String>> sessionRecords = new HashMap<>();
        /** How many times each package was downloaded. */
        final Map<String, Integer> downloads = new HashMap<>();
    }

    private static final Map<BackendServer, State> STATES = new HashMap<>();

    static synchronized State state(BackendServer s) {
        return STATES.get(s);
    }

    /** For tests: offers a new release. */
    public static void publish(BackendServer s, int versionCode, String versionName, int minVersionCode, String... infos) {
        synchronized (s) {
            Release r = new Release();
            r.versionCode = versionCode;
            r.versionName = versionName;
            r.minVersionCode = minVersionCode;
            r.frequency = state(s).release.frequency;
            r.fileName = "epaper_" + versionName + ".apk";
            for (String i : infos) {
                r.updateInfos.add(i);
            }
            state(s).release = r;
        }
    }

    static void register(final BackendServer s) {
        final State st = new State();
        synchronized (UpdateApi.class) {
            STATES.put(s, st);
        }
        try {
            Release seed = BackendServer.loadData("update.json", new TypeToken<Release>() {
            }.getType());
            if (seed != null) {
                st.release = seed;
            }
        } catch (IOException e) {
            throw new IllegalStateException("bad stubs/data/update.json", e);
        }

        // The update description, as ApkUpdateXmlHandler reads it. The download URL points at this server.
        s.handleRaw(UPDATE_PATH, (ex, p) -> {
            Release r;
            synchronized (s) {
                r = st.release;
            }
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<update>\n");
            element(xml, "versionCode", String.valueOf(r.versionCode));
            element(xml, "versionName", r.versionName);
            element(xml, "minVersionCode", String.valueOf(r.minVersionCode));
            element(xml, "frequency", String.valueOf(r.frequency));
            element(xml, "fileName", r.fileName);
            element(xml, "downloadUrl", s.host() + DOWNLOAD_PREFIX + r.fileName);
            xml.append("  <updateInfos>\n");
            for (String info : r.updateInfos) {
                xml.append("  ");
                element(xml, "info", info);
            }
            xml.append("  </updateInfos>\n</update>\n");
            BackendServer.send(ex, 200, "text/xml; charset=utf-8", xml.toString().getBytes(StandardCharsets.UTF_8));
        });

        // The package of the release on offer: a zip holding its version description. Other names: 404.
        s.handleRaw(DOWNLOAD_PREFIX, (ex, p) -> {
            String name = ex.getRequestURI().getPath().substring(DOWNLOAD_PREFIX.length());
            Release r;
            synchronized (s) {
                r = st.release;
                if (name.equals(r.fileName)) {
                    Integer n = st.downloads.get(name);
                    st.downloads.put(name, n == null ? 1 : n + 1);
                }
            }
            if (!name.equals(r.fileName)) {
                BackendServer.send(ex, 404, "text/plain", ("no such package: " + name).getBytes(StandardCharsets.UTF_8));
            } else {
                BackendServer.send(ex, 200, "application/vnd.android.package-archive", buildPackage(r));
            }
        });

        // UserSession.report: the signed-in user's usage records, one per line:
        // type \t action \t duration \t time \t url \t extra
        s.handle(SESSION_REPORT_PATH, p -> {
            BackendServer.Account a = s.authUser(p);
            String records = BackendServer.require(p, "records");
            List<String> accepted = new ArrayList<>();
            for (String line : records.split("\n")) {
                String[] f = line.split("\t", -1);
                if (f.length != 6) {
                    throw new BackendServer.ApiError(BackendServer.ERR_PARAM, "记录格式错误");
                }
                try {
                    Integer.parseInt(f[0]);
                    Integer.parseInt(f[1]);
                    Long.parseLong(f[2]);
                    Long.parseLong(f[3]);
                } catch (NumberFormatException e) {
                    throw new BackendServer.ApiError(BackendServer.ERR_PARAM, "记录格式错误");
                }
                accepted.add(line);
            }
            List<String> list = st.sessionRecords.get(a.userId);
            if (list == null) {
                list = new ArrayList<>();
                st.sessionRecords.put(a.userId, list);
            }
            list.addAll(accepted);
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("count", accepted.size());
            return data;
        });
    }

    private static void element(StringBuilder xml, String name, String value) {
        xml.append("  <").append(name).append('>').append(escape(value)).append("</").append(name).append(">\n");
    }

    private static String escape(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * The body is a zip holding only release.txt. Unlike a real Android package, which must
     * contain a manifest and compiled code to install, it cannot be installed. It only lets a test
     * check which versionCode and versionName were downloaded.
     */
    private static byte[] buildPackage(Release r) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("release.txt"));
            String text = "versionCode=" + r.versionCode + "\nversionName=" + r.versionName + "\n";
            zip.write(text.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }
}
