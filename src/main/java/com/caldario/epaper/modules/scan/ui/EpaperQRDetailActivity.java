/*
 * Shows the resources tied to one scanned QR code for a downloaded book chapter, and opens the
 * module a tapped row belongs to. The intent gives the download info, the scanned URL and a server
 * list. loadData reads the chapter's main JSON to find the QR-code file, loadQrCodeInfo picks the
 * entry whose URL matches the scan, and bindQrDetail fills the header and the list adapter. A row
 * click builds a one-resource Module and, when online, either opens it at once in preview mode or
 * first runs a service validity check. openModule then dispatches on module id, and some ids first
 * look up the resource's position in the catalogue file.
 */
package com.caldario.epaper.modules.scan.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.epaper.answer.AnswerManager;
import com.caldario.epaper.modules.epaper.answer.EpaperRequests;
import com.caldario.epaper.modules.epaper.bean.EpaperInfo;
import com.caldario.epaper.modules.epaper.bean.ModuleContent;
import com.caldario.epaper.modules.epaper.bean.ModuleInfo;
import com.caldario.epaper.modules.epaper.util.IntentLauncher;
import com.caldario.epaper.modules.epaper.util.ServiceChooserDialog;
import com.caldario.epaper.modules.me.bean.CheckValidBean;
import com.caldario.epaper.modules.me.bean.CheckValidServiceBean;
import com.caldario.epaper.modules.me.bean.ServiceDetail;
import com.caldario.epaper.modules.me.navigation.MeNavigator;
import com.caldario.epaper.modules.scan.adapter.BaseListAdapter;
import com.caldario.epaper.modules.scan.bean.QRCodeDetail;
import com.caldario.epaper.modules.scan.bean.QRCodeInfo;
import com.caldario.epaper.modules.viedoexplantion.navigation.VideoExplainNavigator;
import com.caldario.epaper.util.AuthErrorCallback;
import com.caldario.epaper.util.DialogHelper;
import com.caldario.epaper.util.FilePaths;
import com.caldario.epaper.util.SerializableCache;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.epaper.widget.ReadChooseDialog;
import com.caldario.libs.utils.NetworkUtils;
import com.caldario.libs.widget.CWToast;
import com.caldario.mobilelib.callback.RequestCallback;
import com.caldario.mobilelib.bean.Main;
import com.caldario.mobilelib.ui.BaseActivity;
import com.caldario.mobilelib.utils.ViewHolder;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class EpaperQRDetailActivity extends BaseActivity {

    private ListView listView;
    /**
     * Set by loadQrCodeInfo to the entry whose URL equals qrCodeUrl; bindQrDetail reads its name
     * and resource list.
     */
    private QRCodeInfo qrCodeInfo;
    private List<QRCodeDetail> qrCodeDetails;
    private ImageView coverImage;
    private TextView resourceNameText;
    private RelativeLayout noDataLayout;
    /**
     * Comes from the intent; loadData, the click handler and every module launcher call methods on
     * it, so the extra must be present.
     */
    private DownLoadInfo downLoadInfo;

    /**
     * Read from INTENT_FLAG_PRE_VIEW in init. When true, clicks skip the validity check, id 15
     * opens through openModuleInActivity, and the flag is passed on to the video preview.
     */
    boolean preView;
    /**
     * Refilled from the serializable cache on every onResume.
     */
    private List<ServiceDetail> serviceDetails;
    /**
     * Comes from the intent; when the validity check returns exactly one service, the purchase
     * screen uses the id of this list's first entry.
     */
    private List<EpaperInfo.Server> servers;
    private View containView;
    private boolean pending = false;


    private String qrCodeUrl;
    /**
     * Set by loadModuleListAndOpen to the catalogue module that holds the clicked resource's
     * version, or to the last module when no version matches.
     */
    private com.caldario.epaper.modules.epaper.bean.Module currentModule;
    private EApplication application;

    @Override
    protected void preCreate() {
        // The intent may be null, which leaves all three fields null.
        Intent intent = getIntent();
        if (intent != null) {
            downLoadInfo = (DownLoadInfo) intent.getSerializableExtra("INTENT_FLAG_OBJ");
            qrCodeUrl = intent.getStringExtra("INTENT_FLAG_STR");
            servers = (List<EpaperInfo.Server>) intent.getSerializableExtra("INTENT_FLAG_OBJ_LIST");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each resume, so serviceDetails is reloaded after returning from any screen this
        // activity opened.
        loadServiceDetails();
    }

    @Override
    protected int setView() {
        return R.layout.activity_newspaper_qrdetail;
    }

    @Override
    protected void findViews() {
        listView = (ListView) findViewById(R.id.lv_list);
        noDataLayout = (RelativeLayout) findViewById(R.id.no_data_qr);

        // The header is inflated with no parent and added as a list header, so it takes list
        // position 0 ahead of the adapter rows.
        View headerView = getLayoutInflater().inflate(R.layout.headview_newspaper_qrdetail, null);
        coverImage = (ImageView) headerView.findViewById(R.id.iv_cover);
        resourceNameText = (TextView) headerView.findViewById(R.id.tv_resouce_name);
        containView = headerView.findViewById(R.id.contain);
        // The header is added here, before bindQrDetail sets the adapter.
        listView.addHeaderView(headerView);
    }

    @Override
    protected void initEvent() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Kept final so the callbacks and dialog listeners below can pass this activity to
                // navigators.
                final Activity activity = EpaperQRDetailActivity.this;

                final QRCodeDetail model = (QRCodeDetail) parent.getItemAtPosition(position);
                // A header added with addHeaderView(View) carries null data, so this check ignores
                // taps on the header row.
                if (model == null) {
                    return;
                }

                // Wraps just the tapped row's resource in a new Module, so launchers that take a
                // module see a single-entry resource list with this row's module id and name.
                final com.caldario.epaper.modules.epaper.bean.Module module = new com.caldario.epaper.modules.epaper.bean.Module();
                ModuleInfo moduleInfo = new ModuleInfo();
                moduleInfo.setModuleId(model.getModuleId());
                moduleInfo.setModuleName(model.getResourceName());
                module.setModuleInfo(moduleInfo);
                final List<ModuleContent> resourceList = new ArrayList<ModuleContent>();
                final ModuleContent mc = new ModuleContent();
                mc.setVersionId(model.getVersionId());
                // A missing or empty parent version is stored as "0".
                if (TextUtils.isEmpty(model.getParentVersion())) {
                    mc.setParentVersionId("0");
                } else {
                    mc.setParentVersionId(model.getParentVersion());
                }
                mc.setResourceType(model.getResourceType());
                mc.setResourceFile(model.getResourceFile());
                mc.setRefAnswerFile(model.getRefAnswerFile());
                mc.setResourceName(model.getResourceName());
                resourceList.add(mc);
                module.setResourceList(resourceList);

                // When offline, a toast is shown and nothing is launched.
                if (!NetworkUtils.isOnline()) {
                    toastInCenter("网络不可用，请连接网络后重试!");
                    hideCricleProgress();
                } else if (preView) {
                    //预览
                    openModule(0, activity, model, module, mc);
                } else {
                    //校验服务
                    EpaperRequests.checkValidity("" + EApplication.loadState, "",
                            downLoadInfo.getBookId(), null, null, new AuthErrorCallback(EpaperQRDetailActivity.this, "" + EApplication.getInstance().getUserInfo().getUserId()) {
                                @Override
                                public void failed(int stateCode, Object resultObj) {
                                    // A status failure is handled by AuthErrorCallback first, then
                                    // the progress indicator is hidden.
                                    super.failed(stateCode, resultObj);
                                    hideCricleProgress();
                                }

                                @Override
                                public void failed(Object resultObject) {
                                    showToastError(resultObject
                                            .toString());
                                    hideCricleProgress();
                                }

                                @Override
                                public void success(Object resultObject) {
                                    // A null result only hides the progress indicator; nothing
                                    // opens.
                                    if (null == resultObject) {
                                        hideCricleProgress();
                                        return;
                                    }

                                    CheckValidBean checkValidBean = (CheckValidBean) resultObject;
                                    // Opens the module when the service is valid (isValid == 1),
                                    // in preview mode, or for module ids 123 and 126, so those two
                                    // ids never reach the purchase branch.
                                    if ((checkValidBean != null && checkValidBean.isValid == 1) || preView || (model.getModuleId() == 123 || model.getModuleId() == 126)) {
                                        openModule(0, activity, model, module, mc);
                                    } else {
                                        // More than one service shows a chooser whose items each
                                        // open the purchase screen for that service's id. Exactly
                                        // one service opens the purchase screen directly. Zero
                                        // services only hides the progress indicator.
                                        if (checkValidBean.services.size() > 1) {
                                            ServiceChooserDialog sc = new ServiceChooserDialog(activity, checkValidBean.services, new ServiceChooserDialog.ServiceClickListener() {
                                                @Override
                                                public void ClickItem(View view, CheckValidServiceBean service) {
                                                    //购买服务
                                                    MeNavigator.goToBuyService(activity, R.string.go_back, service.id, -1, 22);
                                                }
                                            });
                                            sc.show();
                                            sc.showMessage(checkValidBean.msg);
                                        } else if (checkValidBean.services.size() == 1) {
                                            //只有一个服务
                                            MeNavigator.goToBuyService(EpaperQRDetailActivity.this, R.string.go_back, servers.get(0).getId(), -1, 22);
                                        }
                                        hideCricleProgress();
                                    }
                                }
                            });
                }
            }
        });
    }

    /**
     * Both callers pass readFlag 0. Each case either starts a screen directly, reads JSON first
     * (ids 15, 123, 124, 126), or shows the offline_answer toast.
     */
    private void openModule(int readFlag, Activity activity, QRCodeDetail model, final com.caldario.epaper.modules.epaper.bean.Module module, final ModuleContent mc) {
        switch (model.getModuleId()) {
            case 124://线上作答
                // Id 124 goes through the catalogue lookup and passes the mode field;
                // loadModuleListAndOpen tells it apart from the video ids by type.
                loadCatalogue(downLoadInfo, 124, model.getVersionId(), mode, mc);
                break;
            case 30://报听写
                IntentLauncher.startTheHearingActivity(R.string.go_back, activity,
                        downLoadInfo, module, readFlag);
                break;
            case 5://单元测试
                // Id 5 opens only when the resource file exists under the storage directory;
                // otherwise the offline_answer toast is shown.
                String strResourcePath = FilePaths.getStorageDir(model.getResourceFile());
                //本地资源不存在时提示
                if (new File(strResourcePath).exists()) {
                    IntentLauncher.startTheHearingActivity(R.string.go_back, activity,
                            downLoadInfo, module, readFlag);
                } else {
                    showToastSuccess(R.string.offline_answer);
                }
                break;
            case 7://时文赏析
                MeNavigator.goToTimeNews(R.string.go_back, activity, downLoadInfo, module, readFlag);
                break;
            case 10://同步跟读
                // Ids 10 and 15 return early with the storage-full dialog when storage for this
                // download is low, so nothing opens.
                if (DialogHelper.isStorageLow(downLoadInfo)) {
                    DialogHelper.showSdFullDialog(this);
                    return;
                }
                // The dialog is kept in answerDialog rather than as a local.
                answerDialog = new ReadChooseDialog(activity, "0", downLoadInfo, module, readFlag, model.getResourceType(), -1, mode);
                answerDialog.show();
                break;
            case 123://视频讲解
            case 126://视频教程
                // Ids 123 and 126 share the catalogue path, and the module id is passed on as the
                // type.
                loadCatalogue(downLoadInfo, model.getModuleId(), model.getVersionId(), mode, mc);
                break;
            case 15://听说模考
                if (DialogHelper.isStorageLow(downLoadInfo)) {
                    DialogHelper.showSdFullDialog(this);
                    return;
                }
                // Both branches start the same listen-speak screen. The preview branch uses the
                // passed activity and a fixed mode of 1; the other uses this activity and the mode
                // field.
                if (preView) {
                    openModuleInActivity(activity, module, readFlag);
                } else {
                    openModuleDefault(module, readFlag);
                }
                break;
            // Ids with no case here, including 9 and 18, which the adapter labels, show the
            // offline_answer toast when tapped.
            default:
                showToastSuccess(R.string.offline_answer);
                break;
        }
    }

    private void loadServiceDetails() {
        // Failures are ignored, so serviceDetails keeps its previous value when the cache load
        // fails.
        SerializableCache.getInstance().loadSerializable("SHARE_KEY_SERVICE_DETAIL_LIST", new RequestCallback() {
            @Override
            public void success(Object resultObj) {
                serviceDetails = (List<ServiceDetail>) resultObj;
            }

            @Override
            public void failed(Object resultObj) {

            }

            @Override
            public void failed(int stateCode, Object resultObj) {

            }
        });
    }

    private void openModuleInActivity(final Activity activity, final com.caldario.epaper.modules.epaper.bean.Module module, final int readFlag) {
        // Reads the chapter's main JSON only to get its JSON version for the launch call.
        String mainPath = FilePaths.getMainJsonPath(downLoadInfo.getBookId(), downLoadInfo.getChapterId());
        AnswerManager.getInstance().readJsonFileAs(mainPath, Main.class, new AuthErrorCallback(this, "" + EApplication.getInstance().getUserInfo().getUserId()) {
            @Override
            public void failed(Object resultObject) {
                // The failure result is cast to Integer and passed to showToastError as a message
                // code.
                showToastError(((Integer) resultObject).intValue());
            }

            @Override
            public void failed(int stateCode, Object resultObj) {
                super.failed(stateCode, resultObj);
            }

            @Override
            public void success(Object resultObject) {
                final Main m = (Main) resultObject;
                IntentLauncher.startNewListenSpeakActivity(R.string.go_back, activity, "0",
                        downLoadInfo, module, readFlag, null, m.getJsonVersion(), "", 1, -1, 1, null, 0);
            }
        });
    }

    private void openModuleDefault(final com.caldario.epaper.modules.epaper.bean.Module module, final int readFlag) {
        // Same read as openModuleInActivity; only the activity passed and the mode argument
        // differ.
        String mainPath = FilePaths.getMainJsonPath(downLoadInfo.getBookId(), downLoadInfo.getChapterId());
        AnswerManager.getInstance().readJsonFileAs(mainPath, Main.class, new AuthErrorCallback(this, "" + EApplication.getInstance().getUserInfo().getUserId()) {
            @Override
            public void failed(Object resultObject) {
                showToastError(((Integer) resultObject).intValue());
            }

            @Override
            public void failed(int stateCode, Object resultObj) {
                super.failed(stateCode, resultObj);
            }

            @Override
            public void success(Object resultObject) {
                final Main m = (Main) resultObject;
                IntentLauncher.startNewListenSpeakActivity(R.string.go_back, EpaperQRDetailActivity.this, "0", downLoadInfo,
                        module, readFlag, null, m.getJsonVersion(), "", 1, -1, mode, null, 0);
            }
        });
    }

    @Override
    protected void init() {
        // Defaults to false when the extra is absent.
        preView = getIntent().getBooleanExtra("INTENT_FLAG_PRE_VIEW", false);
        setTitleText(R.string.qr_info_detail);
    }

    @Override
    protected void loadData() {
        // Reading QR data takes two steps: the chapter's main JSON gives the QR-code file name,
        // and loadQrCodeInfo reads that file.
        String mainPath = FilePaths.getMainJsonPath(downLoadInfo.getBookId(), downLoadInfo.getChapterId());
        application = (EApplication) getApplication();
        AnswerManager.getInstance().readJsonFileAs(mainPath, Main.class, new AuthErrorCallback(this, "" + EApplication.getInstance().getUserInfo().getUserId()) {
            @Override
            public void failed(Object resultObject) {
                showToastError(((Integer) resultObject).intValue());
            }

            @Override
            public void failed(int stateCode, Object resultObj) {
                super.failed(stateCode, resultObj);
            }

            @Override
            public void success(Object resultObject) {
                final Main main = (Main) resultObject;
                loadQrCodeInfo(main.getQrCodeFile());
            }
        });
    }

    private void loadQrCodeInfo(String fileName) {
        // The QR-code file is resolved in the shared QR-code directory, not under the book path.
        String jsonPath = FilePaths.getQrCodeDir() + File.separator + fileName;
        // The TypeToken subclass keeps the generic List<QRCodeInfo> type so the reader can build
        // the typed list.
        Type type = new TypeToken<List<QRCodeInfo>>() {
        }.getType();
        AnswerManager.getInstance().readJsonFileAs(jsonPath, type, new AuthErrorCallback(this, "" + EApplication.getInstance().getUserInfo().getUserId()) {
            @Override
            public void failed(Object resultObject) {
                showToastError(((Integer) resultObject).intValue());
            }

            @Override
            public void failed(int stateCode, Object resultObj) {
                super.failed(stateCode, resultObj);
            }

            @Override
            public void success(Object resultObject) {
                try {
                    List<QRCodeInfo> qrCodeInfos = (List<QRCodeInfo>) resultObject;
                    // A null or empty list hides the list view and shows the no-data layout.
                    if (qrCodeInfos == null || qrCodeInfos.size() == 0) {
                        listView.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                    }

                    // Takes the first entry whose URL equals the scanned one. If none matches,
                    // qrCodeInfo stays unset and the header and list are never bound.
                    for (QRCodeInfo qrCodeInfo : qrCodeInfos) {
                        if (qrCodeUrl.equals(qrCodeInfo.getUrl())) {
                            EpaperQRDetailActivity.this.qrCodeInfo = qrCodeInfo;
                            bindQrDetail();
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void bindQrDetail() {
        try {
            // Binding happens only when download info exists. The cover comes from the download's
            // icon URL, while the title and rows come from the matched QR entry.
            if (downLoadInfo != null) {
                ImageLoader.getInstance().displayImage(downLoadInfo.getIconUrl(),
                        new ImageViewAware(coverImage));

                resourceNameText.setText((qrCodeInfo.getCodeName()));
                qrCodeDetails = qrCodeInfo.getResourceList();
                QrDetailAdapter qrDetailAdapter = new QrDetailAdapter(this, qrCodeDetails);
                listView.setAdapter(qrDetailAdapter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private ReadChooseDialog answerDialog;
    private int mode;
    //读取目录后打开视频讲解或线上作答
    protected void loadCatalogue(final DownLoadInfo downLoadInfo, final int type, final String versionId, final int mode, final ModuleContent mc) {
        // Like loadData, this reads the main JSON first, here to get the catalogue file name for
        // loadModuleListAndOpen.
        String mainJsonPath = FilePaths.getMainJsonPath(downLoadInfo.getBookId(), downLoadInfo.getChapterId());
        AnswerManager.getInstance().readJsonFileAs(mainJsonPath, Main.class, new AuthErrorCallback(this, "" + EApplication.getInstance().getUserInfo().getUserId()) {
            @Override
            public void failed(Object resultObject) {
                // The failure result is cast to Integer and shown through CWToast.
                CWToast.makeText(EpaperQRDetailActivity.this, ((Integer) resultObject).intValue(), 1, true).setToastType(0).show();
            }

            @Override
            public void failed(int stateCode, Object resultObj) {
                super.failed(stateCode, resultObj);
            }

            @Override
            public void success(Object resultObject) {
                Main main = (Main) resultObject;
                loadModuleListAndOpen(main.getCatalogueFile(), downLoadInfo, type, versionId, mode, mc);
            }
        });
    }

    private void loadModuleListAndOpen(String jsonFile, final DownLoadInfo downLoadInfo, final int type, final String versionId, final int mode, final ModuleContent mc) {
        // The catalogue file is also resolved in the QR-code directory.
        String jsonPath = FilePaths.getQrCodeDir() + File.separator
                + jsonFile;
        Type type_ = new TypeToken<List<com.caldario.epaper.modules.epaper.bean.Module>>() {
        }.getType();
        AnswerManager.getInstance().readJsonFileAs(jsonPath, type_, new RequestCallback() {
            @Override
            public void success(Object resultObj) {
                List<com.caldario.epaper.modules.epaper.bean.Module> modules = (List<com.caldario.epaper.modules.epaper.bean.Module>) resultObj;
                // A null or empty catalogue returns silently, so the tap opens nothing.
                if (modules == null
                        || modules.size() <= 0) {
                    return;
                }
                currentModule = modules.get(0);
                // 找到包含该版本的模块及其资源位置，找不到时为最后一个模块的第一个资源
                int chapterPosition = 0;
                // The labelled break leaves both loops on the first match. For example, with
                // modules A (v1, v2) and B (v3): versionId v2 gives A and position 1, versionId v3
                // gives B and position 0, and no match gives B and position 0.
                search:
                for (int j = 0; j < modules.size(); j++) {
                    currentModule = modules.get(j);

                    for (int j1 = 0; j1 < currentModule
                            .getResourceList().size(); j1++) {
                        if (currentModule.getResourceList()
                                .get(j1).getVersionId().equals(versionId)) {
                            chapterPosition = j1;
                            currentModule = modules
                                    .get(j);
                            break search;
                        }
                    }
                }
                //视频讲解、视频教程
                if (type == 123 || type == 126) {
                    // Ids 123 and 126 open the video preview at chapterPosition, passing that
                    // resource's name and the preview flag.
                    VideoExplainNavigator.openVideoExplanationPreview(R.string.go_back, EpaperQRDetailActivity.this, downLoadInfo,
                            currentModule, chapterPosition, null, currentModule.getResourceList().get(chapterPosition).getResourceName(), 0, preView);
                } else if (type == 124) {//线上作答
                    // Id 124 opens online answering with the tapped row's ModuleContent and the
                    // module found in the catalogue.
                    MeNavigator.startOnlineAnswer(EpaperQRDetailActivity.this, mc, currentModule, downLoadInfo, chapterPosition, 2, "", 0, 23);
                }
            }

            @Override
            public void failed(Object resultObj) {
                CWToast.makeText(EpaperQRDetailActivity.this, ((Integer) resultObj).intValue(), 1, true).setToastType(0).show();
            }

            // Status failures are ignored here, with no toast.
            @Override
            public void failed(int stateCode, Object resultObj) {

            }
        });
    }

    /**
     * Maps each row's module id to a label and icon. An id with no case hides the arrow, clears the
     * icon and leaves the label as the layout or a recycled row had it.
     */
    public class QrDetailAdapter extends BaseListAdapter<QRCodeDetail> {

        public QrDetailAdapter(Activity activity, List<QRCodeDetail> list) {
            super(activity, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row view is inflated only when the list has none to recycle; recycled rows keep
            // whatever the last binding left, such as a hidden arrow.
            if (convertView == null) {
                convertView = View.inflate(EpaperQRDetailActivity.this, R.layout.adapter_content_normal_item, null);
            }

            ViewGroup contain_layout = (ViewGroup) ViewHolder.get(convertView,
                    R.id.item_content_normal_bg_rl); // 容器
            TextView resourceName = (TextView) ViewHolder.get(convertView,
                    R.id.resource_name); // 资源名称
            TextView moduleName = (TextView) ViewHolder.get(convertView,
                    R.id.tx_module_name); // 模块名称
            ImageView moduleImg = (ImageView) ViewHolder.get(convertView,
                    R.id.img_module_type); // 模块类型
            View mArrowImg = ViewHolder.get(convertView,
                    R.id.img_arrow_right);

            QRCodeDetail model = dataList.get(position);
            // Each known id sets both the label and the icon; the label text and icon for a row
            // come only from this switch.
            switch (model.getModuleId()) {
                case 5://单元测试
                    moduleImg.setImageResource(R.mipmap.module_type_test);
                    moduleName.setText("单元测试");
                    break;
                case 7://时文赏析
                    moduleImg.setImageResource(R.mipmap.module_type_essay);
                    moduleName.setText("时文赏析");

                    break;
                case 9://同步训练
                    moduleImg.setImageResource(R.mipmap.module_type_train);
                    moduleName.setText("同步训练");

                    break;
                case 10://同步跟读
                    moduleName.setText("同步跟读");
                    moduleImg.setImageResource(R.mipmap.module_type_repeat);

                    break;
                case 18://微技能训练
                    moduleName.setText("微技能训练");
                    moduleImg.setImageResource(R.mipmap.module_type_micro_skills);
                    break;
                case 15://听说模考
                    moduleName.setText("听说模考");
                    moduleImg.setImageResource(R.mipmap.module_type_listen_speak_exam);
                    break;
                case 30://报听写
                    moduleName.setText("报听写");
                    moduleImg.setImageResource(R.mipmap.module_type_dictation);
                    break;
                case 124:
                    moduleName.setText("线上作答");
                    moduleImg.setImageResource(R.mipmap.module_type_online_answer);
                    break;
                case 123://视频讲解
                    moduleName.setText("视频讲解");
                    moduleImg.setImageResource(R.mipmap.module_type_video);
                    break;
                case 126://视频教程
                    moduleName.setText("视频教程");
                    moduleImg.setImageResource(R.mipmap.module_type_video);
                    break;
                default:
                    moduleImg.setImageDrawable(null);
                    mArrowImg.setVisibility(View.GONE);
                    break;
            }


            // Rows alternate backgrounds by adapter position, with the header excluded: position 0
            // gets #f9f9f9, position 1 gets #f5f5f5, and so on.
            if (position % 2 == 0) {
                contain_layout.setBackgroundColor(Color.parseColor("#f9f9f9"));
            } else {
                contain_layout.setBackgroundColor(Color.parseColor("#f5f5f5"));
            }

            // The resource name is set for every row, whatever its module id.
            resourceName.setText(model.getResourceName());
            return convertView;
        }
    }
}
