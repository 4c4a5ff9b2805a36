/*
 * Tests ApkUpdater against the test backend. UpdateApi.publish sets the update the server offers:
 * version code, version name, minimum version code and, optionally, release notes. The installed
 * app counts as version 1. check() starts one check and waits until the callback reports a state
 * or a new dialog shows; null means a dialog came up. Dialog buttons are found by their visible
 * text. After each test version 1 is published again, so the next test starts with nothing newer
 * offered.
 */
package com.caldario.mobilelib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caldario.epaper.TestBackend;
import com.caldario.epaper.ui.NewLoginActivity;
import com.caldario.libs.utils.CWSys;
import com.caldario.mobilelib.ResourceIds;
import com.caldario.mobilelib.ui.InstallActivity;
import com.caldario.stub.UpdateApi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApkUpdaterTest {

    @After
    public void republishVersionOne() {
        // Resets the server so the next test sees no version newer than the installed one.
        UpdateApi.publish(TestBackend.server(), 1, "1.0", 1, "修复已知问题");
    }

    @Test
    public void aNewerVersionIsOfferedOnResumeDownloadedAndHandedToTheInstaller() throws Exception {
        UpdateApi.publish(TestBackend.server(), 2, "2.0", 1, "新增听说模考");
        // Building NewLoginActivity with INTENT_FLAG_SOURCE set is enough to bring up the offer.
        // The test polls for it because it arrives asynchronously.
        Activity screen = Robolectric.buildActivity(NewLoginActivity.class,
                new Intent().putExtra("INTENT_FLAG_SOURCE", true)).setup().get();
        TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertNotNull(find(offer, "发现新版本 2.0"));
        // The release notes appear in the dialog with a trailing newline.
        assertNotNull(find(offer, "新增听说模考\n"));
        find(offer, "立即更新").performClick();

        // The dialog shown right after the click is the download progress dialog. It is kept so
        // its final state can be read after the download.
        Dialog progress = ShadowDialog.getLatestDialog();
        // Polls until the screen has started an activity, which here is the install intent.
        TestBackend.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent install = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // When the installer starts, the progress text reads 100.00%, the bar is full and the
        // dialog is no longer showing.
        assertEquals("100.00%", ((TextView) progress.findViewById(ResourceIds.IdRes.downloadPercent)).getText().toString());
        ProgressBar bar = (ProgressBar) progress.findViewById(ResourceIds.IdRes.downloadProgress);
        assertEquals(bar.getMax(), bar.getProgress());
        assertTrue(!progress.isShowing());
        // The download is saved as epaper_2.0.apk in downloadDir. Opening it as a zip and finding
        // versionCode=2 in release.txt shows the file is the package the server sent.
        try (ZipFile apk = new ZipFile(new File(ApkUpdater.UpdateDownloader.downloadDir, "epaper_2.0.apk"))) {
            String release = new String(apk.getInputStream(apk.getEntry("release.txt")).readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(release.contains("versionCode=2"));
        }
    }

    @Test
    public void versionRulesLatestOfferedForcedAndThePromptFrequency() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // With only version 1 published, a silent check reports state 1 and shows no dialog.
        assertEquals("[1]", check(host, true).toString());

        UpdateApi.publish(TestBackend.server(), 2, "2.0", 1);
        // Null here means the check showed a dialog offering 2.0.
        assertNull(check(host, true));
        find(ShadowDialog.getLatestDialog(), "暂不更新").performClick();
        // Declining the offer reports state 3.
        assertEquals("[3]", states.toString());
        // Prompted today: the silent check on the next screen stays quiet; the settings check still offers it.
        assertEquals("[1]", check(host, true).toString());
        assertNull(check(host, false));
        find(ShadowDialog.getLatestDialog(), "暂不更新").performClick();
        // Longer ago than the frequency (1 day): offered again.
        CWSys.setSharedLong("APK_UPDATE_EXPIRE_CONFIG", System.currentTimeMillis() - 5 * 86400 * 1000L);
        assertNull(check(host, true));
        find(ShadowDialog.getLatestDialog(), "暂不更新").performClick();

        // Installed 1 < minVersionCode 2: forced; cancelling closes the screen.
        UpdateApi.publish(TestBackend.server(), 3, "3.0", 2);
        // A minimum version code of 2 is above the installed 1, so the offer comes as the forced
        // dialog.
        assertNull(check(host, true));
        Dialog forced = ShadowDialog.getLatestDialog();
        assertNotNull(find(forced, "版本过低"));
        find(forced, host.getString(android.R.string.cancel)).performClick();
        assertTrue(host.isFinishing());
        // Cancelling the forced dialog finishes the host and reports state 2.
        assertEquals("[2]", states.toString());

        // A later optional update is not treated as forced: its download can go to the background.
        UpdateApi.publish(TestBackend.server(), 2, "2.0", 1);
        // A new host is used because the previous one is finishing.
        Activity next = Robolectric.buildActivity(Activity.class).setup().get();
        assertNull(check(next, false));
        find(ShadowDialog.getLatestDialog(), "立即更新").performClick();
        // Choosing background download reports state 2 and leaves the work to finish without the
        // dialog.
        find(ShadowDialog.getLatestDialog(), "后台下载").performClick();
        assertEquals("[2]", states.toString());
        // Finished in the background: the notification opens InstallActivity, which hands the package on.
        NotificationManager nm = (NotificationManager) next.getSystemService(Context.NOTIFICATION_SERVICE);
        // State 4 is reported when the background download has finished.
        TestBackend.waitFor(() -> states.contains(4));
        // Reads the PendingIntent of the notification posted under id 90465501 and takes the
        // intent it would start.
        Intent open = shadowOf(shadowOf(nm).getNotification(90465501).contentIntent).getSavedIntent();
        Activity installer = Robolectric.buildActivity(InstallActivity.class, open).setup().get();
        assertEquals("application/vnd.android.package-archive", shadowOf(installer).getNextStartedActivity().getType());
    }

    @Test
    public void anEarlierScreensCheckDoesNotSwallowTheNextScreensOffer() throws Exception {
        // All timing below is measured from here, the start of the first check.
        long start = System.currentTimeMillis();
        assertEquals("[1]", check(Robolectric.buildActivity(Activity.class).setup().get(), true).toString());
        UpdateApi.publish(TestBackend.server(), 2, "2.0", 1);
        // The second check starts 2 s after the first and has its answer waiting while the first
        // check's 5 s timeout runs out.
        Thread.sleep(2000);
        int shown = ShadowDialog.getShownDialogs().size();
        new ApkUpdater(Robolectric.buildActivity(Activity.class).setup().get(), UpgradeUrls.getUpgradeUrl(),
                new ApkUpdater.UpdateCallback() {
                }).checkUpdate(true);
        // The first check's 5 s timeout passes while the second's answer waits on the main looper.
        Thread.sleep(Math.max(0, start + 5500 - System.currentTimeMillis()));
        // The test passes only when a dialog beyond those counted before the second check has been
        // shown.
        TestBackend.waitFor(() -> ShadowDialog.getShownDialogs().size() > shown);
    }

    /**
     * Filled by the callback of the check in progress. check() clears it first, and tests read it
     * after clicking dialog buttons.
     */
    private final List<Object> states = new ArrayList<>();

    /** The first state the check reports, or null when it shows a dialog instead. */
    private List<Object> check(Activity host, boolean silent) {
        states.clear();
        // Dialogs are counted before the check so only a dialog this check shows ends the wait.
        final int shown = ShadowDialog.getShownDialogs().size();
        new ApkUpdater(host, UpgradeUrls.getUpgradeUrl(), new ApkUpdater.UpdateCallback() {
            @Override
            public void onStateChanged(Object... obj) {
                states.add(obj[0]);
            }
        }).checkUpdate(silent);
        TestBackend.waitFor(() -> !states.isEmpty() || ShadowDialog.getShownDialogs().size() > shown);
        // Returns a copy, so states added later by button clicks do not change the returned list.
        return states.isEmpty() ? null : new ArrayList<>(states);
    }

    private static View find(Dialog dialog, String text) {
        return find(dialog.getWindow().getDecorView(), text);
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the string exactly.
     * Only the view's own visibility is checked, not its parents'.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.getVisibility() == View.VISIBLE) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
