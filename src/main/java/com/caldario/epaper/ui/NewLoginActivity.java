/*
 * Runs the login screen as the view side of a LoginPresenter. It collects the account and
 * password, hands them to the presenter in submitLogin, and reacts to the presenter's callbacks
 * for field errors, loading state, failure and success. Previously used accounts are read from
 * SerializableCache under SHARE_KEY_USER_ACCOUNT_LIST into a drop-down popup, and deleting one
 * rewrites that cache entry. The INTENT_FLAG_TYPE launch extra chooses between auto-login,
 * prefilling or loading saved accounts, and the same stored mode later decides where a successful
 * login leads. Because any edit to the account field clears the password, every place that fills
 * both fields sets the account first.
 */
package com.caldario.epaper.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.bean.RegistUser;
import com.caldario.epaper.bean.UserAccountInfo;
import com.caldario.epaper.modules.login.AccountListAdapter;
import com.caldario.epaper.modules.login.AccountSelectListener;
import com.caldario.epaper.modules.login.LoginPresenterImpl;
import com.caldario.epaper.modules.login.contract.LoginPresenter;
import com.caldario.epaper.modules.login.contract.LoginView;
import com.caldario.epaper.modules.me.navigation.MeNavigator;
import com.caldario.epaper.util.ActivityNavigator;
import com.caldario.epaper.util.SerializableCache;
import com.caldario.mobilelib.listener.RepeatClickListener;
import com.caldario.mobilelib.listener.RequestCallback;
import com.caldario.mobilelib.ui.BaseActivity;
import com.caldario.mobilelib.widget.AlertDialogBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewLoginActivity extends BaseActivity implements LoginView {
    public static int defaultLoginType = 1;
    private LoginPresenter loginPresenter;
    private ViewGroup container;
    private LinearLayout loginInputLayout;
    private EditText accountInput;
    private EditText passwordInput;
    private ImageView moreButton;
    private Button loginButton;
    private TextView registerButton;
    private TextView forgotButton;
    private TextView serviceNumberView;
    private PopupWindow accountPopup;
    private AccountListAdapter accountAdapter;
    private String currentUserId;

    /**
     * One listener serves the drop-down arrow, login, register and forgot-password views,
     * dispatching on view id; the last two open phone binding with "3" and "1" respectively.
     */
    private RepeatClickListener clickListener = new RepeatClickListener() {
        @Override
        public void avertRepeatOnClick(View view) {
            int id = view.getId();
            if (id == R.id.login_more) {
                Log.i("lqi", "-----------showAccountPop---");
                openAccountDropDown();
            } else if (id == R.id.loginLogin) {
                submitLogin();
            } else if (id == R.id.login_register) {
                MeNavigator.goToBindPhone(R.string.go_back, NewLoginActivity.this, "", "3");
            } else if (id == R.id.forgit_passwrd) {
                MeNavigator.goToBindPhone(R.string.go_back, NewLoginActivity.this, "", "1");
            }
        }
    };

    @Override
    protected int setView() {
        return R.layout.activity_login_layout;
    }

    @Override
    protected void findViews() {
        // init passes container and loginButton to keepViewAboveKeyboard, so findViews must have
        // run before init.
        container = (ViewGroup) findViewById(R.id.container);
        loginInputLayout = (LinearLayout) findViewById(R.id.ll_login_input);
        accountInput = (EditText) findViewById(R.id.loginAccount);
        passwordInput = (EditText) findViewById(R.id.edt_loginPassword);
        moreButton = (ImageView) findViewById(R.id.login_more);
        loginButton = (Button) findViewById(R.id.loginLogin);
        registerButton = (TextView) findViewById(R.id.login_register);
        forgotButton = (TextView) findViewById(R.id.forgit_passwrd);
        serviceNumberView = (TextView) findViewById(R.id.tv_service_num);
    }

    @Override
    protected void initEvent() {
        // A NullPointerException from any missing view is caught here, which leaves every listener
        // after that point unattached.
        try {
            container.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false hides the keyboard without consuming the touch, so child
                    // views still receive it.
                    hideSoftInput(v);
                    return false;
                }
            });
            accountInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    onAccountTextChanged(s);
                }
            });
            passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    switch (actionId) {
                        case EditorInfo.IME_ACTION_DONE:
                            submitLogin();
                            break;
                        default:
                            break;
                    }
                    // Returning false after the Done action lets the default editor handling
                    // continue once the login has been submitted.
                    return false;
                }
            });
            passwordInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The button turns gray when either field is empty; account edits reach this
                    // watcher too, because they clear the password and that setText fires it.
                    String pwd = s.toString();
                    //  判断控件底色
                    if (TextUtils.isEmpty(pwd) || TextUtils.isEmpty(accountInput.getText().toString())) {
                        loginButton.setBackgroundResource(R.drawable.btn_login_gray);
                    } else {
                        loginButton.setBackgroundResource(R.drawable.btn_login_green_selector);
                    }
                }
            });
            moreButton.setOnClickListener(clickListener);
            loginButton.setOnClickListener(clickListener);
            registerButton.setOnClickListener(clickListener);
            forgotButton.setOnClickListener(clickListener);
        } catch (NullPointerException ex) {

        }
    }

    @Override
    protected void init() {
        hideTitleBar();
        setValideSource(false);
        keepViewAboveKeyboard(container, loginButton);
        // The presenter is created here with the application and this view; submitLogin calls it,
        // so init must run before any login is submitted.
        loginPresenter = new LoginPresenterImpl(((EApplication) getApplication()), this);
    }

    @Override
    protected void loadData() {
        String servicePhone = getString(R.string.service_phone);
        serviceNumberView.setText("客服电话: " + servicePhone);
        Intent intent = getIntent();
        if (intent != null) {
            String account = intent.getStringExtra("INTENT_FLAG_STR");
            String psw = intent.getStringExtra("INTENT_FLAG_PSW");
            // Mode 1 auto-submits the supplied account and password, mode 2 only fills them in,
            // and any other value, including the default 0, loads the saved account list; modes 1
            // and 2 do nothing if either extra is empty.
            loginMode = intent.getIntExtra("INTENT_FLAG_TYPE", 0);
            int mode = loginMode;
            if (mode != 1 && mode != 2) {
                SerializableCache.getInstance().loadSerializable("SHARE_KEY_USER_ACCOUNT_LIST", new RequestCallback() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void success(Object result) {
                        try {
                            List<UserAccountInfo> list = (ArrayList<UserAccountInfo>) result;
                            // A non-empty list builds or refreshes the popup and prefills its
                            // first entry; an empty or null list drops the popup, so the arrow
                            // then opens nothing.
                            if (list != null && list.size() > 0) {
                                showAccountPopup(list);
                                fillAccountFields(list.get(0));
                            } else {
                                accountPopup = null;
                                fillAccountFields(null);
                            }
                        } catch (ClassCastException ex) {
                            // A cached value that is not an ArrayList ends here with nothing
                            // filled in.
                            ex.getStackTrace();
                        }
                    }

                    @Override
                    public void failed(Object result) {
                    }

                    @Override
                    public void failed(int key, Object result) {
                    }
                }, false);
            } else {
                if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(psw)) {
                    switch (mode) {
                        case 1:
                            accountInput.setText(account);
                            passwordInput.setText(psw);
                            submitLogin();
                            break;
                        case 2:
                            accountInput.setText(account);
                            passwordInput.setText(psw);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    private void fillAccountFields(UserAccountInfo accountInfo) {
        if (accountInfo != null) {
            // Phone-login accounts show the phone number, others the numeric user id; a null entry
            // leaves both fields as they are.
            if (accountInfo.getPhonelogin()) {
                accountInput.setText(accountInfo.getPhoneNumber());
            } else {
                accountInput.setText(String.valueOf(accountInfo.getUserId()));
            }
            // The password is set after the account because setting the account text clears the
            // password field.
            passwordInput.setText(accountInfo.getUserPwd());
        }
    }

    private void showAccountPopup(List<UserAccountInfo> list) {
        // The popup and adapter are built once; later calls only replace the adapter's contents
        // with the new list.
        if (accountPopup == null) {
            ListView listView = (ListView) View.inflate(NewLoginActivity.this, R.layout.login_account_pop, null);
            accountAdapter = new AccountListAdapter(NewLoginActivity.this, list);
            accountAdapter.setDeleteListener(new AccountSelectListener() {
                @SuppressWarnings("unchecked")
                @Override
                public void onAccountDeleted(List<UserAccountInfo> list, int position) {
                    // Deleting closes the popup, removes the entry at that position from the list
                    // the adapter passed in, redraws, and saves that list back under the same
                    // cache key so the removal lasts across launches.
                    accountPopup.dismiss();
                    if (list != null) {
                        list.remove(position);
                        accountAdapter.notifyDataSetChanged();
                        SerializableCache.getInstance().saveSerializable("SHARE_KEY_USER_ACCOUNT_LIST", (Serializable) list, false);
                    }
                }
            });
            listView.setAdapter(accountAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    UserAccountInfo accountInfo = (UserAccountInfo) parent.getItemAtPosition(position);
                    if (accountInfo != null) {
                        if (accountInfo.getPhonelogin()) {
                            accountInput.setText(accountInfo.getPhoneNumber());
                        } else {
                            accountInput.setText(String.valueOf(accountInfo.getUserId()));
                        }
                    }

                    accountPopup.dismiss();
                    // 填充密码
                    passwordInput.requestFocus();
                    // As in fillAccountFields, the password goes in after the account text,
                    // because changing the account has just cleared it.
                    passwordInput.setText(accountInfo.getUserPwd());
                }
            });
            accountPopup = new PopupWindow(listView);
            // A non-null background together with outside touch lets a tap outside the popup
            // dismiss it, and focusable lets the popup take input focus while shown.
            accountPopup.setBackgroundDrawable(new BitmapDrawable());
            accountPopup.setOutsideTouchable(true);
            accountPopup.setFocusable(true);
            accountPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // However the popup closes, the arrow icon returns from the login_more_up
                    // image set in openAccountDropDown.
                    moreButton.setImageResource(R.drawable.login_more);
                }
            });
        } else {
            accountAdapter.clearAccounts();
            accountAdapter.addAccounts(list);
        }
    }

    /**
     * 软键盘弹出时滚动容器，使目标视图保持可见
     */
    private void keepViewAboveKeyboard(final View container, final View activeView) {
        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // On every layout pass the visible frame is compared with the root view height; a
                // gap of more than 100 pixels is treated as an open keyboard.
                Rect rect = new Rect();
                container.getWindowVisibleDisplayFrame(rect);
                int screenHeight = container.getRootView().getHeight();
                int keyboardHeight = screenHeight - rect.bottom;
                int threshold = 100;
                if (keyboardHeight > threshold) {
                    int[] location = new int[2];
                    activeView.getLocationInWindow(location);
                    // Scrolls by how far the target's bottom lies below the visible frame: a root
                    // height of 1920 and a frame bottom of 1100 give an 820 keyboard, and a button
                    // ending at 1250 scrolls the container by 150; a closed keyboard resets the
                    // scroll to 0.
                    int thresScroll = location[1] + activeView.getHeight() - rect.bottom;
                    container.scrollTo(0, thresScroll);
                } else {
                    container.scrollTo(0, 0);
                }
            }
        });
    }

    @Override
    public boolean isValidAccount(String account) {
        // 允许 3-20 位字母、2-5 个汉字，或 5-16 位非 0 开头的数字
        String regex = "^[A-Za-z]{3,20}$|^[\\u4e00-\\u9fa5]{2,5}$|^[1-9][0-9]{4,15}$";
        // Each alternative is anchored at both ends, so find succeeds only on a whole trimmed
        // match: "abc" and "12345" pass, while "ab", "01234" and "abc1" fail.
        Pattern pt = Pattern.compile(regex);
        Matcher mt = pt.matcher(account.trim());
        return mt.find();
    }

    @Override
    public boolean onAccountError(String error) {
        // An empty message changes nothing; otherwise the error is shown and focus moves to the
        // account field, and true is returned either way.
        if (!TextUtils.isEmpty(error)) {
            showToastError(error);
            accountInput.requestFocus();
        }
        return true;
    }

    @Override
    public boolean onPasswordError(String error) {
        // Mirrors onAccountError, moving focus to the password field instead.
        if (!TextUtils.isEmpty(error)) {
            showToastError(error);
            passwordInput.requestFocus();
        }
        return true;
    }

    @Override
    public void showLoading(boolean show) {
        try {
            // The keyboard is hidden from whichever view has focus before the progress appears;
            // any exception while showing or hiding is caught and dropped.
            if (show) {
                View focus = getCurrentFocus();
                if (focus != null) {
                    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                showCricleProgress(null);
            } else {
                hideCricleProgress();
            }
        } catch (Exception ex) {
            ex.getStackTrace();
        }
    }

    @Override
    public void onLoginFailed(String error) {
        // The progress is hidden here directly before the error text is shown.
        hideCricleProgress();
        showToastError(error);
    }

    @Override
    public void onLoginSuccess() {
        currentUserId = SerializableCache.getInstance().getLoginUserPhone(true);
        // A logged-in user with no stored phone, null or empty, is sent to phone binding with "2";
        // otherwise mode 3 returns RESULT_OK to the caller and other modes open main, and the
        // login screen finishes in every case.
        if (currentUserId == null || currentUserId.equals("")) {
            MeNavigator.goToBindPhone(R.string.go_back,
                    NewLoginActivity.this, "", "2");
        } else {
            if (loginMode == 3) {
                setResult(RESULT_OK);
            } else {
                ActivityNavigator
                        .jumpToMain(0, NewLoginActivity.this);
            }
        }
        finish();
    }

    /**
     * 账号变化时清空密码
     */
    private void onAccountTextChanged(Editable s) {
        // Both branches clear the password, so any change to the account text, even one made by
        // code, empties the password field; the callers that fill both fields rely on setting the
        // account first.
        if (s.length() > 0 && accountInput.hasFocus()) {
            passwordInput.setText("");
        } else {
            passwordInput.setText("");
        }
    }

    /**
     * Set from INTENT_FLAG_TYPE in loadData and read again in onLoginSuccess; it stays 0 when the
     * extra is absent.
     */
    int loginMode = 0;

    private void openAccountDropDown() {
        int maxNum = 4;
        if (accountPopup != null) {
            accountPopup.showAsDropDown(loginInputLayout);
            // The height is the row count, capped at four, times the account field's height: two
            // saved accounts with a 120-pixel field give a 240-pixel popup. Nothing happens when
            // no popup was built.
            int count = accountAdapter.getCount();
            if ((count <= maxNum)) {
                maxNum = count;
            }
            accountPopup.update(accountInput.getWidth(), maxNum * accountInput.getHeight());
            moreButton.setImageResource(R.drawable.login_more_up);
        }
    }

    private void submitLogin() {
        try {
            String account = accountInput.getText().toString();
            String pwd = passwordInput.getText().toString();
            // The raw, untrimmed texts go to the presenter; any exception while reading the fields
            // or submitting is caught and dropped.
            loginPresenter.login(account, pwd);
        } catch (Exception ex) {
            ex.getStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    // Request 49 with RESULT_OK and data carries a registered user object and its
                    // password. Both are filled in, account first, and a dialog offers to log in
                    // with them straight away.
                    case 49:
                        if (data != null) {
                            RegistUser reg = (RegistUser) data.getSerializableExtra("INTENT_FLAG_OBJ");
                            accountInput.setText(String.valueOf(reg.getUserId()));
                            String pwd = data.getStringExtra("INTENT_FLAG_STR");
                            passwordInput.setText(pwd);
                            AlertDialogBuilder builder = new AlertDialogBuilder(NewLoginActivity.this, false, false);
                            builder.setTitle("注册成功");
                            builder.setMessage(getString(R.string.congratulations, reg.getUserId() + ""));
                            builder.setPositiveButton(getString(R.string.login), new DialogInterface
                                    .OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    submitLogin();
                                }
                            }, true, getResources().getDrawable(R.drawable.dialog_floor_selector));
                            builder.show();
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }
}
