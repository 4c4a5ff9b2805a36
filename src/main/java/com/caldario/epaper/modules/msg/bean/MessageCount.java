package com.caldario.epaper.modules.msg.bean;

import java.io.Serializable;

/** The number of unread messages of one type. */
public class MessageCount implements Serializable {
    private int msgType;
    private int msgCount;

    public int getMsgType() {
        return msgType;
    }

    public int getMsgCount() {
        return msgCount;
    }
}
