/*
 * Shows the phone number the caller passed in and a button that starts the bind-phone flow in its
 * "4" mode. The number is only displayed here; this screen does not check or change it.
 */
package com.caldario.epaper.modules.me.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.me.navigation.MeNavigator;
import com.caldario.mobilelib.listener.RepeatClickListener;
import com.caldario.mobilelib.ui.BaseActivity;

/**
 * 我的手机号：显示设置页传来的已绑定手机号（INTENT_FLAG_STR），"更换手机号"进入绑定流程的更换模式（"4"）。
 */
public class ModifyMyPhoneActivity extends BaseActivity {

    private TextView phoneText;
    private Button changeButton;

    @Override
    protected int setView() {
        return R.layout.activity_modify_my_phone;
    }

    @Override
    protected void findViews() {
        phoneText = (TextView) findViewById(R.id.modify_my_phone_tv);
        changeButton = (Button) findViewById(R.id.modify_my_phone_btn);
    }

    @Override
    protected void initEvent() {
        changeButton.setOnClickListener(new RepeatClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                // An empty number is passed to the bind flow. This screen then closes, so going
                // back from bind-phone skips it.
                MeNavigator.goToBindPhone(R.string.go_back, ModifyMyPhoneActivity.this, "", "4");
                finish();
            }
        });
    }

    @Override
    protected void init() {
        setTitleText(R.string.modify_my_phone);
    }

    @Override
    protected void loadData() {
        String phone = getIntent().getStringExtra("INTENT_FLAG_STR");
        // A missing or empty extra shows the unbound text. Otherwise the number is placed into the
        // modify_my_phone_current string.
        phoneText.setText(TextUtils.isEmpty(phone) ? getString(R.string.modify_my_phone_unbound)
                : getString(R.string.modify_my_phone_current, phone));
    }
}
