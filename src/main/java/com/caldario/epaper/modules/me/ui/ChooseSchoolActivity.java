/*
 * Lets the user pick one school from a pull-to-refresh list and confirm it with the title bar's
 * right button. Data comes cache first: loadData shows the list cached under SHARE_KEY_ALL_SCHOOL,
 * then loadSchoolsFromNet replaces it from the server, stores it back and keeps or sets the
 * adapter's selection. Confirming stores the chosen school in the cache and on the application
 * object, and with start type 0 may send a first-time user onward through handleFirstLogin. With
 * start type 0 back presses are ignored and a single returned school is confirmed automatically.
 */
package com.caldario.epaper.modules.me.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.epaper.util.IntentLauncher;
import com.caldario.epaper.modules.me.adapter.SchoolAdapter;
import com.caldario.epaper.modules.me.bean.SchoolDetail;
import com.caldario.epaper.modules.me.dao.MeDao;
import com.caldario.epaper.util.AuthErrorCallback;
import com.caldario.epaper.util.SerializableCache;
import com.caldario.libs.utils.CWLog;
import com.caldario.mobilelib.listener.RepeatClickListener;
import com.caldario.mobilelib.listener.RequestCallback;
import com.caldario.mobilelib.ui.BaseActivity;
import com.caldario.mobilelib.widget.listview.PullRefreshController;
import com.caldario.mobilelib.widget.listview.PullRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择学校
 *
 */
public class ChooseSchoolActivity extends BaseActivity implements
        PullRefreshController.PullRefreshListener {
    /**
     * Read from INTENT_FLAG_TYPE in preCreate. Type 0, also the default, ignores back, handles
     * empty or single-school results on its own and runs first-login routing on confirm.
     */
    private int startType;
    private EApplication app;
    private PullRefreshListView schoolListView;
    private com.caldario.epaper.modules.me.adapter.SchoolAdapter schoolAdapter;
    /**
     * Network retries left; each failure spends one and calls loadData again, so a screen makes at
     * most three server attempts, and pull-to-refresh does not restore the count.
     */
    private int retryCount = 2;
    /**
     * List read from the cache by loadData; failures use it only to decide whether a toast is
     * needed.
     */
    private List<SchoolDetail> allSchools;
    /**
     * Read once in init, so the first-login decision uses the value at screen start.
     */
    private boolean firstLogin;

    @Override
    protected void preCreate() {
        Intent intent = getIntent();
        if (intent != null) {
            startType = intent.getIntExtra(
                    "INTENT_FLAG_TYPE",
                    0);
        }
    }

    @Override
    protected int setView() {
        return R.layout.activity_choose_school;
    }

    @Override
    protected void findViews() {
        schoolListView = (PullRefreshListView) findViewById(R.id.chooseSchoolLV);
    }

    @Override
    protected void initEvent() {
        setRightBtnListener(new RepeatClickListener() {

            @Override
            public void avertRepeatOnClick(View v) {
                // Confirm saves the selection under SHARE_KEY_CHOOSE_SCHOOL and on the app before
                // returning RESULT_OK; with nothing selected it shows a toast and stays open.
                SchoolDetail schoolDetail = schoolAdapter.getSelectedSchool();
                if (schoolDetail != null) {
                    SerializableCache.getInstance().saveSerializable("SHARE_KEY_CHOOSE_SCHOOL", schoolDetail);
                    app.setSchool(schoolDetail);
                    if (startType == 0) {
                        String phoneStr = SerializableCache.getInstance().getLoginUserPhone(true);
                        // First-login routing runs only when a login phone is stored.
                        if (phoneStr != null && !"".equals(phoneStr)) {
                            handleFirstLogin(firstLogin);
                        }
                        CWLog.e("TAT", "【ChooseSchool】   -initEvent");
                    }
                    setResult(RESULT_OK);
                    finish();
                } else {
                    showToastError(R.string.no_choose_school);
                }
            }
        });
        schoolListView.setPullRefreshListener(this);
        schoolListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        SchoolDetail schoolDetail = (SchoolDetail) parent
                                .getItemAtPosition(position);
                        if (schoolDetail != null) {
                            // Selection state lives in the adapter, which does the toggling.
                            schoolAdapter.toggleSchool(schoolDetail);
                        }
                    }
                });
    }

    @Override
    protected void init() {
        showMiddleProgressBar(getString(R.string.choose_school));
        setRightBtnText(android.R.string.ok);
        app = (EApplication) getBaseApplication();
        SchoolDetail schoolDetail = app.getSchool();
        List<SchoolDetail> schoolList = new ArrayList<SchoolDetail>();
        // The adapter starts empty with the app's current school as its selection, so a cached or
        // fresh list can show that school as selected.
        schoolAdapter = new SchoolAdapter(this, schoolList, schoolDetail);
        schoolListView.setAdapter(schoolAdapter);
        firstLogin = SerializableCache.getInstance().isFirstLogin(true);
    }

    @Override
    protected void loadData() {
        // Cache success, failure and error codes each lead to the network load, so the server is
        // asked once the cache read finishes.
        SerializableCache.getInstance().loadSerializable("SHARE_KEY_ALL_SCHOOL", new RequestCallback() {

            @Override
            public void success(Object result) {
                allSchools = (List<SchoolDetail>) result;
                schoolAdapter.clearSchools();
                schoolAdapter.addSchools(allSchools);
                loadSchoolsFromNet();
            }

            @Override
            public void failed(Object errMsg) {
                loadSchoolsFromNet();
            }

            @Override
            public void failed(int code, Object errMsg) {
                loadSchoolsFromNet();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // With start type 0 back does nothing and the screen stays open.
        if (startType != 0)
            super.onBackPressed();
    }

    private void loadSchoolsFromNet() {
        MeDao.getInstance().getSchoolInfo(
                new AuthErrorCallback(this, EApplication.getInstance().getUserInfo()
                        .getUserId() + "") {

                    @Override
                    public void failed(Object errMsg) {
                        hideMiddleProgressBar();
                        // Toast only when there is no cached list to fall back on.
                        if (allSchools == null || allSchools.size() < 1) {
                            showToastError(R.string.school_error);
                        }
                        schoolListView.stopRefresh();
                        // Example: after two failures retryCount is 0, so a third failure stops
                        // retrying and leaves whatever list is shown.
                        if (retryCount > 0) {
                            retryCount--;
                            loadData();
                        }
                    }

                    @Override
                    public void failed(int code, Object errMsg) {
                        super.failed(code, errMsg);
                        hideMiddleProgressBar();
                        if (allSchools == null || allSchools.size() < 1) {
                            showToastError(R.string.school_error);
                        }
                        schoolListView.stopRefresh();
                        if (retryCount > 0) {
                            retryCount--;
                            loadData();
                        }
                    }

                    @Override
                    public void success(Object result) {
                        CWLog.e("TAT", "【ChooeseSchool】  -loadNetData");
                        List<SchoolDetail> schoolList = (List<SchoolDetail>) result;
                        SchoolDetail schoolCurrent = null;
                        schoolAdapter.clearSchools();
                        schoolAdapter.addSchools(schoolList);
                        SchoolDetail schoolPre = schoolAdapter.getSelectedSchool();
                        // Keeps the earlier selection only if an equal school is in the new list,
                        // since indexOf uses equals; otherwise the selection, the app school and
                        // the cached choice all become null.
                        int location = schoolList.indexOf(schoolPre);
                        if (!schoolList.isEmpty() && location != -1) {
                            schoolCurrent = schoolList.get(location);
                        }

                        app.setSchool(schoolCurrent);
                        schoolAdapter.setSelectedSchool(schoolCurrent);

                        SerializableCache.getInstance().saveSerializable("SHARE_KEY_CHOOSE_SCHOOL", schoolCurrent);

                        setResult(RESULT_OK);
                        SerializableCache.getInstance().saveSerializable("SHARE_KEY_ALL_SCHOOL", (Serializable) schoolList);

                        hideMiddleProgressBar();
                        // For start type 0, an empty list finishes at once, a single school is
                        // selected and confirmed by clicking the right button, and with several
                        // the first is preselected, replacing the kept selection.
                        if (startType == 0) {
                            if (schoolList == null || schoolList.isEmpty()) {
                                String phoneStr = SerializableCache.getInstance().getLoginUserPhone(true);
                                if (phoneStr != null && !"".equals(phoneStr)) {
                                    handleFirstLogin(firstLogin);
                                }
                                finish();
                            } else if (schoolList.size() == 1) {
                                schoolAdapter.setSelectedSchool(schoolList.get(0));
                                //点击“确定”
                                findViewById(getRightId()).performClick();
                            } else {
                                schoolAdapter.setSelectedSchool(schoolList.get(0));
                            }
                        }
                        schoolListView.stopRefresh();
                    }
                });

    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reruns the cache-then-network load.
        loadData();
    }

    @Override
    public void onLoadMore() {
    }

    /**
     * 第一次登录处理
     */
    public void handleFirstLogin(boolean firstLogin) {
        CWLog.e("TAT", "【ChooseSchoolActivity】 登录判断");
        // Only a first login opens the bookcase through IntentLauncher; otherwise the method just
        // logs.
        if (firstLogin) {
            CWLog.e("TAT", "【ChooseSchoolActivity】 第一次登录");
            CWLog.e("TAT", "【ChooseSchoolActivity】 跳转“书柜”页面");
            IntentLauncher.jumpToBookcase(R.string.go_back, this, 102);
        } else {
            CWLog.e("TAT", "【ChooseSchoolActivity】 非一次登录");
        }
    }
}
