/*
 * Lets a user set a new password once an account and an SMS code have been passed in through the
 * launching intent. loadData reads those two extras, and the step button runs attemptReset, which
 * checks the input locally and then calls resetPassword to submit it through MeDao. On success the
 * cached local account list gets the matching user's new password, and 1.2 seconds later the
 * handler opens login with the account and password. Every message goes to one tips view through
 * showError, and the handler hides it 3 seconds after the latest message.
 */
package com.caldario.epaper.modules.me.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.bean.UserAccountInfo;
import com.caldario.epaper.modules.me.dao.MeDao;
import com.caldario.epaper.modules.me.navigation.MeNavigator;
import com.caldario.epaper.modules.me.navigation.ScoreFormatter;
import com.caldario.epaper.util.SerializableCache;
import com.caldario.libs.utils.CWSys;
import com.caldario.libs.utils.NetworkUtils;
import com.caldario.mobilelib.callback.RequestCallback;
import com.caldario.mobilelib.ui.BaseActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ResetPasswordActivity extends BaseActivity {

    private EditText passwordEdit, confirmEdit;
    private String account, smsCode;
    private String password, confirmPassword;
    private TextView errorTips;
    private Button stepButton;

    /**
     * Handler message codes: msgHideTips hides the tips view, and msgResetSuccess opens the login
     * screen.
     */
    private final int msgHideTips = 0x001;
    private final int msgResetSuccess = 0x002;


    @Override
    protected int setView() {
        return R.layout.activity_reset_password;
    }

    @Override
    protected void findViews() {

        passwordEdit = (EditText) this.findViewById(R.id.reset_psw__pass);
        confirmEdit = (EditText) this.findViewById(R.id.reset_psw_pass1);
        stepButton = (Button) this.findViewById(R.id.reset_psw__step_btn);
        errorTips = (TextView) this.findViewById(R.id.err_tips_tv);
    }

    @Override
    protected void initEvent() {

        stepButton.setOnClickListener(clickListener);
    }

    @Override
    protected void init() {
        setTitleText(R.string.retpassword);
    }

    @Override
    protected void loadData() {

        Intent intent = getIntent();
        if (intent != null) {
            account = intent.getStringExtra("INTENT_FLAG_STR");
            smsCode = intent.getStringExtra("INTENT_FLAG_SMS");
        }
    }

    /**
     * Copies both inputs into fields, because the handler reuses password later for login. It
     * returns with no message when the account or SMS code is missing, for example when the
     * activity was started without those extras. The checks run in order, so only the first
     * failing one is shown.
     */
    public void attemptReset() {

        password = passwordEdit.getText().toString();
        confirmPassword = confirmEdit.getText().toString();

        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(smsCode)) {
            return;
        }

        if (!ScoreFormatter.isValidPassword(password)) {
            showError(errorTips, getString(R.string.password_not_corret));

        } else if (!ScoreFormatter.isValidPassword(password)) {
            showError(errorTips, getString(R.string.password_not_corret));

        } else if (!password.equals(confirmPassword)) {
            showError(errorTips, getString(R.string.psw_should_same));

        } else if (!NetworkUtils.isOnline()) {
            showError(errorTips, getString(R.string.request_failed));

        } else {
            // The user id comes from shared preferences and becomes "0" when nothing is stored;
            // loadState is sent as a string. The account goes in the token position and the SMS
            // code in the captcha position.
            resetPassword("" + CWSys.getSharedLong("SHARE_PRE_CURR_LOGIN_USER", 0),
                    (EApplication.loadState + ""), account, smsCode, password, confirmPassword);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            int view_id = v.getId();

            if (view_id == R.id.reset_psw__step_btn) {
                ResetPasswordActivity.this.attemptReset();

            }
        }
    };

    /**
     * The parameters are final so the nested callbacks can use them. failed(int, Object) shows the
     * error object's text as it is, while failed(Object) maps Volley error types to fixed
     * messages.
     */
    public void resetPassword(final String userId, String appType, final String token,
                              String captcha, final String newPwd, final String confirmPwd) {
        MeDao.getInstance().reSetPSW(userId, appType, token, captcha, newPwd, confirmPwd, new RequestCallback() {

            @Override
            public void failed(int errorCode, Object error) {
                showError(errorTips, String.valueOf(error));
            }

            @Override
            public void failed(Object error) {
                if (error instanceof NoConnectionError) {
                    showError(errorTips, getString(R.string.connect_disable));
                } else if (error instanceof TimeoutError) {
                    showError(errorTips, getString(R.string.connect_timeout));
                } else {
                    showError(errorTips, getString(R.string.unknown_error));
                }
            }

            @Override
            public void success(Object data) {
                // Casts the success payload straight to boolean, so a non-Boolean payload would
                // throw here.
                boolean isResetSuccess = (boolean) data;
                if (isResetSuccess) {
                    // update the stored password of this user in the local account list
                    SerializableCache.getInstance().loadSerializable("SHARE_KEY_USER_ACCOUNT_LIST", new RequestCallback() {
                        @Override
                        public void success(Object data) {
                            List<UserAccountInfo> localUsers = (ArrayList<UserAccountInfo>) data;
                            if (localUsers != null && localUsers.size() > 0) {
                                for (int i = 0; i < localUsers.size(); i++) {
                                    // Ids are compared as strings because userId was built by
                                    // string concatenation, so a stored id of 123 matches "123".
                                    // Only the first match is updated.
                                    if ((localUsers.get(i).getUserId() + "").equals(userId)) {
                                        localUsers.get(i).setUserPwd(confirmPwd);
                                        break;
                                    }
                                }
                                // The list is written back even when no entry matched, and nothing
                                // is saved when the cached list is null or empty.
                                SerializableCache.getInstance().saveSerializable("SHARE_KEY_USER_ACCOUNT_LIST", (Serializable) localUsers, false);

                            }
                        }

                        @Override
                        public void failed(int errorCode, Object error) {

                        }

                        @Override
                        public void failed(Object error) {

                        }
                    },false);
                    // The success text is shown at once while the cache update runs through its
                    // callback, and navigation is queued 1200 ms later.
                    showError(errorTips, "密码重置成功！");
                    handler.sendEmptyMessageDelayed(msgResetSuccess, 1200);
                } else {
                    showError(errorTips, getString(R.string.request_failed));
                }
            }

        });
    }

    /**
     * The handler is created with the activity, so it runs on that thread's looper, the same one
     * that touches errorTips.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgHideTips:
                    errorTips.setVisibility(View.INVISIBLE);
                    break;

                case msgResetSuccess:
                    // Uses the password read in the last attemptReset call, not the confirm value
                    // that was stored in the cache.
                    MeNavigator.goToLoginWithCredentials(ResetPasswordActivity.this, 0, account, password, 2);
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Always writes to errorTips, whatever view is passed. Removing the pending hide before
     * rescheduling gives each message a full 3 seconds: a message at t=0 followed by one at t=2 s
     * stays visible until t=5 s.
     */
    private void showError(View view, String errorCode) {
        errorTips.setText(errorCode);
        errorTips.setVisibility(View.VISIBLE);
        handler.removeMessages(msgHideTips);
        handler.sendEmptyMessageDelayed(msgHideTips, 3000);
    }

}
