/*
 * Hands in an answer and shows its outcome. init reads the intent extras and shows the score and
 * time, and loadData calls submit, which passes the answer to AnswerSubmitManager together with
 * the activity's Handler. Success, or error code 52, leads to onSubmitted, which clears the cached
 * retry entry keyed by position, the resource's version id and workId, broadcasts a status change
 * and enables 完成. Any other failure leads to showFailed, which shows the retry button. The
 * submitted flag, set only on success, is what finish turns into RESULT_OK.
 */
package com.caldario.epaper.modules.cordva;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.epaper.bean.Answer;
import com.caldario.epaper.modules.epaper.bean.Module;
import com.caldario.epaper.modules.me.navigation.AnswerSubmitManager;
import com.caldario.epaper.util.SerializableCache;
import com.caldario.mobilelib.callback.RequestCallback;
import com.caldario.mobilelib.ui.BaseActivity;

/**
 * The result of a paper (type 1) or video-explanation exercise (type 0) done in a web page: shows
 * the score (or mastery rate) and the time, and hands the packed answer (ANSWER, its zip in
 * doWorkLocalPath) in. Once it is in, the answer cached for a retry ("FailedAnswer"...) is
 * forgotten, and 完成 returns RESULT_OK. A failed hand-in can be retried; the cached answer lets
 * the page reopen this screen later (RESUBMIT).
 */
public class VideoExplainOnlineAnswerResultActivity extends BaseActivity {

    private TextView scoreText;
    private TextView timeText;
    private TextView stateText;
    private Button resubmitButton;
    private Button doneButton;

    private int type;
    private String workId;
    private Module module;
    private int position;
    private Answer answer;
    private boolean submitted;
    private final Handler handler = new Handler();

    @Override
    protected int setView() {
        return R.layout.activity_video_explain_result;
    }

    @Override
    protected void findViews() {
        scoreText = (TextView) findViewById(R.id.ver_score_tv);
        timeText = (TextView) findViewById(R.id.ver_time_tv);
        stateText = (TextView) findViewById(R.id.ver_state_tv);
        resubmitButton = (Button) findViewById(R.id.ver_resubmit_btn);
        doneButton = (Button) findViewById(R.id.ver_done_btn);
    }

    @Override
    protected void initEvent() {
        resubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void init() {
        setTitleText(R.string.ver_title);
        Intent intent = getIntent();
        // Defaults to 1 (paper) when the extra is missing, so the score shows in 分 unless the
        // caller passes another type.
        type = intent.getIntExtra("INTENT_FLAG_TYPE", 1);
        workId = intent.getStringExtra("INTENT_FLAG_WORK_ID");
        module = (Module) intent.getSerializableExtra("INTENT_FLAG_OBJ");
        position = intent.getIntExtra("INTENT_FLAG_POSITION", 0);
        answer = (Answer) intent.getSerializableExtra("INTENT_FLAG_ANSWER");
        // Treated as seconds below; 0 when the extra is absent.
        int workTime = intent.getIntExtra("INTENT_FLAG_WORK_TIME", 0);

        // With no answer the score text is left as the layout has it, and submit will then report
        // failure.
        if (answer != null) {
            float score = answer.getActualScore();
            // A whole score drops its decimal: 85.0 shows as "85", while 85.5 stays "85.5".
            String shown = score == (int) score ? String.valueOf((int) score) : String.valueOf(score);
            // Type 1 shows for example "85分"; any other type shows a mastery rate such as "掌握率
            // 85%".
            scoreText.setText(type == 1 ? shown + "分" : "掌握率 " + shown + "%");
        }
        // Integer division splits the seconds: 135 gives "用时 2分15秒".
        timeText.setText("用时 " + workTime / 60 + "分" + workTime % 60 + "秒");
    }

    @Override
    protected void loadData() {
        // The hand-in starts without any tap; the retry button calls this same submit.
        submit();
    }

    private void submit() {
        // Without an answer or its zip path there is nothing to send, so the screen goes straight
        // to the failed state with the retry button shown.
        if (answer == null || answer.getDoWorkLocalPath() == null) {
            showFailed();
            return;
        }
        // Hiding retry and disabling 完成 while the request runs keeps a second hand-in from
        // starting and keeps 完成 from being tapped before the outcome is known.
        resubmitButton.setVisibility(View.GONE);
        doneButton.setEnabled(false);
        stateText.setText(R.string.ver_submitting);
        // A failed earlier try left its status on the answer: start again.
        answer.setSubmitStatus(0);
        AnswerSubmitManager.getInstance().submit(answer, 0, new RequestCallback() {
            @Override
            public void success(Object data) {
                onSubmitted();
            }

            @Override
            public void failed(int errorCode, Object error) {
                // Treating code 52 as success means a retry after a hand-in that did reach the
                // server still clears the cache and enables 完成.
                if (errorCode == 52) {
                    // The work was handed in already.
                    onSubmitted();
                } else {
                    showFailed();
                }
            }

            @Override
            public void failed(Object error) {
                showFailed();
            }
        }, handler, 15);
    }

    private void onSubmitted() {
        // The callback can arrive after the screen is closing; the views and the state are then
        // left untouched.
        if (isFinishing()) {
            return;
        }
        // Only this flag makes finish return RESULT_OK.
        submitted = true;
        // The bounds check guards the cache key: if there is no module, no resource list, or
        // position is past the end of the list, the cached retry answer is left in place.
        if (module != null && module.getResourceList() != null && position < module.getResourceList().size()) {
            // Saving null under the key forgets the retry copy; for example, position 2, version
            // "v9" and work "w1" give the key "FailedAnswer2v9w1".
            SerializableCache.getInstance().saveSerializable("FailedAnswer" + position
                    + module.getResourceList().get(position).getVersionId() + workId, null);
        }
        // Tells any receiver registered for this action that a work's status changed.
        sendBroadcast(new Intent("BROADCAST_HOME_WORK_STATUS_CHANGE_MSG"));
        stateText.setText(R.string.ver_submit_success);
        resubmitButton.setVisibility(View.GONE);
        doneButton.setEnabled(true);
    }

    private void showFailed() {
        if (isFinishing()) {
            return;
        }
        // 完成 is enabled on failure too, so the user can leave without a successful hand-in; finish
        // then sets no result.
        stateText.setText(R.string.ver_submit_failed);
        resubmitButton.setVisibility(View.VISIBLE);
        doneButton.setEnabled(true);
    }

    @Override
    public void finish() {
        // Without a success the result stays at the default, which Android reports to the caller
        // as RESULT_CANCELED.
        if (submitted) {
            setResult(RESULT_OK);
        }
        super.finish();
    }
}
