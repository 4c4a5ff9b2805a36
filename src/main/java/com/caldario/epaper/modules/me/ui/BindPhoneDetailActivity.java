/*
 * Runs the SMS verification step for a phone number: the number and an action type (1 to 4) arrive
 * as intent extras, the user requests a code and types it, and the server check decides what
 * happens next. requestVerityCode and validateVerityCode call MeDao. After a matched code, action
 * types 1 and 4 go on to bindPhone, and 2 and 3 hand off to other screens. Feedback goes through
 * showError, while the one handler queues the resend countdown, the three-second error timeout,
 * the server error codes and the delayed finish after binding.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.me.bean.BindPhoneInfo;
import com.caldario.epaper.modules.me.dao.MeDao;
import com.caldario.epaper.modules.me.navigation.MeNavigator;
import com.caldario.epaper.modules.me.navigation.ScoreFormatter;
import com.caldario.epaper.util.ActivityNavigator;
import com.caldario.epaper.util.SerializableCache;
import com.caldario.libs.utils.CWSys;
import com.caldario.libs.utils.NetworkUtils;
import com.caldario.mobilelib.listener.GoBackListener;
import com.caldario.mobilelib.listener.RepeatClickListener;
import com.caldario.mobilelib.listener.RequestCallback;
import com.caldario.mobilelib.ui.BaseActivity;

/**
 * 更换手机号类
 */
public class BindPhoneDetailActivity extends BaseActivity {
    private ViewGroup verityContainer;
    private ViewGroup verityLinearContainer;
    /**
     * Target number from the INTENT_FLAG_STR extra; it is sent with every code request, validation
     * and bind call.
     */
    private String phoneNumber;
    /**
     * Action type from INTENT_FLAG_ID, 0 when absent. With 0 the send button requests nothing, 1
     * and 4 lead to bindPhone after a matched code, 2 and 3 navigate elsewhere, and 4 is sent to
     * the server as SMS type 1.
     */
    private int actionType;
    private TextView sendTipsText;
    private TextView errorTipsText;
    private EditText verityCodeInput;
    private Button sendSmsButton;
    private Button nextStepButton;
    /**
     * The larger values match server result codes passed to failed(int, Object), so one constant
     * is both compared with the code and posted as the Handler message id; the values 1 to 4 are
     * local message ids only.
     */
    private final int MSG_PHONE_BOUND = 60001;
    private final int MSG_SAME_PHONE = 8001;
    private final int MSG_PHONE_REGISTERED = 60003;
    private final int MSG_PHONE_NOT_BOUND = 60002;
    private final int MSG_CODE_WRONG = 61001;
    private final int MSG_COUNTDOWN = 1;
    private final int MSG_FINISH_OK = 3;
    private final int MSG_FINISH_CHANGED = 4;
    private final int MSG_HIDE_ERROR = 2;
    private final int CODE_PHONE_BOUND = MSG_PHONE_BOUND;
    private final int MSG_CODE_INVALID = 80002;
    /**
     * 倒计时秒数
     */
    private int countdownSeconds = 60;

    /**
     * Built without a Looper argument, so messages run on the thread that constructs the activity,
     * where the views live; onDestroy clears its queue.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Posted one second after a successful bind with action type 1: it hides the
                // success text, moves on through jumpAfterBindPhone, then closes this screen.
                case MSG_FINISH_OK:
                    errorTipsText.setVisibility(View.INVISIBLE);
                    ActivityNavigator.jumpAfterBindPhone(0, BindPhoneDetailActivity.this);
                    finish();
                    break;
                // Action type 4 path: closes the screen once the success text has had its second
                // on screen.
                case MSG_FINISH_CHANGED:
                    errorTipsText.setVisibility(View.INVISIBLE);
                    finish();
                    break;
                case MSG_PHONE_BOUND:
                    showError(errorTipsText, "该手机号已绑定其他账号！");
                    break;
                case MSG_SAME_PHONE:
                    showError(errorTipsText, "更换的手机号不能与已绑定的手机号相同!");
                    break;
                case MSG_PHONE_REGISTERED:
                    showError(errorTipsText, "该手机号已注册，请直接登录!");
                    break;
                case MSG_PHONE_NOT_BOUND:
                    showError(errorTipsText, "该手机号没有绑定账号!");
                    break;
                case MSG_CODE_WRONG:
                    showError(errorTipsText, "验证码不正确，请重新输入!");
                    break;
                case MSG_COUNTDOWN:
                    tickCountdown();
                    break;
                case MSG_HIDE_ERROR:
                    errorTipsText.setVisibility(View.INVISIBLE);
                    break;
                // Server code 80002 from validation gets the same wording as 61001.
                case MSG_CODE_INVALID:
                    showError(errorTipsText, "验证码不正确，请重新输入!");
                    break;

                default:
                    break;
            }
        }

    };

    @Override
    protected int setView() {
        return R.layout.activity_bindphone_verity;
    }

    @Override
    protected void findViews() {
        verityContainer = (ViewGroup) findViewById(R.id.bind_phone_verity_container);
        verityLinearContainer = (ViewGroup) findViewById(R.id.bind_phone_verity_linearcontainer);

        sendTipsText = (TextView) findViewById(R.id.send_message_tips_and_phonenumber);
        errorTipsText = (TextView) findViewById(R.id.err_tips_tv);
        verityCodeInput = (EditText) findViewById(R.id.input_veritycode_tv);
        sendSmsButton = (Button) findViewById(R.id.btn_send_sms);
        nextStepButton = (Button) findViewById(R.id.next_step_btn_vtcode);
    }

    @Override
    protected void initEvent() {

        verityCodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                refreshNextButton();
            }
        });
        verityCodeInput.setOnClickListener(clickListener);
        sendSmsButton.setOnClickListener(clickListener);
        nextStepButton.setOnClickListener(clickListener);
    }

    /**
     * Enables the next step while the field holds any text; whitespace counts here, but the click
     * handler trims before validating.
     */
    private void refreshNextButton() {
        if (TextUtils.isEmpty(verityCodeInput.getText().toString())) {
            nextStepButton.setEnabled(false);
        } else {
            nextStepButton.setEnabled(true);
        }
    }

    /**
     * 点击事件
     */
    private RepeatClickListener clickListener = new RepeatClickListener() {

        @Override
        public void avertRepeatOnClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.btn_send_sms) {
                // 发送验证码
                if (!TextUtils.isEmpty(phoneNumber) && actionType != 0) {
                    if (NetworkUtils.isOnline()) {
                        requestVerityCode(phoneNumber, actionType);
                    } else {
                        showError(errorTipsText, getString(R.string.connect_disable));
                    }

                }
            }
            if (viewId == R.id.next_step_btn_vtcode) {
                // 进行网络请求验证码
                String codeStr = verityCodeInput.getText().toString().trim();
                if (NetworkUtils.isOnline()) {
                    // The format check runs locally before any network call, so a malformed code
                    // shows the error without contacting the server; an empty phone number skips
                    // validation without a message.
                    if (ScoreFormatter.isValidVerifyCode(codeStr)) {
                        if (!TextUtils.isEmpty(phoneNumber)) {
                            validateVerityCode(codeStr, phoneNumber);
                        }
                    } else {
                        showError(errorTipsText, "验证码不正确，请重新输入!");
                    }
                } else {
                    showError(errorTipsText, getString(R.string.connect_disable));
                }

            }
        }
    };

    @Override
    protected void init() {
        setValideSource(true);
        setTitleText("验证码");

        setGoBackListener(new GoBackListener() {
            @Override
            public void goBack() {

                finish();
            }
        });

    }

    @Override
    protected void loadData() {
        Intent intent = getIntent();
        if (intent != null) {
            phoneNumber = intent.getStringExtra("INTENT_FLAG_STR");
            actionType = intent.getIntExtra("INTENT_FLAG_ID", 0);
            // Starts the countdown at once, so the send button stays disabled for the first 60
            // seconds after the screen opens.
            tickCountdown();
        }
        // Appends the number to the sent-to hint text.
        if (!phoneNumber.isEmpty()) {
            sendTipsText.setText(getResources().getString(R.string.send_message_tips) + phoneNumber);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending countdown ticks, error hides and delayed finishes so none of them runs
        // against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 验证验证码
     */
    private void validateVerityCode(final String codeStr, final String phoneNumber) {
        // The user id comes from the shared long SHARE_PRE_CURR_LOGIN_USER and becomes the string
        // 0 when nothing is stored; loadState is sent alongside as a string.
        MeDao.getInstance().ValidSmsVerityCode("" + CWSys.getSharedLong("SHARE_PRE_CURR_LOGIN_USER", 0L), "" + EApplication.loadState, phoneNumber, codeStr, new RequestCallback() {


            @Override
            public void success(Object result) {
                // The result is a boolean match flag; false leaves the screen unchanged with no
                // message.
                boolean isMatch = (boolean) result;
                if (isMatch) {
                    // Types 1 and 4 both bind with the same code and number; bindPhone then picks
                    // the success text and exit path by type.
                    switch (actionType) {
                        case 1:
                            bindPhone(codeStr, phoneNumber);
                            break;
                        case 2:
                            ActivityNavigator.jumpWithVerifyCode(R.string.login, BindPhoneDetailActivity.this, codeStr, phoneNumber);
                            break;
                        case 3:
                            MeNavigator.goToResetPassword(BindPhoneDetailActivity.this, R.string.go_back, phoneNumber, codeStr);
                            break;
                        case 4:
                            bindPhone(codeStr, phoneNumber);
                            break;
                    }
                }
            }

            @Override
            public void failed(int code, Object errMsg) {
                // Known codes go through the handler for fixed wording; any other code shows the
                // server's message text.
                if (code == MSG_PHONE_BOUND) {
                    handler.sendEmptyMessage(MSG_PHONE_BOUND);
                } else if (code == MSG_CODE_INVALID) {
                    handler.sendEmptyMessage(MSG_CODE_INVALID);
                } else {
                    showError(errorTipsText, String.valueOf(errMsg));
                }

            }

            @Override
            public void failed(Object errMsg) {
                // Transport failures are mapped to local strings by their Volley error class.
                if (errMsg instanceof NoConnectionError) {
                    showError(errorTipsText, getString(R.string.connect_disable));
                } else if (errMsg instanceof TimeoutError) {
                    showError(errorTipsText, getString(R.string.connect_timeout));
                } else {
                    showError(errorTipsText, getString(R.string.unknown_error));
                }
            }
        });

    }

    /**
     * 绑定手机号
     */
    private void bindPhone(final String codeStr, final String phoneNumberStr) {
        if (NetworkUtils.isOnline()) {
            MeDao.getInstance().BindPhone("" + CWSys.getSharedLong("SHARE_PRE_CURR_LOGIN_USER", 0L), "" + EApplication.loadState, phoneNumberStr, codeStr, new RequestCallback() {
                @Override
                public void success(Object result) {
                    BindPhoneInfo bindPhoneInfo = (BindPhoneInfo) result;
                    try {
                        // Stores the new mobile under a per-user key built from the login suffix,
                        // plus the whole BindPhoneInfo; a storage exception is swallowed, so the
                        // success message and exit still follow.
                        CWSys.setSharedString("SHARE_PRE_CURR_LOGIN_USER_PHONE" + SerializableCache.getInstance().getLoginUserSuffix(true), bindPhoneInfo.getMobile());
                        CWSys.setSerializableObject("SHARE_PRE_CURR_BIND_PHONE_INFO", bindPhoneInfo);
                    } catch (Exception e) {
                        e.getStackTrace();
                    }

                    // The success text stays visible for one second before the delayed message
                    // finishes; other action types show nothing and stay on screen.
                    if (actionType == 4) {
                        showError(errorTipsText, "更换手机号成功！");
                        handler.sendEmptyMessageDelayed(MSG_FINISH_CHANGED, 1000);
                    } else if (actionType == 1) {
                        showError(errorTipsText, "绑定手机号成功！");
                        handler.sendEmptyMessageDelayed(MSG_FINISH_OK, 1000);
                    }

                }

                @Override
                public void failed(int code, Object errMsg) {
                    showError(errorTipsText, String.valueOf(errMsg));
                }

                @Override
                public void failed(Object errMsg) {
                    if (errMsg instanceof NoConnectionError) {
                        showError(errorTipsText, getString(R.string.connect_disable));
                    } else if (errMsg instanceof TimeoutError) {
                        showError(errorTipsText, getString(R.string.connect_timeout));
                    } else {
                        showError(errorTipsText, getString(R.string.unknown_error));
                    }
                }
            });
        } else {
            // An offline bind attempt shows request_failed rather than connect_disable.
            showError(errorTipsText, getString(R.string.request_failed));
        }

    }

    /**
     * 请求验证码
     *
     * @param phoneNum
     * @param actionId
     */
    private void requestVerityCode(final String phoneNum, final int actionId) {

        // Action type 4 is sent as SMS type 1, so changing and binding request the same kind of
        // code; other types pass through unchanged, for example 3 stays 3.
        MeDao.getInstance().getSmsVerityCode("" + CWSys.getSharedLong("SHARE_PRE_CURR_LOGIN_USER", 0L), "" + EApplication.loadState, phoneNum, (actionId == 4 ? 1 : actionId) + "", new RequestCallback() {

            @Override
            public void success(Object result) {
                Log.d("retryscore", "############success###########");
            }

            @Override
            public void failed(int code, Object errMsg) {

                if (code == MSG_PHONE_BOUND) {
                    handler.sendEmptyMessage(MSG_PHONE_BOUND);
                } else if (code == MSG_SAME_PHONE) {
                    handler.sendEmptyMessage(MSG_SAME_PHONE);
                } else if (code == MSG_PHONE_REGISTERED) {
                    handler.sendEmptyMessage(MSG_PHONE_REGISTERED);
                } else if (code == MSG_PHONE_NOT_BOUND) {
                    handler.sendEmptyMessage(MSG_PHONE_NOT_BOUND);
                } else {
                    showError(errorTipsText, String.valueOf(errMsg));
                }
            }

            @Override
            public void failed(Object errMsg) {
                if (errMsg instanceof NoConnectionError) {
                    showError(errorTipsText, getString(R.string.connect_disable));
                } else if (errMsg instanceof TimeoutError) {
                    showError(errorTipsText, getString(R.string.connect_timeout));
                } else if (errMsg instanceof ServerError) {
                    showError(errorTipsText, getString(R.string.connect_server_error));

                } else {
                    showError(errorTipsText, getString(R.string.unknown_error));
                }
            }
        });
        // The countdown starts as soon as the request is issued, not on success, so a failed send
        // still locks the button for 60 seconds.
        handler.sendEmptyMessage(MSG_COUNTDOWN);
    }

    /**
     * 倒计时
     */
    private void tickCountdown() {
        // Example from 60: each tick shows the value, disables the button, schedules the next tick
        // one second later and decrements. After showing 1 the value is 0, so the next tick resets
        // it to 60 and re-enables the button with the resend text, about 60 seconds in all.
        if (countdownSeconds > 0) {
            sendSmsButton.setText(countdownSeconds + getResources().getString(R.string.send_message_tips_right));
            sendSmsButton.setEnabled(false);
            // Removing any queued tick first keeps a single chain running when a new tick is
            // posted while another is pending.
            handler.removeMessages(MSG_COUNTDOWN);
            handler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
            countdownSeconds--;
        } else {
            countdownSeconds = 60;
            sendSmsButton.setText(getResources().getString(R.string.resend_message_again));
            sendSmsButton.setEnabled(true);
        }
    }

    /**
     * Shows the text in errorTipsText and restarts the three-second hide timer, so a newer message
     * is not cut short by an earlier message's timeout.
     */
    private void showError(View v, String errString) {
        errorTipsText.setText(errString);
        errorTipsText.setVisibility(View.VISIBLE);
        handler.removeMessages(MSG_HIDE_ERROR);
        handler.sendEmptyMessageDelayed(MSG_HIDE_ERROR, 3000);
    }
}
