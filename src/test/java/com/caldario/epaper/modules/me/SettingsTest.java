/*
 * Robolectric tests for the settings screen, which settings opens through MeNavigator. click idles
 * the main looper one second before each performClick, so posted work and delayed updates run
 * first. The first test writes a 3 MB file into the cache folder and checks the version, phone and
 * cache rows, the update check, three child screens and the wipe-cache flow. The second clears the
 * account's phone number and follows the rebind dialog. collectButtons walks a view tree
 * depth-first and gathers visible Buttons in layout order.
 */
package com.caldario.epaper.modules.me;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.caldario.epaper.R;
import com.caldario.epaper.TestBackend;
import com.caldario.epaper.modules.me.navigation.MeNavigator;
import com.caldario.epaper.modules.me.ui.AboutActivity;
import com.caldario.epaper.modules.me.ui.BindPhoneActivity;
import com.caldario.epaper.modules.me.ui.ModifyPasswordActivity;
import com.caldario.epaper.modules.me.ui.OnlineServiceActivity;
import com.caldario.epaper.modules.me.ui.SettingActivity;
import com.caldario.epaper.modules.me.ui.WipeCacheActivity;
import com.caldario.epaper.ui.MainActivity;
import com.caldario.epaper.util.FilePaths;
import com.caldario.stub.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    static SettingActivity settings(MainActivity main) {
        MeNavigator.goToSetting(main, R.string.go_back, 21, 102);
        return Me.follow(main, SettingActivity.class);
    }

    static void click(Activity screen, int id) {
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.findViewById(id).performClick();
    }

    @Test
    public void settingsShowVersionPhoneAndCacheAndOpenTheirScreens() throws Exception {
        // setLength creates a file of 3 * 1024 * 1024 = 3145728 bytes, which the settings row
        // shows as 3.00M and the wipe screen as 3.0.
        File cache = new File(FilePaths.getCachePath(), "t78.bin");
        cache.getParentFile().mkdirs();
        try (RandomAccessFile f = new RandomAccessFile(cache, "rw")) {
            f.setLength(3 * 1024 * 1024);
        }
        BackendServer.Account a = Me.newUser(5001);
        SettingActivity setting = settings(Me.login(a));
        // The version row is compared with the installed package's versionName rather than with a
        // literal.
        String version = setting.getPackageManager().getPackageInfo(setting.getPackageName(), 0).versionName;
        assertEquals(version, Me.text(setting, R.id.activity_setting_version));
        Me.waitFor(() -> a.mobile.equals(Me.text(setting, R.id.phone_number_tv)));
        Me.waitFor(() -> "3.00M".equals(Me.text(setting, R.id.tv_number)));

        // the main screen's own silent check answers first (a check answered once stays answered)
        Me.waitFor(() -> TestBackend.server().lastParams("/v1/app/update.xml") != null);
        Me.settle(500);
        click(setting, R.id.ly_version_update);
        Me.waitFor(() -> setting.getString(R.string.alreadylatest).equals(ShadowToast.getTextOfLatestToast()));

        // rows and screens are parallel arrays: clicking each row must start the screen at the
        // same index, and Me.next gives the started activity's class name.
        int[] rows = {R.id.setting_modify_password, R.id.ly_about, R.id.setting_online_service_rl};
        Class<?>[] screens = {ModifyPasswordActivity.class, AboutActivity.class, OnlineServiceActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(setting, rows[i]);
            assertEquals(screens[i].getName(), Me.next(setting));
        }

        // wipe cache: the package folder's size, then cleared after the confirmation
        click(setting, R.id.ly_cleancache);
        // Peeking keeps the request intent so its result can be delivered back once the wipe
        // screen closes.
        Intent request = Shadows.shadowOf(setting).peekNextStartedActivity();
        WipeCacheActivity wipe = Me.follow(setting, WipeCacheActivity.class);
        Me.waitFor(() -> "3.0".equals(Me.text(wipe, R.id.tx_offline_files_size)));
        // No video files were written, so that size stays at 0.00M.
        assertEquals("0.00M", Me.text(wipe, R.id.tx_video_file_size));
        click(wipe, R.id.btn_wipe_package_cache);
        Me.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), wipe.getString(R.string.str_confirm));
        Me.waitFor(() -> !cache.exists());
        // Clearing the package cache also broadcasts ACTION_PACKAGE_DELETE to the application.
        Me.waitFor(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "ACTION_PACKAGE_DELETE".equals(i.getAction())));
        wipe.onBackPressed();
        // RESULT_OK is handed to the settings screen by hand, after which it recomputes the cache
        // size as 0.00M.
        Shadows.shadowOf(setting).receiveResult(request, Activity.RESULT_OK, null);
        Me.waitFor(() -> "0.00M".equals(Me.text(setting, R.id.tv_number)));
    }

    @Test
    public void phoneUnboundByTheAdminAsksToBindAgain() {
        BackendServer.Account a = Me.newUser(5001);
        MainActivity main = Me.login(a);
        // The number is cleared on the backend account after login, so only the settings screen's
        // own fetch sees it empty.
        a.mobile = "";
        SettingActivity setting = settings(main);
        // the dialog's right-hand (positive) button: bind again
        java.util.List<android.view.View> buttons = new java.util.ArrayList<>();
        // The list is rebuilt on each poll because the dialog can be showing before its buttons
        // are in the tree.
        Me.waitFor(() -> {
            buttons.clear();
            if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
                collectButtons(ShadowDialog.getLatestDialog().getWindow().getDecorView(), buttons);
            }
            return !buttons.isEmpty();
        });
        // The last visible button in depth-first order is the dialog's positive, right-hand
        // button.
        buttons.get(buttons.size() - 1).performClick();
        Intent bind = Shadows.shadowOf(setting).getNextStartedActivity();
        assertEquals(BindPhoneActivity.class.getName(), bind.getComponent().getClassName());
        // INTENT_FLAG_ID arrives as the String "2", not as an int.
        assertEquals("2", bind.getStringExtra("INTENT_FLAG_ID"));
    }

    static void collectButtons(android.view.View v, java.util.List<android.view.View> out) {
        if (v instanceof android.widget.Button && v.getVisibility() == android.view.View.VISIBLE) {
            out.add(v);
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collectButtons(((android.view.ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
