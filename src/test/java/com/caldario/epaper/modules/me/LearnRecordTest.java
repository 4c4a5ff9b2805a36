package com.caldario.epaper.modules.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.caldario.epaper.R;
import com.caldario.epaper.application.AppUrls;
import com.caldario.epaper.modules.cordva.Page;
import com.caldario.epaper.modules.me.ui.LearnRecordH5Activity;
import com.caldario.epaper.ui.MainActivity;
import com.caldario.epaper.util.VerifyInfoStore;
import com.caldario.epaper.widget.ShareDialog;
import com.caldario.mobilelib.ui.BaseActivity;
import com.caldario.stub.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** The Me tab's learn record: the signed-in user's record page, titled and shared as the page asks. */
@RunWith(RobolectricTestRunner.class)
public class LearnRecordTest {

    @Test
    public void learnRecordOpensTheUsersRecordPageAndSharesWhatThePageOffers() throws Exception {
        BackendServer.Account a = Me.newUser(5001);
        MainActivity main = MeTabTest.meTab(a);
        Me.settle(1000);
        main.findViewById(R.id.me_learn_record).performClick();
        ShadowActivity.IntentForResult opened = Shadows.shadowOf(main).getNextStartedActivityForResult();
        assertEquals(20, opened.requestCode);
        LearnRecordH5Activity record = Robolectric.buildActivity(LearnRecordH5Activity.class, opened.intent)
                .setup().get();
        assertEquals("学习记录", record.getTitleText());
        String url = Shadows.shadowOf(record.webView).getLastLoadedUrl();
        assertEquals(AppUrls.LEARN_RECORD_URL + "accessToken=" + VerifyInfoStore.getVerifyInfo().getAccessToken()
                + "&clientId=" + VerifyInfoStore.getVerifyInfo().getClientId() + "&userId=" + a.userId + "&brandId=",
                url.substring(0, url.indexOf("&brandId=") + 9));

        Page.call(record.getCordovaWebView(), "SetTitle", "{\"title\":\"第一单元跟读\"}");
        assertEquals("第一单元跟读", record.getTitleText());
        Page.call(record.getCordovaWebView(), "GetShareInfo",
                "{\"moduleId\":10,\"score\":\"87\",\"title\":\"第一单元跟读\",\"url\":\"http://example.com/r\"}");
        Field bar = BaseActivity.class.getDeclaredField("titleBar");
        bar.setAccessible(true);
        Object titleBar = bar.get(record);
        Field img = titleBar.getClass().getDeclaredField("imgRightBtn");
        img.setAccessible(true);
        View share = (View) img.get(titleBar);
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);

        record.onBackPressed();
        assertTrue(record.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(record).getResultCode());
    }
}
