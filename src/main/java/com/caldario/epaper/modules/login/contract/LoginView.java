package com.caldario.epaper.modules.login.contract;

import com.caldario.epaper.modules.login.LoginContract;

/**
 * 登录视图(同 {@link LoginContract.LoginView})
 */
public interface LoginView extends LoginContract.LoginView {
}
