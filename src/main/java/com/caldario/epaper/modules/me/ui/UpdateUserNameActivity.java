/*
 * Edits the signed-in user's real name. loadData fills the field from the cached user, and the
 * title bar's right button runs save(), which checks the input locally, sends one update request
 * and handles its reply. Only a reply whose ret and errorcode are both 0 writes the name into the
 * cached user object, persists it through SerializableCache and closes the screen with RESULT_OK.
 * Every other reply or failure keeps the screen open with a toast, so the user can retry.
 */
package com.caldario.epaper.modules.me.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;
import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.me.dao.MeAction;
import com.caldario.epaper.util.ApiRequest;
import com.caldario.mobilelib.utils.AppContextInitializer;
import com.caldario.epaper.util.SerializableCache;
import com.caldario.libs.utils.NetworkUtils;
import com.caldario.libs.utils.volley.BaseRequest.ResponseCallback;
import com.caldario.mobilelib.bean.UserInfoBase;
import com.caldario.mobilelib.listener.RepeatClickListener;
import com.caldario.mobilelib.ui.BaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改姓名：ACTION_POST_UPDATE_USER_INFO{realName}，成功后更新并保存本地用户信息，
 * 以 isNeedUpdateUserName=true 返回。
 */
public class UpdateUserNameActivity extends BaseActivity {

    private EditText nameEdit;

    @Override
    protected int setView() {
        return R.layout.activity_update_user_name;
    }

    @Override
    protected void findViews() {
        nameEdit = (EditText) findViewById(R.id.update_user_name_et);
    }

    @Override
    protected void initEvent() {
        // The save action lives in the title bar supplied by BaseActivity rather than in this
        // layout.
        setRightBtnListener(new RepeatClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                save();
            }
        });
    }

    @Override
    protected void init() {
        setTitleText(R.string.update_user_name);
        setRightBtnText(getString(R.string.update_user_name_save));
    }

    @Override
    protected void loadData() {
        UserInfoBase user = getUserInfoBase();
        if (user != null && user.getRealName() != null) {
            nameEdit.setText(user.getRealName());
            // Puts the cursor after the prefilled name so typing continues at its end.
            nameEdit.setSelection(nameEdit.getText().length());
        }
    }

    private void save() {
        // Trimming means a name of only spaces counts as empty, and surrounding spaces are never
        // sent.
        final String name = nameEdit.getText().toString().trim();
        // The 20-character limit applies after trimming; a 21-character name is rejected here
        // before any network call.
        if (TextUtils.isEmpty(name) || name.length() > 20) {
            showToastError(R.string.update_user_name_invalid);
            return;
        }
        final UserInfoBase user = getUserInfoBase();
        // An unchanged name just closes the screen without setResult, so the caller receives
        // RESULT_CANCELED and no request is made.
        if (user != null && name.equals(user.getRealName())) {
            finish();
            return;
        }
        // Checked after validation, so input errors are reported even when offline.
        if (!NetworkUtils.isOnline()) {
            showToastError(R.string.connect_disable);
            return;
        }
        // Each of the three callback paths below hides this progress bar again.
        showMiddleProgressBar(getTitleText());
        Map<String, String> params = new HashMap<String, String>();
        // The request names MeAction and its update-user-info action; realName is the only user
        // field sent.
        params.put("REQUEST_MODULES", MeAction.class.getName());
        params.put("REQUEST_ACTION", MeAction.ACTION_POST_UPDATE_USER_INFO);
        params.put("realName", name);
        ApiRequest request = new ApiRequest(params, new ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideMiddleProgressBar();
                showToastError(R.string.request_failed);
            }
        }, new ResponseCallback() {
            @Override
            public void error(int code, String message) {
                hideMiddleProgressBar();
                // Prefers the server's message and falls back to the generic text when it is
                // empty.
                showToastError(TextUtils.isEmpty(message) ? getString(R.string.request_failed) : message);
            }

            @Override
            public void success(Object object, int ret, int errorcode, String errormessage) {
                hideMiddleProgressBar();
                // Both ret and errorcode must be 0 to count as saved; otherwise the server's
                // errormessage is shown and nothing is cached.
                if (ret == 0 && errorcode == 0) {
                    // With no cached user, nothing is written locally, but the screen still
                    // reports success to its caller.
                    if (user != null) {
                        user.setRealName(name);
                        SerializableCache.getInstance().saveSerializable("SHARE_KEY_USER_INFO_BASE", user, false);
                    }
                    Intent data = new Intent();
                    // Tells the caller that the displayed name should be refreshed.
                    data.putExtra("isNeedUpdateUserName", true);
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    showToastError(TextUtils.isEmpty(errormessage) ? getString(R.string.request_failed) : errormessage);
                }
            }
        });
        request.setResponseDataType(2);
        // Queued on the shared request queue; save() returns at once and the callbacks above run
        // when the reply arrives.
        AppContextInitializer.getInstance().addRequest(request);
    }
}
