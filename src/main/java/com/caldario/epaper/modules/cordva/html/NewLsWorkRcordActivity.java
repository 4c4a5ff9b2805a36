/*
 * Shows a listen-and-speak work record page from a local HTML file and answers its Cordova
 * requests. loadData takes the module, download info, work state, ids and teacher comment from the
 * intent, then loads lsResult.html. While the activity is started it receives SubmitEvent messages
 * on the main thread and answers each one by its event id. The answer is user and auth data, the
 * work status, or, for GetJsonData, the text at the end of a chain of local reads. That chain runs
 * from the chapter's main JSON through the catalogue to a matching resource file. Every branch
 * acts only when the request's source field equals 3.
 */
package com.caldario.epaper.modules.cordva.html;

import android.content.Intent;
import android.view.View;

import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.cordva.BaseHtmlActicity;
import com.caldario.epaper.modules.cordva.SubmitEvent;
import com.caldario.epaper.modules.epaper.answer.AnswerManager;
import com.caldario.epaper.modules.epaper.bean.Answer;
import com.caldario.epaper.modules.epaper.bean.ModuleContent;
import com.caldario.epaper.util.AuthErrorCallback;
import com.caldario.epaper.util.DialogHelper;
import com.caldario.epaper.util.FilePaths;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.eventbus.EventBus;
import com.caldario.libs.utils.CWLog;
import com.caldario.libs.utils.volley.BaseRequest;
import com.caldario.mobilelib.listener.RepeatClickListener;
import com.caldario.mobilelib.bean.Main;
import com.caldario.mobilelib.bean.UserInfoBase;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

public class NewLsWorkRcordActivity extends BaseHtmlActicity {
    /**
     * Module passed in the intent; getModuleByModuleId matches catalogue entries against its
     * module id and its resource list.
     */
    private com.caldario.epaper.modules.epaper.bean.Module mModule;
    /**
     * Supplies the book and chapter ids for the main JSON path, so lookDetail needs it set from
     * the intent.
     */
    private DownLoadInfo downLoadInfo;
    private int workState;

    private String doWorkId;
    private String checkedResource;
    private String mTeacherComment;
    private int position = 0;

    @Override
    protected void loadData() {
        Intent intent = getIntent();
        if (intent != null) {
            // Any missing extra leaves its field null, or 0 for the int extras, and a missing
            // title sets null as the title text.
            mModule = (com.caldario.epaper.modules.epaper.bean.Module) intent.getSerializableExtra("INTENT_FLAG_OBJ");
            downLoadInfo = (DownLoadInfo) intent.getSerializableExtra("INTENT_FLAG_DOWNLOAD_INFO");
            Answer answer = (Answer) getIntent().getSerializableExtra("INTENT_FLAG_ANSWER");
            workState = intent.getIntExtra("INTENT_FLAG_WORK_STATUS", 0);
            doWorkId = intent.getStringExtra("INTENT_FLAG_ID");
            position = intent.getIntExtra("INTENT_FLAG_POSITION", 0);
            checkedResource = intent.getStringExtra("INTENT_FLAG_CHECKED_RESOURCE");
            mTeacherComment = getIntent().getStringExtra("INTENT_FLAG_TEACHER_COMMENT");
            String titleStr = intent.getStringExtra("INTENT_STRING_TITLE");
            setTitleText(titleStr);

        }

        // The page URL is kept in startURL so the base class's retry button can reload the same
        // local file.
        setStartURL("file://" + FilePaths.getListenSpeakDir() + File.separator + "lsResult.html");
        // Loads through cordovaWebView, which the base class's init has already set up with
        // plugins.
        cordovaWebView.loadUrl(startURL.toString());

        // The comment button appears only for a non-empty teacher comment; tapping it shows the
        // comment text in a top notice.
        if (mTeacherComment != null && mTeacherComment.length() > 0) {
            setRightBtnBG(R.drawable.icon_teacher_comment);
            setRightBtnEnable(true);
            setRightBtnListener(new RepeatClickListener() {
                @Override
                public void avertRepeatOnClick(View paramView) {
                    DialogHelper.showTopNotice(NewLsWorkRcordActivity.this, mTeacherComment);
                }

            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means SubmitEvents posted while the
        // activity is stopped are not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Dispatches on the event id. A parse error is only logged and a missing or different source
     * is ignored, and in both cases no callback is sent, so the page gets no answer.
     */
    public void onEventMainThread(SubmitEvent event) {
        CWLog.d("SUBMIT", "我在EVENT。BUFS中" + event.getJson());
        String eventId = event.getId();
        String callbackId = event.getCallbackId();

        if ("GetJsonData".equals(eventId)) {
            String json = event.getJson();
            try {
                JSONObject j = new JSONObject(json);
                if (j.has("source")) {
                    int source = j.getInt("source");
                    if (source == 3) {
                        // Starts the asynchronous read chain; the answer is sent later from
                        // getResult, not from this handler.
                        lookDetail(callbackId);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("GetUserInfo".equals(eventId)) {
            String json;
            try {
                json = event.getJson();
                JSONObject j = new JSONObject(json);
                if (j.has("source")) {
                    int source = j.getInt("source");
                    if (source == 3) {
                        // Builds the answer from the current request verification info plus the
                        // work ids taken from the intent; userId is added only when user info is
                        // loaded.
                        BaseRequest.VerifyInfo verifyInfo = BaseRequest.getVerifyInfo();
                        JSONObject jo = new JSONObject();
                        jo.put("clientId", verifyInfo.getClientId());
                        jo.put("accessToken", verifyInfo.getAccessToken());
                        jo.put("openid", verifyInfo.getOpenId());
                        jo.put("oauth_version", verifyInfo.getOauthVersion());
                        jo.put("scope", verifyInfo.getScope());
                        jo.put("clientip", verifyInfo.getClientIp());
                        jo.put("termtype", verifyInfo.getTermType());
                        jo.put("brandId", EApplication.loadState);
                        jo.put("doWorkId", doWorkId);
                        jo.put("checkResouresIds", checkedResource);
                        UserInfoBase userInforBase = EApplication.getInstance().getUserInfoBase();
                        if (userInforBase != null) {
                            jo.put("userId", userInforBase.getUserId());
                        }
                        sendCallBack(callbackId, jo.toString());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("GetWorkStatus".equals(eventId)) {
            try {
                String json = event.getJson();
                JSONObject j = new JSONObject(json);
                if (j.has("source")) {
                    int source = j.getInt("source");
                    if (source == 3) {
                        JSONObject jo = new JSONObject();
                        // Answers with the status taken from the intent, for example
                        // {"workStatus":0} when the extra was absent.
                        jo.put("workStatus", workState);
                        sendCallBack(callbackId, jo.toString());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * First step of a chain: main JSON, then catalogue, then matching resource, then its file.
     * The resource file's text finally goes to the callback.
     */
    private void lookDetail(final String callbackId) {
        // Path is built from the download info's book and chapter ids.
        String pathPath = FilePaths.getMainJsonPath(downLoadInfo.getBookId(), downLoadInfo.getChapterId());
        // Parsed as Main; its catalogue file name feeds the next step of the chain.
        AnswerManager.getInstance().readJsonFileAs(pathPath, Main.class, new AuthErrorCallback(this, userIdText()) {
            @Override
            public void success(Object obj) {
                // Every step checks isFinishing, so a closing activity neither continues the chain
                // nor answers the page.
                if (!isFinishing()) {
                    Main MM = (Main) obj;
                    getCatalogueFile(MM.getCatalogueFile(), callbackId);
                }
            }

            @Override
            public void failed(Object obj) {
                // The failure payload is cast to an Integer error code and shown as a toast; the
                // chain ends with no callback sent.
                int errorCode = (Integer) obj;
                showToastError(errorCode);
            }

            @Override
            public void failed(int requstCode, Object obj) {
                super.failed(requstCode, obj);
            }
        });
    }

    private void getCatalogueFile(String catalogueFileresult, final String callbackId) {
        // The catalogue file name is resolved under the catalogue root directory.
        String catalogueFile = FilePaths.getCatalogueRootDir() + File.separator + catalogueFileresult;
        // An anonymous TypeToken subclass keeps the generic List of Module type, which a plain
        // class literal would lose, so the reader can build typed elements.
        Type type = new TypeToken<List<com.caldario.epaper.modules.epaper.bean.Module>>() {
        }.getType();
        AnswerManager.getInstance().readJsonFileAs(catalogueFile, type,
                new AuthErrorCallback(this, userIdText()) {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void success(Object obj) {
                        if (!isFinishing()) {
                            List<com.caldario.epaper.modules.epaper.bean.Module> modules = (List<com.caldario.epaper.modules.epaper.bean.Module>) obj;
                            ModuleContent localModule = getModuleByModuleId(modules, callbackId);
                            // When no matching resource is found the chain stops here and the page
                            // gets no answer.
                            if (localModule != null) {
                                String fileResult = localModule.getResourceFile();
                                // The resource file name is turned into a full path by
                                // FilePaths.getStorageDir.
                                String resultPath = FilePaths.getStorageDir(fileResult);
                                getResult(resultPath, callbackId);
                            }

                        }
                    }

                    @Override
                    public void failed(Object obj) {
                        int errorCode = (Integer) obj;
                        showToastError(errorCode);
                    }

                    @Override
                    public void failed(int requstCode, Object obj) {
                        super.failed(requstCode, obj);
                    }
                });
    }

    /**
     * Scans catalogue modules whose module id equals mModule's and returns the first of their
     * resources that also occurs, by equals, in mModule's resource list. For example, catalogue
     * resources [A, B] against intent resources [C, B] yield B. The labelled break leaves both
     * loops at the first hit, and null is returned when nothing matches.
     */
    private ModuleContent getModuleByModuleId(List<com.caldario.epaper.modules.epaper.bean.Module> modulesList, String callbackId) {
        ModuleContent mc = null;
        List<ModuleContent> mcs = null;
        out_for:
        for (com.caldario.epaper.modules.epaper.bean.Module local_module : modulesList) {
            if (local_module.getModuleInfo().getModuleId() == mModule.getModuleInfo().getModuleId()) {
                mcs = local_module.getResourceList();
                List<ModuleContent> mcs1 = mModule.getResourceList();
                for (ModuleContent local_m : mcs) {
                    if (mcs1.indexOf(local_m) >= 0) {
                        mc = local_m;
                        break out_for;
                    }
                }
            }
        }
        return mc;
    }

    /** The user id for the chain's callbacks, empty while user info is not loaded. */
    private String userIdText() {
        UserInfoBase userInfoBase = EApplication.getInstance().getUserInfoBase();
        // Appending an empty string turns the user id into its string form.
        return userInfoBase == null ? "" : userInfoBase.getUserId() + "";
    }

    private void getResult(String resultPath, final String callbackId) {
        // Reads the resource file's contents asynchronously.
        AnswerManager.getInstance().readFileAsync(resultPath, new AuthErrorCallback(this, userIdText()) {
            @Override
            public void success(Object obj) {
                if (!isFinishing()) {
                    // The file text goes back as the callback result; an empty file sends nothing,
                    // because sendCallBack skips empty results.
                    sendCallBack(callbackId, obj.toString());
                }
            }

            @Override
            public void failed(int requstCode, Object obj) {
                super.failed(requstCode, obj);
            }

            @Override
            public void failed(Object obj) {
                int errorCode = (Integer) obj;
                showToastError(errorCode);
            }
        });
    }

}
