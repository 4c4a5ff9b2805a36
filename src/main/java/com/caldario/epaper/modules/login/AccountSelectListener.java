package com.caldario.epaper.modules.login;

import com.caldario.epaper.bean.UserAccountInfo;

import java.util.List;

/**
 * 已保存账号列表的删除监听
 */
public interface AccountSelectListener {

    /**
     * 删除列表中 position 位置的账号
     */
    void onAccountDeleted(List<UserAccountInfo> list, int position);
}
