/*
 * Tests what the splash screen starts next for each login state. On a first start it shows the
 * guide and then the login screen. With a saved login it refreshes the token and opens main, but a
 * refused refresh leads to login. In launcher mode the login comes from a launcher's content
 * provider instead. reopen simulates a new start by clearing the request layer's in-memory
 * VerifyInfo while leaving the saved copy, and saved reads that copy so tokens before and after a
 * start can be compared. Tests reach a logged-in state through LoginTest.logIn and steer the
 * splash screen by revoking or issuing tokens on the stub server.
 */
package com.caldario.epaper.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.caldario.epaper.R;
import com.caldario.epaper.TestBackend;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.util.LogoutHelper;
import com.caldario.epaper.util.VerifyInfoStore;
import com.caldario.libs.utils.CWSys;
import com.caldario.libs.utils.volley.BaseRequest;
import com.caldario.libs.utils.volley.HttpRequest;
import com.caldario.login.contentprovider.TokenProvider;
import com.caldario.stub.BackendServer;
import com.caldario.epaper.util.LogoutHelper;
import com.caldario.epaper.util.VerifyInfoStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void firstStartWithNoSavedLoginShowsTheGuideThenTheLoginScreen() {
        VerifyInfoStore.setVerifyInfo(null); // the request layer keeps it in a static: none from an earlier test
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With nothing saved, the splash screen starts the guide and finishes itself.
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
        ((ViewPager) guide.findViewById(R.id.view_pager)).setCurrentItem(2);
        guide.findViewById(R.id.btn_gotomain).performClick();
        next = Shadows.shadowOf(guide).getNextStartedActivity();
        assertEquals(NewLoginActivity.class.getName(), next.getComponent().getClassName());

        NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class, next).setup().get();
        // The login screen shows its login button and account field.
        assertEquals(View.VISIBLE, login.findViewById(R.id.loginLogin).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.loginAccount).getVisibility());
    }

    /** Starts the app again after a login: memory is gone, what was saved stays. */
    private static Intent reopen() {
        // Clears the request layer's in-memory VerifyInfo, so the splash screen has only the saved
        // copy to go on.
        HttpRequest.setVerifyInfo(null);
        ((EApplication) RuntimeEnvironment.getApplication()).setUpgradeNeeded(false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The next screen may follow a token request, so the test waits; peek leaves the intent
        // for the get below.
        TestBackend.waitFor(() -> Shadows.shadowOf(splash).peekNextStartedActivity() != null);
        assertTrue(splash.isFinishing());
        return Shadows.shadowOf(splash).getNextStartedActivity();
    }

    private static BaseRequest.VerifyInfo saved() throws Exception {
        // The shared key is used exactly as the app stores it.
        return (BaseRequest.VerifyInfo) CWSys.getSharedSerializable("SHARE_KEY_VERITIFY_INFO");
    }

    @Test
    public void reopeningWithASavedLoginRefreshesTheTokenAndOpensMain() throws Exception {
        LoginTest.logIn(LoginTest.ACCOUNT, LoginTest.PASSWORD);
        // The saved copy right after login, before the app is started again.
        BaseRequest.VerifyInfo before = saved();

        assertEquals(MainActivity.class.getName(), reopen().getComponent().getClassName());
        BaseRequest.VerifyInfo after = saved();
        // Both tokens differ from the saved ones, so a refresh took place during the start.
        assertNotEquals(before.getAccessToken(), after.getAccessToken());
        assertNotEquals(before.getRefreshToken(), after.getRefreshToken());
        // The refreshed token is also the one the request layer now holds in memory.
        assertEquals(after.getAccessToken(), VerifyInfoStore.getVerifyInfo().getAccessToken());
        // The stub server resolves the new access token to the logged-in user, so the refreshed
        // token is one the server accepts.
        assertEquals(LoginTest.USER_ID, TestBackend.server()
                .authUser(Collections.singletonMap("accessToken", after.getAccessToken())).userId);
    }

    @Test
    public void aRefusedTokenRefreshGoesToLogin() {
        LoginTest.logIn(LoginTest.ACCOUNT, LoginTest.PASSWORD);
        // With the user's tokens revoked, the refresh at start is refused.
        TestBackend.server().revokeTokens(LoginTest.USER_ID);
        assertEquals(NewLoginActivity.class.getName(), reopen().getComponent().getClassName());
    }

    @Test
    public void launcherModeTakesTheAccountTheLauncherLoggedIn() {
        // Registers the launcher's token provider so the app can query and insert rows through its
        // content URI.
        Robolectric.setupContentProvider(TokenProvider.class, TokenProvider.AUTHORITY);
        // Switches the app type; the finally block puts back 0 even if an assertion fails.
        EApplication.appType = 1002;
        try {
            // nobody logged in to the launcher: its login screen is asked for
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            ShadowActivity.IntentForResult asked = Shadows.shadowOf(splash).getNextStartedActivityForResult();
            assertEquals("com.caldario.launcher3", asked.intent.getComponent().getPackageName());
            // The later logout check expects this same request code.
            assertEquals(1018, asked.requestCode);

            // the launcher logs the user in, writes its provider and answers
            BackendServer.Token token = TestBackend.server().issueToken(LoginTest.USER_ID);
            ContentValues row = new ContentValues();
            row.put("userid", String.valueOf(LoginTest.USER_ID));
            row.put("token", token.accessToken);
            row.put("reftoken", token.refreshToken);
            row.put("expresin", String.valueOf(token.expiresIn));
            row.put("mobile", "13800000301");
            row.put("realName", "登录测试");
            // The provider row is written before the result arrives, as the launcher does before
            // it answers.
            splash.getContentResolver().insert(TokenProvider.CONTENT_URI, row);
            // Delivers RESULT_OK for the intent the splash screen started, which makes it read the
            // provider and go on to main.
            Shadows.shadowOf(splash).receiveResult(asked.intent, Activity.RESULT_OK, null);

            Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            EApplication app = EApplication.getInstance();
            assertEquals(LoginTest.USER_ID, app.getUserInfo().getUserId());
            assertEquals(token.accessToken, VerifyInfoStore.getVerifyInfo().getAccessToken());
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            // Main's class-list request with the launcher's token must give the same default class
            // as a normal login.
            TestBackend.waitFor(() -> app.getDefaultClazz() != null);
            assertEquals(5301, app.getDefaultClazz().getId());
            LoginTest.settle();

            // another account logs in to the launcher while the app runs: the app takes it over
            BackendServer.Token other = TestBackend.server().issueToken(100001);
            // The same row is reused: only the user id and both tokens change, and the other
            // columns keep their values.
            row.put("userid", "100001");
            row.put("token", other.accessToken);
            row.put("reftoken", other.refreshToken);
            splash.getContentResolver().insert(TokenProvider.CONTENT_URI, row);
            // Tells the running app that the launcher logged in an account.
            main.sendBroadcast(new Intent("ACTION_LOGIN_SUCCESS"));
            TestBackend.waitFor(() -> app.getUserInfo().getUserId() == 100001);
            assertEquals(other.accessToken, VerifyInfoStore.getVerifyInfo().getAccessToken());

            // logging out goes back to the launcher's login, though its provider still holds the account
            LogoutHelper.logout(main);
            next = Shadows.shadowOf(main).getNextStartedActivity();
            assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
            splash = Robolectric.buildActivity(SplashActivity.class, next).setup().get();
            // A new splash screen again asks for the launcher's login rather than taking the
            // account still in the provider.
            assertEquals(1018, Shadows.shadowOf(splash).getNextStartedActivityForResult().requestCode);
        } finally {
            EApplication.appType = 0;
            // The provider rows are deleted so later tests don't find a launcher account.
            RuntimeEnvironment.getApplication().getContentResolver().delete(TokenProvider.CONTENT_URI, null, null);
        }
    }
}
