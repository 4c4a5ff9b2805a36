/*
 * An immutable EventBus message carrying one int code for a change of network state.
 */
package com.caldario.epaper.bean;

/**
 * 网络状态变化事件(EventBus)
 */
public class NetWorkChangeEvent {

    private int event;

    public NetWorkChangeEvent(int event) {
        this.event = event;
    }

    public int getEvent() {
        return event;
    }
}
