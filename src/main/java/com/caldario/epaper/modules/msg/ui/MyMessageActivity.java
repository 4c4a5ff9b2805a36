/*
 * Shows the user's message list. The list is filled first from the serialized cache under
 * "SHARE_KEY_MSG_LIST" and then from the network. loadMessageList reads the cache, shows any
 * cached list, and then calls fetchNetMessageList whatever the cache outcome. A successful fetch
 * replaces the list, updates the empty view and writes the fresh list back to the cache. Tapping
 * an item opens it through MessageNavigator with request code 101, and an OK result for that code
 * closes this screen.
 */
package com.caldario.epaper.modules.msg.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.msg.adapter.MessageListAdapter;
import com.caldario.epaper.modules.msg.navigation.MessageNavigator;
import com.caldario.epaper.modules.msg.bean.MessageInfo;
import com.caldario.epaper.modules.msg.dao.MsgDao;
import com.caldario.epaper.util.AuthErrorCallback;
import com.caldario.epaper.util.SerializableCache;
import com.caldario.libs.utils.CWLog;
import com.caldario.mobilelib.callback.RequestCallback;
import com.caldario.mobilelib.bean.UserInfoBase;
import com.caldario.mobilelib.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表
 */
public class MyMessageActivity extends BaseActivity {

    private android.widget.ListView messageList;
    private MessageListAdapter adapter;
    /**
     * The adapter gets this list in init, and the list is only changed in place through clear and
     * addAll, never reassigned.
     */
    private List<MessageInfo> messages = new ArrayList<MessageInfo>();

    private EApplication application;
    private View noMsgView;

    @Override
    protected int setView() {
        return R.layout.activity_my_message;
    }

    @Override
    protected void findViews() {
        // init uses messageList to attach the adapter, so these lookups must have run before init.
        messageList = (ListView) findViewById(R.id.list_view_msg);
        noMsgView = findViewById(R.id.no_msg);
    }

    @Override
    protected void initEvent() {
        messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The clicked row's item, cast to MessageInfo.
                MessageInfo tempInfo = (MessageInfo) parent
                        .getItemAtPosition(position);
                // The request code 101 is what onActivityResult checks before finishing.
                MessageNavigator.openMessage(MyMessageActivity.this, R.string.go_back, tempInfo, 101);

            }

        });

    }

    @Override
    protected void init() {
        application = (EApplication) getApplication();
        setTitleText(R.string.msg_title);
        adapter = new MessageListAdapter(this, messages);
        messageList.setAdapter(adapter);
    }

    @Override
    protected void loadData() {
        loadMessageList();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads the cache and then the network on every resume, in addition to loadData, so the
        // list is refreshed after returning from an opened message.
        loadMessageList();
    }

    private void loadMessageList() {
        // Whether the cache read succeeds or fails, the network fetch follows. The cached list is
        // only a quick first display.
        SerializableCache.getInstance().loadSerializable(
                "SHARE_KEY_MSG_LIST", new RequestCallback() {
                    @Override
                    public void success(Object obj) {
                        // A null cache result leaves the current list as it is but still falls
                        // through to the network fetch.
                        if (obj != null) {
                            // The cached object is assumed to be the List<MessageInfo> that
                            // fetchNetMessageList saved under the same key.
                            List<MessageInfo> msgInfos = (List<MessageInfo>) obj;
                            messages.clear();
                            messages.addAll(msgInfos);
                            adapter.notifyDataSetChanged();
                        }
                        fetchNetMessageList();
                    }

                    @Override
                    public void failed(int status, Object obj) {
                        fetchNetMessageList();
                    }

                    @Override
                    public void failed(Object obj) {
                        fetchNetMessageList();
                    }
                });
    }

    private void fetchNetMessageList() {
        CWLog.i(TAG, "getNetMsgList!!!!!!");
        // With no user, no request is made and only the empty view is updated from what is already
        // in the adapter.
        UserInfoBase tempBase = application.getUserInfoBase();
        if (tempBase != null) {
            // The progress bar shown here is hidden in every callback branch below.
            showMiddleProgressBar(getTitleText());
            MsgDao.getInstance().getMessageList(EApplication.loadState,
                    tempBase.getUserId(),
                    new AuthErrorCallback(this, EApplication.getInstance().getUserInfoBase().getUserId() + "") {

                        @Override
                        public void success(Object obj) {
                            CWLog.i(TAG, "【Message】  获取网络消息数目成功");
                            ArrayList<MessageInfo> msgInfos = (ArrayList<MessageInfo>) obj;
                            messages.clear();
                            messages.addAll(msgInfos);
                            adapter.notifyDataSetChanged();
                            hideMiddleProgressBar();
                            // The empty view is visible only when the adapter holds no rows, e.g.
                            // a fetch returning an empty list.
                            noMsgView.setVisibility(adapter.getCount() <= 0 ? View.VISIBLE
                                    : View.GONE);
                            // Saves the fresh list under the same key that loadMessageList reads,
                            // so the next open shows it before the network answers.
                            SerializableCache.getInstance().saveSerializable(
                                    "SHARE_KEY_MSG_LIST", msgInfos);
                        }

                        @Override
                        public void failed(Object obj) {
                            CWLog.i(TAG, "【Message】  获取网络消息数目失败");
                            hideMiddleProgressBar();
                            noMsgView.setVisibility(adapter.getCount() <= 0 ? View.VISIBLE
                                    : View.GONE);
                        }

                        @Override
                        public void failed(int status, Object obj) {
                            // The parent callback's handling for a status failure runs before the
                            // local progress and empty-view updates.
                            super.failed(status, obj);
                            CWLog.i(TAG, "【Message】  获取网络消息数目失败");
                            hideMiddleProgressBar();
                            noMsgView.setVisibility(adapter.getCount() <= 0 ? View.VISIBLE
                                    : View.GONE);
                        }
                    });
        } else {
            noMsgView.setVisibility(adapter.getCount() <= 0 ? View.VISIBLE
                    : View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        CWLog.i("onActivityResult", requestCode + "");
        // -1 is Activity.RESULT_OK. Only an OK result for request 101 closes this screen; every
        // other result is ignored.
        if (-1 == resultCode && requestCode == 101) {
            finish();
        }
    }
}
