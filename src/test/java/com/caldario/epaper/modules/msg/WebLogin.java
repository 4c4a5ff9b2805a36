package com.caldario.epaper.modules.msg;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.caldario.epaper.R;
import com.caldario.epaper.TestBackend;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.ui.NewLoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/** Logs the web/scan/message/video tests' own account in through the login screen. */
public final class WebLogin {
    public static final String ACCOUNT = "webtest";
    public static final long USER_ID = 100801;

    private WebLogin() {
    }

    /** The login screen after a successful login; the main screen it started is taken off the list. */
    public static Activity login() {
        TestBackend.server();
        NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class,
                new Intent().putExtra("INTENT_FLAG_SOURCE", true)).setup().get();
        ((EditText) login.findViewById(R.id.loginAccount)).setText(ACCOUNT);
        ((EditText) login.findViewById(R.id.edt_loginPassword)).setText("web12345");
        login.findViewById(R.id.loginLogin).performClick();
        TestBackend.waitFor(() -> EApplication.getInstance().getUserInfo() != null
                && EApplication.getInstance().getUserInfo().getUserId() == USER_ID
                && Shadows.shadowOf(login.getApplication()).peekNextStartedActivity() != null);
        Shadows.shadowOf(login.getApplication()).getNextStartedActivity();
        return login;
    }
}
