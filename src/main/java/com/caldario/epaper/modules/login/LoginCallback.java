/*
 * Receives one of three login outcomes: success, refusal by the server with a code, or a network
 * error.
 */
package com.caldario.epaper.modules.login;

/**
 * 登录结果回调
 */
public interface LoginCallback {

    void onSuccess();

    /**
     * 服务器拒绝(账号或密码错误等)
     */
    void onLoginFailed(int errCode, String msg);

    /**
     * 网络错误
     */
    void onLoginError(Object msg);
}
