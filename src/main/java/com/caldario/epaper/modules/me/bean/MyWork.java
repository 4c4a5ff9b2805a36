/*
 * Holds one assigned work as the app receives it: sender, description, publish and effective
 * times, and its list of WorkContents items, plus the UI flag isOpen. Through SelectObject it
 * exposes the work id parsed as a number and the publish date formatted as text, and equality
 * rests on workId alone.
 */
package com.caldario.epaper.modules.me.bean;

import com.caldario.epaper.bean.SelectObject;
import com.caldario.libs.utils.DateFormat;
import com.caldario.mobilelib.bean.BaseBean;

import java.util.List;

public class MyWork extends BaseBean implements SelectObject {
    /**
     * Defaults to "0" so getId parses to 0 and equals has a non-null value to compare before
     * setWorkId runs.
     */
    public String workId = "0";// 工作单ID
    public String doWorkId = "0";// 答案ID
    private String workName;// 工作单名称
    private int publishUserId;// 发送人id
    private String publishUserName;// 发送人名称
    private String workMessage;// 工作单描述
    /**
     * Held in seconds: getName multiplies by 1000 before formatting, so a value of 60 becomes
     * 60000 milliseconds.
     */
    private long publishDate;// 发送时间
    private long effectiveDate;// 有效时间
    private int isDel;// 是否删除
    private int serviceType;//是何种类型的作业
    private List<WorkContents> workContents;
    private int totalNum;//总数

    public int contentId;
    public String classId;
    public boolean isOpen = false;

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }

    public int getContentId() {
        return contentId;
    }

    public String getWorkId() {
        return workId;
    }

    public void setWorkId(String workId) {
        this.workId = workId;
    }

    public String getDoWorkId() {
        return doWorkId;
    }

    public void setDoWorkId(String doWorkId) {
        this.doWorkId = doWorkId;
    }

    public String getWorkName() {
        return workName;
    }

    public void setWorkName(String workName) {
        this.workName = workName;
    }

    public int getPublishUserId() {
        return publishUserId;
    }

    public void setPublishUserId(int publishUserId) {
        this.publishUserId = publishUserId;
    }

    public String getPublishUserName() {
        return publishUserName;
    }

    public void setPublishUserName(String publishUserName) {
        this.publishUserName = publishUserName;
    }

    public String getWorkMessage() {
        return workMessage;
    }

    public void setWorkMessage(String workMessage) {
        this.workMessage = workMessage;
    }

    public long getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(long publishDate) {
        this.publishDate = publishDate;
    }

    public int getIsDel() {
        return isDel;
    }

    public void setIsDel(int isDel) {
        this.isDel = isDel;
    }

    public int getServiceType() {
        return serviceType;
    }

    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }

    public List<WorkContents> getWorkContents() {
        return workContents;
    }

    public long getEffectiveDate() {
        return effectiveDate;
    }

    public void setEffectiveDate(long effectiveDate) {
        this.effectiveDate = effectiveDate;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getClassId() {
        return classId;
    }

    public void setWorkContents(List<WorkContents> workContents) {
        this.workContents = workContents;
    }

    @Override
    public boolean equals(Object o) {
        // Only workId decides equality; two works with the same id but different names, dates or
        // contents compare equal.
        MyWork w = (MyWork) o;
        return getWorkId().equals(w.getWorkId());
    }

    @Override
    public long getId() {
        // Parses the string id; the default "0" gives 0, and a non-numeric id makes Long.valueOf
        // throw NumberFormatException.
        return Long.valueOf(getWorkId());
    }

    @Override
    public String getName() {
        // The selectable label is the publish date rather than workName, converted from seconds to
        // milliseconds here.
        return DateFormat.getDateString(getPublishDate() * 1000);
    }

}
