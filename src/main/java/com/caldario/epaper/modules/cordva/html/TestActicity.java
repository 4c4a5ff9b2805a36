/*
 * Opens the test page bundled in the app's assets in the Cordova web view, setting the start URL
 * first so that loadUrl reads it.
 */
package com.caldario.epaper.modules.cordva.html;

import com.caldario.epaper.modules.cordva.BaseHtmlActicity;

/**
 * 测试页：在 Cordova 容器里打开应用自带的测试网页（assets/test/test.html），检查网页与原生插件是否连通。
 */
public class TestActicity extends BaseHtmlActicity {

    @Override
    protected void loadData() {
        setTitleText("测试");
        setStartURL("file:///android_asset/test/test.html");
        cordovaWebView.loadUrl(startURL.toString());
    }
}
