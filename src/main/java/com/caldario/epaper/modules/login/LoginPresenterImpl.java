/*
 * Adds no behaviour: it passes the application and view to LoginPresenter's constructor and so can
 * be used as the contract package's LoginPresenter type.
 */
package com.caldario.epaper.modules.login;

import com.caldario.epaper.application.EApplication;

/**
 * 登录页使用的展示者(即 {@link LoginPresenter})
 */
public class LoginPresenterImpl extends LoginPresenter implements com.caldario.epaper.modules.login.contract.LoginPresenter {

    public LoginPresenterImpl(EApplication application, LoginContract.LoginView view) {
        super(application, view);
    }
}
