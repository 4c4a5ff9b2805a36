package com.caldario.epaper.modules.login.contract;

import com.caldario.epaper.modules.login.LoginContract;

/**
 * 登录展示者(同 {@link LoginContract.LoginPresenterContract})
 */
public interface LoginPresenter extends LoginContract.LoginPresenterContract {
}
