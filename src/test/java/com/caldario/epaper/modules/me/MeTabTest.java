/*
 * Tests the Me tab of the main screen. It checks what the tab shows for name, school, class,
 * practice statistics and membership badge, which screen each button starts, and how My Services
 * draws its row dividers. meTab logs in and switches to the third tab, then waits until MeFragment
 * is current and visible; other tests in the package reuse it. Services and answers are put on the
 * backend before login, so the tab loads them.
 */
package com.caldario.epaper.modules.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.cordva.html.TestActicity;
import com.caldario.epaper.modules.me.ui.LearnRecordH5Activity;
import com.caldario.epaper.modules.me.ui.MeFragment;
import com.caldario.epaper.modules.me.ui.MyInfoActivity;
import com.caldario.epaper.modules.me.ui.MyServicesActivity;
import com.caldario.epaper.modules.me.ui.ServicesActivity;
import com.caldario.epaper.modules.me.ui.SettingActivity;
import com.caldario.epaper.ui.MainActivity;
import com.caldario.stub.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

    static MainActivity meTab(BackendServer.Account a) {
        MainActivity main = Me.login(a);
        main.findViewById(R.id.main_tab3).performClick();
        Me.waitFor(() -> main.getCurrentFragment() instanceof MeFragment && main.getCurrentFragment().isVisible());
        return main;
    }

    @Test
    public void meTabShowsNameSchoolClassStatisticsAndTrialBadge() {
        BackendServer.Account a = Me.newUser(5001);
        Me.service(a, 11, false, false);
        // Two module-10 answers of 45 s and 30 s, and one module-15 answer of 600 s.
        Me.answer(a.userId, "7001", 10, "跟读一", 90, 45, "dw-me-" + a.userId + "a");
        Me.answer(a.userId, "7001", 10, "跟读二", 80, 30, "dw-me-" + a.userId + "b");
        Me.answer(a.userId, "7002", 15, "模考", 8, 600, "dw-me-" + a.userId + "c");
        MainActivity main = meTab(a);

        assertEquals(a.realName, Me.text(main, R.id.me_name_tv));
        Me.waitFor(() -> Me.text(main, R.id.me_school_name_tv).equals("实验小学,三年级一班"));
        // module 15's count, module 10's time and count
        Me.waitFor(() -> Me.text(main, R.id.listen_test_num_tv).equals("1次"));
        // 45 + 30 = 75 s shows as 1min15s, and two answers give 2次.
        assertEquals("1min15s/2次", Me.text(main, R.id.syn_read_num_tv));
        Me.waitFor(() -> main.findViewById(R.id.me_member_iv).getVisibility() == View.VISIBLE);
        // Service 11, neither VIP nor expired, shows 试用中.
        assertEquals("试用中", Me.text(main, R.id.me_member_iv));
    }

    @Test
    public void badgeShowsVipBeforeTrialAndHidesForExpiredServicesOnly() {
        BackendServer.Account vip = Me.newUser(5001);
        // One expired trial and one live VIP service: the badge reads VIP.
        Me.service(vip, 11, false, true);
        Me.service(vip, 12, true, false);
        MainActivity main = meTab(vip);
        Me.waitFor(() -> "VIP".equals(Me.text(main, R.id.me_member_iv)));
        assertEquals(View.VISIBLE, main.findViewById(R.id.me_member_iv).getVisibility());

        BackendServer.Account expired = Me.newUser(5001);
        Me.service(expired, 11, false, true);
        MainActivity main2 = meTab(expired);
        // An absence can't be polled for, so 800 ms of real time pass before the badge is checked
        // for GONE.
        Me.settle(800);
        assertEquals(View.GONE, main2.findViewById(R.id.me_member_iv).getVisibility());
    }

    @Test
    public void meTabLinksOpenTheirScreens() {
        MainActivity main = meTab(Me.newUser(5001));
        int[] ids = {R.id.me_head_iv, R.id.me_setting, R.id.me_newpaper,
                R.id.btn_mine_services, R.id.me_learn_record, R.id.video_button};
        Class<?>[] screens = {MyInfoActivity.class, SettingActivity.class, ServicesActivity.class,
                MyServicesActivity.class, LearnRecordH5Activity.class, TestActicity.class};
        for (int i = 0; i < ids.length; i++) {
            // Each tap follows a second of looper time. Me.next consumes the started intent, so
            // each check looks at a fresh one.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            main.findViewById(ids[i]).performClick();
            assertEquals(screens[i].getName(), Me.next(main));
        }
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.findViewById(R.id.btn_waiter).performClick();
        // The waiter button starts an intent whose data begins with tel:.
        assertTrue(Shadows.shadowOf(main).getNextStartedActivity().getData().toString().startsWith("tel:"));
    }

    @Test
    public void myServicesDrawsADividerBelowEachRow() {
        BackendServer.Account a = Me.newUser(5001);
        Me.service(a, 11, false, false);
        MainActivity main = meTab(a);
        main.findViewById(R.id.btn_mine_services).performClick();
        RecyclerView rows = (RecyclerView) Me.follow(main, MyServicesActivity.class).findViewById(R.id.my_services_rv);
        // Waits for a laid-out first row, because its bottom stays 0 until layout has run.
        Me.waitFor(() -> rows.getChildCount() > 0 && rows.getChildAt(0).getBottom() > 0);
        List<RectF> drawn = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        // The Canvas subclass records the bounds and paint colour of each drawRect instead of
        // drawing. onDraw is given null for its state.
        rows.getItemDecorationAt(0).onDraw(new Canvas() {
            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                drawn.add(new RectF(left, top, right, bottom));
                colors.add(paint.getColor());
            }
        }, rows, null);
        int below = rows.getChildAt(0).getBottom();
        // The first rectangle spans the list's width, from the first row's bottom to 20 px below
        // it, in def_line_color.
        assertEquals(new RectF(0, below, rows.getWidth(), below + 20), drawn.get(0));
        assertEquals(rows.getResources().getColor(R.color.def_line_color), (int) colors.get(0));
    }
}
