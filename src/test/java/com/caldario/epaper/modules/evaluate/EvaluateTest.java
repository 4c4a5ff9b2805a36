/*
 * Runs the word and sentence follow-read screens and the ranking page end to end on Robolectric.
 * Before each test, login creates a backend account and signs it in through the login screen. It
 * also turns off two tips, starts the offline speech-evaluation SDK as the app's start-up does,
 * and installs a microphone tone. A bare host activity then launches screens through
 * IntentLauncher, ActivityNavigator or MeNavigator. open turns the next intent an activity started
 * into a running screen and keeps its controller in opened so a test can destroy it. Exercise
 * files are written by module, and lastSubmission reads back what was handed in from the backend's
 * last submitWork body.
 */
package com.caldario.epaper.modules.evaluate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.TestBackend;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.epaper.bean.Answer;
import com.caldario.epaper.modules.epaper.bean.Module;
import com.caldario.epaper.modules.epaper.bean.ModuleContent;
import com.caldario.epaper.modules.epaper.bean.ModuleInfo;
import com.caldario.epaper.modules.epaper.util.IntentLauncher;
import com.caldario.epaper.modules.epaper.util.UserShareKeys;
import com.caldario.epaper.modules.evaluate.bean.AnswerRecorder;
import com.caldario.epaper.modules.evaluate.bean.Sentence;
import com.caldario.epaper.modules.evaluate.bean.SentenceAnswerBean;
import com.caldario.epaper.modules.evaluate.bean.SentencesDetail;
import com.caldario.epaper.modules.evaluate.bean.WordDetail;
import com.caldario.epaper.modules.me.navigation.MeNavigator;
import com.caldario.epaper.ui.NewLoginActivity;
import com.caldario.epaper.util.ActivityNavigator;
import com.caldario.epaper.util.EpaperConstants;
import com.caldario.epaper.util.FilePaths;
import com.caldario.epaper.util.SerializableCache;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.libs.utils.CWSys;
import com.caldario.stub.BackendServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The follow-read jobs, started as the app starts them, with a microphone that hears a steady voice
 * (the engine stand-in scores it high). The device plays no sound here, so every prompt and result
 * sound fails and the screens go on without it.
 */
@RunWith(RobolectricTestRunner.class)
public class EvaluateTest {
    /**
     * Starts at 180000 plus ten times the clock's last three digits, apart from the 170000 range
     * Ls uses; each login takes the next id.
     */
    private static final AtomicLong NEXT_ID = new AtomicLong(180000 + (System.nanoTime() % 1000) * 10);
    /**
     * The resource type given to sentence modules; its length of 36 also goes into the module's
     * file name.
     */
    private static final String SENTENCE_TYPE = "992a5055-e9d0-453f-ab40-666b4d7030bb";

    /**
     * The shared test backend, used both to add accounts and to inspect what the screens sent.
     */
    private BackendServer server;
    private BackendServer.Account account;
    /**
     * A bare activity that acts as the launcher; its started intents are what open reads.
     */
    private Activity host;
    /**
     * Book 9001, chapter 1, set in login; these ids match the catalogue_9001_1 folder that module
     * writes to and are part of the keys built for saved state.
     */
    private final DownLoadInfo book = new DownLoadInfo();

    @Before
    public void login() {
        server = TestBackend.server();
        account = new BackendServer.Account();
        account.userId = NEXT_ID.incrementAndGet();
        account.userName = "ev" + account.userId;
        account.mobile = "136" + account.userId;
        account.password = "ev123456";
        account.realName = "跟读";
        Map<String, Object> clazz = new HashMap<>();
        clazz.put("id", 5001);
        clazz.put("className", "三年级一班");
        account.classes.add(clazz);
        server.addAccount(account);
        NewLoginActivity login = Robolectric.buildActivity(NewLoginActivity.class,
                new Intent().putExtra("INTENT_FLAG_SOURCE", true)).setup().get();
        ((EditText) login.findViewById(R.id.loginAccount)).setText(String.valueOf(account.userId));
        ((EditText) login.findViewById(R.id.edt_loginPassword)).setText(account.password);
        login.findViewById(R.id.loginLogin).performClick();
        TestBackend.waitFor(() -> EApplication.getInstance().getUserInfo() != null
                && EApplication.getInstance().getUserInfo().getUserId() == account.userId
                && Shadows.shadowOf(login.getApplication()).peekNextStartedActivity() != null);
        // Empties the started-intent queue, so the screen the login opened is never mistaken for
        // one a test launches.
        while (Shadows.shadowOf(login.getApplication()).getNextStartedActivity() != null) {
        }
        CWSys.setSharedBoolean("SHARE_KEY_REPEAT_READ_HELP_TIP" + account.userId, false);
        CWSys.setSharedBoolean("SHARE_KEY_STOP_RECORD_TIP" + account.userId, false);
        // what the app's start does once its packages are in place (ZipPackageUtils)
        android.content.Context app = EApplication.getInstance();
        // The SDK is pointed at the app's files directory; sIndex becomes 1 when the offline
        // engine starts without error and 2 otherwise.
        EpaperConstants.sIndex = com.unisound.edu.oraleval.sdk.sep15.OralEvalSDKFactory.initOfflineSDK(app,
                app.getFilesDir().getAbsolutePath()) == com.unisound.edu.oraleval.sdk.sep15.IOralEvalSDK.OfflineSDKError.NOERROR ? 1 : 2;
        book.setBookId("9001");
        book.setChapterId("1");
        // Fully set up so that it can start activities the way a launcher screen would.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private int t;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Writes 16-bit little-endian samples, low byte first; i + 1 < size leaves a
                // trailing odd byte unwritten, though it is still reported as read.
                for (int i = 0; i + 1 < size; i += 2) {
                    // sin(t * 0.2) repeats about every 31 samples at amplitude 6000, and t carries
                    // over between reads.
                    short v = (short) (6000 * Math.sin(t++ * 0.2));
                    data[offset + i] = (byte) v;
                    data[offset + i + 1] = (byte) (v >> 8);
                }
                return size;
            }
        });
    }

    /** Lets time pass (the recordings take real time) until the condition holds. */
    private static void runUntil(Callable<Boolean> condition) throws Exception {
        // Up to 600 rounds of 40 ms real and 250 ms simulated time each, about 24 s real and 150 s
        // on the main looper.
        for (int i = 0; i < 600 && !condition.call(); i++) {
            Thread.sleep(40);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        // The condition is checked once more, so a timeout fails with a message instead of passing
        // silently.
        assertTrue("timed out", condition.call());
    }

    /** The controller of the screen that open gave last. */
    private org.robolectric.android.controller.ActivityController<?> opened;

    private <T extends Activity> T open(Activity from, Class<T> type) {
        // Takes the intent off the queue; if nothing was started, next is null and the test fails
        // on the next line.
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        // Kept in opened so the test can later pause, stop and destroy this screen.
        opened = Robolectric.buildActivity(type, next).setup();
        return type.cast(opened.get());
    }

    private Module module(String json, String type) throws Exception {
        // The name joins the user id and the type's length, so each account's word and sentence
        // files stay apart: user 180457 gets 1804574.json for word and 18045736.json for
        // SENTENCE_TYPE.
        String file = "catalogue_9001_1/resource/" + account.userId + type.length() + ".json";
        File f = new File(FilePaths.getStorageDir(file));
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(json.getBytes("UTF-8"));
        }
        // One content entry points at the file just written; its name, Unit 1, is the resourceName
        // that sentenceRepeatIsScoredAndSubmitted expects in the submission.
        ModuleContent content = new ModuleContent();
        content.setResourceName("Unit 1");
        content.setVersionId("90010101");
        content.setParentVersionId("900101");
        content.setResourceType(type);
        content.setResourceFile(file);
        ArrayList<ModuleContent> list = new ArrayList<>();
        list.add(content);
        ModuleInfo info = new ModuleInfo();
        info.setModuleId(10);
        Module m = new Module();
        m.setModuleInfo(info);
        m.setResourceList(list);
        return m;
    }

    private JsonObject lastSubmission() {
        // Parses the body of the latest submitWork request, and throws if none has been sent.
        return JsonParser.parseString(server.lastParams("/v6/epaperwork/submitWork").get(BackendServer.BODY)).getAsJsonObject();
    }

    @Test
    public void wordFollowReadIsScoredAndSubmitted() throws Exception {
        Module m = module("[{\"wId\":\"w1\",\"words\":\"apple\"},{\"wId\":\"w2\",\"words\":\"banana\"}]", "word");
        // Launches word reading for work 7001 in class 5001; the test gives no input and simply
        // waits for the screen to finish.
        IntentLauncher.startWordReadActivity(0, host, "7001", book, m, null, null, 0, 2, 23, "5001", null, -1, false, null);
        Activity read = open(host, com.caldario.epaper.modules.evaluate.ui.WordReadActivity.class);
        runUntil(read::isFinishing);
        Activity result = open(read, com.caldario.epaper.modules.evaluate.ui.RereadWordResultActivity.class);
        // One result row for each word of the module.
        assertEquals(2, ((ListView) result.findViewById(R.id.reread_word_result_lv)).getCount());
        result.findViewById(R.id.commit_homework_btn).performClick();
        runUntil(() -> result.findViewById(R.id.submit_result_lay).getVisibility() == View.VISIBLE);
        JsonObject sent = lastSubmission();
        assertEquals(2, sent.getAsJsonArray("workAnswers").size());
        // The steady tone scores high enough to put the total above 80.
        assertTrue(sent.get("actualScore").getAsFloat() > 80);
        JsonObject first = sent.getAsJsonArray("workAnswers").get(0).getAsJsonObject()
                .getAsJsonArray("answers").get(0).getAsJsonObject();
        assertEquals("apple", first.get("word").getAsString());
        // the answer names the recording where it was uploaded
        java.net.HttpURLConnection audio = (java.net.HttpURLConnection) new java.net.URL(first.get("audioUrl").getAsString()).openConnection();
        assertEquals(200, audio.getResponseCode());
        assertTrue(audio.getContentLength() > 44);
    }

    @Test
    public void wordWithoutAudioIsStillReadWhenWordsArePlayedFirst() throws Exception {
        // apple names a sound file that is not on disk, and banana has none.
        Module m = module("[{\"wId\":\"w1\",\"words\":\"apple\",\"wordFile\":\"apple.mp3\"},{\"wId\":\"w2\",\"words\":\"banana\"}]", "word");
        // The ninth argument is 1 here, where the other word tests pass 2.
        IntentLauncher.startWordReadActivity(0, host, "7001", book, m, null, null, 0, 1, 23, "5001", null, -1, false, null);
        Activity read = open(host, com.caldario.epaper.modules.evaluate.ui.WordReadActivity.class);
        runUntil(read::isFinishing);
        Activity result = open(read, com.caldario.epaper.modules.evaluate.ui.RereadWordResultActivity.class);
        result.findViewById(R.id.commit_homework_btn).performClick();
        runUntil(() -> result.findViewById(R.id.submit_result_lay).getVisibility() == View.VISIBLE);
        // Both words still reach the submission, even though the first word's sound could not be
        // played.
        assertEquals(2, lastSubmission().getAsJsonArray("workAnswers").size());
    }

    @Test
    public void resumedWordWorkKeepsItsEarlierTime() throws Exception {
        Module m = module("[{\"wId\":\"w1\",\"words\":\"apple\"},{\"wId\":\"w2\",\"words\":\"banana\"}]", "word");
        IntentLauncher.startWordReadActivity(0, host, "7001", book, m, null, null, 0, 2, 23, "5001", null, -1, false, null);
        Activity read = open(host, com.caldario.epaper.modules.evaluate.ui.WordReadActivity.class);
        // Waits until the screen has reached the second word, then leaves it.
        runUntil(() -> "2".equals(((TextView) read.findViewById(R.id.btn_repeat_read_no)).getText().toString()));
        opened.pause().stop().destroy();
        // Sets the saved work time for this resource, mode 2 and user to 600, as if earlier
        // sittings had taken that long.
        CWSys.setSharedInt(FilePaths.buildResourceName(book, m, 0, "7001", "SHARE_KEY_TIME", 2) + "_" + account.userId, 600);
        IntentLauncher.startWordReadActivity(0, host, "7001", book, m, null, null, 0, 2, 23, "5001", null, -1, false, null);
        Activity again = open(host, com.caldario.epaper.modules.evaluate.ui.WordReadActivity.class);
        runUntil(again::isFinishing);
        // The result screen's intent carries the Answer inside a bundle; its work time must not
        // have restarted below the saved 600.
        Answer answer = (Answer) Shadows.shadowOf(again).getNextStartedActivity().getBundleExtra("INTENT_FLAG_OBJ").getSerializable("INTENT_FLAG_ANSWER");
        assertTrue(answer.getWorkLong() + "", answer.getWorkLong() >= 600);
    }

    /** The word-result screen opened with two recordings: one whose file is gone, one that fails to upload at first. */
    private Activity wordResult(int score) throws Exception {
        // w1's recording is a three-byte file in an answer folder named after the work uuid set
        // below.
        File recording = new File(FilePaths.getOrCreateAnswerDir("ev" + account.userId), "w1.mp3");
        try (FileOutputStream out = new FileOutputStream(recording)) {
            out.write(new byte[]{1, 2, 3});
        }
        ArrayList<WordDetail> words = new ArrayList<>();
        ArrayList<AnswerRecorder> recorders = new ArrayList<>();
        for (String w : new String[]{"w1", "w2"}) {
            WordDetail d = new WordDetail();
            d.setwId(w);
            d.setWords(w.equals("w1") ? "apple" : "banana");
            words.add(d);
            AnswerRecorder r = new AnswerRecorder();
            r.setwId(w);
            r.setScore(score);
            // w2 points at a path that was never written.
            r.setSoundUrl(w.equals("w1") ? recording.getPath() : recording.getPath() + ".gone");
            recorders.add(r);
        }
        Module m = module("[]", "word");
        Answer answer = new Answer();
        answer.setWorkId("7001");
        answer.setClassId("5001");
        answer.setVersionId("90010101");
        // Stores the work uuid under the key for this book, module, position and work 7001 in mode
        // 2, so the result screen uses the same uuid as the answer folder.
        CWSys.setSharedString(UserShareKeys.getDoWorkUuidKey(book, m, 0, "7001", 2), "ev" + account.userId);
        ActivityNavigator.startWordResult(0, host, new ArrayList<>(), recorders, words, "ev" + account.userId,
                answer, book, m, 0, null, 2);
        return open(host, com.caldario.epaper.modules.evaluate.ui.RereadWordResultActivity.class);
    }

    @Test
    public void reRecordedWordReplacesItsScore() throws Exception {
        Activity result = wordResult(10);
        ListView list = (ListView) result.findViewById(R.id.reread_word_result_lv);
        // getView builds the first row directly, and its button is clicked as the list row's would
        // be.
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.reread_again_btn).performClick();
        Activity again = open(result, com.caldario.epaper.modules.evaluate.ui.WordReadActivity.class);
        runUntil(again::isFinishing);
        // The re-record screen ends with code 1, which is then delivered to the result screen as
        // its answer.
        assertEquals(1, Shadows.shadowOf(again).getResultCode());
        Shadows.shadowOf(result).receiveResult(again.getIntent(), 1, Shadows.shadowOf(again).getResultIntent());
        View updated = list.getAdapter().getView(0, null, list);
        String score = ((TextView) updated.findViewById(R.id.reread_score_tv)).getText().toString();
        // The score text carries a 分 suffix; once it is stripped, the new score must beat the old
        // 10.
        assertTrue(score, Integer.parseInt(score.replace("分", "")) > 10);
    }

    @Test
    public void failedUploadIsRetriedAndSubmitted() throws Exception {
        Activity result = wordResult(70);
        // With the user's tokens revoked, the first hand-in fails and the failure view appears.
        server.revokeTokens(account.userId);
        result.findViewById(R.id.commit_homework_btn).performClick();
        runUntil(() -> result.findViewById(R.id.submit_fail).getVisibility() == View.VISIBLE);
        // A freshly issued token goes into the stored verify info, so the retry can authenticate.
        com.caldario.libs.utils.volley.BaseRequest.VerifyInfo info = com.caldario.epaper.util.VerifyInfoStore.getVerifyInfo();
        info.setAccessToken(server.issueToken(account.userId).accessToken);
        com.caldario.epaper.util.VerifyInfoStore.setVerifyInfo(info);
        result.findViewById(R.id.retry_submit_bt).performClick();
        runUntil(() -> result.findViewById(R.id.submit_result_lay).getVisibility() == View.VISIBLE);
        // Both recordings were scored 70, and the total sent is 70.
        assertEquals(70, lastSubmission().get("actualScore").getAsInt());
    }

    @Test
    public void leavingWhileRecordingsUploadSubmitsNothing() throws Exception {
        Activity result = wordResult(70);
        // The map of the last submitWork before the click; getting the same object afterwards
        // means no new submission was recorded.
        Map<String, String> before = server.lastParams("/v6/epaperwork/submitWork");
        result.findViewById(R.id.commit_homework_btn).performClick();
        // The screen is destroyed right after the click, while its uploads are still running.
        opened.pause().stop().destroy();
        // Waits until an /oss/ upload for this user reaches the server, which shows the work
        // started by the click is under way.
        runUntil(() -> server.received().stream().anyMatch(r -> r.path.startsWith("/oss/") && r.path.contains("/" + account.userId + "/")));
        // Ten rounds of 200 ms give the upload, and anything that follows it, time to finish
        // before the check.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(200);
            TestBackend.waitFor(() -> true);
        }
        assertSame(before, server.lastParams("/v6/epaperwork/submitWork"));
    }

    private Module sentences() throws Exception {
        // Two sentences with empty audio URLs.
        return module("[{\"versionId\":\"s1\",\"name\":\"Hello!\",\"audioUrl\":\"\"},"
                + "{\"versionId\":\"s2\",\"name\":\"Hi, I'm Mike.\",\"audioUrl\":\"\"}]", SENTENCE_TYPE);
    }

    @Test
    public void sentenceRepeatIsScoredAndSubmitted() throws Exception {
        IntentLauncher.startSentenceRepeatActivity(0, host, "7001", book, sentences(), null, null, 0, 1, 23, -1,
                "5001", 80001, "80001");
        // The launch may start its screen later, so the test waits for the intent first.
        runUntil(() -> Shadows.shadowOf(host).peekNextStartedActivity() != null);
        Activity repeat = open(host, com.caldario.epaper.modules.evaluate.ui.SentenceRepeatActivity.class);
        // Waits for the hand-in area to appear before clicking its button.
        runUntil(() -> repeat.findViewById(R.id.get_work_rel).getVisibility() == View.VISIBLE);
        repeat.findViewById(R.id.up_work_but).performClick();
        Activity result = open(repeat, com.caldario.epaper.modules.evaluate.ui.SentenceResultActivity.class);
        runUntil(() -> result.findViewById(R.id.result_lay).getVisibility() == View.VISIBLE);
        JsonObject sent = lastSubmission();
        assertEquals("Unit 1", sent.get("resourceName").getAsString());
        assertEquals(2, sent.getAsJsonArray("workAnswers").size());
        // The second answer was read once.
        assertEquals(1, sent.getAsJsonArray("workAnswers").get(1).getAsJsonObject().getAsJsonArray("answers")
                .get(0).getAsJsonObject().get("readTimes").getAsInt());
    }

    private ArrayList<SentencesDetail> details() {
        ArrayList<SentencesDetail> list = new ArrayList<>();
        for (String text : new String[]{"Hello!", "Hi, I'm Mike."}) {
            SentencesDetail d = new SentencesDetail();
            // The ids come out as s0 and s1, not the s1 and s2 used by sentences().
            d.setVersionId("s" + list.size());
            d.setName(text);
            d.setAudioUrl("");
            list.add(d);
        }
        return list;
    }

    @Test
    public void oneSentenceIsRedone() throws Exception {
        Sentence old = new Sentence();
        old.setText("Hi, I'm Mike.");
        old.setScore(5);
        ArrayList<SentenceAnswerBean> answers = new ArrayList<>();
        // An earlier answer with score 5, which the redo must beat.
        answers.add(new SentenceAnswerBean(old, "old.mp3", 3000));
        // Only the second sentence is passed for redoing.
        ArrayList<SentencesDetail> one = new ArrayList<>(details().subList(1, 2));
        // Index 1 comes back as INTENT_FLAG_SENT_INDEX, and 1000 comes back as the result code.
        IntentLauncher.startStressActivity(0, host, one, answers, 1, 1000, sentences(), 0, 1);
        Activity stress = open(host, com.caldario.epaper.modules.evaluate.ui.StressActivity.class);
        runUntil(stress::isFinishing);
        assertEquals(1000, Shadows.shadowOf(stress).getResultCode());
        Intent back = Shadows.shadowOf(stress).getResultIntent();
        assertEquals(1, back.getIntExtra("INTENT_FLAG_SENT_INDEX", -1));
        SentenceAnswerBean redone = ((ArrayList<SentenceAnswerBean>) back.getSerializableExtra("INTENT_FLAG_SENT_AN")).get(0);
        assertTrue(redone.getSentence().getScore() > 5);
        // The new recording is a file of more than 44 bytes.
        assertTrue(new File(redone.getSoundUrl()).length() > 44);
    }

    @Test
    public void firstSentenceIsRedoneBeforeTheSecondIsRead() throws Exception {
        Sentence old = new Sentence();
        old.setText("Hello!");
        old.setScore(5);
        ArrayList<SentenceAnswerBean> answers = new ArrayList<>();
        answers.add(new SentenceAnswerBean(old, "old.mp3", 3000));
        // All details are passed with index 0, so the first sentence is redone before the second
        // has been read.
        IntentLauncher.startStressActivity(0, host, details(), answers, 0, 1000, sentences(), 0, 1);
        Activity stress = open(host, com.caldario.epaper.modules.evaluate.ui.StressActivity.class);
        runUntil(stress::isFinishing);
        Intent back = Shadows.shadowOf(stress).getResultIntent();
        assertTrue(((ArrayList<SentenceAnswerBean>) back.getSerializableExtra("INTENT_FLAG_SENT_AN")).get(0).getSentence().getScore() > 5);
    }

    @Test
    public void wholeTextIsPlayedThrough() throws Exception {
        IntentLauncher.startSentenceAllActivity(0, host, details(), sentences(), 0);
        Activity all = open(host, com.caldario.epaper.modules.evaluate.ui.SentenceAllActivity.class);
        // The play tag together with counter 2 shows the screen went through both sentences and
        // stopped.
        runUntil(() -> "play".equals(all.findViewById(R.id.start_pas_iocn).getTag())
                && "2".equals(((TextView) all.findViewById(R.id.btn_repeat_read_no)).getText().toString()));
        // The speech view holds one child for each sentence.
        assertEquals(2, ((com.caldario.epaper.widget.evaluate.SentenceSpeechView) all.findViewById(R.id.speechView))
                .getContainer().getChildCount());
    }

    @Test
    public void unsubmittedSentencesReopenTheResultScreen() throws Exception {
        Module m = sentences();
        String uuid = "ev-" + account.userId;
        // Stores uuid under the mode-1 key, then saves answers and a pending state under keys
        // built from the same uuid, leaving an unsubmitted attempt behind.
        CWSys.setSharedString(UserShareKeys.getDoWorkUuidKey(book, m, 0, "7001", 1), uuid);
        ArrayList<SentenceAnswerBean> answers = new ArrayList<>();
        answers.add(new SentenceAnswerBean(new Sentence(), "a.mp3", 3000));
        SerializableCache.getInstance().saveSerializable(UserShareKeys.getSentenceRecordKey(book, m, 0, "7001", uuid), answers);
        SerializableCache.getInstance().saveSerializable(UserShareKeys.getSentenceStateKey(book, m, 0, "7001", uuid),
                com.caldario.epaper.modules.evaluate.ui.SentenceResultActivity.SAVE_STATUS_PENDING);
        // The logged-in user's suffix is needed to read the saves back under their full keys.
        String suffix = SerializableCache.getInstance().getLoginUserSuffix(true); // both saves run in the background
        TestBackend.waitFor(() -> CWSys.getSharedSerializable(UserShareKeys.getSentenceStateKey(book, m, 0, "7001", uuid) + suffix) != null
                && CWSys.getSharedSerializable(UserShareKeys.getSentenceRecordKey(book, m, 0, "7001", uuid) + suffix) != null);
        IntentLauncher.startSentenceRepeatActivity(0, host, "7001", book, m, null, null, 0, 1, 23, -1, "5001", 80001, "80001");
        runUntil(() -> Shadows.shadowOf(host).peekNextStartedActivity() != null);
        Intent next = Shadows.shadowOf(host).getNextStartedActivity();
        // The relaunch goes straight to the result screen instead of the reading screen.
        assertEquals(com.caldario.epaper.modules.evaluate.ui.SentenceResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("INTENT_FLAG_UPLOAD_FAIL", 0));
    }

    @Test
    public void rankingPageOffersSharing() throws Exception {
        MeNavigator.goToRanking(0, host, "80001", "Unit 1");
        Activity ranking = open(host, com.caldario.epaper.modules.evaluate.ui.RankingActivity.class);
        String url = Shadows.shadowOf((android.webkit.WebView) ranking.findViewById(R.id.cordovaWebView)).getLastLoadedUrl();
        // The page loads from the test backend, with contentId 80001 first in the query.
        assertTrue(url, url.startsWith(server.host() + "/h5/ranking/index.html?contentId=80001&"));
        // Delivers share info to the ranking screen over the event bus, with action GetShareInfo
        // and callback id 1.
        com.caldario.eventbus.EventBus.getDefault().post(new com.caldario.epaper.modules.cordva.SubmitEvent(
                "{\"moduleId\":10,\"score\":\"90\",\"title\":\"t\",\"url\":\"u\"}", "GetShareInfo", "1"));
        // Lets pending work run so the screen can handle the event before the button is looked up.
        TestBackend.waitFor(() -> true);
        View share = shareButton(((com.caldario.mobilelib.ui.BaseActivity) ranking).getTitleBar());
        share.performClick();
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.caldario.epaper.widget.ShareDialog);
    }

    /** The title bar's image button that the share info turned on. */
    private static View shareButton(View v) {
        // A depth-first search: the first visible ImageView with a click listener is returned,
        // wherever it sits in the bar.
        if (v instanceof android.widget.ImageView && v.getVisibility() == View.VISIBLE && v.hasOnClickListeners()) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View found = shareButton(((android.view.ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        // Returns null when no such view exists; the caller's click then throws and the test
        // fails.
        return null;
    }
}
