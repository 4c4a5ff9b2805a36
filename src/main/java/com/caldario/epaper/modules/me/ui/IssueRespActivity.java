/*
 * Collects feedback text and an optional contact, then sends both with the app version, device
 * model, OS release and connection type through MeDao.addFeedbackLog. The right title-bar button
 * is the only trigger, and it runs submit. submit checks for content and a connection before it
 * shows a progress bar. The screen closes only when the server reports success.
 */
package com.caldario.epaper.modules.me.ui;

import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.me.dao.MeDao;
import com.caldario.libs.utils.NetworkUtils;
import com.caldario.mobilelib.listener.RepeatClickListener;
import com.caldario.mobilelib.listener.RequestCallback;
import com.caldario.mobilelib.ui.BaseActivity;

/**
 * 问题反馈：填写问题和联系方式，随应用版本、机型、系统版本和网络类型一起提交。
 */
public class IssueRespActivity extends BaseActivity {

    private EditText contentEdit;
    private EditText contactEdit;

    @Override
    protected int setView() {
        return R.layout.activity_issue_resp;
    }

    @Override
    protected void findViews() {
        contentEdit = (EditText) findViewById(R.id.issue_content_et);
        contactEdit = (EditText) findViewById(R.id.issue_contact_et);
    }

    @Override
    protected void initEvent() {
        setRightBtnListener(new RepeatClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                submit();
            }
        });
    }

    @Override
    protected void init() {
        setTitleText(R.string.issue_response);
        setRightBtnText(getString(R.string.issue_submit));
    }

    @Override
    protected void loadData() {
    }

    private void submit() {
        // Trimming makes text that is only whitespace count as empty.
        final String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            showToastError(R.string.issue_content_empty);
            return;
        }
        // The offline check comes before the progress bar, so no spinner is left showing when
        // nothing is sent.
        if (!NetworkUtils.isOnline()) {
            showToastError(R.string.connect_disable);
            return;
        }
        String version = "";
        try {
            // If the package lookup fails, an empty version is sent rather than stopping the
            // submission.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        showMiddleProgressBar(getTitleText());
        // The connection type is "wifi" when isWifiOnline is true and "mobile" in every other
        // case. The contact is trimmed and may be empty.
        MeDao.getInstance().addFeedbackLog(EApplication.loadState, version, Build.MODEL,
                Build.VERSION.RELEASE, NetworkUtils.isWifiOnline() ? "wifi" : "mobile", 1, content,
                contactEdit.getText().toString().trim(), new RequestCallback() {
                    @Override
                    public void success(Object data) {
                        hideMiddleProgressBar();
                        showToastSuccess(R.string.issue_submit_success);
                        // The screen closes only on success. On failure the typed text stays so
                        // the user can try again.
                        finish();
                    }

                    @Override
                    public void failed(Object error) {
                        hideMiddleProgressBar();
                        showToastError(R.string.request_failed);
                    }

                    @Override
                    public void failed(int errorCode, Object error) {
                        hideMiddleProgressBar();
                        showToastError(error == null ? getString(R.string.request_failed) : error.toString());
                    }
                });
    }
}
