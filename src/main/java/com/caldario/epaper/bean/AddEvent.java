/*
 * An immutable EventBus message holding one int code, set in the constructor.
 */
package com.caldario.epaper.bean;

/**
 * 书架添加课本事件(EventBus)
 */
public class AddEvent {

    private int event;

    public AddEvent(int event) {
        this.event = event;
    }

    public int getEvent() {
        return event;
    }
}
