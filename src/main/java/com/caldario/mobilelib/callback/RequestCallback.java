package com.caldario.mobilelib.callback;

/**
 * 请求回调。所有方法默认不做任何事, 调用方只覆写自己关心的结果。
 * com.caldario.mobilelib.listener.RequestCallback 与 BaseCallBack 都继承本类, 是同一个回调。
 */
public abstract class RequestCallback {

    /**
     * 成功, 无返回值
     */
    public void success() {
    }

    /**
     * 成功
     *
     * @param data 返回的数据
     */
    public void success(Object data) {
    }

    /**
     * 成功, 多个返回值
     */
    public void success(Object... data) {
    }

    /**
     * 失败
     *
     * @param error 失败信息(如 VolleyError)
     */
    public void failed(Object error) {
    }

    /**
     * 失败
     *
     * @param errorCode 错误码
     * @param error     失败信息
     */
    public void failed(int errorCode, Object error) {
    }
}
