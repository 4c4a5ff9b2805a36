/*
 * Robolectric tests of the account screens against the stub backend: changing the password,
 * changing the bound phone, resetting a forgotten password and registering with a number that is
 * already bound. Each test creates a user, reaches its screen through real clicks on buttons and
 * navigator calls, and follows each started activity. Checks cover what the screen shows and the
 * account fields the stub backend keeps, such as password and mobile. The helpers let main-looper
 * time pass before every press, and SMS codes are read back from the server rather than assumed.
 */
package com.caldario.epaper.modules.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import com.caldario.epaper.R;
import com.caldario.epaper.TestBackend;
import com.caldario.epaper.modules.me.navigation.MeNavigator;
import com.caldario.epaper.modules.me.ui.BindPhoneActivity;
import com.caldario.epaper.modules.me.ui.BindPhoneDetailActivity;
import com.caldario.epaper.modules.me.ui.ModifyMyPhoneActivity;
import com.caldario.epaper.modules.me.ui.ModifyPasswordActivity;
import com.caldario.epaper.modules.me.ui.ResetPasswordActivity;
import com.caldario.epaper.modules.me.ui.SettingActivity;
import com.caldario.epaper.ui.MainActivity;
import com.caldario.epaper.ui.NewLoginActivity;
import com.caldario.mobilelib.ui.BaseActivity;
import com.caldario.stub.BackendServer;

import org.robolectric.Robolectric;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Lets one second of main-looper time pass, then clicks the view whose id the screen returns
     * from getRightId.
     */
    static void pressRight(BaseActivity screen) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.findViewById(screen.getRightId()).performClick();
    }

    /** Types into the field and presses the button (the screen hides the keyboard of the focused view; 2 s between presses). */
    static void enter(Activity screen, int field, String text, int button) {
        Me.type(screen, field, text);
        Shadows.shadowOf(screen).setCurrentFocus(screen.findViewById(field));
        // 2100 ms is just past the 2 s gap between presses, so consecutive calls to enter are not
        // too close together.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        screen.findViewById(button).performClick();
    }

    static void phone(BindPhoneActivity bind, String mobile) {
        enter(bind, R.id.input_phone_tv, mobile, R.id.next_step_btn);
    }

    static void code(BindPhoneDetailActivity detail, String code) {
        enter(detail, R.id.input_veritycode_tv, code, R.id.next_step_btn_vtcode);
    }

    /**
     * Returns the code the stub backend last issued for that number. The registration test expects
     * null here when no code was sent.
     */
    static String smsCode(String mobile) {
        return (String) Me.meApi("lastSmsCode", TestBackend.server(), mobile);
    }

    @Test
    public void modifyPasswordChecksTheOldOneAtTheServerAndTheConfirmationOnScreen() {
        BackendServer.Account a = Me.newUser(5001);
        MainActivity main = Me.login(a);
        MeNavigator.goToModifyPassword(R.string.go_back, main);
        ModifyPasswordActivity screen = Me.follow(main, ModifyPasswordActivity.class);

        Me.type(screen, R.id.modify_password_current, "wrong000");
        Me.type(screen, R.id.modify_password_new, "newpw777");
        Me.type(screen, R.id.modify_password_confirm_new, "newpw777");
        pressRight(screen);
        Me.waitFor(() -> "当前密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The wrong current password leaves the server-side password at its original value.
        assertEquals("pw123456", a.password);

        // The request count is taken before the mismatch attempt, so the later comparison only
        // shows that at least one request went out after this point.
        int sent = TestBackend.server().received().size();
        Me.type(screen, R.id.modify_password_current, "pw123456");
        Me.type(screen, R.id.modify_password_confirm_new, "newpw778");
        pressRight(screen);
        // The mismatch toast is checked right after the click with no wait, so it comes from the
        // screen itself.
        assertEquals(screen.getString(R.string.pass_not_same), ShadowToast.getTextOfLatestToast());

        Me.type(screen, R.id.modify_password_confirm_new, "newpw777");
        pressRight(screen);
        Me.waitFor(() -> "newpw777".equals(a.password));
        assertTrue(TestBackend.server().received().size() > sent);
        // A successful change ends with a dialog showing.
        Me.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void changePhoneFromSettingsTakesTheServersCodeOnly() {
        BackendServer.Account a = Me.newUser(5001);
        MainActivity main = Me.login(a);
        MeNavigator.goToSetting(main, R.string.go_back, 21, 102);
        SettingActivity setting = Me.follow(main, SettingActivity.class);
        // Settings must show the account's current number before the bound-phone entry is clicked.
        Me.waitFor(() -> a.mobile.equals(Me.text(setting, R.id.phone_number_tv)));
        setting.findViewById(R.id.binded_phone_number).performClick();
        ModifyMyPhoneActivity my = Me.follow(setting, ModifyMyPhoneActivity.class);
        my.findViewById(R.id.modify_my_phone_btn).performClick();
        BindPhoneActivity bind = Me.follow(my, BindPhoneActivity.class);

        // the same number is refused on screen, a malformed one too
        phone(bind, a.mobile);
        assertEquals("更换的手机号不能与已绑定的手机号相同!", Me.text(bind, R.id.err_tips_tv));
        // "1381111" has seven digits, too few for a full number.
        phone(bind, "1381111");
        assertEquals("请输入正确的手机号!", Me.text(bind, R.id.err_tips_tv));

        // userId % 10000000 lies in 0..9999999, so adding 10000000 always gives eight digits and
        // the mobile has eleven. For example, userId 5001 gives 13610005001.
        String mobile = "136" + (10000000 + a.userId % 10000000);
        phone(bind, mobile);
        Me.waitFor(() -> Shadows.shadowOf(bind).peekNextStartedActivity() != null);
        BindPhoneDetailActivity detail = Me.follow(bind, BindPhoneDetailActivity.class);
        String issued = smsCode(mobile);
        // The wrong code is picked so it can never equal the issued one: "111111" if the server
        // issued "000000", otherwise "000000".
        code(detail, "000000".equals(issued) ? "111111" : "000000");
        Me.waitFor(() -> "验证码错误".equals(Me.text(detail, R.id.err_tips_tv)));
        // The rejected code must not have changed the bound number.
        assertEquals(false, mobile.equals(a.mobile));

        // With the issued code, the account's mobile becomes the new number and the detail screen
        // closes.
        code(detail, issued);
        Me.waitFor(() -> mobile.equals(a.mobile));
        Me.waitFor(() -> detail.isFinishing());
        assertEquals("更换手机号成功！", Me.text(detail, R.id.err_tips_tv));
    }

    @Test
    public void forgotPasswordResetsItWithTheSmsCodeAndAConfirmedPassword() {
        BackendServer.Account a = Me.newUser(5001);
        TestBackend.server();
        NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
        login.findViewById(R.id.forgit_passwrd).performClick();
        BindPhoneActivity bind = Me.follow(login, BindPhoneActivity.class);
        // Here the already bound number is entered, because a reset needs the account's own phone.
        phone(bind, a.mobile);
        Me.waitFor(() -> Shadows.shadowOf(bind).peekNextStartedActivity() != null);
        BindPhoneDetailActivity detail = Me.follow(bind, BindPhoneDetailActivity.class);
        code(detail, smsCode(a.mobile));
        Me.waitFor(() -> Shadows.shadowOf(detail).peekNextStartedActivity() != null);
        ResetPasswordActivity reset = Me.follow(detail, ResetPasswordActivity.class);

        Me.type(reset, R.id.reset_psw__pass, "reset888");
        Me.type(reset, R.id.reset_psw_pass1, "reset889");
        reset.findViewById(R.id.reset_psw__step_btn).performClick();
        // Mismatching passwords are checked in the error line right after the click, with no wait.
        assertEquals(reset.getString(R.string.psw_should_same), Me.text(reset, R.id.err_tips_tv));
        Me.type(reset, R.id.reset_psw_pass1, "reset888");
        reset.findViewById(R.id.reset_psw__step_btn).performClick();
        Me.waitFor(() -> "reset888".equals(a.password));
        Me.waitFor(() -> Shadows.shadowOf(reset).peekNextStartedActivity() != null);
        // After the reset, the next screen started is the login screen.
        assertEquals(NewLoginActivity.class.getName(), Me.next(reset));
    }

    @Test
    public void registeringABoundPhoneIsRefusedBeforeAnyCodeIsSent() {
        BackendServer.Account a = Me.newUser(5001);
        NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class).setup().get();
        login.findViewById(R.id.login_register).performClick();
        BindPhoneActivity bind = Me.follow(login, BindPhoneActivity.class);
        phone(bind, a.mobile);
        Me.waitFor(() -> "该手机号已注册，请直接登录".equals(ShadowToast.getTextOfLatestToast()));
        // No code was recorded for the number, and getNextStartedActivity returning null shows
        // that no further screen was opened.
        assertNull(smsCode(a.mobile));
        assertNull(Shadows.shadowOf(bind).getNextStartedActivity());
    }
}
