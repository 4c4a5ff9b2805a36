/*
 * Plays a series of local audio clips for a listening exercise, repeating each clip and then
 * moving on to the next by itself. preCreate reads the module, its position, an optional URL list,
 * an answer and work contents from the intent; init and loadData dereference module, so they
 * depend on that step. loadData fills audioUrls from a JSON file (module ids 30 and 5) or keeps
 * the passed list (id 10). The player's stop callback and the Handler share currentIndex,
 * playCount and the playing flags, and drive each replay or advance through delayed messages 49
 * and 50.
 */
package com.caldario.epaper.modules.epaper.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.epaper.answer.AnswerManager;
import com.caldario.epaper.modules.epaper.bean.Answer;
import com.caldario.epaper.modules.epaper.bean.ModuleContent;
import com.caldario.epaper.modules.epaper.bean.TestWordDetail;
import com.caldario.epaper.modules.epaper.bean.TestWordInfo;
import com.caldario.epaper.modules.evaluate.bean.WordDetail;
import com.caldario.epaper.modules.me.bean.WorkContents;
import com.caldario.epaper.util.AuthErrorCallback;
import com.caldario.epaper.util.DialogHelper;
import com.caldario.epaper.util.FilePaths;
import com.caldario.epaper.util.download.DownLoadInfo;
import com.caldario.libs.audio.play.AudioPlayer;
import com.caldario.libs.audio.play.OnPlayListener;
import com.caldario.libs.utils.CWLog;
import com.caldario.mobilelib.listener.OnClickRepeatedListener;
import com.caldario.mobilelib.ui.BaseActivity;
import com.caldario.mobilelib.widget.AlertDialogBuilder;
import com.caldario.mobilelib.widget.MediaPlayView;
import com.caldario.mobilelib.widget.ProgessBeakPoint;
import com.caldario.mobilelib.widget.ProgressButtonHearing;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 听的功能页面
 */
public class TheHearingActivity extends BaseActivity{

	//资源文件的根目录
	private String audioBaseUrl;

	private ImageView backButton, previousButton, nextButton;
	private TextView indexText, titleText, nameText;
	private ProgressButtonHearing playButton;
	
	private MediaPlayView waveView;

	private ProgessBeakPoint progressPoints;
	/**
	 * Index into audioUrls; the previous/next buttons and playNext keep it within 0 to size-1.
	 */
	private int currentIndex; // 播放语音的当前位置
	private int totalCount; // 播放语音素材总数目
	
	private AudioPlayer audioPlayer; // 音频播放器
	private int modulePosition; //module中的 当前位置
	
	private PowerManager.WakeLock wakeLock;
	
	private DownLoadInfo downloadInfo;
	private List<String> audioUrls;
	private com.caldario.epaper.modules.epaper.bean.Module module;
	private Answer answer;
	private WorkContents workContents;
	/**
	 * Set in loadData: 2 for module 30 and 1 for modules 10 and 5; any other id leaves it 0, so
	 * every stop goes straight to the advance branch.
	 */
	private int repeatCount;//每个音频播放的次数
	
	private View commentButton;
	private AlertDialogBuilder exitDialog;
	
	{
		audioBaseUrl = "file://" + FilePaths.getEpaperDir() + File.separator;
	}
	
	@Override
	protected void preCreate() {
		Intent intent = getIntent();
		if (intent != null) {
			// An absent extra leaves its field null; module must be present because init and
			// loadData read it without a check.
			downloadInfo = (DownLoadInfo) intent.getSerializableExtra("INTENT_FLAG_DOWNLOAD_INFO");
			module = (com.caldario.epaper.modules.epaper.bean.Module) intent.getSerializableExtra("INTENT_FLAG_OBJ");
			modulePosition = intent.getIntExtra("INTENT_FLAG_POSITION", 0);
			audioUrls = (List<String>)intent.getSerializableExtra("INTENT_FLAG_OBJ_LIST");
			answer = (Answer)intent.getSerializableExtra("INTENT_FLAG_ANSWER");
			workContents = (WorkContents) intent.getSerializableExtra("INTENT_FLAG_WORK_CONTENTS");
		}
	}
	
	@Override
	protected int setView() {
		return R.layout.activity_the_hearing;
	}

	@Override
	protected void findViews() {
		playButton = (ProgressButtonHearing) findViewById(R.id.activity_hearing_media_play);
		previousButton = (ImageView) findViewById(R.id.activity_hearing_pre_iv);
		nextButton = (ImageView) findViewById(R.id.activity_hearing_next_iv);
		indexText = (TextView) findViewById(R.id.activity_hearing_which_tx);
		waveView = (MediaPlayView) findViewById(R.id.activity_hearing_line_wave);
		progressPoints = (ProgessBeakPoint) findViewById(R.id.activity_hearing_pro);
		nameText = (TextView) findViewById(R.id.activity_hearing_name);
		backButton = (ImageView) findViewById(R.id.the_hearing_go_back_img);
		titleText = (TextView) findViewById(R.id.the_hearing_title_center);
		
		commentButton = findViewById(R.id.btn_teacher_comment);
	}

	@Override
	protected void initEvent() {
		backButton.setOnClickListener(clickListener);
		previousButton.setOnClickListener(clickListener);
		nextButton.setOnClickListener(clickListener);
		playButton.setOnClickListener(clickListener);
		commentButton.setOnClickListener(clickListener);
		
		// The same player is handed to playButton at the end of this method, so the button and
		// this listener observe one playback.
		audioPlayer = AudioPlayer.getInstance();
		audioPlayer.setOnPlayListener(new OnPlayListener() {
			@Override
			public void onPlayStart(Object object) {}
			
			@Override
			public void onReadPlayer(long progress, Object object) {
				CWLog.i("erro", "onReadPlayer");
			}
			
			@Override
			public void onPlaying(long currentPosition, long maxDuration) {
				CWLog.i("erro", "onPlaying");
			}
			
			@Override
			public void onError(int errorNum, Object object) {
				// On a playback error the play button is made unclickable, and nothing in this
				// class makes it clickable again.
				isPlaying = false;
				updateWaveAnimation();
				showToastError("资源不存在");
				playButton.setClickable(false);
			}
			
			@Override
			public void onBuffer(Object object,long duration, long currentPosition) {
				CWLog.i("erro", "onBuffer");
			}
			
			@Override
			public void stop(Object object) {
				// A stop can arrive after finish() has been called; returning early keeps the
				// callback from touching views that are being torn down.
				if(isFinishing()) return;
				isPlaying = false;
				updateWaveAnimation();
				playButton.updatePlayState();
				
				// playCount counts finished plays of the current clip. With repeatCount 2, the
				// first stop gives 1 < 2 and posts 49 to replay the same clip after 2 s; the
				// second gives 2, resets to 0 and posts 50 to call playNext after 3 s.
				playCount++;
				if(playCount < repeatCount) {
					handler.sendEmptyMessageDelayed(49, 2000);
				} else {
					playCount = 0;
					handler.sendEmptyMessageDelayed(50, 3000);
					progressPoints.setCurrentPoint(currentIndex);
				}
			}
		});
		playButton.setAudioPlayer(audioPlayer);
	}

	@Override
	protected void init() {
		hideTitleBar();
		// Both labels start with the resource name at modulePosition; the title may be replaced
		// below.
		titleText.setText(module.getResourceList().get(modulePosition).getResourceName());
		nameText.setText(module.getResourceList().get(modulePosition).getResourceName());
		
		if(audioUrls == null){
			audioUrls = new ArrayList<String>();
		}
		
		// An answer comment takes precedence over a work-contents comment. The listener set here
		// replaces clickListener on commentButton.
		if(answer != null && answer.getComment() != null && answer.getComment().length() > 0){
			titleText.setText(answer.getResourceName());
			commentButton.setVisibility(View.VISIBLE);
			commentButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					DialogHelper.showTopNotice(TheHearingActivity.this, answer.getComment());
				}
			});
		}else if (workContents != null && workContents.getCommentContent() != null
						&& !workContents.getCommentContent().equals("")) {
			commentButton.setVisibility(View.VISIBLE);
			commentButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					DialogHelper.showTopNotice(TheHearingActivity.this, workContents.getCommentContent());
				}
			});
			
			// The work-contents resource name is used as the title only when the module has no
			// name.
			if(module.getModuleInfo().getModuleName() == null || module.getModuleInfo().getModuleName().equals("")){
				titleText.setText(workContents.getResourceName());
			}
		}else{
			commentButton.setVisibility(View.GONE);
		}
		
	}
	
	@Override
	protected void loadData() {
		Type type = null;
		int moduleId = module.getModuleInfo().getModuleId();
		String path = null;
		
		// The first switch picks the JSON path, the Gson list type and repeatCount; the second
		// does the loading. For an id not listed, neither switch acts and totalCount stays 0.
		switch (moduleId) {
		case 30:
			path = FilePaths.getStorageDir(module.getResourceList().get(modulePosition).getResourceFile());
			type = new TypeToken<List<WordDetail>>() {}.getType();
			repeatCount = 2;
			break;
		case 10:
			repeatCount = 1;
			break;
		case 5:
			path = FilePaths.getStorageDir(module.getResourceList().get(modulePosition).getResourceFile());
			type = new TypeToken<List<TestWordInfo>>() {}.getType();
			repeatCount = 1;
			break;
		}
		
		switch (moduleId) {
		case 30:
		case 5:
			AnswerManager.getInstance().readJsonFileAs(path, type, new AuthErrorCallback(TheHearingActivity.this,""+EApplication.getInstance().getUserInfo().getUserId()){
				@Override
				public void success(final Object object) {
					// Module 5 flattens the attachments of every TestWordInfo in order, e.g. two
					// entries with 2 and 3 attachments give 5 URLs and "1 of 5".
					if(module.getModuleInfo().getModuleId() == 5){
						audioUrls.clear();
						List<TestWordInfo> testWords = (List<TestWordInfo>) object;
						for(int i=0;i<testWords.size();i++){
							List<TestWordDetail> testWordDetails = testWords.get(i).getAttachments();
							for(int j=0;j<testWordDetails.size();j++){
								TestWordDetail testWord = testWordDetails.get(j);
								audioUrls.add(audioBaseUrl + testWord.getFileUrl());
							}
						}
						
						totalCount = audioUrls.size();
						currentIndex = 0;
						updateIndexText();
					} else {
						// Module 30 keeps the parsed words so buildAudioList can turn them into
						// URLs.
						wordDetails = (List<WordDetail>) object;
						buildAudioList();
					}
					// Progress points are only laid out when at least one clip exists.
					if(totalCount > 0) {
						progressPoints.setPoint(totalCount);
						progressPoints.resetPoints();
						progressPoints.invalidate();
					}
					
					// For module 5, wordDetails is still the empty list from its initializer, so
					// this logs 0.
					CWLog.e("debug", wordDetails.size()+"");
				}
				
				@Override
				public void failed(Object object) {
					// This branch expects the failure object to be an Integer.
					showToastError(((Integer) object).intValue());
				}
				
				@Override
				public void failed(int moduleId, Object object) {
					super.failed(moduleId, object);
				}
			});
			break;
		case 10:
			// Module 10 plays the URL list from the intent, or an empty list if none was passed,
			// starting at index 0.
			totalCount = audioUrls.size();
			updateIndexText();
			if(totalCount > 0){
				progressPoints.setPoint(totalCount);
				progressPoints.resetPoints();
				progressPoints.invalidate();
			}
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A new lock is made on each resume and released in onPause, so acquire and release stay
		// paired. SCREEN_BRIGHT keeps the screen on while listening; ON_AFTER_RELEASE lets it stay
		// lit briefly after release.
		wakeLock = ((PowerManager)getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, getPackageName());
		wakeLock.acquire();
	}
	
	/**
	 * The dialog is built once on first use and shown again on later calls.
	 */
	private void showExitConfirm() {
		if(exitDialog == null) {
			exitDialog = new AlertDialogBuilder(this);
			exitDialog.setMessage(R.string.confirm_back_work);
			exitDialog.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});
		}
		exitDialog.show();
	}
	
	/**
	 * isPlaying means a clip is sounding; isActive means the user has started a session, and it
	 * stays true during the 2 s and 3 s gaps between clips.
	 */
	private List<WordDetail> wordDetails = new ArrayList<WordDetail>();
	private int playCount = 0;
	private boolean isPlaying = false;
	private boolean isActive = false;
	/**
	 * isFirstPlay chooses between loading a URL and resuming; isFinished is set after the last
	 * clip and skips the exit confirmation.
	 */
	private boolean isFirstPlay = true;
	private boolean isFinished = false;
	
	/**
	 * Message 49 replays the clip at currentIndex; message 50 advances through playNext.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(isFinishing()) return;
			switch (msg.what) {
			case 49:
				isPlaying = true;
				audioPlayer.play(audioUrls.get(currentIndex));
				playButton.setAudioPlayer(audioPlayer);
				playButton.startProgress();
				playButton.updatePlayState();
				updateWaveAnimation();
				
				break;
			case 50:
				playNext();
				break;
			}
		}
	};
	
	private OnClickRepeatedListener clickListener = new OnClickRepeatedListener() {

		@Override
		public void avertRepeatOnClick(View v) {
			if(isFinishing()) return;
			int viewId = v.getId();
			//返回
			if (viewId == R.id.the_hearing_go_back_img) {
				// Confirmation is asked only when nothing has been submitted and no answer exists,
				// and only while the clips have not all finished.
				if((workContents == null || workContents.getSubmitCount()<=0) && answer == null){
					if(!isFinished) {
						showExitConfirm();
					} else {
						finish();
					}
				} else {
					finish();
				}
			} else if (viewId ==  R.id.activity_hearing_pre_iv) {
				if(currentIndex > 0) {
					currentIndex--;
					// Clearing queued messages stops a pending replay or advance of the old clip
					// from firing after manual navigation. Resetting playCount gives the new clip
					// its full repeat count.
					handler.removeCallbacksAndMessages(null);
					playCount = 0;
					playCurrent();
					updateIndexText();
					progressPoints.setCurrentPoint(currentIndex);
				} else {
					showToastAlert("已经是第一个了");
				}
			} else if (viewId ==  R.id.activity_hearing_next_iv) {
				if(currentIndex < audioUrls.size()-1) {
					currentIndex++;
					handler.removeCallbacksAndMessages(null);
					playCurrent();
					playCount = 0;
					updateIndexText();
					progressPoints.setCurrentPoint(currentIndex);
				} else {
					showToastAlert("已经是最后一个了");
				}
			} else if (viewId ==  R.id.activity_hearing_media_play) {
				// The play button acts as three states: pause while sounding, cancel a queued
				// replay or advance during a gap, or start/resume.
				if(isPlaying) {
					try {
						isPlaying = false;
						isActive = false;
						audioPlayer.pause();
						updateWaveAnimation();
						playButton.stopProgress();
					} catch (IllegalStateException e) {
						
					}
				} else if(isActive) {
					// 强制停止
					isActive = false;
					// Reached when isActive is set but no clip is sounding, i.e. during a gap;
					// removing messages stops the queued replay or advance, and there is nothing
					// to pause.
					playButton.stopProgress();
					handler.removeCallbacksAndMessages(null);
				} else {
					isActive = true;
					isPlaying = true;
					// 继续开始播放
					if(isFirstPlay) {
						if(audioUrls.size() > 0){
							try {
								audioPlayer.play(audioUrls.get(currentIndex));
								progressPoints.setCurrentPoint(currentIndex);
							} catch (IllegalStateException e) {
								
							}
						} else {
							showToastError("资源不存在");
						}
					} else {
						// After the first start, tapping play continues the player's current state
						// instead of reloading the URL.
						audioPlayer.resume();
					}
					playButton.startProgress();
					playButton.updatePlayState();
					updateWaveAnimation();
					
					// Cleared even when the list was empty, so later taps call resume.
					isFirstPlay = false;
					
				}
			} else if (viewId == R.id.btn_teacher_comment) {
			}
		}
		
	};
	
	/**
	 * Advances if a later clip exists. At the last clip it finishes only when playCount is 0,
	 * which holds when called from the stop callback's final-repeat branch. With 3 clips at index
	 * 2 it shows the completion toast and sets isFinished.
	 */
	private void playNext() {
		if(currentIndex < audioUrls.size()-1) {
			currentIndex++;
			playCurrent();
		} else if(playCount == 0) {
			isPlaying = false;
			showToastSuccess("音频播放完毕");
			updateWaveAnimation();
			isFinished = true;
			playButton.resetProgress();
			playButton.stopProgress();
		}
		updateIndexText();
		progressPoints.setCurrentPoint(currentIndex);
	}
	
	private void updateIndexText() {
		if(totalCount > 0){
			// Shown 1-based, so index 0 of 5 reads "1 of 5".
			indexText.setText((currentIndex + 1) + " of " + totalCount);
		}else{
			indexText.setText("0 of 0");
		}
	}

	private void playCurrent() {
		// Guards against an index past the list, e.g. an empty list.
		if(audioUrls.size() > currentIndex){
			audioPlayer.play(audioUrls.get(currentIndex));
			playButton.startProgress();
			playButton.updatePlayState();
			isPlaying = true;
			updateWaveAnimation();
		}else{
			showToastError(R.string.no_resources);
		}
	}
	
	private void updateWaveAnimation() {
		if(isPlaying) {
			waveView.startWave();
		} else {
			waveView.stopWave();
		}
	}
	
	private void buildAudioList() {
		// Rebuilds the list from scratch and restarts at the first clip, keeping totalCount equal
		// to the list size.
		audioUrls.clear();
		for(int i=0;i<wordDetails.size();i++) {
			audioUrls.add(audioBaseUrl + wordDetails.get(i).getWordFile());
		}
		
		totalCount = audioUrls.size();
		currentIndex = 0;
		updateIndexText();
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		// Pairs with the acquire in onResume.
		wakeLock.release();
		
		try {
			audioPlayer.pause();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Dropping queued 49/50 messages prevents replay or advance after destruction.
		handler.removeCallbacksAndMessages(null);
		
		try {
			audioPlayer.release();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		playButton.release();
	}
	
}
