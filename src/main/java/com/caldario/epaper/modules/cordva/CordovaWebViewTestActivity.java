/*
 * Hosts a Cordova web view that shows one of three local HTML pages chosen by the launch intent's
 * type extra: a video page (0), an online paper or its result page (1), or the error book (2).
 * loadData picks the page and starts asynchronous loads that fill the shared fields result, Answer
 * and htmlJson. onLoadOver then posts a message that mHandler re-posts every second until those
 * fields and the network flag are ready, and then pushes the JSON into the page through a
 * JavaScript call. Page scripts talk back through SubmitEvent bus events to add error questions,
 * submit answers, set the title or open a video, and replies go back through Cordova callback ids.
 * Submitted answers are written to files, zipped, cached as a failed answer and handed to the
 * result screen, with a one-second timer supplying the time spent.
 */
package com.caldario.epaper.modules.cordva;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.cordva.bean.ErrorBook;
import com.caldario.epaper.modules.cordva.bean.Work;
import com.caldario.epaper.modules.cordva.dao.CordvaDao;
import com.caldario.epaper.modules.epaper.answer.AnswerManager;
import com.caldario.epaper.modules.epaper.answer.EpaperRequests;
import com.caldario.epaper.modules.epaper.bean.Answer;
import com.caldario.epaper.modules.epaper.bean.EpaperInfo;
import com.caldario.epaper.modules.epaper.bean.Module;
import com.caldario.epaper.modules.epaper.bean.ModuleContent;
import com.caldario.epaper.modules.epaper.bean.TempWorkAnswers;
import com.caldario.epaper.modules.epaper.bean.VideoExplainWorkAnswers;
import com.caldario.epaper.modules.me.bean.CheckValidBean;
import com.caldario.epaper.modules.me.bean.Clazz;
import com.caldario.epaper.modules.me.bean.ServiceDetail;
import com.caldario.epaper.modules.me.navigation.MeNavigator;
import com.caldario.epaper.modules.viedoexplantion.navigation.VideoExplainNavigator;
import com.caldario.epaper.util.AuthErrorCallback;
import com.caldario.epaper.util.DialogHelper;
import com.caldario.epaper.util.ErrorReporter;
import com.caldario.epaper.util.FilePaths;
import com.caldario.epaper.util.MathUtils;
import com.caldario.epaper.util.NumberFormatUtils;
import com.caldario.epaper.util.SerializableCache;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.eventbus.EventBus;
import com.caldario.libs.utils.CWLog;
import com.caldario.libs.utils.CWSys;
import com.caldario.libs.utils.FileUtils;
import com.caldario.libs.utils.NetworkUtils;
import com.caldario.libs.widget.CWToast;
import com.caldario.mobilelib.callback.GoBackListener;
import com.caldario.mobilelib.callback.RepeatClickListener;
import com.caldario.mobilelib.callback.RequestCallback;
import com.caldario.mobilelib.bean.UserInfoBase;
import com.caldario.mobilelib.ui.BaseActivity;
import com.caldario.mobilelib.widget.AlertDialogBuilder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lecloud.sdk.download.control.DownloadCenter;
import com.lecloud.sdk.download.info.LeDownloadInfo;
import com.lecloud.skin.entity.LeViedo;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.ConfigXmlParser;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.json.JSONObject;

/**
 * Implements LoadCallback so onLoadOver runs after the page loads, which is what starts the data
 * push into the page.
 */
public class CordovaWebViewTestActivity extends BaseActivity implements SystemWebViewClient.LoadCallback {


    public static final String TAG = "HtmlWork";
    /**
     * Found in initEvent and wrapped by the Cordova engine in init, so init needs initEvent to
     * have run first.
     */
    public SystemWebView webView;
    /**
     * Holds the first five finished-page URLs; later ones are dropped.
     */
    public final ArrayBlockingQueue<String> onPageFinishedUrl = new ArrayBlockingQueue<String>(5);
    /**
     * Default page, kept for type 2 (error book); loadData replaces it for types 0 and 1 before
     * the page is loaded.
     */
    public String START_URL = "file:///android_asset/err/app.html";

    private CordovaWebView cordovaWebView;
    /**
     * These are the what-values of mHandler messages: onLoadOver posts ERROR_BOOK for type 2 and
     * ONLINE_PAPER for types 0 and 1.
     */
    private static final int ERROR_BOOK=1;//错题本
    private static final int ONLINE_PAPER=2;//在线试卷
    /**
     * Error book JSON passed to the page's setData; set from the cache first, then replaced by the
     * network copy.
     */
    private String htmlJson;
    /**
     * Resource file content, quote-escaped by getResult; mHandler message 2 keeps waiting while
     * this is null.
     */
    private String result;
    /**
     * Serialized saved answers for an existing doWorkId; a non-empty value also lets onBackPressed
     * finish without the confirm dialog.
     */
    private String Answer;
    /**
     * Page index and page size sent with every error-book request, fixed at the first page of ten.
     */
    private String pIndex="1";
    private String psize="10";
    private EApplication eApplication;
    private DownLoadInfo mDownLoadInfo;
    private DownloadCenter mDownloadCenter;
    private List<LeDownloadInfo> mDownloadInfos;
    private Module mModule;
    /**
     * Normalized to "0" when the extra is empty; "0" gives the work type id 2, any other value
     * gives 1, and the value is part of the failed-answer cache key.
     */
    private String workId = "0";
    /**
     * Null when the extra is missing or "0"; null selects paper.html and skips answer loading,
     * otherwise paperResult.html opens and saved answers are fetched.
     */
    private String mDoWorkId;
    private String mTeacherComment;
    /**
     * Seconds since init, counted by runnable; stored as the work length of saved answers.
     */
    private int totalTime = 0;
    /**
     * Stays -1 until a SetTitle event carries a level; at 0, a back press calls the page's
     * closeWin with lasttitle.
     */
    private long level=-1;
    private RelativeLayout no_net_work;
    private Button try_again;
    /**
     * Page kind from INTENT_FLAG_TYPE: 0 video, 1 online paper, 2 error book; with -1 (absent)
     * neither loadData nor onLoadOver starts any data load.
     */
    private int type;
    private Work mWork;
    /**
     * Work JSON built in loadData; type 0 pages receive it through setData.
     */
    private String workjson;
    private UserInfoBase userInfo;
    private int mServiceId;
    private String classId;
    /**
     * Launch source page; 11 lets back finish without confirmation.
     */
    private int mJumpSourcePage=-1;
    private List<EpaperInfo.Server> mEpaperServerList;
    /**
     * Set true once the network request for the error book or answers ends, on success or failure;
     * mHandler waits on it before pushing data.
     */
    private Boolean isFromNetData = false;
    /**
     * Set when the network error book is null, which makes mHandler pass null to setData.
     */
    private Boolean isSizeNUll = false;
    private ServiceDetail mServiceDetail;
    private EpaperInfo mEpaperInfo;
    private String mJsonResPath;
    private Context mContext;
    /**
     * Index into mModule's resource list for the resource being worked on; also part of the
     * failed-answer cache key.
     */
    private int position;
    /**
     * Last submission, either built by saveAnswer or read from the cache.
     */
    Answer tempAnswer;
    /**
     * Launch title wrapped in single quotes for closeWin; currenttitle holds the plain title that
     * is shown and that SetTitle updates.
     */
    private String lasttitle;
    private String currenttitle;
    @Override
    protected int setView() {
        return R.layout.htmlactivity;
    }

    @Override
    protected void findViews() {

    }
    /**
     * Last letv value from an OpenVideo event, read again when the video is played after the async
     * validity check.
     */
    private String letv=null;
    /**
     * Passed unchanged to playVideo; nothing here changes it.
     */
    private int btn=0;
    @Override
    protected void initEvent() {

        // These views must exist before init wraps webView and sets the retry listener.
        webView = (SystemWebView)findViewById(R.id.cordovaWebView);
        no_net_work = (RelativeLayout)findViewById(R.id.no_net_work);
        try_again = (Button)findViewById(R.id.try_again);

        // Registered here and unregistered in onDestroy; SubmitEvent posts reach onEventMainThread
        // only while registered.
        EventBus.getDefault().register(this);
    }



    @Override
    protected void init() {

        // Reads plugin entries and preferences from the app's Cordova config, which the web view
        // needs at init.
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(this);
        // Wraps the layout's SystemWebView so Cordova plugins and the page run inside the existing
        // view; cordovaInterface receives the page-finished messages.
        cordovaWebView = new CordovaWebViewImpl(new SystemWebViewEngine(webView));
        cordovaWebView.init(cordovaInterface, parser.getPluginEntries(), parser.getPreferences());
        mContext = this;
        eApplication = (EApplication) getApplication();
        // Starts the one-second tick that increments totalTime; onDestroy removes it.
        handler.postDelayed(runnable, 1000);

        setGoBackListener(new GoBackListener() {
            @Override
            public void goBack() {
                onBackPressed();
            }
        });

        // Retry after the no-network view: shows the web view again and reloads the error book
        // from cache and network.
        try_again.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                webView.setVisibility(View.VISIBLE);
                no_net_work.setVisibility(View.GONE);
                getErrorBook();
            }
        });
    }

    /**
     * Steps back through the page's own views before leaving: the sample view (type 2 only) closes
     * to the detail view, the detail view closes to the error book list, and at level 0 the page's
     * closeWin receives the launch title. Otherwise type 2 finishes at once; other types finish
     * only when launched from source page 11 or when answers were loaded, and ask for confirmation
     * in every other case.
     */
    @Override
    public void onBackPressed() {
        if ("举一反三".equals(getTitleText()) && type==2){
            String url = "javascript:closeSample()";
            webView.loadUrl(url);
            // The title tracks the page state, so the next back press matches the next branch
            // down.
            setTitleText("错题详情");
        }else if ("错题详情".equals(getTitleText())) {
            String url = "javascript:closeWin()";
            webView.loadUrl(url);
            setTitleText("错题本");
        } else if (level == 0) {
            String url = "javascript:closeWin(" + lasttitle + ")";
            webView.loadUrl(url);
        }else{
            if(type == 2){
                finish();
            }else{
                if(mJumpSourcePage==11||
                        (Answer!=null&&Answer.length()>0)){
                    finish();
                }else{
                    DialogHelper.showConfirmBackDialog(this);
                }

            }



        }
    }


    /**
     * Reads launch extras, chooses the page, builds the Work JSON and starts the resource and
     * answer loads before loading the page, so data may still be arriving when onLoadOver fires;
     * mHandler's polling covers that gap.
     */
    @Override
    protected void loadData() {
        Intent intent = getIntent();
        type = intent.getIntExtra("INTENT_FLAG_TYPE",-1);

        mDoWorkId = getIntent().getStringExtra("INTENT_FLAG_DO_WORK_ID");
        lasttitle=intent.getStringExtra("INTENT_FLAG_SERVICE_TITLE");
        // Quoted here so closeWin receives a JavaScript string; a missing extra gives the text
        // 'null'.
        lasttitle="'"+lasttitle+"'";
        currenttitle=intent.getStringExtra("INTENT_FLAG_SERVICE_TITLE");
        mJumpSourcePage =intent.getIntExtra("INTENT_FLAG_H5_PAGE_TYPE_SOURCE", -1);
        classId = intent.getStringExtra("INTENT_FLAG_CLASS_ID");
        // Falls back to the default class id when no class is passed.
        if(classId==null&&EApplication.getInstance().getDefaultClazz()!=null){
            classId = String.valueOf(EApplication.getInstance().getDefaultClazz().getId());
        }
        // "0" from the intent means there is no existing work, so it is treated like a missing id.
        if(mDoWorkId!=null&&mDoWorkId.equals("0")){
           mDoWorkId=null;
        }
        mEpaperServerList = (List<EpaperInfo.Server>) getIntent().getSerializableExtra("INTENT_FLAG_OBJ_LIST");
        mEpaperInfo = (EpaperInfo) getIntent().getSerializableExtra("INTENT_FLAG_EPAPER_INFO");
        mServiceId = intent.getIntExtra("INTENT_FLAG_SERVICE_ID", -1);
        switch(type){
            case 0:
                // Type 0 loads video.html from the video directory on storage.
                START_URL = "file://"+ FilePaths.getVideoDir()+ File.separator+"video.html";
                setTitleText(currenttitle);
                break;
            case 1:
                // A new paper opens paper.html; an existing doWorkId opens paperResult.html to
                // show its answers.
                if(mDoWorkId==null){
                    START_URL = "file://"+ FilePaths.getOnlinePaperDir()+File.separator + "paper.html";
                }else{
                    START_URL = "file://"+ FilePaths.getOnlinePaperDir()+ File.separator + "paperResult.html";
                }
                setTitleText(currenttitle);
                break;
            case 2:
                setTitleText(currenttitle);
                // Error book data is fetched now; the page keeps the asset default URL.
                getErrorBook();
                break;
        }
        mDownLoadInfo = (DownLoadInfo) intent.getSerializableExtra("INTENT_FLAG_DOWNLOAD_INFO");
        mModule = (Module) intent.getSerializableExtra("INTENT_FLAG_OBJ");
        workId= getIntent().getStringExtra("INTENT_FLAG_WORK_ID");
        if(TextUtils.isEmpty(workId)){
            workId="0";
        }
        position = getIntent().getIntExtra("INTENT_FLAG_POSITION",0);
        mTeacherComment = getIntent().getStringExtra("INTENT_FLAG_TEACHER_COMMENT");
        mWork=new Work();
        mWork.setBrandId(EApplication.loadState);
        if(mModule!=null){
            mWork.setcId(mModule.getModuleInfo().getcId());
            mWork.setModuleId(mModule.getModuleInfo().getModuleId());
        }
        if(mDoWorkId == null){
            mWork.setDoWorkId("0");
        }else{
            mWork.setDoWorkId(mDoWorkId);
        }
        if(mDownLoadInfo!=null){
            mWork.setPackageId(mDownLoadInfo.getBookId());
        }
        // Type id 2 when there is no assigned work, 1 when there is.
        if(workId == null || "0".equals(workId)){
            mWork.setTypeId(2);
        }else{
            mWork.setTypeId(1);
        }
        // Logged-in user id from shared preferences, 0 when absent.
        mWork.setUserId(CWSys.getSharedLong("SHARE_PRE_CURR_LOGIN_USER", 0));
        workjson =new Gson().toJson(mWork);

        // Reading the resource needs download info, a module and a position inside its resource
        // list; otherwise result stays null and message 2 keeps re-posting.
        if(mDownLoadInfo!=null&&mModule!=null&&position<mModule.getResourceList().size()){
            Log.d(TAG, "#######workId########" + mModule.toString());
            Log.d(TAG, "#######position########" + position);
            ModuleContent moduleContent = mModule.getResourceList().get(position);
            mJsonResPath = FilePaths.getStorageDir(mModule.getResourceList().get(position).getResourceFile());
            // Only types 0 and 1 need the resource content.
            if(mJsonResPath!=null&&(type  == 1||type == 0)){
               getResult(mJsonResPath);
            }
        }

        // Loaded after the async loads have started; onLoadOver then begins the data push.
        cordovaWebView.loadUrl(START_URL);
        initTeacherComment();

        // Reopens the result screen if an earlier submission for this resource was cached.
        checkSubmitFailedAnswer();

    }
        /**
         * Stops the timer and clears pending mHandler messages so no polling or JavaScript call
         * runs after the view is destroyed, then tears down the view, the engine and the plugins.
         */
        @Override
        protected void onDestroy() {
            EventBus.getDefault().unregister(this);
            handler.removeCallbacks(runnable);
            mHandler.removeCallbacksAndMessages(null);
            if (webView != null) {
                webView.destroy();
            }
            if(cordovaWebView != null){
                cordovaWebView.getEngine().destroy();
            }
            if (cordovaWebView != null) {
                cordovaWebView.getPluginManager().onDestroy();
            }
            super.onDestroy();
        }

    public CordovaWebView getCordovaWebView() {
        return cordovaWebView;
    }

    /**
     * Polls on the main thread until the async data is ready, then pushes it to the page; while
     * waiting, each case re-posts itself after one second, and onDestroy removes pending messages.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:

                    // Message 1 (error book) waits for htmlJson and then for the network result,
                    // so the page receives the network copy rather than the cached copy alone.
                    if(htmlJson==null){
                        mHandler.sendEmptyMessageDelayed(1, 1000);
                        return;
                    }
                        if(isFromNetData){
                            // A null network error book sends setData(null), so the page receives
                            // no book data.
                            if(isSizeNUll){
                                // evaluateJavascript exists from API 19; older devices run the
                                // same script as a javascript: URL.
                                if (Build.VERSION.SDK_INT >= 19) {
                                    String url = "javascript:setData("+null+")";
                                    webView.evaluateJavascript(url, null);
                                } else {
                                    String url = "javascript:setData("+null+")";
                                    webView.loadUrl(url);
                                }
                                return;
                            }else {
                                if (Build.VERSION.SDK_INT >= 19) {
                                    String url = "javascript:setData(" + htmlJson + ")";
                                    webView.evaluateJavascript(url, null);
                                } else {
                                    String url = "javascript:setData(" + htmlJson + ")";
                                    webView.loadUrl(url);
                                }
                            }
                        }
                        else {

                            mHandler.sendEmptyMessageDelayed(1, 1000);
                        }




                    break;
                case 2:

                    // Message 2 (video or paper) waits for the resource content first.
                    if(result==null){
                        mHandler.sendEmptyMessageDelayed(2, 1000);

                        return;
                    }
                    // With no doWorkId there are no saved answers, so the resource and work JSON
                    // go straight to the page.
                    if(mDoWorkId==null){
                        loadHtmlData(result,null,workjson);
                        return;
                    }

                        // With a doWorkId, waits for the network answer fetch to end; Answer then
                        // holds the network value, the cached value or null.
                        if(Answer==null&&!isFromNetData){
                            mHandler.sendEmptyMessageDelayed(2, 1000);
                            return;
                        }
                        if(isFromNetData){
                            loadHtmlData(result,Answer,workjson);
                        }
                        else {
                            mHandler.sendEmptyMessageDelayed(2, 1000);
                        }

                    break;
            }
        }

    };

    /**
     * Records each onPageFinished URL in the bounded queue, then hands the message to normal
     * Cordova handling.
     */
    protected CordovaInterfaceImpl cordovaInterface = new CordovaInterfaceImpl(this) {
        @Override
        public Object onMessage(String id, Object data) {
            if ("onPageFinished".equals(id)) {
                onPageFinishedUrl.offer((String) data);
            }
            return super.onMessage(id, data);
        }
    };

    /**
     * 页面加载完毕回调方法
     */
    @Override
    public void onLoadOver() {

        // Posts message 2 after two seconds for types 0 and 1, and message 1 after one second for
        // type 2; other types post nothing.
        switch (type){
            case 1:
            case 0:
                mHandler.sendEmptyMessageDelayed(ONLINE_PAPER, 2000);
                break;
            case 2:
                mHandler.sendEmptyMessageDelayed(ERROR_BOOK, 1000);
                break;

        }

    }

    /**
     * Shows cached error book data first, then always asks the network for a fresh copy; on a
     * cache miss or error it also swaps in the no-network view when offline.
     */
    public void getErrorBook(){
        // Cache key is EApplication.loadState as text, the same key getErrorBookfromNet saves
        // under.
        SerializableCache.getInstance().loadSerializable(EApplication.loadState + "", new AuthErrorCallback(mContext,EApplication.getInstance().getUserInfo().getUserId() + ""){

            @Override
            public void success(Object obj) {
                ErrorBook errBook=(ErrorBook)obj;
                Gson gson = new Gson();
                htmlJson = gson.toJson(errBook);
                CWLog.d("errBooksuccess",htmlJson);
                if(htmlJson==null){
                    showNetErrorWork();
                }
                getErrorBookfromNet();
            }

            @Override
            public void failed(int errorId, Object obj) {
                super.failed(errorId, obj);
                showNetErrorWork();
                getErrorBookfromNet();
            }

            @Override
            public void failed(Object obj) {
                showNetErrorWork();
                getErrorBookfromNet();
            }
        }, true);
    }
    /**
     * Requests the first page of ten error questions; success replaces htmlJson and refreshes the
     * cache, and every outcome sets isFromNetData so message 1 stops waiting.
     */
    private void getErrorBookfromNet(){
        CordvaDao.getInstance().selectErrorBook(EApplication.loadState + "", pIndex, psize, "1",
                new AuthErrorCallback(mContext,EApplication.getInstance().getUserInfo().getUserId() + ""){
                    @Override
                    public void success(Object obj) {
                        isFromNetData = true;
                        ErrorBook errBook=(ErrorBook)obj;
                        Gson gson = new Gson();
                        htmlJson = gson.toJson(errBook);

                        if(errBook==null){
                            isSizeNUll = true;
                        }
                        if(errBook!=null&&htmlJson!=null){
                            // Cached only when non-null, so a null response does not overwrite the
                            // stored book.
                            SerializableCache.getInstance().saveSerializable(EApplication.loadState + "", errBook, true);
                        }
                    }

                    @Override
                    public void failed(int errorId, Object obj) {
                        super.failed(errorId, obj);
                        // On failure htmlJson keeps its cached value, if there is one.
                        isFromNetData = true;
                    }

                    @Override
                    public void failed(Object obj) {
                        isFromNetData = true;
                    }
                });
    }

    @Override
    public void onBackFinish() {
    }
    /**
     * Score text from the last Submit event, "0.0" until then; it is passed to the result screen
     * and used as the paper score.
     */
    String score="0.0";
    /**
     * Fixed per activity instance, so every submission from this screen writes to the same answer
     * file paths.
     */
    private String uuid = UUID.randomUUID().toString();
    private Gson mGson = new Gson();
    /**
     * 订阅事件
     */
    public void onEventMainThread(SubmitEvent packageUpdateEvent) {

        // Handles page requests by id: AddErrorBook, Submit, SetTitle and OpenVideo; any other id
        // is ignored. callBackid names the page-side callback that replies go to.
        String id = packageUpdateEvent.getId();
        String callBackid = packageUpdateEvent.getCallbackId();

        if("AddErrorBook".equals(id)){
            try {
                if(packageUpdateEvent.getJson()!=null){

                    // A missing or mistyped field throws JSONException, which the catch swallows,
                    // and then no reply is sent to the page.
                    JSONObject jsonObject = new JSONObject(packageUpdateEvent.getJson());
                    String resourceName = jsonObject.getString("resourceName");
                    // subjectId must be present and numeric, although addErrorBook is sent "1" as
                    // the subject.
                    jsonObject.getInt("subjectId");
                    String versionId = jsonObject.getString("versionId");
                    int moduleId = jsonObject.getInt("moduleId");
                    String cId = jsonObject.getString("cId");
                    String packageId = jsonObject.getString("packageId");
                    String doWorkId = jsonObject.getString("doWorkId");
                    int typeId = jsonObject.getInt("typeId");

                    // When offline, replies 0 to the page and shows a network error toast without
                    // calling the server.
                    if(!NetworkUtils.isOnline()){
                        sendCallBack(callBackid, 0);
                        CWToast.makeText(CordovaWebViewTestActivity.this,
                                R.string.pull_to_refresh_network_error, 1, true)
                                .setToastType(1).show();
                        return;
                    }
                    addErrorBook(EApplication.loadState+"", doWorkId, typeId+"", packageId, cId, moduleId+"", versionId, resourceName, "1", callBackid);
                }
            }catch (Exception e){
                e.getStackTrace();
            }
        }else if("Submit".equals(id)){
            // The score is formatted with two digits, then trailing zeros and a trailing dot are
            // stripped: 90.00 becomes 90.0, then 90., then 90, where the loop stops; 85.50 becomes
            // 85.5 and leaves the loop unchanged after that.
            score = packageUpdateEvent.getScore();
            score= NumberFormatUtils.format(Double.valueOf(score),2);
            while (score.endsWith("0")||score.endsWith(".")){
                // The break after removing the dot keeps the zeros of the integer part, so 100.00
                // ends as 100, not 1.
                if(score.endsWith("0")&&score.length()-2>=0){
                    score=score.substring(0,score.length()-1);
                    continue;
                }else if(score.endsWith(".")&&score.length()-2>=0){
                    score=score.substring(0,score.length()-1);
                    break;
                }
            }
            String num=packageUpdateEvent.getRemainNum();
            // With no unanswered questions the answers are saved at once; otherwise the dialog
            // asks first and quotes the remaining count.
            if(num!=null&&num.equals("0")){
                saveAnswer(packageUpdateEvent.getJson());

            }else {
                showConfirmCommitDialog(this,"您还有"+num+"道题目未完成，确定交卷吗？",packageUpdateEvent,score);
            }


        }else if("SetTitle".equals(id)){
            try {
                String jsonStr = packageUpdateEvent.getJson();
                // Updates the title and level only for keys that are present; setTitleText runs
                // either way, so back handling follows the page.
                JSONObject jsonObject = new JSONObject(jsonStr);
                if(jsonObject.has("title")){
                    currenttitle = jsonObject.getString("title");
                }
                if(jsonObject.has("level")){
                    level = jsonObject.getLong("level");
                }
                setTitleText(currenttitle);
            }catch (Exception e){
                e.getStackTrace();
            }

        }else if("OpenVideo".equals(id)){
            Log.d(TAG,"######OpenVideo#########");
            openVideo(packageUpdateEvent, callBackid);
        }
    }

    /**
     * Copies the optional keys into a LeViedo and, when online, checks access before playing;
     * offline it shows a toast and sends no reply.
     */
    private void openVideo(SubmitEvent packageUpdateEvent, String callBackid) {
        try {
            String jsonStr = packageUpdateEvent.getJson();
            JSONObject jsonObject = new JSONObject(jsonStr);
            LeViedo leViedo =new LeViedo();
            String productId=null;
            if(jsonObject.has("productId")){
                productId =jsonObject.getString("productId");
            }
            if(jsonObject.has("letv")){
                // Also kept in the letv field because the play call, made after the async check,
                // reads it from there.
                letv =jsonObject.getString("letv");
                leViedo.setLetv(letv);
            }
            if(jsonObject.has("queNum")){
                leViedo.setQueNum(jsonObject.getString("queNum"));
            }
            if(jsonObject.has("quesId")){
                leViedo.setQuesId(jsonObject.getString("quesId"));
            }
            if(jsonObject.has("videoTitle")){
                leViedo.setVideoTitle(jsonObject.getString("videoTitle"));
            }
            if(NetworkUtils.isOnline()) {
                IsCanOpenVideo(leViedo, productId, callBackid);
            }else{
                Toast.makeText(mContext,R.string.connect_disable2,Toast.LENGTH_LONG).show();
            }
        }catch (Exception e){
            e.getStackTrace();
        }
    }

    /**
     * Sends the service id only when it is positive, else null. isValid 1 plays the video with
     * request code 1012 and the page callback id; any other value opens the purchase screen with
     * request code 1007. A null result or a failure does nothing.
     */
    private void IsCanOpenVideo(final LeViedo leViedo, String productId, final String callBackid){
        String serviceId=null;
        if (mServiceId > 0) {
            serviceId = mServiceId+"";
        }
        EpaperRequests.checkVideoValid(EApplication.loadState+"",serviceId,productId,leViedo.getQuesId(),leViedo.getLetv(),new RequestCallback() {
            @Override
            public void success(Object obj) {
                if(obj!=null){
                    CheckValidBean checkValidBean = (CheckValidBean)obj;
                    if(checkValidBean!=null&&checkValidBean.isValid==1){
                        VideoExplainNavigator.playVideo(1012, callBackid, R.string.go_back,CordovaWebViewTestActivity.this,"YOUR_LECLOUD_UU",letv,true,btn,null);
                    }else{
                        MeNavigator.goToBuyService(CordovaWebViewTestActivity.this, R.string.go_back, mServiceId,-1,1007);
                    }
                }
                super.success(obj);
            }
            @Override
            public void failed(Object obj) {
            }
            @Override
            public void failed(int errorId, Object obj) {
            }
        });



    }
    /**
     * Loads answers cached under the doWorkId and serializes them into Answer, then always fetches
     * from the network. The list type follows the activity's type field: 1 reads TempWorkAnswers,
     * any other value reads VideoExplainWorkAnswers.
     */
    private void getVideoExplainAnswer(String doWorkId, final String json, final int type) {

        SerializableCache.getInstance().
                loadSerializable(doWorkId, new RequestCallback(){
                    @Override
                    public void success(Object obj) {

                        if(CordovaWebViewTestActivity.this.type  == 1){
                            List<TempWorkAnswers> videoExplainWorkAnswerses = (List<TempWorkAnswers>) obj;
                            if(videoExplainWorkAnswerses!=null) {
                                Gson gson = new Gson();
                                Answer = gson.toJson(videoExplainWorkAnswerses);
                            }
                        }else{
                            List<VideoExplainWorkAnswers> videoExplainWorkAnswerses = (List<VideoExplainWorkAnswers>) obj;
                            if(videoExplainWorkAnswerses!=null) {
                                Gson gson = new Gson();
                                Answer = gson.toJson(videoExplainWorkAnswerses);
                            }
                        }

                        getVideoExplainAnswerfromNet(mDoWorkId,json,CordovaWebViewTestActivity.this.type);

                    }

                    @Override
                    public void failed(Object obj) {
                        getVideoExplainAnswerfromNet(mDoWorkId,json,CordovaWebViewTestActivity.this.type);
                    }

                    @Override
                    public void failed(int errorId, Object obj) {
                        getVideoExplainAnswerfromNet(mDoWorkId,json,CordovaWebViewTestActivity.this.type);
                    }

                },true);

    }



    /**
     * On success caches the list under the doWorkId and replaces Answer; every outcome sets
     * isFromNetData, so message 2 can go on with whatever Answer holds.
     */
    private void getVideoExplainAnswerfromNet(final String doWorkId, final String json, final int type){
        AnswerManager.getInstance().getWorkAnswers(doWorkId, type, new AuthErrorCallback(mContext,EApplication.getInstance().getUserInfo().getUserId() + "") {
            @Override
            public void success(Object obj) {
                isFromNetData = true;
                if(CordovaWebViewTestActivity.this.type  == 1){
                    List<TempWorkAnswers> videoExplainWorkAnswerses = (List<TempWorkAnswers>) obj;
                    if(videoExplainWorkAnswerses!=null) {
                        SerializableCache.getInstance().saveSerializable(doWorkId, (Serializable) videoExplainWorkAnswerses, true);
                        Gson gson = new Gson();
                        Answer = gson.toJson(videoExplainWorkAnswerses);
                    }
                }else{
                    List<VideoExplainWorkAnswers> videoExplainWorkAnswerses = (List<VideoExplainWorkAnswers>) obj;
                    if(videoExplainWorkAnswerses!=null) {
                        SerializableCache.getInstance().saveSerializable(doWorkId, (Serializable) videoExplainWorkAnswerses, true);
                        Gson gson = new Gson();
                        Answer = gson.toJson(videoExplainWorkAnswerses);
                    }
                }

                Log.d(TAG,"#########success###########"+obj.toString());
            }

            @Override
            public void failed(int errorId, Object obj) {
                super.failed(errorId, obj);
                isFromNetData = true;
            }
            @Override
            public void failed(Object obj) {
                isFromNetData = true;
            }
        });
    }

    /**
     * Type 0 calls setData(resource, work[, answers]) and type 1 calls callback(resource[,
     * answers]); type 2 does nothing here because the error book uses setData in message 1. The
     * arguments are inlined as script text, and the resource text passes through
     * FilePaths.escapeQuotes in getResult first.
     */
    private void loadHtmlData(final String resultJson,final String answerJson,final String workJsonStr) {
        try {
            switch (type) {
                case 0:
                    if(answerJson!=null){
                        // This method switches at API 21 rather than 19; both paths run the same
                        // script.
                        if (Build.VERSION.SDK_INT >= 21) {
                            String url = "javascript:setData(" + resultJson + "," + workJsonStr + "," + answerJson + ")";
                            webView.evaluateJavascript(url, null);
                        } else {
                            String url = "javascript:setData(" + resultJson + "," + workJsonStr + "," + answerJson + ")";
                            webView.loadUrl(url);
                        }
                    }else{
                        if (Build.VERSION.SDK_INT >= 21) {
                            String url = "javascript:setData(" + resultJson+","+workJsonStr+")";
                            webView.evaluateJavascript(url, null);
                        } else {
                            String url = "javascript:setData(" + resultJson+","+workJsonStr+")";
                            webView.loadUrl(url);
                        }
                    }
                    break;
                case 1:
                    if(answerJson!=null){
                        if (Build.VERSION.SDK_INT >= 21) {
                            String url = "javascript:callback(" + resultJson + "," + answerJson + ")";
                            webView.evaluateJavascript(url, null);
                        } else {
                            String url = "javascript:callback(" + resultJson + "," + answerJson + ")";
                            webView.loadUrl(url);
                        }
                    }else{
                        if (Build.VERSION.SDK_INT >= 21) {
                            String url = "javascript:callback(" + resultJson + ")";
                            webView.evaluateJavascript(url, null);
                        } else {
                            String url = "javascript:callback(" + resultJson + ")";
                            webView.loadUrl(url);
                        }
                    }
                    break;
                case 2:
                    break;
            }
        }catch (IllegalStateException | NullPointerException mE){

        }

    }

    /**
     * Resolves the page's Cordova callback with an integer, which this class sends as 1 for
     * success and 0 for failure; an empty id sends nothing.
     */
    private void sendCallBack(String callBackId, int result) {
        if (!callBackId.isEmpty()) {
            CallbackContext callbackContext = new CallbackContext(callBackId, cordovaWebView);
            callbackContext.success(result);
        }

    }
    Handler handler = new Handler();
    /**
     * Re-posts itself every second on handler, so totalTime counts whole seconds from init until
     * onDestroy removes it.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            totalTime++;
            handler.postDelayed(this, 1000);
        }
    };
    /**
     * 添加到错题本
     *
     * @param callBackid
     */
    private void addErrorBook(String brandId,String doWorkId,
                              String typeId, String packageId,
                              String cId, String moduleId, String versionId,
                              String resourceName, String subjectId, final String callBackid) {
        // Replies 1 to the page on success and 0 on either failure.
        CordvaDao.getInstance().addErrorBook(brandId, doWorkId, typeId, packageId, cId,
                moduleId, versionId, resourceName, subjectId, new AuthErrorCallback(mContext,EApplication.getInstance().getUserInfo().getUserId() + "") {

                    @Override
                    public void success(Object obj) {
                        sendCallBack(callBackid, 1);
                    }

                    @Override
                    public void failed(int errorId, Object obj) {
                        super.failed(errorId, obj);
                        sendCallBack(callBackid, 0);
                    }

                    @Override
                    public void failed(Object obj) {
                        sendCallBack(callBackid, 0);
                    }

                });
    }

    /**
     * Enables the right title button only when there is a teacher comment; tapping it shows the
     * comment as a top notice, with repeat clicks filtered by RepeatClickListener.
     */
    private void initTeacherComment() {

        if(mTeacherComment != null && mTeacherComment.length() > 0) {
            setRightBtnBG(R.drawable.icon_teacher_comment);
            setRightBtnEnable(true);
            setRightBtnListener(new RepeatClickListener() {

                @Override
                public void avertRepeatOnClick(View v) {
                    DialogHelper.showTopNotice(CordovaWebViewTestActivity.this, mTeacherComment);
                }
            });
        }
    }
    /**
     * Cancel only closes the dialog; OK saves and submits the page's answer JSON.
     */
    public void showConfirmCommitDialog(Activity c, String message, final SubmitEvent packageUpdateEvent, String score) {
        final AlertDialogBuilder builder = new AlertDialogBuilder(c);
        builder.setMessage(message);
        builder.setNegativeButton(android.R.string.cancel, null).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                        saveAnswer(packageUpdateEvent.getJson());

                    }
                }
        ).show();

    }
    /**
     * Swaps the web view for the retry layout only for the error book, and only when the device is
     * offline.
     */
    private void showNetErrorWork(){
        if(!NetworkUtils.isOnline()&&type  == 2){
            webView.setVisibility(View.GONE);
            no_net_work.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Reads the resource file asynchronously; if the activity is still alive, stores its
     * quote-escaped text in result and, for an existing doWorkId, starts loading its answers.
     */
    private void getResult(String resPath) {
        AnswerManager.getInstance().readFileAsync(resPath, new AuthErrorCallback(mContext,
                EApplication.getInstance().getUserInfo().getUserId() + "") {
            @Override
            public void success(Object obj) {
                if(!isFinishing()){

                    result= FilePaths.escapeQuotes(obj.toString());


                    if(mDoWorkId!=null){
                        getVideoExplainAnswer(mDoWorkId,result, type);
                    }
                    Log.d(TAG, "########result############："+result);
                }
            }

            @Override
            public void failed(int errorId, Object obj) {
                super.failed(errorId, obj);

            }

            @Override
            public void failed(Object obj) {


                // The failure payload is cast to an int message id for the toast.
                showToastError((int) obj);
            }
        });
    }



    /**
     * Looks up a submission cached under the key saveAnswer writes: "FailedAnswer" + position +
     * version id + workId, for example FailedAnswer0120 for position 0, version 12 and work 0. A
     * hit whose work id matches reopens the result screen with request code 20 and the flag true;
     * a miss or failure does nothing.
     */
    private void checkSubmitFailedAnswer(){
        if (mModule == null) {
            return;
        }
        Answer answer=new Answer();
        answer.setWorkId(workId);
        answer.setWorkLong(totalTime);
        answer.setClassId(classId);
        answer.setPackageId(getPackageName());
        answer.setUserName(((EApplication) getBaseApplication()).getUserInfo().getRealName());
        answer.setWorkType(mServiceId);

        SerializableCache.getInstance().loadSerializable("FailedAnswer" + position
                        + mModule.getResourceList().get(position).getVersionId() + workId,
                new RequestCallback() {
                    @Override
                    public void success(Object obj) {
                        if (obj != null) {
                            tempAnswer = (Answer) obj;

                            if (TextUtils.isEmpty(workId)) {
                                VideoExplainNavigator.openOnlineAnswerResult(R.string.go_back,
                                        CordovaWebViewTestActivity.this, 20,
                                        type, workId, mModule, position, mDoWorkId, true, totalTime,score, mJumpSourcePage,
                                        mServiceId,classId, tempAnswer);
                            }else{
                                if(!TextUtils.isEmpty(tempAnswer.getWorkId())&&tempAnswer.getWorkId().equals(workId)){
                                    VideoExplainNavigator.openOnlineAnswerResult(R.string.go_back,
                                            CordovaWebViewTestActivity.this, 20,
                                            type, workId, mModule, position, mDoWorkId, true, totalTime,score, mJumpSourcePage,
                                            mServiceId,classId, tempAnswer);

                                }
                            }

                        }
                        super.success(obj);
                    }

                    @Override
                    public void success() {
                        super.success();
                    }

                    @Override
                    public void failed(Object obj) {

                    }

                    @Override
                    public void failed(int errorId, Object obj) {

                    }

                });

    }

    /**
     * Runs only when the module, download info, user and JSON are all present; otherwise nothing
     * is saved or opened. It builds the Answer record, writes its main JSON, reference answers and
     * user answers under uuid, zips them, caches the record as a failed answer and opens the
     * result screen with request code 20.
     */
    private void saveAnswer(String json){
        Gson gson = new Gson();
        tempAnswer = new Answer();
        EApplication application = (EApplication) getBaseApplication();
        Clazz defaultClazz = application.getDefaultClazz();
        userInfo = application.getUserInfo();
        if(mModule != null && mDownLoadInfo != null && userInfo != null && json != null){
            if(workId==null||workId.equals("")){
                workId="0";
            }
            tempAnswer.setWorkId(workId);
            tempAnswer.setWorkLong(totalTime);
            // Class id becomes "0" when there is no default class or no class id.
            if(defaultClazz==null||TextUtils.isEmpty(classId)){
                classId="0";
            }
            tempAnswer.setClassId(classId);
            tempAnswer.setUserName(userInfo.getRealName());
            tempAnswer.setWorkType(mServiceId);
            List<TempWorkAnswers> tempWorkAnswers =new ArrayList<TempWorkAnswers>();
            List<VideoExplainWorkAnswers> videoExplainWorkAnswers = new ArrayList<VideoExplainWorkAnswers>();
            List<?> userAnswers;
            Type type2;
            //将json转换成用户答案对象
            if (type == 1) {
                type2 = new TypeToken<List<TempWorkAnswers>>() {
                }.getType();
                userAnswers = gson.fromJson(json, type2);
                // The paper score is the Submit score when it parses to zero or more, else the sum
                // of the per-question scores.
                if(score!=null&&Float.valueOf(score)>=0){
                    tempAnswer.setActualScore(Float.valueOf(score));
                }else {
                    tempAnswer.setActualScore(getOnlineScore(json));
                }
                String str="提交答案阶段一开始进入提交： "+"用户答案大小为："+(userAnswers==null?0:userAnswers.size());
                // Reports the parsed answer count, 0 when parsing yields null.
                ErrorReporter.getInstance().report(1,str,workId);
            }else {
                type2 = new TypeToken<List<VideoExplainWorkAnswers>>() {
                }.getType();
                List<VideoExplainWorkAnswers> parsedAnswers = gson.fromJson(json, type2);
                // Other types are scored as a mastery percentage.
                tempAnswer.setActualScore(getScoreOrMasterRate(json));
                userAnswers = parsedAnswers;
            }
            tempAnswer.setJsonVersion("1.0");
            tempAnswer.setUserAnswer("userAnswer.json");
            tempAnswer.setCreateTime(System.currentTimeMillis());
            tempAnswer.setBrandId(EApplication.loadState);
            String refAnswerFile = null;
            if (mModule != null) {
                ModuleContent moduleContent = mModule.getResourceList().get(position);
                int id = mModule.getModuleInfo().getModuleId();
                // Modules 15, 123 and 124 bundle a reference answer: the module's own reference
                // answer file when one is named, otherwise the resource file itself.
                if (id == 15 || id == 123 || id == 124) {
                    if(moduleContent.getRefAnswerFile()!=null&&moduleContent.getRefAnswerFile().length()>0){
                        refAnswerFile= FilePaths.getRefAnswerDir()+ File.separator+moduleContent.getRefAnswerFile();
                        tempAnswer.setRefAnswer("refAnswer.json");
                    }else{
                        refAnswerFile = FilePaths.getStorageDir(mModule.getResourceList()
                                .get(position).getResourceFile());
                        tempAnswer.setRefAnswer("refAnswer.json");
                    }
                }
                tempAnswer.setResourceName(moduleContent.getResourceName());
                tempAnswer.setVersionId(moduleContent.getVersionId());
                tempAnswer.setParentVersionId(moduleContent.getParentVersionId());
                tempAnswer.setModuleId(id);
                tempAnswer.setResourceType(moduleContent.getResourceType());
            }
            if (mDownLoadInfo != null) {
                tempAnswer.setPackageId(mDownLoadInfo.getBookId());
                tempAnswer.setcId(mDownLoadInfo.getChapterId());
            }

            try {
                // The main record is written first; the refAnswer.json and userAnswer.json it
                // names are written next under the same uuid, before packing.
                FileUtils.save(gson.toJson(tempAnswer), FilePaths.getAnswerMainJsonPath(uuid));
                if(refAnswerFile!=null){
                    File file = new File(FilePaths.getRefAnswerJsonPath(uuid));
                    if(!file.exists()){
                        // Creates the target file before copying over it.
                        file.createNewFile();
                    }
                    FileUtils.copyFile(refAnswerFile, FilePaths.getRefAnswerJsonPath(uuid));
                }
                String jsonStr=null;
                if(type2==null){
                    jsonStr=gson.toJson(userAnswers);
                }else {
                    jsonStr=gson.toJson(userAnswers,type2);
                }
                FileUtils.save(jsonStr, FilePaths.getUserAnswerJsonPath(uuid));
                if(!TextUtils.isEmpty(jsonStr)){
                    tempAnswer.setWorkAnswers(jsonStr);
                }
                String zipPath = AnswerManager.getInstance().packWorkZip(uuid);

                // The zip path is stored in the record so the cached copy points at the packed
                // files.
                tempAnswer.setDoWorkLocalPath(zipPath);
                // Cached under the failed-answer key, so checkSubmitFailedAnswer can reopen the
                // result screen the next time this resource opens.
                SerializableCache.getInstance().saveSerializable("FailedAnswer" + position
                        + mModule.getResourceList().get(position).getVersionId() + workId, tempAnswer);
                if (TextUtils.isEmpty(workId)) {
                    workId="0";
                }
                // Request code 20; its result finishes this activity in onActivityResult.
                VideoExplainNavigator.openOnlineAnswerResult(R.string.go_back, CordovaWebViewTestActivity.this,
                        20,
                        type, workId, mModule, position, mDoWorkId, false, totalTime, score,mJumpSourcePage,mServiceId,classId,tempAnswer);

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Sums each answer's score; null or empty JSON yields 0.
     */
    private float getOnlineScore(String json){
        List<TempWorkAnswers> tempWorkAnswers =new ArrayList<TempWorkAnswers>();
        Type type = new TypeToken<List<TempWorkAnswers>>() {
        }.getType();
        tempWorkAnswers = mGson.fromJson(json, type);
        float Score=0;
        if(tempWorkAnswers!=null&&tempWorkAnswers.size()>0){
            for (int i=0;i<tempWorkAnswers.size();i++){
                Score+=tempWorkAnswers.get(i).getScore();
            }
        }
        return Score;
    }
    /**
     * For module 123 only, counts status 1 as right and 0 or 2 as wrong, ignores other values, and
     * returns the right share times 100: 3 right and 1 wrong gives 0.75, so 75. Other modules, or
     * no counted answers, return 0.
     */
    private float getScoreOrMasterRate(String json){
        List<VideoExplainWorkAnswers> videoExplainWorkAnswers = new ArrayList<VideoExplainWorkAnswers>();
        Type type = new TypeToken<List<VideoExplainWorkAnswers>>() {
        }.getType();
        videoExplainWorkAnswers = mGson.fromJson(json, type);
        int right=0;
        int wrong =0;
        if(mModule.getModuleInfo().getModuleId() == 123){
            if(videoExplainWorkAnswers != null && videoExplainWorkAnswers.size() > 0) {
                for (int i = 0; i < videoExplainWorkAnswers.size(); i++) {
                    VideoExplainWorkAnswers videoExplainWorkAnswer2 = videoExplainWorkAnswers.get(i);
                    if (mModule.getModuleInfo().getModuleId() == 123) {

                        if (videoExplainWorkAnswer2.getMasteredStatus() == 0) {
                            wrong++;
                        }else if (videoExplainWorkAnswer2.getMasteredStatus() == 1) {
                            right++;
                        }else if(videoExplainWorkAnswer2.getMasteredStatus() == 2){
                            wrong++;
                        }

                    }
                }
            }
        }
        float masterScore=0;
        int all = right+wrong;
        if(all>0){
            // MathUtils.divide receives 2 as its third argument.
            masterScore = (float) MathUtils.divide(right, all, 2);
        }
        return (float) masterScore*100;
    }
    /**
     * 20 (result screen) always finishes and passes on RESULT_OK; 1007 (purchase) finishes only on
     * RESULT_OK; 1012 (video) sends the returned KEY_MASTER_STATE, 0 if absent, to the page
     * callback named by INTENT_FLAG_ID.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case 20:
                if(resultCode == RESULT_OK){
                    setResult(RESULT_OK);
                }
                finish();
                break;
            case 1007:
                if(resultCode == RESULT_OK){
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            case 1012:
                if(data!=null){
                    String callBackId = data.getStringExtra("INTENT_FLAG_ID");
                    int betterRate=data.getIntExtra("KEY_MASTER_STATE", 0);
                    if(!callBackId.isEmpty()){
                        CallbackContext callbackContext = new CallbackContext(callBackId, cordovaWebView);
                        callbackContext.success(betterRate);
                    }

                }

                break;

            default:
                break;
        }
    }
}
