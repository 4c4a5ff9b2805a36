package com.caldario.mobilelib.listener;

import com.caldario.mobilelib.callback.RequestCallback;

/**
 * 通用回调, 与 {@link RequestCallback} 为同一类型。
 */
public abstract class BaseCallBack extends RequestCallback {
}
