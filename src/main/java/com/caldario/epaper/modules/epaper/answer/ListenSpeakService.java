package com.caldario.epaper.modules.epaper.answer;

import android.util.Base64;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.caldario.epaper.modules.dbbean.AnswerContent;
import com.caldario.epaper.modules.dbbean.LswAnswer;
import com.caldario.epaper.modules.epaper.bean.LswScoreResult;
import com.caldario.epaper.modules.epaper.bean.LswUploadResult;
import com.caldario.epaper.modules.epaper.bean.Module;
import com.caldario.epaper.modules.epaper.bean.ModuleContent;
import com.caldario.epaper.modules.epaper.bean.RecordSubmitPart;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.libs.utils.volley.BaseRequest;
import com.caldario.libs.utils.volley.HttpRequest;
import com.caldario.mobilelib.callback.RequestCallback;
import com.caldario.mobilelib.utils.AppContextInitializer;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listen-speak scoring on the server. A recording is uploaded on its own (its bytes as url-safe
 * base64 in a form POST to LISTEN_SUBMIT) and comes back as a {@link RecordSubmitPart}; the whole attempt is
 * then handed in for marking (LISTEN_CORRECT) with the choice and blank answers, which answers a
 * {@link LswUploadResult} (the dowork id, or parts to upload again); the score is then read from
 * LISTEN_SCORE_RESULT as a {@link LswScoreResult} (status 16 while marking goes on).
 */
public class ListenSpeakService {

    private static ListenSpeakService instance;
    private final Gson gson = new Gson();

    private ListenSpeakService() {
    }

    public static synchronized ListenSpeakService getInstance() {
        if (instance == null) {
            instance = new ListenSpeakService();
        }
        return instance;
    }

    /** Uploads the recording of an answer just given in the exam. */
    public void submitAnswer(LswAnswer answer, RequestCallback callback) {
        uploadAnswer(answer, callback);
    }

    /**
     * Uploads the recording of answer (its first content is the local file path) with what the
     * server needs to score it; the callback gets a RecordSubmitPart.
     */
    public void uploadAnswer(LswAnswer answer, final RequestCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("REQUEST_MODULES", EpaperUrls.class.getName());
        params.put("REQUEST_ACTION", EpaperUrls.LISTEN_SUBMIT);
        params.put("uuid", String.valueOf(answer.getWorkSaveUUid()));
        params.put("versionId", String.valueOf(answer.getVersionId()));
        params.put("answerType", String.valueOf(answer.getAnswerType()));
        params.put("refScore", String.valueOf(answer.getRefScore()));
        List<AnswerContent> contents = answer.getAnswerContents();
        AnswerContent content = contents == null || contents.isEmpty() ? null : contents.get(0);
        if (content != null && content.getRefAnswer() != null) {
            params.put("refAnswer", content.getRefAnswer());
        }
        File file = content == null || content.getContent() == null ? null : new File(content.getContent());
        byte[] bytes;
        try {
            bytes = readFile(file);
        } catch (IOException e) {
            callback.failed(e.getMessage());
            return;
        }
        params.put("fileName", file.getName());
        params.put("audio", Base64.encodeToString(bytes, Base64.NO_WRAP | Base64.URL_SAFE));
        send(params, RecordSubmitPart.class, callback);
    }

    /**
     * Hands in the attempt uuid for marking. answers holds the choice and blank answers (the
     * recordings went up one by one before); the callback gets a LswUploadResult.
     */
    public void submitWork(String uuid, String workId, String classId, int workTime, int serviceId,
                           List<LswAnswer> answers, DownLoadInfo downloadInfo, Module module, int position,
                           int contentId, float totalScore, RequestCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("REQUEST_MODULES", EpaperUrls.class.getName());
        params.put("REQUEST_ACTION", EpaperUrls.LISTEN_CORRECT);
        params.put("uuid", String.valueOf(uuid));
        params.put("workId", String.valueOf(workId));
        if (classId != null) {
            params.put("classId", classId);
        }
        params.put("workTime", String.valueOf(workTime));
        params.put("serviceId", String.valueOf(serviceId));
        params.put("contentId", String.valueOf(contentId));
        params.put("totalScore", String.valueOf(totalScore));
        if (downloadInfo != null) {
            params.put("bookId", String.valueOf(downloadInfo.getBookId()));
            params.put("chapterId", String.valueOf(downloadInfo.getChapterId()));
        }
        if (module != null) {
            if (module.getModuleInfo() != null) {
                params.put("moduleId", String.valueOf(module.getModuleInfo().getModuleId()));
            }
            if (module.getResourceList() != null && position >= 0 && position < module.getResourceList().size()) {
                ModuleContent resource = module.getResourceList().get(position);
                params.put("versionId", String.valueOf(resource.getVersionId()));
                params.put("resourceName", String.valueOf(resource.getResourceName()));
            }
        }
        params.put("answers", gson.toJson(answers));
        send(params, LswUploadResult.class, callback);
    }

    /** Reads the marking state of a handed-in attempt; the callback gets a LswScoreResult. */
    public void fetchScore(String doworkId, RequestCallback callback) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("REQUEST_MODULES", EpaperUrls.class.getName());
        params.put("REQUEST_ACTION", EpaperUrls.LISTEN_SCORE_RESULT);
        params.put("doworkId", String.valueOf(doworkId));
        HttpRequest request = new HttpRequest(Request.Method.GET, params, errorListener(callback),
                responseCallback(callback));
        request.setResponseDataType(2);
        request.setResponseClazz(LswScoreResult.class);
        AppContextInitializer.getInstance().addRequest(request);
    }

    private void send(Map<String, String> params, Class<?> resultClass, RequestCallback callback) {
        HttpRequest request = new HttpRequest(Request.Method.POST, params, errorListener(callback),
                responseCallback(callback));
        request.setResponseDataType(2);
        request.setResponseClazz(resultClass);
        AppContextInitializer.getInstance().addRequest(request);
    }

    private static Response.ErrorListener errorListener(final RequestCallback callback) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.failed(error);
            }
        };
    }

    private static BaseRequest.ResponseCallback responseCallback(final RequestCallback callback) {
        return new BaseRequest.ResponseCallback() {
            @Override
            public void error(int code, String errorMsg) {
                callback.failed(code, errorMsg);
            }

            @Override
            public void success(Object data, int ret, int errcode, String msg) {
                if (ret == 0 && errcode == 0) {
                    callback.success(data);
                } else {
                    callback.failed(errcode, msg);
                }
            }
        };
    }

    private static byte[] readFile(File file) throws IOException {
        if (file == null || !file.isFile() || file.length() == 0) {
            throw new IOException("录音文件不存在: " + file);
        }
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
