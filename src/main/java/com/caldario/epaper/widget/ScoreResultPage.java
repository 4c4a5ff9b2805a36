/*
 * A result page that is inflated into itself and shows the score, total, time and an encouragement
 * line. bindViews caches the child views, and setters then fill in text and listeners.
 * updateResult either starts the number animation for a known score or shows a pending state with
 * a refresh icon. setToalScore should come first, because the encouragement band is picked from
 * score divided by totalScore. setDispayType relabels the time and count captions for each scoring
 * mode.
 */
package com.caldario.epaper.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.util.ScoreFormatter;

import java.math.BigDecimal;

public class ScoreResultPage extends LinearLayout {

	private ImageView refreshIcon;
	private TextView scoreUnit;
	private TextView workTimeText;
	private TextView checkDetailButton;
	public Button backButton;
	private TextView titleText;
	private TextView timeCountText;
	private TextView scoreValueText;
	private TextView countText;
	private TextView  encourageText;

	private  View subjectiveView;

	private RiseNumberTextView scoreText;
	private LinearLayout rankLayout;
	private float totalScore;
	private float score;
	private View  rankingListView;
	private TextView checkLaterTips;
	/**
	 * 正常模式
	 */
	private final static int NOMAL_MODE = 0;
	/**
	 * 跟读模式
	 */
	private final static int FOLLOW_MODE = 1;
	/**
	 * Not read anywhere in this class.
	 */
	private int   displayMode = 0;
	/**
	 * Ordered from the lowest band to the highest, matching the 60, 70, 80 and 90 percent limits
	 * in updateResult.
	 */
	private final static String[]  encourageTexts = new String[]{
			"You can do better!",
			"Good!",
			"Well done!",
			"Wonderful!",
			"Awesome!"
	};

	public ScoreResultPage(Context context) {
		super(context);
		LayoutInflater.from(getContext()).inflate(R.layout.score_result_page, this);

		bindViews();
	}

	public ScoreResultPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(getContext()).inflate(R.layout.score_result_page, this);

		bindViews();
	}

	public ScoreResultPage(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(getContext()).inflate(R.layout.score_result_page, this);

		bindViews();
	}

	private void bindViews() {
		scoreText = (RiseNumberTextView) findViewById(R.id.tx_score_result);
		scoreUnit = (TextView) findViewById(R.id.tx_score_unit);
		refreshIcon = (ImageView) findViewById(R.id.img_arrow_shuaxin);
		workTimeText = (TextView) findViewById(R.id.tx_work_time);
		checkDetailButton = (TextView) findViewById(R.id.btn_check_detail);
		backButton = (Button) findViewById(R.id.btn_return_last_page);
		titleText = (TextView) findViewById(R.id.tx_title_text);
		timeCountText = (TextView) findViewById(R.id.time_count_text);
		subjectiveView = findViewById(R.id.view_subjective);
		// Casts the context to Activity, so the page must be inflated with an Activity context.
		// Otherwise the click throws ClassCastException.
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((Activity)getContext()).finish();
			}
		});
		scoreValueText = ((TextView)findViewById(R.id.tx_work_score));
		countText = ((TextView)findViewById(R.id.count_text));
		encourageText = (TextView) findViewById(R.id.tx_score_result_encourage);
		checkLaterTips = (TextView) findViewById(R.id.tx_check_later_tips);
		rankLayout = (LinearLayout) findViewById(R.id.rank_linear);
	}
	/**
	 * Sets the visibility of both the rank_linear container and the separate rank_lin view.
	 */
	public void setRankLinIsVis(int vis){
		if(rankLayout != null ){
			rankLayout.setVisibility(vis);
			findViewById(R.id.rank_lin).setVisibility(vis);
		}
	}
	public void setSueButText(String v){
		backButton.setText(v);
	}
	/**
	 *左边标题文字方法
	 */
	public void setTimeTitleText(String txt) {

		((TextView)findViewById(R.id.time_count_text)).setText(txt);
	}
	/**
	 *右边标题文字方法
	 */
	public void setCountText(String txt){
		countText.setText(txt);
	}

	public void setScoreText(String txt){
		 scoreValueText.setText(txt);
	 }

	/**
	 * @param score
	 * @param  type  1 表示练习，4 时显示主观题提示
	 * @param isSussed  如果服务端的得分和答错情况还没返回，还不能显示得分和鼓励语，就需要传递false
     */
	public void updateResult(boolean isSussed, String score, int type) {
		if (isSussed) {

			// A string that isn't a number throws NumberFormatException here, before anything on
			// screen changes.
			this.score = new Float(score);

			//根据后台给的成绩格式来变换
			BigDecimal bigDecimal = new BigDecimal(score);
			// The scale of the decimal string picks the display form. "85" has scale 0 and
			// animates as an integer, while "85.5" or even "85.0" has a scale above 0 and animates
			// as a float.
			int digits = bigDecimal.scale();

			if(digits == 0){
				int temp = (int) this.score;
				scoreText.setIntegerNumber(temp);

			}else {
				scoreText.setFloatNumber(this.score);
			}


			scoreText.setDuration(1000L);
			scoreText.start();
			refreshIcon.setVisibility(View.GONE);
			scoreUnit.setVisibility(View.VISIBLE);
			if(type == 4){
				checkLaterTips.setVisibility(VISIBLE);
				this.subjectiveView.setVisibility(VISIBLE);
				checkLaterTips.setText("主观题由老师批改后计入得分");
			} else {
				subjectiveView.setVisibility(GONE);
				checkLaterTips.setVisibility(GONE);
			}

			// Left hidden when totalScore is 0, which is the case unless setToalScore ran earlier
			// with a positive total.
			if(totalScore > 0 ){
				encourageText.setVisibility(View.VISIBLE);

				 BigDecimal total = new BigDecimal(totalScore);
				  // The score over the total is rounded to two places, half up, and then scaled to
				  // a whole percentage. For example, 45 out of 60 gives 0.75, then 75, which
				  // selects "Well done!".
				  int real  = Float.valueOf(new BigDecimal(this.score)
						 .divide(total, 2, BigDecimal.ROUND_HALF_UP).floatValue() * 100.0F).intValue();

				if (real < 60){
					encourageText.setText(encourageTexts[0]);
				} else if (real < 70 && real >=60) {
					encourageText.setText(encourageTexts[1]);
				} else if (real < 80 && real >= 70){
					encourageText.setText(encourageTexts[2]);
				}else if (real < 90 && real >= 80){
					encourageText.setText(encourageTexts[3]);
				}else if (real  >= 90){
					encourageText.setText(encourageTexts[4]);
				}
			}
		} else {
			// When the score is not back yet, a practice (type 1) gets the practice hint and any
			// other type gets the homework hint.
			if(type == 1){
				checkLaterTips.setText(getResources().getString(R.string.str_check_later_practice));
			}else if(type != 1){

				checkLaterTips.setText(getResources().getString(R.string.str_check_later_homework));
			}

			checkLaterTips.setVisibility(View.VISIBLE);
			this.scoreText.setText(getResources().getString(R.string.make_score_ing2));
			this.refreshIcon.setVisibility(View.VISIBLE);
			scoreUnit.setVisibility(View.GONE);
		}
	}

	/**
	 * Also writes the formatted total with a 分 suffix into the same view that setScoreText writes,
	 * so whichever runs last wins.
	 */
	public void setToalScore(float toalScore){
		this.totalScore = toalScore;
		scoreValueText.setText(ScoreFormatter.format(toalScore)+"分");
		
	}

	public void setWorkTime(String workTimeText) {
		this.workTimeText.setText(workTimeText);
	}

	/**
	 * 设置标题
	 * 
	 * @param titleText
	 */
	public void setTitleText(String titleText) {
		this.titleText.setText(titleText);
	}

	/**
	 * 刷新得分回调
	 * 
	 * @param l
	 */
	public void setOnRefreshScoreListener(OnClickListener l) {
		refreshIcon.setOnClickListener(l);
	}

	/**
	 * 查看作业详情回调
	 * 
	 * @param l
	 */
	public void setOnCheckDetailListener(OnClickListener l) {
		checkDetailButton.setOnClickListener(l);
	}

	/**
	 * 查看榜单事件
	 * 
	 * @param l
	 */
	public void setOnCheckRankingListListener(OnClickListener l) {
		if(rankingListView != null){
			rankingListView.setOnClickListener(l);
		}
	}
	/**
	 * 查看排名事件
	 *
	 * @param l
	 */
	public void setOnToRankListener(OnClickListener l) {
		if(rankLayout != null){
			rankLayout.setOnClickListener(l);
		}
	}
	
	/**
	 * 设置计分类型
	 * 1：跟读模式【用时-参考发音】
	 */
	public void setDispayType(int type){
		// 0 and 3 show the answer-time caption and the total-score label. 1 and 2 show the
		// follow-read caption and count words or sentences. Any other value leaves both texts
		// unchanged.
		switch (type) {
		case NOMAL_MODE:
			timeCountText.setText(getResources().getString(R.string.str_use_time_answer));
			countText.setText("总    分");
			break;
		case FOLLOW_MODE:
			timeCountText.setText(getResources().getString(R.string.str_use_time_follow));
			countText.setText("单词个数");
			break;
		case 2:
			timeCountText.setText(getResources().getString(R.string.str_use_time_follow));
			countText.setText("句子个数");
			break;

		case 3:
			countText.setText("总    分");
			timeCountText.setText(getResources().getString(R.string.str_use_time_answer));
			break;
		default:
			break;
		}
	}


}
