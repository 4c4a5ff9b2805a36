/*
 * Hosts a local Cordova page (newVideo.html in the new-video directory) in a web view and answers
 * the requests that page posts as SubmitEvent messages on the EventBus while the activity is
 * started. loadData reads the launching Intent's extras once: the module resource, download info,
 * service id, class and subject. The page's later actions read the fields it filled. They can
 * fetch the resource JSON, collect a video list, start playback, check with the server whether a
 * video may be opened and offer a purchase, or get request parameters as JSON. The custom header
 * follows the web view's scroll position unless the page's SetTitle pins it. Back navigation walks
 * the web history before the activity closes.
 */
package com.caldario.epaper.modules.cordva.html;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.cordva.BaseHtmlActicity;
import com.caldario.epaper.modules.cordva.SubmitEvent;
import com.caldario.epaper.modules.cordva.bean.GetViedoRequestParms;
import com.caldario.epaper.modules.epaper.answer.AnswerManager;
import com.caldario.epaper.modules.epaper.answer.EpaperRequests;
import com.caldario.epaper.modules.epaper.bean.EpaperInfo;
import com.caldario.epaper.modules.epaper.bean.ModuleContent;
import com.caldario.epaper.modules.epaper.util.ServiceChooserDialog;
import com.caldario.epaper.modules.me.bean.CheckValidBean;
import com.caldario.epaper.modules.me.bean.CheckValidServiceBean;
import com.caldario.epaper.modules.me.bean.ServiceDetail;
import com.caldario.epaper.modules.me.navigation.MeNavigator;
import com.caldario.epaper.modules.viedoexplantion.navigation.VideoExplainNavigator;
import com.caldario.epaper.util.AuthErrorCallback;
import com.caldario.epaper.util.DialogHelper;
import com.caldario.epaper.util.FileHelper;
import com.caldario.epaper.util.FilePaths;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.epaper.util.download.DownloadChecker;
import com.caldario.eventbus.EventBus;
import com.caldario.libs.utils.NetworkUtils;
import com.caldario.mobilelib.listener.RepeatClickListener;
import com.caldario.mobilelib.listener.RequestCallback;
import com.caldario.mobilelib.widget.AlertDialogBuilder;
import com.google.gson.Gson;
import com.lecloud.skin.entity.LeViedo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.engine.SystemWebView;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every event branch below depends on state that loadData fills from the Intent: productId gates
 * the purchase-related actions, and mJsonResPath gates the resource and single-video actions.
 */
public class NewVideoExplationActivity extends BaseHtmlActicity {
    private Context mContext;
    /**
     * Supplies productId (its book id); when the extra is absent, productId stays null.
     */
    private DownLoadInfo mDownLoadInfo;
    /**
     * Storage path of the module resource at index position; it stays null when there is no module
     * or position is past the end of the resource list, and then OpenVideo and GetJsonData do
     * nothing.
     */
    private String mJsonResPath;
    private String mTeacherComment;
    /**
     * Read in onActivityResult for request code 22; a purchase result is forwarded to the page
     * only while this is non-null.
     */
    private String OpencallbackId;
    /**
     * Index into the module's resource list, 0 when the extra is missing.
     */
    private int position;
    private ServiceDetail mServiceDetail;
    private String currenttitle;
    private com.caldario.epaper.modules.epaper.bean.Module mModule;
    private List<EpaperInfo.Server> mEpaperServerList;
    /**
     * -1 until a SetTitle event carries a "level" value.
     */
    private long level = -1;
    /**
     * Filled by GetVideoList events, one entry per item that has a non-empty letv; each such event
     * appends to the entries already held, and the whole list is handed to playPurchasedVideo.
     */
    private List<LeViedo> videoArr = new ArrayList<>();
    private String classId;
    private String cId;
    /**
     * Purchase prompt for one service; it is built on the first invalid check, so its message is
     * the message from that first check.
     */
    private AlertDialogBuilder cwDialog;
    /**
     * Chooser shown when the validity check returns more than one service; showMessage is called
     * only when it is first created.
     */
    private ServiceChooserDialog csDialog;
    /**
     * Defaults to 1 and is replaced by the EpaperInfo subject when that extra is present.
     */
    private int subjectId = 1;
    /**
     * 1 in preview mode, otherwise the Intent extra (default 0); IsCanOpenVideo sends it to the
     * server only when it is positive.
     */
    private int mServiceId;
    boolean isPreView;
    private EpaperInfo mEpaperInfo;
    private EApplication eApplication;
    /**
     * Services returned by the most recent successful validity check, and null until one succeeds;
     * passed on to playPurchasedVideo.
     */
    private List<CheckValidServiceBean> checkValidServiceBeans;
    /**
     * Book id of the download info; while null, OpenVideos, IsCanOpenVideo and
     * GetVideoRequestParams are ignored.
     */
    private String productId;
    private String result;
    /**
     * When true, the scroll listener restyles the header; SetTitle sets it false for the
     * course-introduction title so the header stays fixed.
     */
    private boolean headerFollowsScroll = true;
    private TextView titleText;
    private ImageView backIma;
    private RelativeLayout topLin;

    @Override
    protected void init() {
        super.init();
        setGoBackListener(this);
        eApplication = (EApplication) this.getApplication();
        mContext = this;
        // Runs FileHelper.checkFile during init, before loadData resolves any storage path.
        FileHelper.checkFile();
    }

    /**
     * Subscription lasts from onStart to onStop, so SubmitEvents posted while the activity is
     * stopped are not handled here.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // 注册订阅者
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // 注销订阅者
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int setView() {
        return R.layout.new_video_html;
    }

    @Override
    protected void findViews() {
        // The custom header views are looked up here and the base title bar is hidden, so the
        // top_rel layout acts as the only header.
        backIma = (ImageView) findViewById(R.id.back_img);
        View tbar = findViewById(R.id.activity_base_titlebar);
        tbar.setVisibility(View.GONE);
        topLin = (RelativeLayout) findViewById(R.id.top_rel);
        titleText = (TextView) findViewById(R.id.title_center_cur);
        super.findViews();

        /** 计算滑动的距离 */
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        // The threshold is half the screen height; on a 1920-pixel-high screen it is 960. A scroll
        // y of 960 or more gives a green header, the back_book icon and a visible title; anything
        // less gives a transparent header, the v_back icon and a hidden title.
        final int scr_hei = metric.heightPixels / 2;
        webView.setScrollViewListener(new SystemWebView.ScrollViewListener() {
            @Override
            public void onScrollChanged(int xCurrentPos, int yCurrentPos, int xOldPos, int yOldPos) {
                // While headerFollowsScroll is false, scrolling leaves the header as SetTitle last set it.
                if (headerFollowsScroll) {
                    if (yCurrentPos >= scr_hei) {
                        backIma.setImageResource(R.drawable.back_book);
                        topLin.setBackgroundColor(getResources().getColor(R.color.green));
                        titleText.setVisibility(View.VISIBLE);
                    } else {
                        backIma.setImageResource(R.drawable.v_back);
                        topLin.setBackgroundColor(getResources().getColor(R.color.transparent));
                        titleText.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }

    @Override
    protected void initEvent() {
        backIma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header's own back image uses the same goBack path as the base class's back
                // handling.
                goBack();
            }
        });
    }

    @Override
    protected void loadData() {

        super.loadData();
        // Initial title from the Intent; SetTitle events from the page replace it later.
        currenttitle = getIntent().getStringExtra("INTENT_FLAG_SERVICE_TITLE");
        mDownLoadInfo = (DownLoadInfo) getIntent().getSerializableExtra("INTENT_FLAG_DOWNLOAD_INFO");
        mEpaperInfo = (EpaperInfo) getIntent().getSerializableExtra("INTENT_FLAG_EPAPER_INFO");
        if (mEpaperInfo != null) {
            subjectId = mEpaperInfo.getSubjectId();
        }
        isPreView = getIntent().getBooleanExtra("INTENT_FLAG_PRE_VIEW", false);
        // Preview mode ignores the Intent's service id and uses 1, which also makes IsCanOpenVideo
        // answer 1 without asking the server.
        if (isPreView) {
            mServiceId = 1;
        } else {
            mServiceId = getIntent().getIntExtra("INTENT_FLAG_SERVICE_ID", 0);
        }
        mModule = (com.caldario.epaper.modules.epaper.bean.Module) getIntent().getSerializableExtra("INTENT_FLAG_OBJ");
        position = getIntent().getIntExtra("INTENT_FLAG_POSITION", 0);
        classId = getIntent().getStringExtra("INTENT_FLAG_CLASS_ID");
        // With no class id extra, the default class's id is turned into a string; if there is no
        // default class, classId stays null.
        if (classId == null) {
            if (eApplication.getDefaultClazz() != null) {
                classId = eApplication.getDefaultClazz().getClassId() + "";
            }
        }
        // position must be below the resource list size; when it is not, both mJsonResPath and cId
        // stay null.
        if (mModule != null && position < mModule.getResourceList().size()) {

            // The resource entry is cast to ModuleContent, and its file name is resolved against
            // the storage directory.
            mJsonResPath = FilePaths.getStorageDir(((ModuleContent) mModule.getResourceList().get(position)).getResourceFile());
            cId = mModule.getModuleInfo().getcId();
        }
        if (mDownLoadInfo != null) {
            productId = mDownLoadInfo.getBookId();
        }
        setTitleText(currenttitle);
        mTeacherComment = getIntent().getStringExtra("INTENT_FLAG_TEACHER_COMMENT");

        // The start URL must be set before loadUrl, because loadUrl reads startURL.
        setStartURL("file://" + FilePaths.getNewVideoDir() + File.separator + "newVideo.html");
        cordovaWebView.loadUrl(startURL.toString());
        initTeacherComment();
    }

    private void initTeacherComment() {
        // The teacher-comment button is set up only for a non-empty comment; otherwise the right
        // button keeps whatever state the base class gave it.
        if (mTeacherComment != null && mTeacherComment.length() > 0) {
            setRightBtnBG(R.drawable.icon_teacher_comment);
            setRightBtnEnable(true);
            setRightBtnListener(new RepeatClickListener() {
                @Override
                public void avertRepeatOnClick(View v) {
                    DialogHelper.showTopNotice(NewVideoExplationActivity.this, mTeacherComment);
                }
            });
        }
    }

    /**
     * Dispatches on the event id. Every branch except SetTitle needs "source" equal to 2 (a
     * missing source counts as 0) and a non-null callback id, and silently ignores anything else.
     * Any JSON or runtime exception is caught, so a bad payload ends only that event's handling.
     */
    public void onEventMainThread(SubmitEvent event) {
        String action = event.getId();
        String callbackId = event.getCallbackId();
        if ("SetTitle".equals(action)) {
            // Reset first, so each SetTitle hands the header back to the scroll listener unless
            // this title pins it again.
            headerFollowsScroll = true;
            try {
                String json = event.getJson();
                JSONObject jsonObj = new JSONObject(json);
                if (jsonObj.has("title")) {
                    String titl = jsonObj.getString("title");
                    currenttitle = titl;
                }
                if (jsonObj.has("level")) {
                    // Stored in the field only; nothing else in this class reads it.
                    long level = jsonObj.getLong("level");
                    this.level = level;
                }

                if (titleText != null) {
                    titleText.setText(currenttitle);
                    // Hidden by default, so the scroll listener reveals it once the page passes
                    // the threshold.
                    titleText.setVisibility(View.INVISIBLE);
                    // For the title "课程介绍" the header is pinned: it turns green with the title
                    // visible, and scrolling no longer changes it. Any other title gives a
                    // transparent header.
                    if (currenttitle.equals("课程介绍")) {
                        headerFollowsScroll = false;
                        topLin.setBackgroundColor(getResources().getColor(R.color.green));
                        titleText.setVisibility(View.VISIBLE);
                    } else {
                        topLin.setBackgroundColor(getResources().getColor(R.color.transparent));
                    }
                }
            } catch (Exception e) {
                e.getStackTrace();
            }
        } else if ("OpenVideo".equals(action)) {
            try {
                callbackId = event.getCallbackId();
                String json = event.getJson();
                JSONObject jsonObj = new JSONObject(json);
                int isSrc = 0;
                if (jsonObj.has("source")) {
                    isSrc = jsonObj.getInt("source");
                }
                // OpenVideo plays one video described in childData; mJsonResPath must be non-null
                // even though this branch does not read the file.
                if (isSrc == 2) {
                    if (callbackId != null) {
                        if (mJsonResPath != null) {
                            if (jsonObj.has("childData")) {
                                JSONObject childData = jsonObj.getJSONObject("childData");
                                LeViedo viedo = new LeViedo();
                                if (childData.has("letv")) {
                                    viedo.setLetv(childData.getString("letv"));
                                }
                                if (childData.has("queNum")) {
                                    viedo.setQueNum(childData.getString("queNum"));
                                }
                                if (childData.has("quesId")) {
                                    viedo.setQuesId(childData.getString("quesId"));
                                }
                                if (childData.has("videoTitle")) {
                                    viedo.setVideoTitle(childData.getString("videoTitle"));
                                }
                                if (childData.has("nextNotice")) {
                                    viedo.setNextNotice(childData.getString("nextNotice"));
                                }
                                // A downloaded video plays regardless of network state; one that
                                // is not downloaded plays only while NetworkUtils reports online,
                                // otherwise a toast is shown. Both play calls pass identical
                                // arguments.
                                if (DownloadChecker.isDownloaded(viedo.getLetv(), this)) {
                                    VideoExplainNavigator.playVideo(0, "0", R.string.go_back, this, "your_lecloud_uu".trim(), viedo.getLetv(), true, -1,
                                            viedo.getVideoTitle());
                                } else {
                                    if (NetworkUtils.isOnline()) {
                                        VideoExplainNavigator.playVideo(0, "0", R.string.go_back, this, "your_lecloud_uu".trim(), viedo.getLetv(), true, -1,
                                                viedo.getVideoTitle());
                                    } else {
                                        Toast.makeText(mContext, R.string.connect_disable2, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }

                    }
                }

            } catch (Exception e) {
                e.getStackTrace();
            }
        } else if ("GetJsonData".equals(action)) {
            try {
                callbackId = event.getCallbackId();
                String json = event.getJson();
                JSONObject jsonObj = new JSONObject(json);
                int isSrc = 0;
                if (jsonObj.has("source")) {
                    isSrc = jsonObj.getInt("source");
                }
                if (isSrc == 2) {
                    if (callbackId != null) {
                        if (mJsonResPath != null) {
                            // The reply is sent later from getResultRes's asynchronous callback,
                            // not from this handler.
                            getResultRes(mJsonResPath, callbackId);
                        }

                    }
                }

            } catch (Exception e) {
                e.getStackTrace();
            }
        } else if ("GetVideoList".equals(action)) {
            try {
                callbackId = event.getCallbackId();
                String json = event.getJson();
                JSONObject jsonObj = new JSONObject(json);
                int isSrc = 0;
                if (jsonObj.has("source")) {
                    isSrc = jsonObj.getInt("source");
                }
                if (isSrc == 2) {
                    if (callbackId != null) {
                        // This branch only stores the videos and sends no reply to the page.
                        if (jsonObj.has("videoArr")) {
                            JSONArray jRoleArr = jsonObj.getJSONArray("videoArr");
                            if (jRoleArr.length() > 0) {
                                for (int i = 0; i < jRoleArr.length(); i++) {
                                    JSONObject jData = jRoleArr.getJSONObject(i);
                                    LeViedo viedo = new LeViedo();
                                    if (jData.has("letv")) {
                                        viedo.setLetv(jData.getString("letv"));
                                    }
                                    if (jData.has("queNum")) {
                                        viedo.setQueNum(jData.getString("queNum"));
                                    }
                                    if (jData.has("quesId")) {
                                        viedo.setQuesId(jData.getString("quesId"));
                                    }
                                    if (jData.has("videoTitle")) {
                                        viedo.setVideoTitle(jData.getString("videoTitle"));
                                    }
                                    if (jData.has("nextNotice")) {
                                        viedo.setNextNotice(jData.getString("nextNotice"));
                                    }
                                    // Items without letv, or with an empty one, are dropped; for
                                    // example, [{letv:"a"},{videoTitle:"x"}] adds one entry.
                                    if (viedo.getLetv() != null && !"".equals(viedo.getLetv())) {
                                        videoArr.add(viedo);
                                    }
                                }

                            }

                        }

                    }
                }

            } catch (Exception e) {
                e.getStackTrace();
            }
        } else if ("OpenVideos".equals(action)) {
            try {
                callbackId = event.getCallbackId();
                String json = event.getJson();
                JSONObject jsonObj = new JSONObject(json);
                int isSrc = 0;
                if (jsonObj.has("source")) {
                    isSrc = jsonObj.getInt("source");
                }
                if (isSrc == 2) {
                    if (callbackId != null) {
                        if (productId != null) {
                            if (jsonObj.has("childData")) {
                                JSONObject childData = jsonObj.getJSONObject("childData");
                                LeViedo viedo = new LeViedo();
                                if (childData.has("letv")) {
                                    viedo.setLetv(childData.getString("letv"));
                                }
                                if (childData.has("queNum")) {
                                    viedo.setQueNum(childData.getString("queNum"));
                                }
                                if (childData.has("quesId")) {
                                    viedo.setQuesId(childData.getString("quesId"));
                                }
                                if (childData.has("videoTitle")) {
                                    viedo.setVideoTitle(childData.getString("videoTitle"));
                                }
                                if (childData.has("nextNotice")) {
                                    viedo.setNextNotice(childData.getString("nextNotice"));
                                }
                                // Passes along whatever videoArr and checkValidServiceBeans hold
                                // at this moment, so earlier GetVideoList and IsCanOpenVideo
                                // events shape what the player receives.
                                VideoExplainNavigator.playPurchasedVideo(mEpaperInfo, checkValidServiceBeans, mServiceId, videoArr, viedo,
                                        productId, R.string.go_back, this, isPreView);
                            }
                        }

                    }
                }

            } catch (Exception e) {
                e.getStackTrace();
            }
        } else if ("IsCanOpenVideo".equals(action)) {
            try {
                callbackId = event.getCallbackId();
                String json = event.getJson();
                JSONObject jsonObj = new JSONObject(json);
                int isSrc = 0;
                if (jsonObj.has("source")) {
                    isSrc = jsonObj.getInt("source");
                }
                if (isSrc == 2) {
                    if (callbackId != null) {
                        if (productId != null) {
                            if (jsonObj.has("childData")) {
                                JSONObject childData = jsonObj.getJSONObject("childData");
                                LeViedo viedo = new LeViedo();
                                if (childData.has("letv")) {
                                    viedo.setLetv(childData.getString("letv"));
                                }
                                if (childData.has("queNum")) {
                                    viedo.setQueNum(childData.getString("queNum"));
                                }
                                if (childData.has("quesId")) {
                                    viedo.setQuesId(childData.getString("quesId"));
                                }
                                if (childData.has("videoTitle")) {
                                    viedo.setVideoTitle(childData.getString("videoTitle"));
                                }
                                // Unlike the other video payloads, nextNotice is not read here,
                                // because only quesId and letv are sent on for the validity check.
                                IsCanOpenVideo(viedo, productId, callbackId);
                            }
                        }

                    }
                }

            } catch (Exception e) {
                e.getStackTrace();
            }
        } else if ("GetVideoRequestParams".equals(action)) {
            try {
                callbackId = event.getCallbackId();
                String json = event.getJson();
                JSONObject jsonObj = new JSONObject(json);
                int isSrc = 0;
                if (jsonObj.has("source")) {
                    isSrc = jsonObj.getInt("source");
                }
                if (isSrc == 2) {
                    if (callbackId != null) {
                        if (productId != null) {
                            // Collects the load state, book, cId, class, subject and user id. Gson
                            // drops null fields by default, so a null cId or classId is left out
                            // of the JSON sent back.
                            GetViedoRequestParms requestParms = new GetViedoRequestParms(EApplication.loadState, productId, cId, classId,
                                    subjectId, getUserInfoBase().getUserId() + "");
                            sendCallBack(callbackId, new Gson().toJson(requestParms));
                        }
                    }
                }

            } catch (Exception e) {
                e.getStackTrace();
            }
        }
    }

    /**
     * Answers the page with 1 (may open) or 0 (may not). When offline, it shows a toast, hides the
     * progress indicator and sends no answer. In preview it answers 1 at once. Otherwise the
     * server check decides, and both failure handlers are empty, so a failed request sends no
     * answer.
     */
    private void IsCanOpenVideo(final LeViedo item, String productId, final String callbackId) {
        if (!NetworkUtils.isOnline()) {
            toastInCenter("网络不可用，请连接网络后重试!");
            hideCricleProgress();
        } else {
            // The service id is sent as text only when it is positive: 5 becomes "5", while 0
            // stays "".
            String sId = "";
            if (mServiceId > 0) {
                sId += mServiceId;
            }
            if (isPreView) {
                sendCallBackInt(callbackId, 1);
            } else {
                EpaperRequests.checkValidity(EApplication.loadState + "", sId, productId, item.getQuesId(), item.getLetv(),
                        new RequestCallback() {

                            @Override
                            public void failed(int errorCode, Object obj) {
                            }

                            @Override
                            public void failed(Object obj) {
                            }

                            @Override
                            public void success(Object obj) {
                                // A null response sends no answer.
                                if (obj != null) {
                                    final CheckValidBean bean = (CheckValidBean) obj;
                                    // Saved before the isValid check, so even a refused check
                                    // updates the services later passed to playPurchasedVideo.
                                    checkValidServiceBeans = bean.services;
                                    if (bean != null && bean.isValid == 1) {
                                        sendCallBackInt(callbackId, 1);
                                    } else {
                                        sendCallBackInt(callbackId, 0);
                                        // Two or more services open a chooser; one or none open a
                                        // single "buy now" prompt tied to the first service. Both
                                        // start the purchase screen with request code 22, which
                                        // onActivityResult handles.
                                        if (bean.services != null && bean.services.size() > 1) {
                                            // The chooser is built and given its message only
                                            // once; later refusals just show it again if it is
                                            // hidden, so the first message stays.
                                            if (csDialog == null) {
                                                csDialog = new ServiceChooserDialog(NewVideoExplationActivity.this, bean.services,
                                                        new ServiceChooserDialog.ServiceClickListener() {
                                                    @Override
                                                    public void ClickItem(View view, CheckValidServiceBean item) {
                                                        MeNavigator.goToBuyService(NewVideoExplationActivity.this,
                                                                R.string.go_back, item.id, -1, 22);
                                                    }
                                                });
                                                csDialog.show();
                                                csDialog.showMessage(bean.msg);
                                            } else if (!csDialog.isShowing()) {
                                                csDialog.show();
                                            }
                                        } else {
                                            if (cwDialog == null) {
                                                cwDialog = new AlertDialogBuilder(NewVideoExplationActivity.this).setMessage(bean.msg)
                                                        .setPositiveButton("立即购买", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                MeNavigator.goToBuyService(NewVideoExplationActivity.this, R.string.go_back,
                                                                        bean.services.get(0).id, -1, 22);
                                                            }
                                                        });
                                            } else if (cwDialog.isShowing()) {
                                            }
                                            // Shown on every refusal that reaches this branch,
                                            // whether just built or reused.
                                            cwDialog.show();
                                        }
                                    }
                                }
                                // The base callback's success runs after the answer and any dialog
                                // have been handled.
                                super.success(obj);
                            }
                        });
            }

        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        // Only request code 22, the purchase screen started from the validity dialogs, is handled.
        // A pay value of 0 with a stored OpencallbackId tells the page 1; a missing pay extra
        // reads as -1 and is ignored.
        switch (requestCode) {
        case 22:
            if (resultCode == RESULT_OK && data != null) {
                int pay = data.getIntExtra("INTENT_FLAG_PAY", -1);
                if (OpencallbackId != null) {
                    if (pay == 0) {
                        sendCallBackInt(OpencallbackId, 1);
                    }
                }
            }

            break;
        default:
            break;
        }
    }

    private void getResultRes(String jsonRespath, final String callBackId) {

        // Reads the resource file asynchronously; callBackId is kept by the anonymous callback so
        // the reply reaches the page request that asked for it.
        AnswerManager.getInstance().readFileAsync(jsonRespath,
                new AuthErrorCallback(mContext, EApplication.getInstance().getUserInfo().getUserId() + "") {
                    @Override
                    public void success(Object obj) {
                        // If the activity is finishing when the read completes, no reply is sent.
                        if (!NewVideoExplationActivity.this.isFinishing()) {
                            result = obj.toString();
                            sendCallBack(callBackId, result);
                        }
                    }

                    @Override
                    public void failed(int errorCode, Object obj) {
                        super.failed(errorCode, obj);
                    }

                    @Override
                    public void failed(Object obj) {
                        // This failure path casts obj to Integer to choose the error toast, and no
                        // reply reaches the page.
                        showToastError((Integer) obj);
                    }
                });
    }

    /**
     * Any finish() call first steps back through the web view's history; the activity closes only
     * once there is none left. After two in-page navigations, for example, the first two calls go
     * back and the third closes the activity.
     */
    @Override
    public void finish() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.finish();
        }
    }

}
