/*
 * Serializable class record that also implements SelectObject, holding ids, names, school data, an
 * avatar, a member count and a list of Member entries. Identity rests only on id: equals and
 * hashCode ignore every other field, so two instances with the same id but different names count
 * as one in sets and maps.
 */
package com.caldario.epaper.modules.me.bean;

import com.caldario.epaper.bean.SelectObject;
import java.io.Serializable;
import java.util.List;

/**
 * 班级
 */
public class Clazz implements SelectObject, Serializable {
    private static final long serialVersionUID = 1L;

    private long id;
    private String name;
    private String className;
    private long schoolId;
    private String schoolName;
    private String classAvatar;
    private int memberCount;
    /**
     * The list reference is stored and returned as is, so callers share it; memberCount is a
     * separate field and is not kept in step with members.size().
     */
    private List<Member> members;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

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

    public String getClassAvatar() {
        return classAvatar;
    }

    public void setClassAvatar(String classAvatar) {
        this.classAvatar = classAvatar;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public List<Member> getMembers() {
        return members;
    }

    public void setMembers(List<Member> members) {
        this.members = members;
    }

    /**
     * 班级id(同 id)
     */
    public long getClassId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Clazz)) {
            return false;
        }
        Clazz other = (Clazz) o;
        return id == other.id;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits the way Long.hashCode does: for id 5 the high half is 0
        // and the result is 5, and equal ids always give equal hashes.
        return (int) (id ^ (id >>> 32));
    }

}
