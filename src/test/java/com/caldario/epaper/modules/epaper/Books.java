package com.caldario.epaper.modules.epaper;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.TestBackend;
import com.caldario.epaper.ui.MainActivity;
import com.caldario.epaper.ui.NewLoginActivity;
import com.caldario.stub.BackendServer;
import com.caldario.stub.BooksApi;

import com.liulishuo.filedownloader.services.FileDownloadService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.time.Duration;
import java.util.concurrent.Callable;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/** Shared steps of the books tests: a fresh account of the test's own, logged in through the login screen. */
final class Books {
    private static final AtomicLong NEXT_ID = new AtomicLong(190000 + (System.nanoTime() % 1000) * 10);

    private Books() {
    }

    static BackendServer server() {
        return TestBackend.server();
    }

    /** A new account holding the given services, with these books on its server bookcase. */
    static BackendServer.Account newUser(int[] services, String... bookcase) {
        BackendServer.Account a = new BackendServer.Account();
        a.userId = NEXT_ID.incrementAndGet();
        a.userName = "bk" + a.userId;
        a.password = "pw123456";
        a.mobile = "139" + a.userId;
        a.realName = "读者";
        a.nickName = "读者";
        a.schoolName = "";
        for (int s : services) {
            Map<String, Object> sd = new HashMap<>();
            sd.put("serviceType", s);
            sd.put("serviceTypeName", "服务" + s);
            sd.put("bExpired", false);
            a.services.add(sd);
        }
        server().addAccount(a);
        BooksApi.setBookcase(server(), a.userId, bookcase);
        return a;
    }

    /** Logs in on the login screen and opens the main screen it starts. */
    static MainActivity login(BackendServer.Account a) {
        NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.loginAccount)).setText(String.valueOf(a.userId));
        ((EditText) login.findViewById(R.id.edt_loginPassword)).setText(a.password);
        login.findViewById(R.id.loginLogin).performClick();
        Intent[] next = new Intent[1];
        TestBackend.waitFor(() -> (next[0] = Shadows.shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
    }

    /** Starts the screen the activity asked for, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Runs the main looper (advancing its clock, so layout and delayed posts run) until the condition holds. */
    static void waitFor(Callable<Boolean> condition) {
        TestBackend.waitFor(() -> {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.call();
        });
    }

    /** Gives the disk free space and starts FileDownloader's in-process download service, as the system would on the app's startService. */
    static void startDownloader() {
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
        Robolectric.buildService(FileDownloadService.SharedMainProcessService.class).create().startCommand(0, 1);
    }

    /** The device is on Wi-Fi (downloads start without asking). */
    static void wifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Logs in and shows the bookcase tab once it holds count books. */
    static MainActivity bookcase(BackendServer.Account a, int count) {
        MainActivity main = login(a);
        main.findViewById(R.id.main_tab2).performClick();
        Gallery gallery = (Gallery) main.findViewById(R.id.bookcase_gallery);
        waitFor(() -> gallery.getAdapter().getCount() == count);
        return main;
    }

    /** The view showing exactly this text, or null. */
    static TextView findText(View root, String text) {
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

    /** Taps the row showing this text (its nearest clickable parent). */
    static void tapText(Activity activity, String text) {
        tapText(activity.getWindow().getDecorView(), text);
    }

    static void tapText(View root, String text) {
        View v = findText(root, text);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }
}
