/*
 * Serializable result of opening a trial experience, carrying one boolean result flag that stays
 * false until it is set.
 */
package com.caldario.epaper.modules.me.bean;

import java.io.Serializable;

/**
 * 开通体验结果
 */
public class ExperimentService implements Serializable {
    private static final long serialVersionUID = 1L;

    private boolean result;

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }
}
