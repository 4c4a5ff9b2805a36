/*
 * Opens a chapter module's screen chosen by its module id. Ids 126 and 123 go straight to the
 * video explanation screen. Every other id first shows a progress spinner and asks the server
 * through EpaperRequests.checkValidity whether the current user may use the book. A valid answer
 * then switches on the module id; an invalid one leads to the purchase screen, and errors show a
 * toast.
 */
package com.caldario.epaper.util;

import android.widget.Toast;

import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.epaper.answer.EpaperRequests;
import com.caldario.epaper.modules.epaper.bean.EpaperInfo;
import com.caldario.epaper.modules.epaper.bean.Module;
import com.caldario.epaper.modules.epaper.bean.ModuleContent;
import com.caldario.epaper.modules.epaper.util.IntentLauncher;
import com.caldario.epaper.modules.me.bean.CheckValidBean;
import com.caldario.epaper.modules.me.navigation.MeNavigator;
import com.caldario.epaper.modules.viedoexplantion.navigation.VideoExplainNavigator;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.epaper.widget.ReadChooseDialog;
import com.caldario.libs.widget.CWToast;
import com.caldario.mobilelib.callback.RequestCallback;
import com.caldario.mobilelib.ui.BaseActivity;

import java.io.File;
import java.util.List;

public class ModuleLauncher {
    /**
     * 根据不同的模块id开启对应的模块
     *
     * @param activity
     * @param downLoadInfo
     * @param module
     * @param epaperInfo
     * @param resource     对应的moduleContent
     * @param requestCode  模块对应的请求码
     * @param chapterName  模块名字
     * @param serverList   默认的服务器组
     * @param positon      模块索引
     * @function 区分各个模块, 然后跳转到对应的Activity
     */
    public static void openModuleByType(final BaseActivity activity,
                                        final DownLoadInfo downLoadInfo,
                                        final Module module,
                                        final EpaperInfo epaperInfo,
                                        final ModuleContent resource,
                                        final int requestCode,
                                        final String chapterName,
                                        final List<EpaperInfo.Server> serverList,
                                        final int positon
    ) {
        // module, its module info and resource must be non-null; this dereferences all three
        // before any check.
        final int moduleId = module.getModuleInfo().getModuleId();//当前的模块id
        final String resourceType = resource.getResourceType();
        // These two ids skip the validity request, so they open without waiting on the server.
        if (moduleId == 126 || moduleId == 123) {
            VideoExplainNavigator.openVideoExplanation(R.string.go_back, activity, downLoadInfo, module, positon, null,
                    resource.getResourceName(), requestCode, serverList, epaperInfo, null);
            return;
        }

        //在点击资源模块的时候做校验
        activity.showCricleProgress();
        // The user id is made a String by concatenation with "". The spinner shown just above is
        // hidden in success for a non-null response and in both failure overloads.
        EpaperRequests.checkValidity("" + EApplication.userId, "", downLoadInfo.getBookId(), null, null, new RequestCallback() {//用某个用户去查询该书籍允不允许做
            @Override
            public void success(Object response) {
                if (response != null) {
                    activity.hideCricleProgress();
                    CheckValidBean beanResult = (CheckValidBean) response;
                    // Only isValid equal to 1 opens the module; 0 or any other value leads to the
                    // purchase screen.
                    if (beanResult != null && beanResult.isValid == 1) { //可以打开该书籍
                        switch (moduleId) {
                            case 5:
                                // Module 5 opens only if its resource file exists under the
                                // storage root; otherwise it shows the offline_answer toast.
                                // Module 30 opens the same activity without this file check.
                                String resourcePath = FilePaths.getStorageDir(resource.getResourceFile());
                                File resourceFile = new File(resourcePath);
                                if (resourceFile.exists()) {
                                    IntentLauncher.startTheHearingActivity(R.string.go_back, activity, downLoadInfo, module, positon);
                                } else {
                                    CWToast ts = CWToast.makeText(activity,
                                            R.string.offline_answer, Toast.LENGTH_LONG, true);
                                    ts.setToastType(2);
                                    ts.show();
                                }
                                break;

                            case 7:
                                MeNavigator.goToTimeNews(R.string.go_back, activity, downLoadInfo, module, positon);
                                break;

                            case 10:
                                // When storage is low, the dialog is shown and returning here also
                                // skips the super.success call at the end of this method; module
                                // 15 does the same.
                                if (DialogHelper.isStorageLow(downLoadInfo)) {
                                    DialogHelper.showSdFullDialog(activity);
                                    return;
                                } else {
                                    ReadChooseDialog dialog = new ReadChooseDialog(activity, "0", downLoadInfo, module,
                                            positon, resourceType, -1, requestCode);
                                    dialog.show();
                                }
                                break;

                            case 15:
                                if (DialogHelper.isStorageLow(downLoadInfo)) {
                                    DialogHelper.showSdFullDialog(activity);
                                    return;
                                } else {
                                    IntentLauncher.startNewListenSpeakActivity(R.string.go_back, activity, "0", downLoadInfo, module, positon, null, chapterName, "", 1, -1, requestCode, null, 0);
                                }
                                break;

                            case 30:
                                IntentLauncher.startTheHearingActivity(R.string.go_back, activity, downLoadInfo, module, positon);
                                break;

                            case 124:
                                MeNavigator.startOnlineAnswer(activity, resource, module, downLoadInfo, positon, 2, "", 0, 23);
                                break;

                            // Ids this switch does not handle get the same offline_answer toast as
                            // a missing module 5 file.
                            default:
                                CWToast ts = CWToast.makeText(activity,
                                        R.string.offline_answer, Toast.LENGTH_LONG, true);
                                ts.setToastType(2);
                                ts.show();
                                break;
                        }
                    } else {//不能使用该书籍
                        // The requestCode is passed on, so the purchase screen's result comes back
                        // to the calling activity.
                        MeNavigator.goToBuyService(activity, R.string.go_back, requestCode, -1, 104);
                    }
                }
                // Runs after every non-null branch except the low-storage returns, and also for a
                // null response.
                super.success(response);
            }

            @Override
            public void failed(int errorCode, Object errorMsg) {
                // Both failed overloads behave the same: the message is shown only when non-null,
                // and the spinner is hidden either way.
                if (errorMsg != null) {
                    CWToast ts = CWToast.makeText(activity, errorMsg.toString(), Toast.LENGTH_LONG);
                    ts.show();
                }
                activity.hideCricleProgress();
            }

            @Override
            public void failed(Object errorMsg) {
                if (errorMsg != null) {
                    CWToast ts = CWToast.makeText(activity, errorMsg.toString(), Toast.LENGTH_LONG);
                    ts.show();
                }
                activity.hideCricleProgress();
            }
        });
    }
}
