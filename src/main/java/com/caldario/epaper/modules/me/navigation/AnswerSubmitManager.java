/*
 * Moves an answer through three steps: submit picks, from the answer's submit status, whether to
 * fail at once, ignore the call, send directly, or queue a SubmitTask and start a resumable upload
 * keyed by the package's local path. The shared uploadListener matches uploader callbacks back to
 * queued tasks by that path and, on success, hands the task to onUploadSuccess, which stores the
 * URL and calls postAnswer. postAnswer rebuilds the JSON, sends it through AnswerManager and, once
 * the server accepts it, deletes the stored row and the local package.
 */
package com.caldario.epaper.modules.me.navigation;

import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.caldario.epaper.modules.epaper.answer.AnswerManager;
import com.caldario.epaper.modules.epaper.bean.Answer;
import com.caldario.epaper.modules.me.dao.db.db.StudyRecordDB;
import com.caldario.epaper.modules.onlineanswer.OnlineAnswerSubMitResultBean;
import com.caldario.epaper.util.ErrorReporter;
import com.caldario.epaper.util.OssUploader;
import com.caldario.eventbus.EventBus;
import com.caldario.libs.utils.CWLog;
import com.caldario.libs.utils.FileUtils;
import com.caldario.libs.utils.volley.AsyncUploadLargeFileManager;
import com.caldario.mobilelib.callback.RequestCallback;
import com.caldario.mobilelib.utils.BackgroundTaskRunner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Singleton that uploads an answer's local package through OssUploader and then posts the answer
 * JSON. Every status change goes out on EventBus and is written to StudyRecordDB. callback,
 * handler and workType keep the values from the latest submit call, and every upload that
 * finishes later uses them.
 */
public class AnswerSubmitManager {
    /**
     * Created lazily by getInstance and set back to null by release, after which the next
     * getInstance builds a new manager that registers its listener again.
     */
    private static AnswerSubmitManager instance;

    private RequestCallback callback;
    private Handler handler;
    /**
     * Tasks whose upload has started but not finished; at most one per local package path, because
     * submit checks contains, which uses SubmitTask.equals, before adding.
     */
    private List<SubmitTask> pendingTasks = new ArrayList<>();
    /**
     * Starts at 15 until the first submit overwrites it; upload callbacks use the value current
     * when they fire, not the one from the queuing call.
     */
    private int workType = 15;

    private AnswerSubmitManager() {
        OssUploader.getInstance().addListener(uploadListener);
    }

    public static class SubmitTask {
        public Answer answer;
        public long submitId;

        public SubmitTask(Answer answer, long submitId) {
            this.answer = answer;
            this.submitId = submitId;
        }

        @Override
        public boolean equals(Object o) {
            SubmitTask t = (SubmitTask) o;
            // Tasks match when both answers exist and this task's path is non-null and equal to
            // the other's; submitId is ignored, so the probe built in notifyProgress with id 0 and
            // only a path finds the queued task.
            return answer != null && answer.getDoWorkLocalPath() != null
                    && t.answer != null ?
                    answer.getDoWorkLocalPath().equals(t.answer.getDoWorkLocalPath()) : false;
        }
    }

    public synchronized void submit(final Answer answer, long submitId, final RequestCallback callback,
                                    Handler handler, int workType) {
        // Stored before the switch, so uploads queued by earlier calls also report through this
        // call's callback and handler.
        this.workType = workType;
        this.callback = callback;
        this.handler = handler;
        // Status 2 fails at once with nothing queued, 100 with a matching URL is sent without
        // uploading again, 5152 is sent with no early success call, and 101 is ignored; any other
        // status, and 100 without that URL, queues an upload.
        switch (answer.getSubmitStatus()) {
            case 2:
                callback.failed(null);
                break;
            case 100:
                if (answer != null && answer.getDoWorkPackageUrl() != null
                        && answer.getDoWorkPackageUrl().startsWith("http://")) {
                    if (callback != null && handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.success();
                            }
                        });
                    }
                    postAnswer(answer, callback, handler, workType);
                    return;
                }
                break;
            case 5152:
                postAnswer(answer, callback, handler, workType);
                return;
            case 101:
                return;
        }

        synchronized (pendingTasks) {
            SubmitTask t = new SubmitTask(answer, submitId);
            // A second submit for the same path while its upload is pending returns here, before
            // any callback, database write or upload.
            if (pendingTasks.contains(t)) {
                return;
            }
            pendingTasks.add(t);
        }
        answer.setSubmitStatus(100);
        long newId = StudyRecordDB.insertWorkData(answer);
        // The insert's row id is adopted only when the answer has none, so the delete after a
        // successful post removes this row through get_id.
        if (answer.get_id() == 0) {
            answer.set_id(newId);
        }
        EventBus.getDefault().post(answer);
        // The local path serves as both file and key; the uploader reports it back as dataSource,
        // which the listener compares with each task's path.
        OssUploader.getInstance().uploadResumable(answer.getDoWorkLocalPath(), answer.getDoWorkLocalPath());
        // Success here means the upload started; the outcome of the submission itself arrives
        // later through postAnswer's callbacks.
        if (callback != null && handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.success();
                }
            });
        }
    }

    private void postAnswer(final Answer answer, final RequestCallback callback, final Handler handler, int workType) {
        // Marks the answer 100 and stores it before the request, so a direct send from 5152 shows
        // the same in-progress state as an uploaded one.
        if (answer.getSubmitStatus() != 100) {
            updateSubmitStatus(answer, 100, "");
        }
        String answerJsonStr = answer.toString();
        //workAnswers 以字符串形式保存，这里替换为 JSON 数组后重新组装 JSON。
        try {
            // toString yields JSON in which workAnswers is a string; it is replaced by the parsed
            // array. If parsing throws, the error is reported and the unmodified string is sent.
            JSONObject jo = new JSONObject(answerJsonStr);
            if (jo.has("workAnswers")) {
                JSONArray ja = new JSONArray(answer.getWorkAnswers());
                jo.remove("workAnswers");
                jo.put("workAnswers", ja);
                answerJsonStr = jo.toString();
            }
        } catch (Exception e) {
            ErrorReporter.getInstance().report(1, "Answer 对象转换成json 错误", answer.getWorkId());
            e.printStackTrace();
        }
        ErrorReporter.getInstance().report(1, "提交答案阶段三 Answer 对象转换成json :  " + answerJsonStr,
                answer.getWorkId());
        AnswerManager.getInstance().submitOnlineAnswers(answerJsonStr, workType, answer.getWorkId(),
                new RequestCallback() {
                    @Override
                    public void success(Object data) {
                        // Success reaches the callback on the response thread, not through
                        // handler, unlike both failure paths below.
                        if (callback != null) {
                            callback.success(data);
                        }
                        if (answer.getModuleId() == 5) {
                            if (!TextUtils.isEmpty(answer.getOldDoWorkId())) {
                                refreshOldWork(answer);
                            }
                        }
                        // the stored attempt's id, read by the screens that list the work (WorkDetailActivity)
                        if (data instanceof OnlineAnswerSubMitResultBean) {
                            answer.setDoWorkId(((OnlineAnswerSubMitResultBean) data).doWorkId);
                        }
                        // Status 101 is posted first; 10 ms later, in the background, the database
                        // row and the local package file are deleted, so nothing is left to upload
                        // again.
                        answer.setSubmitStatus(101);
                        EventBus.getDefault().post(answer);
                        CWLog.d("debug", "答案提交成功！");
                        BackgroundTaskRunner.getInstance().postDelayedBackground(new Runnable() {
                            @Override
                            public void run() {
                                StudyRecordDB.deleteDataById(answer.get_id() + "");
                                FileUtils.delete(answer.getDoWorkLocalPath());
                            }
                        }, 10);
                    }

                    @Override
                    public void failed(final Object data) {
                        // AuthFailureError gives code -100 and any other error -101; the answer
                        // gets status 2, so the next submit fails at once.
                        updateSubmitStatus(answer, 2, buildFailureMessage((data instanceof AuthFailureError ?
                                -100 : -101)));
                        if (callback != null && handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.failed(data);
                                }
                            });
                        }
                    }

                    @Override
                    public void failed(final int statusCode, final Object data) {
                        // The server's status code becomes the submit status itself, and the next
                        // submit dispatches on that code in its switch.
                        updateSubmitStatus(answer, statusCode, buildFailureMessage(statusCode));
                        if (callback != null && handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.failed(statusCode, data);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * 按旧答案ID发起请求，成功后重新分发该答案
     *
     * @param answer
     */
    private void refreshOldWork(final Answer answer) {
        // Only reposts the same answer on success so listeners refresh; the fetched data is not
        // used and failures are ignored.
        AnswerManager.getInstance().getDoWorkContent(answer.getOldDoWorkId(), new RequestCallback() {
            @Override
            public void success(Object data) {
                if (answer != null) {
                    EventBus.getDefault().post(answer);
                }

            }

            @Override
            public void failed(int statusCode, Object errorMessage) {

            }

            @Override
            public void failed(Object errorMessage) {

            }
        });
    }

    private void updateSubmitStatus(Answer answer, int status, String logInfo) {
        answer.setSubmitStatus(status);
        answer.setLogInfo(logInfo);
        EventBus.getDefault().post(answer);
        saveAnswerToDb(answer);
    }

    private void onUploadSuccess(String url, SubmitTask task, int workType) {
        // An empty or null URL counts as an upload failure: status 1 with code -102, and the
        // answer is not posted.
        if (TextUtils.isEmpty(url)) {
            task.answer.setDoWorkPackageUrl(url);
            updateSubmitStatus(task.answer, 1, buildFailureMessage(-102));
        } else {
            task.answer.setDoWorkPackageUrl(url);
            // remembered under the package's local name for a later re-submit (AnswerManager.getWorkFileUrl)
            AnswerManager.getInstance().putWorkFileUrl(task.answer.getDoWorkLocalPath(), url);
            saveAnswerToDb(task.answer);
            // Uses the callback and handler from the latest submit call, which need not be the
            // call that queued this task.
            if (callback != null && handler != null) {
                postAnswer(task.answer, callback, handler, workType);
            } else if (callback != null) {
                postAnswer(task.answer, callback, null, workType);
            } else {
                postAnswer(task.answer, null, null, workType);
            }
        }
    }

    private void saveAnswerToDb(final Answer answer) {
        // Inserts 10 ms later in the background; an SQLiteException is swallowed, leaving the
        // status only in memory and in the event already posted.
        BackgroundTaskRunner.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    StudyRecordDB.insertWorkData(answer);
                } catch (SQLiteException e) {
                }
            }
        }, 10);
    }

    private OssUploader.UploadListener uploadListener = new OssUploader.UploadListener() {
        @Override
        public void notifyProgress(Object dataSource, long soFarBytes, long totalBytes) {
            Answer answer = new Answer();
            answer.setDoWorkLocalPath(String.valueOf(dataSource));
            SubmitTask task = new SubmitTask(answer, 0);
            synchronized (pendingTasks) {
                int index = pendingTasks.indexOf(task);
                if (index >= 0) {
                    SubmitTask t = pendingTasks.get(index);
                    t.answer.setSubmitStatus(100);
                    // Multiplies before dividing to keep integer precision: 512 of 2048 bytes
                    // gives 51200 / 2048 = 25 percent.
                    t.answer.setProgress((int) (soFarBytes * 100 / totalBytes));
                    EventBus.getDefault().post(t.answer);
                }
            }
        }

        @Override
        public void notifySuccess(Object dataSource, String url) {
            String errStr = " ";
            if (dataSource != null) {
                errStr = dataSource.toString();
            }
            ErrorReporter.getInstance().report(102, errStr,
                    "[阿里云上传成功]");
            synchronized (pendingTasks) {
                String dataSourceString = String.valueOf(dataSource);
                for (SubmitTask task : pendingTasks) {
                    if (task != null && dataSourceString != null && task.answer != null
                            && task.answer.getDoWorkLocalPath() != null
                            && dataSourceString.equals(task.answer.getDoWorkLocalPath())
                            ) {
                        // Removing and breaking at once stops the loop from going on over a
                        // changed list; the post request starts while the list lock is still held.
                        pendingTasks.remove(task);
                        onUploadSuccess(url, task, workType);
                        break;
                    }
                }
            }
            // The upload is no longer pending: listeners such as the Me tab's pending marker refresh.
            AsyncUploadLargeFileManager.getInstance().notifyCompleted(dataSource, url);
        }

        @Override
        public void notifyFailure(Object dataSource, int errorCode) {
            String errStr = " ";
            if (dataSource != null) {
                errStr = dataSource.toString() + "######" + errorCode;
            }
            ErrorReporter.getInstance().report(102, errStr,
                    "[阿里云上传失败]");
            synchronized (pendingTasks) {
                String dataSourceString = String.valueOf(dataSource);
                for (SubmitTask task : pendingTasks) {
                    if (task != null && dataSourceString != null
                            && dataSourceString.equals(task.answer.getDoWorkLocalPath())
                            ) {
                        // Progress resets and the task leaves the queue with status 1 and the
                        // uploader's code in the message, so the next submit uploads again.
                        task.answer.setProgress(0);
                        pendingTasks.remove(task);
                        updateSubmitStatus(task.answer, 1, buildFailureMessage(errorCode));
                        break;
                    }
                }
            }
            AsyncUploadLargeFileManager.getInstance().notifyCompleted(dataSource, null);
        }
    };

    private String buildFailureMessage(int errorCode) {
        return "作业提交失败,点击重新提交（" + errorCode + ")";
    }

    public SubmitTask findTask(SubmitTask task) {
        synchronized (pendingTasks) {
            return pendingTasks.contains(task) ?
                    pendingTasks.get(pendingTasks.indexOf(task)) : null;
        }
    }

    /**
     * Only tasks still at status 100 have their upload cancelled and are marked 1 with code -103;
     * release clears the list afterwards.
     */
    private void cancelPendingTasks() {
        synchronized (pendingTasks) {
            for (int i = 0, size = pendingTasks.size(); i < size; i++) {
                SubmitTask task = pendingTasks.get(i);
                if (task.answer.getSubmitStatus() == 100) {
                    OssUploader.getInstance().cancelUpload(task.answer.getDoWorkLocalPath());
                    updateSubmitStatus(task.answer, 1, buildFailureMessage(-103));
                }
            }
        }
    }

    public void release() {
        cancelPendingTasks();
        pendingTasks.clear();
        OssUploader.getInstance().removeListener(uploadListener);
        instance = null;
    }

    public static AnswerSubmitManager getInstance() {
        if (instance == null) {
            instance = new AnswerSubmitManager();
        }
        return instance;
    }

    public List<SubmitTask> getPendingTasks() {
        return pendingTasks;
    }
}
