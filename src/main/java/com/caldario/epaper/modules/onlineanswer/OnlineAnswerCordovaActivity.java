/*
 * Hosts an answer-sheet page in a Cordova web view and turns the page's plugin calls into native
 * actions. The calls arrive as SubmitEvent messages on the event bus, and the actions load the
 * paper file, store and restore in-progress answers, take photos, play videos and submit. init
 * saves a per-session UUID under a key built from the work, reuses it when the same work is
 * reopened, and clearRecord erases it once a submission ends. Photos upload through OssUploader,
 * and photoCallback fills in each bean's photoUrl. submitAnswer re-posts itself every two seconds
 * through submitHandler until every bean has a URL. A one-second timer counts the seconds that are
 * sent as the work duration.
 */
package com.caldario.epaper.modules.onlineanswer;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.caldario.ciwongwrite.JournalActivity;
import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.cordva.SubmitEvent;
import com.caldario.epaper.modules.epaper.answer.AnswerManager;
import com.caldario.epaper.modules.epaper.answer.EpaperRequests;
import com.caldario.epaper.modules.epaper.bean.Answer;
import com.caldario.epaper.modules.epaper.bean.H5AnswersResponse;
import com.caldario.epaper.modules.epaper.bean.Module;
import com.caldario.epaper.modules.epaper.bean.ModuleContent;
import com.caldario.epaper.modules.epaper.bean.ModuleInfo;
import com.caldario.epaper.modules.epaper.util.UserShareKeys;
import com.caldario.epaper.modules.me.bean.Clazz;
import com.caldario.epaper.modules.me.navigation.MeNavigator;
import com.caldario.epaper.modules.viedoexplantion.navigation.VideoExplainNavigator;
import com.caldario.epaper.ui.NewLoginActivity;
import com.caldario.epaper.util.AuthErrorCallback;
import com.caldario.epaper.util.DialogHelper;
import com.caldario.epaper.util.FileHelper;
import com.caldario.epaper.util.FilePaths;
import com.caldario.epaper.util.OssUploader;
import com.caldario.epaper.util.SerializableCache;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.eventbus.EventBus;
import com.caldario.libs.utils.CWLog;
import com.caldario.libs.utils.CWSys;
import com.caldario.libs.utils.NetworkUtils;
import com.caldario.mobilelib.callback.GoBackListener;
import com.caldario.mobilelib.callback.RequestCallback;
import com.caldario.mobilelib.bean.UserInfoBase;
import com.caldario.mobilelib.ui.BaseActivity;
import com.caldario.mobilelib.utils.AppContextInitializer;
import com.caldario.mobilelib.widget.AlertDialogBuilder;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineAnswerCordovaActivity extends BaseActivity implements View.OnClickListener, SystemWebViewClient.LoadCallback {

    /**
     * The camera writes each capture to this one temporary file. A request-code-3 result
     * compresses it into picturePath.
     */
    private static final String tempPhotoPath = FilePaths.getTempDir() + File.separator + "temp.jpg";
    /**
     * Target path of the photo currently being taken. It is set before the camera or
     * JournalActivity is launched and read in onActivityResult, so only one photo request is
     * tracked at a time.
     */
    private String picturePath;

    protected SystemWebView webView;
    protected CordovaWebView cordovaWebView;
    LinearLayout submittingLayout;
    RelativeLayout submitFailLayout;
    Button submitAgainButton;
    /**
     * Cordova callback id of the latest photo request or pending submission. loadAnswer restores
     * it from shared storage, and the retry button submits with it.
     */
    private String callbackId;
    /**
     * The last answer JSON passed to submitAnswer, or the one restored by loadAnswer. The retry
     * button resubmits it.
     */
    private String answerJson;

    private int contentId;
    private String resourcePath;
    private ModuleContent moduleContent;
    private String referenceJson;
    private DownLoadInfo downloadInfo;
    /** 前置条件是点进要做的子单元 */
    private Module module;
    /** 子单元模块的序号 */
    private int position;
    /** 数据来源，默认值-1代表未初始化 */
    private int h5PageTypeSource = -1;
    /**
     * init overwrites this with the intent extra, which is null when the extra is absent.
     * buildAnswer turns an empty or null value back into "0".
     */
    private String workId = "0";
    private Gson gson = new Gson();
    private boolean submitting = false;
    /**
     * Session id placed in the online-answer record key, so saved progress is only visible to a
     * session with the same id. init replaces it with a saved id when one exists.
     */
    protected String uuid = UUID.randomUUID().toString();
    private boolean hasNoCorrect = false;
    /**
     * True while the submitting or failure view is shown. It is passed to the exit dialog so
     * leaving can account for an unfinished submission.
     */
    private boolean hasPendingAnswer = false;
    private UserInfoBase userInfo;
    private Answer answer;
    /**
     * Cleared in onPause and finish and set again in onStart and onResume. After a successful
     * submit, the result page opens only while this is true.
     */
    private boolean isActive = true;
    private String classId;

    public String pageUrl = "";
    @Override
    protected void onStart() {
        isActive = true;
        super.onStart();
    }

    @Override
    protected int setView() {
        return R.layout.activity_online_answer_cordova;
    }

    @Override
    protected void findViews() {
        submittingLayout = (LinearLayout) findViewById(R.id.ll_submiting);
        webView = (SystemWebView) findViewById(R.id.system_webview);
        webView.getSettings().setBuiltInZoomControls(false);
        submitAgainButton = (Button) findViewById(R.id.btn_submit_again);
        submitFailLayout = (RelativeLayout) findViewById(R.id.rel_submit_fail);
    }

    @Override
    protected void init() {
        Intent intent = getIntent();

        TAG = "retryscore2";
        // Cordova wiring: the engine wraps the layout's SystemWebView, and plugins and preferences
        // come from the parsed config. cordovaInterface, declared at the bottom, receives plugin
        // messages. This must happen before loadData calls loadUrl.
        SystemWebViewEngine webViewEngine = new SystemWebViewEngine(webView);
        cordovaWebView = new CordovaWebViewImpl(webViewEngine);
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(this);
        cordovaWebView.init(cordovaInterface, parser.getPluginEntries(), parser.getPreferences());
        // The page's title becomes the native title text, and the back bar is shown again each
        // time a title arrives.
        SystemWebChromeClient webChromeClient = new SystemWebChromeClient(webViewEngine){
            @Override
            public void onReceivedTitle(WebView view, String title) {
                setTitleText(title);
                showBackBar();
            }
        };

        webView.setWebChromeClient(webChromeClient);
        webView.getSettings().setDomStorageEnabled(true);

        // From API 21 onward, a secure page may not load insecure sub-resources.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // Starts the elapsed-seconds counter. It keeps running while the activity is paused and is
        // stopped only in onDestroy.
        handler.postDelayed(timerTask, 1000);

        // These extras identify the work. downloadInfo, module, position and workId make up the
        // UUID key built just below, so they must be read first.
        downloadInfo = (DownLoadInfo) intent.getSerializableExtra("INTENT_FLAG_DOWNLOAD_INFO");
        moduleContent = (ModuleContent) intent.getSerializableExtra("INTENT_FLAG_OBJ");
        contentId = intent.getIntExtra("INTENT_FLAG_ID", 0);
        h5PageTypeSource = intent.getIntExtra("INTENT_FLAG_H5_PAGE_TYPE_SOURCE", -1);
        workId = intent.getStringExtra("INTENT_FLAG_WORK_ID");
        module = (Module) getIntent().getSerializableExtra("INTENT_FLAG_MODULE");
        position = intent.getIntExtra("INTENT_FLAG_POSITION", 0);
        setValideSource(false);
        // photoCallback gets upload results for every photo from here on. onDestroy removes it.
        OssUploader.getInstance().addListener(photoCallback);
        // Reuse the UUID of an earlier unfinished session on the same work. Otherwise store the
        // new one so a later reopen finds it.
        String saveUUid = CWSys.getSharedString(UserShareKeys.getDoWorkUuidKey(downloadInfo, module, position, workId, 0), null);
        if (null != saveUUid) {
            uuid = saveUUid;
            Log.d(TAG, "######null != saveUUid######" + uuid);
        } else {
            CWSys.setSharedString(UserShareKeys.getDoWorkUuidKey(downloadInfo, module, position, workId, 0), uuid);
            Log.d(TAG, "######mUuid######" + uuid);
        }
    }

    @Override
    protected void loadData() {
        showLoadingView();
        // Location of the downloaded paper file that getOnlineExamination reads for the page.
        resourcePath = FilePaths.getStorageDir(moduleContent.getResourceFile());
        if (TextUtils.isEmpty(resourcePath)){
            showToastError("");
        }
        // On large or extra-large screens, the page URL carries an extra client query parameter.
        if(isLargeScreen(this)){
            pageUrl = "file://" + FilePaths.getOnlinePaperDir() + File.separator + "paper.html"+"?client="+"22222";
        }else {
            pageUrl = "file://" + FilePaths.getOnlinePaperDir() + File.separator + "paper.html";
        }
        cordovaWebView.loadUrl(pageUrl);
        showBackBar();
        // Both loaders key their cache entries on getAnswerKey, which needs moduleContent and
        // module from the intent.
        loadAnswer();
        loadPhotoCache();
    }



    /**
     * Restores photos saved under getPhotoKey by an earlier exit. A photo whose file still exists
     * is uploaded again resumably; one whose file is gone is dropped. The survivors join
     * photoBeans, and the cache entry is then set to null so the same photos are not restored
     * twice.
     */
    private void loadPhotoCache() {
        final String answerKey = getPhotoKey();
        SerializableCache.getInstance().loadSerializable(answerKey, new RequestCallback() {
            @Override
            public void failed(int resultStatus, Object result) {
            }

            @Override
            public void failed(Object result) {
            }

            @Override
            public void success(Object result) {
                if (result != null) {
                    List<OnlineAnswerPhotoBean> photoBeans = (List<OnlineAnswerPhotoBean>) result;
                    // Iterates over a copy because the loop removes entries from photoBeans
                    // itself.
                    for (OnlineAnswerPhotoBean bean  : new ArrayList<>(photoBeans)) {
                        File file = new File(bean.photoPath);
                        if (file.exists()) {
                            OssUploader.getInstance().uploadResumable(bean.photoPath,  bean);
                        } else {
                            photoBeans.remove(bean);
                        }
                    }
                    OnlineAnswerCordovaActivity.this.photoBeans.addAll(photoBeans);
                    SerializableCache.getInstance().saveSerializable(getPhotoKey(), null);
                }
                super.success(result);
            }
        });
    }

    @Override
    protected void initEvent() {
        EventBus.getDefault().register(this);
        setGoBackListener(new GoBackListener() {
            @Override
            public void goBack() {
                onBackPressed();
            }
        });
        submitAgainButton.setOnClickListener(this);
    }

    /**
     * Routes each page call by its id, on the main thread because handlers touch views and Cordova
     * callbacks. Ids not listed are ignored, and SetTitle and Submit are deliberately no-ops.
     */
    public void onEventMainThread(SubmitEvent cordovaEvent) {
        String action = cordovaEvent.getId();
        String callbackId = cordovaEvent.getCallbackId();

        if (action.equals("SetTitle") || "Submit".equals(action)) {
            // no action needed
        } else if (action.equals("GetOnlineExamination")) {
            getOnlineExamination(callbackId);
        } else if (action.equals("GetOnlineAnswer")) {
            getOnlineAnswer(callbackId);
        } else if (action.equals("SetOnlineAnswer")) {
            setOnlineAnswer(cordovaEvent.getJson());
        } else if (action.equals("SubmitOnlineAnswer")) {
            String answer = cordovaEvent.getJson();
            Log.d(TAG, "#######SubmitOnlineAnswer########" + answer);
            confirmSubmit(callbackId, answer);
        } else if (action.equals("ExitOnlineAnswer")) {
            exitAnswer(cordovaEvent.getJson());
        } else if (action.equals("GetOnlineKey")) {
            getOnlineKey(callbackId);
        } else if (action.equals("OpenVideo")) {
            openVideo(cordovaEvent);
        } else if (action.equals("TakePhoto")) {
            takePhoto(cordovaEvent);
        } else if (action.equals("TakePhotoForPad")) {
            takePhotoForPad(cordovaEvent);
        }
    }


    /**
     * 回调权限申请结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The result of the camera request (code 1) is not acted on. The page has to ask for the
        // photo again once permission is granted.
        switch (requestCode) {
            case 1:
                break;
        }
    }

    /**
     * Pad variant: JournalActivity is given the target path and started with request code 4. Its
     * result is uploaded from picturePath as-is, without the compression step used for camera
     * photos.
     */
    private void takePhotoForPad(SubmitEvent cordovaEvent) {
        try {
            JSONObject object = new JSONObject(cordovaEvent.getJson());
            String name = object.getString("fileName");
            // A null path means the file name would leave the answer image directory. The request
            // is then dropped without answering the page.
            String path = buildPicturePath(name, ".png");
            if (path == null) {
                return;
            }
            picturePath = path;
            callbackId = cordovaEvent.getCallbackId();
            Intent intent = new Intent(this, JournalActivity.class);
            intent.putExtra("PHOTOPATH", picturePath);
            startActivityForResult(intent, 4);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void takePhoto(SubmitEvent cordovaEvent) {
        try {
            JSONObject object = new JSONObject(cordovaEvent.getJson());
            String name = object.getString("fileName");
            String path = buildPicturePath(name, ".jpg");
            if (path == null) {
                return;
            }
            picturePath = path;
            callbackId = cordovaEvent.getCallbackId();
            // Without camera permission, the request is made with code 1 and the method returns.
            // callbackId is kept, but the page gets no answer.
            if (hasPermission(Manifest.permission.CAMERA)) {
                Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
                getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(tempPhotoPath)));
                getImageByCamera.putExtra("return-data", true);
                startActivityForResult(getImageByCamera, 3);
            } else {
                toastInCenter("没有摄像头权限!");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves the path canonically and accepts it only if it stays under the base directory. For
     * example, the name "../x" resolves to the base's parent and yields null. Adding the trailing
     * separator stops a sibling directory such as OnlineAnswerPicX from matching the prefix.
     * Resolution failures also yield null.
     */
    private static String buildPicturePath(String name, String extension) {
        String baseDir = FilePaths.getAnswerImageDir("OnlineAnswerPic");
        String path = baseDir + File.separator + name + extension;
        try {
            String base = new File(baseDir + File.separator).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            String target = new File(path).getCanonicalPath();
            if (target.startsWith(prefix)) {
                return path;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Runtime permissions exist only from API 23, so earlier systems report granted. Apps
     * targeting 23 or later use Context.checkSelfPermission. Older targets go through
     * PermissionChecker, which also reflects the app-op state.
     */
    public boolean hasPermission(String permission) {
        PackageInfo info = null;
        try {
            info = getPackageManager().getPackageInfo(this.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        int targetSdkVersion = 0;
        targetSdkVersion = info.applicationInfo.targetSdkVersion;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (targetSdkVersion >= Build.VERSION_CODES.M) {
                // targetSdkVersion >= 23, 使用Context#checkSelfPermission(String)
                return (this.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
            } else {
                return (android.support.v4.content.PermissionChecker.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED);
            }
        } else {
            return true;
        }
    }

    /**
     * Reads the video id from "letv" and the button mode from "btn" and starts the player. The
     * Cordova callback id is passed along with them.
     */
    private void openVideo(SubmitEvent cordovaEvent) {
        try {
            JSONObject object = new JSONObject(cordovaEvent.getJson());
            String letvId = object.getString("letv");
            int btn = object.getInt("btn");
            VideoExplainNavigator.playVideo(1012, cordovaEvent.getCallbackId(), R.string.go_back, this, "", letvId,
                    true, btn, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void onEventMainThread(Answer answer) {
        CWLog.i("作业上传进度", answer.getProgress() + "" + answer.submitStatus);
    }

    /**
     * The key is the version, parent version, module, chapter, work id, page source, user id and
     * load state, joined with no separators. For example, "v1","p2",3,"c4","0",-1,7 gives
     * "v1p23c40-17" followed by the load state. With no logged-in user, the user id part is empty.
     */
    public String getAnswerKey() {
        String versionId = moduleContent.getVersionId();
        String packageId = moduleContent.getParentVersionId();
        ModuleInfo moduleInfo = module.getModuleInfo();
        int modelId = moduleInfo.getModuleId();
        String chapterId = moduleInfo.getcId();
        UserInfoBase base = EApplication.getInstance().getUserInfo();
        String uid = "";
        if (base != null) {
            uid += base.getUserId();
        }
        String key = versionId + packageId + modelId + chapterId + workId + h5PageTypeSource + uid + EApplication.loadState;
        return key;
    }

    /**
     * When offline, only a toast is shown and the page gets no callback. A positive remainNum asks
     * for confirmation first; for example, "3" shows "3道题目未完成，确定交卷吗？". JSON or a number that
     * cannot be parsed submits without asking.
     */
    private void confirmSubmit(String callbackId, String answerJson) {
        if (!NetworkUtils.isOnline()) {
            showToastError("网络不可用，请连接网络后重试！");
        } else {
            try {
                H5AnswersResponse h5AnswersResponse = gson.fromJson(answerJson, H5AnswersResponse.class);
                int reMain = Integer.parseInt(h5AnswersResponse.remainNum);
                if (reMain > 0) {
                    showConfirmDialog(this, reMain + "道题目未完成，确定交卷吗？", callbackId, answerJson);
                } else {
                    submitAnswer(callbackId, answerJson);
                }
            } catch (Exception e) {
                submitAnswer(callbackId, answerJson);
            }
        }
    }

    /**
     * The answer and callback id are cached under getAnswerKey before any network work. If the app
     * dies mid-submit, loadAnswer can then offer a retry.
     */
    private void submitAnswer(String callbackId, String answerJson) {
        Log.d(TAG, "#######submitAnswer answerJson#########" + answerJson);
        submitting = true;
        this.answerJson = answerJson;
        SerializableCache.getInstance().saveSerializable(getAnswerKey(), answerJson);
        FilePaths.setSharedString(getAnswerKey(), callbackId);
        showSubmittingView();


        // 图片尚未上传完成时，2秒后重试提交
        for (OnlineAnswerPhotoBean bean : photoBeans) {
            if (TextUtils.isEmpty(bean.photoUrl)) {
                Message msg = new Message();
                Bundle b = new Bundle();// 存放数据
                b.putString("callbackId", callbackId);
                b.putString("answerJson", answerJson);
                msg.setData(b);
                submitHandler .sendMessageDelayed(msg, 2000);
                return;
            }

        }

        Answer tempAnswer = buildAnswer(answerJson);
        // If clearRecord has already removed the session UUID, nothing is sent and the activity
        // closes.
        String saveUUid = CWSys.getSharedString(UserShareKeys.getDoWorkUuidKey(downloadInfo, module, position, workId, 0), null);
        if (null != saveUUid) {
            Log.d(TAG, "#######saveUUid != null##########");

            tempAnswer.setSessionId(saveUUid);
            String json = gson.toJson(tempAnswer);
            Log.d(TAG, "#######最终提交的答案Json#########" + json);

            showSubmittingView();

            EpaperRequests.submitOnlineAnswers(json, 124, tempAnswer.getWorkId(),
                    new AuthErrorCallback(this, "" + EApplication.getInstance().getUserInfo().getUserId()) {

                        @Override
                        public void failed(int resultStatus, Object result) {

                            CWLog.i("" + resultStatus, "" + result);
                            submitting = false;
                            Log.d(TAG, "#######failed errorCode#########" + resultStatus);

                            if (result != null) {
                                Log.d(TAG, "#######failed errorCode#########" + result.toString());
                            }
                            // Status 52 ends the attempt: the page gets no callback, a work-status
                            // broadcast is sent, records are cleared and the activity finishes.
                            // Any other status shows the retry view and returns 0 to the page.
                            if (resultStatus != 52) {
                                showFailView();
                                sendCallbackInt(callbackId, 0);
                            }else{
                                toastInCenter("");
                                sendBroadcast(new Intent(
                                        "BROADCAST_HOME_WORK_STATUS_CHANGE_MSG"));
                                clearRecord();
                                finish();
                            }
                        }

                        @Override
                        public void failed(Object result) {
                            Log.d(TAG, "#######failed #########" + answerJson);
                            submitting = false;
                            CWLog.i("", result.toString());
                            showFailView();
                            sendCallbackInt(callbackId, 0);
                        }

                        // Returns 1 to the page, blanks the cached answer and callback id so
                        // loadAnswer will not offer a retry, and clears the session. If the
                        // activity is inactive, it stays open instead of opening the result page.
                        @Override
                        public void success(Object result) {
                            submitting = false;
                            OnlineAnswerSubMitResultBean bean = (OnlineAnswerSubMitResultBean) result;
                            hasNoCorrect = bean.hasNoCorrect;
                            tempAnswer.actualScore = bean.score;

                            sendCallbackInt(callbackId, 1);
                            Log.d(TAG, "#######success #########");
                            SerializableCache.getInstance().saveSerializable(getAnswerKey(), "");
                            FilePaths.setSharedString(getAnswerKey(), "");
                            clearRecord();
                            if (isActive) {
                                MeNavigator.goToAnswerResult(OnlineAnswerCordovaActivity.this, h5PageTypeSource,
                                        elapsedSeconds, moduleContent, bean.doWorkId, tempAnswer.workScore, bean.score, hasNoCorrect,
                                        contentId + "");
                                finish();
                            }
                            hasPendingAnswer = false;
                        }
                    });

        } else {
            Log.d(TAG, "#######saveUUid == null clearRecord() ##########");
            clearRecord();
            this.finish();
        }
    }

    /**
     * Removing the UUID makes the next open of this work start a new session, so progress stored
     * under the old record key is no longer read.
     */
    private void clearRecord() {
        CWSys.setSharedString(UserShareKeys.getDoWorkUuidKey(downloadInfo, module, position, workId, 0), null);
        SerializableCache.getInstance().saveSerializable(getAnswerKey(), "");
        FilePaths.setSharedString(getAnswerKey(), null);
    }

    /**
     * A cached answer together with a non-empty callback id means an earlier submission did not
     * finish, so the failure view with its retry button is shown. Success and clearRecord blank
     * these values, which stops a later start from triggering the retry view.
     */
    private void loadAnswer() {
        SerializableCache.getInstance().loadSerializable(getAnswerKey(), new RequestCallback() {
            @Override
            public void failed(int resultStatus, Object result) {
            }

            @Override
            public void failed(Object result) {
            }

            @Override
            public void success(Object result) {
                if (result != null) {
                    answerJson = String.valueOf(result);
                    Log.d(TAG, "#######this.answerJson answer###########" + answerJson);
                    callbackId = FilePaths.getSharedString(getAnswerKey());
                    if (!TextUtils.isEmpty(answerJson) && !TextUtils.isEmpty(callbackId)) {
                        showFailView();
                    }
                }
            }
        });
    }

    /**
     * Fields are filled only when moduleContent, the user and answerJson are all non-null.
     * Otherwise the Answer carries only contentId and an empty package URL. The answers come from
     * the "answers" key, or "[]" if that fails.
     */
    private Answer buildAnswer(String answerJson) {
        answer = new Answer();
        answer.setContentId(contentId);
        answer.setDoWorkPackageUrl("");

        // 拿到班级id
        EApplication baseApplication = (EApplication) getBaseApplication();
        Clazz clazz = baseApplication.getDefaultClazz();
        userInfo = baseApplication.getUserInfo();

        if (moduleContent != null && userInfo != null) {
            if (answerJson != null) {
                if (TextUtils.isEmpty(workId)) {
                    workId = "0";
                }
                answer.setWorkId(workId);
                // Duration in seconds, counted by timerTask since init.
                answer.setWorkLong(elapsedSeconds);
                if (clazz == null) {
                    classId = "0";
                } else {
                    classId = clazz.getClassId() + "";
                }
                answer.setClassId(classId);
                answer.setUserName(userInfo.getRealName());
                try {
                    JSONObject object = new JSONObject(answerJson);
                    answer.setWorkAnswers(object.getString("answers"));
                } catch (Exception e) {
                    answer.setWorkAnswers("[]");
                }
                try {
                    // referenceJson is set only after getOnlineExamination succeeds. Before that,
                    // parsing fails and the total score stays unset.
                    JSONObject refence = new JSONObject(referenceJson);
                    String ref_score = refence.getString("ref_score");
                    answer.setWorkScore(Float.parseFloat(ref_score));

                } catch (Exception e) {
                    // 试卷未读到或没有总分: 答案照交, 不带总分
                }
                answer.setJsonVersion("1.0");
                answer.setUserAnswer("userAnswer.json");
                answer.setCreateTime(System.currentTimeMillis());
                answer.setBrandId(EApplication.loadState);
                if (moduleContent != null) {
                    int modelId = module.getModuleInfo().getModuleId();// 模块id

                    answer.setResourceName(moduleContent.getResourceName());
                    answer.setVersionId(moduleContent.getVersionId());
                    answer.setParentVersionId(moduleContent.getParentVersionId());
                    answer.setModuleId(modelId);
                    answer.setResourceType(moduleContent.getResourceType());
                }
                if (downloadInfo != null) {
                    answer.setPackageId(downloadInfo.getBookId());
                    answer.setcId(downloadInfo.getChapterId());

                }
            }

        }
        return answer;
    }

    private void setOnlineAnswer(String answer) {

        Log.d(TAG, "#######setOnlineAnswer answer###########" + answer);
        // Saved under a key that includes uuid. getOnlineAnswer reads the same key, so the page
        // only gets back progress from the current session.
        SerializableCache.getInstance().saveSerializable(UserShareKeys.getOnlineAnswerRecordKey(downloadInfo, module, position, workId, uuid), answer);
    }

    /**
     * The page always gets an answer: the stored string, or an empty string on failure or when
     * nothing is stored.
     */
    private void getOnlineAnswer(final String callbackId) {
        Log.d(TAG, "#######getOnlineAnswer #########" + callbackId);
        SerializableCache.getInstance().loadSerializable(UserShareKeys.getOnlineAnswerRecordKey(downloadInfo, module, position, workId, uuid),
                new RequestCallback() {
                    @Override
                    public void failed(int resultStatus, Object result) {
                        sendCallbackString(callbackId, "");
                    }

                    @Override
                    public void failed(Object result) {
                        sendCallbackString(callbackId, "");
                    }

                    @Override
                    public void success(Object result) {
                        if (result == null) {
                            sendCallbackString(callbackId, "");
                            return;
                        }
                        String answer = result.toString();
                        Log.d(TAG, "#######getOnlineAnswer onlineAnswer#########" + answer);
                        sendCallbackString(callbackId, result.toString());
                    }
                });
    }

    /**
     * Gives the page the same key used to cache the pending submission.
     */
    private void getOnlineKey(final String callbackId) {
        sendCallbackString(callbackId, getAnswerKey());
    }

    @Override
    public void onLoadOver() {
        hideTitleBar();
    }

    @Override
    public void onBackFinish() {
    }

    /**
     * Asks the page for its current answers with local.getAnswer() and opens the exit dialog from
     * the reply. The default back behaviour is never called, so back does not close the activity
     * directly. If evaluateJavascript is missing, the error is swallowed and back does nothing.
     */
    @Override
    public void onBackPressed() {
        try {
            webView.evaluateJavascript("local.getAnswer()"/* js方法调用 */, new ValueCallback() {
                public void onReceiveValue(Object value) {
                    handleAnswer((String) value);
                }

                public void handleAnswer(String answerJson) {
                    // js回调方法
                    CWLog.i("从JS获取的答案：", answerJson);
                    exitAnswer(answerJson);
                }
            });
        } catch (NoSuchMethodError e) {
        }
    }

    /**
     * Cancels outstanding requests tagged with workId. The exit dialog then gets the answers, the
     * record key, the photo key and the photo list.
     */
    private void exitAnswer(String answerJson) {
        String key = UserShareKeys.getOnlineAnswerRecordKey(downloadInfo, module, position, workId, uuid);
        String photoKey = getPhotoKey();

        Log.d(TAG, "##########exitOnlineAnswer answerJson#########" + answerJson);
        Log.d(TAG, "#####BaseRequestUtil.getInstance().cancelAll#####" + workId);
        AppContextInitializer.getInstance().cancelRequests(workId);
        DialogHelper.showExitWorkDialog(OnlineAnswerCordovaActivity.this, answerJson, key, hasPendingAnswer, photoKey, photoBeans);
    }

    private String getPhotoKey() {
        return getAnswerKey() + "photo";
    }

    /**
     * The loading state clears hasPendingAnswer. The submitting and failure states set it.
     */
    private void showLoadingView() {
        hasPendingAnswer = false;
        webView.setVisibility(View.VISIBLE);
        hideTitleBar();
        submittingLayout.setVisibility(View.GONE);
        submitFailLayout.setVisibility(View.GONE);
    }

    private void showSubmittingView() {
        hasPendingAnswer = true;
        showTitleBar();
        webView.setVisibility(View.GONE);
        submittingLayout.setVisibility(View.VISIBLE);
        submitFailLayout.setVisibility(View.GONE);
    }

    private void showFailView() {
        hasPendingAnswer = true;
        hideTitleBar();
        webView.setVisibility(View.GONE);
        submittingLayout.setVisibility(View.GONE);
        submitFailLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Reads the paper file without blocking. On success the content is kept in referenceJson for
     * buildAnswer's total score and sent to the page. On failure the page gets a value, a toast
     * explains the missing file and the activity closes.
     */
    private void getOnlineExamination(final String callbackId) {
        AnswerManager.getInstance().readFileAsync(resourcePath,
                new AuthErrorCallback(this, "" + EApplication.getInstance().getUserInfo().getUserId()) {

                    @Override
                    public void success(Object result) {
                        referenceJson = result.toString();
                        sendCallbackString(callbackId, referenceJson);
                    }

                    @Override
                    public void failed(int resultStatus, Object result) {
                        sendCallbackString(callbackId, result.toString());
                        showToastError("文件不存在，请清除缓存后重试");
                        finish();
                        super.failed(resultStatus, result);
                    }

                    @Override
                    public void failed(Object result) {
                        sendCallbackString(callbackId, "");
                        showToastError("文件不存在，请清除缓存后重试");
                        finish();
                    }
                });
    }

    /**
     * Each helper builds a fresh CallbackContext for the id and reports success with the value,
     * which resolves the matching JavaScript callback.
     */
    private void sendCallbackString(String callbackId, String data) {
        CallbackContext callbackContext = new CallbackContext(callbackId, cordovaWebView);
        callbackContext.success(data);
    }

    private void sendCallbackJson(String callbackId, JSONObject data) {
        CallbackContext callbackContext = new CallbackContext(callbackId, cordovaWebView);
        callbackContext.success(data);
    }

    private void sendCallbackInt(String callbackId, int data) {
        CallbackContext callbackContext = new CallbackContext(callbackId, cordovaWebView);
        callbackContext.success(data);
    }

    /**
     * The upload listener and timer are detached first, then the event bus. The web view, the
     * engine and the plugin manager are destroyed last.
     */
    @Override
    protected void onDestroy() {
        OssUploader.getInstance().removeListener(photoCallback);
        handler.removeCallbacks(timerTask);
        isActive = false;

        EventBus.getDefault().unregister(this);
        if (webView != null) {
            this.webView.destroy();
        }

        if (cordovaWebView != null) {
            cordovaWebView.getEngine().destroy();
        }
        if (cordovaWebView != null) {
            cordovaWebView.getPluginManager().onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        isActive = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup v = (ViewGroup) getWindow().getDecorView();
                v.setBackgroundColor(getResources().getColor(R.color.white));
                for (int i = 0; i < v.getChildCount(); i++) {
                    if (v.getChildAt(i).getParent() != null) {
                        v.removeView(v.getChildAt(i));
                    }
                }
                OnlineAnswerCordovaActivity.super.finish();
            }
        });
    }

    /**
     * Cancel only dismisses the dialog and leaves the page as it is. OK runs submitAnswer with the
     * same callback id and JSON.
     */
    public void showConfirmDialog(Activity context, String message, final String callbackId, final String answerJson2) {
        AlertDialogBuilder dialog = new AlertDialogBuilder(context);
        dialog.setMessage(message);
        dialog.setNegativeButton(android.R.string.cancel, null).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                submitAnswer(callbackId, answerJson2);
            }
        }).show();
    }


    @Override
    protected void onResume() {
        isActive = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        isActive = false;
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        // Resubmits the stored answer and callback id, whether they came from a failed attempt or
        // were restored by loadAnswer. When offline, only a toast is shown.
        if (v.getId() == R.id.btn_submit_again) {
            if (!NetworkUtils.isOnline()) {
                showToastError("网络不可用，请连接网络后重试！");
            } else {
                Log.d(TAG, "######onClick answerJson#########" + answerJson);
                submitAnswer(callbackId, answerJson);
            }

        }
    }


    /**
     * 判断是否为大屏
     */
    public static boolean isLargeScreen(Context param) {
        // Masks out the screen-size bits of the layout. Large and extra-large sizes count as
        // large.
        return (param.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Photos taken in this session plus those restored by loadPhotoCache. submitAnswer waits until
     * each one has a photoUrl.
     */
    private List<OnlineAnswerPhotoBean> photoBeans = new ArrayList<>();
    private OssUploader.UploadListener photoCallback = new OssUploader.UploadListener() {
        @Override
        public void onProgress(Object tag, long progress, long max) {

        }

        @Override
        public void onSuccess(Object tag, String url) {
            try {
                OnlineAnswerPhotoBean answerPhotoBean = (OnlineAnswerPhotoBean) tag;
                for (OnlineAnswerPhotoBean photoBean : photoBeans) {
                    if (photoBean.photoPath.equals(answerPhotoBean.photoPath)) {
                        photoBean.photoUrl = url;
                    }
                }
            } catch (Exception e) {
                showToastError("");
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(Object tag, int errorCode) {
            if (tag != null) {
                // 重新上传 oss
                OnlineAnswerPhotoBean photoBean = (OnlineAnswerPhotoBean) tag;
                OssUploader.getInstance().uploadOnlineAnswerPic(photoBean.photoPath, photoBean);
            }
        }
    };

    /**
     * Main-thread handler that drives timerTask.
     */
    Handler handler = new Handler();
    private int elapsedSeconds = 0;

    /**
     * Created on the main thread, so delayed resubmissions run there and can update views.
     */
    private Handler submitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle b = msg.getData();
            String callbackId = b.getString("callbackId");
            String answerJson = b.getString("answerJson");
            submitAnswer(callbackId, answerJson);
        }
    };

    /**
     * Adds one second and schedules itself again, giving roughly one tick per second until
     * onDestroy removes it.
     */
    Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            elapsedSeconds++;
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled. A cancelled camera or journal leaves the page's photo
        // callback unanswered.
        if (resultCode == RESULT_OK) {
            if (requestCode == NewLoginActivity.defaultLoginType) {
                finish();
            } else if (requestCode == 3) {
                String path = null;
                try {
                    path = FileHelper.saveCompressedImage(tempPhotoPath, picturePath, 100);
                    OnlineAnswerPhotoBean bean = new OnlineAnswerPhotoBean();
                    bean.photoPath = path;
                    bean.callbackId = callbackId;
                    OssUploader.getInstance().uploadOnlineAnswerPic(path, bean);

                    String photoUrl = OssUploader.getInstance().buildOnlineAnswerKey(path) + "";
                    JSONObject object = new JSONObject();
                    object.put("photoPath", path);
                    object.put("photoUrl", photoUrl);
                    photoBeans.add(bean);
                    sendCallbackJson(bean.callbackId, object);
                } catch (Exception e) {
                    showToastError("");
                    CWLog.e("", "");
                    e.printStackTrace();
                }

            } else if (requestCode == 4) {
                try {
                    OnlineAnswerPhotoBean bean = new OnlineAnswerPhotoBean();
                    String photoUrl = OssUploader.getInstance().buildOnlineAnswerKey(picturePath)+"";
                    bean.photoPath = picturePath;
                    bean.callbackId = callbackId;
                    OssUploader.getInstance().uploadOnlineAnswerPic(picturePath, bean);

                    JSONObject object = new JSONObject();
                    object.put("photoPath", picturePath);
                    object.put("photoUrl", photoUrl);
                    photoBeans.add(bean);
                    sendCallbackJson(bean.callbackId, object);
                } catch (Exception e) {
                    showToastError("");
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Holds up to five page-finished URLs. add throws IllegalStateException when the queue is
     * full; that exception is caught, so further URLs are dropped.
     */
    public final ArrayBlockingQueue<String> pageFinishedQueue = new ArrayBlockingQueue<String>(5);
    /**
     * Every message, including onPageFinished after it is queued, still goes on to the default
     * Cordova handling.
     */
    protected CordovaInterfaceImpl cordovaInterface = new CordovaInterfaceImpl(this) {
        @Override
        public Object onMessage(String id, Object data) {
            if ("onPageFinished".equals(id)) {
                try {
                    pageFinishedQueue.add((String) data);
                } catch (IllegalStateException e) {
                }
            }
            return super.onMessage(id, data);
        }
    };
}
