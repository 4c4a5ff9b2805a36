/*
 * Public-field result of a resource permission check: a validity flag, a message, and the services
 * that apply.
 */
package com.caldario.epaper.modules.me.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 资源使用权限: isValid 1 可用
 */
public class CheckValidBean implements Serializable {
    private static final long serialVersionUID = 1L;

    public int isValid;
    public String msg;
    public List<CheckValidServiceBean> services;
}
