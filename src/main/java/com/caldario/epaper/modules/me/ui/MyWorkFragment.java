/*
 * Shows the signed-in user's homework as an always-expanded list with an auto-playing banner
 * header, and opens a chosen item in the matching practice screen. The list is first filled from
 * the serialized cache and then replaced from the server: refresh(true) resets pageIndex,
 * loadWorkPage fetches a page, onWorkListLoaded merges it into workList (the same list the adapter
 * draws), and refreshList redraws it. A child click runs an asynchronous chain:
 * validateAndOpenWork, checkDownloadFiles, checkEpaperHash, fetchMainFile, fetchModuleList, then
 * openWork. Each step in that chain dismisses the progress dialog on its own exits, and the
 * fragment only opens a page while clickPending is still set. EventBus events, a broadcast
 * receiver and activity results patch download status, scores and the unread-message badge, or
 * trigger a full refresh.
 */
package com.caldario.epaper.modules.me.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.bumptech.glide.Glide;
import com.caldario.epaper.R;
import com.caldario.epaper.event.download.DownLoadEvent;
import com.caldario.epaper.application.AppUrls;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.epaper.answer.AnswerManager;
import com.caldario.epaper.modules.epaper.answer.EpaperRequests;
import com.caldario.epaper.modules.epaper.bean.Answer;
import com.caldario.epaper.modules.epaper.bean.BasePaging;
import com.caldario.epaper.modules.epaper.bean.Module;
import com.caldario.epaper.modules.epaper.bean.ModuleContent;
import com.caldario.epaper.modules.epaper.util.IntentLauncher;
import com.caldario.epaper.modules.me.adapter.MoreMenuAdapter;
import com.caldario.epaper.modules.me.adapter.MyWorkExpandableAdapter;
import com.caldario.epaper.modules.me.bean.CheckValidBean;
import com.caldario.epaper.modules.me.bean.MoreItemBean;
import com.caldario.epaper.modules.me.bean.MyWork;
import com.caldario.epaper.modules.me.bean.PlanBean;
import com.caldario.epaper.modules.me.bean.RequirementContent;
import com.caldario.epaper.modules.me.bean.WorkContents;
import com.caldario.epaper.modules.me.navigation.MeNavigator;
import com.caldario.epaper.modules.msg.navigation.MessageNavigator;
import com.caldario.epaper.modules.msg.bean.MessageCount;
import com.caldario.epaper.modules.msg.dao.MsgDao;
import com.caldario.epaper.modules.scan.bean.EpaperQRInfo;
import com.caldario.epaper.modules.scan.navigation.ScanNavigator;
import com.caldario.epaper.modules.viedoexplantion.navigation.VideoExplainNavigator;
import com.caldario.epaper.ui.BaseFragment;
import com.caldario.epaper.ui.MainActivity;
import com.caldario.epaper.util.ActivityNavigator;
import com.caldario.epaper.util.AuthErrorCallback;
import com.caldario.epaper.util.DensityUtil;
import com.caldario.epaper.util.DialogHelper;
import com.caldario.epaper.util.EpaperConstants;
import com.caldario.epaper.util.FileHelper;
import com.caldario.epaper.util.FilePaths;
import com.caldario.epaper.util.SerializableCache;
import com.caldario.epaper.util.download.DownLoadDbHelper;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.epaper.util.download.DownloadTaskManager;
import com.caldario.epaper.widget.NoScrollListView;
import com.caldario.epaper.widget.PositionedDialog;
import com.caldario.epaper.widget.PullToRefreshView;
import com.caldario.epaper.widget.ReadChooseDialog;
import com.caldario.eventbus.EventBus;
import com.caldario.libs.utils.CWLog;
import com.caldario.libs.utils.FileUtils;
import com.caldario.libs.utils.NetworkUtils;
import com.caldario.libs.widget.CWProgressBar;
import com.caldario.mobilelib.callback.RequestCallback;
import com.caldario.mobilelib.bean.Main;
import com.caldario.mobilelib.bean.UserInfoBase;
import com.caldario.mobilelib.utils.BackgroundTaskRunner;
import com.caldario.mobilelib.widget.IndicateText;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The fragment acts as its own group, child, header-refresh and footer-refresh listener;
 * bindListeners wires those callbacks to the list and the pull-to-refresh view.
 */
public class MyWorkFragment extends BaseFragment implements ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupClickListener, PullToRefreshView.FooterRefreshListener,
        PullToRefreshView.HeaderRefreshListener {

    /**
     * Set in onAttach and used as the context for dialogs, callbacks, inflation and UI-thread
     * posts, so it must be assigned before onCreateView runs.
     */
    private Activity activity2;
    private ExpandableListView listView;
    private PullToRefreshView refreshView;
    /**
     * The adapter is built over the workList instance below, so any edit to that list only appears
     * after notifyDataSetChanged is called.
     */
    public MyWorkExpandableAdapter adapter;
    private EApplication app;
    private final int retryCount = 3;
    private final int pageSize = 4;
    /**
     * workList is never reassigned, only cleared, appended to or edited in place, so the adapter's
     * reference to it stays valid for the fragment's lifetime.
     */
    public List<MyWork> workList = new ArrayList<MyWork>();
    private final int initialPageIndex = 1;
    /**
     * Starts at 1 and is reset to 1 by refresh(true). onWorkListLoaded increments it after every
     * successful page, so the first load asks for page 1 and the next footer pull asks for page 2.
     */
    private int pageIndex = initialPageIndex;
    /**
     * True for the first page or a header pull, false for a footer pull. It decides whether
     * onWorkListLoaded clears or appends, whether the list is cached, and which refresh indicator
     * finishRefresh closes.
     */
    private boolean isRefresh = true;
    /**
     * Holds the latest banner payload, from the server or from the cache; updateBannerVisibility
     * and startBannerAdapter read it after it is set.
     */
    private PlanBean plan;
    private ScoViewPager bannerPager;
    private View bannerHeader;
    /**
     * Because the version starts empty, the first non-null plan with a different version string
     * marks the banner as changed.
     */
    private String bannerVersion = "";
    /**
     * Gates startBannerAdapter, so a response with the same version does not replace the pager
     * adapter and restart the carousel.
     */
    private boolean bannerChanged = true;

    /**
     * A banner tap sets this to false, so the next onResume skips reloading the badge, empty state
     * and banner once; onResume then sets it back to true.
     */
    private boolean resumeRefresh = true;
    private TextView titleView;
    private View scanView;
    private IndicateText msgCountView;
    /**
     * Used only to delay finishRefresh's indicator close by 500 ms on the main thread.
     */
    private Handler refreshHandler = new Handler();
    /**
     * Created at field initialisation on the main thread, so handleMessage runs on the UI thread.
     * sumMsgCount relies on this to update the badge from a worker thread. It handles what codes 1
     * (badge), 3 (offline toast) and 4 (hide the network tip).
     */
    private Handler msgHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                int msgNum = msg.getData().getInt("msgNum");
                // A total of zero hides the badge. Any other value is shown as text, for example 5
                // becomes "5".
                if (msgNum == 0)
                    msgCountView.setVisibility(View.GONE);
                else {
                    msgCountView.setVisibility(View.VISIBLE);
                    msgCountView.setText(msgNum + "");
                }
                // The running total is cleared once it is shown, so the next sumMsgCount call adds
                // into a fresh count instead of stacking onto the old one.
                msgCount = 0;
            } else if (msg.what == 3) {
                showCenteredToast("网络不可用，请连接网络后重试");
            } else if (msg.what == 4) {
                netTipsView.setVisibility(View.GONE);
            }
        }
    };

    private ImageView noDataImage;
    private View noDataView;

    private AnimationDrawable loadingAnimation;
    private ImageView msgIcon;
    /**
     * Running unread total. sumMsgCount adds each MessageCount into it, and msgHandler resets it
     * to zero after showing it.
     */
    private int msgCount;
    private TextView joinClassButton;
    private TextView goToBookdeskButton;

    private View goToBookdeskHandle;
    private View joinClassHandle;
    private TextView netTipsView;

    public static MyWorkFragment newInstance() {
        MyWorkFragment work = new MyWorkFragment();
        return work;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The three reloads are skipped only for the first resume after a banner tap; every other
        // resume reloads the badge, empty state and banner.
        if (resumeRefresh) {
            loadCachedMsgCount();
            updateEmptyState();
            loadBanner();
        }
        resumeRefresh = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The order matters: views must exist before listeners are bound, initAdapter needs
        // listView and activity2, loadWorkList needs the adapter, and the receiver can call
        // refresh, which touches the list.
        View root = inflater.inflate(R.layout.fragment_home_work, container, false);
        initViews(root);
        bindListeners();
        initAdapter();
        loadWorkList();
        registerWorkReceiver();
        return root;
    }

    protected void initViews(View root) {
        msgIcon = (ImageView) root.findViewById(R.id.iv_msg);
        msgCountView = (IndicateText) root.findViewById(R.id.my_work_msg_count);
        scanView = root.findViewById(R.id.iv_my_work_scan);
        refreshView = (PullToRefreshView) root.findViewById(R.id.my_work_refresh_view);
        listView = (ExpandableListView) root.findViewById(R.id.my_work_exlistv);
        noDataView = root.findViewById(R.id.no_data);
        noDataImage = (ImageView) root.findViewById(R.id.no_data_iv);
        // The cast requires the no-data image's drawable to be an AnimationDrawable; refreshList
        // starts and stops this animation depending on whether the list is empty.
        loadingAnimation = (AnimationDrawable) noDataImage.getDrawable();
        titleView = (TextView) root.findViewById(R.id.my_work_title);
        joinClassButton = (TextView) root.findViewById(R.id.btn_join_class);
        goToBookdeskButton = (TextView) root.findViewById(R.id.btn_go_to_bookdesk);
        goToBookdeskHandle = root.findViewById(R.id.handle_go_to_bookdesk);
        joinClassHandle = root.findViewById(R.id.handle_join_class);
        netTipsView = (TextView) root.findViewById(R.id.tv_net_tips);

    }

    protected void bindListeners() {
        msgIcon.setOnClickListener(clickListener);
        scanView.setOnClickListener(clickListener);
        joinClassButton.setOnClickListener(clickListener);
        goToBookdeskButton.setOnClickListener(clickListener);
        listView.setOnGroupClickListener(this);
        listView.setOnChildClickListener(this);
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);
    }

    protected void initAdapter() {
        // Registers on both EventBus accessors so the onEventMainThread handlers receive
        // DownLoadEvent and Answer events; onDestroy unregisters from both.
        app = (EApplication) activity2.getApplication();
        EventBus.getDefault().register(this);
        EventBus.getInstance().register(this);
        bannerHeader = activity2.getLayoutInflater().inflate(R.layout.banner_adverst,
                listView, false);

        bannerPager = (ScoViewPager) bannerHeader.findViewById(R.id.id_banner);
        bannerPager.setNestParent(listView);
        setupBanner();
        // The banner is added as a list header before setAdapter, which older Android versions
        // require for ListView headers.
        listView.addHeaderView(bannerHeader);
        adapter = new MyWorkExpandableAdapter(activity2, this, workList);
        listView.setAdapter(adapter);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {

        // A header pull reloads from page 1 and replaces the list.
        refresh(true);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // A footer pull appends the next page at the current pageIndex.
        refresh(false);
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

        // Returning true consumes group taps, so groups cannot be collapsed; refreshList keeps
        // every group expanded.
        return true;
    }

    // Set on a work click and cleared when the progress dialog is dismissed; pages only open while set
    public boolean clickPending;
    /**
     * selectedGroup and selectedChild record the last clicked item so the INTENT_BOACK_REF_WORK
     * broadcast can patch its score or status. The receiver resets both to -1 afterwards.
     */
    public int selectedGroup = -1;
    public int selectedChild = -1;

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

        // Set before any asynchronous step so that openWork can tell whether the user cancelled by
        // dismissing the progress dialog in the meantime.
        clickPending = true;
        showProgress();
        // groupPosition and childPosition index straight into workList and its contents, so the
        // adapter must draw groups in workList order.
        MyWork work = workList.get(groupPosition);
        final WorkContents contents = work.getWorkContents().get(childPosition);
        selectedGroup = groupPosition;
        selectedChild = childPosition;

        // An item already submitted at least once opens its result web page instead of the
        // practice flow, with no validity or download check.
        if (contents.getSubmitCount() > 0) {
            dismissProgress();
            openWorkUrl(contents);
            return false;
        }
        validateAndOpenWork(work, contents, groupPosition, childPosition);
        return false;
    }

    /**
     * Picks a base URL by moduleId: 10 uses pageUrl with pageType 1 or 3 depending on the resource
     * type, 124 uses onlineAnswerUrl with pageType=1, and anything else uses baseUrl. It then
     * appends clientId, userId, brandId, versionId and doWorkId. For moduleId 124 the result
     * starts with onlineAnswerUrl + "pageType=1&clientId=...".
     */
    private void openWorkUrl(WorkContents contents) {
        String url = AppUrls.baseUrl;
        if (contents.moduleId == 15) {
            url = AppUrls.baseUrl;
        } else if (contents.moduleId == 10) {
            String pageType = "3";
            if (contents.getResourceType().equals("a7527f97-14e6-44ef-bf73-3039033f128e")) {
                pageType = "1";
            }
            url = AppUrls.pageUrl + "pageType=" + pageType + "&parentVersionId=" + contents
                    .parentVersionId;
        } else if (contents.moduleId == 124) {
            url = AppUrls.onlineAnswerUrl + "pageType=1";
        }
        StringBuffer sb = new StringBuffer(url).append("&clientId=").append(
                EpaperConstants.sSchemeHost);
        long userId = EApplication.getInstance().getUserInfo().getUserId();
        sb.append("&userId=").append(userId).append("&brandId=").append(EApplication.loadState)
                .append("&versionId=").append(contents.getVersionId()).append(
                "&doWorkId=").append(contents.getDoWorkId());
        MeNavigator.goToLearnRecordH5(10, getActivity(), R.string.go_back, -1, sb.toString(),
                contents.getResourceName());
    }

    /**
     * Delivered on the main thread by EventBus. Events without download info are ignored.
     */
    public void onEventMainThread(DownLoadEvent event) {
        if (event.getDownloadInfo() != null) {
            onDownloadStatusChange(event.getDownloadInfo());
        }
    }

    @Override
    public void showProgress() {
        showProgressWithMessage(null);
    }

    @Override
    public void showProgressWithMessage(String message) {
        // The dialog is created once and reused. Its dismiss listener clears clickPending, so
        // cancelling the dialog (it is cancelable) stops any later openWork call from launching a
        // screen.
        if (progressDialog == null) {
            progressDialog = new CWProgressBar(activity2);
            progressDialog.setCancelable(true);
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    clickPending = false;
                }
            });
        }
        // Showing a dialog on a finishing activity is skipped. A null or empty message keeps
        // whatever message the dialog already had.
        if (!activity2.isFinishing()) {
            if (!TextUtils.isEmpty(message)) {
                progressDialog.setMessage(message);
            }
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    private void onDownloadStatusChange(DownLoadInfo downLoadInfo) {
        int first = listView.getFirstVisiblePosition();
        int last = listView.getLastVisiblePosition();
        final int downLoadStatus = downLoadInfo.getStatus();
        boolean hasStatusChange = false;
        // Every child whose chapter id and book id match the event gets the new status and the
        // event's group and child positions, so duplicates of the same chapter across works are
        // all updated.
        for (int i = 0; i < workList.size(); i++) {
            MyWork work = workList.get(i);
            CWLog.d("作业下载状态一层循环" + i, downLoadStatus + "");
            List<WorkContents> workContents = work.getWorkContents();
            for (int j = 0; j < workContents.size(); j++) {
                WorkContents temp = workContents.get(j);
                if (temp.getcId().equals(downLoadInfo.getChapterId()) && temp.getPackageId().equals(
                        downLoadInfo.getBookId())) {
                    CWLog.d("作业下载状态二层循环" + j, downLoadStatus + "");
                    temp.childPosition = downLoadInfo.childPosition;
                    temp.groupPosition = downLoadInfo.groupPosition;
                    temp.setDownloadStatus(downLoadStatus);
                    DownLoadInfo task = DownloadTaskManager.getInstance().findTask(downLoadInfo);
                    // Progress is copied only for status 2, and it is read from the task kept by
                    // DownloadTaskManager rather than from the event.
                    if (downLoadStatus == 2) {
                        temp.downLoadProgress = task.getProgress();
                    }
                    hasStatusChange = true;
                }
            }
        }
        // The adapter is redrawn only if at least one child matched.
        if (hasStatusChange) {
            adapter.notifyDataSetChanged();
        }
    }

    private void loadWorkList() {
        // The progress dialog covers only the cache read. Every callback path dismisses it and
        // then starts a network refresh of page 1, so cached data is shown immediately and then
        // replaced.
        showProgress();
        // 先从缓存中读取作业列表并显示,然后再刷新作业列表
        SerializableCache.getInstance().loadSerializable("SHARE_KEY_NOTIFICATION_LIST", new RequestCallback() {
            @Override
            public void success(Object json) {
                if (null != json) {
                    // The unchecked cast expects the value saved under this key by
                    // onWorkListLoaded, which is workList itself.
                    List<MyWork> listMyidea = (List<MyWork>) json;
                    workList.clear();
                    workList.addAll(listMyidea);
                    refreshList();
                }
                dismissProgress();
                refresh(true);
            }

            @Override
            public void failed(int errCode, Object errMsg) {
                dismissProgress();
                refresh(true);
            }

            @Override
            public void failed(Object errMsg) {
                dismissProgress();
                refresh(true);
            }
        });

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        activity2 = activity;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        EventBus.getInstance().unregister(this);
        unregisterWorkReceiver();
    }

    /**
     * The flag is stored in a field because onWorkListLoaded, refreshList and finishRefresh read
     * it later, when the asynchronous page response arrives.
     */
    public void refresh(boolean isRefresh) {
        this.isRefresh = isRefresh;
        if (this.isRefresh) {
            pageIndex = initialPageIndex;
        }
        loadWorkPage();
    }

    public void onEventMainThread(Answer answer) {

        // The probe MyWork carries only the workId, so indexOf finds the listed work only if
        // MyWork.equals compares the fields set here.
        MyWork work = new MyWork();
        work.setWorkId(answer.getWorkId());
        int workIndex = workList.indexOf(work);
        if (workIndex != -1) {
            MyWork tempWork = workList.get(workIndex);
            List<WorkContents> workContents = tempWork.getWorkContents();
            // The probe content carries package id, chapter id, version id and parent version id;
            // matching again depends on WorkContents.equals.
            WorkContents aWork = new WorkContents();
            aWork.setPackageId(answer.getPackageId());
            aWork.setcId(answer.getcId());
            aWork.setVersionId(answer.getVersionId());
            aWork.setParentVersionId(answer.getParentVersionId());

            int contentIndex = workContents.indexOf(aWork);
            if (contentIndex != -1) {
                boolean needRefresh = false;
                float actualScore = answer.getActualScore();

                WorkContents wc = workContents.get(contentIndex);
                // Submit status 101 counts as a new submission: the submit count goes up by one
                // and the package URL from the answer is stored.
                if (answer.getSubmitStatus() == 101) {
                    wc.setSubmitCount(wc.getSubmitCount() + 1);
                    wc.setDoWorkPackageUrl(answer.getDoWorkPackageUrl());
                    needRefresh = true;
                }

                // Only a higher score replaces the stored one. A stored 80 stays against an
                // incoming 75 and becomes 90 against an incoming 90.
                if (actualScore > (wc.getActualScore())) {
                    wc.setActualScore(actualScore);
                    needRefresh = true;
                }

                if (needRefresh) {

                    // The same objects are written back into their slots; the visible change comes
                    // from notifyDataSetChanged.
                    workContents.set(contentIndex, wc);
                    tempWork.setWorkContents(workContents);
                    workList.set(workIndex, tempWork);

                    adapter.notifyDataSetChanged();

                }
            }
        }
    }

    private void onWorkListLoaded(List<MyWork> listMyIdea) {
        // A refresh replaces the list, while a footer load appends to it. pageIndex advances even
        // when the page is empty.
        if (isRefresh) {
            workList.clear();
        }
        pageIndex++;
        workList.addAll(listMyIdea);
        refreshList();
        // Only refresh results are cached, so the cache holds the first page as last loaded, and
        // loadWorkList can show it on the next start.
        if (isRefresh) {
            SerializableCache.getInstance().saveSerializable("SHARE_KEY_NOTIFICATION_LIST", (Serializable) workList);
        }
    }

    private void refreshList() {
        adapter.notifyDataSetChanged();
        // Every group is expanded after each redraw because onGroupClick blocks manual expanding
        // and collapsing.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }
        updateEmptyState();

        // An empty list starts the no-data animation and disables load-more. A non-empty list
        // re-enables load-more only on a refresh, so a footer load that found no more items keeps
        // it disabled.
        if (workList.isEmpty())
        {
            loadingAnimation.start();
            refreshView.setEnablePullLoadMoreDataStatus(false);
        } else {
            loadingAnimation.stop();
            if (isRefresh) {
                refreshView.setEnablePullLoadMoreDataStatus(true);
            }
        }
    }

    /**
     * Builds one full-size ImageView per theme. Tapping an image opens the registration record
     * when hasPreEntry is 1, and the registration page otherwise.
     */
    private class BannerAdapter extends com.jude.rollviewpager.adapter.ViewPagerAdapter {
        private List<PlanBean.ThemelistBean> themes;

        public BannerAdapter(List<PlanBean.ThemelistBean> themelistBeen) {
            // A null theme list becomes an empty one, so getCount returns 0 rather than throwing.
            themes = themelistBeen == null ? new ArrayList<PlanBean.ThemelistBean>() : themelistBeen;
        }

        @Override
        public View createView(ViewGroup container, final int position) {
            ImageView view = new ImageView(container.getContext());
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            // Images load only while the fragment is attached, because Glide.with needs a live
            // activity.
            if (getActivity() != null) {
                Glide.with(getActivity()).load(themes.get(position).getThemeImgUrl()).centerCrop()
                        .into(view);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (themes.get(position).getHasPreEntry() == 1) {
                        // Suppresses the reload in the next onResume, so returning from the
                        // registration screen keeps the current banner and badge.
                        resumeRefresh = false;
                        MeNavigator.goToRegistRecord(R.string.go_back, themes.get
                                (position).getThemeID(), getActivity());
                    } else {
                        resumeRefresh = false;
                        MeNavigator.goToRegistration(R.string.go_back, themes.get(position)
                                .getThemeID(), getActivity());
                    }
                }
            });
            return view;
        }

        @Override
        public int getCount() {
            return themes.size();
        }
    }

    private void setupBanner() {
        // The carousel advances every 3000 ms with black and white dot indicators.
        bannerPager.setPlayDelay(3000);
        bannerPager.setHintView(
                new com.jude.rollviewpager.hintview.ColorPointHintView(getActivity(), Color.BLACK, Color.WHITE));
    }

    /**
     * Fallback used when the network banner request fails. A cache miss or failure hides the
     * pager, and a cached plan goes through the same version check and display steps as a network
     * result.
     */
    private void loadCachedBanner() {
        SerializableCache.getInstance().loadSerializable("SHARE_KEY_ADVERST", new RequestCallback() {
            @Override
            public void failed(int errCode, Object errMsg) {
                // The two-argument failure forwards to this anonymous class's one-argument
                // failure, so both paths hide the pager.
                failed(null);
            }

            @Override
            public void failed(Object errMsg) {
                bannerPager.setVisibility(View.GONE);
            }

            @Override
            public void success(Object json) {
                plan = (PlanBean) json;
                checkBannerVersion(plan);
                if (plan == null) {
                    bannerPager.setVisibility(View.GONE);
                } else {
                    updateBannerVisibility();
                    startBannerAdapter();
                }
            }
        });
    }

    /**
     * The caller must ensure plan is not null. The pager is visible only when the plan has at
     * least one theme.
     */
    private void updateBannerVisibility() {
        if (plan.getThemelist() != null && plan.getThemelist().size() > 0) {
            bannerPager.setVisibility(View.VISIBLE);
        } else {
            bannerPager.setVisibility(View.GONE);
        }
    }

    /**
     * Nothing is requested without a signed-in user. On success the plan is cached under
     * SHARE_KEY_ADVERST before display; any failure falls back to loadCachedBanner.
     */
    private void loadBanner() {
        UserInfoBase userInfo = EApplication.getInstance().getUserInfo();
        if (userInfo != null) {
            AnswerManager.getInstance().fetchByPathAndCode(EApplication.loadState,
                    userInfo.getUserId(), new AuthErrorCallback(activity2, EApplication.getInstance().getUserInfo().getUserId()
                            + "") {
                        @Override
                        public void failed(int errCode, Object errMsg) {
                            super.failed(errCode, errMsg);
                            // The base class handles the error code first, then the call goes to
                            // this class's one-argument failure, which reads the cached banner.
                            failed(null);
                        }

                        @Override
                        public void failed(Object errMsg) {
                            loadCachedBanner();

                        }

                        @Override
                        public void success(Object obj) {
                            plan = (PlanBean) obj;
                            SerializableCache.getInstance().saveSerializable(
                                    "SHARE_KEY_ADVERST", plan, true);
                            checkBannerVersion(plan);

                            if (plan != null) {
                                updateBannerVisibility();
                                startBannerAdapter();
                            } else {
                                bannerPager.setVisibility(View.GONE);
                            }
                        }
                    });
        }
    }

    /**
     * A null plan leaves both fields untouched. For example, with bannerVersion empty, a plan with
     * version "3" sets changed to true and stores "3"; a second plan with "3" sets changed to
     * false.
     */
    private void checkBannerVersion(PlanBean res) {
        if (res == null) {
            return;
        }
        if (bannerVersion.equals(res.getVersion()))
        {
            bannerChanged = false;
        } else {
            bannerVersion = res.getVersion();
            bannerChanged = true;
        }
    }

    private void startBannerAdapter() {
        // The adapter is rebuilt only when the version differs from the last one seen, so
        // identical payloads keep the carousel position.
        if (bannerChanged) {
            bannerPager.setAdapter(new BannerAdapter(plan.getThemelist()));
        }
    }

    private void loadWorkPage() {

        // The request asks for pageIndex with 20 items per page, and only runs while a user is
        // signed in.
        if (EApplication.getInstance().getUserInfo() != null) {
            AnswerManager.getInstance().fetchByPathAndPage(EApplication.loadState, pageIndex,
                    20, new AuthErrorCallback(activity2, EApplication.getInstance()
                            .getUserInfo().getUserId() + "") {
                        @Override
                        public void success(Object obj) {

                            try {
                                netTipsView.setVisibility(View.GONE);
                                BasePaging p = (BasePaging) obj;
                                // 去掉已删除的资源

                                CopyOnWriteArrayList<MyWork> pageList = new CopyOnWriteArrayList<MyWork>(
                                        p.getPageList());

                                if (pageList != null) {
                                    for (MyWork myWork : pageList) {
                                        // Works flagged isDel == 1 are dropped before they reach
                                        // workList.
                                        if (myWork.getIsDel() == 1) {
                                            pageList.remove(myWork);
                                        }
                                    }
                                    onWorkListLoaded(pageList);
                                    // The empty check runs after onWorkListLoaded, so an empty
                                    // footer page has already advanced pageIndex. The user then
                                    // sees a no-more-data toast, and load-more is switched off.
                                    if ((pageList.size() == 0) && (!isRefresh)) {
                                        showWarningToast(R.string.no_anymore_news);
                                        refreshView.setEnablePullLoadMoreDataStatus(false);
                                    }
                                    // Download states are applied only to the items of this page,
                                    // on a background runner.
                                    applyDownloadStatus(pageList);

                                }

                                // The refresh indicator is closed both on success and when parsing
                                // throws, so the pull view does not stay stuck.
                                finishRefresh();
                            } catch (Exception e) {
                                e.getStackTrace();
                                finishRefresh();
                            }
                        }

                        @Override
                        public void failed(int errCode, Object errMsg) {
                            super.failed(errCode, errMsg);
                            failed(errMsg);
                        }

                        @Override
                        public void failed(Object errMsg) {
                            // Auth failures, and one specific Volley no-connection message, send
                            // the user to login. Otherwise an offline device gets a network toast,
                            // and any other error goes to DialogHelper.
                            if (errMsg instanceof AuthFailureError) {
                                ActivityNavigator.goToLogin(activity2);
                            } else if ("com.android.volley.NoConnectionError: java.io.IOException: No authentication challenges found"
                                    .equals(errMsg.toString())) {
                                ActivityNavigator.goToLogin(activity2);
                            } else if (!NetworkUtils.isOnline()) {
                                showCenteredToast("网络不可用，请连接网络后重试");
                            } else {
                                DialogHelper.handleRequestError(activity2, errMsg);
                            }
                            finishRefresh();
                        }
                    });
        }
    }

    /**
     * Loads every stored download task and copies the matching task's status into each content
     * item. Matching uses a probe DownLoadInfo with isEqualsWork set, then rechecks chapter id and
     * book id explicitly. The items are changed on the background thread and the adapter is
     * redrawn on the UI thread. With no stored tasks it returns without redrawing.
     */
    private void applyDownloadStatus(final List<MyWork> workList2) {
        BackgroundTaskRunner.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                List<DownLoadInfo> downloadList = DownLoadDbHelper.getAllTasks();
                if (null == downloadList || downloadList.isEmpty()) {
                    return;
                }
                for (MyWork myWork : workList2) {
                    for (WorkContents contents : myWork.getWorkContents()) {
                        DownLoadInfo temp = new DownLoadInfo();
                        temp.setIsEqualsWork(true);
                        temp.setBookId(contents.getPackageId());
                        temp.setChapterId(contents.getcId());
                        int index = downloadList.indexOf(temp);
                        if (index != -1) {
                            DownLoadInfo task = downloadList.get(index);
                            if (contents.getcId().equals(task.getChapterId()) && contents.getPackageId().equals(task.getBookId())) {
                                contents.setDownloadStatus(task.getStatus());
                            }
                        }
                    }
                }
                activity2.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });

            }
        }, 10);
    }

    private void finishRefresh() {
        // The close is delayed 500 ms, and isRefresh is read when the runnable runs rather than
        // when it was posted.
        refreshHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (isRefresh) {
                    refreshView.finishHeaderRefresh();
                } else
                    refreshView.finishFooterRefresh();
            }
        }, 500);
    }

    /**
     * Requests counts for the work id. The success and one-argument failure bodies are empty, so
     * only the base class's two-argument failure handling has any effect.
     */
    private void showTip(String workId) {

        AnswerManager.getInstance().getWorkCounts(workId, new AuthErrorCallback(activity2, EApplication.getInstance().getUserInfo()
                .getUserId()
                + "") {
            @Override
            public void success(Object data) {

            }

            @Override
            public void failed(int error, Object data) {
                super.failed(error, data);
            }

            @Override
            public void failed(Object data) {

            }
        });
    }

    /**
     * Reads the package's main JSON as a Main object to get the catalogue file name and JSON
     * version, then passes both to fetchModuleList. A two-argument failure skips the base class's
     * error handling when the download info has status 22.
     */
    private void fetchMainFile(final MyWork work, final WorkContents workContent,
            final DownLoadInfo info) {

        String filePath = FilePaths.getMainJsonPath(workContent.getPackageId(),
                workContent.getcId());

        AnswerManager.getInstance().readJsonFileAs(filePath, Main.class,
                new AuthErrorCallback(activity2, EApplication.getInstance()
                        .getUserInfo().getUserId() + "") {
                    @Override
                    public void failed(Object data) {
                        dismissProgress();
                    }

                    @Override
                    public void failed(int error, Object data) {
                        dismissProgress();
                        if (info.getStatus() != 22) {
                            super.failed(error, data);
                        }
                    }

                    @Override
                    public void success(Object data) {

                        Main m = (Main) data;
                        String catalogueFile = m.getCatalogueFile();
                        String jsonVersion = m.getJsonVersion();
                        fetchModuleList(work, workContent, info, catalogueFile, jsonVersion);

                    }
                });
    }

    private void fetchModuleList(final MyWork work, final WorkContents workContent,
            final DownLoadInfo info, String catalogueFile, final String jsonVersion) {
        // The catalogue file name from the main JSON is resolved against the shared catalogue root
        // directory.
        String filePath = FilePaths.getCatalogueRootDir() + File.separator + catalogueFile;
        // A TypeToken keeps the List<Module> element type at runtime, because a plain List.class
        // would lose it to erasure.
        final Type type = new TypeToken<List<Module>>() {
        }.getType();
        AnswerManager.getInstance().readJsonFileAs(filePath, type, new AuthErrorCallback(activity2, EApplication.getInstance().getUserInfo()
                .getUserId()
                + "") {
            @Override
            public void failed(Object data) {
                dismissProgress();
                CWLog.e("MyWorkFragment", data.toString());

            }

            @Override
            public void failed(int error, Object data) {
                dismissProgress();
                super.failed(error, data);
            }

            @Override
            public void success(Object data) {
                try {
                    List<Module> ml = (List<Module>) data;

                    // The module and the resource index are looked up separately and both are
                    // handed to openWork, which treats an index of -1 as not found.
                    Module currentModule = findModule(ml, workContent);

                    int currentPosition = findModuleIndex(currentModule, workContent);
                    openWork(work, workContent, info, currentModule, currentPosition, jsonVersion);

                } catch (Exception e) {
                    e.getStackTrace();
                    dismissProgress();
                }
            }
        });
    }

    /**
     * Scans modules whose moduleId equals the work's. For module 10, a resource with the work's
     * versionId (not "0") is an exact match; a resource with versionId "0" and the same
     * parentVersionId is a fallback. Other modules need both ids to match. Later matches overwrite
     * earlier ones, and the fallback is used only when there is no exact match. Returns null when
     * nothing matches or an exception is caught.
     */
    private Module findModule(List<Module> moduleList, WorkContents workContents) {
        Module result = null;
        Module hasNotModuleVid = null;
        try {
            for (Module module : moduleList) {
                if (module.getModuleInfo().getModuleId() == workContents.getModuleId()
                        && (module != null)) {

                    List<ModuleContent> moduleContentList = module.getResourceList();
                    for (int moduleIndex = 0; moduleIndex < moduleContentList.size(); moduleIndex++) {
                        ModuleContent moduleContent = moduleContentList.get(moduleIndex);
                        if (module.getModuleInfo().getModuleId() == 10) {
                            if (moduleContent.getVersionId().equals(workContents.getVersionId()) && !moduleContent.getVersionId().equals("0")) {
                                result = module;
                            } else if (moduleContent.getParentVersionId().equals(workContents.getParentVersionId()) && moduleContent.getVersionId().equals("0")) {
                                hasNotModuleVid = module;
                            }
                        } else {
                            if (moduleContent.getVersionId().equals(workContents.getVersionId()) && moduleContent.getParentVersionId().equals(workContents.getParentVersionId())) {
                                result = module;
                            }
                        }
                    }

                }
            }
            if (result == null) {
                result = hasNotModuleVid;
            }

        } catch (Exception e) {
            e.getStackTrace();
        }
        return result;
    }

    /**
     * Applies the same matching rules to one module's resource list and returns the index,
     * preferring the exact match. For example, with resources [A (versionId "0", parent P), B
     * (versionId V)] and a work with V and P, pos becomes 0 and currentPosition becomes 1, so 1 is
     * returned.
     */
    private int findModuleIndex(Module module, WorkContents workContents) {
        int pos = -1;
        int currentPosition = -1;

        try {
            if (module != null) {
                List<ModuleContent> moduleContentList = module.getResourceList();
                for (int index = 0; index < moduleContentList.size(); index++) {
                    ModuleContent mc = moduleContentList.get(index);
                    if (module.getModuleInfo().getModuleId() == 10) {
                        if (mc.getVersionId().equals(workContents.getVersionId()) && !mc.getVersionId().equals("0")) {
                            currentPosition = index;
                        } else if (mc.getParentVersionId().equals(workContents.getParentVersionId()) && mc.getVersionId().equals("0")) {
                            pos = index;
                        }
                    } else {
                        if (mc.getVersionId().equals(workContents.getVersionId()) && mc.getParentVersionId().equals(workContents.getParentVersionId())) {
                            currentPosition = index;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.getStackTrace();
            // An exception returns -1 even if a match was found earlier in the loop.
            return -1;
        }
        if (currentPosition != -1) {
            pos = currentPosition;
        }
        return pos;
    }

    private void openWork(MyWork work, WorkContents workContent,
            DownLoadInfo info, Module module, int position, String jsonVersion) {
        // Stops quietly if the progress dialog was dismissed during the asynchronous chain, so a
        // cancelled tap never opens a screen.
        if (!clickPending) {
            dismissProgress();
            return;
        }
        int moduleId = workContent.getModuleId();
        // Modules 9 and 5 handle a missing resource on their own. For any other module an
        // unresolved position restarts the download with no list position, and the user sees a
        // failed-to-get-resource toast.
        if (position <= -1 && moduleId != 9 && moduleId != 5) {
            startDownload(workContent, -1, -1);
            showCenteredToast("获取资源失败，请稍后重试！");
            dismissProgress();
            return;
        }
        showTip(work.workId);
        // Every branch below dismisses the progress dialog itself, and most recheck clickPending
        // just before launching.
        if (moduleId == 7) {

            if (clickPending) {
                MeNavigator.goToTimeNews(R.string.go_back, activity2, info, module, position);
            }
            dismissProgress();
        } else if (moduleId == 5) {
            //听力
            if (position > -1) {
                // Module 5 needs the audio file on disk. If it is missing, or the position is -1,
                // the code falls through to the offline-answer toast.
                ModuleContent moduleContent = module.getResourceList().get(position);
                String audioPath = FilePaths.getResourceFilePath(moduleContent.getResourceFile());
                File file = new File(audioPath);
                if (file.exists()) {
                    if (clickPending) {
                        IntentLauncher.startTheHearingActivity(R.string.go_back, activity2, info, module, position);
                    }
                    dismissProgress();
                    return;
                }
                // 没有下载或已删除

            }

            showSuccessToast(R.string.offline_answer);
            dismissProgress();

        } else if (moduleId == 10) {
            // 跟读
            if (DialogHelper.isStorageLow(info)) {
                DialogHelper.showSdFullDialog(activity2);
                dismissProgress();
                return;
            }
            ModuleContent moduleContent = module.getResourceList().get(position);
            String resType = moduleContent.getResourceType();
            String requirementContent = workContent.getRequirementContent();
            RequirementContent requirement = null;
            if (!TextUtils.isEmpty(requirementContent)) {
                Gson gson = new Gson();
                requirement = gson.fromJson(requirementContent, RequirementContent.class);
            }
            if (requirement == null) {
                int isNeedReturnAudt = 23;
                new ReadChooseDialog(activity2, work.workId, info, module,
                        position, resType, isNeedReturnAudt, work.getServiceType(), work.classId).show();
                dismissProgress();
                return;
            }
            // For this resource type the sentence-repeat screen opens, and speekingtype 1, 2 and 3
            // map to board types 1, 11 and 21. Any other value keeps 1.
            if (resType.equals("992a5055-e9d0-453f-ab40-666b4d7030bb")) {
                int boardType = 1;
                switch (requirement.getSpeekingtype()) {
                    case 1:
                        boardType = 1;
                        break;
                    case 2:
                        boardType = 11;
                        break;
                    case 3:
                        boardType = 21;
                        break;
                }
                int isNeedReturnAudt = 23;
                if (clickPending) {
                    IntentLauncher.startSentenceRepeatActivity(R.string.go_back, activity2, work.workId, info, module,
                            requirement, workContent.getCheckedResource(), position, boardType, isNeedReturnAudt, work.getServiceType(),
                            work.classId, workContent.contentId, "" + workContent.getContentId());
                }
                dismissProgress();
            } else {
                int isNeedReturnAudt = 23;
                int boardType = 1;
                // Word reading maps speekingtype 2 to board type 2; every other value keeps 1.
                switch (requirement.getSpeekingtype()) {
                    case 2:
                        boardType = 2;
                        break;
                }
                if (clickPending) {
                    IntentLauncher.startWordReadActivity(R.string.go_back, activity2, work.workId,
                            info, module, requirement, workContent.getCheckedResource(), position,
                            boardType, isNeedReturnAudt, work.classId, workContent.getVersionId(), work.getServiceType(), false, workContent);
                }
                dismissProgress();
            }
        } else if (moduleId == 15) {
            if (DialogHelper.isStorageLow(info)) {
                DialogHelper.showSdFullDialog(activity2);
                dismissProgress();
                return;
            }
            // The launch for module 15 is posted to the background runner and then back to the UI
            // thread. clickPending is checked only at that later point, so a dismiss in between
            // cancels it.
            BackgroundTaskRunner.getInstance().execute(new Runnable() {

                @Override
                public void run() {

                    activity2.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (clickPending) {
                                IntentLauncher.startNewListenSpeakActivity(R.string.go_back, activity2, work.workId, info,
                                        module, position, work.classId, jsonVersion, workContent.getCheckedResource(),
                                        2, 23, work.getServiceType(), workContent, 0);
                            }
                            dismissProgress();
                        }
                    });
                }
            }, 10);
        } else if (moduleId == 9) {
            // Module 9 is not opened from here; the user only sees the offline-answer toast.
            showSuccessToast(R.string.offline_answer);
            dismissProgress();
        } else if (moduleId == 30) {
            // 整体听力
            if (clickPending) {
                IntentLauncher.startTheHearingActivity(R.string.go_back, activity2, info, module, position);
            }
            dismissProgress();
        } else if ((moduleId == 123) || (moduleId == 126)) {
            // Modules 123 and 126 open the video explanation with the item's comment content and
            // resource name.
            if (clickPending) {
                VideoExplainNavigator.openVideoExplanation(R.string.go_back, getActivity(), info, module, position, workContent.getCommentContent(), workContent.getResourceName(), work.getServiceType(), null, null, work.classId);
            }
            dismissProgress();
        } else if (moduleId == 124) {
            // Module 124 opens the online answer screen for the matched resource, with fixed mode
            // values 1.
            ModuleContent moduleContent = module.getResourceList().get(position);
            if (clickPending) {
                MeNavigator.startOnlineAnswer(activity2, moduleContent, module, info, position, 1, work.getWorkId(), workContent.contentId, 1);
            }
            dismissProgress();
        } else {
            // Any moduleId not handled above shows an unsupported-type toast.
            showToast(R.string.no_support_work_type);
            dismissProgress();
        }
    }

    // 消息数量
    private void loadCachedMsgCount() {
        // The cached counts are added to msgCount first so the badge shows quickly. A network
        // fetch follows in every callback path.
        SerializableCache.getInstance().loadSerializable("SHARE_KEY_NO_READ_MSG_COUNT", new RequestCallback() {
            @Override
            public void success(Object json) {
                if (null != json) {
                    List<MessageCount> countList = (List<MessageCount>) json;
                    sumMsgCount(countList);
                }
                loadMsgCount();
            }

            @Override
            public void failed(int errCode, Object errMsg) {
                loadMsgCount();
            }

            @Override
            public void failed(Object errMsg) {
                loadMsgCount();
            }
        });
    }

    /**
     * Without a signed-in user nothing is fetched. A successful response is summed into the badge
     * and cached under SHARE_KEY_NO_READ_MSG_COUNT; a one-argument failure is ignored.
     */
    private void loadMsgCount() {
        UserInfoBase userInfo = app.getUserInfo();
        if (userInfo != null) {
            MsgDao.getInstance().getNetMsgCount(EApplication.loadState,
                    userInfo
                            .getUserId(), new AuthErrorCallback(activity2, EApplication.getInstance().getUserInfo().getUserId()
                    + "") {
                @Override
                public void failed(int errCode, Object errMsg) {
                    super.failed(errCode, errMsg);
                }

                @Override
                public void failed(Object errMsg) {

                }

                @Override
                public void success(Object json) {
                    if (null != json) {
                        List<MessageCount> countList = (List<MessageCount>) json;
                        sumMsgCount(countList);
                        SerializableCache.getInstance().saveSerializable("SHARE_KEY_NO_READ_MSG_COUNT", (Serializable) countList);
                    }

                }
            });
        }
    }

    /**
     * Adds each entry's count into msgCount; for example counts 2 and 3 give 5. A new thread then
     * sends message 1 through msgHandler, which updates the badge on the UI thread and resets the
     * total.
     */
    private void sumMsgCount(List<MessageCount> list) {
        for (MessageCount messageCount : list) {
            msgCount += messageCount.getMsgCount();
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 1;
                Bundle b = new Bundle();
                b.putInt("msgNum", msgCount);
                msg.setData(b);
                msgHandler.sendMessage(msg);
            }
        }).start();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Dispatches by view id. The bookdesk button casts the host to MainActivity, so it
            // works only inside that activity.
            int id = v.getId();
            if (id == R.id.iv_my_work_scan) {
                ScanNavigator.openScanner(activity2, 1, 0);
            } else if (id == R.id.btn_join_class) {
                MeNavigator.goToChangeClass(R.string.go_back, activity2, 2, 0);
            } else if (id == R.id.btn_go_to_bookdesk) {
                ((MainActivity) getActivity()).switchFragment(1);
            } else if (id == R.id.iv_msg) {
                MessageNavigator.openMessages(activity2, R.string.go_back, 101);
            }

        }
    };

    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Package deletion only redraws the list. Push messages reload the badge and page 1,
            // and a work-status change reloads page 1.
            if (intent == null) {
                return;
            }
            if (intent != null && "ACTION_PACKAGE_DELETE".equals(intent.getAction())) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("BROADCAST_JPUSH_GET_CUSTOM_MSG".equals(intent.getAction())) {
                CWLog.d("MyWorkFragment", "[MyWorkFragment] 接收到推送下来的自定义消息:");
                loadMsgCount();
                refresh(true);
            } else if ("BROADCAST_JPUSH_GET_NOTICE_MSG".equals(intent.getAction())) {
                CWLog.d("MyWorkFragment", "[MyWorkFragment] 接收到推送下来的通知:");
                loadMsgCount();
                refresh(true);
            } else if ("BROADCAST_HOME_WORK_STATUS_CHANGE_MSG".equals(intent.getAction())) {
                refresh(true);
            } else if ("INTENT_BOACK_REF_WORK".equals(intent.getAction())) {
                // Runs only when a child was clicked earlier. Statuses 16 and 17 are stored as
                // they are. Any other status is treated as a submit: the submit count is raised to
                // at least 1 and the returned score replaces the stored one.
                if (selectedChild > -1 && selectedGroup > -1) {
                    try {
                        // The saved indices can point past the end if the list changed while the
                        // child screen was open; index errors are ignored and the refresh below
                        // reloads the data.
                        try {
                            float actualScore = intent.getFloatExtra("INTENT_FLAG_ACTUAL_SCORE", 0.0f);
                            int workStatus = intent.getIntExtra("INTENT_FLAG_WORK_STATUS", 0);
                            WorkContents wc = workList.get(selectedGroup).getWorkContents().get(selectedChild);
                            if (workStatus == 16) {
                                wc.setWorkStatus(16);
                            } else if (workStatus == 17) {
                                wc.setWorkStatus(17);
                            } else {
                                //提交成功后跟新完成分数
                                if (wc.getSubmitCount() < 1) {
                                    wc.setSubmitCount(1);
                                }
                                wc.setActualScore(actualScore);
                                adapter.notifyDataSetChanged();
                            }
                        } catch (IndexOutOfBoundsException e) {
                        }
                    } catch (Exception e) {
                    }
                }
                // The indices are cleared before reloading page 1, so a later broadcast does not
                // patch a stale item.
                selectedChild = selectedGroup = -1;

                refresh(true);
            }
        }
    };

    private void registerWorkReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_PACKAGE_DELETE");
        filter.addAction("BROADCAST_JPUSH_GET_CUSTOM_MSG");
        filter.addAction("BROADCAST_JPUSH_GET_NOTICE_MSG");
        filter.addAction("BROADCAST_HOME_WORK_STATUS_CHANGE_MSG");
        filter.addAction("INTENT_BOACK_REF_WORK");
        // Registered from onCreateView and removed in onDestroy, so both calls need getActivity()
        // to be non-null at those points.
        getActivity().registerReceiver(receiver, filter);
    }

    private void unregisterWorkReceiver() {
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }
    }

    /**
     * A non-empty list always hides the no-data view. An empty list shows the join-class action
     * when the user has no default class and is online, and the go-to-bookdesk action otherwise;
     * for example, an offline empty list shows the bookdesk action.
     */
    private void updateEmptyState() {
        if (app.getDefaultClazz() == null && NetworkUtils.isOnline()) {
            if (workList != null && workList.size() > 0) {
                noDataView.setVisibility(View.GONE);
            } else {
                noDataView.setVisibility(View.VISIBLE);
                joinClassHandle.setVisibility(View.VISIBLE);
                goToBookdeskHandle.setVisibility(View.GONE);
            }
        } else {
            if (workList != null && workList.size() > 0) {
                noDataView.setVisibility(View.GONE);
            } else {
                noDataView.setVisibility(View.VISIBLE);
                joinClassHandle.setVisibility(View.GONE);
                goToBookdeskHandle.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Offline taps stop with a toast. Modules 123 and 126 skip the service check and go straight
     * to the file check. Items with workTag 2 open the exam screen. All others ask the server
     * whether the work's service type is valid, and if not, open the purchase screen with request
     * code 22.
     */
    public void validateAndOpenWork(final MyWork work, final WorkContents contents, final int groupPosition, final int childPosition) {
        if (!NetworkUtils.isOnline()) {
            showCenteredToast("网络不可用，请连接网络后重试!");
            dismissProgress();
            return;
        }
        if ((contents.getModuleId() == 123) || (contents.getModuleId() == 126)) {
            checkDownloadFiles(contents, groupPosition, childPosition, work);
            return;
        }
        if (contents.workTag == 2) {
            if (NetworkUtils.isOnline()) {
                MeNavigator.goToExam(activity2, 1, work.getWorkId(), work.getServiceType(), contents, 1);
            }
            dismissProgress();
            return;
        }
        // Both failure callbacks show the network toast and dismiss the progress dialog, so a
        // failed check never continues to the download step.
        EpaperRequests.checkValidity(EApplication.loadState + "", work.getServiceType() + "", null, null, null, new RequestCallback() {
            @Override
            public void failed(int errCode, Object errMsg) {
                showCenteredToast("网络不可用，请连接网络后重试");
                dismissProgress();
            }

            @Override
            public void failed(Object errMsg) {
                showCenteredToast("网络不可用，请连接网络后重试");
                dismissProgress();
            }

            @Override
            public void success(Object json) {
                if (null == json) {
                    dismissProgress();
                    return;
                }
                CheckValidBean valid = (CheckValidBean) json;
                if (null == valid || valid.isValid != 1) {
                    MeNavigator.goToBuyService(activity2, R.string.go_back, work.getServiceType(), -1, 22);
                    dismissProgress();
                } else {
                    checkDownloadFiles(contents, groupPosition, childPosition, work);
                }
            }
        });
    }

    private void checkDownloadFiles(WorkContents contents, int groupPosition, int childPosition, final MyWork work) {
        // Local files count as present only when the main JSON, the catalogue JSON and the
        // resource directory all exist.
        final DownLoadInfo finishInfo = DownloadTaskManager.getInstance().getFinishedTask(contents.getPackageId(), contents.getcId());
        String mainJsonPath = FilePaths.getMainJsonPath(contents.getPackageId(), contents.getcId());
        String catalogueJsonPath = FilePaths.getCatalogueJsonPath(contents.getPackageId(),
                contents.getcId());
        String resDirPath = FilePaths.getResourceDir(contents.getPackageId(), contents.getcId());
        // With no finished task and incomplete files the package is downloaded. With all three
        // paths present, the hash check runs even if finishInfo is null. A finished task whose
        // files were deleted also goes to download.
        if (null == finishInfo
                && (!(new File(mainJsonPath).exists()
                && new File(catalogueJsonPath).exists() && new File(
                resDirPath).exists()))) {
            startDownload(contents, groupPosition, childPosition);
            return;
        }
        if ((new File(mainJsonPath).exists()
                && new File(catalogueJsonPath).exists() && new File(
                resDirPath).exists())) {
            checkEpaperHash(work, contents, finishInfo, groupPosition, childPosition);
        } else {
            startDownload(contents, groupPosition, childPosition);
        }
    }

    private void startDownload(WorkContents contents, int groupPosition, int childPosition) {
        // The progress dialog is closed first because the flow ends here; the user has to tap
        // again once the download finishes.
        dismissProgress();
        if (!NetworkUtils.isOnline()) {
            msgHandler.sendEmptyMessage(3);
        }
        final DownLoadInfo downloadInfo = new DownLoadInfo();
        String savePath = DownloadTaskManager.getInstance().getSavePath(contents.getPackageId(), contents.getcId());
        downloadInfo.setSavePath(savePath);
        // An existing task is looked up by save path alone. Status 4 resumes it and status 5
        // starts it; any other status is left alone.
        DownLoadInfo task = DownloadTaskManager.getInstance().findTask(downloadInfo);
        if (task == null) {
            // No existing task means the package metadata must be fetched to build one.
            fetchDownloadInfo(contents.getPackageId(), contents.getcId(), groupPosition, childPosition);
        } else {
            int downLoadStatus = task.getStatus();
            switch (downLoadStatus) {
                case 4:
                    DownloadTaskManager.getInstance().resumeTask(task);
                    break;
                case 5:
                    DownloadTaskManager.getInstance().startTask(task);
                    break;
            }
        }
    }

    private void fetchDownloadInfo(String packageId, String chapterId, final int groupPosition, final int childPosition) {
        AnswerManager.getInstance().fetchByTwoStrings(packageId, chapterId,
                new AuthErrorCallback(activity2, EApplication.getInstance()
                        .getUserInfo().getUserId() + "") {
                    @Override
                    public void success(Object obj) {
                        EpaperQRInfo info = (EpaperQRInfo) obj;
                        String downUrl = info.getDownLoadUrl();
                        // Without a download URL only a toast is shown and no task is created.
                        if (TextUtils.isEmpty((downUrl))) {
                            showToast(R.string.no_download_url);
                            return;
                        }
                        DownLoadInfo downLoadInfo = new DownLoadInfo();
                        downLoadInfo.setBookId(info.getPackageId());
                        downLoadInfo.setBookName(info.getPackageName());
                        downLoadInfo.setIconUrl(info.getPackageCover());
                        downLoadInfo.setChapterId(info.getcId());
                        downLoadInfo.setChapterName(info.getcName());
                        downLoadInfo.setUrl(downUrl);
                        downLoadInfo.setSavePath(FileHelper.getDownloadPath(downUrl));
                        downLoadInfo.setStatus(1);
                        downLoadInfo.setHash(info.getHash());
                        String fileSize = info.getFileSize();
                        downLoadInfo.groupPosition = groupPosition;
                        downLoadInfo.childPosition = childPosition;
                        // The size keeps the text before the first space, so "12.5 MB" becomes
                        // "12.5"; a size without a space is not set.
                        if (!TextUtils.isEmpty(fileSize) && fileSize.contains(" ")) {
                            downLoadInfo.setSize(fileSize.split(" ")[0]);
                        }
                        // Low storage shows the space dialog. Otherwise Wi-Fi starts the download
                        // at once, and any other connection asks the user first.
                        if (DialogHelper.isStorageLowForSize(downLoadInfo)) {
                            DialogHelper.showSdFullMessageDialog(activity2, downLoadInfo.getSize());
                        } else if (NetworkUtils.isWifiOnline()) {
                            DownloadTaskManager.getInstance().startTask(downLoadInfo);
                        } else {
                            DialogHelper.showContinueDownloadDialog(getActivity(), downLoadInfo);
                        }
                    }

                    @Override
                    public void failed(int error, Object data) {
                        super.failed(error, data);
                    }

                    @Override
                    public void failed(Object data) {
                        super.failed(data);
                    }
                });
    }

    // 检查本地资源包的hash是否与服务器一致
    public void checkEpaperHash(final MyWork work, final WorkContents workContents, final DownLoadInfo lastestInfo, final int groupPosition, final int childPosition) {
        // 获取最新信息
        AnswerManager.getInstance().fetchByTwoStrings(workContents.getPackageId(),
                workContents.getcId(), new AuthErrorCallback(activity2, EApplication.getInstance().getUserInfo()
                        .getUserId()
                        + "") {
                    @Override
                    public void success(Object obj) {
                        try {
                            EpaperQRInfo info = (EpaperQRInfo) obj;
                            // 网络获取
                            if ((null != lastestInfo) && (null != info)) {
                                String newHash = info.getHash();
                                String oldHash = lastestInfo.getHash();
                                // newHash is dereferenced here, so a null server hash throws and
                                // the catch swallows it without opening or downloading.
                                if (!newHash.equals(oldHash)) {
                                    // 需要更新资料，由于最新数据和本地数据不同
                                    FileUtils.delete(FilePaths.getCatalogueDir(
                                            workContents.getPackageId(),
                                            workContents.getcId()));
                                    startDownload(workContents, groupPosition, childPosition);

                                } else {
                                    failed(obj);
                                }
                            } else {
                                failed(obj);
                            }
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    }

                    @Override
                    public void failed(int error, Object data) {
                        super.failed(error, data);
                        failed(data);
                    }

                    @Override
                    public void failed(Object data) {
                        try {
                            DownLoadInfo downLoadInfo = new DownLoadInfo();
                            // Without a finished task record, a minimal DownLoadInfo with only
                            // book and chapter ids is passed on so fetchMainFile can build the
                            // file paths.
                            if (lastestInfo == null) {
                                downLoadInfo.setBookId(workContents.getPackageId());
                                downLoadInfo.setChapterId(workContents.getcId());
                            } else {
                                downLoadInfo = lastestInfo;
                            }
                            fetchMainFile(work, workContents, downLoadInfo);
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    }
                });
    }

    public void showMoreMenu(final MyWork work, final WorkContents contents, LinearLayout layout, final int groupPosition, final int childPosition) {

        // The menu entries come from buildMenuView, and their order decides what item indices 0, 1
        // and 2 mean in the click handler below.
        View dialogView = buildMenuView(contents);
        int[] xy = new int[2];//新建一个数组 用来存放控件的x y坐标
        layout.getLocationOnScreen(xy);//获取控件在屏幕上的坐标

        int anchorHeight = layout.getHeight();
        int anchorWidth = layout.getWidth();
        Log.i("锚点X轴的位置:", xy[0] + "");
        Log.i("锚点Y轴的位置:", xy[1] + "");
        int screenWidth = DensityUtil.getScreenWidth(activity2);
        int screenHeght = DensityUtil.getScreenHeight(activity2);

        NoScrollListView listView = (NoScrollListView) dialogView.findViewById(R.id.lv_more_menu);
        listView.measure(0, 0);
        dialogView.measure(0, 0);

        int dialogMeasuredWidth = dialogView.getMeasuredWidth();
        int dialogMeasuredHeight = dialogView.getMeasuredHeight();
        //需要居中的坐标（x轴）
        int centerX = screenWidth / 2 - dialogMeasuredWidth / 2;
        //已知整体宽度  目前锚点到右边的距离
        int mRightSpacing = screenWidth - xy[0];
        //dialog左边需要移动的距离
        int mLeftScrollX = (centerX - mRightSpacing);
        //需要偏移到中间的距离
        int scrollX = mLeftScrollX + anchorWidth / 2;
        int xOffset = scrollX + DensityUtil.dp2px(activity2, 15f);

        //需要居中的位置
        int centerY = screenHeght / 2 - dialogMeasuredHeight / 2;
        //锚点到顶部距离
        int mheadSpacing = xy[1];
        // Continuing the example: centerY is 810, so scrollY is 210. With a 60 px status bar it
        // becomes 240, and yOffset is -(240 - 80) = -160.
        int scrollY = (centerY - mheadSpacing);
        scrollY += DensityUtil.getStatusBarHeight(activity2) / 2;
        int yOffset = -(scrollY - anchorHeight);

        CWLog.i("X轴的偏移量", String.valueOf(xOffset));
        CWLog.i("Y轴的偏移量", String.valueOf(yOffset));
        //锚点距离底部的距离
        int spaceEnd = screenHeght - xy[1] - DensityUtil.getStatusBarHeight(activity2);
        // The flag is true when the space below the anchor, minus 55 dp, is smaller than the
        // dialog height. In the example, 1920 - 600 - 60 = 1260 leaves plenty of room, so it stays
        // false.
        boolean isEnough = spaceEnd - DensityUtil.dp2px(activity2, 55f) < dialogMeasuredHeight;
        if (isEnough) {
            // When there is not enough room below, the vertical offset is recomputed from the
            // anchor's distance to the bottom, and the list uses the downward-arrow background.
            scrollY = screenHeght / 2 - dialogMeasuredHeight / 2 - (screenHeght - xy[1] + DensityUtil.getStatusBarHeight(activity2) / 2);
            listView.setBackgroundResource(R.drawable.arrow_down2);
            listView.setSelector(R.drawable.arrow_down2);
            yOffset = scrollY;
        }
        final PositionedDialog dialog = new PositionedDialog(activity2, dialogView, xOffset, yOffset);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Index 0 opens the ranking, index 1 the detail web page, and index 2 repeats the
                // reading. Index 2 sets clickPending and reruns the full validation chain.
                if (i == 0) {
                    MeNavigator.goToRanking(R.string.go_back, activity2, contents.contentId + "", contents.getResourceName());
                } else if (i == 1) {
                    openWorkUrl(contents);
                } else if (i == 2) {
                    //再次跟读要进行作业校验
                    clickPending = true;
                    showProgress();
                    validateAndOpenWork(work, contents, groupPosition, childPosition);
                }
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    private View buildMenuView(WorkContents contents) {
        // Modules 10, 15 and 124 with no submission get only the ranking entry. Modules 15 and 124
        // after a submission add the details entry. Module 10 after a submission also adds
        // read-again. Any other module gets an empty menu.
        View dialogView = LayoutInflater.from(activity2).inflate(R.layout.dialog_home_work_more_menu_layout, null);
        ListView listView = (ListView) dialogView.findViewById(R.id.lv_more_menu);
        List<MoreItemBean> moreItems = new ArrayList<>();
        //跟读、在线答题、听说默认为排行榜 提交一次以后才有查看详情 和 再次跟读
        if ((contents.getModuleId() == 10 || contents.getModuleId() == 15 || contents.getModuleId() == 124) && contents.getSubmitCount() < 1) {
            MoreItemBean bean1 = new MoreItemBean();
            bean1.title = "排行榜";
            bean1.iconResId = R.drawable.ranking;
            moreItems.add(bean1);
        } else if ((contents.getModuleId() == 15 || contents.getModuleId() == 124) && contents.getSubmitCount() >= 1) {
            MoreItemBean bean1 = new MoreItemBean();
            bean1.title = "排行榜";
            bean1.iconResId = R.drawable.ranking;
            moreItems.add(bean1);

            MoreItemBean bean3 = new MoreItemBean();
            bean3.title = "查看详情";
            bean3.iconResId = R.drawable.look_detail;
            moreItems.add(bean3);
        } else if (contents.getModuleId() == 10 && contents.getSubmitCount() >= 1) {
            MoreItemBean bean1 = new MoreItemBean();
            bean1.title = "排行榜";
            bean1.iconResId = R.drawable.ranking;
            moreItems.add(bean1);

            MoreItemBean bean3 = new MoreItemBean();
            bean3.title = "查看详情";
            bean3.iconResId = R.drawable.look_detail;
            moreItems.add(bean3);

            MoreItemBean bean2 = new MoreItemBean();
            bean2.title = "再次跟读";
            bean2.iconResId = R.drawable.reading;
            moreItems.add(bean2);
        }
        listView.setAdapter(new MoreMenuAdapter(moreItems));
        return dialogView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 20 with RESULT_OK triggers a reload of page 1; other results are
        // ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 20:
                    refresh(true);
                    break;
            }
        }
    }

}
