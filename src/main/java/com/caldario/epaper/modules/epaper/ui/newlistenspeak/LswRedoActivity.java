/*
 * Hosts a local HTML page in a Cordova-style web view where the user reviews listen-and-speak
 * answers, redoes single questions and then submits. preCreate copies the work state from the
 * intent, and loadData loads index.html and wires the submit and back actions. The page talks back
 * through SubmitEvents, which are received only between onStart and onStop. A GetJsonData request
 * starts a chain of three reads (main JSON, then catalogue, then resource file) whose text is
 * returned on the page's callback id. A reformQuestion request opens the redo screen, and its
 * result replaces answerList and resends the answers on the saved callback id.
 */
package com.caldario.epaper.modules.epaper.ui.newlistenspeak;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;

import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.cordva.BaseHtmlActicity;
import com.caldario.epaper.modules.cordva.SubmitEvent;
import com.caldario.epaper.modules.dbbean.AnswerContent;
import com.caldario.epaper.modules.dbbean.LswAnswer;
import com.caldario.epaper.modules.epaper.answer.AnswerManager;
import com.caldario.epaper.modules.epaper.bean.ListenspeakExam;
import com.caldario.epaper.modules.epaper.bean.Module;
import com.caldario.epaper.modules.epaper.bean.ModuleContent;
import com.caldario.epaper.modules.epaper.ui.newlistenspeak.bean.LswAnswerContent;
import com.caldario.epaper.modules.epaper.ui.newlistenspeak.bean.LswAnswerSubContent;
import com.caldario.epaper.modules.epaper.ui.newlistenspeak.bean.LswRedoSubAnswer;
import com.caldario.epaper.modules.epaper.util.IntentLauncher;
import com.caldario.epaper.modules.me.bean.WorkContents;
import com.caldario.epaper.util.AuthErrorCallback;
import com.caldario.epaper.util.FilePaths;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.libs.utils.CWLog;
import com.caldario.mobilelib.bean.Main;
import com.caldario.mobilelib.listener.GoBackListener;
import com.caldario.mobilelib.widget.AlertDialogBuilder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class LswRedoActivity extends BaseHtmlActicity
{
    /**
     * Set in loadData and passed to every AuthErrorCallback, so the file reads must not start
     * before loadData has run.
     */
    private Context context;

    /**
     * One flag per question, where false means the recording is not done. Submit counts each false
     * as unfinished, and a successful redo sets the flag at pendingIndex to true.
     */
    protected ArrayList<Boolean> isDoRecordList;

    private final String TAG = "redoques";

    private DownLoadInfo downLoadInfo;

    /**
     * 作业id
     */
    private String workId = "0";

    /**
     * 课程id
     */
    private String classId;

    /**
     * 服务id
     */
    protected int serviceId;

    /**
     * 作业时间
     */
    private int workTime;

    /**
     * 选中的资源id
     */
    protected String checkedResource;

    protected int action;

    /**
     * Saved when a reformQuestion event launches a redo, so that onActivityResult can answer that
     * page request. Only one redo is tracked, and a later request overwrites both pending fields.
     */
    private String pendingCallbackId;

    private int pendingIndex;

    /**
     * Index into module.getResourceList() that picks the resource being redone; it defaults to 0.
     */
    private int position;

    private Module module;

    private ListenspeakExam listenspeakExam;

    /**
     * preCreate replaces this with the intent list, and each successful redo result replaces it
     * again. sendUserAnswer serialises it and submit passes it on.
     */
    protected ArrayList<LswAnswer> answerList = new ArrayList<LswAnswer>();

    private WorkContents workContents;

    @Override
    protected void preCreate()
    {
        super.preCreate();
        // Missing extras fall back to defaults: workId stays "0", serviceId is -1, workTime is 1
        // and action is 1. Object extras stay null.
        downLoadInfo = (DownLoadInfo) getIntent().getSerializableExtra(
                "INTENT_FLAG_DOWNLOAD_INFO");
        module = (Module) getIntent().getSerializableExtra("INTENT_FLAG_OBJ");
        position = getIntent().getIntExtra("INTENT_FLAG_POSITION", 0);
        String tmpWorkId = getIntent().getStringExtra("INTENT_FLAG_WORK_ID");
        // TextUtils.isEmpty is true for both null and "", so either case keeps the "0" default.
        if (!TextUtils.isEmpty(tmpWorkId)) {
            workId = tmpWorkId;
        }
        classId = getIntent().getStringExtra("INTENT_FLAG_CLASS_ID");
        serviceId = getIntent().getIntExtra("INTENT_FLAG_SERVICE_ID", -1);

        workTime = getIntent().getIntExtra("INTENT_FLAG_WORK_TIME", 1);
        checkedResource = getIntent().getStringExtra("INTENT_FLAG_CHECKED_RESOURCE");

        answerList = (ArrayList<LswAnswer>) getIntent()
                .getSerializableExtra("INTENT_FLAG_OBJ_LIST");
        listenspeakExam = (ListenspeakExam) getIntent().getSerializableExtra(
                "INTENT_FLAG_LSW_EXAM");

        workContents = (WorkContents) getIntent().getSerializableExtra(
                "INTENT_FLAG_LSW_WORK_CONTENTS");
        action = getIntent().getIntExtra("INTENT_FLAG_ACTION", 1);

        isDoRecordList = (ArrayList<Boolean>) getIntent().getSerializableExtra(
                "INTENT_FLAG_LSW_IS_DO_REDORD");

        if (answerList != null) {
            Log.d(TAG, "########mLswAnswerList.size()##############" + answerList.size());
            Log.d(TAG, "########workTime##############" + workTime);
        }
    }

    @Override
    protected void loadData()
    {
        Intent intent = getIntent();
        context = this;
        // LOAD_NO_CACHE makes the web view load fresh copies of the page resources instead of
        // cached ones.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        if (intent != null) {
            setTitleText(intent.getStringExtra("INTENT_STRING_TITLE"));
        }

        String url = "file://" + FilePaths.getHtmlDir()
                + File.separator + "index.html";
        setStartURL(url);
        cordovaWebView.loadUrl(startURL.toString());

        findViewById(R.id.handle_commit_homework).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_commit_homework).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // count adds two kinds of unfinished work: each false recording flag, and each
                // empty content in an answer of type 2 or 3. With flags [true,false,false] and one
                // type-3 answer holding "" and "a", count is 3 and the dialog appears.
                int count = 0;
                if (isDoRecordList != null && isDoRecordList.size() > 0) {
                    for (Boolean isDoRecord : isDoRecordList) {
                        if (!isDoRecord) {
                            count++;
                        }
                    }
                }
                for (LswAnswer answer : answerList) {
                    if (answer.getAnswerType() == 3
                            || answer.getAnswerType() == 2) {
                        for (AnswerContent ac : answer.getAnswerContents()) {
                            if (ac.getContent().equals("")) {
                                count++;
                            }
                        }
                    }
                }

                // Any unfinished item asks for confirmation before leaving. When count is zero,
                // the results screen opens at once with the list unchanged.
                if (count > 0) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(LswRedoActivity.this);
                    builder.setMessage(getString(R.string.no_over_tip2))
                            .setNegativeButton(android.R.string.cancel, null)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    dialog.dismiss();
                                    // Removes through the iterator so the list can shrink while it
                                    // is walked. Only type-2 answers whose isAnswer is false are
                                    // dropped, and type-3 answers with empty content stay.
                                    Iterator<LswAnswer> it = answerList.iterator();
                                    while (it.hasNext()) {
                                        LswAnswer answer = it.next();
                                        if (answer.getAnswerType() == 2
                                                && !answer.isAnswer()) {
                                            Log.d("removeexist", "#############remove exist#############");
                                            it.remove();
                                        }
                                    }
                                    // Hands the current state, including the possibly trimmed
                                    // answerList and the latest workTime, to the results screen.
                                    // finish then removes this screen from the back stack.
                                    IntentLauncher.startListenSpeakResultActivity(
                                            R.string.listen_speak,
                                            LswRedoActivity.this,
                                            downLoadInfo,
                                            module,
                                            checkedResource, position, workId, classId,
                                            workTime, serviceId, answerList, listenspeakExam,
                                            23, workContents, action);
                                    finish();
                                }
                            }).show();
                } else {
                    IntentLauncher.startListenSpeakResultActivity(R.string.listen_speak, LswRedoActivity.this, downLoadInfo,
                            module,
                            checkedResource, position, workId, classId, workTime, serviceId,
                            answerList, listenspeakExam, 23, workContents,
                            action);
                    finish();
                }
            }
        });
        // The toolbar back and the hardware back both go through handleBack, so either one asks
        // before leaving.
        setGoBackListener(new GoBackListener()
        {
            @Override
            public void goBack()
            {
                handleBack();
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        handleBack();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    /**
     * Dispatches on the event id. Only GetJsonData, getDoWorkInfo and reformQuestion act, and each
     * replies, if at all, through the event's callback id.
     */
    public void onEventMainThread(SubmitEvent event)
    {
        CWLog.d("SUBMIT", "我在EVENT。BUFS中" + event.getJson());
        String id = event.getId();
        String callbackId = event.getCallbackId();
        if ("GetJsonData".equals(id)) {
            Log.d("redoques", "###########GetJsonData json##########");
            String json = event.getJson();
            try {
                JSONObject jsonObject = new JSONObject(json);
                // Only source 3 starts the catalogue read; any other source, or a missing key,
                // sends no reply.
                if (jsonObject.has("source")) {
                    int source = jsonObject.getInt("source");
                    if (source == 3) {
                        fetchCatalogue(callbackId);
                    }
                }
            } catch (Exception e) {
                e.getStackTrace();
            }
        } else if ("getDoWorkInfo".equals(id)) {
            Log.d("redoques", "###########getDoWorkInfo json##########");
            sendUserAnswer(callbackId);
        } else if ("checkResouresIds".equals(id)) {
            // 不做处理
        } else if ("reformQuestion".equals(id)) {
            String json = event.getJson();
            try {
                JSONObject jsonObject = new JSONObject(json);
                // Both keys are needed. The index selects the question to redo and later the flag
                // in isDoRecordList.
                if (jsonObject.has("source") && jsonObject.has("index")) {
                    int source = jsonObject.getInt("source");
                    int index = jsonObject.getInt("index");
                    if (source == 3) {
                        Log.d("redoques", "#########重做某题目##########" + index);
                        // Stored before launching because the reply to this callback is sent only
                        // from onActivityResult.
                        pendingCallbackId = callbackId;
                        pendingIndex = index;
                        // Request code 1015 must match the check in onActivityResult, and the
                        // index tells the redo screen which question to open.
                        IntentLauncher.startNewListenSpeakActivity(
                                R.string.go_back,
                                this,
                                workId, downLoadInfo,
                                module, position,
                                classId == null ? null : classId, null,
                                workContents == null ? null : workContents.getCheckedResource(), 3, 1015,
                                serviceId, workContents != null ? workContents : null, index);
                    }
                }
            } catch (Exception e) {
                e.getStackTrace();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // All three conditions must hold. A cancelled redo, or any other request code, leaves the
        // flags and answers unchanged and sends no reply on pendingCallbackId.
        if (resultCode == RESULT_OK && requestCode == 1015 && data != null) {
            // The bounds check lets an index past the end of the list update nothing instead of
            // throwing.
            if (isDoRecordList != null && pendingIndex < isDoRecordList.size()) {
                isDoRecordList.set(pendingIndex, true);
            }
            ArrayList<LswAnswer> lswAnswerArrayList = (ArrayList<LswAnswer>) data
                    .getSerializableExtra("INTENT_FLAG_OBJ_LIST");
            // State is replaced only when the redo returns a list. workTime keeps its current
            // value if the result has no time extra.
            if (lswAnswerArrayList != null) {
                Log.d("redoques", "######lswAnswerArrayList.size()########" + lswAnswerArrayList.size());

                answerList = lswAnswerArrayList;
                workTime = data.getIntExtra("INTENT_FLAG_WORK_TIME", workTime);
                Log.d("redoques", "######new workTime########" + workTime);
                // Pushes the refreshed answers to the page on the callback id saved when the redo
                // was requested.
                sendUserAnswer(pendingCallbackId);
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    /**
     * 获取做答情况(getDoWorkInfo)
     */
    private void sendUserAnswer(String callbackId)
    {
        try {
            // Builds the payload from the user's id (narrowed to int), the user's name, the
            // checked resource ids and one entry per answer.
            LswRedoSubAnswer subAnswer = new LswRedoSubAnswer();
            subAnswer.setUserId((int) EApplication.getInstance().getUserInfo().getUserId());
            subAnswer.setUserName(EApplication.getInstance().getUserInfo().getRealName());

            List<String> list = new ArrayList<String>();
            // A comma-separated string such as "12,15" becomes ["12","15"]. An empty or null
            // string leaves the checked resources unset rather than set to an empty list.
            if (!TextUtils.isEmpty(checkedResource)) {
                String[] strs = checkedResource.split(",");
                for (int i = 0; i < strs.length; i++) {
                    list.add(strs[i]);
                }
                subAnswer.setCheckedResource(list);
            }

            List<LswAnswerContent> answerContentList = new ArrayList<LswAnswerContent>();
            // Each answer yields one LswAnswerContent carrying its versionId, and every
            // sub-content is tagged with that answer's type. Answers without contents are still
            // added, with no answers set, while a null or empty answerList leaves workAnswers
            // unset.
            if (answerList != null && answerList.size() > 0) {
                for (LswAnswer answer : answerList) {
                    List<AnswerContent> answerContents = answer.getAnswerContents();
                    List<LswAnswerSubContent> subContentList = new ArrayList<LswAnswerSubContent>();
                    LswAnswerContent answerContent = new LswAnswerContent();
                    answerContent.setVersionId(answer.getVersionId());
                    if (answerContents != null && answerContents.size() > 0) {
                        for (AnswerContent content : answerContents) {
                            LswAnswerSubContent subContent = new LswAnswerSubContent();
                            subContent.setSid(content.getSid());
                            subContent.setContent(content.getContent());
                            subContent.setAnswerType(answer.getAnswerType());
                            subContentList.add(subContent);
                        }
                        answerContent.setAnswers(subContentList);
                    }
                    answerContentList.add(answerContent);
                }
                subAnswer.setWorkAnswers(answerContentList);
            }
            // Gson serialises the payload as LswRedoSubAnswer, and sendCallBack delivers the JSON
            // to the page request named by callbackId.
            String json = new Gson().toJson(subAnswer, LswRedoSubAnswer.class);
            Log.d("redoques", "###########getUserAnswer json##########" + json);
            sendCallBack(callbackId, json);
        } catch (RuntimeException e) {}
    }

    /**
     * 读取目录信息
     */
    private void fetchCatalogue(final String callbackId)
    {
        // The main JSON path comes from the book and chapter in downLoadInfo, and its Main object
        // names the catalogue file read next.
        String path = FilePaths.getMainJsonPath(downLoadInfo.getBookId(),
                downLoadInfo.getChapterId());
        AnswerManager.getInstance().readJsonObject(path, Main.class,
                new AuthErrorCallback(context, EApplication.getInstance().getUserInfo()
                        .getUserId() + "")
                {
                    @Override
                    public void failed(Object entry)
                    {
                        // A plain failure's entry is cast to Integer for showToastError, so the
                        // reader must report that kind of failure as an Integer.
                        showToastError((Integer) entry);
                    }

                    @Override
                    public void failed(int authStatus, Object entry)
                    {
                        // Auth failures are left to the base callback's handling.
                        super.failed(authStatus, entry);
                    }

                    @Override
                    public void success(final Object entry)
                    {
                        // The isFinishing check stops the chain once the activity is closing, so
                        // no further reads or callbacks follow.
                        if (!isFinishing()) {
                            final Main main = (Main) entry;
                            fetchResourceByFile(main.getCatalogueFile(), callbackId);
                        }
                    }
                });
    }

    /**
     * Takes the resource at position in this activity's module and scans the loaded modules with
     * the same module id. It returns the first content that indexOf matches through
     * ModuleContent.equals, or null when none does.
     */
    private ModuleContent findModuleContent(List<Module> lmodule, String callbackId)
    {
        ModuleContent content = null;

        List<ModuleContent> cMs = new ArrayList<ModuleContent>();

        cMs.add(module.getResourceList().get(position));

        for (Module m : lmodule) {
            int id = m.getModuleInfo().getModuleId();
            if (module.getModuleInfo().getModuleId() == id) {
                for (ModuleContent mc : m.getResourceList()) {
                    if (cMs.indexOf(mc) >= 0) {
                        return mc;
                    }
                }
            }
        }
        return content;
    }

    private void fetchResourceByFile(final String file, final String callbackId)
    {
        // The catalogue file name is relative to the data directory.
        String path = FilePaths.getDataDir() + File.separator + file;
        // The anonymous TypeToken subclass keeps the generic List<Module> type, so the reader can
        // parse a typed list.
        Type type = new TypeToken<List<Module>>() {}.getType();
        AnswerManager.getInstance().readJsonObject(path, type,
                new AuthErrorCallback(context, EApplication.getInstance().getUserInfo()
                        .getUserId() + "")
                {
                    @Override
                    public void failed(Object entry)
                    {
                        showToastError((Integer) entry);
                    }

                    @Override
                    public void failed(int authStatus, Object entry)
                    {
                        super.failed(authStatus, entry);
                    }

                    @SuppressWarnings("unchecked")
                    @Override
                    public void success(final Object entry)
                    {
                        if (!isFinishing()) {
                            List<Module> lmodule = (List<Module>) entry;
                            ModuleContent moduleContent = findModuleContent(lmodule, callbackId);
                            // Without a matching resource the chain stops, and the page request
                            // gets no reply.
                            if (moduleContent != null) {
                                String resourceFile = moduleContent.getResourceFile();
                                // The resource file is resolved under the storage directory. Its
                                // text is the final reply to GetJsonData.
                                readAndSend(FilePaths.getStorageDir(resourceFile),
                                        callbackId);
                            }
                        }
                    }

                });
    }

    private void readAndSend(String file, final String callbackId)
    {
        // Last step of the GetJsonData chain: the file content's toString() is sent as-is on the
        // callback id.
        AnswerManager.getInstance().readFileContent(file,
                new AuthErrorCallback(context, EApplication.getInstance().getUserInfo()
                        .getUserId() + "")
                {
                    @Override
                    public void success(final Object entry)
                    {
                        if (!isFinishing()) {
                            Log.d("redoques", "###########GetJsonData sendCallBack##########" + entry.toString());
                            sendCallBack(callbackId, entry.toString());
                        }
                    }

                    @Override
                    public void failed(int authStatus, Object entry)
                    {
                        super.failed(authStatus, entry);
                    }

                    @Override
                    public void failed(Object entry)
                    {
                        showToastError((Integer) entry);
                    }
                });
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Registration lasts from onStart to onStop, so events posted while this screen is
        // stopped, for example under the redo screen, do not reach onEventMainThread.
        com.caldario.eventbus.EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        com.caldario.eventbus.EventBus.getDefault().unregister(this);
    }

    /**
     * Back always asks for confirmation and never submits.
     */
    private void handleBack()
    {
        showConfirmBackDialog();
    }

    private void showConfirmBackDialog()
    {
        // OK closes the screen without opening the results screen, and Cancel keeps the user here.
        AlertDialogBuilder builder = new AlertDialogBuilder(this);
        builder.setMessageResource(R.string.confirm_back_work);
        builder.setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        finish();
                    }
                }).show();
    }
}
