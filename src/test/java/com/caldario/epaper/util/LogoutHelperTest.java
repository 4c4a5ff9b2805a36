/*
 * Follows a logout through the app's screens: main, the Me tab, settings, the logout row, and the
 * OK button of the confirmation dialog. It then checks that the login screen is started and that
 * both screens finish. It also checks that the request layer's VerifyInfo and the current-user
 * value are cleared. A fresh splash screen then asks for a login without sending a token refresh.
 */
package com.caldario.epaper.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.caldario.epaper.R;
import com.caldario.epaper.TestBackend;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.me.ui.SettingActivity;
import com.caldario.epaper.ui.LoginTest;
import com.caldario.epaper.ui.MainActivity;
import com.caldario.epaper.ui.NewLoginActivity;
import com.caldario.epaper.ui.SplashActivity;
import com.caldario.libs.utils.CWSys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class LogoutHelperTest {

    @Test
    public void logoutFromSettingsGoesBackToLoginWithTheSessionGone() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                LoginTest.logIn(LoginTest.ACCOUNT, LoginTest.PASSWORD)).setup().get();
        // Lets main's start-up loads finish before the tabs are used.
        LoginTest.settle();
        main.findViewById(R.id.main_tab3).performClick();
        main.findViewById(R.id.me_setting).performClick();
        Intent next = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, next).setup().get();

        setting.findViewById(R.id.lylogout).performClick();
        // The confirmation dialog is found as the latest dialog and its button by the platform's
        // OK text; the first match is clicked.
        Dialog confirm = ShadowDialog.getLatestDialog();
        ArrayList<View> ok = new ArrayList<>();
        confirm.getWindow().getDecorView().findViewsWithText(ok, setting.getString(android.R.string.ok),
                View.FIND_VIEWS_WITH_TEXT);
        ok.get(0).performClick();

        // The login screen is looked up on the application's shadow, not on main's or settings'.
        TestBackend.waitFor(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NewLoginActivity.class.getName(), next.getComponent().getClassName());
        TestBackend.waitFor(() -> main.isFinishing() && setting.isFinishing());
        assertNull(VerifyInfoStore.getVerifyInfo());
        // Default -1, so reading 0 proves the current user was written as 0 rather than left
        // unset.
        assertEquals(0, CWSys.getSharedLong("SHARE_PRE_CURR_LOGIN_USER", -1));

        // the next start finds no saved login and asks for one, without a token request
        long refreshes = TestBackend.server().received().stream()
                .filter(r -> r.path.equals("/v5/user/update_user_token")).count();
        ((EApplication) RuntimeEnvironment.getApplication()).setUpgradeNeeded(false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(NewLoginActivity.class.getName(),
                Shadows.shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals(refreshes, TestBackend.server().received().stream()
                .filter(r -> r.path.equals("/v5/user/update_user_token")).count());
        assertTrue(splash.isFinishing());
    }
}
