// Stand-in for the JPush push SDK (cn.jpush.android.api.JPushInterface), which cannot be had here.
// It keeps a per-install registration ID and the alias/tags in SharedPreferences and answers the
// callbacks with success (0) on the main thread. It sends no pushes: a push reaches the app only as the
// JPush service delivers it, a broadcast of ACTION_MESSAGE_RECEIVED or ACTION_NOTIFICATION_RECEIVED
// (category: the app's package) to the receiver that the manifest declares.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class JPushInterface {

    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";

    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";

    private static final String TAG = "JPushInterface";

    private static final String PREFS = "jpush_standin";

    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        getRegistrationID(context);
        if (debugMode) {
            Log.d(TAG, "init (stand-in)");
        }
    }

    public static synchronized String getRegistrationID(Context context) {
        SharedPreferences prefs = prefs(context);
        String id = prefs.getString("registrationId", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            prefs.edit().putString("registrationId", id).commit();
        }
        return id;
    }

    public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
        prefs(context).edit().putString("alias", alias).commit();
        final Set<String> tags = new HashSet<String>(prefs(context).getStringSet("tags", new HashSet<String>()));
        answer(callback, alias, tags);
    }

    public static void setTags(Context context, Set<String> tags, final TagAliasCallback callback) {
        final Set<String> copy = tags == null ? new HashSet<String>() : new HashSet<String>(tags);
        prefs(context).edit().putStringSet("tags", copy).commit();
        answer(callback, prefs(context).getString("alias", null), copy);
    }

    private static void answer(final TagAliasCallback callback, final String alias, final Set<String> tags) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, alias, tags);
            }
        });
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
