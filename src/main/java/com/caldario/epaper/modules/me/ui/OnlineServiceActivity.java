/*
 * Shows either a web page or the service phone number. loadData chooses by whether the intent
 * carried a non-empty INTENT_STRING_URL. init reads the address and title, uses online_service as
 * the title when none was given, and turns on JavaScript. Back first walks the WebView's history
 * while the page is shown, and onDestroy destroys the WebView.
 */
package com.caldario.epaper.modules.me.ui;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.me.navigation.MeNavigator;
import com.caldario.mobilelib.listener.RepeatClickListener;
import com.caldario.mobilelib.ui.BaseActivity;

/**
 * 在线客服 / 常见问题：有地址时打开网页；没有地址时显示客服电话，可拨打。
 * 标题取 INTENT_STRING_TITLE，地址取 INTENT_STRING_URL。
 */
public class OnlineServiceActivity extends BaseActivity {

    private WebView webView;
    private View phoneLayout;
    private TextView phoneText;
    private Button dialButton;
    /**
     * Set in init and read in loadData to choose which view to show.
     */
    private String url;

    @Override
    protected int setView() {
        return R.layout.activity_online_service;
    }

    @Override
    protected void findViews() {
        webView = (WebView) findViewById(R.id.online_service_webview);
        phoneLayout = findViewById(R.id.online_service_phone_layout);
        phoneText = (TextView) findViewById(R.id.online_service_phone_tv);
        dialButton = (Button) findViewById(R.id.online_service_dial_btn);
    }

    @Override
    protected void initEvent() {
        dialButton.setOnClickListener(new RepeatClickListener() {
            @Override
            public void avertRepeatOnClick(View v) {
                // The dialled number is the same service_phone string that loadData displays.
                MeNavigator.dialPhone(R.string.go_back, OnlineServiceActivity.this,
                        getString(R.string.service_phone));
            }
        });
    }

    @Override
    protected void init() {
        url = getIntent().getStringExtra("INTENT_STRING_URL");
        String title = getIntent().getStringExtra("INTENT_STRING_TITLE");
        setTitleText(TextUtils.isEmpty(title) ? getString(R.string.online_service) : title);
        webView.getSettings().setJavaScriptEnabled(true);
        // Setting a WebViewClient makes link taps load inside this WebView instead of handing them
        // to another app.
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void loadData() {
        // A null or empty address shows the phone layout instead of the web page.
        if (TextUtils.isEmpty(url)) {
            webView.setVisibility(View.GONE);
            phoneLayout.setVisibility(View.VISIBLE);
            phoneText.setText(getString(R.string.service_phone));
        } else {
            phoneLayout.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Back only goes through web history while the web page is shown. Otherwise it closes the
        // screen as usual.
        if (webView.getVisibility() == View.VISIBLE && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the activity finishes tearing down, which frees its
        // resources.
        webView.destroy();
        super.onDestroy();
    }
}
