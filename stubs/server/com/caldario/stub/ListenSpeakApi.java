// Stand-in backend endpoints of the listen-speak exam: recording uploads (/v5/listen/submit), handing an
// attempt in for marking (/v5/listen/correct) and reading its score (/v5/listen/scoreResult); and the paper of
// the online exam screen (/v1/Package/ExaminationDataForApp), from the papers in stubs/data/listenspeak.json. The recordings
// are kept in memory and scored from what they hold (how long the student spoke against the length of the
// reference text); choice and blank answers are scored against their reference answers.
package com.caldario.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

class ListenSpeakApi {

    /** Marking still going on (the app shows "评分中" and lets the student refresh). */
    static final int STATUS_SCORING = 16;
    /** Marked. */
    static final int STATUS_SCORED = 1;

    /** Scoring settings, from stubs/data/listenspeak.json. */
    static class Settings {
        double secondsPerWord = 0.4;
        double minExpectedSeconds = 1.0;
        int voiceThreshold = 500;
        int frameMs = 20;
        long scoreDelayMs = 0;
        /** versionId -> paper of the exam screen: {ref_score, title, questions[...]}. */
        Map<String, Object> papers = new LinkedHashMap<>();
    }

    /** One uploaded recording. */
    static class Part {
        String partId;
        long userId;
        String uuid;
        String versionId;
        String fileName;
        String refAnswer;
        double refScore;
        byte[] audio;
        double score;
    }

    /** One attempt handed in. */
    static class Dowork {
        String doworkId;
        long userId;
        String uuid;
        String workId;
        String versionId;
        int workTime;
        float totalScore;
        double score;
        long readyAt;
        List<String> partIds = new ArrayList<>();
        Map<String, String> params;
    }

    static Settings settings = new Settings();
    /** partId -> recording. */
    static final Map<String, Part> PARTS = new ConcurrentHashMap<>();
    /** doworkId -> attempt. */
    static final Map<String, Dowork> DOWORKS = new ConcurrentHashMap<>();
    /** "userId/uuid/versionId" of the recordings already asked for again. */
    static final java.util.Set<String> ASKED_AGAIN = ConcurrentHashMap.newKeySet();

    static void register(final BackendServer s) {
        try {
            Settings loaded = BackendServer.loadData("listenspeak.json", Settings.class);
            if (loaded != null) {
                settings = loaded;
            }
        } catch (IOException e) {
            throw new IllegalStateException("stubs/data/listenspeak.json", e);
        }

        s.handle("/v1/Package/ExaminationDataForApp", p -> {
            s.authUser(p);
            if (!CoreApi.CLIENT_ID.equals(p.get("clientId"))) {
                throw new BackendServer.ApiError(BackendServer.ERR_PARAM, "clientId错误");
            }
            JsonObject paper = paper(BackendServer.require(p, "versionId"));
            if (paper == null) {
                throw new BackendServer.ApiError(BackendServer.ERR_PARAM, "试卷不存在");
            }
            return paper;
        });

        s.handle("/v5/listen/submit", p -> {
            BackendServer.Account a = s.authUser(p);
            String uuid = BackendServer.require(p, "uuid");
            String versionId = BackendServer.require(p, "versionId");
            byte[] audio;
            try {
                audio = Base64.getUrlDecoder().decode(BackendServer.require(p, "audio"));
            } catch (IllegalArgumentException e) {
                throw new BackendServer.ApiError(BackendServer.ERR_PARAM, "录音数据错误");
            }
            if (audio.length == 0) {
                throw new BackendServer.ApiError(BackendServer.ERR_PARAM, "录音为空");
            }
            Part part = new Part();
            part.partId = UUID.randomUUID().toString();
            part.userId = a.userId;
            part.uuid = uuid;
            part.versionId = versionId;
            part.fileName = p.get("fileName");
            part.refAnswer = p.get("refAnswer");
            part.refScore = parseDouble(p.get("refScore"));
            part.audio = audio;
            part.score = scoreRecording(audio, part.refAnswer, part.refScore);
            // A newer recording of the same question in the same attempt replaces the older one.
            PARTS.values().removeIf(o -> o.userId == part.userId && o.uuid.equals(uuid) && o.versionId.equals(versionId));
            PARTS.put(part.partId, part);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("partId", part.partId);
            m.put("url", "/v5/listen/audio/" + part.partId);
            return m;
        });

        s.handle("/v5/listen/correct", p -> {
            BackendServer.Account a = s.authUser(p);
            String uuid = BackendServer.require(p, "uuid");
            if ("null".equals(uuid)) {
                throw new BackendServer.ApiError(BackendServer.ERR_PARAM, "缺少参数 uuid");
            }
            int workTime = BackendServer.requireInt(p, "workTime");
            List<Part> parts = new ArrayList<>();
            for (Part part : PARTS.values()) {
                if (part.userId == a.userId && part.uuid.equals(uuid)) {
                    parts.add(part);
                }
            }
            // Recordings the server cannot read are asked for once more; one that is still
            // unreadable after that is marked with 0.
            List<Map<String, Object>> resubmit = new ArrayList<>();
            for (Part part : parts) {
                if (!readable(part.audio) && ASKED_AGAIN.add(a.userId + "/" + uuid + "/" + part.versionId)) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("partId", part.partId);
                    resubmit.add(m);
                }
            }
            Map<String, Object> reply = new LinkedHashMap<>();
            if (!resubmit.isEmpty()) {
                for (Map<String, Object> m : resubmit) {
                    PARTS.remove((String) m.get("partId"));
                }
                reply.put("doworkId", null);
                reply.put("reSubmitParts", resubmit);
                return reply;
            }
            double score = 0;
            Dowork d = new Dowork();
            for (Part part : parts) {
                score += part.score;
                d.partIds.add(part.partId);
            }
            score += scoreObjective(p.get("answers"));
            float total = (float) parseDouble(p.get("totalScore"));
            if (total > 0 && score > total) {
                score = total;
            }
            d.doworkId = UUID.randomUUID().toString();
            d.userId = a.userId;
            d.uuid = uuid;
            d.workId = p.get("workId");
            d.versionId = p.get("versionId");
            d.workTime = workTime;
            d.totalScore = total;
            d.score = round1(score);
            d.readyAt = System.currentTimeMillis() + settings.scoreDelayMs;
            d.params = p;
            DOWORKS.put(d.doworkId, d);
            reply.put("doworkId", d.doworkId);
            reply.put("reSubmitParts", new ArrayList<>());
            return reply;
        });

        s.handle("/v5/listen/scoreResult", p -> {
            BackendServer.Account a = s.authUser(p);
            String id = BackendServer.require(p, "doworkId");
            Dowork d = DOWORKS.get(id);
            if (d == null || d.userId != a.userId) {
                throw new BackendServer.ApiError(BackendServer.ERR_PARAM, "作业不存在");
            }
            Map<String, Object> m = new LinkedHashMap<>();
            if (System.currentTimeMillis() < d.readyAt) {
                m.put("status", STATUS_SCORING);
                m.put("score", 0);
            } else {
                m.put("status", STATUS_SCORED);
                m.put("score", d.score);
            }
            return m;
        });
    }

    /** The exam paper served under versionId, or null. */
    static JsonObject paper(String versionId) {
        Object paper = settings.papers == null ? null : settings.papers.get(versionId);
        return paper == null ? null : BackendServer.GSON.toJsonTree(paper).getAsJsonObject();
    }

    /** The attempts a user handed in (for tests and other areas). */
    static List<Dowork> doworks(long userId) {
        List<Dowork> list = new ArrayList<>();
        for (Dowork d : DOWORKS.values()) {
            if (d.userId == userId) {
                list.add(d);
            }
        }
        return list;
    }

    /**
     * refScore times the share of the expected speaking time that the recording holds voice:
     * expected = words of the reference text x secondsPerWord (at least minExpectedSeconds).
     */
    static double scoreRecording(byte[] audio, String refAnswer, double refScore) {
        if (refScore <= 0) {
            return 0;
        }
        double voiced = voicedSeconds(audio);
        int words = 0;
        if (refAnswer != null) {
            for (String w : refAnswer.trim().split("\\s+")) {
                if (!w.isEmpty()) {
                    words++;
                }
            }
        }
        double expected = Math.max(settings.minExpectedSeconds, words * settings.secondsPerWord);
        double ratio = Math.min(1.0, voiced / expected);
        return round1(refScore * ratio);
    }

    /** Seconds of 16 bit PCM frames (WAVE data) whose loudness passes voiceThreshold. */
    static double voicedSeconds(byte[] audio) {
        Wave w = Wave.parse(audio);
        if (w == null) {
            return 0;
        }
        int frame = Math.max(1, w.sampleRate * settings.frameMs / 1000);
        int samples = (audio.length - w.dataOffset) / 2;
        samples = Math.min(samples, w.dataBytes / 2);
        int voicedFrames = 0;
        for (int start = 0; start + frame <= samples; start += frame) {
            double sum = 0;
            for (int i = start; i < start + frame; i++) {
                int off = w.dataOffset + i * 2;
                short v = (short) ((audio[off] & 0xff) | (audio[off + 1] << 8));
                sum += (double) v * v;
            }
            if (Math.sqrt(sum / frame) >= settings.voiceThreshold) {
                voicedFrames++;
            }
        }
        return voicedFrames * frame / (double) w.sampleRate;
    }

    static boolean readable(byte[] audio) {
        return Wave.parse(audio) != null;
    }

    /** The RIFF/WAVE header fields the scorer needs (PCM, 16 bit, mono). */
    static class Wave {
        int sampleRate;
        int dataOffset;
        int dataBytes;

        static Wave parse(byte[] b) {
            if (b == null || b.length < 44 || !tag(b, 0, "RIFF") || !tag(b, 8, "WAVE")) {
                return null;
            }
            Wave w = new Wave();
            int pos = 12;
            boolean fmt = false;
            while (pos + 8 <= b.length) {
                int size = le32(b, pos + 4);
                if (tag(b, pos, "fmt ")) {
                    int format = le16(b, pos + 8);
                    int channels = le16(b, pos + 10);
                    w.sampleRate = le32(b, pos + 12);
                    int bits = le16(b, pos + 22);
                    if (format != 1 || channels != 1 || bits != 16 || w.sampleRate <= 0) {
                        return null;
                    }
                    fmt = true;
                } else if (tag(b, pos, "data")) {
                    w.dataOffset = pos + 8;
                    w.dataBytes = Math.max(0, Math.min(size, b.length - w.dataOffset));
                    return fmt ? w : null;
                }
                if (size < 0) {
                    return null;
                }
                pos += 8 + size + (size & 1);
            }
            return null;
        }

        private static boolean tag(byte[] b, int off, String t) {
            for (int i = 0; i < 4; i++) {
                if (b[off + i] != t.charAt(i)) {
                    return false;
                }
            }
            return true;
        }

        private static int le16(byte[] b, int off) {
            return (b[off] & 0xff) | ((b[off + 1] & 0xff) << 8);
        }

        private static int le32(byte[] b, int off) {
            return (b[off] & 0xff) | ((b[off + 1] & 0xff) << 8) | ((b[off + 2] & 0xff) << 16) | ((b[off + 3] & 0xff) << 24);
        }
    }

    /**
     * Choice answers (answerType 2) earn their refScore when the chosen option is the reference;
     * blank answers (3) earn refScore shared over their blanks, per blank filled as the reference.
     */
    static double scoreObjective(String answersJson) {
        if (answersJson == null || answersJson.trim().isEmpty()) {
            return 0;
        }
        JsonElement root;
        try {
            root = JsonParser.parseString(answersJson);
        } catch (RuntimeException e) {
            throw new BackendServer.ApiError(BackendServer.ERR_PARAM, "参数错误 answers");
        }
        if (!root.isJsonArray()) {
            return 0;
        }
        double score = 0;
        for (JsonElement e : root.getAsJsonArray()) {
            if (!e.isJsonObject()) {
                continue;
            }
            JsonObject o = e.getAsJsonObject();
            int type = o.has("answerType") ? o.get("answerType").getAsInt() : 0;
            double refScore = o.has("refScore") ? o.get("refScore").getAsDouble() : 0;
            JsonArray contents = o.has("answerContents") && o.get("answerContents").isJsonArray()
                    ? o.getAsJsonArray("answerContents") : new JsonArray();
            if (contents.size() == 0) {
                continue;
            }
            int right = 0;
            for (JsonElement c : contents) {
                JsonObject co = c.getAsJsonObject();
                String content = co.has("content") && !co.get("content").isJsonNull() ? co.get("content").getAsString().trim() : "";
                String ref = co.has("refAnswer") && !co.get("refAnswer").isJsonNull() ? co.get("refAnswer").getAsString().trim() : null;
                if (ref != null && !content.isEmpty() && (type == 2 ? content.equals(ref) : content.equalsIgnoreCase(ref))) {
                    right++;
                }
            }
            if (type == 2) {
                score += right > 0 ? refScore : 0;
            } else if (type == 3) {
                score += refScore * right / contents.size();
            }
        }
        return score;
    }

    static double parseDouble(String v) {
        try {
            return v == null ? 0 : Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double round1(double v) {
        return new BigDecimal(v).setScale(1, RoundingMode.HALF_UP).doubleValue();
    }
}
