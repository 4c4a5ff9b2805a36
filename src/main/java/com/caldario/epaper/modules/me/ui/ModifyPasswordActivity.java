/*
 * Lets the signed-in user change the password from three input fields when the title-bar confirm
 * button is tapped while online. Local checks run first, then MeDao sends the change. On success
 * the matching entry in the cached saved-account list gets the new password, and a dialog that
 * cannot be dismissed logs the user out when confirmed. Failures are reported through DialogHelper
 * and hide the progress bar.
 */
package com.caldario.epaper.modules.me.ui;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.bean.UserAccountInfo;
import com.caldario.epaper.modules.me.dao.MeDao;
import com.caldario.epaper.modules.me.navigation.ScoreFormatter;
import com.caldario.epaper.modules.me.widget.LineEditText;
import com.caldario.epaper.util.AuthErrorCallback;
import com.caldario.epaper.util.DialogHelper;
import com.caldario.epaper.util.LogoutHelper;
import com.caldario.epaper.util.SerializableCache;
import com.caldario.libs.utils.NetworkUtils;
import com.caldario.mobilelib.listener.RepeatClickListener;
import com.caldario.mobilelib.listener.RequestCallback;
import com.caldario.mobilelib.ui.BaseActivity;
import com.caldario.mobilelib.widget.AlertDialogBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ModifyPasswordActivity extends BaseActivity {

    private LineEditText oldPasswordEdit;
    private LineEditText newPasswordEdit;
    private LineEditText confirmPasswordEdit;
    @Override
    protected int setView() {
        return R.layout.activity_modify_password;
    }

    @Override
    protected void findViews() {
        oldPasswordEdit = (LineEditText) findViewById(R.id.modify_password_current);
        newPasswordEdit = (LineEditText) findViewById(R.id.modify_password_new);
        confirmPasswordEdit = (LineEditText) findViewById(R.id.modify_password_confirm_new);
    }

    @Override
    protected void initEvent() {
        // Network availability is checked before any field is validated. When offline, only a
        // toast appears and nothing is submitted.
        setRightBtnListener(new RepeatClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                if(NetworkUtils.isOnline()){
                    submitPasswordChange();
                }else {
                    Toast.makeText(ModifyPasswordActivity.this,"网络不可用,请连接网络后重试!",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    protected void init() {
        setTitleText(R.string.modify_password);
        setRightBtnText(getResources().getString(android.R.string.ok), R.color.ok);
    }

    @Override
    protected void loadData() {

    }

    /**
     * Checks run in a fixed order and stop at the first failure. The current password must be
     * non-empty, the new one must equal the confirmation, and the new one must pass
     * ScoreFormatter.isValidPassword. For example, new "abc" with confirm "abd" reports the
     * mismatch before any format check. The current password is only checked for emptiness here.
     */
    private void submitPasswordChange() {
        final String oldPassword = oldPasswordEdit.getText().toString();
        final String newPassword = newPasswordEdit.getText().toString();
        String confirmNewPassword = confirmPasswordEdit.getText().toString();
        if(TextUtils.isEmpty(oldPassword)) {
            showToastError(R.string.current_password_error);
        } else if(!newPassword.equals(confirmNewPassword)) {
            showToastError(R.string.pass_not_same);
        } else if(!ScoreFormatter.isValidPassword(newPassword)) {
            showToastError(R.string.register_password_hint_fail);
        } else {
            // The progress bar shown here is hidden on both the success path and the failure path.
            showMiddleProgressBar(getTitleText());
            MeDao.getInstance().modifyPossword(oldPassword, newPassword, new AuthErrorCallback(this, EApplication.getInstance().getUserInfo().getUserId() + "") {
                @Override
                public void failed(int code, Object object) {
                    super.failed(code, object);
                    // After the base handling for a coded failure, this falls through to the
                    // single-argument failure, so both kinds of failure show the error and hide
                    // the progress bar.
                    failed(object);
                }

                @Override
                public void failed(Object object) {
                    DialogHelper.handleRequestError(ModifyPasswordActivity.this,object);
                    hideMiddleProgressBar();
                }

                @Override
                public void success(Object object) {
                    // Only the cached account list is touched here. showSuccessDialog follows the
                    // readObject call rather than sitting inside this callback.
                    SerializableCache.getInstance().readObject("SHARE_KEY_USER_ACCOUNT_LIST", new RequestCallback() {
                        @Override
                        public void success(Object object) {
                            List<UserAccountInfo> infos = (ArrayList<UserAccountInfo>) object;
                            // A null or empty list saves nothing. Otherwise only the first entry
                            // whose user id matches the current user is updated, and the whole
                            // list is written back under the same key.
                            if(null != infos && infos.size() > 0) {
                                for(int i = 0; i < infos.size(); i++) {
                                    if(infos.get(i).getUserId() == EApplication.getInstance().getUserInfo().getUserId()) {
                                        infos.get(i).setUserPwd(newPassword);
                                        break;
                                    }
                                }
                                SerializableCache.getInstance().saveObject("SHARE_KEY_USER_ACCOUNT_LIST", (Serializable) infos, false);
                            }
                        }

                        @Override
                        public void failed(Object object) {

                        }

                        @Override
                        public void failed(int code, Object object) {

                        }
                    }, false);
                    showSuccessDialog();
                    hideMiddleProgressBar();
                }
            });
        }
    }

    /**
     * The dialog cannot be cancelled, so leaving it means pressing OK, which runs the logout on
     * another thread.
     */
    private void showSuccessDialog() {
        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(this);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setMessage(R.string.modify_password_success);
        alertDialogBuilder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                executeOtherThread(new Runnable() {
                    @Override
                    public void run() {
                        LogoutHelper.logout(ModifyPasswordActivity.this);
                    }
                }, 10);
            }
        }, true,getResources().getDrawable(R.drawable.dialog_floor_selector));
        alertDialogBuilder.show();
    }
}
