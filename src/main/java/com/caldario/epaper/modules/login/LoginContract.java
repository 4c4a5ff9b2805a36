/*
 * Nests the login screen's model, presenter and view interfaces in one contract. The view's
 * validation and error methods return booleans that can be tested before calling the model. The
 * model reports its outcome through a LoginCallback, and the view shows progress and the result
 * through showLoading, onLoginFailed and onLoginSuccess.
 */
package com.caldario.epaper.modules.login;

import com.caldario.epaper.application.EApplication;

/**
 * 登录模块的契约: 模型、展示者与视图
 */
public interface LoginContract {

    interface LoginModelContract {
        /**
         * 用账号密码获取token, 成功后保存用户、认证信息与账号列表
         *
         * @param phone 账号是否为手机号
         */
        void login(EApplication application, String username, String password, LoginCallback callback, boolean phone);
    }

    interface LoginPresenterContract {
        /**
         * 校验输入后登录
         */
        void login(String username, String password);
    }

    interface LoginView {
        /**
         * 账号格式是否正确
         */
        boolean isValidAccount(String account);

        /**
         * 显示账号错误
         *
         * @return 已处理(输入无效)
         */
        boolean onAccountError(String error);

        /**
         * 显示密码错误
         *
         * @return 已处理(输入无效)
         */
        boolean onPasswordError(String error);

        void showLoading(boolean show);

        void onLoginFailed(String error);

        void onLoginSuccess();
    }
}
