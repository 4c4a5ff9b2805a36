/*
 * Lists a student's submitted answers with a score line, a submission state and a remark icon.
 * getView hides rows whose module id is 123, then picks the score text from the module id and work
 * status, and the name colour, progress circle or arrow from the submit status. For answers still
 * marked as submitting it asks AnswerSubmitManager for a matching task and, finding none, changes
 * the answer's submit status so later binds show it as failed.
 */
package com.caldario.epaper.modules.me.adapter;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.epaper.bean.Answer;
import com.caldario.epaper.modules.me.navigation.AnswerSubmitManager;
import com.caldario.epaper.modules.me.navigation.ScoreFormatter;
import com.caldario.epaper.modules.me.ui.StudyRecordActivity;
import com.caldario.epaper.util.download.ProgressCircle;
import com.caldario.mobilelib.utils.ViewHolderUtils;

import java.util.List;

public class StudyRecordAdapter extends BaseAdapter {

	private List<Answer> answers;
	private StudyRecordActivity activity;
	
	public StudyRecordAdapter(StudyRecordActivity context, List<Answer> answers) {
		this.answers = answers;
		this.activity = context;
	}

	@Override
	public int getCount() {
		return answers == null ? 0 : answers.size();
	}

	@Override
	public Object getItem(int position) {
		return answers == null || answers.isEmpty() ? null : answers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
        	convertView = View.inflate(activity, R.layout.item_my_study_record,null);
        }
        Answer item = null;
        item = (Answer) getItem(position);
        // Rows with module id 123 keep their list position but are made GONE; the other branch
        // sets VISIBLE because a recycled view may have been hidden by such a row.
        if (item.getModuleId() != 123) {
        	convertView.setVisibility(View.VISIBLE);
	    	ImageView remarkIV = ViewHolderUtils.get(convertView, R.id.my_work_item_remark);
	    	TextView itemNameTV = ViewHolderUtils.get(convertView, R.id.my_work_item_name);
	        ProgressCircle progressCircle = ViewHolderUtils.get(convertView, R.id.progress_circle);
	        progressCircle.setIsArrow(false);
	    	TextView itemScoreTV = ViewHolderUtils.get(convertView, R.id.my_work_item_score);
	    	ImageView rightIV = ViewHolderUtils.get(convertView, R.id.iv_arrow_right);
	    	
	    	int submitStatus = item.getSubmitStatus();
	    	boolean isMarking = false;
	    	int moduleType = item.getModuleId();
	    	// Module 5 shows a score only at work status 4 and counts as being marked at status 8;
	    	// module 15 with submit status 4 shows none; work status 16 shows the
	    	// grading-in-progress text; all other cases show the formatted actual score with its
	    	// points suffix.
	    	if (moduleType == 5) {
	    		isMarking = item.getWorkStatus() == 8;
	    		if (item.getWorkStatus() == 4) {
	    			itemScoreTV.setVisibility(View.VISIBLE);
	            	itemScoreTV.setText(ScoreFormatter.format(item.getActualScore())+"分");
	    		} else {
	    			itemScoreTV.setVisibility(View.GONE);
	    		}
	    	} else if (moduleType == 15 && submitStatus == 4) {
	    		itemScoreTV.setVisibility(View.GONE);
	    	} else if (moduleType == 123) {
	    		itemScoreTV.setVisibility(View.VISIBLE);
	    		itemScoreTV.setText(ScoreFormatter.format(item.getActualScore()) + "%");
	    	} else if(item.getWorkStatus() == 16){
	    		itemScoreTV.setVisibility(View.VISIBLE);
	    		itemScoreTV.setText("评分中");
	    	} else {
	    		
				itemScoreTV.setVisibility(View.VISIBLE);
				itemScoreTV.setText(ScoreFormatter.format(item.getActualScore())+"分");
	    	}
	    	// Submit status 101 is drawn normally with the arrow, unless the answer is being
	    	// marked, in which case it falls to the last branch.
	    	if (!isMarking && submitStatus == 101) {
	            progressCircle.setVisibility(View.GONE);
	            rightIV.setVisibility(View.VISIBLE);
	            itemNameTV.setTextColor(activity.getResources().getColor(R.color.default_text_color));
	            itemNameTV.setText(item.getResourceName());
	        } else if(submitStatus == 100) {
	    		// A probe task built from this answer, with 0L as its second argument, is used
	    		// only to look up a live task for the same answer.
	    		AnswerSubmitManager.SubmitTask submitTask = AnswerSubmitManager.getInstance().findTask(new AnswerSubmitManager.SubmitTask(item, 0L));
	    		if (submitTask == null) {
	    			itemNameTV.setTextColor(activity.getResources().getColor(R.color.red));
	    			itemNameTV.setText(item.getResourceName());
	    			appendLogInfo(itemNameTV, item.getLogInfo());
	    			progressCircle.setVisibility(View.GONE);
	    			rightIV.setVisibility(View.VISIBLE);
	    			// With no live task the row is drawn as failed, and the model is set to status
	    			// 1 so the next bind goes straight to the red branch.
	    			item.setSubmitStatus(1);
	    		} else {
	    			// The answer keeps progress as a percentage while the circle takes a fraction,
	    			// so 45 becomes 0.45.
	    			progressCircle.setProgress(submitTask.answer.getProgress() / 100f);
	    			progressCircle.setVisibility(View.VISIBLE);
	    			rightIV.setVisibility(View.GONE);
	    			itemNameTV.setTextColor(activity.getResources().getColor(
	    					R.color.default_text_color));
	    			itemNameTV.setText(item.getResourceName());
	    		}
	    	}else {
	        	itemNameTV.setTextColor(activity.getResources().getColor(R.color.red));
	        	itemNameTV.setText(item.getResourceName());
	        	appendLogInfo(itemNameTV, item.getLogInfo());
	            progressCircle.setVisibility(View.GONE);
	            rightIV.setVisibility(View.VISIBLE);
	        }

	    	// INVISIBLE rather than GONE keeps the icon's space, so rows line up whether or not a
	    	// comment exists.
	    	remarkIV.setVisibility(TextUtils.isEmpty(item.getComment()) ? View.INVISIBLE : View.VISIBLE);
        } else {
        	convertView.setVisibility(View.GONE);
        }
		return convertView;
	}
	
	/**
	 * Adds the log text on a new line after the name already set, at 70% of the text size.
	 */
	private void appendLogInfo(TextView itemNameTV, String logInfo) {
		itemNameTV.append("\n");
		SpannableString spannableString = new SpannableString(logInfo);
		RelativeSizeSpan sizeSpan = new RelativeSizeSpan(0.7f);
		spannableString.setSpan(sizeSpan, 0, spannableString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		itemNameTV.append(spannableString);
	}

}
