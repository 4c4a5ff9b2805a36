package com.caldario.epaper.modules.scan.util;

import android.graphics.Bitmap;

import com.answercard.engine.AnswerCardEngine;
import com.caldario.epaper.modules.epaper.answer.AnswerManager;
import com.caldario.epaper.modules.epaper.bean.Answer;
import com.caldario.epaper.modules.me.bean.Clazz;
import com.caldario.epaper.modules.scan.bean.AnswerCard;
import com.caldario.epaper.modules.scan.bean.HomeWorkCommitInfo;
import com.caldario.epaper.util.FilePaths;
import com.caldario.libs.utils.FileUtils;
import com.caldario.mobilelib.callback.RequestCallback;
import com.caldario.mobilelib.utils.AppConfig;
import com.google.gson.reflect.TypeToken;
import com.google.zxing.Result;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The answer-card scanning session: what the student filled in (exam code, class, paper) and the
 * two photographed sides of the card (front first), and the submission of the card as homework.
 */
public class ScanManager {

    private static ScanManager instance;

    private final ScanInfo scanInfo = new ScanInfo();
    private final List<AnswerCardEngine.CardResult> sides = new ArrayList<AnswerCardEngine.CardResult>();
    private String sessionId = UUID.randomUUID().toString();

    private ScanManager() {
    }

    public static synchronized ScanManager getInstance() {
        if (instance == null) {
            instance = new ScanManager();
        }
        return instance;
    }

    /** What the student filled in for the card being scanned. */
    public static class ScanInfo implements Serializable {
        private Answer answer;
        private Clazz clazz;
        private long codeId;
        private String paperName;

        public Answer getAnswer() {
            return answer;
        }

        public void setAnswer(Answer answer) {
            this.answer = answer;
        }

        /** Never null: an empty class until one is chosen. */
        public Clazz getClazz() {
            if (clazz == null) {
                clazz = new Clazz();
            }
            return clazz;
        }

        public void setClazz(Clazz clazz) {
            this.clazz = clazz;
        }

        public long getCodeId() {
            return codeId;
        }

        public void setCodeId(long codeId) {
            this.codeId = codeId;
        }

        public String getPaperName() {
            return paperName;
        }

        public void setPaperName(String paperName) {
            this.paperName = paperName;
        }

        /** Forgets the exam code and paper; class and answer stay. */
        public void reset() {
            codeId = 0;
            paperName = null;
        }
    }

    public ScanInfo getScanInfo() {
        return scanInfo;
    }

    /** Forgets the photographed sides. */
    public synchronized void clear() {
        sides.clear();
        sessionId = UUID.randomUUID().toString();
    }

    /** Forgets the filled-in exam code and paper. */
    public void reset() {
        scanInfo.reset();
    }

    public synchronized int getScanCount() {
        return sides.size();
    }

    public synchronized boolean hasScanned() {
        return sides.size() >= 2;
    }

    /**
     * One photographed side: the first accepted one is the front, the second the back; more are
     * refused. Returns whether the side was accepted.
     */
    public synchronized boolean handleAnswerCard(Bitmap card, Result rawResult) {
        if (sides.size() >= 2) {
            return false;
        }
        String name = sides.isEmpty() ? "front.jpg" : "back.jpg";
        File out = new File(AppConfig.getTempDir() + File.separator + "answercard_" + sessionId, name);
        AnswerCardEngine.CardResult result = AnswerCardEngine.recognize(card, out);
        if (result == null) {
            return false;
        }
        sides.add(result);
        return true;
    }

    public synchronized AnswerCardEngine.CardResult getFrontResult() {
        return sides.size() > 0 ? sides.get(0) : null;
    }

    public synchronized AnswerCardEngine.CardResult getBackResult() {
        return sides.size() > 1 ? sides.get(1) : null;
    }

    /**
     * Packs the two sides (userAnswer.json lists them as AnswerCard entries next to the pictures)
     * with the answer and submits it as homework of the unit in info.
     */
    public void commitHomework(HomeWorkCommitInfo info, RequestCallback callback) {
        List<AnswerCardEngine.CardResult> taken;
        synchronized (this) {
            taken = new ArrayList<AnswerCardEngine.CardResult>(sides);
        }
        if (taken.size() < 2) {
            callback.failed("还没有扫码");
            return;
        }
        String answerId = UUID.randomUUID().toString();
        String dir = FilePaths.getOrCreateAnswerDir(answerId);
        List<AnswerCard> cards = new ArrayList<AnswerCard>();
        try {
            for (int i = 0; i < taken.size(); i++) {
                File src = new File(taken.get(i).imagePath);
                FileUtils.copyFile(src.getAbsolutePath(), dir + File.separator + src.getName());
                AnswerCard card = new AnswerCard();
                card.setContenet(src.getName());
                card.setPageIndex(i + 1);
                cards.add(card);
            }
        } catch (IOException e) {
            callback.failed("保存答题卡出错");
            return;
        }
        Answer answer = info.getAnswer();
        answer.setUserId(info.getUserId());
        AnswerManager.getInstance().saveAnswerWork(0, answerId, answer, cards,
                new TypeToken<List<AnswerCard>>() { }.getType(), info.getmDownLoadInfo(), info.getmModule(),
                info.getPosition(), true, info.getmModule().getModuleInfo().getModuleId(), null, callback);
    }
}
