/*
 * Serializable base class with a single long _id that defaults to 0 and changes only through
 * set_id.
 */
package com.caldario.mobilelib.bean;

import java.io.Serializable;

/**
 * 实体基类: 持有数据库行号 _id (0 表示尚未入库)。
 */
public class BaseBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private long _id;

    public long get_id() {
        return _id;
    }

    public void set_id(long _id) {
        this._id = _id;
    }
}
