/*
 * Drives the login flow under Robolectric against the stub backend: splash to the login screen to
 * main, a wrong password, malformed input, and the list of earlier logins. The helpers submit and
 * logIn fill the login screen's two fields and press its button. Other test classes reuse logIn,
 * settle and the account constants to start from a logged-in state. Results are read only through
 * Robolectric shadows (started intents, toasts, popups), the application's user info and the
 * requests the stub server recorded. Asynchronous work is awaited by passing a condition to
 * TestBackend.waitFor; settle instead waits out a fixed 1.5 s.
 */
package com.caldario.epaper.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.caldario.epaper.R;
import com.caldario.epaper.TestBackend;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.bean.UserAccountInfo;
import com.caldario.epaper.modules.me.bean.Clazz;
import com.caldario.epaper.modules.me.ui.BindPhoneActivity;
import com.caldario.epaper.modules.me.ui.MeFragment;
import com.caldario.epaper.util.VerifyInfoStore;
import com.caldario.libs.utils.CWSys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /** The login tests' own account (stubs/data/accounts.json): a phone, one class, one service. */
    public static final String ACCOUNT = "logintest";
    /** '+' and '%' must reach the server as typed. */
    public static final String PASSWORD = "t3+pw%88";
    /**
     * User id of ACCOUNT in the stub data; tests compare it with the application's user info and
     * with the saved account list.
     */
    public static final long USER_ID = 100301;

    /** Types the account and password on a login screen and presses the login button. */
    static void submit(NewLoginActivity login, String account, String password) {
        ((EditText) login.findViewById(R.id.loginAccount)).setText(account);
        ((EditText) login.findViewById(R.id.edt_loginPassword)).setText(password);
        // the button ignores a second press within 500 ms
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        login.findViewById(R.id.loginLogin).performClick();
    }

    /** Logs in on a new login screen; returns the screen it starts next. */
    public static Intent logIn(String account, String password) {
        // The stub server is obtained before the login screen is built, as every test here does
        // before its first request.
        TestBackend.server();
        NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
        submit(login, account, password);
        // A one-element array lets the lambda keep the intent it found, since a lambda can only
        // capture effectively final locals. getNextStartedActivity also removes the intent from
        // the shadow's queue, so the value must be stored the moment the condition first holds.
        Intent[] next = new Intent[1];
        TestBackend.waitFor(() -> (next[0] = Shadows.shadowOf(login).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Lets the main screen's loads (bookcase, services, classes) finish before the test ends. */
    public static void settle() {
        // The deadline is fixed before polling, so the condition stays false for the first 1500 ms
        // and the call cannot return sooner.
        long end = System.currentTimeMillis() + 1500;
        TestBackend.waitFor(() -> System.currentTimeMillis() > end);
    }

    /**
     * Counts all recorded token requests; callers compare a count taken before with one taken
     * after, so requests from earlier tests don't matter.
     */
    private static long tokenRequests() {
        return TestBackend.server().received().stream().filter(r -> r.path.equals("/v5/user/get_user_token")).count();
    }

    @Test
    public void rightAccountAndPasswordReachMainWithItsThreeTabs() {
        TestBackend.server();
        ((EApplication) RuntimeEnvironment.getApplication()).setUpgradeNeeded(false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals(NewLoginActivity.class.getName(), next.getComponent().getClassName());

        // Built from the splash screen's own intent, so the login screen starts with whatever
        // extras the splash passed.
        NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class, next).setup().get();
        submit(login, ACCOUNT, PASSWORD);
        // peek, not get, so the intent stays queued for the getNextStartedActivity call on the
        // next line.
        TestBackend.waitFor(() -> Shadows.shadowOf(login).peekNextStartedActivity() != null);
        next = Shadows.shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals(USER_ID, EApplication.getInstance().getUserInfo().getUserId());

        // The home tab is expected selected first; clicking main_tab3 must select the tv_wo tab
        // and show MeFragment.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(main.findViewById(R.id.tv_homework).isSelected());
        main.findViewById(R.id.main_tab3).performClick();
        // Runs the work the click posted to the main looper before the tab and the fragment are
        // checked.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.findViewById(R.id.tv_wo).isSelected());
        assertTrue(main.getCurrentFragment() instanceof MeFragment);
        assertTrue(main.getCurrentFragment().isVisible());
        settle();
    }

    @Test
    public void mainLoadsTheUsersServicesAndClassesWithTheLoginsToken() {
        Intent next = logIn(ACCOUNT, PASSWORD);
        Robolectric.buildActivity(MainActivity.class, next).setup();
        EApplication app = EApplication.getInstance();
        // Both values are filled by main's own requests, so the test waits until each is non-null.
        TestBackend.waitFor(() -> app.getDefaultClazz() != null && app.getServiceDetailList() != null);
        assertEquals(5301, app.getDefaultClazz().getId());
        assertEquals(11, app.getServiceDetailList().get(0).getServiceType());

        // the request layer sends the VerifyInfo of the login with each request, and none with the token call
        Map<String, String> classes = TestBackend.server().lastParams("/v5/class/get_class_list");
        assertEquals("epaper_android", classes.get("clientId"));
        assertEquals("2.0", classes.get("oauthVersion"));
        assertEquals("all", classes.get("scope"));
        assertEquals(VerifyInfoStore.getVerifyInfo().getAccessToken(), classes.get("accessToken"));
        assertNull(TestBackend.server().lastParams("/v5/user/get_user_token").get("accessToken"));
        settle();

        // a default class the user chose (as the class list does) stays the default when main loads again
        Clazz chosen = new Clazz();
        chosen.setId(5302);
        app.setDefaultClazz(chosen);
        // Count taken before main is built again, so the wait below can tell the new class-list
        // load from the first.
        long loads = classListLoads();
        Robolectric.buildActivity(MainActivity.class, next).setup();
        TestBackend.waitFor(() -> classListLoads() > loads);
        settle();
        // The chosen class was given only an id, so the expected name can only come from the class
        // list main loaded again.
        assertEquals("英语角", app.getDefaultClazz().getName());
    }

    private static long classListLoads() {
        return TestBackend.server().received().stream().filter(r -> r.path.equals("/v5/class/get_class_list")).count();
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        TestBackend.server();
        NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
        submit(login, ACCOUNT, "wrong999");
        // Waits until the toast shows the server's message; the checks after it prove no screen
        // was started and no user info was stored.
        TestBackend.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
        assertNull(EApplication.getInstance().getUserInfo());
    }

    @Test
    public void emptyOrMalformedAccountIsRefusedBeforeAnyRequest() {
        // Token requests so far; the count must be the same at the end, proving no submit below
        // reached the server.
        long sent = tokenRequests();
        NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
        submit(login, "", PASSWORD);
        assertEquals(login.getString(R.string.account_null), ShadowToast.getTextOfLatestToast());
        // Each of these values must fail the account format check. The toast is reset before each
        // submit so a toast left by the previous value can't make the assertion pass.
        for (String wrong : new String[] {"ab", "abc1", "0123456", "张"}) {
            ShadowToast.reset();
            submit(login, wrong, PASSWORD);
            // The rejected input is the assertion message, so a failure names the value that got
            // through.
            assertEquals(wrong, login.getString(R.string.account_format_wrong),
                    ShadowToast.getTextOfLatestToast());
        }
        submit(login, ACCOUNT, "");
        assertEquals(login.getString(R.string.password_null), ShadowToast.getTextOfLatestToast());
        // An always-true condition, as used elsewhere in these tests before checking for requests,
        // precedes the count comparison.
        TestBackend.waitFor(() -> true);
        assertEquals(sent, tokenRequests());
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    private static List<UserAccountInfo> savedAccounts() throws Exception {
        // The list of earlier logins is stored as a serialized object under this shared key; it
        // stays null until a login has saved it.
        return (List<UserAccountInfo>) CWSys.getSharedSerializable("SHARE_KEY_USER_ACCOUNT_LIST");
    }

    @Test
    public void accountListOffersEarlierLoginsAndDeletesOne() throws Exception {
        // one login with the phone number, one with a user name (shown as its id)
        assertEquals(MainActivity.class.getName(), logIn("13800000301", PASSWORD).getComponent().getClassName());
        // The account list is saved asynchronously after the first login, so the second login
        // waits for it.
        TestBackend.waitFor(() -> savedAccounts() != null);
        // an account without a bound phone is sent to bind one
        assertEquals(BindPhoneActivity.class.getName(), logIn("lihua", "abc12345").getComponent().getClassName());
        // Two entries once the second login has been saved: the phone login and the user-name
        // login.
        TestBackend.waitFor(() -> savedAccounts().size() == 2);

        NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
        EditText account = (EditText) login.findViewById(R.id.loginAccount);
        // The fields are filled after the screen opens, not during setup, hence the wait.
        TestBackend.waitFor(() -> account.getText().length() > 0);
        // Prefilled with the latest login, the user-name login, which the list shows as its id.
        assertEquals("100002", account.getText().toString());
        assertEquals("abc12345", ((EditText) login.findViewById(R.id.edt_loginPassword)).getText().toString());

        login.findViewById(R.id.login_more).performClick();
        // The account popup is looked up through the application's shadow as the latest popup
        // window.
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = (ListView) popup.getContentView();
        assertEquals(2, list.getAdapter().getCount());
        // Item 1 is the older, phone-number login, so the list runs newest first: index 0 holds
        // 100002, and index 1 holds 13800000301.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals("13800000301", account.getText().toString());
        assertEquals(PASSWORD, ((EditText) login.findViewById(R.id.edt_loginPassword)).getText().toString());
        // Choosing an account fills both fields and closes the popup.
        assertFalse(popup.isShowing());

        // Lets one second of main-looper time pass before the popup is opened again, as submit
        // does before its button press.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        login.findViewById(R.id.login_more).performClick();
        assertTrue(popup.isShowing());
        View first = list.getAdapter().getView(0, null, list);
        // Deletes item 0, the user-name login, from inside its row; the list drops to one entry
        // and the popup closes.
        first.findViewById(R.id.login_delete).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertFalse(popup.isShowing());
        TestBackend.waitFor(() -> savedAccounts().size() == 1);
        // The entry left is the phone login, which belongs to the account with USER_ID.
        assertEquals(USER_ID, savedAccounts().get(0).getUserId());

        NewLoginActivity again = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
        EditText account2 = (EditText) again.findViewById(R.id.loginAccount);
        TestBackend.waitFor(() -> account2.getText().length() > 0);
        // A fresh login screen now prefills the only remaining account.
        assertEquals("13800000301", account2.getText().toString());
    }
}
