package com.caldario.epaper.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.caldario.libs.utils.CWLog;
import com.caldario.libs.utils.CWSys;
import com.caldario.mobilelib.callback.RequestCallback;
import com.caldario.mobilelib.utils.BackgroundTaskRunner;

import java.io.IOException;
import java.io.Serializable;

/**
 * Stores Serializable values through CWSys on the background runner's serial queue, so a load runs
 * after the saves queued before it. Results are delivered on the main thread, and keys are optionally
 * scoped to the current user id.
 */
public class SerializableCache {

    private static final String TAG = SerializableCache.class.getSimpleName();
    private static SerializableCache instance;
    private Handler handler = new Handler(Looper.getMainLooper());

    private SerializableCache() {
    }

    public static SerializableCache getInstance() {
        if (instance == null) {
            createInstance();
        }
        return instance;
    }

    /**
     * Synchronized and rechecked, so concurrent first calls still produce a single instance.
     */
    private static synchronized void createInstance() {
        if (instance == null) {
            instance = new SerializableCache();
        }
    }

    public void saveSerializable(final String key, final Serializable value) {
        saveSerializable(key, value, true);
    }

    /**
     * With perUser true the key gets the current user id, e.g. "book" for user 42 is stored as
     * "book,42". With perUser false the key is shared by all users. An empty or null key is ignored
     * silently.
     */
    public void saveSerializable(final String key, final Serializable value, final boolean perUser) {
        if (!TextUtils.isEmpty(key)) {
            Log.d(TAG, "前面序列化：" + getLoginUserSuffix(perUser));
            final String suffix = getLoginUserSuffix(perUser);
            BackgroundTaskRunner.getInstance().executeSerial(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Locking on the instance serializes every read and write made through
                        // this cache across worker threads.
                        synchronized (SerializableCache.this) {
                            // The user suffix is read when the task is queued, so a user switch
                            // in between still stores the value under the user who saved it.
                            CWSys.setSharedSerializable(key + suffix, value);
                            CWLog.d(TAG, "序列化：" + key);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }, 10);
        }
    }

    public String getLoginUserSuffix(boolean perUser) {
        // With no logged-in user this yields ",0".
        return perUser ? "," + CWSys.getSharedLong("SHARE_PRE_CURR_LOGIN_USER", 0) : "";
    }

    public String getLoginUserPhone(boolean perUser) {
        return perUser ? CWSys.getSharedString("SHARE_PRE_CURR_LOGIN_USER_PHONE" + getLoginUserSuffix(true), null) : null;
    }

    public boolean isFirstLogin(boolean perUser) {
        // With perUser false this always reports a first login.
        return perUser ? CWSys.getSharedBoolean("SHARE_KEY_IS_FIRST_LOGIN" + getLoginUserSuffix(true), true) : true;
    }

    public void loadSerializable(final String key, final RequestCallback callback) {
        loadSerializable(key, callback, true);
    }

    /**
     * Failure codes: -7 for an empty key, -6 for an IOException, -5 for ClassNotFoundException.
     * Success and the -6/-5 failures are posted to the main looper.
     */
    public void loadSerializable(final String key, final RequestCallback callback, final boolean perUser) {
        if (!TextUtils.isEmpty(key)) {
            BackgroundTaskRunner.getInstance().executeSerial(new Runnable() {
                @Override
                public void run() {
                    try {
                        final Object result;
                        synchronized (SerializableCache.this) {
                            result = CWSys.getSharedSerializable(key + getLoginUserSuffix(perUser));
                        }

                        if (callback != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.success(result);
                                }
                            });
                        }
                    } catch (final IOException e) {
                        e.printStackTrace();
                        if (callback != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.failed(-6, e.getMessage());
                                }
                            });
                        }
                    } catch (final ClassNotFoundException e) {
                        e.printStackTrace();
                        if (callback != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.failed(-5, e.getMessage());
                                }
                            });
                        }
                    }
                }
            }, 10);
        } else {
            if (callback != null) {
                // Unlike the other outcomes, this failure is reported synchronously on the calling
                // thread.
                callback.failed(-7, "Key is null！");
            }
        }
    }

    /**
     * Same as {@link #saveSerializable(String, Serializable, boolean)}.
     */
    public void saveObject(final String key, final Serializable value, final boolean perUser) {
        saveSerializable(key, value, perUser);
    }

    /**
     * Same as {@link #loadSerializable(String, RequestCallback, boolean)}.
     */
    public void readObject(final String key, final RequestCallback callback, final boolean perUser) {
        loadSerializable(key, callback, perUser);
    }
}
