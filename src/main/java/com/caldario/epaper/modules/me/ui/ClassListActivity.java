/*
 * Lists the user's classes from the server and lets the user open a class's details or start
 * joining another class. init picks the current class from the intent, or the application's
 * default if there is none, and builds the adapter over the shared classes list. loadData refills
 * that same list, stores it in the application and the serializable cache, then redraws. When a
 * started screen returns RESULT_OK, the current class is read again, the result goes up to this
 * screen's caller and the list reloads.
 */
package com.caldario.epaper.modules.me.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.me.adapter.ClassAdapter;
import com.caldario.epaper.modules.me.bean.Clazz;
import com.caldario.epaper.modules.me.dao.MeDao;
import com.caldario.epaper.modules.me.navigation.MeNavigator;
import com.caldario.epaper.util.SerializableCache;
import com.caldario.mobilelib.listener.RepeatClickListener;
import com.caldario.mobilelib.listener.RequestCallback;
import com.caldario.mobilelib.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的班级：ACTION_GET_CLASS_LIST 的班级列表，点一行看班级详情，右上角"加入班级"。
 * 班级有变化（加入、更换）时以 RESULT_OK 返回。INTENT_FLAG_TYPE 为列表模式，INTENT_FLAG_OBJ 为当前班级，
 * INTENT_FLAG_STR 为学校 id，都可以没有。
 */
public class ClassListActivity extends BaseActivity {

    private static final int REQUEST_JOIN = 1;
    private static final int REQUEST_DETAIL = 2;

    private ListView listView;
    private TextView emptyText;
    private ClassAdapter adapter;
    /**
     * The adapter holds this list object. It is cleared and refilled, never reassigned; a new list
     * would leave the adapter showing the old one.
     */
    private List<Clazz> classes = new ArrayList<Clazz>();
    private Clazz currentClazz;
    private EApplication app;

    @Override
    protected int setView() {
        return R.layout.activity_class_list;
    }

    @Override
    protected void findViews() {
        listView = (ListView) findViewById(R.id.class_list_lv);
        emptyText = (TextView) findViewById(R.id.class_list_empty_tv);
    }

    @Override
    protected void initEvent() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's class comes from the adapter. A null entry opens nothing.
                Clazz clazz = (Clazz) adapter.getItem(position);
                if (clazz != null) {
                    MeNavigator.goToClassDetail(ClassListActivity.this, R.string.go_back, clazz, REQUEST_DETAIL);
                }
            }
        });
        setRightBtnListener(new RepeatClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                // The change-class screen opens in mode 2 with the current class. Its result comes
                // back through REQUEST_JOIN.
                MeNavigator.goToChangeClassWithObj(ClassListActivity.this, R.string.go_back, 2,
                        REQUEST_JOIN, currentClazz);
            }
        });
    }

    @Override
    protected void init() {
        setTitleText(R.string.class_list);
        setRightBtnText(getString(R.string.join_class));
        app = (EApplication) getApplication();
        currentClazz = (Clazz) getIntent().getSerializableExtra("INTENT_FLAG_OBJ");
        if (currentClazz == null) {
            // With no class in the intent, the application's default class is used. It may still
            // be null.
            currentClazz = app.getDefaultClazz();
        }
        // A missing INTENT_FLAG_TYPE gives -1. The same current class goes in as both class
        // arguments.
        adapter = new ClassAdapter(this, classes, getIntent().getIntExtra("INTENT_FLAG_TYPE", -1),
                currentClazz, currentClazz);
        listView.setAdapter(adapter);
    }

    @Override
    protected void loadData() {
        showMiddleProgressBar(getTitleText());
        MeDao.getInstance().getClassList(EApplication.loadState, new RequestCallback() {
            @Override
            public void success(Object data) {
                hideMiddleProgressBar();
                List<Clazz> list = (List<Clazz>) data;
                classes.clear();
                if (list != null) {
                    classes.addAll(list);
                }
                // The application gets the list exactly as received, which may be null. The local
                // classes list is never null.
                app.setClassList(list);
                // The cache gets a separate ArrayList, so later clears of classes do not change
                // the object handed over.
                SerializableCache.getInstance().saveSerializable("SHARE_KEY_CLASS_LIST",
                        new ArrayList<Clazz>(classes));
                adapter.notifyDataSetChanged();
                // The empty hint appears when the server returns nothing or null.
                emptyText.setVisibility(classes.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void failed(Object error) {
                hideMiddleProgressBar();
                showToastError(R.string.request_failed);
            }

            @Override
            public void failed(int errorCode, Object error) {
                // This overload shows the error's own text when there is one, else the generic
                // request_failed message.
                hideMiddleProgressBar();
                showToastError(error == null ? getString(R.string.request_failed) : error.toString());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK reloads the list, whatever the request code. setResult lets this screen's
        // caller also learn that the classes changed.
        if (resultCode == RESULT_OK) {
            currentClazz = app.getDefaultClazz();
            setResult(RESULT_OK);
            loadData();
        }
    }
}
