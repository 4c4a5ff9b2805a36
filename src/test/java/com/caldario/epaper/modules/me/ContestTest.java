/*
 * Drives contest sign-up end to end. The homework tab's banner is tapped, and the started
 * RegistrationActivity is built from that intent. Page actions then go to its Cordova web view
 * through Page.call, as the HTML page would send them. The free round checks the title, the
 * success toast and the record screen it starts. The paid round uses one screen twice: first with
 * no pay result set, then with PAY_RESULT_PAID. Each time the cashier's result is handed back to
 * the sign-up screen, and the toast that follows is checked.
 */
package com.caldario.epaper.modules.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.cordva.Page;
import com.caldario.epaper.modules.me.navigation.MeNavigator;
import com.caldario.epaper.modules.me.ui.RegistRecodActivity;
import com.caldario.epaper.modules.me.ui.RegistrationActivity;
import com.caldario.epaper.modules.me.ui.ScoViewPager;
import com.caldario.epaper.ui.MainActivity;
import com.caldario.mobilepay.ui.EMainActivity;

import org.apache.cordova.CordovaWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Contest sign-up: the homework tab's banner opens the sign-up page, which signs up free or after paying. */
@RunWith(RobolectricTestRunner.class)
public class ContestTest {

    /**
     * The CallToPay argument has three %s slots, filled in order: the fee (unquoted, so "0" gives
     * "fee":0), the match title, and the suffix of orderNo. For example, String.format(FORM, "20",
     * "英语听说挑战赛", -1) gives an orderNo of SU--1.
     */
    private static final String FORM = "{\"data\":{\"fee\":%s,\"buyMsg\":\"报名后请按时参赛\",\"matchTitle\":\"%s\","
            + "\"goodsName\":\"报名费\",\"notifyAddress\":\"\",\"orderNo\":\"SU-%s\",\"stage\":\"初赛\","
            + "\"area\":\"北京赛区\",\"duration\":\"30\"}}";

    @Test
    public void theBannerSignsUpForAFreeContestAndAPaidOneOnlyOncePaid() {
        MainActivity main = MyWorkTest.homework(Me.newUser(5001), 1);
        ScoViewPager banner = (ScoViewPager) main.findViewById(R.id.id_banner);
        ViewPager pager = banner.getViewPager();
        // The banner's adapter is filled later, so the main looper runs until it holds exactly one
        // page. instantiateItem then builds that page's view so it can be clicked without a layout
        // pass.
        Me.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 1);
        ((View) pager.getAdapter().instantiateItem(pager, 0)).performClick();
        // Robolectric records started screens but does not launch them, so the recorded intent is
        // turned into a set-up activity here.
        ActivityController<RegistrationActivity> opened = Robolectric.buildActivity(RegistrationActivity.class,
                Shadows.shadowOf(main).getNextStartedActivity()).setup();
        RegistrationActivity free = opened.get();
        CordovaWebView web = free.getCordovaWebView();
        assertTrue(web.getUrl().endsWith("/signUp/signUp.html?themeId=1"));

        Page.call(web, "SetTitle", "{\"title\":\"英语口语大赛\"}");
        assertEquals("英语口语大赛", free.getTitleText());
        // A zero fee signs up at once: a success toast, then the record screen with
        // INTENT_FLAG_TYPE 1.
        Page.call(web, "CallToPay", String.format(FORM, "0", "英语口语大赛", "1"));
        assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
        Intent record = Shadows.shadowOf(free).getNextStartedActivity();
        assertEquals(RegistRecodActivity.class.getName(), record.getComponent().getClassName());
        assertEquals(1, record.getIntExtra("INTENT_FLAG_TYPE", 0));
        opened.pause();

        // a paid contest: the payment stand-in answers unpaid unless this test says it was paid
        MeNavigator.goToRegistration(R.string.go_back, 2, main);
        RegistrationActivity paid = Me.follow(main, RegistrationActivity.class);
        // -1 leaves the next pay result unset. It also becomes the order suffix, so the two orders
        // are SU--1 and SU-<PAY_RESULT_PAID>.
        for (int payResult : new int[]{-1, EMainActivity.PAY_RESULT_PAID}) {
            if (payResult != -1) {
                EMainActivity.setNextPayResult(payResult);
            }
            Page.call(paid.getCordovaWebView(), "CallToPay", String.format(FORM, "20", "英语听说挑战赛", payResult));
            // the record screen opens under the payment screen
            ShadowActivity.IntentForResult pay = null;
            // Drains every intent started for a result and keeps the last one aimed at
            // EMainActivity. Any others are passed over.
            for (ShadowActivity.IntentForResult f; (f = Shadows.shadowOf(paid).getNextStartedActivityForResult()) != null; ) {
                pay = f.intent.getComponent().getClassName().equals(EMainActivity.class.getName()) ? f : pay;
            }
            java.util.List<String> started = new java.util.ArrayList<>();
            for (String next; (next = Me.next(paid)) != null; ) {
                // Each name is put at the front, so the list reverses the order Me.next hands them
                // out.
                started.add(0, next);
            }
            assertEquals(java.util.Arrays.asList(RegistRecodActivity.class.getName(), EMainActivity.class.getName()),
                    started);
            // The sign-up screen starts the cashier with request code 100. receiveResult below
            // routes the answer back under that code.
            assertEquals(100, pay.requestCode);
            // Only create is run. Then the cashier's result code and intent are read and replayed
            // on the sign-up screen, and the price it saw must equal the fee of 20.
            Activity cashier = Robolectric.buildActivity(EMainActivity.class, pay.intent).create().get();
            assertEquals(20.0, EMainActivity.getLastPayDetail().getPrice(), 0);
            Shadows.shadowOf(paid).receiveResult(pay.intent, Shadows.shadowOf(cashier).getResultCode(),
                    Shadows.shadowOf(cashier).getResultIntent());
            // The unset round ends in 报名失败; the paid round ends in 报名成功.
            assertEquals(payResult == -1 ? "报名失败" : "报名成功", ShadowToast.getTextOfLatestToast());
        }
    }
}
