/*
 * Shows one homework as an expandable list of MyWork groups and WorkContents rows, and turns a
 * tapped row into opening a local package or starting a download. The list is filled first from a
 * single-slot serialized cache and then from the server. After preCreate reads the work id, init
 * binds WorkAdapter to the shared works list and registers on both event buses; loadData then
 * chains the cache read, requestWorkDetail, setWorks and markDownloadStatus. Unsubmitted rows pass
 * through prepareWorkContent, loadMainAndOpen, loadModuleListAndOpen and openModule, which read
 * the textbook's main.json and module catalogue. DownLoadEvent and Answer events patch row status,
 * submit counts and scores in place.
 */
package com.caldario.epaper.modules.msg.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.caldario.epaper.R;
import com.caldario.epaper.application.AppUrls;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.event.download.DownLoadEvent;
import com.caldario.epaper.modules.epaper.answer.AnswerManager;
import com.caldario.epaper.modules.epaper.answer.EpaperRequests;
import com.caldario.epaper.modules.epaper.bean.Answer;
import com.caldario.epaper.modules.epaper.bean.ModuleContent;
import com.caldario.epaper.modules.epaper.bean.ModuleInfo;
import com.caldario.epaper.modules.epaper.bean.WorkAnswers;
import com.caldario.epaper.modules.epaper.util.IntentLauncher;
import com.caldario.epaper.modules.evaluate.bean.RepeatAnswerInfo;
import com.caldario.epaper.modules.me.bean.CheckValidBean;
import com.caldario.epaper.modules.me.bean.MyWork;
import com.caldario.epaper.modules.me.bean.RequirementContent;
import com.caldario.epaper.modules.me.bean.WorkContents;
import com.caldario.epaper.modules.me.navigation.DownloadManager;
import com.caldario.epaper.modules.me.navigation.MeNavigator;
import com.caldario.epaper.modules.msg.adapter.WorkAdapter;
import com.caldario.epaper.modules.msg.dao.MsgDao;
import com.caldario.epaper.modules.scan.bean.EpaperQRInfo;
import com.caldario.epaper.modules.viedoexplantion.navigation.VideoExplainNavigator;
import com.caldario.epaper.util.ActivityNavigator;
import com.caldario.epaper.util.AuthErrorCallback;
import com.caldario.epaper.util.DialogHelper;
import com.caldario.epaper.util.EpaperConstants;
import com.caldario.epaper.util.FileHelper;
import com.caldario.epaper.util.FilePaths;
import com.caldario.epaper.util.SerializableCache;
import com.caldario.epaper.util.download.DownLoadDbHelper;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.epaper.util.download.DownloadTaskManager;
import com.caldario.epaper.widget.ReadChooseDialog;
import com.caldario.eventbus.EventBus;
import com.caldario.libs.widget.CWToast;
import com.caldario.mobilelib.callback.RepeatClickListener;
import com.caldario.mobilelib.callback.RequestCallback;
import com.caldario.mobilelib.bean.Main;
import com.caldario.mobilelib.bean.UserInfoBase;
import com.caldario.mobilelib.ui.BaseActivity;
import com.caldario.mobilelib.utils.BackgroundTaskRunner;
import com.caldario.mobilelib.widget.IndicateText;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 作业详情界面
 */
public class WorkDetailActivity extends BaseActivity implements ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupClickListener {

    /**
     * Groups come from works and children from each work's getWorkContents(), so the group and
     * child positions in the click callbacks index straight into those lists.
     */
    private ExpandableListView workListView;
    private WorkAdapter adapter;
    private EApplication app;
    /**
     * The one list the adapter holds. It is only ever cleared, appended to or set in place, never
     * reassigned, so the adapter keeps seeing it, but each change needs
     * adapter.notifyDataSetChanged() afterwards. setWorks also saves this same list to the cache.
     */
    private List<MyWork> works;
    private String workId;
    private String workName;
    /**
     * Chosen by reloadWorks. True makes setWorks replace the rows and save them to the cache;
     * false would append the new rows and skip the cache. Every call in this class passes true.
     */
    private boolean shouldCache = true;
    private View emptyView;
    /**
     * Copy of the first work's isDel flag, refreshed by updateEmptyState; the value 1 swaps the
     * list for the deleted-message view.
     */
    private int deleteFlag;
    private TextView downloadingText;
    private ImageView downloadAnimView;
    /**
     * The Message.what that prepareWorkContent sends to animHandler to play the flying download
     * icon; the handler ignores any other value.
     */
    private final int animateMessage = 2;
    // 显示正在下载的数量
    private IndicateText downloadCountView;
    // 正在下载View和作业选项之间的空间
    private View downloadSpaceView;
    // 下载文件管理类
    private DownloadManager downloadManager;
    /**
     * The last row tapped in onChildClick that did not just uncheck itself.
     * createDownloadAnimation starts the icon at this row's on-screen height, or at mid-screen
     * while it is still null.
     */
    private View clickedView;


    @Override
    protected int setView() {
        return R.layout.activity_work_detail;
    }

    @Override
    protected void preCreate() {
        // The work id drives both the server request and the cache check in loadData. Without the
        // extras both fields stay null and init falls back to the generic title.
        Intent intent = getIntent();
        if (null != intent) {
            workId = intent.getStringExtra("workId");
            workName = intent.getStringExtra("workName");
        }
    }

    @Override
    protected void findViews() {
        workListView = (ExpandableListView) findViewById(R.id.work_detail_list);
        emptyView = findViewById(R.id.del_msg);
        downloadingText = (TextView) this.findViewById(R.id.tv_downing);
        downloadCountView = (IndicateText) this.findViewById(R.id.my_work_downing_count);
        downloadAnimView = (ImageView) this.findViewById(R.id.img_download_anim);
        downloadSpaceView = this.findViewById(R.id.item_my_group_space);
    }

    @Override
    protected void initEvent() {
        // Group taps go to onGroupClick, which consumes them, and child taps go to onChildClick;
        // the download bar text opens the download list.
        workListView.setOnGroupClickListener(this);
        workListView.setOnChildClickListener(this);
        downloadingText.setOnClickListener(downloadClickListener);
        setRightBtnListener(new RepeatClickListener() {

            @Override
            public void avertRepeatOnClick(View v) {
                // The right button, labelled in init, passes R.string.go_back to
                // ActivityNavigator.finishWithCode and then closes this screen itself.
                ActivityNavigator.finishWithCode(R.string.go_back, WorkDetailActivity.this);
                finish();
            }
        });

    }

    @Override
    protected void init() {
        // An empty or missing workName falls back to the generic homework title.
        if (workName != null && !workName.isEmpty()) {
            setTitleText(workName);
        } else {
            setTitleText(R.string.main_homework);
        }
        app = (EApplication) getApplication();
        works = new ArrayList<MyWork>();
        // A blank, non-selectable header view sits above the first group.
        workListView.addHeaderView(new View(WorkDetailActivity.this), null, false);
        // The adapter and the list share the works instance created just above, so later in-place
        // edits of works show up after a notify.
        adapter = new WorkAdapter(WorkDetailActivity.this, works);
        workListView.setAdapter(adapter);
        // Work answer packages are queued through this DownloadManager in downloadWorkPackage,
        // while textbook packages go through DownloadTaskManager.
        downloadManager = DownloadManager.getInstance();

        showRightBtn();
        setRightBtnText("全部作业");
        // 注册事件监听器
        EventBus.getDefault().register(this);
        // Registration on both the default and the sticky bus is what delivers DownLoadEvent and
        // Answer to the onEventMainThread methods; onDestroy undoes both.
        EventBus.getSticky().register(this);

    }

    @Override
    protected void loadData() {
        // The cache key is one fixed slot shared by every work, and setWorks overwrites it with
        // whichever work was loaded last. The reader below must therefore check the work id before
        // showing cached rows.
        SerializableCache.getInstance().loadSerializable("SHARE_KEY_MSG_WORK_DETAIL", new RequestCallback() {

            @Override
            public void success(Object object) {
                // A null cache result skips straight to the server request.
                if (null != object) {
                    @SuppressWarnings("unchecked")
                    List<MyWork> data = (List<MyWork>) object;
                    // Only a cache of this same work is shown.
                    if (!data.isEmpty() && TextUtils.equals(workId, data.get(0).getWorkId())) {
                        // Only a matching cache is copied in. For example, a cached list whose
                        // first work has a different id leaves works empty until the server reply
                        // arrives.
                        works.clear();
                        works.addAll(data);
                        refreshListView();
                    }
                }
                // Each of the three callbacks ends in reloadWorks(true), so the server is asked
                // after the cache attempt whether it hit, missed or failed, and the server result
                // then replaces any cached rows shown.
                reloadWorks(true);
            }

            @Override
            public void failed(int errorId, Object object) {
                reloadWorks(true);
            }

            @Override
            public void failed(Object object) {
                reloadWorks(true);
            }
        });

    }

    /**
     * Records whether the coming server reply should replace and cache the rows, then issues the
     * request. setWorks reads the flag later, when the reply comes back.
     */
    private void reloadWorks(boolean isFilter) {
        shouldCache = isFilter;
        requestWorkDetail();
    }

    /**
     * With shouldCache true the list is cleared first. A cached one-work list followed by a
     * one-work server reply therefore still ends with one group; with false the same sequence
     * would show two groups and write nothing to the cache.
     */
    private void setWorks(List<MyWork> data) {
        if (shouldCache) {
            works.clear();
        }
        works.addAll(data);
        refreshListView();
        if (shouldCache) {
            // 缓存下来
            SerializableCache.getInstance().saveSerializable("SHARE_KEY_MSG_WORK_DETAIL", (Serializable) works);
        }
    }

    /**
     * Every group is expanded after each data change because onGroupClick consumes group taps, so
     * the user has no way to open a collapsed group.
     */
    private void refreshListView() {
        adapter.notifyDataSetChanged();

        for (int i = 0; i < adapter.getGroupCount(); i++) {
            workListView.expandGroup(i);
        }
        // updateEmptyState reads works.get(0). Both callers reach here only after at least one
        // work was added: the cache path checks for a non-empty list, and setWorks always adds the
        // server's single work.
        updateEmptyState();
    }

    @Override
    protected void onResume() {
        // The count is refreshed on every return to this screen, for example after the download
        // list was opened from the download bar.
        super.onResume();
        // 正在下载数量
        updateDownloadCount();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from both buses registered in init, so events stop reaching this finished
        // screen.
        EventBus.getDefault().unregister(this);
        EventBus.getSticky().unregister(this);
    }

    private void updateEmptyState() {
        // Only the first work's isDel is consulted. The value 1 shows the deleted-message view and
        // hides the list; any other value shows the list.
        deleteFlag = works.get(0).getIsDel();
        if (deleteFlag == 1) {
            emptyView.setVisibility(View.VISIBLE);
            workListView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            workListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取作业详情
     */
    private void requestWorkDetail() {
        // Without a logged-in user no request is sent and no error is shown, so any cached rows
        // stay on screen.
        UserInfoBase userInfo = app.getUserInfo();
        if (null != userInfo) {
            MsgDao.getInstance().getUserWorkDetail(workId, userInfo.getUserId(),
                    new AuthErrorCallback(WorkDetailActivity.this, EApplication.getInstance().getUserInfo().getUserId()
                                    + "") {

                        @Override
                        public void success(Object object) {
                            // The server returns one MyWork. Wrapping it in a list lets setWorks
                            // and markDownloadStatus share list-based code, and the objects added
                            // to works are these same instances.
                            MyWork myWork = (MyWork) object;
                            List<MyWork> myWorks = new ArrayList<MyWork>();
                            myWorks.add(myWork);
                            setWorks(myWorks);
                            // Runs after setWorks so that the statuses it writes into these
                            // instances land on the rows that works now holds.
                            markDownloadStatus(myWorks);
                        }

                        @Override
                        public void failed(int errorId, Object object) {
                            // Coded errors get the base AuthErrorCallback handling first, then a
                            // toast built from the error id and object.
                            super.failed(errorId, object);
                            showToastError(errorId, object);
                        }

                        @Override
                        public void failed(Object object) {
                            // A Volley AuthFailureError sends the user to log in again; any other
                            // error object is passed to DialogHelper.handleRequestError.
                            if (object instanceof AuthFailureError) {
                                ActivityNavigator.reLogin(WorkDetailActivity.this);
                            } else {
                                DialogHelper.handleRequestError(WorkDetailActivity.this, object);
                            }
                        }
                    });

        }
    }

    /**
     * 标志下载状态
     */
    private void markDownloadStatus(final List<MyWork> myWorks) {
        // Runs on BackgroundTaskRunner after a 10 ms delay because it reads the download database.
        // It copies each matching record's status onto its row, then asks the adapter to redraw on
        // the UI thread.
        BackgroundTaskRunner.getInstance().runDelayed(new Runnable() {

            @Override
            public void run() {
                List<DownLoadInfo> downList = DownLoadDbHelper.queryAll();
                // With no records nothing is changed or redrawn, and rows keep the status the
                // server gave them.
                if (downList == null || downList.isEmpty()) {
                    return;
                }
                for (MyWork myWork : myWorks) {
                    for (WorkContents workContent : myWork.getWorkContents()) {
                        // The probe carries only the book and chapter ids plus the isEqualsWork
                        // flag, and indexOf matches it through DownLoadInfo.equals. A hit is then
                        // checked again against cId and packageId before its status is copied.
                        DownLoadInfo downItem = new DownLoadInfo();
                        downItem.setIsEqualsWork(true);
                        downItem.setBookId(workContent.getPackageId());
                        downItem.setChapterId(workContent.getcId());
                        int index = downList.indexOf(downItem);
                        if (index != -1) {
                            DownLoadInfo downInfo = downList.get(index);
                            if (workContent.getcId().equals(downInfo.getChapterId())
                                    && workContent.getPackageId().equals(downInfo.getBookId())) {
                                workContent.setDownloadStatus(downInfo.getStatus());
                            }
                        }
                    }
                }
                // The adapter is notified on the UI thread because the loop above ran on the
                // background runner.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });

            }
        }, 10);

    }

    /**
     * Created in a field initializer, so it is bound to the thread that builds the activity, the
     * main thread. prepareWorkContent posts to it from the background runner, which makes the
     * animation start on the UI thread.
     */
    private Handler animHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == animateMessage) {
                // Brought to the front first so the flying icon draws above the list and the
                // download bar.
                downloadAnimView.bringToFront();
                downloadAnimView.startAnimation(createDownloadAnimation());
            }
        }
    };

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

        // groupPosition indexes works directly, the same list the adapter shows.
        MyWork myWork = works.get(groupPosition);

        final WorkContents workContent = (WorkContents) myWork.getWorkContents().get(childPosition);
        // A checked row is only unchecked on tap; nothing is opened or downloaded in that case.
        if (workContent.isCheck()) {
            workContent.setIsCheck(false);
            adapter.notifyDataSetChanged();
        } else {
            clickedView = v;
            // Rows with at least one submission are routed by module id, and ids other than 10,
            // 15, 123, 124 and 126 match no case, so the tap does nothing. Rows with no submission
            // go through prepareWorkContent instead.
            if (workContent.getSubmitCount() > 0) {
                switch (workContent.getModuleId()) {

                    // Module id 10 with submissions only marks the row checked and redraws; the
                    // next tap on it unchecks it again.
                    case 10: {
                        if (workContent.getModuleId() == 10) {
                            workContent.setIsCheck(true);
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    }
                    // These module ids need the textbook's main.json on disk. Without it the tap
                    // goes through prepareWorkContent, the same path as an unsubmitted row.
                    case 15:
                    case 123:
                    case 124:
                    case 126: {
                        final String mainPath = FilePaths.getMainJsonPath(workContent.getPackageId(),
                                workContent.getcId());
                        final File mainFile = new File(mainPath);
                        if (mainFile.exists()) {
                            final com.caldario.epaper.modules.epaper.bean.Module module = new com.caldario.epaper.modules.epaper.bean.Module();
                            String doWorkUrl = workContent.getDoWorkPackageUrl();
                            // With an empty or non-http package URL only module 15 has an action:
                            // it opens the work record screen with a module built from this row
                            // alone. Ids 123, 124 and 126 do nothing on this branch.
                            if (TextUtils.isEmpty(doWorkUrl) || !doWorkUrl.startsWith("http")) {
                                if (workContent.getModuleId() == 15) {
                                    final DownLoadInfo epaperInfo = new DownLoadInfo();
                                    epaperInfo.setBookId(workContent.getPackageId());
                                    epaperInfo.setChapterId(workContent.getcId());
                                    ModuleInfo moduleInfo = new ModuleInfo();
                                    moduleInfo.setModuleId(workContent.getModuleId());
                                    moduleInfo.setcId(workContent.getcId());
                                    module.setModuleInfo(moduleInfo);
                                    ModuleContent content = new ModuleContent();
                                    content.setResourceName(workContent.getResourceName());
                                    content.setResourceType(workContent.getResourceType());
                                    content.setVersionId(workContent.getVersionId());
                                    content.setParentVersionId(workContent.getParentVersionId());
                                    ArrayList<ModuleContent> resourceList = new ArrayList<ModuleContent>();
                                    resourceList.add(content);
                                    module.setResourceList(resourceList);

                                    // Passes the row's comment content, checked resource,
                                    // doWorkId, resource name and work status along with the
                                    // one-resource module built above.
                                    IntentLauncher.startNewLsWorkRecordActivity(workContent.getCommentContent(), R.string.go_back,
                                            WorkDetailActivity.this,
                                            epaperInfo, module, workContent.getCheckedResource(),
                                            workContent.getDoWorkId(), workContent.getResourceName(), workContent.getWorkStatus(), 0);
                                }
                            } else {
                                // The key is the package file name without its extension; for
                                // example, a URL ending in /abc123.zip gives abc123. It names the
                                // folder under the answers directory that holds this submission's
                                // main.json.
                                String key = doWorkUrl.substring(doWorkUrl.lastIndexOf("/") + 1, doWorkUrl.lastIndexOf("."));
                                String answerPath = FilePaths.getAnswersDir() + File.separator + key + File.separator + "main.json";
                                File ansFile = new File(answerPath);
                                // If the answer package is not on disk yet, downloadWorkPackage
                                // queues it and shows a loading toast, so a later tap can find the
                                // file.
                                if (ansFile.exists()) {
                                    final DownLoadInfo epaperInfo = new DownLoadInfo();
                                    epaperInfo.setBookId(workContent.getPackageId());
                                    epaperInfo.setChapterId(workContent.getcId());
                                    ModuleInfo moduleInfo = new ModuleInfo();
                                    moduleInfo.setModuleId(workContent.getModuleId());
                                    moduleInfo.setcId(workContent.getcId());
                                    module.setModuleInfo(moduleInfo);
                                    ModuleContent content = new ModuleContent();
                                    content.setResourceFile(answerPath);
                                    content.setResourceName(workContent.getResourceName());
                                    content.setResourceType(workContent.getResourceType());
                                    content.setVersionId(workContent.getVersionId());
                                    content.setParentVersionId(workContent.getParentVersionId());
                                    ArrayList<ModuleContent> resourceList = new ArrayList<ModuleContent>();
                                    resourceList.add(content);
                                    module.setResourceList(resourceList);
                                    // Ids 123, 124 and 126 reread the textbook catalogue in
                                    // openDownloadedModule to find the matching module and index.
                                    // Module 15 opens the browser screen with the built module,
                                    // resource index 0 and the package key.
                                    if (workContent.getModuleId() == 123
                                            || workContent.getModuleId() == 124
                                            || workContent.getModuleId() == 126) {
                                        openDownloadedModule(epaperInfo, workContent.getDoWorkId(),
                                                workContent.getModuleId(), workContent.getCommentContent(),
                                                workContent.getResourceName(), workContent, myWork.getServiceType(), myWork.getClassId());
                                    } else {
                                        IntentLauncher.startDoWorkBrowserActivity(R.string.go_back,
                                                WorkDetailActivity.this, 2, epaperInfo, module, 0, key,
                                                workContent.getDoWorkId(), workContent.getCheckedResource(),
                                                workContent.getComment());
                                    }
                                } else {
                                    downloadWorkPackage(workContent);
                                }
                            }
                        } else {
                            prepareWorkContent(myWork.getServiceType(), myWork.getWorkId(), workContent, myWork.getDoWorkId(), myWork.getClassId());
                        }
                        break;
                    }
                }
            } else {
                prepareWorkContent(myWork.getServiceType(), myWork.getWorkId(), workContent, myWork.getDoWorkId(), myWork.getClassId());
            }
        }
        // Returning false leaves the child click unconsumed for the list view.
        return false;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

        // Returning true consumes every group tap, so groups stay as refreshListView expanded
        // them.
        return true;
    }

    // ===========================
    // 下载完成，更新下载状态
    // ===========================
    public void onEventMainThread(DownLoadEvent event) {
        // Any event carrying a DownLoadInfo triggers a recount of all download records and an
        // in-place status patch of matching rows; events without one are ignored.
        DownLoadInfo downloadInfo = event.getDownLoadInfo();
        if (downloadInfo != null) {
            updateDownloadCount();
            updateDownloadStatus(downloadInfo);
        }
    }

    /**
     * 通知界面做相应的变化
     */
    public void onEventMainThread(Answer answer) {
        // The probe MyWork carries only the answer's work id, so indexOf finds the work through
        // MyWork.equals. An answer for a work not shown here changes nothing.
        MyWork myWork = new MyWork();
        myWork.setWorkId(answer.getWorkId());
        int index = works.indexOf(myWork);
        if (index != -1) {
            myWork = works.get(index);
            List<WorkContents> contents = myWork.getWorkContents();
            // The row probe is filled with the four ids from the answer and matched through
            // WorkContents.equals in the indexOf below.
            WorkContents workContent = new WorkContents();
            workContent.setPackageId(answer.getPackageId());// 课包ID
            workContent.setcId(answer.getcId());// 单元ID
            workContent.setVersionId(answer.getVersionId());// 内容id
            workContent.setParentVersionId(answer.getParentVersionId());// 菜单id
            int contentIndex = contents.indexOf(workContent);
            if (contentIndex != -1) {
                boolean isUpdate = false;
                float actualScore = answer.getActualScore();
                // From here workContent is the live row object, so the setters below already
                // change the list. The set calls and the notify run only when something changed.
                workContent = contents.get(contentIndex);
                // 更新提交次数
                if (answer.getSubmitStatus() == 101) {
                    // Submit status 101 counts as a new submission. The count rises by one, for
                    // example from 0 to 1, and the new package URL and doWorkId are stored, so the
                    // next tap on this row takes the submitted branch of onChildClick with the new
                    // answer package.
                    int submitCount = workContent.getSubmitCount();
                    workContent.setSubmitCount(++submitCount);
                    workContent.setDoWorkPackageUrl(answer.getDoWorkPackageUrl());
                    workContent.setDoWorkId(answer.getDoWorkId());
                    isUpdate = true;
                }

                // 更新最高分
                if (actualScore > workContent.getActualScore()) {
                    // Only a higher score is kept. With 80 stored, an answer scoring 75 leaves 80
                    // and one scoring 92 stores 92.
                    workContent.setActualScore(actualScore);
                    isUpdate = true;
                }

                if (isUpdate) {
                    contents.set(contentIndex, workContent);
                    myWork.setWorkContents(contents);
                    works.set(index, myWork);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * 准备{@link WorkContents}数据
     */
    public void prepareWorkContent(final int service_type, final String workId, final WorkContents workContents,
                                   final String doWorkId, final String class_id) {
        // Asks the server to check validity for EApplication.loadState and this service type, and
        // only isValid 1 continues. Any other value opens the purchase screen, while failures or a
        // null result only hide the progress indicator. The file and task checks then run on the
        // background runner.
        EpaperRequests.checkValidity(EApplication.loadState + "", service_type + "", null,
                null, null, new RequestCallback() {
                    @Override
                    public void success(Object object) {
                        if (object != null) {
                            CheckValidBean beanValid = (CheckValidBean) object;
                            if (beanValid != null && 1 == beanValid.isValid) {
                                BackgroundTaskRunner.getInstance().runDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        // A finished task record or an existing main.json means
                                        // the textbook can be opened; a download is started or
                                        // toggled only when both are missing.
                                        DownLoadInfo downloadInfo = DownloadTaskManager.getInstance()
                                                .getFinishedTask(workContents.getPackageId(), workContents.getcId());
                                        final String mainPath = FilePaths.getMainJsonPath(workContents.getPackageId(),
                                                workContents.getcId());
                                        boolean mainEs = new File(mainPath).exists();
                                        if (downloadInfo == null && !mainEs) {// 没有已下载的资源
                                            DownLoadInfo info = new DownLoadInfo();
                                            // The probe passed to findTask carries only the save
                                            // path derived from the package and chapter ids.
                                            String savePath = DownloadTaskManager.getInstance().getSavePath(
                                                    workContents.getPackageId(), workContents.getcId());
                                            info.setSavePath(savePath);
                                            DownLoadInfo taskInfo = DownloadTaskManager.getInstance().findTask(info);
                                            if (taskInfo == null) {// 没有正在下载的任务
                                                // 开始任务
                                                animHandler.sendEmptyMessage(animateMessage);
                                                // With no existing task, the flying icon is
                                                // triggered through animHandler, because this code
                                                // runs off the UI thread, and the textbook URL is
                                                // requested.
                                                downloadEpaperPackage(workId, workContents.getPackageId(),
                                                        workContents.getcId());
                                            } else {
                                                // An existing task is toggled by its status: 1 or 2
                                                // pauses it, 4 resumes it, 5 starts it, and any
                                                // other status leaves it alone. A new task is
                                                // started with status 1, so a tap while it still
                                                // reports 1 pauses it.
                                                switch (taskInfo.getStatus()) {
                                                    case 1:
                                                    case 2: {
                                                        // 暂停任务
                                                        DownloadTaskManager.getInstance().pauseTask(taskInfo);
                                                        break;
                                                    }
                                                    case 4: {
                                                        // 重新开始任务
                                                        DownloadTaskManager.getInstance().resumeTask(taskInfo);
                                                        break;
                                                    }
                                                    case 5: {
                                                        // 开始任务
                                                        DownloadTaskManager.getInstance().startTask(taskInfo);
                                                        break;
                                                    }
                                                }
                                            }
                                        } else {// 有已经下载好的资源
                                            // A main.json without a finished-task record gets a
                                            // minimal DownLoadInfo holding only the book and
                                            // chapter ids, and that is all the openers receive
                                            // about the package.
                                            if (downloadInfo == null) {
                                                downloadInfo = new DownLoadInfo();
                                                downloadInfo.setBookId(workContents.getPackageId());
                                                downloadInfo.setChapterId(workContents.getcId());
                                            }
                                            // This still runs on the background runner;
                                            // loadMainAndOpen only starts an asynchronous file
                                            // read.
                                            loadMainAndOpen(workId, workContents, downloadInfo, doWorkId, class_id, service_type);
                                        }
                                    }
                                }, 10);
                            } else {
                                // An invalid result opens the purchase screen for this service
                                // type with the fixed arguments -1 and 22, and the progress
                                // indicator is hidden.
                                MeNavigator.goToBuyService(WorkDetailActivity.this,
                                        R.string.go_back, service_type, -1, 22);
                                hideCricleProgress();
                            }
                        } else {
                            hideCricleProgress();
                        }

                    }

                    @Override
                    public void failed(int errorId, Object object) {
                        hideCricleProgress();
                    }

                    @Override
                    public void failed(Object object) {
                        hideCricleProgress();
                    }
                });
    }

    /**
     * 下载电子教材
     *
     * @param work_id 作业id
     * @param book_id 课包id
     * @param c_id    单元id
     */
    private void downloadEpaperPackage(String work_id, String book_id, String c_id) {
        // Fetches the textbook package URL for the book and chapter, then builds a DownLoadInfo
        // from the reply with status 1 and a save path derived from the URL. The task goes to
        // DownloadTaskManager unless storage is too low.
        AnswerManager.getInstance().requestEpaperDownLoadUrl(book_id, c_id, new AuthErrorCallback(WorkDetailActivity.this, EApplication.getInstance().getUserInfo().getUserId() + "") {
            @Override
            public void success(Object object) {
                EpaperQRInfo result = (EpaperQRInfo) object;
                String downloadUrl = result.getDownLoadUrl();
                // An empty URL ends with a toast and no task.
                if (TextUtils.isEmpty(downloadUrl)) {
                    showToastError(R.string.no_download_url);
                } else {
                    DownLoadInfo downInfo = new DownLoadInfo();
                    downInfo.setBookId(result.getPackageId());
                    downInfo.setBookName(result.getPackageName());
                    downInfo.setIconUrl(result.getPackageCover());
                    downInfo.setChapterId(result.getcId());
                    downInfo.setChapterName(result.getcName());
                    downInfo.setUrl(downloadUrl);
                    downInfo.setSavePath(FileHelper.getDownloadPath(downloadUrl));
                    downInfo.setStatus(1);

                    String fileSize = result.getFileSize();
                    if (!TextUtils.isEmpty(fileSize)) {
                        // A size containing a space keeps only the part before the first space, so
                        // "12.5 MB" becomes "12.5"; a size without a space is never set on the
                        // task.
                        if (fileSize.contains(" ")) {
                            String[] s = fileSize.split(" ");
                            fileSize = s[0];
                            downInfo.setSize(fileSize);
                        }
                    }
                    // When storage is too low, a notice is shown instead of starting the task.
                    if (DialogHelper.isStorageLowForSize(downInfo)) {
                        // Android throws BadTokenException when the window behind the notice is
                        // gone, for example once the activity has finished; catching it keeps the
                        // callback from crashing.
                        try {
                            DialogHelper.showTopNotice(WorkDetailActivity.this, downInfo.getSize());
                        } catch (WindowManager.BadTokenException e) {

                        }
                    } else {
                        DownloadTaskManager.getInstance().startTask(downInfo);
                    }
                }
            }

            @Override
            public void failed(int errorId, Object object) {
                // Both failure paths hand the error object to DialogHelper.handleRequestError, and
                // coded errors run the base handling first.
                super.failed(errorId, object);
                DialogHelper.handleRequestError(WorkDetailActivity.this, object);
            }

            @Override
            public void failed(Object object) {
                DialogHelper.handleRequestError(WorkDetailActivity.this, object);
            }
        });
    }

    /**
     * 下载作业包
     */
    private void downloadWorkPackage(WorkContents workContent) {
        // Queues the row's answer package on DownloadManager under the row's book and chapter ids
        // but with the package URL. updateDownloadStatus uses that URL to tell these events apart
        // from textbook downloads with the same ids.
        DownLoadInfo info = new DownLoadInfo();
        info.setBookId(workContent.getPackageId());
        info.setChapterId(workContent.getcId());
        info.setUrl(workContent.getDoWorkPackageUrl());
        info.setSavePath(FileHelper.getDownloadPath(workContent.getDoWorkPackageUrl()));
        info.setStatus(1);

        downloadManager.enqueue(info);
        showToastAlert(R.string.loading_work);
    }

    /**
     * 加载{@link ModuleContent}数据
     */
    private void loadMainAndOpen(final String work_id, final WorkContents workContents,
                                 final DownLoadInfo downloadInfo, final String doWorkId, final String class_id, final int service_type) {
        // Reads the textbook's main.json into Main and passes its catalogue file name and JSON
        // version on to loadModuleListAndOpen.
        final String mainPath = FilePaths.getMainJsonPath(workContents.getPackageId(), workContents.getcId());
        AnswerManager.getInstance().readJsonFileAs(mainPath, Main.class,
                new AuthErrorCallback(WorkDetailActivity.this, EApplication.getInstance().getUserInfo().getUserId() + "") {
                    @Override
                    public void success(Object object) {
                        Main main = (Main) object;
                        loadModuleListAndOpen(work_id, workContents, downloadInfo, main.getCatalogueFile(), main.getJsonVersion(),
                                doWorkId, class_id, service_type);
                    }

                    @Override
                    public void failed(int errorId, Object object) {
                        super.failed(errorId, object);
                    }

                    @Override
                    public void failed(Object object) {
                        // An uncoded failure treats the object as a string resource id for the
                        // toast.
                        showToastError(((Integer) object).intValue());
                    }
                });
    }

    /**
     * 加载模块目录
     *
     * @param catalogueFile 模块目录文件
     */
    private void loadModuleListAndOpen(final String work_id, final WorkContents workContents,
                                       final DownLoadInfo downloadInfo, String catalogueFile, final String jsonVersion,
                                       final String doWorkId, final String class_id, final int service_type) {
        // The catalogue path is the modules directory plus the file named in main.json. The
        // TypeToken keeps the list element type so the reader can build Module objects.
        String modulesPath = FilePaths.getModulesDir() + File.separator + catalogueFile;
        final Type type = new TypeToken<List<com.caldario.epaper.modules.epaper.bean.Module>>() {
        }.getType();
        AnswerManager.getInstance().readJsonFileAs(modulesPath, type,
                new AuthErrorCallback(WorkDetailActivity.this, EApplication.getInstance().getUserInfo().getUserId() + "") {
                    @Override
                    public void success(Object object) {
                        // findMatchingModule may return null, and findModuleContentIndex then
                        // gives -1, which openModule reports as missing resources for most module
                        // ids. Any exception in this block ends the flow without a message.
                        try {
                            List<com.caldario.epaper.modules.epaper.bean.Module> modules = (List<com.caldario.epaper.modules.epaper.bean.Module>) object;
                            com.caldario.epaper.modules.epaper.bean.Module module = findMatchingModule(modules, workContents);
                            int index = findModuleContentIndex(module, workContents);
                            openModule(work_id, workContents, downloadInfo, module, index, jsonVersion, doWorkId, class_id, service_type);
                        } catch (Exception e) {
                            e.getStackTrace();
                        }

                    }

                    @Override
                    public void failed(int errorId, Object object) {
                        super.failed(errorId, object);
                    }

                    @Override
                    public void failed(Object object) {
                        // As in loadMainAndOpen, an uncoded failure uses the object as a string
                        // resource id for the toast.
                        showToastError(((Integer) object).intValue());
                    }
                });
    }

    /**
     * 打开作业
     */
    public void openWorkContent(final WorkContents workContents) {
        // Without an answer package URL the row opens a web page in the learning-record screen.
        // Otherwise the submitted audio answers are read from the unpacked package and opened in
        // the hearing screen, and an uncoded read failure queues the package download.
        String doWorkPackageUrl = workContents.getDoWorkPackageUrl();
        if ("".equals(doWorkPackageUrl) || doWorkPackageUrl == null) {
            String resourceType = workContents.getResourceType();
            String pageType = "3";
            // A single fixed resource type id selects pageType 1; every other type uses 3.
            if (resourceType.equals("a7527f97-14e6-44ef-bf73-3039033f128e")){
                pageType="1";
            }else{
                pageType="3";
            }
            // Parameters are appended to AppUrls.webPageUrl in this order, with values added as
            // they are and no URL encoding.
            String url = AppUrls.webPageUrl + "pageType=" + pageType;
            StringBuffer sb = new StringBuffer(url);
            sb.append("&clientId=").append(EpaperConstants.sSchemeHost);
            long userID = workContents.getUserId();
            sb.append("&userId=").append(userID);
            sb.append("&brandId=").append(EApplication.loadState);
            sb.append("&versionId=").append(workContents.getVersionId());
            sb.append("&parentVersionId=").append(workContents.getParentVersionId());
            sb.append("&doWorkId=").append(workContents.getDoWorkId());
            MeNavigator.goToLearnRecordH5(10,
                    WorkDetailActivity.this, R.string.go_back, -1, sb.toString(), workContents.getResourceName());
            return;
        }
        String id = "";
        if (TextUtils.isEmpty(doWorkPackageUrl)) {
            id = "";
        } else {
            // Same key rule as in onChildClick: the package file name without its extension names
            // the answer folder.
            id = doWorkPackageUrl.substring(doWorkPackageUrl.lastIndexOf("/") + 1, doWorkPackageUrl.lastIndexOf("."));
        }
        final Type type = new TypeToken<List<WorkAnswers<RepeatAnswerInfo>>>() {
        }.getType();
        final String userPath = FilePaths.getUserAnswerJsonPath(id);
        final ArrayList<String> list = new ArrayList<String>();
        final String audioPath = FilePaths.getOrCreateAnswerDir(id);
        final String answerValue = "file://" + audioPath + File.separator;
        AnswerManager.getInstance().readJsonFileAs(userPath, type,
                new AuthErrorCallback(WorkDetailActivity.this, EApplication.getInstance().getUserInfo().getUserId() + "") {
                    @Override
                    public void success(Object object) {
                        List<WorkAnswers<RepeatAnswerInfo>> answers = (List<WorkAnswers<RepeatAnswerInfo>>) object;
                        // Audio URLs from every answer in every answer group are collected in
                        // order into list.
                        for (int i = 0; i < answers.size(); i++) {
                            List<RepeatAnswerInfo> answerInfos = answers.get(i).getAnswers();
                            for (int j = 0; j < answerInfos.size(); j++) {
                                RepeatAnswerInfo repeatAnswerInfo = answerInfos.get(j);
                                String audioUrl = repeatAnswerInfo.getAudioUrl();
                                list.add(answerValue + audioUrl);
                            }
                        }

                        com.caldario.epaper.modules.epaper.bean.Module module
                                = new com.caldario.epaper.modules.epaper.bean.Module();
                        ModuleInfo moduleInfo = new ModuleInfo();
                        moduleInfo.setModuleId(workContents.getModuleId());
                        moduleInfo.setcId(workContents.getcId());
                        module.setModuleInfo(moduleInfo);

                        ModuleContent content = new ModuleContent();
                        content.setResourceName(workContents.getResourceName());
                        content.setResourceType(workContents.getResourceType());
                        content.setVersionId(workContents.getVersionId());
                        content.setParentVersionId(workContents.getParentVersionId());
                        ArrayList<ModuleContent> resourceList = new ArrayList<ModuleContent>();
                        resourceList.add(content);
                        module.setResourceList(resourceList);

                        // The module carries just this row's resource, built the same way as in
                        // onChildClick.
                        IntentLauncher.startTheHearingActivityWithContents(R.string.go_back, WorkDetailActivity.this, module, list, workContents);
                    }

                    @Override
                    public void failed(int errorId, Object object) {
                        super.failed(errorId, object);
                    }

                    @Override
                    public void failed(Object object) {
                        // An uncoded read failure queues the answer package download so that a
                        // later tap can read it.
                        downloadWorkPackage(workContents);
                    }
                });
    }

    /**
     * 找到匹配的模块
     */
    private com.caldario.epaper.modules.epaper.bean.Module findMatchingModule(List<com.caldario.epaper.modules.epaper.bean.Module> modules,
                                                                            WorkContents workContents) {
        // Scans every module whose id equals the row's module id and keeps the last match, since
        // the loops never break. For module id 10, a resource with the row's versionId, other than
        // "0", is an exact match; one with versionId "0" and the row's parentVersionId is only a
        // fallback, returned when no exact match exists. Other ids need both ids to match. Null
        // means no match, and an exception returns the exact match found so far without the
        // fallback.
        com.caldario.epaper.modules.epaper.bean.Module module = null;
        com.caldario.epaper.modules.epaper.bean.Module creatModule = null;
        try {

            for (com.caldario.epaper.modules.epaper.bean.Module modulesItem : modules) {
                if (modulesItem.getModuleInfo().getModuleId() == workContents.getModuleId() && modulesItem != null) {
                    List<ModuleContent> resourceList = modulesItem.getResourceList();
                    for (int i = 0; i < resourceList.size(); i++) {
                        ModuleContent moduleContent = resourceList.get(i);
                        if (modulesItem.getModuleInfo().getModuleId() == 10) {
                            if (moduleContent.getVersionId().equals(workContents.getVersionId()) &&
                                    !moduleContent.getVersionId().equals("0")) {
                                module = modulesItem;
                            }else if(moduleContent.getParentVersionId().equals(workContents.getParentVersionId())&&
                                    moduleContent.getVersionId().equals("0")){
                                creatModule = modulesItem;
                            }
                        } else {
                            if(moduleContent.getVersionId().equals(workContents.getVersionId()) &&
                                    moduleContent.getParentVersionId().equals(workContents.getParentVersionId())){
                                module = modulesItem;
                            }
                        }

                    }

                }
            }
            if (null == module) {
                return creatModule;
            }
        } catch (Exception e) {
            e.getStackTrace();
            return module;
        }
        return module;
    }

    /**
     * 找到匹配的模块内容索引
     */
    private int findModuleContentIndex(com.caldario.epaper.modules.epaper.bean.Module module,
                                       WorkContents workContents) {
        // Applies the same matching rules inside one module and returns the last exact index, else
        // the last fallback index, else -1; a null module or any exception also gives -1. For
        // module id 10 with resources [v "0"/p "P", v "V7"/p "P"], a row with V7/P gets 1 and a
        // row with V9/P gets 0.
        int i = 0;
        int index = -1;
        int parentIndex = -1;
        try {
            if (module != null) {
                List<ModuleContent> resourceList = module.getResourceList();
                for (i = 0; i < resourceList.size(); i++) {
                    ModuleContent moduleContent = resourceList.get(i);
                    if (module.getModuleInfo().getModuleId() == 10) {
                        if (moduleContent.getVersionId().equals(workContents.getVersionId()) &&
                                !moduleContent.getVersionId().equals("0")) {
                            index = i;
                        } else if (moduleContent.getParentVersionId().equals(workContents.getParentVersionId()) &&
                                moduleContent.getVersionId().equals("0")) {
                            parentIndex = i;
                        }
                    } else {
                        if (moduleContent.getVersionId().equals(workContents.getVersionId()) &&
                                moduleContent.getParentVersionId().equals(workContents.getParentVersionId())) {
                            index = i;
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.getStackTrace();
            return -1;
        }
        if (index != -1) {
            return index;
        }
        return parentIndex;
    }

    /**
     * 打开模块
     *
     * @param index 模块内容索引
     */
    private void openModule(final String work_id, final WorkContents workContents,
                            final DownLoadInfo info, final com.caldario.epaper.modules.epaper.bean.Module module,
                            final int index,
                            final String jsonVersion, final String doWorkId, final String class_id, final int service_type) {
        // Refuses a missing index (-1) with a toast, except for module ids 9 and 5, which handle
        // it in their own cases. Otherwise it fires queryWorkStatus and launches the screen chosen
        // by module id, passing the package info, module and resource index.
        int moduleId = workContents.getModuleId();
        if (index <= -1 && moduleId != 9 && moduleId != 5) {
            showToastError(getString(R.string.no_resources));
            return;
        }

        // This only starts a request; its result is not used, and the launch below does not wait
        // for it.
        queryWorkStatus(work_id);

        switch (moduleId) {
            case 7: {
                MeNavigator.goToTimeNews(R.string.go_back, WorkDetailActivity.this, info, module, index);
                break;
            }
            case 5: {
                //听力测试
                if (index > -1) {
                    // Module 5 opens the hearing screen only when the resource file exists in
                    // storage; a missing file or index shows the offline-answer toast.
                    ModuleContent moduleContent = module.getResourceList().get(index);
                    String resourcePath = FilePaths.getStorageDir(moduleContent.getResourceFile());
                    if (new File(resourcePath).exists()) {
                        IntentLauncher.startTheHearingActivity(R.string.go_back, WorkDetailActivity.this, info, module, index);
                    } else {
                        showToastSuccess(R.string.offline_answer);
                    }
                } else {
                    showToastSuccess(R.string.offline_answer);
                }
                break;
            }
            case 10: {

                // Modules 10 and 15 first check storage against the package; low storage shows the
                // full-storage dialog and opens nothing.
                if (DialogHelper.isStorageLow(info)) {
                    DialogHelper.showSdFullDialog(WorkDetailActivity.this);
                } else {

                    ModuleContent moduleContent = module.getResourceList().get(index);
                    String resourceType = moduleContent.getResourceType();
                    String requirementContent = workContents.getRequirementContent();
                    RequirementContent content = null;
                    // requirementContent is JSON parsed with Gson into RequirementContent. Empty
                    // text, or JSON that parses to null, lets the user choose through
                    // ReadChooseDialog.
                    if (!TextUtils.isEmpty(requirementContent)) {
                        content = new Gson().fromJson(requirementContent, RequirementContent.class);
                    }
                    if (null == content) {
                        ReadChooseDialog readChooseDialog =
                                new ReadChooseDialog(WorkDetailActivity.this, work_id,
                                        info, module, index, resourceType,
                                        23,
                                        service_type, class_id);
                        readChooseDialog.show();
                    } else {
                        // One fixed resource type id goes to the sentence repeat screen; every
                        // other type goes to the word read screen.
                        if (resourceType.equals("992a5055-e9d0-453f-ab40-666b4d7030bb")) {
                            // 英语综合训练
                            int moduleType = 1;
                            // speekingtype maps 1 to 1, 2 to 11 and 3 to 21; any other value keeps
                            // the default 1.
                            switch (content.getSpeekingtype()) {
                                case 1: {
                                    moduleType = 1;
                                    break;
                                }
                                case 2: {
                                    moduleType = 11;
                                    break;
                                }
                                case 3: {
                                    moduleType = 21;
                                    break;
                                }
                            }
                           IntentLauncher.startSentenceRepeatActivity(R.string.go_back, WorkDetailActivity.this, work_id, info, module, content,
                                    workContents.getCheckedResource(), index, moduleType,
                                    23, service_type, class_id, 0, workContents.getContentId()+"");
                        } else {
                            // 英语朗读
                            int readType = 1;
                            // Here speekingtype 2 gives readType 2, while 1 and any other value
                            // give 1.
                            switch (content.getSpeekingtype()) {
                                case 1: {
                                    readType = 1;
                                    break;
                                }
                                case 2: {
                                    readType = 2;
                                    break;
                                }
                            }
                            IntentLauncher.startWordReadActivity(R.string.go_back, WorkDetailActivity.this, work_id, info, module, content,
                                    workContents.getCheckedResource(), index, readType,
                                    23, class_id, workContents.getVersionId(), service_type, false,workContents);
                        }
                    }
                }
                break;
            }
            case 15: {
                if (DialogHelper.isStorageLow(info)) {
                    DialogHelper.showSdFullDialog(WorkDetailActivity.this);
                } else {
                    // The launch is posted through the background runner back onto the UI thread,
                    // so it happens about 10 ms later rather than inside this call.
                    BackgroundTaskRunner.getInstance().runDelayed(new Runnable() {

                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    //录音配音
                                    IntentLauncher.startNewListenSpeakActivity(R.string.go_back, WorkDetailActivity.this,
                                            work_id, info, module, index, class_id, jsonVersion,
                                            workContents.getCheckedResource(), 2,
                                            23,
                                            service_type, workContents, 0);

                                }
                            });
                        }
                    }, 10);
                }
                break;
            }
            case 9: {
                // Module 9 never opens a screen here, with or without an index; it only shows the
                // offline-answer toast.
                showToastSuccess(R.string.offline_answer);
                break;
            }
            case 30: {
                // Module 30 opens the hearing screen without the resource file check that module 5
                // does.
                IntentLauncher.startTheHearingActivity(R.string.go_back, WorkDetailActivity.this, info, module, index);
                break;
            }
            case 124: {
                // Module 124 opens the web view with work_id and doWorkId, passing null for the
                // comment slot, unlike openVideoModules, which fills it.
                VideoExplainNavigator
                        .openCordovaWebView(R.string.go_back, WorkDetailActivity.this,
                                1, work_id, info, module,
                                index, null, doWorkId, null, workContents.getResourceName(),
                                12, service_type, null, class_id, 20);
                break;
            }
            case 123:
            case 126: {
                // Modules 123 and 126 share the video explanation screen, here with no comment
                // passed.
                VideoExplainNavigator
                        .openVideoExplanation(R.string.go_back,
                                WorkDetailActivity.this, info, module, index,
                                null, workContents.getResourceName(), service_type, null, null, class_id);
                break;
            }
            default: {
                // Any other module id shows the unsupported-work toast.
                showToastError(R.string.no_support_work_type);
            }
        }
    }

    /**
     * 查询作业动作状态
     *
     * @param work_id 作业id
     */
    private void queryWorkStatus(final String work_id) {
        // Requests the work counts and ignores the result; only coded failures reach the base
        // AuthErrorCallback handling.
        AnswerManager.getInstance().getWorkCounts(work_id,
                new AuthErrorCallback(WorkDetailActivity.this, EApplication.getInstance().getUserInfo().getUserId() + "") {
                    @Override
                    public void success(Object object) {
                    }

                    @Override
                    public void failed(int errorId, Object object) {
                        super.failed(errorId, object);
                    }

                    @Override
                    public void failed(Object object) {
                    }
                });


    }


    /**
     * Reads the textbook's main.json, then opens the module through openVideoModules. It serves
     * submitted rows with module ids 123, 124 and 126, whose comment content and resource name are
     * passed through to the launchers.
     */
    protected void openDownloadedModule(final DownLoadInfo epaperInfo, final String doWorkId, final int moduleId,
                                        final String comment_str, final String createby_str, final WorkContents workContents
            , final int service_type, final String class_id) {
        String mainPath = FilePaths.getMainJsonPath(epaperInfo.getBookId(), epaperInfo.getChapterId());
        // 需要先读数据
        AnswerManager.getInstance().readJsonFileAs(mainPath, Main.class,
                new AuthErrorCallback(WorkDetailActivity.this, EApplication.getInstance().getUserInfo().getUserId() + "") {
                    @Override
                    public void failed(Object object) {
                        // An uncoded failure shows a toast whose text comes from the object used
                        // as a string resource id.
                        CWToast.makeText(WorkDetailActivity.this,(Integer)object, 1, true)
                                .setToastType(0).show();
                    }

                    @Override
                    public void failed(int errorId, Object object) {
                        super.failed(errorId, object);
                    }

                    @Override
                    public void success(Object object) {
                        Main main = (Main) object;
                        openVideoModules(main.getCatalogueFile(), main.getJsonVersion(), epaperInfo, doWorkId, moduleId,
                                comment_str, createby_str, workContents, service_type, class_id);
                    }
                });
    }


    /**
     * Finds the first resource, across all modules in list order, whose versionId and
     * parentVersionId both equal the row's, and opens it by module id.
     */
    private void openVideoModules(String catalogueFile, String jsonVersion, final DownLoadInfo epaperInfo,
                                  final String doWorkId, final int moduleId,
                                  final String comment_str, final String createby_str, final WorkContents workContents,
                                  final int service_type, final String class_id) {
        String modulesPath = FilePaths.getModulesDir() + File.separator + catalogueFile;
        Type type = new TypeToken<List<com.caldario.epaper.modules.epaper.bean.Module>>() {
        }.getType();


        AnswerManager.getInstance().readJsonFileAs(modulesPath, type,
                new AuthErrorCallback(WorkDetailActivity.this, EApplication.getInstance().getUserInfo().getUserId() + "") {
                    @Override
                    public void failed(Object object) {
                        CWToast.makeText(WorkDetailActivity.this,(Integer)object, 1, true)
                                .setToastType(0).show();
                    }

                    @Override
                    public void failed(int errorId, Object object) {
                        super.failed(errorId, object);
                    }

                    @Override
                    public void success(Object object) {
                        List<com.caldario.epaper.modules.epaper.bean.Module> modules = (List<com.caldario.epaper.modules.epaper.bean.Module>) object;
                        if (modules != null) {
                            Log.d("caldario", "########modules.size()##########" + modules.size());
                            if (modules.size() > 0) {
                                com.caldario.epaper.modules.epaper.bean.Module module = modules.get(0);
                                int j = 0;
                                boolean isTag = false;
                                // When nothing matches, the loop leaves module as the last module
                                // and j as 0. For modules [A, B] with a match at B's third
                                // resource, module is B and j is 2.
                                for (int i = 0; i < modules.size(); i++) {
                                    module = modules.get(i);
                                    for (int jj = 0; jj < module.getResourceList().size(); jj++) {
                                        if (module.getResourceList().get(jj).getVersionId().equals(workContents.getVersionId()) &&
                                                module.getResourceList().get(jj).getParentVersionId().equals(workContents.getParentVersionId())
                                                ) {
                                            j = jj;
                                            module = modules.get(i);
                                            isTag = true;
                                            break;
                                        }
                                    }
                                    if (isTag) {
                                        break;
                                    }
                                }
                                // Only ids 124, 123 and 126 launch anything; other ids do nothing,
                                // and a null or empty list never reaches this switch.
                                switch (moduleId) {
                                    case 124: {
                                        Log.d("caldario", "#######MODULE_ID_ONLINE_ANSWER##########");
                                        // Unlike openModule, work_id is passed as null here, and
                                        // the row's comment and resource name fill the later
                                        // slots.
                                        VideoExplainNavigator
                                                .openCordovaWebView(R.string.go_back, WorkDetailActivity.this,
                                                        1, null, epaperInfo, module,
                                                        j, null, doWorkId, comment_str, createby_str,
                                                        12, service_type, null, class_id, 20);
                                        break;
                                    }
                                    case 123:
                                    case 126: {
                                        VideoExplainNavigator
                                                .openVideoExplanation(R.string.go_back,
                                                        WorkDetailActivity.this, epaperInfo, module, j,
                                                        comment_str, createby_str, service_type, null, null, class_id);
                                        Log.d("caldario", "#######MODULE_ID_VIDEO_EXPLAIN##########");
                                        break;
                                    }
                                    default: {

                                    }
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Counts every record in the download database, not only this work's, on the background
     * runner, then updates the download bar on the UI thread.
     */
    private void updateDownloadCount() {
        BackgroundTaskRunner.getInstance().runDelayed(new Runnable() {

            @Override
            public void run() {
                final List<DownLoadInfo> downloadInfos = DownLoadDbHelper.queryAll();
                final int downCount = downloadInfos.size();
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // With no records the bar text, count badge and spacer are hidden
                        // together; otherwise all three show with the count, so 3 records display
                        // 3.
                        if (downCount == 0) {
                            downloadingText.setVisibility(View.GONE);
                            downloadCountView.setVisibility(View.GONE);
                            downloadSpaceView.setVisibility(View.GONE);
                        } else {
                            downloadingText.setVisibility(View.VISIBLE);
                            downloadCountView.setVisibility(View.VISIBLE);
                            downloadSpaceView.setVisibility(View.VISIBLE);
                            downloadCountView.setText(String.valueOf(downCount));
                        }
                    }
                });
            }
        }, 10);
    }

    /**
     * Walks every row of every work and sets the event's status on rows that match by the rule
     * below and whose status differs. The adapter is notified once if at least one row changed;
     * for example, a row with status 1 and an event with status 2, the same ids and a different
     * URL, becomes 2.
     */
    private void updateDownloadStatus(DownLoadInfo info) {
        Iterator<MyWork> iterator = works.iterator();
        boolean isUpdated = false;
        while (iterator.hasNext()) {
            MyWork myWork = iterator.next();
            for (WorkContents workContent : myWork.getWorkContents()) {
                int newStatus = info.getStatus();
                // A content row is updated only when its chapter and package ids match the event
                // and its doWorkPackageUrl differs from the event URL. Events for the work's own
                // answer package therefore never overwrite the textbook download status of that
                // row. A row without a doWorkPackageUrl is compared as well.
                if (newStatus != workContent.getDownloadStatus()
                        && workContent.getcId().equals(info.getChapterId())
                        && workContent.getPackageId().equals(info.getBookId())
                        && !TextUtils.equals(workContent.getDoWorkPackageUrl(), info.getUrl())) {
                    // 更新下载状态
                    isUpdated = true;
                    workContent.setDownloadStatus(newStatus);
                }
            }
        }
        if (isUpdated) {
            adapter.notifyDataSetChanged();
        }
    }

    private View.OnClickListener downloadClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only the tv_downing view uses this listener; a click on it opens the download list
            // screen.
            if (v.getId() == R.id.tv_downing) {
                MeNavigator.goToLoadingFile(WorkDetailActivity.this, R.string.go_back);
            }
        }
    };

    /**
     * 创建下载动画
     */
    private AnimationSet createDownloadAnimation() {
        // Builds a 1200 ms combined fade, shrink, spin and move for downloadAnimView, starting at
        // the tapped row's height and ending near the image's own position.
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        int screenHeight = getWindowManager().getDefaultDisplay().getHeight();

        final int[] location = new int[2];
        if (clickedView != null) {
            clickedView.getLocationOnScreen(location);
        } else {
            // Without a tapped row the icon starts at half the screen height; the x coordinate of
            // location is not used in either case.
            location[1] = screenHeight / 2;
        }
        // The translate values are pixel offsets from the view's laid-out position. On a
        // 1080-pixel-wide screen with the row at y 900, the icon moves from (-540, 900) to (40,
        // -40).
        int endX = 40;
        int endY = -40;
        int startX = -screenWidth / 2;
        int startY = location[1];

        // 透明变化
        AlphaAnimation alpha = new AlphaAnimation(1, 0.5f);
        // Fades from fully opaque to half transparent.
        alpha.setDuration(1200);

        // 大小变化
        ScaleAnimation scale = new ScaleAnimation(1.3f, 0.3f, 1.3f, 0.3f, downloadAnimView.getWidth() / 2,
                downloadAnimView.getHeight() / 2);
        // Shrinks from 1.3 to 0.3 times its size around the view's centre, taken from its current
        // width and height.
        scale.setDuration(1200);

        // 旋转变化
        RotateAnimation rotate = new RotateAnimation(0, 360, downloadAnimView.getWidth() / 2,
                downloadAnimView.getHeight() / 2);
        // One full turn that slows toward the end.
        rotate.setDuration(1200);
        rotate.setInterpolator(new DecelerateInterpolator());

        // 位移变化
        TranslateAnimation translate = new TranslateAnimation(startX, endX, startY, endY);
        translate.setDuration(1200);

        // 创建组合动画
        AnimationSet animationSet = new AnimationSet(true);

        // 设置动画的变化
        animationSet.addAnimation(alpha);
        animationSet.addAnimation(scale);
        animationSet.addAnimation(rotate);
        animationSet.addAnimation(translate);

        // 设置组合动画的属性
        animationSet.setFillEnabled(false);
        // The set was created with true, so its decelerate interpolator is shared by all four
        // parts, which all run for the same 1200 ms.
        animationSet.setDuration(1200);
        animationSet.setRepeatCount(0);
        animationSet.setInterpolator(new DecelerateInterpolator());

        // 给组合动画加上监听
        animationSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // The image is visible only while the animation runs: it is shown on start and
                // hidden again at the end.
                downloadAnimView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // 动画结束，隐藏该View
                downloadAnimView.setVisibility(View.GONE);
            }
        });

        return animationSet;
    }
}
