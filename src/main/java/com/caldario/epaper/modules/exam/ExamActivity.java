/*
 * Hosts the exam as a local HTML page in a Cordova web view and answers the page's bridge
 * requests, which arrive as SubmitEvent objects on the event bus. Those requests fetch the exam
 * paper, load or save draft answers, take and upload photos, open videos and submit. Drafts,
 * failed submissions and the photo list are cached under keys from buildCacheKey, which combines
 * version, work, page source, user and brand. Submission waits until every photo in photoList has
 * an uploaded URL, re-checking every two seconds, then posts an Answer. A failure caches the JSON
 * and callback id so that the next open shows a retry screen. init must run before loadData,
 * because loadData and the cache keys use the web view and the ids that init sets.
 */
package com.caldario.epaper.modules.exam;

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
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.caldario.ciwongwrite.JournalActivity;
import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.cordva.SubmitEvent;
import com.caldario.epaper.modules.epaper.answer.EpaperRequests;
import com.caldario.epaper.modules.epaper.answer.EpaperUrls;
import com.caldario.epaper.modules.epaper.bean.Answer;
import com.caldario.epaper.modules.epaper.bean.H5AnswersResponse;
import com.caldario.epaper.modules.epaper.bean.ModuleContent;
import com.caldario.epaper.modules.me.bean.Clazz;
import com.caldario.epaper.modules.me.bean.WorkContents;
import com.caldario.epaper.modules.me.navigation.MeNavigator;
import com.caldario.epaper.modules.onlineanswer.OnlineAnswerPhotoBean;
import com.caldario.epaper.modules.onlineanswer.OnlineAnswerSubMitResultBean;
import com.caldario.epaper.modules.viedoexplantion.navigation.VideoExplainNavigator;
import com.caldario.epaper.ui.NewLoginActivity;
import com.caldario.epaper.util.AuthErrorCallback;
import com.caldario.epaper.util.DialogHelper;
import com.caldario.epaper.util.EpaperConstants;
import com.caldario.epaper.util.FileHelper;
import com.caldario.epaper.util.FilePaths;
import com.caldario.epaper.util.OssUploader;
import com.caldario.epaper.util.SerializableCache;
import com.caldario.epaper.util.VerifyInfoStore;
import com.caldario.eventbus.EventBus;
import com.caldario.libs.utils.CWLog;
import com.caldario.libs.utils.NetworkUtils;
import com.caldario.libs.utils.volley.HttpHelper;
import com.caldario.mobilelib.listener.GoBackListener;
import com.caldario.mobilelib.listener.RequestCallback;
import com.caldario.mobilelib.bean.UserInfoBase;
import com.caldario.mobilelib.ui.BaseActivity;
import com.caldario.mobilelib.utils.AppConfig;
import com.caldario.mobilelib.widget.AlertDialogBuilder;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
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

public class ExamActivity extends BaseActivity implements View.OnClickListener, SystemWebViewClient.LoadCallback {

    protected String sessionId = UUID.randomUUID().toString();
    /**
     * Replaced in init by the intent extra, which is -1 when absent; it goes into the cache key
     * and to the result screen.
     */
    private int pageTypeSource = 1;
    private Gson gson = new Gson();
    /**
     * Copied from the server's submit result and passed on to the result screen.
     */
    private boolean hasNoCorrect = false;
    LinearLayout submittingLayout;
    RelativeLayout failedLayout;
    Button submitAgainButton;
    /**
     * Receives the delayed messages that submitAnswer posts while photos are still uploading. The
     * Bundle carries the callback id and answer JSON, and handling the message re-enters
     * submitAnswer, so the check repeats every two seconds until every photo has a URL.
     */
    private Handler callbackHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            Bundle b = msg.getData();
            String callbackId = b.getString("callbackId");
            String json = b.getString("answerJson");
            submitAnswer(callbackId, json);
        }
    };

    @Override
    protected void onStart() {
        // Set again here and in onResume because finish and onDestroy clear it; the submit success
        // path opens the result screen only while it is true.
        this.isInForeground = true;
        super.onStart();
    }



    /**
     * Built once on the first login-elsewhere failure and reused after that.
     */
    private AlertDialogBuilder confirmDialog;
    protected SystemWebView systemWebView;
    protected CordovaWebView cordovaWebView;
    /**
     * Callback id of the latest photo request, or the one restored after a failed submit. The
     * retry button and openVideo read it from here.
     */
    private String callbackId;
    @Override
    protected int setView() {
        return R.layout.activity_online_answer_cordova;
    }


    @Override
    protected void findViews() {
        this.submittingLayout = (LinearLayout) this.findViewById(R.id.ll_submiting);
        this.systemWebView = (SystemWebView) this.findViewById(R.id.system_webview);
        this.systemWebView.getSettings().setBuiltInZoomControls(false);
        this.submitAgainButton = (Button) this.findViewById(R.id.btn_submit_again);
        this.failedLayout = (RelativeLayout) this.findViewById(R.id.rel_submit_fail);

    }

    /**
     * Filled only by restoreAnswers from the cache; the retry button submits this value.
     */
    private String answerJson;
    /**
     * Raw "data" part of the exam response; buildAnswer reads the full score "ref_score" from it.
     */
    private String examJson;
    private int contentId;
    private WorkContents workContents;
    private String versionId;
    @Override
    protected void init() {
        Intent intent = getIntent();
        // The engine wraps the layout's SystemWebView. The Cordova view takes its plugin entries
        // and preferences from the config parsed for this context, and it routes plugin messages
        // through cordovaInterface.
        SystemWebViewEngine engine = new SystemWebViewEngine(systemWebView);
        cordovaWebView = new CordovaWebViewImpl(engine);
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(this);
        cordovaWebView.init(cordovaInterface, parser.getPluginEntries(), parser.getPreferences());

        // Each time the page reports a title, that title becomes the activity title and the back
        // bar is shown.
        SystemWebChromeClient webClient = new SystemWebChromeClient(engine) {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                setTitleText(title);
                showBackBar();
            }
        };

        systemWebView.setWebChromeClient(webClient);

        // Mixed content mode exists only from API 21, so older devices keep the web view default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            systemWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // Starts the once-per-second tick that counts elapsedSeconds; onDestroy removes it.
        timerHandler.postDelayed(timerRunnable, 1000);
        // The WorkContents extra must be present, because its fields are read right away.
        workContents = (WorkContents) intent.getSerializableExtra("INTENT_FLAG_WORK_CONTENT");
        contentId = workContents.getContentId();
        versionId = workContents.getVersionId();
        pageTypeSource = intent.getIntExtra("INTENT_FLAG_H5_PAGE_TYPE_SOURCE", -1);
        workId = intent.getStringExtra("INTENT_FLAG_WORK_ID");
        // Kept for the result screen; the version id fills both the version and the parent
        // version.
        this.moduleContent = new ModuleContent();
        moduleContent.setResourceName(workContents.getResourceName());
        moduleContent.setVersionId(versionId);
        moduleContent.setParentVersionId(versionId);
        setValideSource(false);
    }
    /**
     * Masks the size bits of screenLayout and compares them with LARGE. The size constants rise
     * from small to xlarge, so both large and xlarge screens count as tablets.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
    public String homeUrl = "http://203.0.113.10/mobile/onlinePaper/index.html";
    @Override
    protected void loadData() {
        // Resets isSubmitting and hides the submitting and failed layers before the page loads.
        showWebView();
        // Tablets load the same page with an extra client query parameter.
        if (isTablet(this)) {
            homeUrl = "file://" + FilePaths.getOnlinePaperDir() + File.separator + "paper.html?client=22222";

        } else {
            homeUrl = "file://" + FilePaths.getOnlinePaperDir() + File.separator + "paper.html";

        }

        cordovaWebView.loadUrl(homeUrl);
        showBackBar();
        // Both restores build their keys from versionId, workId and pageTypeSource, so they must
        // run after init has set those fields.
        restoreAnswers();
        restorePhotos();
    }


    private UserInfoBase userInfo;
    private Answer answer;
    @Override
    protected void initEvent() {
        // Registers the onEventMainThread handlers for SubmitEvent and Answer; onDestroy
        // unregisters them.
        EventBus.getInstance().register(this);
        setGoBackListener(new GoBackListener() {
            @Override
            public void goBack() {
                onBackPressed();
            }
        });

        submitAgainButton.setOnClickListener(this);
        // The uploader is a shared instance, so this listener hears about every upload and must
        // match results against photoList; onDestroy removes it.
        OssUploader.getInstance().addListener(uploadListener);
    }

    /**
     * Requests the exam paper and, on success, stores the "data" value in examJson and returns its
     * string form to the page's callback. An empty response, a response without "data" or invalid
     * JSON never answers the callback, and network errors are only logged.
     */
    private void sendExamData(final String callbackId){
        Response.Listener<String> reqListener = new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                parseResponse(response);
            }

            private void parseResponse(String response) {
                if (TextUtils.isEmpty(response))
                    return;
                JSONObject res = null;
                try {
                    res = new JSONObject(response);
                    if (res.has("data")) {
                        Object data = res.get("data");
                        examJson = data.toString();
                        sendResultString(callbackId, data.toString());

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        Response.ErrorListener errListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                CWLog.i("onresponse",error.toString());
            }
        };
        // HttpHelper.concatUrl appends these as a query string after the trailing "?" of the exam
        // data URL.
        Map<String, String> params = new HashMap();

        params.put("clientId", EpaperConstants.sSchemeHost);
        params.put("accessToken", VerifyInfoStore.getVerifyInfo().getAccessToken());
        params.put("brandId", EApplication.loadState+"");
        params.put("versionId", versionId+"");
        String url = HttpHelper.concatUrl(params, EpaperUrls.EXAMINATION_DATA + "?");

        StringRequest stringRequest = new StringRequest(url, reqListener, errListener);
        // A new request queue is created on every call.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    /**
     * Dispatches the page's bridge calls by event id. SetTitle, Submit and unknown ids do nothing;
     * SetOnlineAnswer and ExitOnlineAnswer never answer a callback, and the other ids reply to the
     * event's callback id, some of them only later.
     */
    public void onEventMainThread(SubmitEvent event) {

        String callbackMethod = event.getId();
        String callbackId = event.getCallbackId();
        if (callbackMethod.equals("SetTitle") || "Submit".equals(callbackMethod)) {
            // nothing to do for these events
        } else if (callbackMethod.equals("GetOnlineExamination")) {
            sendExamData(callbackId);
        } else if (callbackMethod.equals("GetOnlineAnswer")) {
            sendOnlineAnswer(callbackId);
        } else if (callbackMethod.equals("SetOnlineAnswer")) {
            // Saves the draft without replying to the page.
            saveAnswerJson(event.getJson());
        } else if (callbackMethod.equals("SubmitOnlineAnswer")) {
            submitAnswers(callbackId, event.getJson());
        } else if (callbackMethod.equals("ExitOnlineAnswer")) {
            exitWithAnswer(event.getJson());
        } else if (callbackMethod.equals("GetOnlineKey")) {
            sendOnlineKey(callbackId);
        } else if (callbackMethod.equals("OpenVideo")) {
            openVideo(event);
        } else if (callbackMethod.equals("TakePhoto")) {
            takePhoto(event);
        } else if (callbackMethod.equals("TakePhotoForPad")) {
            takePhotoForPad(event);
        }
    }
    private String photoPath;
    /**
     * Opens the drawing screen with request code 4 so it can write a .png to the built path;
     * onActivityResult then uploads that file. A file name that escapes the answer image folder
     * gives a null path, and the request is dropped with no reply.
     */
    private void takePhotoForPad(SubmitEvent event) {
        String json = event.getJson();
        try {
            JSONObject jsonObject = new JSONObject(json);
            String fileName = jsonObject.getString("fileName");
            String path = buildPhotoPath(fileName, ".png");
            if (path == null) {
                return;
            }
            // Both are kept in fields because onActivityResult reads them. A second photo request
            // before the first returns overwrites them.
            photoPath = path;
            callbackId = event.getCallbackId();
            Intent intent = new Intent(this, JournalActivity.class);
            intent.putExtra("PHOTOPATH",photoPath);
            startActivityForResult(intent,4);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The camera writes into TEMP_PHOTO_PATH, and request code 3 in onActivityResult compresses
     * that file into photoPath. Without the camera permission the user sees a toast and the
     * permission is requested with code 1; the page gets no reply.
     */
    private void takePhoto(SubmitEvent event) {
        String json = event.getJson();
        try {
            JSONObject jsonObject = new JSONObject(json);
            String fileName = jsonObject.getString("fileName");
            String path = buildPhotoPath(fileName, ".jpg");
            if (path == null) {
                return;
            }
            photoPath = path;
            callbackId = event.getCallbackId();
            if(hasPermission(Manifest.permission.CAMERA)){
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(TEMP_PHOTO_PATH)));
                intent.putExtra("return-data", true);
                startActivityForResult(intent, 3);
            }else {
                toastInCenter("没有摄像头权限!");
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.CAMERA},1);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * One fixed temporary file shared by every camera capture.
     */
    private static final String TEMP_PHOTO_PATH = FilePaths.getTempDir() + File.separator + AppConfig.appDirName + "temp.jpg";

    /**
     * Joins the answer image folder, fileName and extension, and resolves the result and the
     * folder to canonical paths. It returns null when the result falls outside the folder, or when
     * resolving fails. For example, "q1" with ".jpg" gives folder/q1.jpg, while "../q1" resolves
     * into the parent folder and is rejected.
     */
    private static String buildPhotoPath(String fileName, String extension) {
        String dir = FilePaths.getAnswerImageDir("OnlineAnswerPic") + File.separator;
        String path = dir + fileName + extension;
        try {
            String dirPath = new File(dir).getCanonicalPath() + File.separator;
            if (!new File(path).getCanonicalPath().startsWith(dirPath)) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return path;
    }


    /**
     * Reads the "letv" and "btn" values from the event JSON and starts playback with request code
     * 1012. It passes the callbackId field, set by the latest photo request or by restoreAnswers,
     * instead of the event's own id.
     */
    private void openVideo(SubmitEvent event) {
        String json = event.getJson();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
            String letv = jsonObject.getString("letv");
            int btn = jsonObject.getInt("btn");
            VideoExplainNavigator.playVideo(1012, callbackId, R.string.go_back, this, "", letv, true, btn, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Below API 23 permissions are granted at install, so the result stays true. From API 23 the
     * check goes through the activity or through ContextCompat, depending on the app's target SDK,
     * and compares the result with PERMISSION_GRANTED.
     */
    public boolean hasPermission(String permission) {
        boolean hasPermission = true;
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        int targetSdkVersion = packageInfo.applicationInfo.targetSdkVersion;
        if (Build.VERSION.SDK_INT >= 23) {
            if (targetSdkVersion >= 23) {
                hasPermission = checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
            } else {
                if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    hasPermission = false;
                }
            }
        }
        return hasPermission;

    }
    /**
     * Answer events from the bus are only logged with their progress and status.
     */
    public void onEventMainThread(Answer answer) {
        CWLog.i("作业上传进度",answer.getProgress()+""+answer.submitStatus);

    }

    /**
     * Concatenates the parts with no separators. For example, versionId "12", workId "0", source 1
     * and user id 42 give "120142" followed by the brand state. Without a user the id part is
     * empty. The key holds drafts and failed submissions, and with a "photo" suffix it also holds
     * the photo list.
     */
    public String buildCacheKey() {
        String useId = "";
        UserInfoBase userInfo = EApplication.getInstance().getUserInfo();
        if (userInfo != null) {
            useId = userInfo.getUserId() + "";
        }
        return versionId + workId + pageTypeSource + useId + EApplication.loadState;
    }

    /**
     * Seconds since init; sent as the work length and shown on the result screen.
     */
    private int elapsedSeconds = 0;
    Handler timerHandler = new Handler();
    Runnable timerRunnable = new Runnable() {

        @Override
        public void run() {
            elapsedSeconds++;
            // Reschedules itself on every tick. Only onDestroy removes it, so counting continues
            // while the activity is paused.
            timerHandler.postDelayed(this, 1000);
        }
    };
    /**
     * Replaced in init by the intent extra; buildAnswer turns an empty or null value back into
     * "0".
     */
    private String workId = "0";
    /**
     * When offline, shows a toast and leaves the page's callback unanswered. Otherwise it reads
     * remainNum from the page JSON: for example, "3" opens a confirm dialog about 3 unfinished
     * questions, while 0, a negative number or any parse failure submits straight away.
     */
    private void submitAnswers(final String callbackId, final String json) {
        if (!NetworkUtils.isOnline()) {
            showToastError("网络不可用，请连接网络后重试！");
        } else {

            int remainNum;
            try {
                H5AnswersResponse answersResponse = gson.fromJson(json, H5AnswersResponse.class);
                remainNum = Integer.parseInt(answersResponse.remainNum);
                if (remainNum > 0) {
                    showSubmitConfirm(this, remainNum + "道题目未完成，确定交卷吗？", callbackId, json);
                } else {
                    submitAnswer(callbackId, json);
                }
            } catch (Exception e) {
                submitAnswer(callbackId, json);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode){
            default:
                break;
        }

    }

    /**
     * Switches to the submitting screen, then either waits for photo uploads or builds the Answer
     * and posts it. The page receives 1 on success or 0 on failure through the same callback id.
     */
    private void submitAnswer(final String callbackId, final String json) {
        showSubmitting();
        boolean hasNoUploaded = false;
        Iterator<OnlineAnswerPhotoBean> it = photoList.iterator();
        while (it.hasNext()) {
            OnlineAnswerPhotoBean photoBean = it.next();
            if (TextUtils.isEmpty(photoBean.photoUrl)) {
                hasNoUploaded = true;
                break;
            }
        }
        if (hasNoUploaded) {
            // photos are still uploading, retry later
            android.os.Message message = new android.os.Message();
            Bundle bundle = new Bundle();
            bundle.putString("callbackId", callbackId);
            bundle.putString("answerJson", json);
            message.setData(bundle);
            callbackHandler.sendMessageDelayed(message, 2000);
        } else {
            final Answer answer = buildAnswer(json);
            EpaperRequests.submitOnlineAnswers(this.gson.toJson(answer), 124, answer.getWorkId(), new RequestCallback() {
                @Override
                public void success(Object responseObject) {
                    OnlineAnswerSubMitResultBean bean = (OnlineAnswerSubMitResultBean)responseObject;
                    hasNoCorrect = bean.hasNoCorrect;
                    answer.actualScore = bean.score;
                    sendResultInt(callbackId, 1);
                    // Empty strings make restoreAnswers find nothing to retry on the next open.
                    SerializableCache.getInstance().saveSerializable(buildCacheKey(),"");
                    FilePaths.setSharedString(buildCacheKey(),"");
                    // In the background the result screen is not opened and the activity stays
                    // open, but isSubmitting is still cleared.
                    if ( isInForeground) {
                        MeNavigator.goToAnswerResult(ExamActivity.this, pageTypeSource, elapsedSeconds, moduleContent, bean.doWorkId, answer.workScore, bean.score, hasNoCorrect, contentId + "");
                        finish();
                    }
                    isSubmitting = false;
                }

                @Override
                public void failed(Object failedResultObj) {
                    // Caching the JSON and callback id lets restoreAnswers show the retry screen
                    // on the next open and lets the retry button resend them.
                    SerializableCache.getInstance().saveSerializable(buildCacheKey(),json);
                    FilePaths.setSharedString(buildCacheKey(),callbackId);
                    CWLog.i("",failedResultObj.toString());
                    showSubmitFailed();
                    sendResultInt(callbackId, 0);
                }

                @Override
                public void failed(int errorId, Object obj) {
                    CWLog.i(errorId+"",obj+"");
                    // A login on another device opens a dialog whose button leads to the login
                    // screen. The failed screen, the cache writes and the 0 result then follow as
                    // on the other failure path.
                    if (errorId == AuthErrorCallback.ERROR_LOGIN_ELSEWHERE) {
                        if (confirmDialog == null) {
                            confirmDialog = new AlertDialogBuilder(ExamActivity.this);
                        }
                        String userId = EApplication.getInstance().getUserInfo().getUserId()+"";
                        SimpleDateFormat formatter = new SimpleDateFormat("");
                        confirmDialog.setMessage("" + userId + ""+ formatter.format(new java.util.Date())+"在另外一台设备登录。如非本人操作，则密码可能已经泄露，建议及时修改密码。");
                        confirmDialog.setNegativeButton("", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        MeNavigator.goToLoginWithCredentials(ExamActivity.this, R.string.go_back, null, null, 3);
                                        confirmDialog.dismiss();
                                    }
                                }
                        );
                        confirmDialog.show();
                    }

                    showSubmitFailed();
                    SerializableCache.getInstance().saveSerializable(buildCacheKey(),json);
                    FilePaths.setSharedString(buildCacheKey(),callbackId);
                    sendResultInt(callbackId, 0);
                }
            });
        }
    }

    /**
     * Reads the cached answer and stored callback id into fields. The failed screen appears only
     * when both are non-empty. Only a failed submit writes the callback id, and a success clears
     * both, so a plain draft with no earlier failure opens normally.
     */
    private void restoreAnswers() {
        SerializableCache.getInstance().loadSerializable(buildCacheKey(), new RequestCallback() {
            @Override
            public void success(Object responseObject) {
                if (responseObject != null) {
                    answerJson = String.valueOf(responseObject);
                    callbackId = FilePaths.getSharedString(buildCacheKey());
                    boolean flag = !TextUtils.isEmpty(answerJson) && !TextUtils.isEmpty(callbackId);
                    if (flag) {
                        showSubmitFailed();
                    }
                }
            }

            @Override
            public void failed(int errorId, Object failedResultObj) {
            }

            @Override
            public void failed(Object failedResultObj) {
            }
        });
    }

    /**
     * True while the submitting or failed screen is shown; passed to the exit dialog. On failure
     * it stays true, and only showWebView or a successful submit reset it.
     */
    private boolean isSubmitting = false;

    /**
     * Hands the current answers, both cache keys, the submitting state and the photo list to the
     * exit dialog.
     */
    private void exitWithAnswer(String answerJson) {
        String answerKey = buildCacheKey();
        String photoKey = photoCacheKey();
        DialogHelper.showExitWorkDialog(this, answerJson, answerKey, isSubmitting, photoKey, photoList);
    }

    /**
     * Loads the cached photo list and drops entries whose file no longer exists. The rest go back
     * to resumable upload and are appended to photoList, then the cache entry is set to null so
     * the same entries are not restored twice.
     */
    private void restorePhotos() {
        String key = photoCacheKey();

        SerializableCache.getInstance().loadSerializable(key, new RequestCallback() {
            @Override
            public void failed(int errorId, Object failedResultObj) {
            }

            @Override
            public void failed(Object failedResultObj) {
            }

            @Override
            public void success(Object responseObject) {
                if (responseObject != null) {
                    List<OnlineAnswerPhotoBean> beans = (List<OnlineAnswerPhotoBean>) responseObject;
                    Iterator<OnlineAnswerPhotoBean> iterator = beans.iterator();
                    while (iterator.hasNext()) {
                        OnlineAnswerPhotoBean bean = iterator.next();
                        File file = new File(bean.photoPath);
                        if (file.exists()) {
                            OssUploader.getInstance().uploadResumable(bean.photoPath, bean);
                        } else {
                            iterator.remove();
                        }
                    }
                    photoList.addAll(beans);
                    SerializableCache.getInstance().saveSerializable(photoCacheKey(), null);
                }
                super.success(responseObject);
            }
        });
    }

    /**
     * The answer key with "photo" appended, so the photo list sits beside the answer entry.
     */
    private String photoCacheKey() {
        return buildCacheKey() + "photo";
    }

    private String classId;
    private ModuleContent moduleContent;

    /**
     * Builds a new Answer each time and keeps it in the answer field. With no user info or a null
     * JSON, only the content id and an empty package URL are set.
     */
    private Answer buildAnswer(String json) {
        answer = new Answer();
        answer.setContentId(contentId);
        answer.setDoWorkPackageUrl("");
        EApplication baseApplication = (EApplication) getBaseApplication();
        Clazz clazz = baseApplication.getDefaultClazz();
        userInfo = baseApplication.getUserInfo();

        if (!(userInfo == null || json == null)) {
            // TextUtils.isEmpty is also true for null, so a missing work id extra becomes "0"
            // here.
            if (TextUtils.isEmpty(workId)) {
                workId = "0";
            }
            answer.setWorkId(workId);
            answer.setWorkLong(elapsedSeconds);
            if (clazz == null) {
                classId = "0";
            } else {
                classId = clazz.getClassId() + "";
            }
            answer.setClassId(classId);
            answer.setUserName(userInfo.getRealName());
            try {
                // Only the "answers" member of the page JSON is sent; a missing member or invalid
                // JSON sends "[]" instead.
                JSONObject jsonObject = new JSONObject(json);
                answer.setWorkAnswers(jsonObject.getString("answers"));
            } catch (JSONException e) {
                answer.setWorkAnswers("" + "[]" + "");
            }
            try {
                JSONObject exam = new JSONObject(examJson);
                String refScore = exam.getString("ref_score");
                // A "ref_score" of "100" gives 100.0. Text that does not parse throws, the
                // exception is caught, and the work score keeps its default.
                float score = Float.parseFloat(refScore);
                answer.setWorkScore(score);
            } catch (Exception e) {
                // the paper is not loaded yet or has no full marks: the answers go without them
            }

            answer.setJsonVersion("1.0");
            answer.setUserAnswer("userAnswer.json");
            answer.setCreateTime(System.currentTimeMillis());
            answer.setBrandId(EApplication.loadState);
            answer.setResourceName(workContents.getResourceName());
            answer.setVersionId(versionId);
            answer.setParentVersionId("0");
            answer.setModuleId(workContents.getModuleId());
            answer.setResourceType("");
            answer.setPackageId("0");
            answer.setcId("0");
        }
        return answer;
    }

    /**
     * Overwrites the same entry that a failed submit uses, so a later draft replaces the stored
     * failed JSON.
     */
    private void saveAnswerJson(String json) {
        SerializableCache.getInstance().saveSerializable(buildCacheKey(), json);

    }

    /**
     * Returns the cached draft as a string, or an empty string when loading fails.
     */
    private void sendOnlineAnswer(final String callbackId) {
        SerializableCache.getInstance().loadSerializable(buildCacheKey(), new RequestCallback() {

            @Override
            public void success(Object responseObject) {
                sendResultString(callbackId, responseObject.toString());

            }

            @Override
            public void failed(int errorId, Object failedResultObj) {

                sendResultString(callbackId, "");

            }

            @Override
            public void failed(Object failedResultObj) {

                sendResultString(callbackId, "");

            }
        });
    }


    /**
     * Gives the page the same key this activity uses for its cache entries.
     */
    private void sendOnlineKey(final String callbackId) {
        String key = buildCacheKey();
        sendResultString(callbackId, key);
    }

    /**
     * Photos taken in this session plus those restored from the cache. uploadListener fills each
     * photoUrl, and submitAnswer waits until none is empty.
     */
    private List<OnlineAnswerPhotoBean> photoList = new ArrayList<OnlineAnswerPhotoBean>();

    /**
     * On "onPageFinished" the message data goes into jsMessageQueue. When all 5 slots are full,
     * add throws IllegalStateException, which is caught, so the message is dropped. Every message
     * is still passed on to the default Cordova handling.
     */
    protected CordovaInterfaceImpl cordovaInterface = new CordovaInterfaceImpl(this) {
        @Override
        public Object onMessage(String id, Object data) {
            if ("onPageFinished".equals(id)) {
                try {

                    jsMessageQueue.add((String) data);
                } catch (IllegalStateException e) {

                }
            }
            return super.onMessage(id, data);
        }
    };
    public final ArrayBlockingQueue<String> jsMessageQueue  =
            new ArrayBlockingQueue<String>(5);
    @Override
    public void onLoadOver() {
        hideTitleBar();
    }

    @Override
    public void onBackFinish() {

    }

    /**
     * Asks the page for its answers with local.getAnswer() and opens the exit dialog with the
     * result, which evaluateJavascript delivers as the JSON encoding of the script's value.
     * evaluateJavascript exists only from API 19, so on older systems the NoSuchMethodError is
     * swallowed and back does nothing.
     */
    @Override
    public void onBackPressed() {
        try {
            systemWebView.evaluateJavascript("local.getAnswer()", new ValueCallback() {
                @Override
                public void onReceiveValue(Object value) {
                    String answerJson = (String) value;
                    onAnswerReceived(answerJson);
                }

                public void onAnswerReceived(String answerJson) {
                    CWLog.i("从JS获取的答案：",answerJson);
                    exitWithAnswer(answerJson);
                }
            });
        } catch (NoSuchMethodError e) {

        }
    }

    /**
     * Shows only the web view and clears isSubmitting; showSubmitting and showSubmitFailed are the
     * other two of the three exclusive screen states.
     */
    private void showWebView() {
        isSubmitting = false;
        systemWebView.setVisibility(View.VISIBLE);
        hideTitleBar();
        submittingLayout.setVisibility(View.GONE);
        failedLayout.setVisibility(View.GONE);
    }

    private void showSubmitting() {
        isSubmitting = true;
        showTitleBar();
        systemWebView.setVisibility(View.GONE);
        submittingLayout.setVisibility(View.VISIBLE);
        failedLayout.setVisibility(View.GONE);
    }

    /**
     * The failed screen also counts as submitting for the exit dialog.
     */
    private void showSubmitFailed() {
        isSubmitting = true;
        hideTitleBar();
        systemWebView.setVisibility(View.GONE);
        submittingLayout.setVisibility(View.GONE);
        failedLayout.setVisibility(View.VISIBLE);
    }



    /**
     * Each of the three send helpers creates a CallbackContext for the page's callback id and
     * sends one success result, typed as a JSON object, a string or an int.
     */
    private void sendResultObject(String callbackId, JSONObject result) {
        CallbackContext callbackContext = new CallbackContext(callbackId, cordovaWebView);
        callbackContext.success(result);
    }

    private void sendResultString(String callbackId, String result) {

        CallbackContext callbackContext = new CallbackContext(callbackId, cordovaWebView);
        callbackContext.success(result);
    }

    private void sendResultInt(String callbackId, int result) {
        CallbackContext callbackContext = new CallbackContext(callbackId, cordovaWebView);
        callbackContext.success(result);
    }

    /**
     * Cleared by finish and onDestroy but not by onPause, so it means "not finishing" more than
     * "visible".
     */
    private boolean isInForeground = true;

    /**
     * Stops the timer, detaches the upload listener and the event bus, then tears down the web
     * view, its engine and the plugins. Uploads still in progress no longer update photoList.
     */
    @Override
    protected void onDestroy() {
        isInForeground = false;
        timerHandler.removeCallbacks(timerRunnable);
        OssUploader.getInstance().removeListener(uploadListener);
        EventBus.getInstance().unregister(this);
        if (systemWebView != null) {
            systemWebView.destroy();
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
        isInForeground = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup view = (ViewGroup) ExamActivity.this.getWindow().getDecorView();
                view.setBackgroundColor(getResources().getColor(R.color.white));
                for (int i = 0; i < view.getChildCount(); i++) {
                    ViewParent parent = view.getChildAt(i).getParent();
                    if (parent != null) {
                        view.removeView(view.getChildAt(i));
                    }
                }
                ExamActivity.super.finish();
            }
        });
    }

    /**
     * Cancel only closes the dialog and leaves the page's callback unanswered; OK submits with the
     * given id and JSON.
     */
    public void showSubmitConfirm(Activity context, String str, final String id, final String json) {
        AlertDialogBuilder dialog = new AlertDialogBuilder(context);
        dialog.setMessage(str);
        dialog.setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        submitAnswer(id, json);
                    }
                }).show();
    }


    /**
     * Links upload results back to photoList through the OnlineAnswerPhotoBean passed as user
     * data.
     */
    private OssUploader.UploadListener uploadListener = new OssUploader.UploadListener() {

        @Override
        public void notifyProgress(final Object userData, long currentSize, long totalSize) {
        }

        @Override
        public void notifySuccess(final Object userData, final String result) {

            // Every entry with the same local path gets the uploaded URL, which unblocks
            // submitAnswer.
            try {
                OnlineAnswerPhotoBean bean = (OnlineAnswerPhotoBean) userData;
                Iterator<OnlineAnswerPhotoBean> it = photoList.iterator();
                while (it.hasNext()) {
                    OnlineAnswerPhotoBean photoBean = it.next();
                    if (photoBean.photoPath.equals(bean.photoPath)) {
                        photoBean.photoUrl = result;
                    }
                }
            } catch (Exception e) {
                showToastError("");
                e.printStackTrace();
            }


        }

        @Override
        public void notifyFailure(final Object userData, int errCode) {
            // Each failure starts a new non-resumable upload of the same file; this code sets no
            // retry limit.
            if (userData != null) {
                OnlineAnswerPhotoBean bean = (OnlineAnswerPhotoBean) userData;
                OssUploader.getInstance().uploadOnlineAnswerPic(bean.photoPath, bean);
            }
        }
    };

    @Override
    protected void onResume() {
        isInForeground = true;
        super.onResume();
    }

    /**
     * The retry button resends the answer JSON and callback id held in fields, which
     * restoreAnswers fills from the cache. When offline it only shows a toast.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_submit_again) {
            if (!NetworkUtils.isOnline()) {
                showToastError("网络不可用，请连接网络后重试！");
            } else {
                submitAnswer(callbackId, answerJson);
            }
        }
    }

    /**
     * Acts only on RESULT_OK: a login result closes the activity, code 3 handles a camera capture,
     * and code 4 handles a drawing from the pad screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == NewLoginActivity.defaultLoginType) {
                finish();
            } else if (requestCode == 3) {//普通手机的拍照
                try {

                    // Compresses the temporary capture into the path built in takePhoto at quality
                    // 100; the returned path is the one uploaded and reported.
                    String photoPath = FileHelper.saveCompressedImage(TEMP_PHOTO_PATH, this.photoPath, 100);

                    OnlineAnswerPhotoBean bean = new OnlineAnswerPhotoBean();
                    bean.photoPath = photoPath;
                    bean.callbackId = callbackId;


                    // The upload runs asynchronously, and the remote key is computed locally so
                    // the page can show it at once. bean.photoUrl stays empty until notifySuccess,
                    // which is what submitAnswer waits for.
                    OssUploader.getInstance().uploadOnlineAnswerPic(photoPath, bean);
                    String photoUrl = "" + OssUploader.getInstance().buildOnlineAnswerKey(photoPath);

                    JSONObject msg = new JSONObject();
                    msg.put("photoPath", photoPath);
                    msg.put("photoUrl", photoUrl);
                    photoList.add(bean);

                    sendResultObject(bean.callbackId, msg);
                } catch (Exception e) {
                    showToastError("");
                    e.printStackTrace();
                }
            }else if(requestCode == 4){
                try {
                    OnlineAnswerPhotoBean bean = new OnlineAnswerPhotoBean();
                    // The drawing screen writes straight to photoPath, so no compression step is
                    // needed before the upload.
                    String photoUrl = "" + OssUploader.getInstance().buildOnlineAnswerKey(photoPath);
                    bean.photoPath = photoPath;
                    bean.callbackId = callbackId;
                    OssUploader.getInstance().uploadOnlineAnswerPic(photoPath, bean);
                    JSONObject msg = new JSONObject();
                    msg.put("photoPath", photoPath);
                    msg.put("photoUrl", photoUrl);
                    photoList.add(bean);
                    sendResultObject(bean.callbackId, msg);
                }  catch (Exception e) {
                    showToastError("");
                    e.printStackTrace();
                }
            }
        }
    }
}
