/*
 * Public-field entry naming one service by id, name and logo, as listed inside
 * CheckValidBean.services.
 */
package com.caldario.epaper.modules.me.bean;

import java.io.Serializable;

/**
 * 可用于当前资源的服务
 */
public class CheckValidServiceBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public int id;
    public String name;
    public String logo;
}
