/*
 * A compound LinearLayout that inflates listen_speak_bottom_view and drives the bottom bar of a
 * listen-and-speak exercise: skip labels, countdown text, progress ring, ready, recording and
 * reply icons, the play button and a hint line. The screen pushes each stage through updateState
 * with the timer text, progress, a skip flag, an int mode and a ListenSpeakUtil.State. updateState
 * picks the skip label by mode, shows the timer, switches icons and hint by state, and sets the
 * progress last. The ring's maximum is set on its own through setCountdown or setProgressMax. Icon
 * toggles start or stop their AnimationDrawable along with visibility.
 */
package com.caldario.epaper.modules.epaper.ui.newlistenspeak;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.epaper.util.ListenSpeakUtil;
import com.caldario.epaper.widget.RoundProgressBar;
import com.caldario.libs.utils.CWSys;

/**
 * 练习界面底部控件--所有计时控制
 */
public class LsBottomView extends LinearLayout{
	
	/**
	 * Tag used by the Log.d call in the ready-state branch of updateState.
	 */
	private final String logTag = "bottomview";

	protected ImageView playButton;
	private ImageView recordingImage,readyImage,replyImage;
	protected View timerLayout;
	private TextView timerText,skipText,nextTipsText,blankSkipText;
	private RoundProgressBar progressBar;
	private View stateBar;

	
	/**
	 * Each constructor inflates the layout into this view before initViews, because findViewById
	 * only finds children after inflation; reversing the order leaves every field null.
	 */
	public LsBottomView(Context context) {
		super(context);
		LayoutInflater.from(getContext()).inflate(
				R.layout.listen_speak_bottom_view, this);
		initViews();
	}

	public LsBottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(getContext()).inflate(
				R.layout.listen_speak_bottom_view, this);
		initViews();
	}

	public LsBottomView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(getContext()).inflate(
				R.layout.listen_speak_bottom_view, this);
		initViews();
	}

	/**
	 * Caches the child views and colours the ring green; most later methods use these fields
	 * without null checks, so the layout must contain every id.
	 */
	private void initViews() {
		progressBar = (RoundProgressBar) findViewById(R.id.round_progress_bar);
		progressBar.setCricleProgressColor(getResources().getColor(R.color.green));
		playButton = (ImageView) findViewById(R.id.problemPlay);
		timerLayout = findViewById(R.id.ls_timer_layout);
		timerText = (TextView) findViewById(R.id.tv_timer);
		skipText = (TextView) findViewById(R.id.tx_skip);
		blankSkipText = (TextView) findViewById(R.id.tx_blank_skip);
		readyImage =  (ImageView) findViewById(R.id.img_read_ready);
		recordingImage = (ImageView) findViewById(R.id.img_micro_recording);
		replyImage =  (ImageView) findViewById(R.id.img_reply);
		nextTipsText = (TextView) findViewById(R.id.tx_lsw_next_tips);
		stateBar = findViewById(R.id.handle_state_bar);
	}
	
	/**
	 * Shows the button and starts its frame animation, or hides it and stops the animation so it
	 * is not left running while the button is gone.
	 */
	public void setPlayBtnState(boolean isShow){
		if(playButton != null){
			if(isShow){
				playButton.setVisibility(View.VISIBLE);
				Drawable d = playButton.getDrawable();
				if (d != null && d instanceof AnimationDrawable) {
					((AnimationDrawable) d).start();
				}
			}else{
				playButton.setVisibility(View.GONE);
				Drawable d = playButton.getDrawable();
				if (d != null && d instanceof AnimationDrawable) {
					((AnimationDrawable) d).stop();
				}
			}
		}
	}
	
	/**
	 * With isRecording true, mode 4 shows the reply icon, mode 5 hides both icons, and any other
	 * mode shows the animated recording icon; with false both go GONE. updateState passes -1 when
	 * not recording, so mode is then ignored.
	 */
	public void updateRecordingState(boolean isRecording,int mode){
		if(recordingImage != null){
			if(isRecording){
				if(4 == mode){
					replyImage.setVisibility(View.VISIBLE);
					recordingImage.setVisibility(View.INVISIBLE);
					
				}else if(5 == mode){
					replyImage.setVisibility(View.INVISIBLE);
					recordingImage.setVisibility(View.INVISIBLE);
				}else{
				/***录音中阶段***/
					replyImage.setVisibility(View.INVISIBLE);
					recordingImage.setVisibility(View.VISIBLE);
					Drawable d = recordingImage.getDrawable();
					if (d != null && d instanceof AnimationDrawable) {
						((AnimationDrawable) d).start();
					}
				}
			}else{
				replyImage.setVisibility(View.GONE);
				recordingImage.setVisibility(View.GONE);
				Drawable d = recordingImage.getDrawable();
				if (d != null && d instanceof AnimationDrawable) {
					((AnimationDrawable) d).stop();
				}
			}
		}
	}
	
	/**
	 * Status 1 or 3 hides the play button; any other value shows it and passes GONE to
	 * onNextTipsChanged, which does nothing in this class.
	 */
	public void updatePlayState(int status){
		switch(status){
		case 1:
		case 3:
			setPlayBtnState(false);
			break;
		default:
			setPlayBtnState(true);
			onNextTipsChanged(View.GONE);
			break;
		}
	}
	
	public void onNextTipsChanged(int visibility){
	}
	
	public void onVolumeChanged(double volume) {
		
	}
	
	public void updateState(java.lang.CharSequence text, int progress,
			boolean canSkip, int mode,ListenSpeakUtil.State state) {
		
		// Label by mode when skipping is allowed: 1 is complete record, 4 is complete answer, 5
		// swaps in the separate blank skip text, and anything else is plain skip.
		if (canSkip) {
			if (mode == 1) {
				skipText.setText(getContext().getString(R.string.str_complete_record));
				skipText.setVisibility(View.VISIBLE);
				blankSkipText.setVisibility(View.GONE);
			}else if(mode == 4){
				skipText.setText(getContext().getString(R.string.str_complete_answer));
				skipText.setVisibility(View.VISIBLE);
				blankSkipText.setVisibility(View.GONE);
			}else if (mode == 5) {
				skipText.setVisibility(View.GONE);
				blankSkipText.setVisibility(View.VISIBLE);
			} else {
				skipText.setText(getContext().getString(R.string.str_skip));
				skipText.setVisibility(View.VISIBLE);
				blankSkipText.setVisibility(View.GONE);
			}
		} else {
			skipText.setVisibility(View.GONE);
			blankSkipText.setVisibility(View.GONE);
		}
		// Runs for every state, so the timer becomes visible on each update; in mode 5 the ring is
		// GONE.
		updateTimerLayout(mode);
		timerText.setText(text);
		switch(state){
			
		//提示看题状态
		case LOOK_SMALL_QUESTION:
		case LOOK_CHILD_QUESTION:
			readyImage.setImageResource(R.drawable.icon_read_ready);
			readyImage.setVisibility(View.VISIBLE);
			// Each hint is keyed per user, e.g. user id 42 gives "SHARE_KEY_LSW_TIPS_READ42"; the
			// default false shows the hint until that flag is stored as true.
			if(!CWSys.getSharedBoolean("SHARE_KEY_LSW_TIPS_READ"+EApplication.getInstance().getUserInfo().getUserId(), false)){
				nextTipsText.setVisibility(View.VISIBLE);
				nextTipsText.setText(getResources().getString(R.string.str_lsw_next_tips_read));
			}else{
				nextTipsText.setVisibility(View.INVISIBLE);
			}
			updateRecordingState(false, -1);
			setPlayBtnState(false);
			break;
		//读题干状态
		case BIG_QUESTION_STEM:
			// Both paths set the same icons and play button; only the hint differs, and the inner
			// break leaves the switch early.
			if(!CWSys.getSharedBoolean("SHARE_KEY_LSW_TIPS_PLAY"+EApplication.getInstance().getUserInfo().getUserId(), false)){
				nextTipsText.setVisibility(View.VISIBLE);
				nextTipsText.setText(getResources().getString(R.string.str_lsw_next_tips_play));
				readyImage.setVisibility(View.GONE);
				updateRecordingState(false, -1);
				setPlayBtnState(true);
				break;
			}
			nextTipsText.setVisibility(View.INVISIBLE);
			readyImage.setVisibility(View.GONE);
			updateRecordingState(false, -1);
			setPlayBtnState(true);
			break;
		// Stem stages do not touch nextTipsText, so a hint shown by the previous state stays as it
		// was.
		case SMALL_QUESTION_STEM:
		case CHILD_QUESTION_STEM:
			readyImage.setVisibility(View.GONE);
			updateRecordingState(false, -1);
			setPlayBtnState(true);
			break;
			
		//准备录音状态
		case READY_SMALL_QUESTION:
		case READY_CHILD_QUESTION:
			// The ready stage swaps in the counting icon, reusing the same image view as the look
			// stage.
			readyImage.setImageResource(R.drawable.icon_counting_ready);
			readyImage.setVisibility(View.VISIBLE);
			if(!CWSys.getSharedBoolean("SHARE_KEY_LSW_TIPS_PREPARE"+EApplication.getInstance().getUserInfo().getUserId(), false)){
				Log.d(logTag, "############点击提前结束准备时间############");
				nextTipsText.setVisibility(View.VISIBLE);
				nextTipsText.setText(getResources().getString(R.string.str_lsw_next_tips_prepare));
			}else{
				nextTipsText.setVisibility(View.INVISIBLE);
			}
			updateRecordingState(false, -1);
			setPlayBtnState(false);
			break;
		//跟读状态
		case ANSWER:
			readyImage.setVisibility(View.GONE);
			// Only modes 1 and 4 have a hint here; other modes keep whatever hint visibility was
			// already set.
			if(mode == 1){
				if(!CWSys.getSharedBoolean("SHARE_KEY_LSW_TIPS_RECORD"+EApplication.getInstance().getUserInfo().getUserId(), false)){
					nextTipsText.setVisibility(View.VISIBLE);
					nextTipsText.setText(getResources().getString(R.string.str_lsw_next_tips_record));
				}else{
					nextTipsText.setVisibility(View.INVISIBLE);
				}
			}else if(mode == 4){
				if(!CWSys.getSharedBoolean("SHARE_KEY_LSW_TIPS_ANSWER"+EApplication.getInstance().getUserInfo().getUserId(), false)){
					nextTipsText.setVisibility(View.VISIBLE);
					nextTipsText.setText(getResources().getString(R.string.str_lsw_next_tips_answer));
				}else{
					nextTipsText.setVisibility(View.INVISIBLE);
				}
			}
			// Passing the real mode lets updateRecordingState choose between the reply, recording
			// or no icon.
			updateRecordingState(true, mode);
			setPlayBtnState(false);
			break;
		case END_AUDIO:
			readyImage.setVisibility(View.GONE);
			updateRecordingState(false, -1);
			setPlayBtnState(false);
			break;
		// Other states change no icons and no play button; only the text, skip labels and progress
		// are updated.
		default:
			break;
		}
		// Set after the state switch; the value is read against the maximum given to
		// setProgressMax.
		progressBar.setProgress(progress);
	}
	
	public void setNextTipsVisibility(int visibility){
		nextTipsText.setVisibility(visibility);
	}
	
	public void hideControls() {
		// isShown is true only when this layout and all its ancestors are visible, so nothing
		// changes while the bar itself is hidden.
		if(timerLayout.isShown()){
			timerLayout.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
			readyImage.setVisibility(View.INVISIBLE);
			skipText.setVisibility(View.GONE);
		}
	}

	private void updateTimerLayout(int mode) {
		timerLayout.setVisibility(View.VISIBLE);
		if (mode == 5) {
			progressBar.setVisibility(View.GONE);
		} else {
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	public View getSeekBarView() {
		return progressBar;
	}
	
	public void setProgressVisibility(int visibility){
		progressBar.setVisibility(visibility);
	}

	/**
	 * An IllegalArgumentException from setMax is caught and dropped, so the call then has no
	 * effect.
	 */
	public void setProgressMax(int playTime) {
		try {
			progressBar.setMax(playTime);
		} catch (IllegalArgumentException e) {
		}
	}
	
	/**
	 * Shows or hides the countdown text (timer layout).
	 */
	public void setCountdownVisibility(int visibility){
		timerLayout.setVisibility(visibility);
	}

	/**
	 * Sets the length of the running stage on the progress ring: seconds for a countdown,
	 * milliseconds while a stem plays.
	 */
	public void setCountdown(int total){
		setProgressMax(total);
	}

	public void resetProgress(){
		progressBar.setProgress(0);
	}

	public void setStateBarVisibility(int visibility){
		stateBar.setVisibility(visibility);
	}

	/**
	 * 跳转
	 * @param listener
	 */
	public void setOnSkipListener(OnClickListener listener) {
		// A null listener is ignored, keeping any listener already set, while
		// setOnBlankSkipListener passes null through and so clears its listener.
		if (listener != null) {
			skipText.setOnClickListener(listener);
		}
	}

	public void setOnBlankSkipListener(OnClickListener listener) {
		blankSkipText.setOnClickListener(listener);
	}
}
