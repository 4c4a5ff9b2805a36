package com.caldario.epaper.modules.evaluate.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.epaper.answer.AnswerManager;
import com.caldario.epaper.modules.epaper.bean.Answer;
import com.caldario.epaper.modules.epaper.bean.ModuleContent;
import com.caldario.epaper.modules.epaper.bean.WorkAnswers;
import com.caldario.epaper.modules.epaper.util.UserShareKeys;
import com.caldario.epaper.modules.evaluate.controller.BaseSpeechController.EvaluateCallback;
import com.caldario.epaper.modules.evaluate.controller.SpeechController;
import com.caldario.epaper.modules.evaluate.bean.AnswerRecorder;
import com.caldario.epaper.modules.evaluate.bean.RepeatAnswerInfo;
import com.caldario.epaper.modules.evaluate.bean.WordDetail;
import com.caldario.epaper.modules.me.bean.RequirementContent;
import com.caldario.epaper.util.ActivityNavigator;
import com.caldario.epaper.util.AuthErrorCallback;
import com.caldario.epaper.util.EpaperConstants;
import com.caldario.epaper.util.FilePaths;
import com.caldario.epaper.widget.CountDownDialog;
import com.caldario.epaper.widget.CountDownDialog.OnCountDownListener;
import com.caldario.epaper.widget.evaluate.UnitSpeechView;
import com.caldario.libs.audio.play.AudioPlayer;
import com.caldario.libs.utils.CWLog;
import com.caldario.libs.utils.CWSys;
import com.caldario.libs.utils.FileUtils;
import com.caldario.mobilelib.listener.GoBackListener;
import com.caldario.mobilelib.utils.BackgroundTaskRunner;
import com.caldario.mobilelib.widget.AlertDialogBuilder;
import com.google.gson.reflect.TypeToken;
import com.unisound.edu.oraleval.sdk.sep15.IOralEvalSDK;
import com.unisound.edu.oraleval.sdk.sep15.OralEvalSDKFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs a word-reading assessment: it loads the word list from the resource file and resumes saved
 * progress for the work session. It then drives a SpeechController that records and scores each
 * word, and finally opens the result screen with the assembled answer. Loading chains three steps:
 * the do-work recorders, then the saved answers, then the word details, which start recognition
 * and a three-second countdown. A first-run tip, shown once per user, holds back the countdown
 * until it is dismissed, and dismissing it reloads. In single-word mode saved records are skipped,
 * and the recorded word is returned as the activity result.
 */
public class WordReadActivity extends BaseSpeechActivity implements EvaluateCallback, OnCountDownListener {
	/**
	 * Carries the delayed countdown dismissal, the hint hiding and progress updates; all pending
	 * tasks are removed in onDestroy.
	 */
	private Handler	handler	= new Handler();

	private UnitSpeechView speechView;

	private SpeechController speechController;
	
	private TextView scoreView;
	
	private RelativeLayout recordLayout;
	
	/**
	 * While true, loadWordDetails stops before the countdown; dismissing the tip clears it and
	 * calls loadData again.
	 */
	boolean	helpDialogShown;
	/**
	 * Holds the CountDownDialog from showCountdown; it is set to null in onDestroy so the delayed
	 * task skips it.
	 */
	protected CountDownDialog helpDialog;
	@Override
	protected int setView() {
		return R.layout.word_read;
	}

	@Override
	protected void preCreate() {
		super.preCreate();
		showCricleProgress();
	}
	@Override
	protected void findViews() {
		super.findViews();
		speechView = (UnitSpeechView) findViewById(R.id.unitSpeech);
		scoreView = (TextView) findViewById(R.id.tv_show_score);
		recordLayout = (RelativeLayout) findViewById(R.id.student_jilu);
	}

	@Override
	protected void init() {
		super.init();
		TAG = "retryscore2";
		try {
			// The tip flag is stored per user ID and defaults to true, so each user sees the tip
			// until dismissing it once.
			helpDialogShown = CWSys.getSharedBoolean("SHARE_KEY_REPEAT_READ_HELP_TIP"
			                + getUserInfoBase().getUserId(), true);
			if (helpDialogShown) {
			    final Dialog dialog = new Dialog(this,
			                    R.style.MyDialogStyle_Dim);
			    dialog.setCancelable(false);
			    dialog.setContentView(R.layout.dialog_repeat_read_tip);
			    dialog.findViewById(R.id.btn_i_know).setOnClickListener(
			                    new View.OnClickListener() {
			                        @Override
			                        public void onClick(View v) {
			                            dialog.dismiss();
			                        }
			                    });
			    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			        @Override
			        public void onDismiss(DialogInterface dialog) {
			            helpDialogShown = false;
			            loadData();
			            CWSys.setSharedBoolean("SHARE_KEY_REPEAT_READ_HELP_TIP"
			                            + getUserInfoBase().getUserId(), false);
			        }});
			    dialog.show();
			}
			if(singleWordMode) {
				hideTitleBar();
			}
			else {
				// Outside single-word mode, the title is the name of the resource at the current
				// position.
				setTitleText(((ModuleContent) module.getResourceList().get(position)).getResourceName());
			}
			setGoBackListener(new GoBackListener() {
				@Override
				public void goBack() {
					WordReadActivity.this.goBack();
				}
			});
		}
		catch(Exception e) {
			e.getStackTrace();
		}
	}
	
	private void setupController() {
		// A reload (after the tip) replaces the controller, so the old one lets go of its engine
		// and upload listener first.
		if (speechController != null) {
			speechController.release();
			speechController.onDetach();
		}
		speechController = new SpeechController(speechView);
	}
	
	private void startRecognition(String sessionId) {
		// Single-word mode has no first-word hash or requirement; otherwise the hash is the
		// version ID of the resource at the current position.
		if(singleWordMode) {
			speechController.setFirstWordHash((String) null);
			speechController.setRequirement((RequirementContent) null);
		}
		else {
			speechController.setFirstWordHash(((ModuleContent) module.getResourceList().get(position)).getVersionId());
			speechController.setRequirement(requirementContent);
		}
		speechController.setRepeatMode(contentType);
		speechController.setAutoAdvance(isAssess);
		speechController.loadWords(wordDetailList, bottomView, scoreView, sessionId, getUserInfoBase().getUserId(), singleWordMode);
		speechController.setCallback(this);
		speechController.setMinScore(1000);
		speechController.setPauseInterval(1000);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Auto-advance is re-applied from isAssess on every resume, but only once loadData has
		// created the controller.
		if(speechController != null)
		speechController.setAutoAdvance(isAssess);
	}
	
	@Override
	public void goBack() {
		if(singleWordMode) {
			finish();
		}
		else {
			// Outside single-word mode, leaving asks for confirmation only once recording has
			// started.
			if(recordingActive) {
				confirmBack();
			}
			else {
				finish();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// recordingActive is only set after the controller is known to exist, so the controller is
		// non-null here.
		if(recordingActive && !speechController.isAborted()) {
			stopTimer();
			pauseRecognition();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the pending countdown and hint tasks so they cannot run against the destroyed
		// screen.
		handler.removeCallbacksAndMessages(null);
		if (helpDialog != null) {
			helpDialog.dismiss();
			helpDialog = null;
		}
		stopTimer();
		if (speechController != null) {
			speechController.release();
			speechController.onDetach();
		}
	}

	@Override
	protected void loadData() {
		try {
			setupController();
			// Single-word mode skips saved records and starts at word 0, pressing start at once,
			// but only when a session ID is present.
			if (singleWordMode) {
				hideCricleProgress();
				if (!TextUtils.isEmpty(sessionId)) {
					startRecognition(sessionId);
					speechController.currentIndex = 0;
					checkProgress(0);
					onStartPressed();
				}
			} else {
				// The session UUID is keyed by download info, module, position, work ID and
				// content type. If one is saved it is reused; otherwise the current sessionId is
				// stored for the next launch, and savedUuid stays null.
				final String savedUuid = CWSys.getSharedString(UserShareKeys.getDoWorkUuidKey(downloadInfo,
						module, position, workId, contentType), null);
				Log.d(TAG, "#######readMode#########" + contentType);
				if (null != savedUuid) {
					Log.d(TAG, "#######null != saveUUid saveUUid#########" + savedUuid);
					sessionId = savedUuid;
				} else {
					Log.d(TAG, "#######mUuid#########" + sessionId);
					CWSys.setSharedString(UserShareKeys.getDoWorkUuidKey(downloadInfo,
							module, position, workId, contentType), sessionId);
				}
				loadDoWorkRecord(new AuthErrorCallback(this, EApplication.getInstance().getUserInfo().getUserId() + "") {
					@Override
					public void success(Object object) {
						try {
							ArrayList recorders;
							// Recorders may arrive as a CopyOnWriteArrayList and are copied into
							// an ArrayList before the controller keeps them.
							if (object instanceof CopyOnWriteArrayList) {
								recorders = new ArrayList();
								if(null != object) {
									recorders.addAll((CopyOnWriteArrayList) object);
								}
							} else {
								recorders = (ArrayList) object;
							}
							if (null != recorders) {
								speechController.recorders = recorders;
							}

						} catch (Exception e) {
							e.getStackTrace();
						}
						// Answers load only after the recorders step, so the controller's
						// recorders are in place before loadRecords passes them on.
						loadRecords(savedUuid);
					}

					@Override
					public void failed(int action, Object object) {
						// Both failure paths end in the same restart from the first word.
						failed(object);
					}

					@Override
					public void failed(Object object) {
						// 错误重新做作业
						FileUtils.delete(FilePaths.getOrCreateAnswerDir(savedUuid));
						clearRecords();
						speechController.currentIndex = 0;
						loadWordDetails(sessionId, 0);
					}
				}, savedUuid);
			}
		}
		catch(Exception e) {
			e.getStackTrace();
		}
	}	
	
	private void loadRecords(final String savedUuid) {
		loadRecordList(new AuthErrorCallback(this, EApplication.getInstance().getUserInfo().getUserId() + "") {
			@Override
			public void success(Object object) {
				int index = 0;
				ArrayList answers = (ArrayList) object;
				if (answers != null) {
					speechController.answers = answers;
					// The resume index is the number of saved answers; with 4 saved, the
					// controller starts at index 4, the fifth word.
					index = answers.size();
					speechController.currentIndex = index;
				}
				loadWordDetails(sessionId, index);
			}

			@Override
			public void failed(int action, Object object) {
				failed(object);
			}

			@Override
			public void failed(Object object) {
				// 错误重新做作业数据库清理
				FileUtils.delete(FilePaths.getOrCreateAnswerDir(savedUuid));
				clearRecords();
				speechController.currentIndex = 0;
				loadWordDetails(sessionId, 0);
			}
		}, speechController.recorders, savedUuid);
	}

	private void confirmBack() {
		// onStartPressed acts on the button tag; unless the controller is aborted it is called
		// first, so with a running tag recording pauses while the dialog is open.
		if (!speechController.isAborted()) {
			onStartPressed();
		}
		AlertDialogBuilder builder = new AlertDialogBuilder(this);
		builder.setMessage(R.string.confirm_back_work);
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				AudioPlayer.getInstance().stop();
				finish();
			}
		});
		builder.show();
	}
	
	private void checkProgress(int index) {
		// An index past the last word means all words are done and the answers are submitted.
		// Otherwise progress shows the controller index plus one, so index 2 of 10 words shows
		// 3/10.
		if (index >= wordDetailList.size()) {
			speechController.submitAnswers(false);
		} else {
			speechView.setVisibility(View.VISIBLE);
			updateProgress(speechController.currentIndex + 1, wordDetailList.size());
		}
	}
	
	


	public void loadWordDetails(final String sessionId, final int index) {
		String storageDir = FilePaths.getStorageDir(((ModuleContent) module.getResourceList().get(position)).getResourceFile());
		AnswerManager.getInstance().readJsonFileAs(storageDir, new TypeToken<List<WordDetail>>() { }.getType(),
				new AuthErrorCallback(this, EApplication.getInstance().getUserInfo().getUserId() + "") {
					@Override
					public void success(Object object) {
						super.success(object);
						ArrayList<WordDetail> details = (ArrayList<WordDetail>) object;
						// A comma-separated list of word IDs selects words in that order. Each is
						// found by indexOf on a probe WordDetail carrying only its wId, so
						// matching depends on WordDetail's equals, and IDs not found are dropped.
						if (!TextUtils.isEmpty(checkedResource)) {
							String[] checkedRes = checkedResource.split(",");
							wordDetailList = new ArrayList<WordDetail>();
							for (String wId : checkedRes) {
								WordDetail detail = new WordDetail();
								detail.setwId(wId);

								int indexDetail = details.indexOf(detail);
								if (indexDetail != -1) {
									wordDetailList.add(details.get(indexDetail));
								}
							}
						} else {
							wordDetailList = details;
						}
						// Debug builds keep only the first three words, and with fewer than three
						// they stop loading entirely.
						if (CWLog.isDebug()) {
							if (wordDetailList.size() < 3) {
								hideCricleProgress();
								return;
							} else {
								List<WordDetail> tempDetails = wordDetailList.subList(0, 3);
								wordDetailList = new ArrayList<WordDetail>();
								for (WordDetail wordDetail : tempDetails) {
									wordDetailList.add(wordDetail);
								}
							}
						}
						if (wordDetailList != null && !wordDetailList.isEmpty()) {
							startRecognition(sessionId);
							// Restores the elapsed seconds saved under timeKey, defaulting to 0.
							elapsedSeconds = CWSys.getSharedInt(timeKey(), 0);
							checkProgress(index);
							// The countdown runs only while words remain and the tip is not
							// showing; dismissing the tip reloads and reaches this point again.
							if (index < wordDetailList.size()) {
								if (helpDialogShown) {
									hideCricleProgress();
									return;
								}
								showCountdown(index);
							}
						}
						hideCricleProgress();
					}

					@Override
					public void failed(int action, Object object) {
						super.failed(action, object);
						hideCricleProgress();
					}

					@Override
					public void failed(Object object) {
						finish();
						// This failure path expects the object to be an Integer error code.
						showToastError(((Integer) object).intValue());
						hideCricleProgress();
					}
				});
	}

	public void showCountdown(final int index) {
		// This screen is the countdown listener, so its onFinish presses start. After 3000 ms the
		// dialog is dismissed and the record hint is shown, unless onDestroy has already cleared
		// helpDialog.
		helpDialog = new CountDownDialog(this, this);
		helpDialog.setAutoDismiss(true);
		helpDialog.show();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (null != helpDialog) {
					helpDialog.dismiss();
					showRecordHint(index);
				}
			}
		}, 3000);
	}
	
	/**
	 * 暂停识别
	 */
	private void pauseRecognition() {
		// When the controller is aborted, neither recognition nor playback is paused.
		if(!speechController.isAborted()) {
		speechController.pause();
		pausePlayback();
		}
	}

	@Override
	public void onStartPressed() {
		if(speechController == null) {
			showToastAlert(R.string.initing_yzs);
		}
		else {
			// 0: offline engine not initialised yet, 2: initialisation failed
			if(EpaperConstants.sIndex == 0 || EpaperConstants.sIndex == 2) { 
				BackgroundTaskRunner.getInstance().execute(new Runnable() {
					
					@Override
					public void run() {
						OralEvalSDKFactory.cleanupOfflineSDK(getApplicationContext());
						EpaperConstants.sIndex = OralEvalSDKFactory.initOfflineSDK(getApplicationContext(), getFilesDir().getAbsolutePath()) == IOralEvalSDK.OfflineSDKError.NOERROR ? 1 : 2;
					}
				}, 10);
			}
			else {
				recordingActive = true;
				// The button tag selects the action. Null means a first start, which counts on from
				// the elapsed time loaded with the work, "stop" resumes, and any other tag pauses.
				if (startPasIcon.getTag() == null) {
					startTimer();
					speechController.startEvaluate();
					startPlayback();

				} else if (startPasIcon.getTag() == "stop") {
					startTimer();
					speechController.startEvaluate();
					startPlayback();
				} else {
					stopTimer();					
					pauseRecognition();
				}
			}
		}
	}

	@Override
	public void onFinish(Answer answer, ArrayList<WorkAnswers<RepeatAnswerInfo>> workAnswersList,
			ArrayList<AnswerRecorder> recorders, String sessionId, int score) {
		// The score becomes the actual score, prepareAnswer fills in the work details, the result
		// screen opens, and this screen finishes.
		resetBottomView();
		this.answer = answer;
		answer.setActualScore(score);
		this.workAnswersList = workAnswersList;
		Answer mAnswer = prepareAnswer(answer);
		ActivityNavigator.startWordResult(R.string.go_back, this, workAnswersList, 
				recorders, wordDetailList, sessionId, mAnswer, downloadInfo, module, 
				position, workContents, contentType);
		finish();
	}

	public Answer prepareAnswer(Answer answer) {
		answer.setWorkLong(elapsedSeconds);
		answer.setWorkId(workId);
		answer.setWorkType(serviceId);
		// With no class ID, the application's default class is used when there is one.
		if(classId == null && EApplication.getInstance().getDefaultClazz() != null) {
			classId = EApplication.getInstance().getDefaultClazz().getId() + "";
		}
		if(classId != null)
		answer.setClassId(classId);
		if(userInfo != null)
		answer.setUserName(userInfo.getRealName());
		answer.setJsonVersion("1.0");
		answer.setUserAnswer("userAnswer.json");
		answer.setCreateTime(System.currentTimeMillis());
		answer.setBrandId(EApplication.loadState);
		if (null != module) {
			ModuleContent moduleContent = (ModuleContent) module.getResourceList().get(position);
			int moduleId = module.getModuleInfo().getModuleId();
			answer.setResourceName(moduleContent.getResourceName());
			// A work content, when present, replaces the resource's version ID.
			if (null != workContent){
				
				answer.setVersionId(workContent);
			}
			else {
				answer.setVersionId(moduleContent.getVersionId());
			}
			answer.setParentVersionId(moduleContent.getParentVersionId());
			answer.setModuleId(moduleId);
			answer.setResourceType(moduleContent.getResourceType());
		}
		if (downloadInfo != null) {
			answer.setPackageId(downloadInfo.getBookId());
			answer.setcId(downloadInfo.getChapterId());
		}
		// Without work contents, the content ID is 0.
		if (null == workContents) {
			answer.setContentId(0);
		} else {
			answer.setContentId(workContents.getContentId());
		}
		// The full mark is fixed at 100 whatever the actual score.
		answer.setWorkScore(100f);
		return answer;
	}
	
	@Override
	public void onProgress(float score) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// After the last word, currentIndex plus one can exceed the count; with 10 words
				// and index 10 the value 11 is clamped to 10.
				int progress = speechController.currentIndex + 1;
				if (progress > wordDetailList.size()) {
					progress = wordDetailList.size();
				}
				updateProgress(progress, wordDetailList.size());
			}
		});
	}

	@Override
	public void onAnswersChanged(ArrayList<WorkAnswers<RepeatAnswerInfo>> workAnswersList,
			ArrayList<AnswerRecorder> recorders, String sessionId) {
		// Every answer change saves the do-work record along with the total word count.
		saveDoWorkRecord(workAnswersList, recorders, sessionId, wordDetailList.size());
	}

	@Override
	public void onPlaybackProgress(int progress, int total) {
		bottomView.setProgress(progress, total);
	}

	@Override
	public void onWordRecorded(AnswerRecorder recorder) {
		finishWithRecorder(recorder);		
	}

	public void finishWithRecorder(AnswerRecorder recorder) {
		Intent intent = new Intent();
		// Returns the recorder under INTENT_FLAG_OBJ with result code 1.
		intent.putExtra("INTENT_FLAG_OBJ", recorder);
		setResult(1, intent);
		finish();
	}
	@Override
	public void onFinish() {
		this.onStartPressed();
	}
	
	public void showRecordHint(int cnt) {
		// Only values from 1 to the word count show the hint, so index 0 (the first word) never
		// does; the hint hides after 2000 ms.
		if(cnt <= 0 || cnt > wordDetailList.size())
			return;
		recordLayout.setVisibility(View.VISIBLE);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				recordLayout.setVisibility(View.GONE);
			}
		}, 2000);
	}
}
