package com.caldario.mobilelib.listener;

/**
 * 标题栏返回键监听, 设置后代替默认的 finish()。
 */
public interface GoBackListener {
    void goBack();
}
