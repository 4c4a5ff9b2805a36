/*
 * Signs the current user out. It clears the stored login markers and the account data held on the
 * application object, finishes the top activity, and opens either the login screen or, for app
 * type 1002, the re-login splash. It then stops background work, releases singletons and closes
 * the per-user databases, in that order.
 */
package com.caldario.epaper.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.epaper.answer.AnswerManager;
import com.caldario.epaper.modules.epaper.data.EpaperDataManager;
import com.caldario.epaper.modules.me.bean.Clazz;
import com.caldario.epaper.modules.me.bean.SchoolDetail;
import com.caldario.epaper.modules.me.bean.ServiceDetail;
import com.caldario.epaper.modules.me.dao.MeDao;
import com.caldario.epaper.modules.me.dao.db.db.StudyRecordDB;
import com.caldario.epaper.modules.me.navigation.AnswerSubmitManager;
import com.caldario.epaper.modules.me.navigation.MeNavigator;
import com.caldario.epaper.modules.scan.qrcode.ScanBookHandler;
import com.caldario.epaper.util.download.DownLoadDbHelper;
import com.caldario.epaper.util.download.DownloadTaskManager;
import com.caldario.libs.utils.CWSys;
import com.caldario.mobilelib.utils.ActivityStack;
import com.caldario.mobilelib.utils.BackgroundTaskRunner;

import java.io.IOException;
import java.util.List;

public class LogoutHelper {

    public static void logout(Activity activity) {
        EApplication app = (EApplication) activity.getApplication();
        // User id 0 marks nobody signed in; SerializableCache reads this key for its per-user
        // suffix, so later per-user keys end in ",0".
        CWSys.setSharedLong("SHARE_PRE_CURR_LOGIN_USER", 0);
        try {
            CWSys.setSharedSerializable("SHARE_KEY_VERITIFY_INFO", null);
        } catch (IOException e) {
            e.printStackTrace();
        }
        VerifyInfoStore.setVerifyInfo(null);
        app.setServiceDetailList((List) null);
        app.setServiceDetail((ServiceDetail) null);
        app.setSchool((SchoolDetail) null);
        app.setClassList(null);
        app.setDefaultClazz((Clazz) null);

        if (ActivityStack.getInstance().getCurrentActivity() != null) {
            // Finishes whatever activity is on top of the stack, which may not be the one passed
            // in; the passed activity is still used to start the next screen.
            ActivityStack.getInstance().getCurrentActivity().finish();
        }

        if (EApplication.appType != 1002) {
            MeNavigator.goToLogin(activity);
        } else {
            MeNavigator.goToReloginSplash(activity);
        }
        onLogoutCleanup(false, activity);
    }

    private static void onLogoutCleanup(boolean isRelogin, Context context) {
            /*
             * 1. 停止所有后台线程; 2. 释放所有单例; 3. 关闭相关数据库;
			 */
        BackgroundTaskRunner.getInstance().stopAll();
        releaseServices();
        clearDatabases();
        ActivityStack.getInstance().clear();
    }

    public static void releaseServices() {
        //退出登录时需要释放service这些单例
        AnswerSubmitManager.getInstance().release();
        MeDao.getInstance().release();
        AnswerManager.getInstance().release();
        ScanBookHandler.getInstance().release();
        EpaperDataManager.getInstance().release();
    }

    // 这里应该将所有下载全部停止
    public static void clearDatabases() {
        Log.i("jdoe", "-------------------------LOG OUT DB----------------------------------------------------------");
        // Downloads are stopped before the download database logs out, so no task writes to it
        // afterwards.
        DownloadTaskManager.getInstance().stopAllTasks();
        DownLoadDbHelper.logOut();
        StudyRecordDB.logOut();
    }
}
