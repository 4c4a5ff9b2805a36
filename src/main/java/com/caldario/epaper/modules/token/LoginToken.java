/*
 * Holds the login record read from a content provider. loadFromProvider queries CONTENT_URI for a
 * fixed column list and copies the first row into a new LoginToken. It returns null when the query
 * gives no cursor or no rows. launchLogin opens an explicit login activity in another package and
 * waits for its result.
 */
package com.caldario.epaper.modules.token;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

/**
 * token
 *
 */
public class LoginToken {

    private String userId;

    /**
     * Filled from the provider's _id column; this class offers no getter for it.
     */
    private String recordId;

    private String refToken;

    private String token;

    /**
     * Kept as the raw text stored in the provider; no unit is applied or parsed here.
     */
    private String expiresIn;

    private String avatar;

    private String realName;

    private String nickName;

    private int sex;

    private String mobile;

    private String schoolName;

    private String schoolAreaName;

    private String className;

    private int userRole;

    /**
     * Provider address queried by loadFromProvider. Its table must expose every column named in
     * that projection.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.caldario.login.contentprovider.sqlite/token");

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public void setSchoolAreaName(String schoolAreaName) {
        this.schoolAreaName = schoolAreaName;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setUserRole(int userRole) {
        this.userRole = userRole;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getRefToken() {
        return refToken;
    }

    public void setRefToken(String refToken) {
        this.refToken = refToken;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(String expiresIn) {
        this.expiresIn = expiresIn;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Gives null when the resolver returns no cursor or an empty one. With several rows only the
     * first is read.
     */
    public static LoginToken loadFromProvider(ContentResolver mContentReslover) {
        LoginToken loginToken = null;
        // Each name looked up below must appear in this projection, because getColumnIndex gives
        // -1 for a name not in it.
        Cursor cursor = mContentReslover.query(CONTENT_URI, new String[] { "_id", "reftoken", "token", "userid",
                "avatar", "realName", "nickName", "sex", "mobile", "schoolName", "schoolAreaName", "className", "userRole", "expresin" }, null, null,
                null);
        if (cursor != null) {
            if (cursor.getCount() <= 0) {
                cursor.close();
            } else {
                cursor.moveToFirst();
                loginToken = new LoginToken();
                loginToken.setRecordId(cursor.getString(cursor.getColumnIndex("_id")));
                loginToken.setRefToken(cursor.getString(cursor.getColumnIndex("reftoken")));
                loginToken.setToken(cursor.getString(cursor.getColumnIndex("token")));
                loginToken.setUserId(cursor.getString(cursor.getColumnIndex("userid")));
                loginToken.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
                loginToken.setRealName(cursor.getString(cursor.getColumnIndex("realName")));
                loginToken.setNickName(cursor.getString(cursor.getColumnIndex("nickName")));
                // sex and userRole are read with getInt; every other column is read as a string.
                loginToken.setSex(cursor.getInt(cursor.getColumnIndex("sex")));
                loginToken.setMobile(cursor.getString(cursor.getColumnIndex("mobile")));
                loginToken.setSchoolName(cursor.getString(cursor.getColumnIndex("schoolName")));
                loginToken.setSchoolAreaName(cursor.getString(cursor.getColumnIndex("schoolAreaName")));
                loginToken.setClassName(cursor.getString(cursor.getColumnIndex("className")));
                loginToken.setUserRole(cursor.getInt(cursor.getColumnIndex("userRole")));
                loginToken.setExpiresIn(cursor.getString(cursor.getColumnIndex("expresin")));
                // Closed on both the empty and the filled path before returning.
                cursor.close();
            }
        }
        return loginToken;
    }

    /**
     * 启动登录模块
     *
     * @param act
     */
    public static void launchLogin(Activity act) {
        Intent it = new Intent();
        // An explicit component in another package: starting it fails when that package or
        // activity is not installed.
        it.setComponent(new ComponentName("com.caldario.launcher3", "com.caldario.login.view.NewLoginActivity"));
        it.putExtra("INTENT_FLAG_TYPE", 1001);
        // The result returns to this activity's onActivityResult with request code 1018. The extra
        // INTENT_FLAG_TYPE 1001 travels with the intent.
        act.startActivityForResult(it, 1018);
    }

}
