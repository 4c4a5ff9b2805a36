/*
 * Describes one item inside a work: the question-bank resource it points to, the learner's answer
 * for it (answer id, submit time, redo count, score, duration, answer package URL), the teacher's
 * comment and annotation, and list and download state kept in public fields. Identity rests on
 * four resource ids, packageId, cId, versionId and parentVersionId. Both equals and hashCode use
 * them, so two items for the same resource version collapse into one entry in hash-based
 * collections.
 */
package com.caldario.epaper.modules.me.bean;

import com.caldario.mobilelib.bean.BaseBean;

public class WorkContents extends BaseBean {
    /**
     * Java serialization compares this value with the one written into a serialized instance;
     * changing it makes earlier serialized forms fail to load.
     */
    private static final long serialVersionUID = 4287854444032303166L;

    private long userId;
    private String userName;
    private int classId;
    private int downloadStatus;
    private long submitDate;//答案提交时间
    private int submitCount;//重做次数
    /**
     * This id, cId, versionId and parentVersionId all default to "0", so equals finds non-null
     * values until a setter stores null.
     */
    private String packageId = "0";//题库资源id
    private String cId = "0";//题库id
    public int moduleId;//模块id
    private String versionId = "0";//版本id
    public String parentVersionId = "0";//父版本id
    private String resourceName;//题库资源名称
    private String resourceType;//资源类型
    public String requirementContent;//要求内容

    public String getDoWorkId() {
        return doWorkId;
    }

    public void setDoWorkId(String doWorkId) {
        this.doWorkId = doWorkId;
    }

    /**
     * Unlike the resource ids this has no default and stays null until setDoWorkId runs; it plays
     * no part in equality.
     */
    private String doWorkId;//答案ID
    public int workTag;//页签
    public float actualScore;//答案得分
    private int workLong;//作答时长
    private String doWorkPackageUrl;//答案包URL
    public int workStatus;//工作单状态
    private String comment;//评论
    private String checkedResource;//批注
    private String commentContent;//批注内容
    /**
     * Fields declared public here are reachable both directly and through their accessors; either
     * path writes the same field.
     */
    public int contentId;
    public float workScore;
    private boolean isCheck;

    /**
     * These three public fields have no accessors and are outside equals and hashCode, so changing
     * them never moves an item within a hash set.
     */
    public int groupPosition;
    public int childPosition;
    public int downLoadProgress;

    public String getCheckedResource() {
        return checkedResource;
    }

    public void setCheckedResource(String checkedResource) {
        this.checkedResource = checkedResource;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getClassId() {
        return classId;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public long getSubmitDate() {
        return submitDate;
    }

    public void setSubmitDate(long submitDate) {
        this.submitDate = submitDate;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getcId() {
        return cId;
    }

    public void setcId(String cId) {
        this.cId = cId;
    }

    public int getModuleId() {
        return moduleId;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public String getVersionId() {
        return versionId;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    public String getParentVersionId() {
        return parentVersionId;
    }

    public void setParentVersionId(String parentVersionId) {
        this.parentVersionId = parentVersionId;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public String getRequirementContent() {
        return requirementContent;
    }

    public void setRequirementContent(String requirementContent) {
        this.requirementContent = requirementContent;
    }

    public float getActualScore() {
        return actualScore;
    }

    public void setActualScore(float actualScore) {
        this.actualScore = actualScore;
    }

    public int getWorkLong() {
        return workLong;
    }

    public void setWorkLong(int workLong) {
        this.workLong = workLong;
    }

    public String getDoWorkPackageUrl() {
        return doWorkPackageUrl;
    }

    public void setDoWorkPackageUrl(String doWorkPackageUrl) {
        this.doWorkPackageUrl = doWorkPackageUrl;
    }

    public int getWorkStatus() {
        return workStatus;
    }

    public void setWorkStatus(int workStatus) {
        this.workStatus = workStatus;
    }

    public int getSubmitCount() {
        return submitCount;
    }

    public void setSubmitCount(int submitCount) {
        this.submitCount = submitCount;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }

    public int getContentId() {
        return contentId;
    }

    public void setWorkScore(float workScore) {
        this.workScore = workScore;
    }

    public float getWorkScore() {
        return workScore;
    }

    @Override
    public boolean equals(Object o) {
        // Each comparison calls equals on the argument's id, so the argument's ids must be
        // non-null; the "0" defaults keep that true unless a setter stores null.
        WorkContents other = (WorkContents) o;
        return other.getPackageId().equals(this.getPackageId())
                && other.getcId().equals(this.getcId())
                && other.getVersionId().equals(this.getVersionId())
                && other.getParentVersionId().equals(this.getParentVersionId());
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals.
        int result = hashOf(getPackageId());
        // Folds the four hashes in the same order as equals: with hashes a, b, c, d the result is
        // ((a*31+b)*31+c)*31+d, wrapping on int overflow, so reordering these lines changes every
        // hash.
        result = 31 * result + hashOf(getcId());
        result = 31 * result + hashOf(getVersionId());
        result = 31 * result + hashOf(getParentVersionId());
        return result;
    }

    private static int hashOf(String value) {
        // Null maps to 0, so hashCode still works on an item whose ids were set to null.
        return value == null ? 0 : value.hashCode();
    }
}
