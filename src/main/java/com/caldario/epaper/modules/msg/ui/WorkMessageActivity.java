/*
 * Lists the messages of one message type, taken from the MessageInfo passed as "INTENT_FLAG_OBJ",
 * with pull-to-refresh paging of 10 per page. loadData reads cached works into myWorks, shows the
 * cached first page and then requests page 1, and asks the server to mark the whole type read.
 * requestMessages, fetchSenderMessages, appendMessages and finishRefresh share pageIndex,
 * refreshing and loading. A header pull restarts at page 1 and replaces the rows, while a footer
 * pull appends the next page and is dropped while a request is in flight. Item taps branch on the
 * tapped message's type: 30 previews an image, 12 or 14 open a work record page, 13 closes with a
 * notice, and other types check deletion before opening the work detail.
 */
package com.caldario.epaper.modules.msg.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.caldario.epaper.R;
import com.caldario.epaper.application.AppUrls;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.epaper.bean.BasePaging;
import com.caldario.epaper.modules.me.bean.MyWork;
import com.caldario.epaper.modules.me.bean.WorkContents;
import com.caldario.epaper.modules.me.navigation.MeNavigator;
import com.caldario.epaper.modules.msg.adapter.WorkMessageAdapter;
import com.caldario.epaper.modules.msg.bean.IsDelWorkBean;
import com.caldario.epaper.modules.msg.bean.MessageInfo;
import com.caldario.epaper.modules.msg.dao.MsgDao;
import com.caldario.epaper.modules.msg.dao.MsgRequest;
import com.caldario.epaper.modules.msg.navigation.MessageNavigator;
import com.caldario.epaper.util.AuthErrorCallback;
import com.caldario.epaper.util.EpaperConstants;
import com.caldario.epaper.util.SerializableCache;
import com.caldario.epaper.widget.PullToRefreshView;
import com.caldario.libs.utils.CWLog;
import com.caldario.mobilelib.callback.RequestCallback;
import com.caldario.mobilelib.bean.UserInfoBase;
import com.caldario.mobilelib.ui.BaseActivity;
import com.caldario.mobilelib.utils.ImageHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 消息详情列表
 */
public class WorkMessageActivity extends BaseActivity 
                                 implements
                                 PullToRefreshView.FooterRefreshListener,
                                 PullToRefreshView.HeaderRefreshListener {

    private ListView listView;
    private WorkMessageAdapter adapter;
    
    private UserInfoBase userInfo;
    private MessageInfo currentMessage;
    /**
     * Created with the activity and used only to delay completion of the refresh indicators by 500
     * ms.
     */
    private Handler handler = new Handler();
    
    /**
     * The sender of the launching message, passed to isDelWork when a generic message is tapped.
     */
    int senderId;
    private EApplication app;
    private String senderName;
    /**
     * The launching message's type. It selects the server query, the cache key, the title and the
     * mark-read call.
     */
    private int msgType;
    
    private PullToRefreshView refreshView;
    /**
     * Paging starts at 1, and pageIndex always holds the next page to request.
     */
    private final int firstPageIndex = 1;
    private int pageIndex = firstPageIndex;
    /**
     * True when the current request is a header refresh. It decides whether results replace or
     * append and which indicator finishRefresh completes.
     */
    private boolean refreshing = true;
    /**
     * Set while a fetch is in flight. Only footer requests check it, so header refreshes are never
     * blocked.
     */
    private boolean loading;
    /**
     * Stays null until the notification cache yields a non-null list. While it is null or empty,
     * taps on work messages always fetch the detail from the server.
     */
    private List<MyWork> myWorks;
    private String selectedWordId;


    @Override
    protected void preCreate() {
        Intent intent = getIntent();
        if (intent != null) {
            // The extra must be present, because currentMessage is dereferenced on the next line.
            currentMessage = (MessageInfo)intent.getSerializableExtra("INTENT_FLAG_OBJ");
            senderId = currentMessage.getSenderId();
            senderName = currentMessage.getSenderName();
            msgType = currentMessage.getMsgType();
        }
    }
    
    @Override
    protected int setView() {
        return R.layout.activity_work_message;
    }

    @Override
    protected void findViews() {
        listView = (ListView)findViewById(R.id.work_msg_list);
        refreshView = (PullToRefreshView)findViewById(R.id.work_msg_refresh_view);
    }

    @Override
    protected void initEvent() {
        // The adapter starts with no list and is filled only through clearMessages and
        // addMessages.
        adapter = new WorkMessageAdapter(this, null, msgType);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // currentMessage is replaced by the tapped row, so later branches use that row's
                // type and content, not the launching message.
                currentMessage = (MessageInfo)parent.getItemAtPosition(position);
                MessageInfo.Content infoContent = currentMessage.getContent();
                selectedWordId = infoContent.getWordId();
                String resourceName = infoContent.getWorkName();
                String imageUrl = infoContent.getImgUrl();
                String doWorkId = infoContent.getDoWorkId ();

                int type = currentMessage.getMsgType();
                if (type == 30) {// 站内信图片
                    // An empty or missing image URL makes the tap do nothing. Otherwise the single
                    // URL is previewed starting at index 0.
                    if (!TextUtils.isEmpty(imageUrl)) {
                        ArrayList<String> urls = new ArrayList<String>();
                        urls.add(imageUrl);
                        ImageHelper.previewImages(
                                WorkMessageActivity.this,
                                R.string.go_back, urls, 0);
                    }
                } else if (type == 12
                        || type == 14) {
                    // With no cached works, the detail is fetched by doWorkId. Otherwise the first
                    // cached content whose doWorkId matches is opened. A cached list with no match
                    // fetches the detail by doWorkId.
                    if (myWorks == null || myWorks.size() == 0) {
                        fetchWorkDetail (doWorkId);
                    } else {
                        for (int ii = 0; ii < myWorks.size(); ++ii) {
                            for (int jj = 0; jj < myWorks.get(ii).getWorkContents().size(); ++jj) {
                                // equals is called on the cached doWorkId, so every cached content
                                // must have a non-null doWorkId. A null doWorkId from the message
                                // simply matches nothing.
                                if (myWorks.get(ii).getWorkContents().get(jj).getDoWorkId().equals(doWorkId)) {
                                    WorkContents myWorkContent = myWorks.get(ii).getWorkContents().get(jj);
                                    openWorkDetail(myWorkContent);
                                    // Returning here skips the server fetch below once a cached
                                    // match has been opened.
                                    return;
                                }
                            }
                        }
                        fetchWorkDetail (doWorkId);
                    }
                }else if ((type == 13 )) {//老师撤回作业
                    Toast.makeText(WorkMessageActivity.this, "本次作业已取消", Toast.LENGTH_SHORT).show();
                    // If this screen was started for a result, the caller receives RESULT_OK.
                    setResult(Activity.RESULT_OK);
                    finish();
                } else if (type != 13 ) {
                    // The deletion check needs both the work id and the work name. Without them,
                    // the screen just closes with RESULT_OK.
                    if (selectedWordId != null && resourceName != null) {
                        // userInfo comes from init and must be non-null here.
                        MsgRequest.isDelWork(selectedWordId, EApplication.loadState,
                                userInfo.getUserId (), senderId, new RequestCallback() {
                            @Override
                            public void success(Object obj) {
                                IsDelWorkBean isDelWork = (IsDelWorkBean) obj;
                                if (isDelWork != null) {
                                    // isDel true only shows a toast. Otherwise the work detail
                                    // opens. In both cases, and also for a null bean, the screen
                                    // then closes with RESULT_OK.
                                    if (isDelWork.isDel) {
                                        toastInCenter("老师已撤回本次作业！");
                                    } else {
                                        MessageNavigator.openWorkDetail(WorkMessageActivity.this,
                                                R.string.go_back, selectedWordId, resourceName);
                                    }
                                }
                                setResult(Activity.RESULT_OK);
                                finish();
                            }

                            @Override
                            public void success(Object... obj) {
                                setResult(Activity.RESULT_OK);
                                finish();
                            }

                            @Override
                            public void failed(int status, Object obj) {
                                setResult(Activity.RESULT_OK);
                                finish();
                            }

                            @Override
                            public void failed(Object obj) {
                                setResult(Activity.RESULT_OK);
                                finish();
                            }
                        });

                    }else {
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                }
            }
        });   
        
        // This activity handles both pulls: header reloads page 1 and footer loads the next page.
        refreshView.setOnHeaderRefreshListener(this);
        refreshView.setOnFooterRefreshListener(this);
    
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        requestMessages(false);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        requestMessages(true);
    }
    
    @Override
    protected void init() {
        // Title choice, for example: an empty sender name gives the default work title whatever
        // the type, type 30 with a name gives "站内信", and any other type with a name shows that
        // name.
        if (senderName == null || senderName.isEmpty()) {       
            setTitleText(R.string.work_msg_title);
        } else {
            if (msgType == 30) {//站内信
                setTitleText("站内信");
            } else {
                setTitleText(senderName);
            }
        }
        app = (EApplication) getApplication();
        // userInfo is read once here and used by every page request and deletion check.
        userInfo = app.getUserInfoBase();
    }

    @Override
    protected void loadData() {
        // myWorks is filled first so that taps can open cached works. Then the cached page is
        // shown and page 1 is requested. The mark-read call does not depend on either.
        loadNotificationList ();
        loadCachedMessages ();
        markAllRead();
    }
    
    @Override
    protected void onResume() {
        // Nothing is reloaded on resume. Data arrives only through loadData and pull actions.
        super.onResume();
    }

    private void loadCachedMessages() {
        // The key is per type: msgType 12 reads "SHARE_KEY_MSG_LIST_SENDERID12", the same key
        // appendMessages writes.
        SerializableCache.getInstance().loadSerializable("SHARE_KEY_MSG_LIST_SENDERID" + msgType, new RequestCallback() {

            @Override
            public void success(Object t) {
                if (t != null) {
                    List<MessageInfo> cachedMessages = (List<MessageInfo>)t;
                    // Cached rows replace the adapter contents, and page 1 is requested whatever
                    // the cache outcome.
                    adapter.clearMessages();
                    adapter.addMessages(cachedMessages);
                }
                requestMessages(true);
            }

            @Override
            public void failed(int durationTime, Object t) {
                requestMessages(true);
            }

            @Override
            public void failed(Object t) {
                requestMessages(true);
            }
            
        });
    }

    private void fetchSenderMessages() {
        // Requests page pageIndex with a page size of 10 for this message type.
        MsgDao.getInstance().getMsgsBySenderId(EApplication.loadState, 
                                        userInfo.getUserId(),
                                        msgType,
                                        pageIndex, 10, 
                                        new AuthErrorCallback(this, EApplication.getInstance().getUserInfoBase().getUserId() + "") {
            @Override
            public void success(Object t) {
                BasePaging<MessageInfo> msgs = (BasePaging<MessageInfo>)t;
                List<MessageInfo> newMessages = msgs.getPageList();                
                appendMessages(newMessages);
                finishRefresh();
            }

            @Override
            public void failed(Object t) {
                finishRefresh();
            }
            
            @Override
            public void failed(int status, Object obj) {
                // The parent handling runs first, then the status error is shown. Every failure
                // path reaches finishRefresh so the indicator and the loading flag are released.
                super.failed(status, obj);
                showToastError(status, obj);
                finishRefresh();
            }
            
        });
    }

    private void finishRefresh() {
        // loading is cleared at once, while the indicator completes 500 ms later. The indicator
        // chosen is decided by refreshing when the runnable runs.
        loading = false;
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (refreshing) {
                    refreshView.onHeaderRefreshComplete();
                } else {
                    refreshView.onFooterRefreshComplete();
                }
            }
        }, 500);
    }

    private void requestMessages(boolean isRefresh) {
        // A footer pull during a request only completes its indicator. A header pull always
        // proceeds and takes over refreshing.
        if (!isRefresh && loading) {
            refreshView.onFooterRefreshComplete();
            return;
        }
        loading = true;
        refreshing = isRefresh;
        if (refreshing) {
            // Trace: a header pull sets page 1, and its success clears the rows and moves
            // pageIndex to 2. A following footer pull requests page 2, appends it and moves
            // pageIndex to 3.
            pageIndex = firstPageIndex;
        }
        fetchSenderMessages();
    }
    
    private void appendMessages(List<MessageInfo> newMessages) {
        if (refreshing) {
            adapter.clearMessages();
        }
        // pageIndex advances only on success, so a failed footer pull requests the same page again
        // next time.
        pageIndex++;
        adapter.addMessages(newMessages);
        if (refreshing) {
            // Only a header refresh, which is always page 1, is cached. The cast requires the
            // returned list to be Serializable.
            SerializableCache.getInstance().saveSerializable("SHARE_KEY_MSG_LIST_SENDERID" + msgType, (Serializable) newMessages);
        }
    }

    private void loadNotificationList() {
        SerializableCache.getInstance().loadSerializable(
                "SHARE_KEY_NOTIFICATION_LIST", new RequestCallback() {
                    @Override
                    public void success(Object obj) {
                        if (obj != null) {
                            // Only a non-null cached list is stored. A failed read leaves myWorks
                            // null, so work taps fall back to fetchWorkDetail.
                            myWorks = (List<MyWork>) obj;
                        }
                    }

                    @Override
                    public void failed(int status, Object obj) {

                    }

                    @Override
                    public void failed(Object obj) {

                    }
                });
    }
    

    private void markAllRead() {
        String brandId = "" + EApplication.loadState;
        // Marks every message of this type read on the server, sending the type and loadState as
        // strings.
        MsgRequest.setMsgStateAllRead("" + msgType, brandId, new RequestCallback() {
            @Override
            public void success(Object obj) {
                // obj must be non-null here, because toString is called on it for the debug log.
                CWLog.d(getClass().getSimpleName(), obj.toString());
            }

            @Override
            public void failed(int status, Object obj) {

            }

            @Override
            public void failed(Object obj) {

            }
        });

    }
    private void openWorkDetail(WorkContents myWorkContent) {
        // The base URL is chosen by moduleId. Module 15 and any unlisted module use
        // LEARN_RECORD_URL, 10 uses the paged record URL and 124 uses the recite record URL.
        int moduleId = myWorkContent.moduleId;
        String url = AppUrls.LEARN_RECORD_URL;
        if (moduleId == 15) {
            url = AppUrls.LEARN_RECORD_URL;
        } else if (moduleId == 10) {
            // getResourceType() must be non-null. Only a match with the fixed resource-type id
            // gives pageType 1; any other value gives 3.
            String type = myWorkContent.getResourceType().equals("a7527f97-14e6-44ef-bf73-3039033f128e") ? "1" : "3";
            url = AppUrls.PAGED_RECORD_URL + "pageType=" + type + "&parentVersionId=" + myWorkContent.parentVersionId;
        } else if (moduleId == 124) {
            url = AppUrls.RECITE_RECORD_URL + "pageType=1";
        }
        // The common parameters are appended after the module-specific part. For module 124 the
        // URL becomes RECITE_RECORD_URL +
        // "pageType=1&clientId=…&userId=…&brandId=…&versionId=…&doWorkId=…".
        StringBuffer tempUrl = new StringBuffer(url).append("&clientId=").append(EpaperConstants.sSchemeHost);
        long userId = EApplication.getInstance().getUserInfoBase().getUserId();
        tempUrl.append("&userId=").append(userId).append("&brandId=").append(EApplication.loadState)
                .append("&versionId=").append(myWorkContent.getVersionId()).append("&doWorkId=")
                .append(myWorkContent.getDoWorkId());
        // The built URL and the resource name are handed to MeNavigator, which opens the record
        // page.
        MeNavigator.goToLearnRecordH5(10,
                this,
                R.string.go_back, -1,
                tempUrl.toString(),myWorkContent.getResourceName());
    }

    public void fetchWorkDetail(String doWorkId) {
        // A non-null result opens the record page through openWorkDetail. A status failure shows
        // an error toast, and a plain failure does nothing visible.
        MsgDao.getInstance().getDoWorkInfoFromNet(doWorkId, new AuthErrorCallback(this,
                EApplication.getInstance().getUserInfoBase().getUserId() + "") {

            @Override
            public void success(Object obj) {
                if (obj != null) {
                    WorkContents myWorkContent = (WorkContents) obj;                    
                    openWorkDetail(myWorkContent);
                }
            }

            @Override
            public void failed(Object obj) {
            }

            @Override
            public void failed(int status, Object obj) {
                super.failed(status, obj);
                showToastError(status, obj);
            }
        });
    }
}
