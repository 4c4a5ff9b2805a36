/*
 * Serializable report entry keyed by moduleId, holding a work count and a long named workLong,
 * with plain getters and setters.
 */
package com.caldario.epaper.modules.me.bean;

import java.io.Serializable;

/**
 * 做题报告
 */
public class DoWorkReport implements Serializable {
    private static final long serialVersionUID = 1L;

    private int moduleId;
    private int workCount;
    /**
     * Kept as a long, so large totals do not overflow an int; its unit is not fixed by this class.
     */
    private long workLong;

    public int getModuleId() {
        return moduleId;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public int getWorkCount() {
        return workCount;
    }

    public void setWorkCount(int workCount) {
        this.workCount = workCount;
    }

    public long getWorkLong() {
        return workLong;
    }

    public void setWorkLong(long workLong) {
        this.workLong = workLong;
    }
}
