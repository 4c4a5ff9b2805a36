// Stand-in for the video cloud's delivery of videos (LeCloudPlayerConfig.getVideoUrl): GET
// /lecloud/video?uu=&vu=[&rate=] answers the bytes of stubs/data/video/<vu>.mp4 when that file exists.
// Without a file, a video the data knows ("videos" in stubs/data/web.json) gets a small generated
// stand-in body; an unknown vu is 404. Downloads are counted per vu.
package com.caldario.stub;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class VideoApi {

    static class State {
        final List<String> videos = new ArrayList<>();
        final Map<String, Integer> served = new HashMap<>();
    }

    private static final Map<BackendServer, State> STATES = new HashMap<>();

    static synchronized State state(BackendServer s) {
        return STATES.get(s);
    }

    static void register(final BackendServer s) {
        final State st = new State();
        synchronized (VideoApi.class) {
            STATES.put(s, st);
        }
        seed(st);

        s.handleRaw("/lecloud/video", (ex, p) -> {
            String uu = p.get("uu");
            String vu = p.get("vu");
            if (uu == null || uu.isEmpty() || vu == null || !vu.matches("[A-Za-z0-9_.-]+")) {
                BackendServer.send(ex, 400, "text/plain", "uu and vu required".getBytes(StandardCharsets.UTF_8));
                return;
            }
            File file = new File(new File(BackendServer.dataDir(), "video"), vu + ".mp4");
            byte[] body;
            if (file.isFile()) {
                body = Files.readAllBytes(file.toPath());
            } else if (st.videos.contains(vu)) {
                body = standIn(vu);
            } else {
                BackendServer.send(ex, 404, "text/plain", "no such video".getBytes(StandardCharsets.UTF_8));
                return;
            }
            synchronized (st) {
                st.served.merge(vu, 1, Integer::sum);
            }
            BackendServer.send(ex, 200, "video/mp4", body);
        });
    }

    /** A small body derived from the video id (no real video data). */
    private static byte[] standIn(String vu) {
        byte[] head = ("stand-in video " + vu + "\n").getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[4096];
        for (int i = 0; i < out.length; i++) {
            out[i] = i < head.length ? head[i] : (byte) (vu.charAt(i % vu.length()) + i);
        }
        return out;
    }

    private static void seed(State st) {
        try {
            JsonElement root = BackendServer.loadJson("web.json");
            if (root != null && root.getAsJsonObject().has("videos")) {
                List<String> v = BackendServer.GSON.fromJson(root.getAsJsonObject().get("videos"),
                        new TypeToken<List<String>>() {
                        }.getType());
                st.videos.addAll(v);
            }
        } catch (Exception e) {
            throw new IllegalStateException("stubs/data/web.json: " + e, e);
        }
    }
}
