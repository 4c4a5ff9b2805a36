/*
 * Exercises the course page's bought videos through the player activity: streaming versus playing
 * a downloaded copy, and the buy prompt for a list entry. Each test opens the course page of book
 * 1001, gives it a two-entry video list, then has the page open the first entry and builds the
 * player from the started intent. The player's video view is found inside its container, and its
 * current path is read through the VideoView shadow. Views are searched by text to tap buttons in
 * the player and in dialogs.
 */
package com.caldario.epaper.modules.viedoexplantion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.caldario.epaper.R;
import com.caldario.epaper.TestBackend;
import com.caldario.epaper.TestModules;
import com.caldario.epaper.modules.cordva.Page;
import com.caldario.epaper.modules.cordva.html.NewVideoExplationActivity;
import com.caldario.epaper.modules.epaper.bean.EpaperInfo;
import com.caldario.epaper.modules.msg.WebLogin;
import com.caldario.epaper.modules.me.ui.BuyServiceActivity;
import com.caldario.epaper.modules.viedoexplantion.navigation.VideoExplainNavigator;
import com.caldario.epaper.modules.viedoexplantion.player.VodPlayActivity;
import com.lecloud.sdk.download.control.DownloadCenter;
import com.lecloud.sdk.download.info.LeDownloadInfo;
import com.lecloud.skin.videoview.VodVideoView;

import org.apache.cordova.CordovaWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

/** The course page's purchased videos (player type 2): download for offline use, local or stream, buy gate. */
@RunWith(RobolectricTestRunner.class)
public class VodPlayerTest {
    /**
     * The first list entry, which is downloaded and replayed in the first test.
     */
    private static final String SAVED = "letv-90010301-2";
    /**
     * The second list entry, which is not bought.
     */
    private static final String OTHER = "letv-90010201-q2";

    @Test
    public void aDownloadedVideoPlaysFromTheDeviceAndOthersStream() {
        NewVideoExplationActivity course = course();
        ActivityController<VodPlayActivity> first = player(course);
        VodVideoView view = view(first.get());
        assertFalse(view.isLocalMode());
        // Before any download the view streams from the fake server, its address carrying the
        // entry's vu.
        assertTrue(path(view).contains("/lecloud/video?uu=YOUR_LECLOUD_UUID&vu=" + SAVED));

        // Taps the view's control labelled 下载 to download the current video.
        tap(view, "下载");
        DownloadCenter center = DownloadCenter.getInstances(course);
        LeDownloadInfo[] done = new LeDownloadInfo[1];
        // Polls the download center until an entry for SAVED reaches the success state; the array
        // lets the lambda keep it.
        TestBackend.waitFor(() -> {
            for (LeDownloadInfo d : center.getDownloadInfoList()) {
                if (SAVED.equals(d.getVu()) && d.getDownloadState() == LeDownloadInfo.STATE_SUCCESS) {
                    done[0] = d;
                }
            }
            return done[0] != null;
        });
        assertTrue(new File(done[0].getFileSavePath()).length() > 0);
        // The first player is destroyed before a second one opens for the same entry.
        first.pause().stop().destroy();

        VodVideoView again = view(player(course).get());
        // The second player finds the finished download and plays the saved file instead of
        // streaming.
        assertTrue(again.isLocalMode());
        assertEquals(done[0].getFileSavePath(), path(again));
    }

    @Test
    public void aListEntryNotBoughtOpensTheBuyPageAndPlaysOnceBought() {
        NewVideoExplationActivity course = course();
        VodPlayActivity player = player(course).get();
        VodVideoView view = view(player);
        String before = path(view);

        // Tapping the second entry, not bought, shows a dialog and leaves the current video
        // playing.
        tap(view, "第二讲");
        TestBackend.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(before, path(view));
        // The dialog's 立即购买 button starts the buy screen for a result with request code 22.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "立即购买");
        org.robolectric.shadows.ShadowActivity.IntentForResult buy = Shadows.shadowOf(player).getNextStartedActivityForResult();
        assertEquals(BuyServiceActivity.class.getName(), buy.intent.getComponent().getClassName());
        assertEquals(22, buy.requestCode);

        // Returning RESULT_OK from the buy screen makes the player switch to the second entry.
        Shadows.shadowOf(player).receiveResult(buy.intent, Activity.RESULT_OK, new Intent());
        assertTrue(path(view).contains("&vu=" + OTHER));
    }

    /** The course page of book 1001, after the page listed its videos. */
    private static NewVideoExplationActivity course() {
        Activity from = WebLogin.login();
        // Opens the course page for chapter 110201 of book 1001 with module 126 and no extra
        // servers.
        VideoExplainNavigator.openVideoExplanation(R.string.go_back, from,
                TestModules.chapter("1001", "110201"), TestModules.module(126, "110201"), 0, null,
                "视频教程", 11, new ArrayList<EpaperInfo.Server>(), new EpaperInfo(), "5001");
        NewVideoExplationActivity course = Robolectric.buildActivity(NewVideoExplationActivity.class,
                Shadows.shadowOf(from).getNextStartedActivity()).setup().get();
        // Lists SAVED as 第一讲 and OTHER as 第二讲; the player later reads this list for its entries.
        Page.call(course.getCordovaWebView(), "GetVideoList", "{\"source\":2,\"videoArr\":[{\"letv\":\"" + SAVED
                + "\",\"videoTitle\":\"第一讲\"},{\"letv\":\"" + OTHER + "\",\"videoTitle\":\"第二讲\"}]}");
        return course;
    }

    /** The page plays its first video (OpenVideos) and the player opens. */
    private static ActivityController<VodPlayActivity> player(NewVideoExplationActivity course) {
        CordovaWebView web = course.getCordovaWebView();
        // Asks the page to play SAVED, which starts the player screen.
        Page.call(web, "OpenVideos", "{\"source\":2,\"childData\":{\"letv\":\"" + SAVED + "\",\"videoTitle\":\"第一讲\"}}");
        Intent next = Shadows.shadowOf(course).getNextStartedActivity();
        assertEquals(VodPlayActivity.class.getName(), next.getComponent().getClassName());
        // The controller is returned, not the activity, so a test can destroy the player itself.
        return Robolectric.buildActivity(VodPlayActivity.class, next).setup();
    }

    private static VodVideoView view(VodPlayActivity player) {
        // The video view is the first child of the player's container.
        return (VodVideoView) ((ViewGroup) player.findViewById(R.id.vod_container)).getChildAt(0);
    }

    /**
     * Depth-first search for the first VideoView, returning its path from the shadow, or null if
     * none is found.
     */
    private static String path(View root) {
        if (root instanceof VideoView) {
            return Shadows.shadowOf((VideoView) root).getVideoPath();
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            String p = path(((ViewGroup) root).getChildAt(i));
            if (p != null) {
                return p;
            }
        }
        return null;
    }

    /**
     * Clicks the first TextView, depth-first, whose whole text matches; returns performClick's
     * result, so a match whose click reports false lets the search go on to later views.
     */
    private static boolean tap(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root.performClick();
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            if (tap(((ViewGroup) root).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
