package com.caldario.ciwongwrite;

import com.caldario.mobilelib.application.BaseApplication;
import com.caldario.mobilelib.bean.UserInfoBase;
import com.caldario.mobilelib.utils.UserSession;

/**
 * 手写日记模块的 Application 层, 位于 BaseApplication 与应用的 Application 之间。
 */
public class CWApplication extends BaseApplication {

    /**
     * 当前登录用户的 id, 与 {@link UserSession#userId} 相同(每次读写用户信息时同步), 未登录为 0
     */
    public static long userId;

    @Override
    public UserInfoBase getUserInfo() {
        UserInfoBase info = super.getUserInfo();
        userId = UserSession.userId;
        return info;
    }

    @Override
    public void setUserInfo(UserInfoBase userInfo) {
        super.setUserInfo(userInfo);
        userId = UserSession.userId;
    }

    /**
     * 同 {@link #getUserInfo()}
     */
    public UserInfoBase getLoginInfo() {
        return getUserInfo();
    }

    /**
     * 同 {@link #getUserInfo()}
     */
    public UserInfoBase getLoginUser() {
        return getUserInfo();
    }
}
