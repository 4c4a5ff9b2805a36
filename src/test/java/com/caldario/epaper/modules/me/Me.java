/*
 * Shared helpers for the Me-module tests. They create accounts on the shared BackendServer and log
 * them in through NewLoginActivity. They also turn intents the screens started into running
 * activities, and find or tap views by their text. Every wait goes through waitFor, which idles
 * the main looper 20 ms per check, so posted and delayed work runs between checks. The lower part
 * reaches the server's MeApi state by reflection, so tests can read and seed answers and classes.
 */
package com.caldario.epaper.modules.me;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.TestBackend;
import com.caldario.epaper.ui.MainActivity;
import com.caldario.epaper.ui.NewLoginActivity;
import com.caldario.epaper.util.VerifyInfoStore;
import com.caldario.stub.BackendServer;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicLong;

/** Shared steps of the "me" tests: a fresh account of the test's own, logged in through the login screen. */
final class Me {
    /**
     * Ids start at 170000, offset by a multiple of 10 taken from the nano clock, so ids tend to
     * differ between runs. Each newUser takes the next id.
     */
    private static final AtomicLong NEXT_ID = new AtomicLong(170000 + (System.nanoTime() % 1000) * 10);

    private Me() {
    }

    static BackendServer server() {
        return TestBackend.server();
    }

    /** A new account of school 3001 in the given classes (5001 三年级一班, 5002 英语兴趣班). */
    static BackendServer.Account newUser(long... classIds) {
        BackendServer.Account a = new BackendServer.Account();
        a.userId = NEXT_ID.incrementAndGet();
        a.userName = "me" + a.userId;
        a.password = "pw123456";
        // The mobile number is 137 plus eight digits. For example, userId 170001 gives 10000000 +
        // 170001 = 10170001, so 13710170001.
        a.mobile = "137" + (10000000 + a.userId % 10000000);
        a.realName = "学生" + a.userId;
        a.nickName = a.realName;
        a.avatar = "";
        a.schoolId = 3001;
        a.schoolName = "实验小学";
        for (long id : classIds) {
            // Any id other than 5001 gets the 英语兴趣班 name, and every class starts with an empty
            // members list.
            String name = id == 5001 ? "三年级一班" : "英语兴趣班";
            a.classes.add(map("id", id, "name", name, "className", name, "schoolName", "实验小学", "schoolId", 3001,
                    "classAvatar", "", "members", new ArrayList<>()));
        }
        server().addAccount(a);
        return a;
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        // Reads keys and values in pairs. An odd-length array throws on the last index, and a
        // non-String key throws ClassCastException. LinkedHashMap keeps the insertion order, so
        // Gson writes the keys in the order given.
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** Gives the account a service as the server reports it. */
    static void service(BackendServer.Account a, int type, boolean vip, boolean expired) {
        // An expired service gets a past expireTime and 0 surplusData; any other gets a far-future
        // time and 30. sign is 0 either way.
        Map<String, Object> sd = map("serviceType", type, "serviceTypeName", "服务" + type, "expireTime",
                expired ? "2020-01-01 00:00:00" : "2099-01-01 00:00:00", "isVip", vip, "bExpired", expired, "sign", 0,
                "surplusData", expired ? 0 : 30);
        a.services.add(sd);
    }

    /** Logs in on the login screen and opens the main screen it starts. */
    static MainActivity login(BackendServer.Account a) {
        // Stored verify info is set to null before the login screen is built.
        VerifyInfoStore.setVerifyInfo(null);
        NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.loginAccount)).setText(String.valueOf(a.userId));
        ((EditText) login.findViewById(R.id.edt_loginPassword)).setText(a.password);
        login.findViewById(R.id.loginLogin).performClick();
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda pass out the intent it found. Polling stops once
        // login has started a screen.
        TestBackend.waitFor(() -> (next[0] = Shadows.shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
    }

    /** Starts the screen the activity asked for, as the system would. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        // The started intent is consumed. If nothing was started, next is null and this line
        // throws.
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** The class name of the next screen the activity started (and forgets it). */
    static String next(Activity from) {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        // Null when nothing is left or the intent names no component, as with an implicit intent.
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }

    /** Runs the main looper (advancing its clock) until the condition holds. */
    static void waitFor(Callable<Boolean> condition) {
        TestBackend.waitFor(() -> {
            // Each check first advances the main looper by 20 ms, so delayed posts fire. How long
            // to keep checking is decided by TestBackend.waitFor.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.call();
        });
    }

    /**
     * Idles the looper in 20 ms steps until the wall clock passes the end time. For example,
     * settle(500) gives background work half a second of real time while main-thread work keeps
     * running.
     */
    static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Disk space, Wi-Fi and FileDownloader's in-process service, as a device would give them. */
    static void downloader() {
        // StatFs for / reports 1<<20 blocks, with 1<<19 free and 1<<19 available.
        org.robolectric.shadows.ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
        // FileDownloader's shared-main-process service is created and given one start command with
        // start id 1.
        Robolectric.buildService(com.liulishuo.filedownloader.services.FileDownloadService.SharedMainProcessService.class)
                .create().startCommand(0, 1);
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) org.robolectric.RuntimeEnvironment
                .getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // The active network is reported as connected Wi-Fi.
        Shadows.shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED));
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The view showing exactly this text, or null. */
    static TextView findText(View root, String text) {
        // Depth first: a view is checked before its children, and children are checked in order.
        // The first exact match wins.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view showing this text (its nearest clickable parent). */
    static void tapText(View root, String text) {
        // The text must be on screen, since a null from findText makes the loop throw.
        View v = findText(root, text);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    // ------------------------------------------------------------ the stand-in's state (package-private)

    static Object meApi(String method, Object... args) {
        try {
            // Matches MeApi's declared methods by name only. The first with that name, in
            // getDeclaredMethods order, is invoked statically, so overloads are not told apart.
            for (Method m : Class.forName("com.caldario.stub.MeApi").getDeclaredMethods()) {
                if (m.getName().equals(method)) {
                    m.setAccessible(true);
                    return m.invoke(null, args);
                }
            }
        } catch (Exception e) {
            // Reflection and invocation failures become test failures. An unknown name ends in
            // IllegalArgumentException.
            throw new AssertionError(e);
        }
        throw new IllegalArgumentException(method);
    }

    @SuppressWarnings("unchecked")
    static <T> T stateField(String name) {
        try {
            // MeApi.state(server) gives the state object, and the named field is read off it by
            // reflection.
            Object st = meApi("state", server());
            Field f = st.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(st);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The answers the server holds for the user (as submitted). */
    static List<Map<String, Object>> answers(long userId) {
        Map<Long, List<Map<String, Object>>> all = stateField("answers");
        // The list is looked up or created under the server's lock. The returned list is the one
        // stored in the state, so adding to it seeds answers as if submitted.
        synchronized (server()) {
            return all.computeIfAbsent(userId, k -> new ArrayList<>());
        }
    }

    /** A submitted answer held by the server. */
    static Map<String, Object> answer(long userId, String workId, int moduleId, String name, double score, long workLong, String doWorkId) {
        // Package 1001, chapter 110101, full score 100 and submit status 101 are fixed. moduleId
        // is stored as a long, and versionId is "h" plus doWorkId.
        Map<String, Object> m = map("userId", userId, "workId", workId, "packageId", "1001", "cId", "110101",
                "moduleId", (long) moduleId, "versionId", "h" + doWorkId, "parentVersionId", "0", "resourceName", name,
                "doWorkId", doWorkId, "actualScore", score, "workScore", 100L, "workLong", workLong,
                "submitDate", System.currentTimeMillis(), "createTime", System.currentTimeMillis(), "submitStatus", 101L,
                "resourceType", "hearing");
        answers(userId).add(m);
        return m;
    }
}
