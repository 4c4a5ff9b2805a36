/*
 * Searches for classes by a typed key and lists the hits through ClassAdapter, which handles the
 * join or change action on each row. A key that ScoreFormatter accepts as a phone number goes to
 * the teacher-phone lookup; any other key goes to the apply-code lookup. Either reply, a single
 * Clazz or a list, is flattened into one list, formatted and copied into the classes list the
 * adapter reads. INTENT_FLAG_TYPE defaults to 2; types 1 and 3 reach the adapter unchanged and any
 * other value becomes 2.
 */
package com.caldario.epaper.modules.me.ui.clazz;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.me.adapter.ClassAdapter;
import com.caldario.epaper.modules.me.bean.Clazz;
import com.caldario.epaper.modules.me.dao.MeDao;
import com.caldario.epaper.modules.me.navigation.ScoreFormatter;
import com.caldario.libs.utils.NetworkUtils;
import com.caldario.mobilelib.listener.RepeatClickListener;
import com.caldario.mobilelib.listener.RequestCallback;
import com.caldario.mobilelib.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 加入/更换班级：按老师手机号或班级号查找班级，在列表里点"加入"（ClassAdapter 负责确认和加入，
 * 成功后以 RESULT_OK 关闭本页）。INTENT_FLAG_TYPE 2 加入、3 从 INTENT_FLAG_OBJ 的班级换到所选班级。
 */
public class ChangeClassActivity extends BaseActivity {

    private EditText searchEdit;
    private Button searchButton;
    private ListView listView;
    private TextView emptyText;
    private ClassAdapter adapter;
    /**
     * The same list object is handed to the adapter, so showResult must change it in place rather
     * than assign a new list.
     */
    private List<Clazz> classes = new ArrayList<Clazz>();
    private int type;
    private Clazz currentClazz;

    @Override
    protected int setView() {
        return R.layout.activity_change_class;
    }

    @Override
    protected void findViews() {
        searchEdit = (EditText) findViewById(R.id.change_class_search_et);
        searchButton = (Button) findViewById(R.id.change_class_search_btn);
        listView = (ListView) findViewById(R.id.change_class_lv);
        emptyText = (TextView) findViewById(R.id.change_class_empty_tv);
    }

    @Override
    protected void initEvent() {
        searchButton.setOnClickListener(new RepeatClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                search(searchEdit.getText().toString().trim());
            }
        });
    }

    @Override
    protected void init() {
        setTitleText(R.string.change_class);
        // Missing extra means type 2.
        type = getIntent().getIntExtra("INTENT_FLAG_TYPE", 2);
        // Only a change (type 3) leaves the class it was opened with; joining (type 2) keeps the
        // classes the user already has.
        currentClazz = type == 3 ? (Clazz) getIntent().getSerializableExtra("INTENT_FLAG_OBJ") : null;
        // Every search result row carries a join button.
        adapter = new ClassAdapter(this, classes, type == 1 || type == 3 ? type : 2, null, currentClazz);
        // The adapter is set once; every later search result reaches it through
        // notifyDataSetChanged.
        listView.setAdapter(adapter);
    }

    /**
     * Nothing is loaded on open; the list stays empty until the first search.
     */
    @Override
    protected void loadData() {
    }

    private void search(String key) {
        // An empty key (after trimming) shows the input hint and sends no request.
        if (TextUtils.isEmpty(key)) {
            showToastError(R.string.change_class_input_hint);
            return;
        }
        if (!NetworkUtils.isOnline()) {
            showToastError(R.string.connect_disable);
            return;
        }
        showMiddleProgressBar(getTitleText());
        RequestCallback callback = new RequestCallback() {
            @Override
            public void success(Object data) {
                hideMiddleProgressBar();
                // Any reply that is neither a Clazz nor a List, null included, leaves this empty,
                // so the empty label appears.
                List<Clazz> found = new ArrayList<Clazz>();
                if (data instanceof Clazz) {
                    found.add((Clazz) data);
                } else if (data instanceof List) {
                    found.addAll((List<Clazz>) data);
                }
                ScoreFormatter.format(found);
                showResult(found);
            }

            @Override
            public void failed(Object error) {
                // This failure path only toasts, leaving the previous results on screen.
                hideMiddleProgressBar();
                showToastError(R.string.request_failed);
            }

            @Override
            public void failed(int errorCode, Object error) {
                hideMiddleProgressBar();
                showResult(new ArrayList<Clazz>());
                if (error != null) {
                    showToastError(error.toString());
                }
            }
        };
        // Example: a key that passes isValidPhoneNumber searches that teacher's classes; anything
        // else, such as a class code, is sent as an apply code.
        if (ScoreFormatter.isValidPhoneNumber(key)) {
            MeDao.getInstance().getClassListByTeacherPhoneNum(EApplication.loadState, key, callback);
        } else {
            MeDao.getInstance().getClassInfoByApplyCode(EApplication.loadState, key, callback);
        }
    }

    private void showResult(List<Clazz> found) {
        // Clear-then-add keeps the adapter's list instance and replaces its contents rather than
        // appending.
        classes.clear();
        classes.addAll(found);
        adapter.notifyDataSetChanged();
        // The empty label shows exactly when no class was found.
        emptyText.setVisibility(classes.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
