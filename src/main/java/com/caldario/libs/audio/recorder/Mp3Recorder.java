package com.caldario.libs.audio.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Records the microphone (mono, 16 bit, at the given sample rate) into a file, on its own thread,
 * and reports to the given handler: {@link #MSG_REC_STARTED} when recording has begun,
 * {@link #MSG_DB} with the level in the "db" extra several times a second, {@link #MSG_REC_STOPPED}
 * once the file is complete after {@link #stop()}, and {@link #MSG_ERROR_AUDIO_RECORD} when the
 * microphone or the file cannot be used.
 * <p>
 * The mp3 encoder of the original build is native code that is not available here, so the samples
 * are stored as PCM in a RIFF/WAVE container at the given path; players and the server read the
 * container whatever the file is called.
 */
public class Mp3Recorder {

    private static final String TAG = "Mp3Recorder";

    public static final int MSG_REC_STARTED = 0;
    public static final int MSG_REC_STOPPED = 1;
    public static final int MSG_ERROR_AUDIO_RECORD = 5;
    public static final int MSG_DB = 9;

    private static final int HEADER_SIZE = 44;

    private final String filePath;
    private final int sampleRate;
    private final Handler handler;
    private OnRecorderListener recorderListener;
    private volatile boolean recording = false;
    private volatile Thread thread;

    public Mp3Recorder(String filePath, int sampleRate, Handler handler) {
        this.filePath = filePath;
        this.sampleRate = sampleRate;
        this.handler = handler;
    }

    public void setOnRecorderListener(OnRecorderListener listener) {
        this.recorderListener = listener;
    }

    public boolean isRecording() {
        return recording;
    }

    public String getFilePath() {
        return filePath;
    }

    /** Starts recording on a new thread; a second call while recording does nothing. */
    public synchronized void start() {
        if (recording) {
            return;
        }
        recording = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                record();
            }
        }, TAG);
        thread.start();
    }

    /** Ends recording; the stopped message follows once the file is written. */
    public synchronized void stop() {
        recording = false;
    }

    private void record() {
        int minBuffer = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        int bufferSize = Math.max(minBuffer, sampleRate / 5 * 2);
        AudioRecord audioRecord = null;
        RandomAccessFile out = null;
        long dataBytes = 0;
        boolean started = false;
        try {
            File file = new File(filePath);
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            out = new RandomAccessFile(file, "rw");
            out.setLength(0);
            out.write(new byte[HEADER_SIZE]);

            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IllegalStateException("AudioRecord not initialized");
            }
            audioRecord.startRecording();
            if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                throw new IllegalStateException("AudioRecord did not start");
            }
            started = true;
            send(MSG_REC_STARTED, null);

            short[] samples = new short[bufferSize / 2];
            byte[] bytes = new byte[samples.length * 2];
            long startMs = System.currentTimeMillis();
            while (recording && thread == Thread.currentThread()) {
                int read = audioRecord.read(samples, 0, samples.length);
                if (read < 0) {
                    throw new IOException("AudioRecord read " + read);
                }
                if (read == 0) {
                    continue;
                }
                double sum = 0;
                for (int i = 0; i < read; i++) {
                    short v = samples[i];
                    bytes[i * 2] = (byte) (v & 0xff);
                    bytes[i * 2 + 1] = (byte) ((v >> 8) & 0xff);
                    sum += (double) v * v;
                }
                out.write(bytes, 0, read * 2);
                dataBytes += read * 2;
                Bundle bundle = new Bundle();
                // Level in dB over one unit of amplitude: silence gives 0 or less, speech 40-90.
                double mean = sum / read;
                bundle.putDouble("db", mean > 0 ? 10 * Math.log10(mean) : 0);
                send(MSG_DB, bundle);
                // A source that answers at once (no blocking read) is paced to real time.
                long due = startMs + dataBytes / 2 * 1000 / sampleRate - System.currentTimeMillis();
                if (due > 0) {
                    Thread.sleep(Math.min(due, 1000));
                }
            }
            writeHeader(out, dataBytes);
        } catch (Exception e) {
            Log.e(TAG, "record failed", e);
            recording = false;
            if (started) {
                try {
                    writeHeader(out, dataBytes);
                } catch (IOException ignored) {
                }
            }
            send(MSG_ERROR_AUDIO_RECORD, null);
        } finally {
            if (audioRecord != null) {
                try {
                    if (started) {
                        audioRecord.stop();
                    }
                } catch (IllegalStateException e) {
                    Log.w(TAG, "stop", e);
                }
                audioRecord.release();
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.w(TAG, "close", e);
                }
            }
        }
        if (started) {
            send(MSG_REC_STOPPED, null);
        }
    }

    private void writeHeader(RandomAccessFile out, long dataBytes) throws IOException {
        int channels = 1;
        int bits = 16;
        long byteRate = (long) sampleRate * channels * bits / 8;
        out.seek(0);
        out.writeBytes("RIFF");
        writeIntLe(out, (int) (36 + dataBytes));
        out.writeBytes("WAVE");
        out.writeBytes("fmt ");
        writeIntLe(out, 16);
        writeShortLe(out, 1);
        writeShortLe(out, channels);
        writeIntLe(out, sampleRate);
        writeIntLe(out, (int) byteRate);
        writeShortLe(out, channels * bits / 8);
        writeShortLe(out, bits);
        out.writeBytes("data");
        writeIntLe(out, (int) dataBytes);
    }

    private static void writeIntLe(RandomAccessFile out, int v) throws IOException {
        out.write(v & 0xff);
        out.write((v >> 8) & 0xff);
        out.write((v >> 16) & 0xff);
        out.write((v >> 24) & 0xff);
    }

    private static void writeShortLe(RandomAccessFile out, int v) throws IOException {
        out.write(v & 0xff);
        out.write((v >> 8) & 0xff);
    }

    private void send(final int what, Bundle data) {
        if (handler != null) {
            Message msg = handler.obtainMessage(what);
            if (data != null) {
                msg.setData(data);
            }
            handler.sendMessage(msg);
            if (recorderListener != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        recorderListener.onRecorderListener(what);
                    }
                });
            }
        } else if (recorderListener != null) {
            recorderListener.onRecorderListener(what);
        }
    }
}
