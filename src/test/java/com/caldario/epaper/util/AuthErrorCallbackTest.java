/*
 * Checks how AuthErrorCallback reacts to failed requests. Auth error codes start the login screen
 * once and clear the request layer's VerifyInfo, while other codes and network errors start
 * nothing. The callback forces a new login at most once in 3 s even across instances, so each test
 * first sleeps past that window.
 */
package com.caldario.epaper.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.android.volley.TimeoutError;
import com.caldario.epaper.TestBackend;
import com.caldario.epaper.modules.me.ui.MyServicesActivity;
import com.caldario.epaper.ui.LoginTest;
import com.caldario.epaper.ui.NewLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class AuthErrorCallbackTest {

    /**
     * Screens started by the callback are looked up on the application's shadow rather than on one
     * activity's.
     */
    private static ShadowApplication app() {
        return Shadows.shadowOf(RuntimeEnvironment.getApplication());
    }

    /** AuthErrorCallback forces a new login at most once in 3 s; another test may just have forced one. */
    private static void waitOutTheReloginWindow() throws InterruptedException {
        // 3100 ms is the 3 s window plus 100 ms.
        Thread.sleep(3100);
    }

    @Test
    public void anExpiredTokenOnAScreenForcesANewLogin() throws Exception {
        waitOutTheReloginWindow();
        LoginTest.logIn(LoginTest.ACCOUNT, LoginTest.PASSWORD);
        // Revoking the tokens makes the services screen's own request fail with the expired-token
        // code.
        TestBackend.server().revokeTokens(LoginTest.USER_ID);
        // Clears earlier starts, including main from the login, so only what follows is checked.
        app().clearNextStartedActivities();
        // the services screen asks for the user's services with the expired token: errcode 27
        Activity services = Robolectric.buildActivity(MyServicesActivity.class,
                new Intent().putExtra("INTENT_FLAG_SOURCE", true)).setup().get();
        TestBackend.waitFor(() -> app().peekNextStartedActivity() != null);
        assertEquals(NewLoginActivity.class.getName(), app().getNextStartedActivity().getComponent().getClassName());
        assertTrue(services.isFinishing());
        // The session's VerifyInfo is gone once the new login is forced.
        assertNull(VerifyInfoStore.getVerifyInfo());
    }

    @Test
    public void loggedInElsewhereForcesOneNewLoginOtherFailuresNone() throws Exception {
        waitOutTheReloginWindow();
        LoginTest.logIn(LoginTest.ACCOUNT, LoginTest.PASSWORD);
        app().clearNextStartedActivities();
        Activity screen = Robolectric.buildActivity(MyServicesActivity.class,
                new Intent().putExtra("INTENT_FLAG_SOURCE", true)).setup().get();
        // Lets the services screen's own start-up run before the callback is called by hand.
        TestBackend.waitFor(() -> true);
        AuthErrorCallback callback = new AuthErrorCallback(screen, String.valueOf(LoginTest.USER_ID));
        // Code 10 and a network timeout must not start the login screen.
        callback.failed(10, "用户名或密码错误");
        callback.failed(new TimeoutError());
        assertNull(app().getNextStartedActivity());

        // Code 17 starts the login screen.
        callback.failed(17, "账号已在其它设备登录");
        assertEquals(NewLoginActivity.class.getName(), app().getNextStartedActivity().getComponent().getClassName());
        // requests failing together force one new login only
        new AuthErrorCallback(screen, String.valueOf(LoginTest.USER_ID)).failed(27, "登录已过期，请重新登录");
        // A second callback inside the 3 s window starts nothing, but the VerifyInfo stays
        // cleared.
        assertNull(app().getNextStartedActivity());
        assertNull(VerifyInfoStore.getVerifyInfo());
    }
}
