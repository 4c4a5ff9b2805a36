/*
 * Base screen for spoken-answer exercises. preCreate reads the launch extras into one of two
 * shapes: a one-word list, or a full work context made of download info, module, position and work
 * id. Subclasses supply goBack and onStartPressed. The cache and preference keys are built from
 * the work context fields, so saveDoWorkRecord and the two load methods only meet when those
 * fields match. A screen wake lock is held from onResume to onPause, and a one-second Timer counts
 * elapsedSeconds, which saveDoWorkRecord stores.
 */
package com.caldario.epaper.modules.evaluate.ui;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.epaper.bean.Answer;
import com.caldario.epaper.modules.epaper.bean.Module;
import com.caldario.epaper.modules.epaper.bean.WorkAnswers;
import com.caldario.epaper.modules.epaper.util.UserShareKeys;
import com.caldario.epaper.modules.evaluate.bean.AnswerRecorder;
import com.caldario.epaper.modules.evaluate.bean.RepeatAnswerInfo;
import com.caldario.epaper.modules.evaluate.bean.WordDetail;
import com.caldario.epaper.modules.me.bean.RequirementContent;
import com.caldario.epaper.modules.me.bean.WorkContents;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.epaper.util.FilePaths;
import com.caldario.epaper.util.SerializableCache;
import com.caldario.epaper.widget.RoundProgressBar;
import com.caldario.libs.utils.CWSys;
import com.caldario.mobilelib.bean.UserInfoBase;
import com.caldario.mobilelib.callback.RequestCallback;
import com.caldario.mobilelib.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BaseSpeechActivity extends BaseActivity implements
		OnClickListener {
	protected int contentType;
	/**
	 * True when INTENT_FLAG_ID is set; then only wordDetailList and contentType are read, and the
	 * work fields keep their defaults (workId "0", position 0, downloadInfo and module null).
	 */
	public boolean singleWordMode;
	protected DownLoadInfo downloadInfo;
	protected RequirementContent requirementContent;
	protected Module module;
	protected String checkedResource;
	/**
	 * preCreate replaces this only with a non-empty extra, so keys get "0" rather than null or
	 * empty when no work id is passed.
	 */
	protected String workId = "0";
	protected String classId;
	protected String workContent;
	protected WorkContents workContents;
	/**
	 * A new lock is created on every onResume and released in the matching onPause.
	 */
	private PowerManager.WakeLock wakeLock;
	protected ImageView problemPlayView;
	protected ImageView startPasIcon, recordingIcon;
	protected TextView repeatReadNo, repeatReadCount;
	protected ProgressBar progressBar;
	protected WordBottomView bottomView;
	protected RoundProgressBar roundProgressBar;
	protected int serviceId;
	protected Timer timer;
	/**
	 * Incremented on the Timer's own thread, hence volatile. startTimer does not zero it, so
	 * counting continues from the current value.
	 */
	protected volatile int elapsedSeconds;
	protected boolean timerRunning;
	protected Answer answer;
	protected int position;
	protected ArrayList<WorkAnswers<RepeatAnswerInfo>> workAnswersList = new ArrayList<WorkAnswers<RepeatAnswerInfo>>();
	public boolean recordingActive;
	protected UserInfoBase userInfo;
	/**
	 * Refreshed in each onResume from a per-user preference that defaults to true.
	 */
	protected boolean isAssess = true;
	/**
	 * Random per activity instance.
	 */
	protected String sessionId = UUID.randomUUID().toString();
	public ArrayList<WordDetail> wordDetailList;

	@Override
	protected void preCreate() {
		super.preCreate();
		// Kept for subclasses before any view or key work runs.
		userInfo = getUserInfoBase();

		this.getWindow()
				.setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);

		Intent intent = getIntent();
		if (null != intent) {
			singleWordMode = intent.getBooleanExtra("INTENT_FLAG_ID",
					false);
			// The serialized WordDetail becomes a one-item list; if that extra is absent the list
			// holds a single null.
			if (singleWordMode) {
				wordDetailList = new ArrayList<WordDetail>();
				WordDetail detail = (WordDetail) intent
						.getSerializableExtra("INTENT_FLAG_OBJ");
				wordDetailList.add(detail);

				// Both branches default the content type to 1.
				contentType = intent.getIntExtra(
						"INTENT_FLAG_TYPE", 1);
			} else {
				contentType = getIntent().getIntExtra(
						"INTENT_FLAG_TYPE", 1);
				downloadInfo = (DownLoadInfo) intent
						.getSerializableExtra("INTENT_FLAG_DOWNLOAD_INFO");
				module = (Module) intent
						.getSerializableExtra("INTENT_FLAG_OBJ");
				requirementContent = (RequirementContent) intent
						.getSerializableExtra("INTENT_FLAG_REQU_CONTENT");
				checkedResource = intent
						.getStringExtra("INTENT_FLAG_CHECKED_RESOURCE");
				position = intent.getIntExtra("INTENT_FLAG_POSITION", 0);
				// This local shadows the field and is copied in only when non-empty.
				String workId = intent
						.getStringExtra("INTENT_FLAG_WORK_ID");
				
				classId = intent.getStringExtra("INTENT_FLAG_CLASS_ID");
				workContent = intent.getStringExtra("INTENT_FLAG_WORK_CONTENT");
				
				// Stays -1 when the extra is absent.
				serviceId = getIntent().getIntExtra(
						"INTENT_FLAG_SERVICE_ID", -1);
				
				workContents = (WorkContents) getIntent().getSerializableExtra("INTENT_FLAG_WORK_CONTENTS");
				
				if (!TextUtils.isEmpty(workId)) {
					this.workId = workId;
				}
			}

		}

	}

	@Override
	protected void findViews() {
		roundProgressBar = (RoundProgressBar) findViewById(R.id.round_progress_bar);
		problemPlayView = (ImageView) findViewById(R.id.problemPlay);
		recordingIcon = (ImageView) findViewById(R.id.img_micro_recording);
		startPasIcon = (ImageView) findViewById(R.id.start_pas_iocn);
		repeatReadNo = (TextView) findViewById(R.id.btn_repeat_read_no);
		repeatReadCount = (TextView) findViewById(R.id.btn_repeat_read_count);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		bottomView=(WordBottomView) findViewById(R.id.read_bottom_view);
	}

	@Override
	protected void init() {
	}

	@Override
	protected void initEvent() {
		startPasIcon.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// ON_AFTER_RELEASE keeps the screen lit briefly after onPause releases the lock.
		wakeLock = pm
				.newWakeLock(
						PowerManager.SCREEN_BRIGHT_WAKE_LOCK
								| PowerManager.ON_AFTER_RELEASE,
						getPackageName());
		wakeLock.acquire();

		// The user id is appended to the key, so each user keeps a separate setting.
		isAssess = CWSys.getSharedBoolean("SHARE_KEY_IS_ASSESS"
				+ getUserInfoBase().getUserId(), true);
	}
	
	/**
	 * Cancels any running timer first so that only one task increments elapsedSeconds. The first
	 * tick fires at once (delay 0): starting from 0 the count reads 1 immediately, then rises by 1
	 * every 1000 ms.
	 */
	protected void startTimer() {
		stopTimer();
		timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				elapsedSeconds++;
			}
		}, 0, 1000);
		timerRunning = true;
	}

	/**
	 * Does nothing when no timer exists or it is already stopped. A cancelled Timer cannot be
	 * rescheduled, which is why startTimer always creates a new one.
	 */
	protected void stopTimer() {
		if (null != timer && timerRunning) {
			timer.cancel();
			timerRunning = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the acquire in onResume.
		wakeLock.release();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	/**
	 * Loads the saved work answers. It reports failure when none are saved or their count differs
	 * from list's size, so a saved set that does not match the current items is not used.
	 */
	protected void loadRecordList(
			final RequestCallback callback,
			final ArrayList<AnswerRecorder> list, String key) {
		// Uses the answer-record key, the same one saveDoWorkRecord writes workAnswersList under
		// when its uuid equals key.
		String keyDoWork = UserShareKeys.getAnswerRecordKey(downloadInfo,
				module, position, workId, key);
		SerializableCache.getInstance().loadSerializable(keyDoWork, new RequestCallback() {
					@SuppressWarnings("unchecked")
					@Override
					public void success(Object result) {
						try {
							ArrayList<WorkAnswers<RepeatAnswerInfo>> saveList;
							// The cache may hand back a CopyOnWriteArrayList; its items are copied
							// into an ArrayList so callers always receive one list type.
							if (result instanceof CopyOnWriteArrayList<?>) {
								saveList = new ArrayList<WorkAnswers<RepeatAnswerInfo>>();
								if (null != result)
									saveList.addAll((List<WorkAnswers<RepeatAnswerInfo>>) result);
							} else {
								saveList = (ArrayList<WorkAnswers<RepeatAnswerInfo>>) result;
							}
							// Example: 5 saved answers against a list of 5 reports success;
							// against a list of 6 it reports failed(null). A missing saved list
							// also fails.
							if (saveList == null || saveList.size() != list.size()) {
								callback.failed(null);
							} else {
								callback.success(saveList);
							}
						} catch (Exception e) {
							e.getStackTrace();
						}
					}

					@Override
					public void failed(int ErrorNo, Object result) {
						callback.failed(ErrorNo, result);
					}

					@Override
					public void failed(Object result) {
						callback.failed(result);
					}
				});
	}

	/**
	 * Passes whatever the cache returns straight to the caller; it reads the recorder list that
	 * saveDoWorkRecord stores under the do-work key.
	 */
	protected void loadDoWorkRecord(final RequestCallback callback, String uuid) {
		final String keyDoWork = UserShareKeys.getDoWorkRecordKey(downloadInfo,
				module, position, workId, uuid);
		Log.d(TAG, "########getSaveDoWorkRecord keyDoWork###########"
				+ keyDoWork);
		SerializableCache.getInstance().loadSerializable(keyDoWork,
				new RequestCallback() {

					@Override
					public void success(Object result) {
						callback.success(result);
					}

					@Override
					public void failed(int ErrorNo, Object result) {
						callback.failed(ErrorNo, result);
					}

					@Override
					public void failed(Object result) {
						callback.failed(result);
					}
				});
	}

	/**
	 * Writes five values per call: the answers and the recorder list to the cache, and the uuid,
	 * question count and elapsed time to preferences. The uuid key omits the uuid, so only the
	 * most recent uuid per work context and content type is kept.
	 */
	protected void saveDoWorkRecord(
			ArrayList<WorkAnswers<RepeatAnswerInfo>> workAnswersList,
			ArrayList<AnswerRecorder> answerRecorderList, String uuid,
			int questionCount) {
		String keyWork = UserShareKeys.getAnswerRecordKey(downloadInfo, module,
				position, workId, uuid);
		SerializableCache.getInstance().saveSerializable(keyWork, workAnswersList);

		String keyDoWork = UserShareKeys.getDoWorkRecordKey(downloadInfo,
				module, position, workId, uuid);
		Log.d(TAG, "########saveDoWorkRecord keyDoWork###########" + keyDoWork);
		SerializableCache.getInstance().saveSerializable(keyDoWork,
				answerRecorderList);
		CWSys.setSharedString(UserShareKeys.getDoWorkUuidKey(downloadInfo, module,
				position, workId, contentType), uuid);
		// 保存题目数字
		CWSys.setSharedInt(questionCountKey(uuid), questionCount);
		// 保存用时
		CWSys.setSharedInt(timeKey(), elapsedSeconds);
	}

	/**
	 * Includes the uuid and user id, so each session and user has its own count.
	 */
	protected String questionCountKey(String uuid) {
		return FilePaths.buildResourceName(downloadInfo, module, position,
				workId, "SHARE_KEY_QUESTION_COUNT", contentType, uuid)
				+ "_" + getUserInfoBase().getUserId();
	}

	/**
	 * Has no uuid, so one elapsed time is kept per work context, content type and user, and each
	 * save overwrites it.
	 */
	protected String timeKey() {
		return FilePaths.buildResourceName(downloadInfo, module, position,
				workId, "SHARE_KEY_TIME", contentType)
				+ "_" + getUserInfoBase().getUserId();
	}
	
	@Override
    public void onBackPressed() {
    	// All back presses go to the subclass's goBack.
    	goBack();
    }
	
	public abstract void goBack();
	
	/**
	 * Runs saveDoWorkRecord with null lists and a null uuid, then zeroes the time that call had
	 * just set to elapsedSeconds.
	 */
	protected void clearRecords() {
		saveDoWorkRecord(null, null, null, 0);
		// 清零用时
		CWSys.setSharedInt(timeKey(), 0);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.start_pas_iocn) {
			onStartPressed();
		}
	}

	public abstract void onStartPressed();
	
	/**
	 * The max is set before the progress because ProgressBar clamps progress to its current max.
	 * Example: index 3, size 10 shows "3" and "/10" with the bar at 3 of 10.
	 */
	public void updateProgress(int index,int size){
		repeatReadNo.setText(index + "");
		repeatReadCount.setText("/" + size);
		progressBar.setMax(size);
		progressBar.setProgress(index);
	}

	/**
	 * These three helpers only forward to the bottom bar bound in findViews.
	 */
	public void pausePlayback(){
		bottomView.setPlayOrPause(false);
	}
	
	public void startPlayback(){
		bottomView.setPlayOrPause(true);
	}
	
	public void resetBottomView(){
		bottomView.reset();
	}
}
