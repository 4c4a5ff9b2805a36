/*
 * Screen where the user enters a phone number to verify, bind or change it, and asks the server
 * for an SMS code before moving on to the detail screen. loadData reads INTENT_FLAG_ID from the
 * launching intent and maps it to bindMode ("1"→3, "2"→1, "3"→2, "4"→4), which sets the title and
 * hint and later picks the code type sent to the server. Typing enables the next button, and a
 * click checks the format, the network and, when changing, that the number differs from the
 * current one, then calls sendVerifyCode. Errors show in errTipsTv for three seconds, or as toasts
 * through errorHandler.
 */
package com.caldario.epaper.modules.me.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.me.dao.MeDao;
import com.caldario.epaper.modules.me.navigation.MeNavigator;
import com.caldario.epaper.modules.me.navigation.ScoreFormatter;
import com.caldario.epaper.util.LogoutHelper;
import com.caldario.epaper.util.SerializableCache;
import com.caldario.libs.utils.CWSys;
import com.caldario.libs.utils.NetworkUtils;
import com.caldario.mobilelib.listener.GoBackListener;
import com.caldario.mobilelib.listener.RepeatClickListener;
import com.caldario.mobilelib.listener.RequestCallback;
import com.caldario.mobilelib.ui.BaseActivity;

public class BindPhoneActivity extends BaseActivity {

    private ViewGroup bindPhoneContainer; // 手机号输入的total布局
    private ViewGroup bindPhoneLinearCorner;
    private TextView hintTv; // 提示
    private String hintUserPhoneNumber; // 请输入用户的手机号
    private String hintPhoneNumber; // 请输入要修改的手机号
    private TextView errTipsTv; // 错误提示
    private EditText inputPhoneTv; // 输入手机号的框
    private Button nextStepBtn; // 下一步按钮

    private LinearLayout waiterPhoneTipsLayout; // 客户热线布局
    private TextView waiterPhoneTv; // 客户热线

    private String intentFlagStr;// 跳转标识
    private String intentFlagId;// 标识对应页面
    /**
     * Read from INTENT_FLAG_TYPE with default 0; when it is 1, going back also logs the user out.
     */
    private int intentFlagType;
    /**
     * Only filled in bind mode, from getUserInfoBase(); it stays null if that returns null.
     */
    private String realName;
    private int bindMode; // 当前操作类型，由 INTENT_FLAG_ID 决定，4 为更换手机号

    private final String logTag = "nextstep"; // log标识符

    /**
     * These values are compile-time constants, so errorHandler can use them as switch labels; the
     * hide message (1) cannot clash with the server error codes used as message ids.
     */
    private final int stepNextWhat = 1; // 隐藏错误提示的message参数
    /**
     * These codes are compared with nErrorCode in the request's failed callback and then reused as
     * Message.what values.
     */
    private final int phoneBoundErrorCode = 60001;// 手机已绑定其他账号错误码
    private final int accountErrorCode = 8001;
    private final int phoneRegisteredErrorCode = 60003;// 手机已注册
    private final int verifyErrorCode = 60002;

    /**
     * BaseActivity uses this layout id for the content view before findViews resolves the widgets
     * from it.
     */
    @Override
    protected int setView() {
        return R.layout.activity_bind_phone;
    }

    @Override
    protected void findViews() {
        bindPhoneContainer = (ViewGroup) findViewById(R.id.bind_phone_container);
        bindPhoneLinearCorner = (ViewGroup) findViewById(R.id.bind_phone_linearconner);
        hintTv = (TextView) findViewById(R.id.hint_tv_bind_phone);
        // Both hints are loaded as strings here; the user-phone hint is later used as a format
        // pattern with realName.
        hintUserPhoneNumber = getResources().getString(
                R.string.please_input_user_phone_number);
        hintPhoneNumber = getResources().getString(
                R.string.please_input_phone_number);
        errTipsTv = (TextView) findViewById(R.id.err_tips_tv);
        inputPhoneTv = (EditText) findViewById(R.id.input_phone_tv);
        nextStepBtn = (Button) findViewById(R.id.next_step_btn);
        waiterPhoneTipsLayout = (LinearLayout) findViewById(R.id.waiter_phone_tips_layout);
        waiterPhoneTv = (TextView) findViewById(R.id.waiter_phone);
    }

    @Override
    protected void initEvent() {

        inputPhoneTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so the button follows the field even when the text is
                // pasted or cleared.
                updateNextButtonState();
            }
        });

        // Both views share one listener, which tells them apart by view id.
        nextStepBtn.setOnClickListener(clickListener);
        waiterPhoneTv.setOnClickListener(clickListener);
    }

    /**
     * The listener is built with 2000, and avertRepeatOnClick receives the clicks it lets through,
     * so a quick double tap does not send two code requests.
     */
    private RepeatClickListener clickListener = new RepeatClickListener(2000) {
        @Override
        public void avertRepeatOnClick(View v) {
            int id = v.getId();

            if (id == R.id.next_step_btn) {

                String phoneStr = inputPhoneTv.getText().toString();
                // Checks run in order: format, then network, then the same-number rule; only the
                // first failed check shows a tip.
                if (ScoreFormatter.isValidPhoneNumber(phoneStr)) {
                    boolean isOnline = NetworkUtils.isOnline();
                    if (isOnline) {
                        // Fetches the logged-in user's number to compare with the input; the
                        // comparison only matters in change mode (bindMode 4).
                        String loginUserPhone = SerializableCache
                                .getInstance().getLoginUserPhone(true);
                        // 更换手机号不能与原手机号相同
                        if (phoneStr.equals(loginUserPhone)
                                && bindMode == 4) {
                            showErrorTip(errTipsTv, "更换的手机号不能与已绑定的手机号相同!");
                        } else {
                            try {
                                sendVerifyCode(phoneStr, bindMode);
                            } catch (NullPointerException e) {
                            }
                        }
                    } else {
                        showErrorTip(errTipsTv,
                                getString(R.string.connect_disable));
                    }
                } else {
                    showErrorTip(errTipsTv, "请输入正确的手机号!");
                }
            }

            // Dials the service hotline from R.string.service_phone; that link is only made
            // visible in verify-bound mode ("1").
            if (id == R.id.waiter_phone) {
                MeNavigator.dialPhone(0, BindPhoneActivity.this, getString(
                        R.string.service_phone));
            }
        }
    };

    /**
     * Handles the tip-hide message posted by showErrorTip and the error codes posted from the
     * request callback.
     */
    private Handler errorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // For example a failure with code 60001 posts what=60001, which shows "手机已绑定其他账号" as a
            // toast.
            switch (msg.what) {
                case stepNextWhat:
                    errTipsTv.setVisibility(View.INVISIBLE);
                    break;
                case phoneBoundErrorCode:
                    showToastError("手机已绑定其他账号");
                    break;
                case phoneRegisteredErrorCode:
                    showToastError("该手机号已注册，请直接登录");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void init() {
        setValideSource(true);
        setGoBackListener(new GoBackListener() {
            @Override
            public void goBack() {

                // bindMode 1 is bind mode: leaving it sends the user to login and runs the logout
                // on another thread.
                if (bindMode == 1) {
                    MeNavigator.goToLogin(BindPhoneActivity.this);
                    executeOtherThread(new Runnable() {
                        @Override
                        public void run() {
                            LogoutHelper.logout(BindPhoneActivity.this);
                        }
                    }, 10);
                }

                // Separate from bindMode, so a type-1 launch logs out whatever the mode.
                if (intentFlagType == 1) {
                    LogoutHelper.logout(BindPhoneActivity.this);
                }

                // Always finishes, so the back button in the title closes the screen in every
                // mode.
                finish();
            }
        });
    }

    @Override
    protected void loadData() {
        Intent intent = getIntent();
        intentFlagStr = intent.getStringExtra("INTENT_FLAG_STR");
        intentFlagId = intent.getStringExtra("INTENT_FLAG_ID");
        intentFlagType = intent.getIntExtra("INTENT_FLAG_TYPE", 0);

        // The four flag checks are separate ifs on one string, so at most one matches; an unknown
        // or missing flag leaves bindMode at 0 and keeps the layout's default title and hint.
        if ("1".equals(intentFlagId)) {
            setTitleText("验证手机号");
            waiterPhoneTipsLayout.setVisibility(View.VISIBLE);
            hintTv.setText("请输入已绑定的手机号");
            bindMode = 3;
        }

        if ("2".equals(intentFlagId)) {
            setTitleText("绑定手机号");
            if (getUserInfoBase() != null) {
                realName = getUserInfoBase().getRealName();
            }

            // Fills the user's name into the hint pattern; with no user info, realName is passed
            // as null.
            String hint = String.format(hintUserPhoneNumber, realName);
            hintTv.setText(hint);
            bindMode = 1;
        }
        if ("3".equals(intentFlagId)) {
            setTitleText("验证手机号");
            hintTv.setText(R.string.tips_bind_phone);
            bindMode = 2;
        }
        if ("4".equals(intentFlagId)) {
            setTitleText("更换手机号");
            hintTv.setText(hintPhoneNumber);
            bindMode = 4;
        }
    }

    @Override
    public void onBackPressed() {
        // Matches bind mode ("2" sets bindMode 1), keeping the hardware back key in step with the
        // title back button; the other modes use the default back handling.
        if ("2".equals(intentFlagId)) {
            MeNavigator.goToLogin(this);
            executeOtherThread(new Runnable() {
                @Override
                public void run() {
                    LogoutHelper.logout(BindPhoneActivity.this);
                }
            }, 10);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 发送需要绑定的手机号
     * 
     * @param phoneNumber 手机号
     * @param type 当前操作类型
     */
    private void sendVerifyCode(final String phoneNumber, int type) {
        // 给服务器发送验证码，更换手机号时按类型1发送
        int reginsterType = type;
        // Change mode asks the server for type 1 codes; for example bindMode 4 sends "1", while
        // bindMode 2 sends "2".
        if (type == 4) {
            reginsterType = 1;
        }
        if (!phoneNumber.isEmpty()) {

            // Hides the keyboard before the progress dialog is shown over the form.
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(inputPhoneTv.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            showCricleProgress(null);
            // The user id comes from shared preferences with default 0 and is sent as text, for
            // example 0 becomes "0"; all values go as strings.
            MeDao.getInstance().getSmsVerityCode(
                    CWSys.getSharedLong("SHARE_PRE_CURR_LOGIN_USER", 0)
                    + "", EApplication.loadState + "", phoneNumber,
                    reginsterType + "", new RequestCallback() {

                        @Override
                        public void failed(int nErrorCode, Object data) {
                            hideCricleProgress();
                            Log.d("nextstep", "#######data.toString()#########"
                                    + data.toString());
                            Log.d("nextstep", "#######errorCode#########"
                                    + nErrorCode);
                            if (nErrorCode == phoneBoundErrorCode) {
                                errorHandler.sendEmptyMessage(phoneBoundErrorCode);
                            } else if (nErrorCode == accountErrorCode) {
                                errorHandler.sendEmptyMessage(accountErrorCode);
                            }  else if (nErrorCode == phoneRegisteredErrorCode) {
                                errorHandler.sendEmptyMessage(phoneRegisteredErrorCode);
                            } else if (nErrorCode == verifyErrorCode) {
                                errorHandler.sendEmptyMessage(verifyErrorCode);
                            } else {
                                showErrorTip(errTipsTv, String.valueOf(data));
                            }
                        }

                        @Override
                        public void failed(Object data) {
                            hideCricleProgress();
                            if (data instanceof NoConnectionError) {
                                showErrorTip(errTipsTv, getString(R.string.connect_disable));
                            } else if (data instanceof TimeoutError) {
                                showErrorTip(errTipsTv, getString(R.string.connect_timeout));
                            }
                        }

                        @Override
                        public void success(Object data) {
                            hideCricleProgress();
                            // The server answer is read as a Boolean; true opens the detail screen
                            // with the original type, not the mapped code type.
                            if ((boolean) data) {
                                // 成功跳到下一个页面
                                MeNavigator.goToBindPhoneDetail(
                                        R.string.go_back,
                                        BindPhoneActivity.this, phoneNumber, type);
                                // Only change mode closes this screen on success; in the other
                                // modes it stays under the detail screen.
                                if (type == 4) {
                                    finish();
                                }
                            } else {
                                showErrorTip(errTipsTv, getString(R.string.unknown_error));
                            }
                        }

                    });
        }
    }

    /**
     * 根据输入内容更改下一步按钮状态
     */
    private void updateNextButtonState() {
        // Only empty text disables the button; format checks wait for the click.
        if (TextUtils.isEmpty(inputPhoneTv.getText().toString())) {
            nextStepBtn.setEnabled(false);
        } else {
            nextStepBtn.setEnabled(true);
        }
    }

    /**
     * 展示错误提示信息
     */
    private void showErrorTip(View view, String psString) {
        // Always writes to errTipsTv; the view argument is not read.
        errTipsTv.setText(psString);
        errTipsTv.setVisibility(View.VISIBLE);
        // The tip hides 3000 ms after it is shown; an earlier pending hide is dropped first.
        errorHandler.removeMessages(stepNextWhat);
        errorHandler.sendEmptyMessageDelayed(stepNextWhat, 3000);
    }
}
