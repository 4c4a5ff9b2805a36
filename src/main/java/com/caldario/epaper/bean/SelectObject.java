package com.caldario.epaper.bean;

/**
 * 可选择的对象(列表中的一项): id 和名称
 */
public interface SelectObject {

    long getId();

    String getName();
}
