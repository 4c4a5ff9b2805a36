/*
 * Shows a chapter's content items as one flat list and opens the chosen item through
 * ModuleLauncher. The intent supplies the download info, paper info, service id and server list.
 * loadData reads the chapter's main JSON, and the catalogue file name and version found there
 * drive a second fetch of the module list. That list is flattened into contentList, skipping items
 * marked deleted, while moduleByIndex records the owning module for each list position. The click
 * handler uses both maps, plus jsonVersion, to find the item inside its module and launch it.
 */
package com.caldario.epaper.modules.epaper.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.epaper.adapter.ContentListAdapter;
import com.caldario.epaper.modules.epaper.bean.EpaperInfo;
import com.caldario.epaper.modules.epaper.bean.Module;
import com.caldario.epaper.modules.epaper.bean.ModuleContent;
import com.caldario.epaper.modules.epaper.answer.AnswerManager;
import com.caldario.epaper.modules.me.bean.ServiceDetail;
import com.caldario.epaper.util.AuthErrorCallback;
import com.caldario.epaper.util.FilePaths;
import com.caldario.epaper.util.ModuleLauncher;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.epaper.widget.NoMoreBottomView;
import com.caldario.libs.utils.NetworkUtils;
import com.caldario.libs.widget.CWToast;
import com.caldario.mobilelib.bean.Main;
import com.caldario.mobilelib.ui.BaseActivity;
import com.caldario.mobilelib.widget.TitleBar;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewContentActivity extends BaseActivity {
    private ListView listView;
    private ContentListAdapter adapter;
    private TitleBar titleBar;

    private List<ModuleContent> contentList = new ArrayList<ModuleContent>();
    /**
     * Keys are positions in contentList and values are the module that owns the item at that
     * position; loadCatalogue explains how deleted items affect the keys.
     */
    private Map<Integer, Module> moduleByIndex = new HashMap<Integer, Module>();
    private List<Module> moduleList = new ArrayList<Module>();

    private EpaperInfo epaperInfo;
    private DownLoadInfo downloadInfo;
    private Module module;
    private ServiceDetail serviceDetail;
    /**
     * Set from the main JSON when it loads, and passed to the launcher on each click.
     */
    private String jsonVersion;

    private int serviceId;
    private EApplication app;
    private List<EpaperInfo.Server> serverList;

    @Override
    protected int setView() {
        return R.layout.activity_new_content;
    }

    @Override
    protected void findViews() {
        titleBar = (TitleBar) findViewById(R.id.activity_base_titlebar);
        listView = (ListView) findViewById(R.id.list_view);

    }

    @Override
    protected void initEvent() {
        listView.setOnItemClickListener(itemClickListener);

    }

    @Override
    protected void init() {
        // downloadInfo is dereferenced a few lines below, so the intent has to carry this extra.
        downloadInfo = (DownLoadInfo) getIntent().getSerializableExtra("INTENT_FLAG_DOWNLOAD_INFO");

        epaperInfo = (EpaperInfo) getIntent().getSerializableExtra("INTENT_FLAG_OBJ");
        serviceId = getIntent().getIntExtra("INTENT_FLAG_SERVICE_ID", -1);
        serverList = (List<EpaperInfo.Server>) getIntent().getSerializableExtra("INTENT_FLAG_OBJ_LIST");

        titleBar.setTitle(downloadInfo.getChapterName());
        app = EApplication.getInstance();
    }

    @Override
    protected void loadData() {
        // The main JSON path is built from the book id and chapter id of the download info.
        String mainJsonPath = FilePaths.getMainJsonPath(downloadInfo.getBookId(),
                downloadInfo.getChapterId());
        AnswerManager.getInstance().fetchByString(mainJsonPath, Main.class,
                new AuthErrorCallback(NewContentActivity.this, EApplication.getInstance()
                        .getUserInfo().getUserId() + "") {

                    @Override
                    public void failed(Object result) {
                        // The failure result is cast to Integer and passed to the toast.
                        CWToast.makeText(NewContentActivity.this, (Integer) result,
                                1, true)
                                .setToastType(0)
                                .show();
                    }

                    @Override
                    public void failed(int errorNo, Object result) {
                        // Errors that come with a number go to AuthErrorCallback's own handling.
                        super.failed(errorNo, result);
                    }

                    @Override
                    public void success(Object result) {
                        Main main = (Main) result;
                        // The catalogue file name from the main JSON is resolved against the cache
                        // directory in loadCatalogue.
                        loadCatalogue(main.getCatalogueFile(), main.getJsonVersion());
                        jsonVersion = main.getJsonVersion();
                    }
                });
    }

    private void loadCatalogue(String catalogueFile, final String version) {
        String catalogueJsonPath = FilePaths.getCacheDir() + File.separator + catalogueFile;
        Type type = new TypeToken<List<Module>>() {
        }.getType();
        AnswerManager.getInstance().fetchByTwoStrings(catalogueJsonPath, type,
                new AuthErrorCallback(NewContentActivity.this,
                        EApplication.getInstance().getUserInfo().getUserId() + "") {
                    @Override
                    public void failed(Object result) {
                        CWToast.makeText(NewContentActivity.this, (Integer) result,
                                1, true)
                                .setToastType(0)
                                .show();
                    }

                    @Override
                    public void failed(int errorNo, Object result) {
                        super.failed(errorNo, result);
                    }

                    @Override
                    public void success(Object result) {
                        // Replaces the field with the fetched list; a null result leaves the list
                        // empty and sets no adapter.
                        moduleList = (List<Module>) result;
                        if (null != moduleList) {
                            for (Module module : moduleList) {
                                List<ModuleContent> contentModules = module.getResourceList();

                                if (null != contentModules && contentModules.size() > 0) {
                                    for (int i = 0; i < contentModules.size(); i++) {
                                        // The key is the index the item will take if it is kept,
                                        // and it is written before the deleted check, so a deleted
                                        // item's key is taken over by the next kept item. For
                                        // example, module A with a0 and a deleted a1, then module
                                        // B with b0, maps 0 to A, then 1 to A, then 1 to B, and b0
                                        // lands at index 1.
                                        moduleByIndex.put(contentList.size(), module);
                                        ModuleContent content = contentModules.get(i);
                                        // An item counts as deleted only when isDeleted equals
                                        // "1"; a null, empty or any other value keeps it.
                                        if (TextUtils.isEmpty(content.isDeleted)
                                                || !content.isDeleted.equals("1")) {
                                            contentList.add(contentModules.get(i));
                                        }
                                    }
                                }
                            }

                            adapter = new ContentListAdapter(NewContentActivity.this, contentList,
                                    moduleByIndex);
                            listView.setAdapter(adapter);

                            // The footer is added only when no item was kept, for instance when
                            // every resource is marked deleted.
                            if (null == contentList || contentList.size() == 0) {

                                NoMoreBottomView footView = new NoMoreBottomView(
                                        NewContentActivity.this);
                                listView.addFooterView(footView);
                            }

                        }
                    }
                });
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

            // Offline clicks show a toast and open nothing.
            if (!NetworkUtils.isOnline()) {
                toastInCenter("网络不可用，请连接网络后重试!");
                hideCricleProgress();
                return;
            }

            // Ignores clicks at positions past the end of contentList, such as the footer.
            if (position < contentList.size()) {
                ModuleContent epaperModuleContent = contentList.get(position);

                module = moduleByIndex.get(position);
                serviceDetail = null;

                // 查找所选内容在模块资源列表中的位置
                int moduleIndex = 0;
                // This local list shadows the moduleList field and includes deleted resources, so
                // moduleIndex is a position in the module's full resource list, not in
                // contentList.
                List<ModuleContent> moduleList = module.getResourceList();

                for (int i = 0; i < moduleList.size(); i++) {
                    if (epaperModuleContent.getVersionId().equals(
                            moduleList.get(i).getVersionId())
                            && epaperModuleContent.getParentVersionId().equals(
                            moduleList.get(i).getParentVersionId())) {
                        // Both versionId and parentVersionId must match. With no match,
                        // moduleIndex stays 0 and 0 is what gets passed to the launcher.
                        moduleIndex = i;
                        break;
                    }
                }
                ModuleLauncher.openModuleByType(NewContentActivity.this, downloadInfo, module, epaperInfo, epaperModuleContent,
                        serviceId, jsonVersion, serverList, moduleIndex);
            }
        }

    };
}
