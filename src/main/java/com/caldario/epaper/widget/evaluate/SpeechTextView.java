/*
 * Renders one Sentence as coloured spans. Each WordDetail's colour is laid over its word, a graded
 * sentence gets its last word coloured by score band and can end with a score suffix, and brace
 * characters are removed from the shown text. In fill-blank mode an ungraded sentence shows only
 * its first part, padded to the original length. The last rendered sentence is kept so that
 * setFillblank can render it again.
 */
package com.caldario.epaper.widget.evaluate;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.TextView;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.evaluate.controller.EvaluateTextUtils;
import com.caldario.epaper.modules.evaluate.bean.Sentence;
import com.caldario.epaper.modules.evaluate.bean.WordDetail;
import com.caldario.libs.oralevaluate.bean.Word;
import com.caldario.libs.utils.DeviceUtils;

import java.util.List;

public class SpeechTextView extends TextView {
	private int scoreColorRes;
	private float scoreTextSize;
	private Sentence sentence;
	private static boolean sScoreHighlight = false;
	private boolean fillblank;

	public void setScoreTextSize(float scoreTextSize) {
		this.scoreTextSize = scoreTextSize;
	}

	public SpeechTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(attrs);
		init();
	}

	public SpeechTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(attrs);
		init();
	}

	public SpeechTextView(Context context) {
		super(context);
		init();
	}

	private void readAttributes(AttributeSet attrs) {
		TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.speech_text_view);
		// Falls back to 30 px when the attribute is absent.
		scoreTextSize = a.getDimensionPixelSize(R.styleable.speech_text_view_score_text_size, 30);
		a.recycle();
	}

	private void init() {
		Resources resources = getContext().getResources();
		DisplayMetrics disPlayMetrics = DeviceUtils.getDisPlayMetrics();
		setWillNotDraw(false);
		// Reached with 0 by the one-argument constructor; a conversion with COMPLEX_UNIT_PX
		// returns the pixel dimension unchanged.
		if (0 == scoreTextSize) {
			scoreTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,
					resources.getDimensionPixelSize(R.dimen.speech_text_view_score_text_size),
					disPlayMetrics);
		}
	}

	/**
	 * Re-renders through showSentence with hasLine true, which allows the score suffix.
	 */
	public void setFillblank(boolean fillblank) {
		this.fillblank = fillblank;
		if (sentence != null) {
			showSentence(sentence, true);
		}
	}

	public void setScoreColor(int scoreColor) {
		this.scoreColorRes = scoreColor;
	}

	public Sentence getSentence() {
		return sentence;
	}

	public void setSentence(Sentence sentence) {
		renderSentence(sentence, null, false, 0, true);
	}

	public void showSentence(Sentence sentence, boolean hasLine) {
		renderSentence(sentence, null, false, 0, hasLine);
	}

	public void showSentenceWithView(Sentence sentence, TextView view, boolean hasLine) {
		renderSentence(sentence, view, false, 0, hasLine);
	}

	public void renderSentence(Sentence sentence, TextView view, boolean showTextColor, int textColor, boolean showScore) {
		this.sentence = sentence;
		String text;
		// The kept part is padded with one space and then underscores up to the original length.
		// Example: a 10-character sentence with a 4-character kept part gains 6 characters, a
		// space and five underscores.
		if (fillblank && !this.sentence.hasGrade()) {
			final String sourceText = this.sentence.getText();
			int[] underlineIndex = EvaluateTextUtils.findBraceIndex(sourceText);
			if (sourceText.startsWith("{") && sourceText.contains("}") && underlineIndex != null) {
				text = sourceText.substring(underlineIndex[0], underlineIndex[1] + 1);
			} else {
				text = this.sentence.getWordDetails().get(0).getText();
			}
			int number = this.sentence.getText().length() - text.length();
			for (int i = 0; i < number; i++) {
				if (i == 0) {
					text += " ";
				} else {
					text += "_";
				}
			}
		} else {
			if (null != view) {
				text = this.sentence.getText();
			} else {
				text = this.sentence.getText();
			}
		}
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		List<WordDetail> wordDetails = this.sentence.getWordDetails();
		// Start of the score-coloured range: from the last space to the end, so the last word gets
		// the band colour; without a space the whole text is coloured.
		int sTarget = text.lastIndexOf(" ");
		int eTarget = text.length();
		String sText = text;
		if (null != wordDetails && !wordDetails.isEmpty()) {
			int endIndex = 0;
			int length = wordDetails.size();
			for (int i = 0; i < length; i++) {
				Word word = wordDetails.get(i);
				int fixFillBlank = i != 0 && fillblank ? -1 : 0;
				ForegroundColorSpan span = new ForegroundColorSpan(showTextColor ? textColor : word.getColor());

				int foundIndex = sText.indexOf(word.getText());
				int startIndex = endIndex + (foundIndex < 0 ? 0 : foundIndex) + (i != 0 ? fixFillBlank : 0);
				if (startIndex < 0) {
					startIndex = 0;
				}
				endIndex = Math.min(startIndex + word.getText().length() - fixFillBlank, text.length());
				if (endIndex < 0) {
					endIndex = 0;
				}
				builder.setSpan(span, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				sText = this.sentence.getText().substring(endIndex);
			}
		}

		// Bands: a score of 60 or less is red, 61 to 90 is yellow and above 90 is green; the band
		// colour is only applied when no TextView is passed.
		if (sentence.hasGrade() && !showTextColor) {
			if (sentence.getScore() <= 60) {
				scoreColorRes = R.color.score_red;
				int scoreRepRes = R.drawable.score_red_rep;
			} else if (sentence.getScore() <= 90) {
				scoreColorRes = R.color.score_yellow;
				int scoreRepRes = R.drawable.score_orange_rep;

			} else {
				scoreColorRes = R.color.score_green;
				int scoreRepRes = R.drawable.score_green_rep;

			}
			if (view == null) {
				builder.setSpan(new ForegroundColorSpan(getResources().getColor(scoreColorRes)),
						(sTarget < 0 ? 0 : sTarget), eTarget, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			}
		} else if (null != view && sScoreHighlight) {

		}

		// When graded, the brace range is coloured by default, then both braces are removed; the
		// second removal uses braceIndex[1] - 1 because deleting the opening brace first shifts
		// the closing one left by one.
		int[] braceIndex = EvaluateTextUtils.findBraceIndex(builder.toString());
		if (null != braceIndex) {
			if (sentence.hasGrade() && !showTextColor) {
				builder.setSpan(
						new ForegroundColorSpan(getResources().getColor(R.color.default_text_color)),
						braceIndex[0], braceIndex[1],
						Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			builder = builder.replace(braceIndex[0], braceIndex[0] + 1, "").replace(braceIndex[1] - 1, braceIndex[1], "");
		}

		// The suffix is added after brace removal, so it is never part of the brace or word spans.
		if (sentence.hasGrade() && !showTextColor && showScore) {
			builder.append("   " + sentence.getScore() + "分");
		}
		setText(builder);
	}

}
