/*
 * Groups what a homework submission from a scanned answer card needs into one Serializable holder
 * filled through setters. Nothing is checked, so any object field may still be null, and position
 * or userId 0, when read.
 */
package com.caldario.epaper.modules.scan.bean;

import com.caldario.epaper.modules.epaper.bean.Answer;
import com.caldario.epaper.modules.epaper.bean.Module;
import com.caldario.epaper.util.download.DownLoadInfo;

import java.io.Serializable;

/**
 * A scanned answer card to submit: the answer (exam code, class), the user and the unit it belongs
 * to (book, module, resource position).
 */
public class HomeWorkCommitInfo implements Serializable {
    private Answer answer;
    private DownLoadInfo mDownLoadInfo;
    private Module mModule;
    /**
     * The resource's position within the module, 0 until set.
     */
    private int position;
    private long userId;

    public Answer getAnswer() {
        return answer;
    }

    public void setAnswer(Answer answer) {
        this.answer = answer;
    }

    /**
     * The accessors keep the m prefix (getmDownLoadInfo, getmModule), so callers must use these
     * exact names.
     */
    public DownLoadInfo getmDownLoadInfo() {
        return mDownLoadInfo;
    }

    public void setmDownLoadInfo(DownLoadInfo mDownLoadInfo) {
        this.mDownLoadInfo = mDownLoadInfo;
    }

    public Module getmModule() {
        return mModule;
    }

    public void setmModule(Module mModule) {
        this.mModule = mModule;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
