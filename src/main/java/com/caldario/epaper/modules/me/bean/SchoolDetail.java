/*
 * Serializable school record with an id, a name and an area name. Equality rests only on schoolId,
 * so two records with the same id match even if their names differ.
 */
package com.caldario.epaper.modules.me.bean;

import java.io.Serializable;

/**
 * 学校
 */
public class SchoolDetail implements Serializable {
    private static final long serialVersionUID = 1L;

    private long schoolId;
    private String schoolName;
    private String areaName;

    public long getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(long schoolId) {
        this.schoolId = schoolId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SchoolDetail)) {
            return false;
        }
        SchoolDetail other = (SchoolDetail) o;
        return schoolId == other.schoolId;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit schoolId into an int the same way Long.hashCode does, which keeps
        // hashCode consistent with equals; id 1 hashes to 1.
        return (int) (schoolId ^ (schoolId >>> 32));
    }

}
