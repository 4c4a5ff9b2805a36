/*
 * Static launch helpers that open this app's screens, the phone dialer and a payment screen. Every
 * method except dialPhone gets its Intent from ImageHelper.buildIntent, passing either the
 * caller's go-back id or a fixed one. Each then adds extras under string keys and calls
 * startActivity or startActivityForResult on the given Activity. The keys and value types written
 * here must match what each receiving activity reads. Several keys are reused with different
 * meanings, and INTENT_FLAG_ID carries an int in some methods and a String in others. The class
 * keeps no state, and startOnlineAnswer alone waits, launching from the callback of
 * ZipPackageUtils.initLocalPackages.
 */
package com.caldario.epaper.modules.me.navigation;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.cordva.html.TimeNewsActivity;
import com.caldario.epaper.modules.epaper.bean.Answer;
import com.caldario.epaper.modules.epaper.bean.Module;
import com.caldario.epaper.modules.epaper.bean.ModuleContent;
import com.caldario.epaper.modules.evaluate.ui.RankingActivity;
import com.caldario.epaper.modules.exam.ExamActivity;
import com.caldario.epaper.modules.me.bean.Clazz;
import com.caldario.epaper.modules.me.bean.WorkContents;
import com.caldario.epaper.modules.me.ui.AboutActivity;
import com.caldario.epaper.modules.me.ui.BindPhoneActivity;
import com.caldario.epaper.modules.me.ui.BindPhoneDetailActivity;
import com.caldario.epaper.modules.me.ui.BuyServiceActivity;
import com.caldario.epaper.modules.me.ui.ChooseSchoolActivity;
import com.caldario.epaper.modules.me.ui.ClassListActivity;
import com.caldario.epaper.modules.me.ui.IssueRespActivity;
import com.caldario.epaper.modules.me.ui.LearnRecordH5Activity;
import com.caldario.epaper.modules.me.ui.LoadingFileActivity;
import com.caldario.epaper.modules.me.ui.ModifyMyPhoneActivity;
import com.caldario.epaper.modules.me.ui.ModifyPasswordActivity;
import com.caldario.epaper.modules.me.ui.MyInfoActivity;
import com.caldario.epaper.modules.me.ui.MyServicesActivity;
import com.caldario.epaper.modules.me.ui.MyWrongQuesActivity;
import com.caldario.epaper.modules.me.ui.OfflineCatalogActivity;
import com.caldario.epaper.modules.me.ui.OnlineServiceActivity;
import com.caldario.epaper.modules.me.ui.RegistRecodActivity;
import com.caldario.epaper.modules.me.ui.RegistrationActivity;
import com.caldario.epaper.modules.me.ui.ResetPasswordActivity;
import com.caldario.epaper.modules.me.ui.ServicesActivity;
import com.caldario.epaper.modules.me.ui.SettingActivity;
import com.caldario.epaper.modules.me.ui.StudyRecordActivity;
import com.caldario.epaper.modules.me.ui.UpdateUserNameActivity;
import com.caldario.epaper.modules.me.ui.WipeCacheActivity;
import com.caldario.epaper.modules.me.ui.clazz.ChangeClassActivity;
import com.caldario.epaper.modules.me.ui.clazz.ClassDetailActivity;
import com.caldario.epaper.modules.me.ui.clazz.ClassMemberActivity;
import com.caldario.epaper.modules.onlineanswer.OnlineAnswerCordovaActivity;
import com.caldario.epaper.modules.onlineanswer.OnlineAnswerResultActivity;
import com.caldario.epaper.ui.NewLoginActivity;
import com.caldario.epaper.ui.SplashActivity;
import com.caldario.epaper.util.ZipPackageUtils;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.mobilelib.callback.RequestCallback;
import com.caldario.mobilelib.utils.ImageHelper;
import com.caldario.mobilepay.bean.PayDetail;
import com.caldario.mobilepay.ui.EMainActivity;

import java.util.ArrayList;

/**
 * Extends ImageHelper so its static buildIntent can be called without qualification.
 */
public class MeNavigator extends ImageHelper {

    /**
     * The result returns to context with requestCode. type goes under INTENT_FLAG_TYPE, the key
     * goToChangeClassWithObj also uses for the same screen.
     */
    public static void goToChangeClass(int goBackId, Activity context, int type,
            int requestCode) {
        Intent intent = buildIntent(goBackId, context, ChangeClassActivity.class);
        intent.putExtra("INTENT_FLAG_TYPE", type);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Same pattern as goToChangeClass, aimed at ChooseSchoolActivity.
     */
    public static void goToChooseSchool(int goBackId, Activity context, int type, int requestCode) {
        Intent intent = buildIntent(goBackId, context, ChooseSchoolActivity.class);
        intent.putExtra("INTENT_FLAG_TYPE", type);
        context.startActivityForResult(intent, requestCode);
    }


    public static void goToIssueResponse(int goBackId, Activity context) {
        context.startActivity(buildIntent(goBackId, context, IssueRespActivity.class));
    }


    public static void goToServices(int goBackId, Activity context, int requestCode) {
        context.startActivityForResult(buildIntent(goBackId, context, ServicesActivity.class), requestCode);
    }

    public static void goToMyServices(int goBackId, Activity context, int requestCode) {
        context.startActivityForResult(buildIntent(goBackId, context, MyServicesActivity.class), requestCode);
    }

    public static void goToLoadingFile(Activity context, int goBackId) {
        context.startActivity(buildIntent(goBackId, context, LoadingFileActivity.class));
    }

    /**
     * categroyId goes under INTENT_FLAG_STR, the key other methods use for account, phone and
     * school strings. The list and serviceId have their own keys, and no result is expected.
     */
    public static void goToOfflineCatalog(Activity context,
            ArrayList<DownLoadInfo> downloadInfos, String categroyId, int goBackId, int serviceId) {
        Intent intent = buildIntent(goBackId, context, OfflineCatalogActivity.class);
        intent.putExtra("INTENT_FLAG_OBJ_LIST", downloadInfos);
        intent.putExtra("INTENT_FLAG_STR", categroyId);
        intent.putExtra("INTENT_FLAG_SERVICE_ID", serviceId);
        context.startActivity(intent);
    }


    public static void goToStudyRecord(int type, Activity context,
            int goBackId, int requestCode) {
        Intent intent = buildIntent(goBackId, context, StudyRecordActivity.class);
        intent.putExtra("INTENT_FLAG_TYPE", type);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Adds url and title under INTENT_FLAG_URL and INTENT_FLAG_TITLE next to type, and the result
     * comes back with requestCode.
     */
    public static void goToLearnRecordH5(int type, Activity context, int goBackId, int requestCode, String url, String title) {
        Intent intent = buildIntent(goBackId, context, LearnRecordH5Activity.class);
        intent.putExtra("INTENT_FLAG_TYPE", type);
        intent.putExtra("INTENT_FLAG_URL", url);
        intent.putExtra("INTENT_FLAG_TITLE", title);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * The request code is fixed at 1016, so the caller's onActivityResult must match 1016 rather
     * than a code of its own choosing.
     */
    public static void goToRanking(int goBackId, Activity context, String contentId, String title) {
        Intent intent = buildIntent(goBackId, context, RankingActivity.class);
        intent.putExtra("INTENT_FLAG_CONTENTID", contentId);
        intent.putExtra("INTENT_FLAG_TITLE", title);
        context.startActivityForResult(intent, 1016);
    }

    /**
     * Launched without result. The download-info and position keys match those in
     * startOnlineAnswer, but here INTENT_FLAG_OBJ holds the Module rather than a ModuleContent.
     */
    public static void goToTimeNews(int goBackId, Activity context, DownLoadInfo downLoadInfo, Module module, int position) {
        Intent intent = buildIntent(goBackId, context, TimeNewsActivity.class);
        intent.putExtra("INTENT_FLAG_OBJ", module);
        intent.putExtra("INTENT_FLAG_DOWNLOAD_INFO", downLoadInfo);
        intent.putExtra("INTENT_FLAG_POSITION", position);

        context.startActivity(intent);
    }


    /**
     * source is an int under its own key, separate from the INTENT_FLAG_TYPE key used by other
     * screens.
     */
    public static void goToSetting(Activity activity, int goBackId, int requestCode, int source) {
        Intent intent = buildIntent(goBackId, activity, SettingActivity.class);
        intent.putExtra("INTENT_FLAG_SETTING_JUMP_SOURCE", source);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void goToWipeCache(Activity context, int goBackId, int requestCode) {
        context.startActivityForResult(buildIntent(goBackId, context, WipeCacheActivity.class), requestCode);
    }

    /**
     * Uses 0 as the go-back id instead of taking one from the caller, and starts without result,
     * unlike goToLoginWithCredentials.
     */
    public static void goToLogin(Activity fromActivity) {
        Intent intent = buildIntent(0, fromActivity, NewLoginActivity.class);
        fromActivity.startActivity(intent);
    }

    /**
     * Also uses go-back id 0. The only extra is the boolean ACTION_KEY_RELOGIN, set to true.
     */
    public static void goToReloginSplash(Activity fromActivity) {
        int goBackId = 0;
        Intent intent = buildIntent(goBackId, fromActivity, SplashActivity.class);
        intent.putExtra("ACTION_KEY_RELOGIN", true);
        fromActivity.startActivity(intent);
    }

    /**
     * The back id is fixed to R.string.go_back rather than taken from the caller.
     */
    public static void goToAbout(Activity context) {
        context.startActivity(
                buildIntent(R.string.go_back, context, AboutActivity.class));
    }

    /**
     * Uses INTENT_STRING_URL and INTENT_STRING_TITLE, not the INTENT_FLAG_URL and
     * INTENT_FLAG_TITLE keys of goToLearnRecordH5, so the two screens' keys are not
     * interchangeable.
     */
    public static void goToOnlineService(Activity activity, int goBackId, String url, String title) {
        Intent intent = buildIntent(goBackId, activity, OnlineServiceActivity.class);
        intent.putExtra("INTENT_STRING_URL", url);
        intent.putExtra("INTENT_STRING_TITLE", title);
        activity.startActivity(intent);
    }

    /**
     * Account, password and type are placed in the Intent under INTENT_FLAG_STR, INTENT_FLAG_PSW
     * and INTENT_FLAG_TYPE.
     */
    public static void goToLoginWithCredentials(Activity fromActivity, int goBackId, String account, String password, int type) {
        Intent intent = buildIntent(goBackId, fromActivity, NewLoginActivity.class);
        intent.putExtra("INTENT_FLAG_STR", account);
        intent.putExtra("INTENT_FLAG_PSW", password);
        intent.putExtra("INTENT_FLAG_TYPE", type);
        // NewLoginActivity.defaultLoginType serves as the request code, so the caller must match
        // its result against that constant.
        fromActivity.startActivityForResult(intent, NewLoginActivity.defaultLoginType);
    }

    public static void goToMyInfo(Activity context, int goBackId, int requestCode) {
        context.startActivityForResult(buildIntent(goBackId, context, MyInfoActivity.class), requestCode);
    }

    public static void goToModifyPhone(Activity context, int goBackId, String text) {
        Intent intent = buildIntent(goBackId, context, ModifyMyPhoneActivity.class);
        intent.putExtra("INTENT_FLAG_STR", text);
        context.startActivity(intent);
    }

    /**
     * accountId goes under INTENT_FLAG_STR and smsKey under INTENT_FLAG_SMS, and the screen starts
     * without result.
     */
    public static void goToResetPassword(Activity context, int goBackId, String accountId, String smsKey) {
        Intent intent = buildIntent(goBackId, context, ResetPasswordActivity.class);
        intent.putExtra("INTENT_FLAG_STR", accountId);
        intent.putExtra("INTENT_FLAG_SMS", smsKey);
        context.startActivity(intent);
    }

    public static void goToClassList(Activity context, int goBackId, int type,
            int requestCode, String bindSchoolId, Clazz currentClass) {
        Intent intent = buildIntent(goBackId, context, ClassListActivity.class);
        // currentClass and bindSchoolId are added only when non-null, so hasExtra on the receiver
        // shows whether each was given. type is always added.
        if (null != currentClass) {
            intent.putExtra("INTENT_FLAG_OBJ", currentClass);
        }
        intent.putExtra("INTENT_FLAG_TYPE", type);
        if (null != bindSchoolId) {
            intent.putExtra("INTENT_FLAG_STR", bindSchoolId);
        }
        context.startActivityForResult(intent, requestCode);
    }

    public static void goToClassDetail(Activity context, int goBackId,
            Clazz currentClass, int requestCode) {
        Intent intent = buildIntent(goBackId, context, ClassDetailActivity.class);
        // currentClass is put even when it is null, unlike in goToClassList.
        intent.putExtra("INTENT_FLAG_OBJ", currentClass);
        context.startActivityForResult(intent, requestCode);
    }

    public static void goToClassMembers(Activity context, int goBackId,
            Clazz currentClass) {
        Intent intent = buildIntent(goBackId, context, ClassMemberActivity.class);
        intent.putExtra("INTENT_FLAG_OBJ", currentClass);
        context.startActivity(intent);
    }

    public static void goToChangeClassWithObj(Activity context, int goBackId,
            int type, int requestCode, Clazz currentClass) {
        // Same screen and type key as goToChangeClass, with the current class added under
        // INTENT_FLAG_OBJ.
        Intent intent = buildIntent(goBackId, context, ChangeClassActivity.class);
        intent.putExtra("INTENT_FLAG_OBJ", currentClass);
        intent.putExtra("INTENT_FLAG_TYPE", type);
        context.startActivityForResult(intent, requestCode);
    }

    public static void goToWrongQuestions(Activity context, int goBackId,
            Answer answer) {
        // answer goes under INTENT_FLAG_OBJ, the key that carries a Clazz or ModuleContent in
        // other methods, so this receiver must read it as an Answer.
        Intent intent = buildIntent(goBackId, context, MyWrongQuesActivity.class);
        intent.putExtra("INTENT_FLAG_OBJ", answer);
        context.startActivity(intent);
    }

    public static void goToUpdateUserName(Activity context, int goBackId,
            int requestCode) {
        context.startActivityForResult(buildIntent(goBackId, context, UpdateUserNameActivity.class),
                requestCode);
    }

    public static void goToModifyPassword(int goBackId, Activity context) {
        context.startActivity(buildIntent(goBackId, context, ModifyPasswordActivity.class));
    }

    /**
     * serviceId and sid are int extras under INTENT_FLAG_ID and INTENT_FLAG_SIGN, and the result
     * comes back with requestCode.
     */
    public static void goToBuyService(Activity context, int goBackId, int serviceId, int sid, int requestCode) {
        Intent intent = buildIntent(goBackId, context, BuyServiceActivity.class);
        intent.putExtra("INTENT_FLAG_ID", serviceId);
        intent.putExtra("INTENT_FLAG_SIGN", sid);
        context.startActivityForResult(intent, requestCode);
    }

    public static void goToBindPhoneDetail(int goBackId, Activity context, String phoneNumber, int type) {
        // Does nothing when context is already finishing, so no screen is started from an activity
        // that is going away.
        if (!context.isFinishing()) {
            Intent intent = buildIntent(goBackId, context, BindPhoneDetailActivity.class);
            intent.putExtra("INTENT_FLAG_STR", phoneNumber);
            // type is an int under INTENT_FLAG_ID, while goToBindPhone puts a String there, so
            // BindPhoneDetailActivity must read it as an int.
            intent.putExtra("INTENT_FLAG_ID", type);
            context.startActivity(intent);
        }
    }

    /**
     * Builds a plain ACTION_DIAL Intent instead of using buildIntent, so goBackId is added by hand
     * under GO_BACK_ID, together with INTENT_FLAG_SOURCE.
     */
    public static void dialPhone(int goBackId, Activity context, String phoneNumber) {
        if (!context.isFinishing()) {
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.putExtra("INTENT_FLAG_SOURCE", true);
            intent.putExtra("GO_BACK_ID", goBackId);
            // The tel: URI makes the dialer show phoneNumber. ACTION_DIAL leaves placing the call
            // to the user and does not place it itself.
            intent.setData(Uri.parse("tel:" + phoneNumber));
            context.startActivity(intent);
        }
    }

    /**
     * mode is stored under INTENT_FLAG_ID as a String, and the name under INTENT_FLAG_STR.
     */
    public static void goToBindPhone(int goBackId, Activity context, String name, String mode) {
        if (!context.isFinishing()) {
            Intent intent = buildIntent(goBackId, context, BindPhoneActivity.class);
            intent.putExtra("INTENT_FLAG_STR", name);
            intent.putExtra("INTENT_FLAG_ID", mode);
            context.startActivity(intent);
        }
    }

    public static void goToBindPhoneForResult(int goBackId, Activity context, String name, String mode, int type, int requestCode) {
        // Same extras as goToBindPhone, plus type under INTENT_FLAG_TYPE, with a result returned
        // under requestCode. The launch is also skipped when context is finishing.
        if (!context.isFinishing()) {
            Intent intent = buildIntent(goBackId, context, BindPhoneActivity.class);
            intent.putExtra("INTENT_FLAG_STR", name);
            intent.putExtra("INTENT_FLAG_ID", mode);
            intent.putExtra("INTENT_FLAG_TYPE", type);
            context.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * RegistrationActivity here and RegistRecodActivity below each get only type under
     * INTENT_FLAG_TYPE, with no result.
     */
    public static void goToRegistration(int goBackId, int type, Activity context) {
        Intent intent = buildIntent(goBackId, context, RegistrationActivity.class);
        intent.putExtra("INTENT_FLAG_TYPE", type);
        context.startActivity(intent);
    }

    public static void goToRegistRecord(int goBackId, int type, Activity context) {
        Intent intent = buildIntent(goBackId, context, RegistRecodActivity.class);
        intent.putExtra("INTENT_FLAG_TYPE", type);
        context.startActivity(intent);
    }

    /**
     * order goes under PAY_DETAIL for EMainActivity, and the payment result comes back with
     * requestCode.
     */
    public static void goToPay(int goBackId, PayDetail order, Activity context, int requestCode) {
        Intent intent = buildIntent(goBackId, context, EMainActivity.class);
        intent.putExtra("PAY_DETAIL", order);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * All parameters are final so the anonymous callback below can still read them after
     * initLocalPackages returns.
     */
    public static void startOnlineAnswer(final Activity context,
            final ModuleContent content, final Module module,
            final DownLoadInfo downLoadInfo, final int itemPosition,
            final int fromSourceType, final String doWorkId, final int serviceId, final int requestCode) {
        // Local answer packages must be ready before the answer page opens
        ZipPackageUtils.initLocalPackages(context, new RequestCallback() {
            @Override
            public void success(Object result) {
                // RequestCallback's own success runs first, before the Intent is built.
                super.success(result);
                // Qualified with ImageHelper and given go-back id 0, since this method takes no
                // go-back id from the caller.
                Intent intent = ImageHelper.buildIntent(0, context, OnlineAnswerCordovaActivity.class);
                intent.putExtra("INTENT_FLAG_OBJ", content);
                intent.putExtra("INTENT_FLAG_MODULE", module);
                intent.putExtra("INTENT_FLAG_DOWNLOAD_INFO", downLoadInfo);
                // Source type, service id and work id use the same keys goToExam uses, except that
                // goToExam puts its service value under INTENT_FLAG_SERVICE_ID instead of
                // INTENT_FLAG_ID.
                intent.putExtra("INTENT_FLAG_H5_PAGE_TYPE_SOURCE", fromSourceType);
                intent.putExtra("INTENT_FLAG_ID", serviceId);
                intent.putExtra("INTENT_FLAG_WORK_ID", doWorkId);
                intent.putExtra("INTENT_FLAG_POSITION", itemPosition);
                context.startActivityForResult(intent, requestCode);
            }

            // Both failure callbacks are empty, so if package setup fails no activity starts and
            // no result ever arrives for requestCode.
            @Override
            public void failed(int errorCode, Object result) {
            }

            @Override
            public void failed(Object result) {
            }
        });
    }

    /**
     * pageTypeSource is sent as INTENT_FLAG_TYPE and workTime as INTENT_FLAG_WORK_TIME. answerId is a
     * String under INTENT_FLAG_ID. The result returns under the fixed request code 20.
     */
    public static void goToAnswerResult(Activity context, int pageTypeSource,
            int workTime, ModuleContent content, String doWorkId,
            float tmpWorkScore, float tmpActualScore, boolean isSubjective,
            String answerId) {
        Intent intent = buildIntent(0, context, OnlineAnswerResultActivity.class);
        intent.putExtra("INTENT_FLAG_TYPE", pageTypeSource);
        intent.putExtra("INTENT_FLAG_WORK_TIME", workTime);
        // doWorkId goes under INTENT_FLAG_DO_WORK_ID, not the INTENT_FLAG_WORK_ID key that
        // startOnlineAnswer and goToExam use.
        intent.putExtra("INTENT_FLAG_DO_WORK_ID", doWorkId);
        // Both scores are float extras, so the receiver must read them with getFloatExtra. Reading
        // them as another type yields the default value.
        intent.putExtra("INTENT_FLAG_WORK_SCORE", tmpWorkScore);
        intent.putExtra("INTENT_FLAG_ACTUAL_SCORE", tmpActualScore);
        intent.putExtra("INTENT_FLAG_OBJ", content);
        intent.putExtra("INTENT_FLAG_ID", answerId);
        intent.putExtra("INTENT_FLAG_SUBJECTIVE", isSubjective);
        context.startActivityForResult(intent,
                20);
    }

    /**
     * serviceType goes under the SERVICE_ID key.
     */
    public static void goToExam(Activity context, int pageTypeSource, String workId, int serviceType, WorkContents workContents, int requestCode) {
        // Go-back id is 0. workContents goes under INTENT_FLAG_WORK_CONTENT, and the result
        // returns with the caller's requestCode.
        Intent intent = buildIntent(0, context, ExamActivity.class);
        intent.putExtra("INTENT_FLAG_H5_PAGE_TYPE_SOURCE", pageTypeSource);
        intent.putExtra("INTENT_FLAG_WORK_CONTENT", workContents);
        intent.putExtra("INTENT_FLAG_WORK_ID", workId);
        intent.putExtra("INTENT_FLAG_SERVICE_ID", serviceType);
        context.startActivityForResult(intent, requestCode);
    }



}
