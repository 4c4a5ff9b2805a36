/*
 * Decides the first screen after launch. In app type 1002 it rebuilds the session from an account
 * record read through the content resolver. Otherwise a pending upgrade sends the user to the
 * guide, and failing that, stored tokens are refreshed with the server. The paths end in
 * gotoNextScreen, which opens main when a token is usable or login when it is not, then finishes
 * the splash. The exception is the path that calls LoginToken.launchLogin, which leaves the splash
 * open until a result for request 1018 arrives.
 */
package com.caldario.epaper.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;

import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.bean.RfTokenInfo;
import com.caldario.epaper.modules.token.LoginToken;
import com.caldario.epaper.modules.me.dao.MeDao;
import com.caldario.epaper.modules.me.navigation.ScoreFormatter;
import com.caldario.epaper.util.ActivityNavigator;
import com.caldario.epaper.util.EpaperConstants;
import com.caldario.epaper.util.SerializableCache;
import com.caldario.epaper.util.VerifyInfoStore;
import com.caldario.libs.utils.CWSys;
import com.caldario.libs.utils.DeviceUtils;
import com.caldario.libs.utils.volley.BaseRequest;
import com.caldario.mobilelib.bean.UserInfoBase;
import com.caldario.mobilelib.listener.RequestCallback;

import java.io.IOException;

public class SplashActivity extends Activity {
    private BaseRequest.VerifyInfo verifyInfo;
    private LoginToken localAccount;
    /**
     * Set from the ACTION_KEY_RELOGIN extra; when true it forces the login launch even if a stored
     * account exists.
     */
    private boolean relogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash_layout);
        final Intent intent = getIntent();
        if (intent != null) {
            relogin = intent.getBooleanExtra("ACTION_KEY_RELOGIN", false);
        }
        if (EApplication.appType == 1002) {
            restoreLocalAccount();
        } else if (((EApplication) getApplication()).isUpgradeNeeded()) {
            // 安装或升级后第一次启动先看引导页(只看一次), 引导页结束时再检查登录
            ((EApplication) getApplication()).setUpgradeNeeded(false);
            startActivity(new Intent(this, GuideActivity.class));
            finish();
        } else {
            checkSavedLogin();
        }
    }

    private void checkSavedLogin() {
        verifyInfo = VerifyInfoStore.getVerifyInfo();
        if (verifyInfo != null) {
            final String accessToken = verifyInfo.getAccessToken();
            final String refreshToken = verifyInfo.getRefreshToken();
            // A refresh is tried only when both tokens are present; a missing one, or no stored
            // info at all, goes straight to login.
            if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(refreshToken)) {
                refreshToken(refreshToken);
            } else {

                gotoNextScreen(false);
            }
        } else {
            gotoNextScreen(false);
        }
    }

    private void refreshToken(String refreshToken) {
        MeDao.getInstance().updateUserToken(refreshToken, new RequestCallback() {
            @Override
            public void success(Object result) {
                // On success the new token, refresh token and expiry replace the old ones in
                // VerifyInfoStore and in shared storage; main opens even when the storage write
                // fails, since the in-memory copy already holds the new values.
                RfTokenInfo tokenResult = (RfTokenInfo) result;
                String token = tokenResult.getAccessToken();
                String rfToken = tokenResult.getRefreshToken();
                String expriesin = tokenResult.getExpiresIn();
                if (verifyInfo != null) {
                    verifyInfo.setAccessToken(token);
                    verifyInfo.setRefreshToken(rfToken);
                    verifyInfo.setExpiresIn(expriesin);
                    VerifyInfoStore.setVerifyInfo(verifyInfo);
                    try {
                        CWSys.setSharedSerializable("SHARE_KEY_VERITIFY_INFO", verifyInfo);
                        gotoNextScreen(true);
                    } catch (IOException e) {
                        e.printStackTrace();
                        gotoNextScreen(true);
                    }
                } else {
                    gotoNextScreen(false);
                }
            }

            @Override
            public void failed(int key1, Object result) {
                // This two-argument failure goes to login, while the one-argument failure below
                // still opens main with the old tokens.
                gotoNextScreen(false);
            }

            @Override
            public void failed(Object result) {
                gotoNextScreen(true);
            }
        });
    }

    private void gotoNextScreen(boolean isHaveToken) {
        PackageManager manager = getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            @SuppressWarnings("unused")
            String version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // true opens main and false opens login; either way the splash finishes, so back does not
        // return to it.
        if (isHaveToken) {
            ActivityNavigator.jumpToMain(0, this);
        } else {
            ActivityNavigator.jumpToLogin(0, this);
        }
        finish();
    }

    private void restoreLocalAccount() {
        localAccount = LoginToken.loadFromProvider(getContentResolver());
        if (localAccount == null || relogin) {
            Log.d("SplashActivity", "数据库中没有数据");
            // Clearing relogin before launching login lets a later successful result restore the
            // account instead of forcing login again.
            relogin = false;
            LoginToken.launchLogin(this);
        } else {
            // Builds request credentials from the stored record, with a fixed client id, OAuth
            // version 2.0, scope all and the device's current local IP.
            verifyInfo = new BaseRequest.VerifyInfo();
            verifyInfo.setClientId(EpaperConstants.sSchemeHost);
            verifyInfo.setClientIp(DeviceUtils.getLocalIpAddress());
            verifyInfo.setOauthVersion("2.0");
            verifyInfo.setScope("all");
            verifyInfo.setAccessToken(localAccount.getToken());
            verifyInfo.setRefreshToken(localAccount.getRefToken());
            verifyInfo.setExpiresIn(localAccount.getExpiresIn());
            EApplication application = (EApplication) getApplication();
            UserInfoBase user = new UserInfoBase();
            // The stored user id must be a decimal string that fits a long, because Long.parseLong
            // throws otherwise and nothing here catches it.
            user.setUserId(Long.parseLong(localAccount.getUserId()));
            user.setIsMobile(ScoreFormatter.isMobile(localAccount.getUserId()));
            user.setAvatar(localAccount.getAvatar());
            user.setNickName(localAccount.getNickName());
            user.setMobile(localAccount.getMobile());
            user.setRealName(localAccount.getRealName());
            application.setUserInfo(user);
            VerifyInfoStore.setVerifyInfo(verifyInfo);
            try {
                CWSys.setSharedSerializable("SHARE_KEY_USER_INFO_BASE", user);
                CWSys.setSharedLong("SHARE_PRE_CURR_LOGIN_USER", user.getUserId());
                if (!TextUtils.isEmpty(user.getMobile())) {
                    // The phone is written only when a mobile number is present, under a key made
                    // of the fixed prefix plus the suffix returned by SerializableCache.
                    CWSys.setSharedString("SHARE_PRE_CURR_LOGIN_USER_PHONE" + SerializableCache.getInstance().getLoginUserSuffix(true), user.getMobile());
                }
                CWSys.setSharedSerializable("SHARE_KEY_VERITIFY_INFO", verifyInfo);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A storage write failure is only printed, and main still opens because the
            // application and VerifyInfoStore already hold the session.
            gotoNextScreen(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 1018 is handled: RESULT_OK re-reads the provider and continues, and any
        // other result closes the splash.
        if (requestCode == 1018) {
            Log.d("SplashActivity", "######launcher 登录成功返回#######");
            if (resultCode == Activity.RESULT_OK) {
                restoreLocalAccount();
            } else {
                finish();
            }
        }
    }
}
