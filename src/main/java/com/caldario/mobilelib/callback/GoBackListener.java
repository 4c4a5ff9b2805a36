package com.caldario.mobilelib.callback;

/**
 * 返回键监听, 与 {@link com.caldario.mobilelib.listener.GoBackListener} 为同一类型。
 */
public interface GoBackListener extends com.caldario.mobilelib.listener.GoBackListener {
}
