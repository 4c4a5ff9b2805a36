/* Stand-in for the LeCloud SDK's download centre (the vendor SDK can't be had). It downloads a
   video from the stand-in server (LeCloudPlayerConfig.getVideoUrl) into the app's files folder,
   keeps its list of downloads in a JSON file there, and tells the observers on the main thread. */
package com.lecloud.sdk.download.control;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lecloud.sdk.config.LeCloudPlayerConfig;
import com.lecloud.sdk.download.info.LeDownloadInfo;
import com.lecloud.sdk.download.observer.LeDownloadObserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadCenter {
    private static DownloadCenter instance;

    private final Context context;
    private final File folder;
    private final File listFile;
    private final List<LeDownloadInfo> downloads = new CopyOnWriteArrayList<>();
    private final List<LeDownloadObserver> observers = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean showMsg = true;

    private DownloadCenter(Context context) {
        this.context = context.getApplicationContext();
        folder = new File(this.context.getFilesDir(), "lecloud_download");
        folder.mkdirs();
        listFile = new File(folder, "downloads.json");
        load();
    }

    public static synchronized DownloadCenter getInstances(Context context) {
        if (instance == null) {
            instance = new DownloadCenter(context);
        }
        return instance;
    }

    public void registerDownloadObserver(LeDownloadObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void unregisterDownloadObserver(LeDownloadObserver observer) {
        observers.remove(observer);
    }

    /** The live list: cancelDownload removes its entries. */
    public List<LeDownloadInfo> getDownloadInfoList() {
        return downloads;
    }

    public void allowShowMsg(boolean allow) {
        showMsg = allow;
    }

    public void downloadVideo(final LeDownloadInfo info) {
        if (info == null || info.getVu() == null || info.getVu().length() == 0) {
            return;
        }
        for (LeDownloadInfo d : downloads) {
            if (same(d, info) && d.getDownloadState() != LeDownloadInfo.STATE_FAILED) {
                return;
            }
        }
        File file = new File(folder, safeName(info.getUu()) + "_" + safeName(info.getVu()) + ".mp4");
        info.setFileSavePath(file.getAbsolutePath());
        info.setDownloadState(LeDownloadInfo.STATE_WAIT);
        downloads.add(info);
        save();
        notifyInit(info);
        new Thread(new Runnable() {
            @Override
            public void run() {
                fetch(info);
            }
        }, "lecloud-download").start();
    }

    public void cancelDownload(final LeDownloadInfo info, boolean deleteFile) {
        downloads.remove(info);
        if (deleteFile && info.getFileSavePath() != null) {
            new File(info.getFileSavePath()).delete();
        }
        info.setDownloadState(LeDownloadInfo.STATE_STOP);
        save();
        post(new Runnable() {
            @Override
            public void run() {
                for (LeDownloadObserver o : observers) {
                    o.onDownloadCancel(info);
                }
            }
        });
    }

    private void fetch(final LeDownloadInfo info) {
        HttpURLConnection conn = null;
        File file = new File(info.getFileSavePath());
        try {
            conn = (HttpURLConnection) new URL(LeCloudPlayerConfig.getVideoUrl(info.getUu(), info.getVu(), null))
                    .openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + conn.getResponseCode());
            }
            info.setFileLength(Math.max(conn.getContentLength(), 0));
            info.setDownloadState(LeDownloadInfo.STATE_DOWNLOADING);
            post(new Runnable() {
                @Override
                public void run() {
                    for (LeDownloadObserver o : observers) {
                        o.onDownloadStart(info);
                    }
                }
            });
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buf = new byte[8192];
                long done = 0;
                int n;
                while ((n = in.read(buf)) > 0) {
                    if (!downloads.contains(info)) {
                        throw new java.io.IOException("cancelled");
                    }
                    out.write(buf, 0, n);
                    done += n;
                    info.setProgress(done);
                }
            } finally {
                out.close();
                in.close();
            }
            if (info.getFileLength() == 0) {
                info.setFileLength(file.length());
            }
            info.setDownloadState(LeDownloadInfo.STATE_SUCCESS);
            save();
            post(new Runnable() {
                @Override
                public void run() {
                    for (LeDownloadObserver o : observers) {
                        o.onDownloadProgress(info);
                        o.onDownloadSuccess(info);
                    }
                }
            });
        } catch (final Exception e) {
            file.delete();
            if (!downloads.contains(info)) {
                return;
            }
            info.setDownloadState(LeDownloadInfo.STATE_FAILED);
            downloads.remove(info);
            save();
            post(new Runnable() {
                @Override
                public void run() {
                    for (LeDownloadObserver o : observers) {
                        o.onDownloadFailed(info, e.getMessage());
                    }
                }
            });
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void notifyInit(final LeDownloadInfo info) {
        post(new Runnable() {
            @Override
            public void run() {
                if (showMsg) {
                    Toast.makeText(context, "开始下载", Toast.LENGTH_SHORT).show();
                }
                for (LeDownloadObserver o : observers) {
                    o.onDownloadInit(info, null);
                }
            }
        });
    }

    private void post(Runnable r) {
        mainHandler.post(r);
    }

    private static boolean same(LeDownloadInfo a, LeDownloadInfo b) {
        return eq(a.getUu(), b.getUu()) && eq(a.getVu(), b.getVu());
    }

    private static boolean eq(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    private static String safeName(String s) {
        return s == null ? "" : s.trim().replaceAll("[^A-Za-z0-9_.-]", "_");
    }

    private synchronized void load() {
        if (!listFile.exists()) {
            return;
        }
        try {
            InputStreamReader reader = new InputStreamReader(new FileInputStream(listFile), "UTF-8");
            try {
                List<LeDownloadInfo> saved = new Gson().fromJson(reader,
                        new TypeToken<ArrayList<LeDownloadInfo>>() { }.getType());
                if (saved != null) {
                    for (LeDownloadInfo d : saved) {
                        // Only finished downloads whose file is still there survive a restart.
                        if (d.getDownloadState() == LeDownloadInfo.STATE_SUCCESS && d.getFileSavePath() != null
                                && new File(d.getFileSavePath()).exists()) {
                            downloads.add(d);
                        }
                    }
                }
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            downloads.clear();
        }
    }

    private synchronized void save() {
        try {
            FileOutputStream out = new FileOutputStream(listFile);
            try {
                out.write(new Gson().toJson(new ArrayList<>(downloads)).getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (Exception e) {
            // The list is rebuilt from the next successful save.
        }
    }
}
