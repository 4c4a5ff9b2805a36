package com.caldario.epaper.modules.msg.bean;

import java.io.Serializable;

/** Whether the teacher has withdrawn a work. */
public class IsDelWorkBean implements Serializable {
    public boolean isDel;
}
