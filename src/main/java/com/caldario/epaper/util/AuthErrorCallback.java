/*
 * Turns request failures that mean the login is no longer valid into one re-login navigation. Both
 * failed overloads filter for auth errors and call reLogin, which keeps a class-wide timestamp so
 * a burst of failing requests from any instance leads to a single re-login. Other failures are
 * ignored here and show no message.
 */
package com.caldario.epaper.util;

import android.app.Activity;
import android.content.Context;

import com.android.volley.AuthFailureError;
import com.caldario.mobilelib.callback.RequestCallback;
import com.caldario.mobilelib.utils.ActivityStack;

/**
 * 请求回调: 登录失效(在其它设备登录 17、登录过期 27、AuthFailureError)时不提示, 直接要求重新登录。
 * 子类覆写 failed 时调用 super 以保留这一处理。
 */
public class AuthErrorCallback extends RequestCallback {

    /** 账号已在其它设备登录 */
    public static final int ERROR_LOGIN_ELSEWHERE = 17;

    /** 登录已过期 */
    public static final int ERROR_TOKEN_EXPIRED = 27;

    /** 多个请求同时失效时只重新登录一次 */
    private static final long RELOGIN_INTERVAL_MS = 3000;

    private static long lastReloginTime;

    protected Context context;

    protected String userId;

    public AuthErrorCallback(Context context, String userId) {
        this.context = context;
        this.userId = userId;
    }

    public static boolean isAuthError(int errorCode) {
        return errorCode == ERROR_LOGIN_ELSEWHERE || errorCode == ERROR_TOKEN_EXPIRED;
    }

    @Override
    public void failed(int errorCode, Object error) {
        if (isAuthError(errorCode)) {
            reLogin();
        }
    }

    @Override
    public void failed(Object error) {
        if (error instanceof AuthFailureError) {
            reLogin();
        }
    }

    protected void reLogin() {
        // The lock and lastReloginTime are shared by every instance. For example, failures at 0 ms
        // and 1200 ms cause one re-login, and a failure at 3500 ms causes another.
        synchronized (AuthErrorCallback.class) {
            long now = System.currentTimeMillis();
            if (now - lastReloginTime < RELOGIN_INTERVAL_MS) {
                return;
            }
            lastReloginTime = now;
        }
        // The timestamp is already updated at this point, so a failure that finds no activity to
        // navigate from still blocks re-login for the whole interval.
        Activity activity = context instanceof Activity ? (Activity) context : null;
        if (activity == null) {
            activity = ActivityStack.getInstance().getCurrentActivity();
        }
        if (activity != null) {
            ActivityNavigator.reLogin(activity);
        }
    }
}
