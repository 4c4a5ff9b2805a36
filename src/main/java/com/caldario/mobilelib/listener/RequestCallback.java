package com.caldario.mobilelib.listener;

/**
 * 请求回调, 与 {@link com.caldario.mobilelib.callback.RequestCallback} 为同一类型。
 */
public abstract class RequestCallback extends com.caldario.mobilelib.callback.RequestCallback {
}
