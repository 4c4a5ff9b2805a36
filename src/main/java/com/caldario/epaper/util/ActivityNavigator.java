/*
 * Static helpers that start the app's main-flow screens. The direct jumps build their intent with
 * buildIntent, which comes through the ImageHelper superclass since this class doesn't declare it;
 * they pass goBackId and the target class and start the screen from the given activity. Other
 * helpers hand off to MeNavigator or LogoutHelper, and several are plain aliases of another method
 * here.
 */
package com.caldario.epaper.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.caldario.epaper.modules.evaluate.ui.RereadWordResultActivity;
import com.caldario.epaper.modules.me.navigation.MeNavigator;
import com.caldario.epaper.ui.MainActivity;
import com.caldario.epaper.ui.NewLoginActivity;
import com.caldario.mobilelib.utils.ImageHelper;

import java.io.Serializable;

/**
 * 应用主流程的页面跳转: 主页、登录、重新登录等
 */
public class ActivityNavigator extends ImageHelper {

    /**
     * 打开主页
     */
    public static void jumpToMain(int goBackId, Activity activity) {
        Intent intent = buildIntent(goBackId, activity, MainActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 同 {@link #jumpToMain(int, Activity)}
     */
    public static void openHome(int goBackId, Activity activity) {
        jumpToMain(goBackId, activity);
    }

    /**
     * 打开登录页(显示保存的账号)
     */
    public static void jumpToLogin(int goBackId, Activity activity) {
        Intent intent = buildIntent(goBackId, activity, NewLoginActivity.class);
        activity.startActivity(intent);
    }

    public static void jumpToLogin(Activity activity) {
        // Uses goBackId 0.
        jumpToLogin(0, activity);
    }

    /**
     * 同 {@link #jumpToLogin(int, Activity)}
     */
    public static void openLogin(int goBackId, Activity activity) {
        jumpToLogin(goBackId, activity);
    }

    /**
     * 同 {@link MeNavigator#goToLogin(Activity)}
     */
    public static void goToLogin(Activity activity) {
        MeNavigator.goToLogin(activity);
    }

    /**
     * 登录失效: 退出当前账号并重新登录
     */
    public static void reLogin(Activity activity) {
        // Only logs out; whatever screen follows is up to LogoutHelper.
        LogoutHelper.logout(activity);
    }

    /**
     * 登录后绑定手机号完成, 进入主页
     */
    public static void jumpAfterBindPhone(int goBackId, Activity activity) {
        // Same as jumpToMain, with no step of its own.
        jumpToMain(goBackId, activity);
    }

    /**
     * 注册时手机号验证通过: 用手机号和验证码设置密码
     */
    public static void jumpWithVerifyCode(int goBackId, Activity activity, String verifyCode, String phoneNumber) {
        // MeNavigator takes the phone number before the code, the reverse of this method's own
        // parameter order.
        MeNavigator.goToResetPassword(activity, goBackId, phoneNumber, verifyCode);
    }

    /**
     * 以 RESULT_OK 结束页面(调用方随后 finish)
     */
    public static void finishWithCode(int goBackId, Activity activity) {
        // Without a data intent, the receiver gets RESULT_OK with null data.
        activity.setResult(Activity.RESULT_OK);
    }

    /**
     * 打开单词跟读结果页
     */
    public static void startWordResult(int goBackId, Activity activity, Serializable workAnswers,
            Serializable recorders, Serializable words, String uuid, Serializable answer,
            Serializable downloadInfo, Serializable module, int position, Serializable workContents, int readMode) {
        Intent intent = buildIntent(goBackId, activity, RereadWordResultActivity.class);
        // Most of the serializable values travel in a nested Bundle under INTENT_FLAG_OBJ.
        // Position, uuid, read mode and workContents go directly on the intent, so the result page
        // has to read each one from the matching place.
        Bundle bundle = new Bundle();
        bundle.putSerializable("INTENT_FLAG_USERANSWERLIST", workAnswers);
        bundle.putSerializable("INTENT_FLAG_USERANSWERROCORD", recorders);
        bundle.putSerializable("INTENT_FLAG_WORDSLIST", words);
        bundle.putSerializable("INTENT_FLAG_ANSWER", answer);
        bundle.putSerializable("INTENT_FLAG_DOWNLOADINFO", downloadInfo);
        bundle.putSerializable("INTENT_FLAG_MODULE", module);
        intent.putExtra("INTENT_FLAG_OBJ", bundle);
        intent.putExtra("INTENT_FLAG_POSITION", position);
        intent.putExtra("INTENT_FLAG_UUID", uuid);
        intent.putExtra("INTENT_FLAG_READMODLE", readMode);
        // workContents goes on the intent itself, not in the bundle with the other serializables.
        intent.putExtra("INTENT_FLAG_WORK_CONTENTS", workContents);
        activity.startActivity(intent);
    }
}
