/*
 * Serializable service-state result: a user id plus the list of ServiceDetail entries that the
 * user holds, passed through unchanged by the accessors.
 */
package com.caldario.epaper.modules.me.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 服务状态: 用户及其服务
 */
public class ServiceInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private long userId;
    private List<ServiceDetail> service;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public List<ServiceDetail> getService() {
        return service;
    }

    public void setService(List<ServiceDetail> service) {
        this.service = service;
    }
}
