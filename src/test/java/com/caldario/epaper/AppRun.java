/*
 * Walks the app's screens in Robolectric, starting from SplashActivity, for at most six hops. On
 * each hop it prints the visible texts and acts on the guide or login screen. It then polls for
 * the next started activity and builds that one. The walk ends when nothing is started, when the
 * intent has no component, or when the class cannot be loaded.
 */
package com.caldario.epaper;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.caldario.epaper.ui.GuideActivity;
import com.caldario.epaper.ui.NewLoginActivity;
import com.caldario.epaper.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start command (not part of the test run): starts the backend stand-in and the app from
 * SplashActivity in Robolectric, follows the screens it opens and prints what each shows. With
 * -Daccount=... -Dpassword=... it logs in on the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    @Test
    public void run() {
        TestBackend.server();
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        String account = System.getProperty("account");
        // The six-hop cap stops the walk even if screens keep starting one another.
        for (int hops = 0; hops < 6; hops++) {
            TestBackend.waitFor(() -> true);
            print(screen);
            if (screen instanceof GuideActivity) {
                ViewPager pager = (ViewPager) screen.findViewById(R.id.view_pager);
                // Jumps to the last guide page before pressing btn_gotomain.
                pager.setCurrentItem(pager.getAdapter().getCount() - 1);
                screen.findViewById(R.id.btn_gotomain).performClick();
            } else if (screen instanceof NewLoginActivity && account != null) {
                ((EditText) screen.findViewById(R.id.loginAccount)).setText(account);
                ((EditText) screen.findViewById(R.id.edt_loginPassword)).setText(System.getProperty("password", ""));
                screen.findViewById(R.id.loginLogin).performClick();
                // account is cleared so the login is attempted only once, even if the login screen
                // comes back.
                account = null;
            }
            Intent next = null;
            // Polls for up to 10 seconds for an activity started by the current screen.
            long end = System.currentTimeMillis() + 10000;
            while (next == null && System.currentTimeMillis() < end) {
                TestBackend.waitFor(() -> true);
                next = Shadows.shadowOf(screen.getApplication()).getNextStartedActivity();
            }
            if (ShadowToast.getLatestToast() != null) {
                System.out.println("[toast] " + ShadowToast.getTextOfLatestToast());
                // Reset so the same toast is not printed again on the next hop.
                ShadowToast.reset();
            }
            // No start in time, or an intent with no component, ends the walk.
            if (next == null || next.getComponent() == null) {
                break;
            }
            try {
                // The component's class must also be an Activity; otherwise asSubclass throws
                // ClassCastException.
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                screen = Robolectric.buildActivity(type, next).setup().get();
            } catch (ClassNotFoundException e) {
                // A class that cannot be loaded ends the walk after its component is printed.
                System.out.println("[starts outside the app] " + next.getComponent());
                break;
            }
        }
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // An invisible view hides its whole subtree, because its children are never visited.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Text takes priority; an empty field prints its hint in parentheses, and a view with
            // neither prints nothing. EditText and Button are TextView subclasses, so fields and
            // buttons are printed too.
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() != null ? "(" + text.getHint() + ")" : "";
            if (!shown.isEmpty()) {
                System.out.println(indent + "[" + view.getClass().getSimpleName() + "] " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children are printed with the same indent, so the output is a flat list in
                // layout order.
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
