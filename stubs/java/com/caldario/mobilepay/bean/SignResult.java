// Stand-in for the payment module's order-sign answer (com.caldario.mobilepay, not available):
// flag tells whether the order was taken, bugmsg holds the server's complaint ("" when none).
package com.caldario.mobilepay.bean;

import java.io.Serializable;

public class SignResult implements Serializable {

    private boolean flag;
    private String bugmsg;

    public boolean isFlag() {
        return flag;
    }

    public String getBugmsg() {
        return bugmsg;
    }
}
