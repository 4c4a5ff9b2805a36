/*
 * Robolectric tests for the service mall, the purchase screen and payment. Screens are reached
 * through MeNavigator and followed with Me.follow, and the user's services are read straight from
 * the backend account through owned. Payment runs through the pay module's EMainActivity, whose
 * result is delivered back to BuyServiceActivity by hand. notifyPaid plays the pay server's part
 * by calling the order's notify URL. Ownership changes only through that notify call or through
 * the trial and free-get buttons.
 */
package com.caldario.epaper.modules.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.caldario.epaper.R;
import com.caldario.epaper.TestBackend;
import com.caldario.epaper.modules.me.navigation.MeNavigator;
import com.caldario.epaper.modules.me.ui.BuyServiceActivity;
import com.caldario.epaper.modules.me.ui.ServicesActivity;
import com.caldario.epaper.ui.MainActivity;
import com.caldario.mobilepay.bean.PayDetail;
import com.caldario.mobilepay.ui.EMainActivity;
import com.caldario.stub.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    static BuyServiceActivity buy(MainActivity main, int serviceId, int sign) {
        MeNavigator.goToBuyService(main, R.string.go_back, serviceId, sign, 1004);
        // The user's services and the prices arrive in separate requests, so both text views must
        // be non-empty before the screen is usable.
        BuyServiceActivity buy = Me.follow(main, BuyServiceActivity.class);
        // the user's services and the service's prices come in two requests: wait for both
        Me.waitFor(() -> Me.text(buy, R.id.tv_buy_service_expire).length() > 0
                && Me.text(buy, R.id.buy_service_name).length() > 0);
        return buy;
    }

    static Map<String, Object> owned(BackendServer.Account a, int serviceId) {
        // Scans the account's services while holding the TestBackend.server() monitor, so backend
        // code that updates the list under that lock can't change it mid-scan. Returns the first
        // entry whose serviceType equals serviceId, or null if there is none.
        synchronized (TestBackend.server()) {
            for (Map<String, Object> sd : a.services) {
                if (((Number) sd.get("serviceType")).intValue() == serviceId) {
                    return sd;
                }
            }
        }
        return null;
    }

    /** What the pay module's server does with the order's notify URL once the user paid: calls it. */
    static String notifyPaid(PayDetail order) throws Exception {
        // The notify URL comes from the order the pay module received. The body is read as UTF-8
        // text so tests can search it for the server's answer.
        HttpURLConnection c = (HttpURLConnection) new URL(order.getNotifyUrl()).openConnection();
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    @Test
    public void servicesMallListsTheServicesAndARowOpensItsPurchasePage() {
        MainActivity main = Me.login(Me.newUser(5001));
        MeNavigator.goToServices(R.string.go_back, main, 2);
        ServicesActivity services = Me.follow(main, ServicesActivity.class);
        RecyclerView rv = (RecyclerView) services.findViewById(R.id.recycler_view);
        // Waits for both a non-empty adapter and the row's text, since the adapter can exist
        // before its items are bound.
        Me.waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0
                && Me.findText(services.getWindow().getDecorView(), "听说模考") != null);
        View row = Me.findText(services.getWindow().getDecorView(), "听说模考");
        // The matched text view carries no listener itself, so the loop climbs to the first
        // ancestor that does, which is the clickable row.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        Intent next = Shadows.shadowOf(services).getNextStartedActivity();
        assertEquals(BuyServiceActivity.class.getName(), next.getComponent().getClassName());
        // Clicking that row passes service id 12 to the purchase screen.
        assertEquals(12, next.getIntExtra("INTENT_FLAG_ID", 0));
    }

    @Test
    public void paidOrderTakesTheChosenPriceAndOwnsTheServiceOnlyWhenTheServerTookThePayment() throws Exception {
        BackendServer.Account a = Me.newUser(5001);
        MainActivity main = Me.login(a);
        BuyServiceActivity buy = buy(main, 11, 0);
        // A new account owns nothing, so service 11 shows as not bought.
        assertEquals("未购买", Me.text(buy, R.id.tv_buy_service_expire));
        // the promotion's second row: 12 months for 80 instead of 100
        View row = Me.findText(buy.getWindow().getDecorView(), "12个月/80.00元");
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        // With the 12-month row chosen, the buy button starts the pay module's screen.
        buy.findViewById(R.id.btn_buy_service).performClick();
        Intent pay = Shadows.shadowOf(buy).getNextStartedActivity();
        assertEquals(EMainActivity.class.getName(), pay.getComponent().getClassName());

        // the pay module answers unpaid: nothing is owned
        EMainActivity payScreen = Robolectric.buildActivity(EMainActivity.class, pay).setup().get();
        Shadows.shadowOf(buy).receiveResult(pay, Shadows.shadowOf(payScreen).getResultCode(), Shadows.shadowOf(payScreen).getResultIntent());
        assertEquals(buy.getString(R.string.buy_server_err_hint), ShadowToast.getTextOfLatestToast());
        // The order the pay screen received holds price 80 and 12 goods, which shows that the
        // chosen row was sent and not the first one.
        PayDetail order = EMainActivity.getLastPayDetail();
        assertEquals(80.0, order.getPrice(), 0.001);
        assertEquals(12, order.getGoodsNum());
        // While the backend refuses payments, its notify endpoint reports the payment unfinished
        // and grants nothing.
        assertTrue(notifyPaid(order).contains("支付未完成"));
        assertEquals(null, owned(a, 11));

        // the server takes the payment: the signed order gives 12 months
        Me.meApi("setPaymentsAccepted", TestBackend.server(), true);
        try {
            assertTrue(notifyPaid(order).contains("\"ret\":0"));
        } finally {
            Me.meApi("setPaymentsAccepted", TestBackend.server(), false);
        }
        // The same order's notify call now grants service 11 as bought.
        assertEquals(true, owned(a, 11).get("isBuy"));
        // The next pay screen reports paid. Idling the main looper for a second first lets pending
        // tasks run before the click.
        EMainActivity.setNextPayResult(EMainActivity.PAY_RESULT_PAID);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        buy.findViewById(R.id.btn_buy_service).performClick();
        pay = Shadows.shadowOf(buy).getNextStartedActivity();
        payScreen = Robolectric.buildActivity(EMainActivity.class, pay).setup().get();
        Shadows.shadowOf(buy).receiveResult(pay, Shadows.shadowOf(payScreen).getResultCode(), Shadows.shadowOf(payScreen).getResultIntent());
        assertEquals(buy.getString(R.string.buy_server_succ_hint), ShadowToast.getTextOfLatestToast());
        Me.waitFor(() -> buy.isFinishing());
        // The finished buy screen returns INTENT_FLAG_PAY 0. The -1 default would show that the
        // extra was missing.
        assertEquals(0, Shadows.shadowOf(buy).getResultIntent().getIntExtra("INTENT_FLAG_PAY", -1));
        // A newly opened purchase screen reads the granted service and shows its bought state with
        // an expiry.
        assertTrue(Me.text(buy(main, 11, 0), R.id.tv_buy_service_expire).startsWith("已购买("));
    }

    @Test
    public void trialAndFreeGetAreGrantedOnceByTheServer() {
        BackendServer.Account a = Me.newUser(5001);
        MainActivity main = Me.login(a);
        BuyServiceActivity trial = buy(main, 11, 0);
        trial.findViewById(R.id.btn_service_experiment).performClick();
        // The trial grants service 11 with isBuy false, which separates it from a purchase.
        Me.waitFor(() -> owned(a, 11) != null);
        assertEquals(false, owned(a, 11).get("isBuy"));
        // a dialog tells of the trial; its button hands the service back
        Me.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Me.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), trial.getString(R.string.i_know));
        // Tapping the dialog's button finishes the screen at once and sets its result.
        assertTrue(trial.isFinishing());
        assertEquals(0, Shadows.shadowOf(trial).getResultIntent().getIntExtra("INTENT_FLAG_PAY", -1));
        assertTrue(Me.text(buy(main, 11, 0), R.id.tv_buy_service_expire).startsWith("试用中("));

        // Service 13 opened with sign 3 shows the not-obtained state. Its buy button grants the
        // service as bought with no pay-module step, and the screen then finishes with a result.
        BuyServiceActivity free = buy(main, 13, 3);
        assertEquals("未获取", Me.text(free, R.id.tv_buy_service_expire));
        free.findViewById(R.id.btn_buy_service).performClick();
        Me.waitFor(() -> owned(a, 13) != null);
        Me.waitFor(() -> free.isFinishing());
        assertEquals(true, owned(a, 13).get("isBuy"));
        assertNotNull(Shadows.shadowOf(free).getResultIntent());
    }
}
