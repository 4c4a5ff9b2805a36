/*
 * Opens one chapter resource as a local web page. loadData reads the module, the downloaded
 * package and the position from the launching Intent, picks that entry of the module's resource
 * list, and loads its stored file into the Cordova web view through startURL. If any piece is
 * missing, the base class's error view is shown instead.
 */
package com.caldario.epaper.modules.cordva.html;

import android.content.Intent;
import android.text.TextUtils;

import com.caldario.epaper.modules.cordva.BaseHtmlActicity;
import com.caldario.epaper.modules.epaper.bean.Module;
import com.caldario.epaper.modules.epaper.bean.ModuleContent;
import com.caldario.epaper.util.FilePaths;
import com.caldario.epaper.util.download.DownLoadInfo;

import java.io.File;
import java.util.List;

/**
 * 时文阅读（模块 7）：打开已下载章节包里该模块第 INTENT_FLAG_POSITION 个资源的本地网页。
 * INTENT_FLAG_OBJ 为模块，INTENT_FLAG_DOWNLOAD_INFO 为章节包。
 */
public class TimeNewsActivity extends BaseHtmlActicity {

    private Module module;
    private DownLoadInfo downLoadInfo;
    private int position;

    @Override
    protected void loadData() {
        Intent intent = getIntent();
        module = (Module) intent.getSerializableExtra("INTENT_FLAG_OBJ");
        downLoadInfo = (DownLoadInfo) intent.getSerializableExtra("INTENT_FLAG_DOWNLOAD_INFO");
        // Position defaults to 0, so a launch without it opens the first resource. A negative or
        // too large value fails the bounds check below and ends on the error view.
        position = intent.getIntExtra("INTENT_FLAG_POSITION", 0);
        ModuleContent content = null;
        if (module != null) {
            List<ModuleContent> resources = module.getResourceList();
            if (resources != null && position >= 0 && position < resources.size()) {
                content = resources.get(position);
            }
        }
        if (content == null || TextUtils.isEmpty(content.getResourceFile())) {
            showNetErrorWork(null);
            return;
        }
        // The title is set before the file check, so the error view still shows the resource name.
        setTitleText(content.getResourceName());
        String path = FilePaths.getStorageDir(content.getResourceFile());
        if (!new File(path).exists()) {
            showNetErrorWork(null);
            return;
        }
        // startURL must be set first because the next line reads it back.
        setStartURL(FilePaths.toFileUrl(content.getResourceFile()));
        cordovaWebView.loadUrl(startURL.toString());
    }
}
