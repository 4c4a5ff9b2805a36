/*
 * Stand-in for the Unisound oral-evaluation SDK's evaluation run (vendor library that cannot be
 * had). It records 16 kHz mono PCM from the microphone, writes it to the configured file as a WAV
 * stream (players recognise it by its header, whatever the file is called) and scores every word
 * of the text from the loudness and length of the part of the recording that falls to it.
 */
package com.unisound.edu.oraleval.sdk.sep15;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class MicEvaluation implements IOralEvalSDK, Runnable {

    static final int SAMPLE_RATE = 16000;
    /**
     * 20 ms of samples.
     */
    static final int FRAME = SAMPLE_RATE / 50;
    /**
     * Frames quieter than this (dB below full scale) count as silence.
     */
    static final double VOICE_DB = -45.0;
    /**
     * Frames at or above this level count as fully loud.
     */
    static final double LOUD_DB = -20.0;
    /**
     * Time a spoken word needs per letter, in frames (80 ms).
     */
    static final int FRAMES_PER_LETTER = 4;

    private static final Pattern WORD = Pattern.compile("[a-z0-9]+(?:'[a-z]+)*");

    private final IOralEvalSDK.StartConfig config;
    private final IOralEvalSDK.ICallback callback;
    private volatile boolean running = true;
    private volatile boolean cancelled = false;
    private Thread thread;

    MicEvaluation(IOralEvalSDK.StartConfig config, IOralEvalSDK.ICallback callback) {
        this.config = config;
        this.callback = callback;
    }

    void begin() {
        thread = new Thread(this, "oraleval");
        thread.start();
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public void cancel() {
        cancelled = true;
        running = false;
    }

    @Override
    public void run() {
        List<String> words = words(config.getText());
        if (words.isEmpty()) {
            callback.onError(this, SDKError.Unknown_word, OfflineSDKError.NOERROR);
            return;
        }
        int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord recorder = null;
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        try {
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                    Math.max(minBuffer, FRAME * 2 * 5));
            if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IllegalStateException("microphone not available");
            }
            recorder.startRecording();
            callback.onStart(this);
            byte[] buffer = new byte[FRAME * 2 * 5];
            long started = System.currentTimeMillis();
            while (running) {
                int read = recorder.read(buffer, 0, buffer.length);
                if (read < 0) {
                    throw new IllegalStateException("read failed: " + read);
                }
                if (read == 0) {
                    Thread.sleep(10);
                    continue;
                }
                pcm.write(buffer, 0, read);
                callback.onVolume(this, volume(buffer, read));
                // A microphone gives audio as fast as time passes; a source that answers at once
                // is read at that pace too.
                long ahead = pcm.size() * 1000L / (SAMPLE_RATE * 2) - (System.currentTimeMillis() - started);
                if (ahead > 0) {
                    Thread.sleep(ahead);
                }
            }
        } catch (Exception e) {
            release(recorder);
            if (!cancelled) {
                callback.onError(this, SDKError.AudioDevice, OfflineSDKError.NOERROR);
            }
            return;
        }
        release(recorder);
        if (cancelled) {
            return;
        }
        byte[] data = pcm.toByteArray();
        String file = config.getAudioFile();
        try {
            if (file != null) {
                writeWav(new File(file), data);
            }
        } catch (IOException e) {
            callback.onError(this, SDKError.AudioDevice, OfflineSDKError.NOERROR);
            return;
        }
        short[] samples = toSamples(data);
        callback.onStop(this, score(words, samples), true, file,
                hasVoice(samples) ? EndReason.UserAction : EndReason.NoVoice);
    }

    private static void release(AudioRecord recorder) {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (IllegalStateException e) {
                // never started
            }
            recorder.release();
        }
    }

    /**
     * The scoring units of a text: lower-case words without punctuation.
     */
    static List<String> words(String text) {
        List<String> list = new ArrayList<String>();
        if (text != null) {
            Matcher m = WORD.matcher(text.toLowerCase(Locale.US));
            while (m.find()) {
                list.add(m.group());
            }
        }
        return list;
    }

    static short[] toSamples(byte[] data) {
        short[] samples = new short[data.length / 2];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = (short) ((data[2 * i] & 0xff) | (data[2 * i + 1] << 8));
        }
        return samples;
    }

    /**
     * Level of a frame in dB below full scale; silence gives -100.
     */
    static double frameDb(short[] samples, int from, int to) {
        if (to <= from) {
            return -100.0;
        }
        double sum = 0;
        for (int i = from; i < to; i++) {
            sum += (double) samples[i] * samples[i];
        }
        double rms = Math.sqrt(sum / (to - from)) / 32768.0;
        return rms <= 0.00001 ? -100.0 : 20 * Math.log10(rms);
    }

    private static int volume(byte[] buffer, int length) {
        byte[] part = new byte[length];
        System.arraycopy(buffer, 0, part, 0, length);
        short[] samples = toSamples(part);
        double db = frameDb(samples, 0, samples.length);
        // -60 dB and below is 0, full scale is 100.
        return (int) Math.max(0, Math.min(100, (db + 60) * 100 / 60));
    }

    private static boolean hasVoice(short[] samples) {
        for (int f = 0; f + FRAME <= samples.length; f += FRAME) {
            if (frameDb(samples, f, f + FRAME) >= VOICE_DB) {
                return true;
            }
        }
        return false;
    }

    /**
     * Splits the spoken stretch (first to last voiced frame) among the words in proportion to
     * their letters. A word's score (0-10) is the share of its frames that carry voice, weighted
     * by how loud they are, and reduced when its part is shorter than the word needs. The overall
     * score is the mean word score on a 0-100 scale.
     */
    static String score(List<String> words, short[] samples) {
        int frames = samples.length / FRAME;
        double[] db = new double[frames];
        int first = -1;
        int last = -1;
        for (int f = 0; f < frames; f++) {
            db[f] = frameDb(samples, f * FRAME, (f + 1) * FRAME);
            if (db[f] >= VOICE_DB) {
                if (first < 0) {
                    first = f;
                }
                last = f;
            }
        }
        int letters = 0;
        for (String w : words) {
            letters += w.length();
        }
        StringBuilder sample = new StringBuilder();
        JSONArray list = new JSONArray();
        double total = 0;
        double start = first;
        int spoken = first < 0 ? 0 : last - first + 1;
        try {
            for (String w : words) {
                double share = spoken * (double) w.length() / letters;
                int from = (int) Math.round(start);
                int to = (int) Math.round(start + share);
                start += share;
                double wordScore = 0;
                if (first >= 0 && to > from) {
                    double voiced = 0;
                    for (int f = from; f < to && f < frames; f++) {
                        if (db[f] >= VOICE_DB) {
                            voiced += Math.min(1.0, (db[f] - VOICE_DB) / (LOUD_DB - VOICE_DB) * 0.5 + 0.5);
                        }
                    }
                    double length = Math.min(1.0, (to - from) / (double) (w.length() * FRAMES_PER_LETTER));
                    wordScore = 10.0 * voiced / (to - from) * (0.4 + 0.6 * length);
                }
                wordScore = Math.round(wordScore * 10) / 10.0;
                total += wordScore;
                JSONObject item = new JSONObject();
                item.put("text", w);
                item.put("score", wordScore);
                list.put(item);
                if (sample.length() > 0) {
                    sample.append(' ');
                }
                sample.append(w);
            }
            JSONObject result = new JSONObject();
            result.put("sample", sample.toString());
            result.put("score", Math.round(total / words.size() * 100) / 10.0);
            result.put("words", list);
            return result.toString();
        } catch (JSONException e) {
            return null;
        }
    }

    static void writeWav(File file, byte[] pcm) throws IOException {
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory()) {
            dir.mkdirs();
        }
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(wavHeader(pcm.length));
            out.write(pcm);
        } finally {
            out.close();
        }
    }

    private static byte[] wavHeader(int dataLength) {
        byte[] h = new byte[44];
        put(h, 0, "RIFF");
        putInt(h, 4, 36 + dataLength);
        put(h, 8, "WAVE");
        put(h, 12, "fmt ");
        putInt(h, 16, 16);
        h[20] = 1; // PCM
        h[22] = 1; // mono
        putInt(h, 24, SAMPLE_RATE);
        putInt(h, 28, SAMPLE_RATE * 2);
        h[32] = 2; // block align
        h[34] = 16; // bits per sample
        put(h, 36, "data");
        putInt(h, 40, dataLength);
        return h;
    }

    private static void put(byte[] b, int at, String s) {
        for (int i = 0; i < 4; i++) {
            b[at + i] = (byte) s.charAt(i);
        }
    }

    private static void putInt(byte[] b, int at, int v) {
        for (int i = 0; i < 4; i++) {
            b[at + i] = (byte) (v >> (8 * i));
        }
    }
}
