/*
 * Shows one book's detail screen: an introduction page and a chapter catalogue, each chapter of
 * which can be downloaded, paused, resumed or opened. The catalogue and the list of exam chapter
 * ids are each read first from SerializableCache on a background runner, shown, and then fetched
 * again from the server, which overwrites the cache. Catalogue entries are flattened and merged
 * with the download database into DownLoadInfo records that back the catalogue page. Download
 * progress arrives as events that are matched to the row views registered when a chapter was
 * clicked. The screen also offers adding the book to the bookcase and playing a video.
 */
package com.caldario.epaper.modules.epaper.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.TrafficStats;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.event.download.DownLoadEvent;
import com.caldario.epaper.modules.epaper.answer.AnswerManager;
import com.caldario.epaper.modules.epaper.bean.CatalogueInfo;
import com.caldario.epaper.modules.epaper.bean.CatelogBean;
import com.caldario.epaper.modules.epaper.bean.EpaperInfo;
import com.caldario.epaper.modules.epaper.bean.Node;
import com.caldario.epaper.modules.epaper.bean.PackageInfo;
import com.caldario.epaper.modules.epaper.bean.Video;
import com.caldario.epaper.modules.epaper.util.IntentLauncher;
import com.caldario.epaper.modules.epaper.util.LayersView;
import com.caldario.epaper.modules.epaper.util.ScrollViewExtend;
import com.caldario.epaper.modules.epaper.util.ViewPageTitle;
import com.caldario.epaper.modules.viedoexplantion.navigation.VideoExplainNavigator;
import com.caldario.epaper.util.AuthErrorCallback;
import com.caldario.epaper.util.DialogHelper;
import com.caldario.epaper.util.FileHelper;
import com.caldario.epaper.util.FilePaths;
import com.caldario.epaper.util.SerializableCache;
import com.caldario.epaper.util.download.DownLoadDbHelper;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.epaper.util.download.DownloadTaskManager;
import com.caldario.epaper.util.download.ProgressCircle;
import com.caldario.epaper.util.download.VideoDownloadChecker;
import com.caldario.eventbus.EventBus;
import com.caldario.libs.utils.CWLog;
import com.caldario.libs.utils.FileUtils;
import com.caldario.libs.utils.NetworkUtils;
import com.caldario.mobilelib.callback.RequestCallback;
import com.caldario.mobilelib.ui.BaseActivity;
import com.caldario.mobilelib.utils.BackgroundTaskRunner;
import com.caldario.mobilelib.widget.AlertDialogBuilder;
import com.caldario.mobilelib.widget.TitleBar;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity holding the book detail and catalogue UI; it also receives scroll callbacks from the
 * outer scroll view and page changes from both title strips.
 */
public class CatalogNewActivity extends BaseActivity implements View.OnClickListener,
        ScrollViewExtend.ScrollViewListener, ViewPageTitle.PageChangeListener {

    private LayoutInflater inflater;
    private EpaperInfo epaperInfo;
    private String packageId;
    private int action;
    private ScrollViewExtend scrollView;
    private TextView bookTitleView;
    private TextView descriptionView;
    private ImageView bookCoverView;
    private TextView centerTitleView;
    private ViewPager viewPager;
    private List<String> pageTitles;
    private CatelogBean catalogBean;
    /**
     * Rows of the introduction page: one per package info entry, plus an optional trailing row
     * built from the server names.
     */
    private List<Node> nodes = new ArrayList<Node>();
    /**
     * Last catalogue request error, passed to DialogHelper when no catalogue could be shown; set
     * to null when the server reply itself was unusable.
     */
    private Object loadError;

    /**
     * Byte counter baseline for getRxSpeed, taken when the activity object is created and moved
     * forward on each speed reading.
     */
    private long lastRxBytes = TrafficStats.getTotalRxBytes();

    private ViewPageTitle pageTitleTop;
    private ViewPageTitle pageTitleBottom;
    private LayersView layersView;

    /**
     * Catalogue tree as received (entries may have children); replaced as a whole on every cache
     * or server load.
     */
    private List<CatalogueInfo> catalogues = new ArrayList<CatalogueInfo>();
    /**
     * Flat list of download records, one per catalogue entry in depth-first order, handed to the
     * catalogue page when the pager adapter is built.
     */
    private List<DownLoadInfo> downloadInfos = new ArrayList<DownLoadInfo>();

    /**
     * Created on the thread that constructs the activity, so posted runnables run on the UI
     * thread; downloadChapter relies on this.
     */
    private Handler handler = new Handler();
    /**
     * Filled in handleDownloadClick, which replaces any earlier entry for the same chapter.
     */
    private Map<DownLoadInfo, DownloadItemViews> downloadItemViews =
            new HashMap<DownLoadInfo, DownloadItemViews>();

    private TitleBar titleBar;
    private RelativeLayout topLayout;
    private ImageView backimg;

    private Button addToBookcaseButton;

    private int serviceId;

    /**
     * Server list passed in by the caller; used for the membership row when action is 3 and by
     * hasRequiredServer.
     */
    private List<EpaperInfo.Server> servers;

    private Video video;
    private ImageView videoCoverView;
    private ImageView kaoShiImg;

    /**
     * Chapter ids of the exam list; the field is reassigned rather than filled, so every update
     * also hands the new list to layersView.
     */
    private ArrayList<String> bookChapters = new ArrayList<String>();

    @Override
    protected int setView() {
        return R.layout.catalog_new;
    }

    @Override
    protected void findViews() {

        addToBookcaseButton = (Button) findViewById(R.id.btn_add_book_to_bookcase);
        titleBar = (TitleBar) findViewById(R.id.activity_base_titlebar);
        // The title bar stays hidden while the custom top layout is used; showLoadFailure makes it
        // visible again.
        titleBar.setVisibility(View.GONE);
        scrollView = (ScrollViewExtend) findViewById(R.id.scro_mian);
        bookTitleView = (TextView) findViewById(R.id.book_title);
        descriptionView = (TextView) findViewById(R.id.dis);
        bookCoverView = (ImageView) findViewById(R.id.book_cov);
        videoCoverView = (ImageView) findViewById(R.id.video_cov);
        backimg = (ImageView) findViewById(R.id.back_img);
        backimg.setOnClickListener(this);
        findViewById(R.id.start_iocn).setOnClickListener(this);
        topLayout = (RelativeLayout) findViewById(R.id.top_rel);
        centerTitleView = (TextView) findViewById(R.id.title_center_cur);
        kaoShiImg = (ImageView) findViewById(R.id.kao_shi);

        viewPager = (ViewPager) findViewById(R.id.viewpager_catalog);
        pageTitleTop = (ViewPageTitle) findViewById(R.id.page_titles);
        pageTitleBottom = (ViewPageTitle) findViewById(R.id.page_titles2);

    }

    @Override
    protected void loadData() {
        // Catalogue loading starts first; the exam list is only loaded for books whose getRequired
        // value is 1.
        loadCatalogueFromCache();
        if (epaperInfo.getRequired() == 1) {
            loadKaoShiFromCache();
        }

    }

    /**
     * Loads the cached exam chapter list on the background runner, shows it if present, then
     * always asks the server through fetchKaoShiFromServer; both failure callbacks fall back to
     * the server request alone.
     */
    private void loadKaoShiFromCache() {
        BackgroundTaskRunner.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                SerializableCache.getInstance().loadSerializable(
                        "SHARE_KEY_BOOK_KAOSHI" + packageId, new RequestCallback() {

                            @Override
                            public void failed(int requestId, final Object error) {
                                fetchKaoShiFromServer();
                            }

                            @Override
                            public void failed(final Object error) {
                                fetchKaoShiFromServer();
                            }

                            @Override
                            public void success(final Object data) {
                                // A cached list is shown first; the server is asked in every case
                                // (a cache miss arrives here as null).
                                if (data != null) {
                                    // Clearing the old list before reassigning empties whatever
                                    // list layersView still holds, until setBookchapters hands it
                                    // the new one.
                                    bookChapters.clear();
                                    bookChapters = (ArrayList<String>) data;
                                    if (layersView != null) {
                                        layersView.setBookchapters(bookChapters);
                                        layersView.refresh();
                                    }
                                }
                                fetchKaoShiFromServer();
                            }
                        });
            }
        }, 10);
    }

    /**
     * Returns true when the server list differs from the current one in length or in any element,
     * compared in order. For example [a, b] against [a, c] gives true at index 1, and equal lists
     * of the same length give false.
     */
    private boolean isKaoShiChanged(final Object data) {
        if (bookChapters == null) {
            return true;
        }
        ArrayList<String> newChapters = (ArrayList<String>) data;
        if (newChapters.size() == bookChapters.size()) {
            for (int i = 0; i < newChapters.size(); i++) {
                if (!newChapters.get(i).equals(bookChapters.get(i))) {
                    return true;
                }
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Requests the exam chapter ids for this service and package; only a list that differs from
     * the shown one replaces bookChapters, refreshes the catalogue view and is written back to the
     * cache.
     */
    private void fetchKaoShiFromServer() {
        AnswerManager.getInstance().getPackageItemIds(EApplication.loadState, serviceId, packageId,
                new AuthErrorCallback(CatalogNewActivity.this, EApplication.getInstance().getUserInfo().getUserId()
                        + "") {

                    @Override
                    public void success(final Object data) {
                        if (data != null) {
                            // Skipping unchanged lists avoids refreshing the tree and rewriting
                            // the cache when the cached copy was already current.
                            if (isKaoShiChanged(data)) {
                                bookChapters.clear();
                                bookChapters = (ArrayList<String>) data;
                                if (layersView != null) {
                                    layersView.setBookchapters(bookChapters);
                                    layersView.refresh();
                                }
                                SerializableCache.getInstance().saveSerializable(
                                        "SHARE_KEY_BOOK_KAOSHI" + packageId, bookChapters);
                            }
                        }
                    }

                    @Override
                    public void failed(int requestId, Object error) {
                        super.failed(requestId, error);
                    }

                    // Errors reported without a request id are ignored, so the cached list, if
                    // any, stays on screen.
                    @Override
                    public void failed(Object error) {
                    }
                });
    }

    /**
     * Reads the cached catalogue on the background runner and, if present, shows it; the server is
     * queried afterwards in every case, and a cache failure goes straight to the server.
     */
    private void loadCatalogueFromCache() {
        BackgroundTaskRunner.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                SerializableCache.getInstance().loadSerializable(
                        "SHARE_KEY_BOOK_CATALOGUE" + packageId, new RequestCallback() {

                            @Override
                            public void failed(int requestId, Object error) {
                                fetchCatalogueFromServer();
                            }

                            @Override
                            public void failed(Object error) {
                                fetchCatalogueFromServer();
                            }

                            @Override
                            public void success(final Object data) {
                                try {
                                    if (data != null) {
                                        if (data instanceof CatelogBean) {
                                            catalogBean = (CatelogBean) data;
                                            if (catalogBean != null) {
                                                if (catalogBean != null) {
                                                    catalogues.clear();
                                                    catalogues = catalogBean.getCatalogues();
                                                }
                                                // With download records already in the database they
                                                // are used unchanged; only an empty database
                                                // triggers mergeDownloadInfos, which builds and
                                                // stores a record per catalogue entry.
                                                downloadInfos = DownLoadDbHelper.getDownLoadInfos(packageId);
                                                if (downloadInfos.size() == 0 || downloadInfos == null) {
                                                    downloadInfos = mergeDownloadInfos(catalogues);
                                                }
                                                updateViews();
                                            }
                                        }
                                    }
                                    // Runs even after a successful cache hit, so the catalogue
                                    // shown from cache is replaced by the server version once it
                                    // arrives.
                                    fetchCatalogueFromServer();

                                } catch (Exception e) {
                                    e.getStackTrace();
                                }
                            }
                        });
            }
        }, 10);

    }

    /**
     * Rebuilds the whole screen from catalogBean on the UI thread; called once for the cached
     * catalogue and again for the server reply, each time creating a new pager adapter.
     */
    private void updateViews() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // Any progress indicator is hidden first, since this runs once data is in hand.
                hideCricleProgress();

                if (catalogBean != null && catalogBean.getPackages() != null) {
                    video = catalogBean.getPackages().getVideo();

                    if (video != null) {
                        // The play icon appears only when the package has a video with a non-empty
                        // unique id; a missing video or empty id hides it.
                        if (video.getVideo_unique() != null && !video.getVideo_unique().equals("")) {
                            findViewById(R.id.start_iocn).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.start_iocn).setVisibility(View.GONE);
                        }
                    } else {
                        findViewById(R.id.start_iocn).setVisibility(View.GONE);
                    }
                }
                centerTitleView.setText(catalogBean.getPackages().getBook_name());
                centerTitleView.setVisibility(View.INVISIBLE);

                // The description block is shown only when the package's text is present and
                // non-empty, otherwise it takes no space.
                if (catalogBean.getPackages() != null && catalogBean.getPackages().getWatchs() != null
                        && !catalogBean.getPackages().getWatchs().equals("")) {
                    descriptionView.setVisibility(View.VISIBLE);
                    descriptionView.setText(catalogBean.getPackages().getWatchs());
                } else {
                    descriptionView.setVisibility(View.GONE);
                }
                /**
                 * 添加所属套餐
                 **/
                if (catalogBean != null) {
                    // nodes is cleared so that a second call, after the server reply, does not
                    // append duplicate rows. Rows are numbered from 1 in package info order.
                    nodes.clear();
                    for (int i = 0; i < catalogBean.getPackages().getPackageinfo().size(); i++) {
                        nodes.add(new Node(i + 1, 0, null, catalogBean.getPackages().getPackageinfo()
                                .get(i)));
                    }
                    // With action 3 the trailing row joins all server names with commas, with no
                    // comma after the last: servers A, B, C give "A,B,C". Otherwise the single
                    // server from epaperInfo is used, if any.
                    if (action == 3) {
                        if (servers != null) {
                            StringBuffer sb = new StringBuffer();
                            for (int i = 0; i < servers.size(); i++) {
                                if (i == servers.size() - 1) {
                                    sb.append(servers.get(i).getName());
                                } else {
                                    sb.append(servers.get(i).getName() + ",");
                                }
                            }
                            // The label row uses id -1, keeping it apart from the numbered package
                            // rows above.
                            nodes.add(new Node(-1, 0, null, new PackageInfo(0, 0, "所属套餐", sb.toString())));
                        }
                    } else if (epaperInfo != null && epaperInfo.getServer() != null) {
                        nodes.add(new Node(-1, 0, null, new PackageInfo(0, 0, "所属套餐", epaperInfo.getServer()
                                .getName())));
                    }
                }

                // The pager is rebuilt here so both pages pick up the new nodes, downloadInfos and
                // catalogues.
                setupPages();
                try {

                    // With a video, its cover (or the book cover when the video has none) goes
                    // into the video image and the book cover view is hidden.
                    if (video != null) {
                        String videoCover = video.getCover_url();
                        Log.i("dev_one", "videoCover:  " + videoCover);
                        if (TextUtils.isEmpty(videoCover)) {
                            videoCover = epaperInfo.getCover();
                        }
                        bookCoverView.setVisibility(View.GONE);
                        videoCoverView.setVisibility(View.VISIBLE);

                        if (CatalogNewActivity.this != null) {
                            Glide.with(CatalogNewActivity.this).load(videoCover)
                                    .placeholder(R.drawable.vo_def).into(videoCoverView);
                        }
                        // Returning here skips loading the book cover below, which is hidden in
                        // this branch anyway.
                        return;
                    } else {
                        // Without a video both views stay visible, the video one showing the
                        // default placeholder drawable.
                        bookCoverView.setVisibility(View.VISIBLE);
                        videoCoverView.setVisibility(View.VISIBLE);
                        videoCoverView.setImageResource(R.drawable.vo_def);
                    }
                } catch (Exception e) {
                    e.getStackTrace();
                    return;
                }
                // The cover is only loaded while the activity is not finishing; Glide errors are
                // swallowed.
                try {
                    if (!isFinishing() && CatalogNewActivity.this != null) {
                        Glide.with(CatalogNewActivity.this).load(epaperInfo.getCover()).into(bookCoverView);
                    }
                } catch (Exception e) {
                }

            }
        });

    }

    /**
     * Fetches the catalogue from the server; on success it caches the bean, rebuilds the download
     * records and redraws. Both an unusable reply and a failed request end in
     * handleCatalogueFailure.
     */
    private void fetchCatalogueFromServer() {
        AnswerManager.getInstance().getCatelog(packageId, "", null,
                new AuthErrorCallback(CatalogNewActivity.this, EApplication.getInstance().getUserInfo().getUserId() + "") {

                    @Override
                    public void success(final Object data) {
                        try {
                            CatelogBean bean = (CatelogBean) data;
                            // A null bean or one without package data is treated as a failure by
                            // throwing into the catch block below.
                            if (bean == null || bean.getPackages() == null) {
                                throw new IllegalStateException("catalogue without package data");
                            }
                            catalogues.clear();
                            catalogues = bean.getCatalogues();
                            SerializableCache.getInstance().saveSerializable(
                                    "SHARE_KEY_BOOK_CATALOGUE" + packageId, bean);
                            // mergeDownloadInfos matches against the downloadInfos field, so the
                            // database records must be loaded into it first; the merged list then
                            // replaces it.
                            downloadInfos = DownLoadDbHelper.getDownLoadInfos(packageId);
                            downloadInfos = mergeDownloadInfos(catalogues);
                            catalogBean = bean;
                            updateViews();
                        } catch (Exception e) {
                            e.getStackTrace();
                            // No request error exists for an unusable reply, so null is passed on
                            // to the error dialog.
                            loadError = null;
                            handleCatalogueFailure();
                        }
                    }

                    @Override
                    public void failed(int requestId, final Object error) {
                        super.failed(requestId, error);
                        loadError = error;
                        handleCatalogueFailure();
                    }

                    @Override
                    public void failed(final Object error) {
                        loadError = error;
                        handleCatalogueFailure();
                    }

                });
    }

    /**
     * The error dialog and error screen appear only when nothing has been shown yet; if a cached
     * catalogue is on screen, a server failure leaves it there.
     */
    private void handleCatalogueFailure() {
        if (catalogBean == null) {
            DialogHelper.handleRequestError(this, loadError);
            showLoadFailure(false);
        }
    }

    /**
     * Swaps the main content for the error layout and shows the plain title bar with the book
     * name; with kaoshi true the error image is replaced by a specific drawable.
     */
    private void showLoadFailure(boolean kaoshi) {
        findViewById(R.id.load_err).setVisibility(View.VISIBLE);
        findViewById(R.id.mian_rel).setVisibility(View.GONE);
        titleBar.setVisibility(View.VISIBLE);
        titleBar.setTitle(epaperInfo.getProductName());
        if (kaoshi) {
            ImageView img = (ImageView) findViewById(R.id.error_image);
            img.setImageResource(R.drawable.no_erweima);
        }
    }

    @Override
    protected void preCreate() {
        // Reads the book, the action code, the service id (-1 when absent) and the server list
        // from the launching intent; packageId stays null when no book was passed.
        epaperInfo = (EpaperInfo) getIntent().getSerializableExtra("INTENT_FLAG_OBJ");
        action = getIntent().getIntExtra("INTENT_FLAG_ACTION", 0);
        if (epaperInfo != null) {

            packageId = epaperInfo.getPackageId();
        }
        serviceId = getIntent().getIntExtra("INTENT_FLAG_SERVICE_ID", -1);
        servers = (List<EpaperInfo.Server>) getIntent().getSerializableExtra("INTENT_FLAG_OBJ_LIST");

    }

    /**
     * True when at least one passed server has getRequired equal to 1; false for a null or empty
     * list.
     */
    private boolean hasRequiredServer() {
        if (servers == null || servers.size() == 0) {
            return false;
        }
        for (int i = 0; i < servers.size(); i++) {
            if (servers.get(i).getRequired() == 1) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void init() {
        // Registration here is paired with the unregister in onDestroy; download events are
        // delivered through onEventMainThread.
        EventBus.getDefault().register(this);
        inflater = LayoutInflater.from(this);
        scrollView.setScrollViewListener(this);

        bookTitleView.setText(epaperInfo.getProductName());

        centerTitleView.setText(epaperInfo.getProductName());
        centerTitleView.setVisibility(View.INVISIBLE);
        kaoShiImg.setVisibility(epaperInfo.getRequired() == 1 ? View.VISIBLE : View.GONE);

        // The add button is hidden when the book is already in the bookcase or when action is 5 or
        // 2; otherwise it is styled and shown.
        if ((epaperInfo.isBookCase == 1) || (action == 5)
                || (action == 2)) {
            addToBookcaseButton.setVisibility(View.GONE);
        } else {
            addToBookcaseButton.setBackgroundResource(R.drawable.button_green_selector);
            addToBookcaseButton.setText("添加到书桌");
            addToBookcaseButton.setVisibility(View.VISIBLE);
        }
        // When any passed server has the required flag, the error screen with its specific image
        // is shown instead of the content.
        if (hasRequiredServer()) {
            showLoadFailure(true);
        }
    }

    /**
     * Builds the two-page pager and binds both title strips to it; the top strip sits in the
     * content, the bottom one is shown as a sticky header by onScrollChanged.
     */
    private void setupPages() {
        pageTitles = new ArrayList<String>();
        pageTitles.add("内容介绍");
        pageTitles.add("内容目录");
        // The adapter keeps the downloadInfos list it is given here; a later replacement of the
        // field reaches the page only through the next setupPages call.
        viewPager.setAdapter(new CataloguePagerAdapter(pageTitles, downloadInfos));
        pageTitleTop.setTitles(pageTitles);
        pageTitleTop.setmViewPager(viewPager);
        pageTitleTop.setupTitles();
        pageTitleTop.setViewPageChanag(this);

        pageTitleBottom.setTitles(pageTitles);
        pageTitleBottom.setmViewPager(viewPager);
        pageTitleBottom.setupTitles();
        pageTitleBottom.setViewPageChanag(this);

        if (action == 5) {
            viewPager.setCurrentItem(1);
        }
        // The page is chosen from the top strip's getPageCheck value: 1 selects the catalogue
        // page, any other value the introduction page.
        if (pageTitleTop.getPageCheck() == 1) {
            viewPager.setCurrentItem(1);
        } else {
            viewPager.setCurrentItem(0);
        }
    }

    @Override
    protected void initEvent() {
        // Adding is only attempted when the book is not yet in the bookcase and the device is
        // online; offline, an error dialog is shown.
        addToBookcaseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (epaperInfo.isBookCase != 1) {
                    if (NetworkUtils.isOnline()) {
                        addToBookcase();
                    } else {
                        showAddError();
                    }
                }
            }
        });
    }

    /**
     * Receives download events and updates the matching item view.
     */
    public void onEventMainThread(DownLoadEvent de) {
        // Looks up the row views for the event's chapter; when no row was registered,
        // updateItemView receives null and changes nothing.
        DownLoadInfo info = de.getDownLoadInfo();
        DownloadItemViews views = findDownloadItemViews(info);
        updateItemView(info, views);
    }

    /**
     * Matches by chapter id and chapter name rather than by map key, returning the first match in
     * the map's iteration order, or null.
     */
    private DownloadItemViews findDownloadItemViews(DownLoadInfo info) {
        DownloadItemViews views = null;
        for (DownLoadInfo key : downloadItemViews.keySet()) {
            if (key.getChapterId().equals(info.getChapterId()) && key.getChapterName().equals(info.getChapterName())) {
                log("----------keykey-------------" + key.getChapterId() + "-----固定的info------" + info.getChapterId() + "---------name--" + key.getChapterName() +
                        "----" + info.getChapterName());
                views = downloadItemViews.get(key);

                break;
            }
        }
        return views;
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Once the scroll offset reaches the top strip's position minus the top bar's height, the
        // bottom strip, green bar, back icon and centre title take over; scrolling back restores
        // the transparent header with the inline strip.
        if (t >= (pageTitleTop.getY() - topLayout.getHeight())) {
            pageTitleBottom.setVisibility(View.VISIBLE);
            backimg.setImageResource(R.drawable.back_book);
            topLayout.setBackgroundColor(getResources().getColor(R.color.green));
            centerTitleView.setVisibility(View.VISIBLE);

            pageTitleTop.setVisibility(View.INVISIBLE);

        } else {
            topLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
            backimg.setImageResource(R.drawable.v_back);
            pageTitleTop.setVisibility(View.VISIBLE);
            pageTitleBottom.setVisibility(View.INVISIBLE);
            centerTitleView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 下载特定章节内容
     */
    public void downloadChapter(final CatalogueInfo info, final DownloadItemViews downloadViews) {
        // Looks up the chapter's database record off the UI thread, then posts back through
        // handler so handleDownloadClick can touch views.
        BackgroundTaskRunner.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                final DownLoadInfo foundInfo = findDownloadInfo(info);

                // handler belongs to the UI thread, so this runnable runs there even though the
                // lookup ran on the background runner.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        handleDownloadClick(info, foundInfo, downloadViews);
                    }
                });
            }
        }, 10);

    }

    /**
     * Scans all stored records of this package and returns the last one whose chapter id equals
     * the catalogue entry's id, or null.
     */
    private DownLoadInfo findDownloadInfo(CatalogueInfo cataInfo) {
        DownLoadInfo result = null;
        for (DownLoadInfo info : DownLoadDbHelper.getDownLoadInfos(packageId)) {
            if (info.getChapterId().equals(cataInfo.getId())) {
                result = info;
            }
        }
        return result == null ? null : result;
    }

    public void handleDownloadClick(final CatalogueInfo info, DownLoadInfo infoBean,
                                    DownloadItemViews downloadViews) {
        // Downloads are only handled for action codes 0, 3 and 5; other codes ignore the click.
        if (action != 0 && action != 3
                && action != 5) {
            return;
        }

        // A chapter without a stored record is ignored; records are created by mergeDownloadInfos.
        if (infoBean == null) {
            return;
        }

        if (TextUtils.isEmpty(infoBean.getUrl())) {
            showToastError(R.string.package_no_publish);
            return;
        }

        // Removing before putting makes the map hold this record object as the key, so a later
        // equal key does not keep an older instance.
        downloadItemViews.remove(infoBean);
        downloadItemViews.put(infoBean, downloadViews);
        // The status code picks the action: 0 and 5 start a download, 1 and 2 pause it, 3 opens or
        // re-downloads the finished chapter, 4 resumes it.
        switch (infoBean.getStatus()) {
            case 0:
            case 5:
                CWLog.e("TAT", "★★★★★ DownloadStatus.STATUS_NORMAL");
                // 判断是否内存不足
                if (DialogHelper.isStorageLowForSize(infoBean)) {
                    DialogHelper.showSdFullMessageDialog(this, infoBean.getSize());
                } else {
                    // 判断当前网络状态，wifi继续下载，非wifi提示用户
                    infoBean.setHash(info.getHash());
                    // On wifi the task starts at once; on other networks a dialog asks before
                    // continuing.
                    if (NetworkUtils.isWifiOnline()) {
                        DownloadTaskManager.getInstance().startTask(infoBean);
                    } else {
                        DialogHelper.showContinueDownloadDialog(this, infoBean);
                    }
                }
                break;
            // Status 1 is drawn as waiting and status 2 as in progress by updateItemView; a click
            // on either pauses the task.
            case 1:
                DownloadTaskManager.getInstance().pauseTask(infoBean);
                break;
            case 2:
                DownloadTaskManager.getInstance().pauseTask(infoBean);
                break;
            // For a finished chapter the row is redrawn first, then the stored hash decides
            // whether the local content can be opened.
            case 3:
                if(downloadViews!=null) {
                    updateItemView(infoBean,downloadViews);
                }

                // Opening needs a non-empty stored hash equal to the catalogue's current hash; any
                // other hash deletes the chapter folder and downloads again.
                if (infoBean.getHash() != null && !"".equals(infoBean.getHash())
                        && infoBean.getHash().equals(info.getHash())) {
                    String contentPath = FilePaths.getMainJsonPath(infoBean.getBookId(),
                            infoBean.getChapterId());
                    String classPath = FilePaths.getCatalogueJsonPath(infoBean.getBookId(),
                            infoBean.getChapterId());
                    String imgPath = FilePaths.getResourceDir(infoBean.getBookId(),
                            infoBean.getChapterId());
                    // Even with a matching hash, a missing content file, catalogue file or
                    // resource folder triggers a new download instead of opening.
                    if (!new File(contentPath).exists() || !(new File(classPath).exists())
                            || !(new File(imgPath).exists())) {
                        infoBean.setHash(info.getHash());
                        if (NetworkUtils.isWifiOnline()) {
                            DownloadTaskManager.getInstance().startTask(infoBean);
                        } else {
                            DialogHelper.showContinueDownloadDialog(this, infoBean);
                        }
                    } else {
                        IntentLauncher.startNewContentActivity(R.string.go_back, this, infoBean,
                                serviceId, epaperInfo, servers);
                    }
                } else {
                    // The old chapter folder is deleted before the new hash is stored and the
                    // download restarts.
                    String filePath = FilePaths.getCatalogueDir(infoBean.getBookId(),
                            infoBean.getChapterId());

                    FileUtils.delete(filePath);
                    infoBean.setHash(info.getHash());
                    if (NetworkUtils.isWifiOnline()) {
                        DownloadTaskManager.getInstance().startTask(infoBean);
                    } else {
                        DialogHelper.showContinueDownloadDialog(this, infoBean);
                    }
                }
                break;
            // Status 4 is drawn as paused; a click resumes the existing task.
            case 4:
                DownloadTaskManager.getInstance().resumeTask(infoBean);
                break;
            default:
                break;
        }
    }

    /**
     * Appends one DownLoadInfo per catalogue entry in depth-first order, each parent before its
     * children, skipping null entries.
     */
    private void flattenCatalogue(final List<DownLoadInfo> downloadInfos,
                                  List<CatalogueInfo> catalogues) {
        for (final CatalogueInfo catalog : catalogues) {
            if (catalog != null) {
                final String url = catalog.getDownLoadUrl();
                DownLoadInfo downLoadInfo = new DownLoadInfo();
                downLoadInfo.setUrl(url);
                downLoadInfo.setChapterId(catalog.getId());
                downLoadInfo.setChapterName(catalog.getName());
                downLoadInfo.setHash(catalog.getHash());
                downLoadInfo.setSavePath(FileHelper.getDownloadPath(url));
                String size = catalog.getFileSize();
                // Only the part before the first space is kept as the size: "3.5 MB" becomes
                // "3.5"; a size without a space leaves the size unset.
                if (!TextUtils.isEmpty(size) && size.contains(" ")) {
                    downLoadInfo.setSize(size.split(" ")[0]);
                }
                downLoadInfo.setIsFree(epaperInfo.getIsFree());

                downloadInfos.add(downLoadInfo);

                // Recursion flattens nested chapters into the same list, so every level gets a
                // downloadable record.
                if (catalog.getChildren() != null && catalog.getChildren().size() != 0) {
                    flattenCatalogue(downloadInfos, catalog.getChildren());
                }
            }
        }
    }

    /**
     * 合并下载数据库和网络请求过来的目录信息
     */
    private List<DownLoadInfo> mergeDownloadInfos(List<CatalogueInfo> catalogues) {

        // The server list is rebuilt from the catalogue tree, then each entry is paired with a
        // database record in the downloadInfos field by chapter id. The result follows server
        // order and drops database records whose chapter is no longer listed.
        final List<DownLoadInfo> serverInfos = new ArrayList<DownLoadInfo>();
        flattenCatalogue(serverInfos, catalogues);
        List<DownLoadInfo> resultInfos = new ArrayList<DownLoadInfo>();
        for (DownLoadInfo server : serverInfos) {
            if (server == null) {
                continue;
            }
            boolean isFound = false;
            // The first database record with the same chapter id wins; its name, url, path, size
            // and flags are refreshed but its status and hash are kept, so a finished download
            // stays finished and its hash can still be compared in handleDownloadClick.
            for (DownLoadInfo db : downloadInfos) {
                if (db != null && db.getChapterId() != null && db.getChapterId().equals(server.getChapterId())) {
                    isFound = true;
                    db.setChapterName(server.getChapterName());
                    db.setUrl(server.getUrl());
                    db.setSavePath(server.getSavePath());
                    db.setSize(server.getSize());
                    db.setIsFree(epaperInfo.getIsFree());
                    db.setIsKaoShi(epaperInfo.getRequired());
                    resultInfos.add(db);
                    // Each matched record is written back so the database reflects the latest
                    // server details.
                    DownLoadDbHelper.updateDownLoadInfo(db);
                    break;
                }
            }
            // A chapter with no database record gets a new one bound to this book, with status 0,
            // and it is stored right away.
            if (!isFound) {
                final DownLoadInfo downLoadInfo = new DownLoadInfo();
                downLoadInfo.setBookId(packageId);
                downLoadInfo.setBookName(epaperInfo.getProductName());
                downLoadInfo.setIconUrl(epaperInfo.getCover());
                downLoadInfo.setChapterId(server.getChapterId());
                downLoadInfo.setChapterName(server.getChapterName());
                downLoadInfo.setUrl(server.getUrl());
                downLoadInfo.setSavePath(server.getSavePath());
                downLoadInfo.setStatus(0);
                downLoadInfo.setSize(server.getSize());
                downLoadInfo.setIsFree(epaperInfo.getIsFree());
                downLoadInfo.setIsKaoShi(epaperInfo.getRequired());
                resultInfos.add(downLoadInfo);
                DownLoadDbHelper.updateDownLoadInfo(downLoadInfo);
                CWLog.e("TAT", "newDownLoadInfo" + downLoadInfo.toString());
            }

        }
        return resultInfos;
    }

    @Override
    public void onClick(final View v) {
        // Back finishes the activity; the play icon plays the video from the local cache when
        // available and otherwise only when online.
        if (v.getId() == R.id.back_img) {
            finish();
        } else if (v.getId() == R.id.start_iocn) {
            // A cached video plays without any network check.
            if (VideoDownloadChecker.isVideoCached(video.getVideo_unique(), CatalogNewActivity.this)) {
                VideoExplainNavigator.playVideo(0, null, R.string.go_back, CatalogNewActivity.this,
                        "YOUR_VIDEO_USER_UNIQUE", video.getVideo_unique(),
                        true, 0, catalogBean.getPackages().getBook_name());
            } else {
                if (NetworkUtils.isOnline()) {
                    if (video != null) {
                        VideoExplainNavigator.playVideo(0, null, R.string.go_back,
                                CatalogNewActivity.this, "YOUR_VIDEO_USER_UNIQUE",
                                video.getVideo_unique(), true, 0, catalogBean.getPackages().getBook_name());
                    } else {
                        showToastError("服务器返回数据错误");
                    }
                } else {
                    showToastError("您的当前网络不可用，请确认网络连接后重试!");
                }
            }
        }
    }

    private void log(String info) {
        Log.d(getClass().getName(), info);

    }

    /**
     * Pager adapter with one page per title: position 0 is the introduction tree, any other
     * position the chapter catalogue.
     */
    private class CataloguePagerAdapter extends com.jude.rollviewpager.adapter.ViewPagerAdapter {

        private List<String> titles;

        private List<DownLoadInfo> infos;

        public CataloguePagerAdapter(List<String> titles, List<DownLoadInfo> infos) {
            // A null title list becomes empty, giving zero pages; infos is kept as given.
            this.titles = titles == null ? new ArrayList<String>() : titles;
            this.infos = infos;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return this.titles.get(position);
        }

        @Override
        public int getCount() {
            return this.titles.size();
        }

        @Override
        public View createView(ViewGroup container, int position) {
            // Each call inflates a new page; nothing is reused between calls.
            View view = inflater.inflate(R.layout.catalog_page, null);
            final LayersView layersView = (LayersView) view.findViewById(R.id.layear_layout);
            final View scoItemView = view.findViewById(R.id.scor_item);
            // The introduction page shows nodes and hides the count and sort row.
            if (position == 0) {
                layersView.setNodes(nodes, true);
                scoItemView.setVisibility(View.GONE);
            } else {
                // The catalogue page's view is stored in the activity so later exam list updates
                // can refresh it.
                CatalogNewActivity.this.layersView = layersView;

                TextView countTv = (TextView) view.findViewById(R.id.count_id);
                // Shows published and total period counts from the catalogue bean.
                countTv.setText("已更新" + catalogBean.getPublished() + "/共" + catalogBean.getPeriods());

                layersView.setForm(action);
                layersView.setKaoShi(epaperInfo.getRequired());
                layersView.setmDownLoadInfoList(infos);
                layersView.setBookchapters(bookChapters);
                layersView.setCatalogueInfos(catalogues);

                scoItemView.setVisibility(View.VISIBLE);
                final ImageView sortIcon = (ImageView) view.findViewById(R.id.sort_iocn);
                if (catalogBean.getIsdesc() == 1) {
                    log("降序");
                    sortIcon.setImageResource(R.drawable.sort_rev);
                    layersView.setSortState(true);
                } else {
                    log("升序");
                    sortIcon.setImageResource(R.drawable.sort_def);
                    layersView.setSortState(false);
                }
                view.findViewById(R.id.sco_lin).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // toggleSort returns the new order; true shows the reversed icon, false
                        // the default one.
                        boolean orderByDown = layersView.toggleSort();
                        if (orderByDown) {
                            sortIcon.setImageResource(R.drawable.sort_rev);
                        } else {
                            sortIcon.setImageResource(R.drawable.sort_def);

                        }
                    }
                });

                layersView.setOnItemClickListener(new LayersView.OnItemClickListener() {

                    @Override
                    public void onItemClick(final Node node, final View item) {
                        // A locked node only shows a message; otherwise the row's progress circle,
                        // icon, speed and size views are collected and handed to downloadChapter,
                        // which stores them for later events.
                        if (node.isSuo()) {
                            showToastError("别着急，老师布置后才能学习哦~~");
                        } else {
                            DownloadItemViews views = new DownloadItemViews();
                            views.progressCircle = (ProgressCircle) item
                                    .findViewById(R.id.directory_item_min_pb);
                            views.iconView = (ImageView) item.findViewById(R.id.item_iocn);
                            views.speedView = (TextView) item
                                    .findViewById(R.id.down_speed__tv);
                            views.sizeView = (TextView) item.findViewById(R.id.size_tv);
                            downloadChapter(node.getCatalogueInfo(), views);
                        }
                    }
                });

            }
            return view;
        }
    }

    /**
     * Redraws a chapter row from its record's status; a null view set does nothing. The icon is
     * hidden and the progress circle shown first, and the finished-status branch may swap them
     * back.
     */
    private void updateItemView(DownLoadInfo item, DownloadItemViews itemView) {
        double needDownSize;
        if (itemView != null) {
            ProgressCircle pb = itemView.progressCircle;
            TextView sizeTv = itemView.sizeView;
            TextView speedTv = itemView.speedView;
            itemView.iconView.setVisibility(View.GONE);
            pb.setVisibility(View.VISIBLE);
            pb.setIsError(false);
            switch (item.getStatus()) {
                case 0:
                    pb.setProgress(0f);
                    // For status 0 the circle is marked as error when the record has no url.
                    pb.setIsError(TextUtils.isEmpty(item.getUrl()));
                    pb.showIdle();
                    break;
                case 1:
                    pb.showWaiting();
                    sizeTv.setVisibility(View.VISIBLE);
                    speedTv.setVisibility(View.VISIBLE);
                    sizeTv.setText(item.getSize() + " MB");
                    break;
                case 2:
                    // The task manager's copy of the record carries the live progress, which is
                    // copied onto this one when found.
                    DownLoadInfo newInfo=DownloadTaskManager.getInstance().findTask(item);
                    if(newInfo!=null){
                        item.setProgress(newInfo.getProgress());
                    }
                    try {
                        // Worked example: progress 40 and size "10" give 40 × 0.01 × 10 = 4 MB
                        // done, shown as "4MB/", leaving 6 MB, which is 6144 KB. A size that is
                        // not a number throws and skips both texts.
                        needDownSize = item.getProgress() * 0.01
                                * Double.valueOf(item.getSize());
                        DecimalFormat df = new DecimalFormat("#.##");
                        speedTv.setText(df.format(needDownSize) + "MB/");

                        double currentNeedDown = Double.valueOf(item.getSize()) - needDownSize;
                        // getRxSpeed returns kilobytes received since its previous call, so the
                        // estimate depends on how often events arrive.
                        long currentNetSpeed = getRxSpeed();
                        float liu=(float)currentNeedDown* 1024;
                        log("------当前---" + currentNeedDown);
                        log("------当前网速---" + currentNetSpeed);
                        log("------当前剩下---" + liu);
                        // With 512 KB the estimate is 6144 / 512 = 12, formatted "00:12". A
                        // reading of 0 makes the float division infinite, the int cast gives the
                        // largest int, and formatDuration returns "59:59".
                        int needTime = (int) (liu / currentNetSpeed);
                        sizeTv.setText(item.getSize() + " MB,"
                                + formatDuration(needTime));
                    } catch (Exception e) {
                       e.printStackTrace();
                    }
                    // Progress is a percentage; the circle takes a fraction, so 40 becomes 0.4.
                    pb.setProgress(item.getProgress() / 100f);
                    break;
                case 4:
                    pb.showPaused();
                    break;
                case 5:
                    pb.showFailed();
                    break;
                case 3:
                    CWLog.e("TAT", "C1 ====== DownloadStatus.STATUS_COMPLETED !!!!!!!!!");

                    // A finished record only shows as completed when its chapter folder exists;
                    // otherwise the plain icon returns.
                    String folderPath = FilePaths.getCatalogueDir(item.getBookId(), item.getChapterId());
                    Log.i("dev_two", "LIST_ALL" + folderPath);
                    File folder = new File(folderPath);

                    if(folder.exists()){
                        pb.showCompleted();
                    }else {
                        pb.setVisibility(View.GONE);
                        itemView.iconView.setVisibility(View.VISIBLE);
                    }
                    speedTv.setVisibility(View.GONE);
                    sizeTv.setVisibility(View.GONE);

                    break;

                // Status 22 is drawn like waiting, with the size text refreshed.
                case 22:
                    CWLog.e("TAT", "C1 ====== DownloadStatus.STATUS_UPZIPING");

                    pb.showWaiting();
                    if(sizeTv!=null) {
                        sizeTv.setText(item.getSize() + " MB");

                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onPageTitleScrolled(int position) {
        // Only when the sticky bottom strip is visible, the scroll view moves back to just above
        // the top strip so the new page starts at its header.
        if (pageTitleBottom.getVisibility() == View.VISIBLE) {
            scrollView.scrollTo(0, (int) (pageTitleTop.getY() - pageTitleTop.getHeight()));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops download events from reaching this destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 添加到书桌
     */
    public void addToBookcase() {

        // Orders the book's service for the current user; on success the book is marked added and
        // in the bookcase, and the success dialog follows. Both failure callbacks show the request
        // error.
        AnswerManager.getInstance().orderProductService(EApplication.loadState, packageId,
                epaperInfo.getServer().getId(),
                new AuthErrorCallback(CatalogNewActivity.this, EApplication.getInstance().getUserInfo().getUserId() + "") {

                    @Override
                    public void failed(int requestId, final Object error) {
                        super.failed(requestId, error);
                        CWLog.i("TAT", "【CatalogActivity】 上传书柜记录 failed！");
                        DialogHelper.handleRequestError(CatalogNewActivity.this, error);
                    }

                    @Override
                    public void failed(final Object error) {
                        CWLog.i("TAT", "【CatalogActivity】 上传书柜记录 failed！");
                        DialogHelper.handleRequestError(CatalogNewActivity.this, error);
                    }

                    @Override
                    public void success(final Object data) {
                        CWLog.i("TAT", "【CatalogActivity】 上传书柜记录 success！");
                        // Marking the local copy keeps the add button handler from sending the
                        // order again.
                        epaperInfo.setAdded(true);
                        epaperInfo.isBookCase = 1;
                        showAddSuccessDialog(epaperInfo);
                    }
                });

    }

    /**
     * 加入书柜成功后，弹出对话框
     */
    public void showAddSuccessDialog(final EpaperInfo epaperInfo) {
        String bookName = epaperInfo.getProductName();
        try {
            // The dialog is skipped while finishing; a BadTokenException from a window already
            // gone is caught and ignored.
            if (!isFinishing()) {
                new AlertDialogBuilder(this, false, false).setMessage(
                        getString(R.string.add_book_success, bookName), 16, Color.BLACK)
                        .setPositiveButton(R.string.go_to_book_desk, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.putExtra("INTENT_FLAG_OBJ", epaperInfo);
                                intent.putExtra("CLOSE_ADDBOOKACTIVITY", true);
                                // Both buttons return the updated book with RESULT_OK and finish;
                                // the CLOSE_ADDBOOKACTIVITY extra is true for the first button and
                                // false for the second.
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            }
                        }).setNegativeButton(R.string.continue_here, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.putExtra("INTENT_FLAG_OBJ", epaperInfo);
                        intent.putExtra("CLOSE_ADDBOOKACTIVITY", false);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }).show();
            }

        } catch (WindowManager.BadTokenException e) {

        }
    }

    /**
     * Shows the add failure message with a single confirm button that only closes the dialog.
     */
    public void showAddError() {

        new AlertDialogBuilder(this, false, false).setMessage(
                getString(R.string.error_add_book), 16, Color.BLACK).setConfirmButton("确定", null, true,
                getResources().getDrawable(R.drawable.dialog_floor_selector)).show();
    }

    /**
     * Views of one catalogue row, collected on click and kept in downloadItemViews so download
     * events can redraw that row.
     */
    private class DownloadItemViews {

        public ProgressCircle progressCircle;
        public TextView sizeView;
        public TextView speedView;
        public ImageView iconView;

    }

    /**
     * Returns kilobytes received since the previous call (or since activity creation) and moves
     * the baseline forward; the counter is read twice, so bytes arriving between the reads are not
     * counted.
     */
    private long getRxSpeed() {
        long rxBytes = TrafficStats.getTotalRxBytes() - lastRxBytes;

        lastRxBytes = TrafficStats.getTotalRxBytes();
        return rxBytes / 1024;

    }

    /**
     * Formats seconds as mm:ss: 125 gives "02:05", 605 gives "10:05", and anything from 60 minutes
     * up gives "59:59".
     */
    private String formatDuration(int duration) {
        int minute = duration / 60;
        int second = duration % 60;

        StringBuilder sb = new StringBuilder();
        if (minute < 10) {
            sb.append("0").append(minute);
        } else if (minute > 59) {
            return "59:59";
        } else {
            sb.append("").append(minute);
        }
        sb.append(":");

        if (second < 10) {
            sb.append("0").append(second);
        } else {
            sb.append("").append(second);
        }

        return sb.toString();
    }

}
