/*
 * Shows a list of Sentence objects as inflated rows in a vertical LinearLayout inside a
 * ScrollView, each row holding a SpeechTextView, a divider line and a stress panel. bindSentences
 * stores the list and rebuilds all rows; renderSentences can instead show one or two sentences
 * starting at an index. highlightSentence greys every row, restores the default colour on one row
 * and can scroll by a running offset that advanceScrollOffset grows. applyEvaluateResult copies
 * per-word scores from an evaluation result onto the sentence's WordDetail list and redraws that
 * sentence's row, found by its tag. Clicks on rows and stress panels are passed to the
 * StressListener.
 */
package com.caldario.epaper.widget.evaluate;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Scroller;

import com.caldario.epaper.R;
import com.caldario.epaper.modules.evaluate.controller.EvaluateTextUtils;
import com.caldario.epaper.modules.evaluate.bean.Sentence;
import com.caldario.epaper.modules.evaluate.bean.WordDetail;
import com.caldario.epaper.widget.PlayStateView;
import com.caldario.libs.oralevaluate.bean.EvaluateResult;
import com.caldario.libs.oralevaluate.bean.Word;
import com.caldario.libs.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class SentenceSpeechView extends BaseRepFrameLayout {

	private LinearLayout container;
	private ScrollView scrollView;
	private int scoreColor;
	private Scroller scroller;
	private List<Sentence> sentences;
	private Handler handler = new Handler();
	private boolean stress = false;
	/**
	 * scrollOffset is the cumulative pixel target used by highlightSentence; lineHeight is the
	 * height of the last newly measured highlighted row, which advanceScrollOffset adds to it.
	 */
	int scrollOffset = 0;
	int lineHeight = 0;
	/**
	 * Rows whose height has already been counted; measureChildHeight returns 0 for these, so each
	 * row adds its height at most once until this list is cleared.
	 */
	private List<View> measuredViews = new ArrayList<View>();
	/**
	 * Parallel to the rows in container: position i holds the stress panel of row i, which is why
	 * indexOfStress can return a row index.
	 */
	private ArrayList<RelativeLayout> stressLayouts;

	public LinearLayout getContainer() {
		return container;
	}

	public ScrollView getScrollView() {
		return scrollView;
	}

	public SentenceSpeechView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(attrs);
		initViews();
	}

	public SentenceSpeechView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(attrs);
		initViews();
	}

	/**
	 * This constructor skips readAttributes, so scoreColor stays 0 and initViews falls back to
	 * light grey.
	 */
	public SentenceSpeechView(Context context) {
		super(context);
		initViews();
	}

	private boolean fillblank;

	/*
	 * 重音模式下只显示当前句
	 */
	public void setStress(boolean stress) {
		this.stress = stress;
	}

	private StressListener stressListener;
	private ArrayList<View> lineViews;

	public void setStressInterFace(StressListener stressInterf) {
		this.stressListener = stressInterf;
	}

	public interface StressListener {
		/**
		 * sp点击
		 * 
		 * @param layout
		 */
		public void onSentenceClick(View view, RelativeLayout layout);

		/**
		 * 声音播放点击
		 * 
		 * @param layout
		 */
		public void onPlayClick(View view, RelativeLayout layout);

		/**
		 * 重音点击
		 * 
		 * @param layout
		 */
		public void onStressTextClick(View view, RelativeLayout layout);
	}

	private void readAttributes(AttributeSet attrs) {
		TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.speech_text_view);
		scoreColor = a.getColor(
				R.styleable.speech_text_view_score_color,
				Color.LTGRAY);
		a.recycle();
	}

	private void initViews() {
		stressLayouts = new ArrayList<RelativeLayout>();
		lineViews = new ArrayList<View>();
		container = new LinearLayout(getContext());
		scrollView = new ScrollView(getContext());
		scrollView.setVerticalScrollBarEnabled(false);
		scrollView.addView(container, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));

		container.setOrientation(LinearLayout.VERTICAL);
		// scoreColor is 0 when no attributes were read, or when the attribute resolved to fully
		// transparent; both cases become light grey.
		if (scoreColor == 0) {
			scoreColor = Color.LTGRAY;
		}

		scroller = new Scroller(getContext());
	}

	/**
	 * Animates from this frame's current scroll to 0 over 400 ms; computeScroll applies each step
	 * to the inner ScrollView.
	 */
	public void scrollToTop() {
		scroller.startScroll(0, getScrollY(), 0, -getScrollY(), 400);
		invalidate();
	}

	/**
	 * Runs during drawing; while the scroller is active it moves the ScrollView to the current y
	 * and asks for another frame, so each startScroll needs an invalidate to begin moving.
	 */
	public void computeScroll() {
		super.computeScroll();
		if (scroller.computeScrollOffset()) {
			scrollView.scrollTo(0, scroller.getCurrY());
			postInvalidate();
		}
	}

	public void bindSentences(List<Sentence> sentences,
			PlayStateView playStateView, long currentPageTime) {
		this.sentences = sentences;
		setPlayState(playStateView, currentPageTime);
		refresh();
	}

	/**
	 * Updates rows that already exist; rows built later read the field in renderSentences.
	 */
	public void setFillblank(boolean fillblank) {
		this.fillblank = fillblank;
		if (sentences != null) {
			int size = container.getChildCount();
			for (int i = 0; i < size; i++) {
				View v = container.getChildAt(i).findViewById(
						R.id.item_speech_tv);
				if (v instanceof SpeechTextView) {
					((SpeechTextView) v).setFillblank(fillblank);
				}
			}
		}

	}

	private void refresh() {
		renderSentences(0, false, false, false);
	}

	/**
	 * Example: 5 sentences, index 2, stress off gives endIndex 4, so hideGrade shows sentences 2
	 * and 3; with stress on, or at index 4, endIndex is index + 1 and one sentence shows. A
	 * negative index, or any call without hideGrade, shows the whole list.
	 */
	public void renderSentences(int index, boolean hideGrade,
			boolean currentGrade, boolean showTextColor) {
		List<Sentence> showSentences;
		try {
			if (sentences != null) {
				int endIndex = index + 2 > sentences.size() || stress ? index + 1
						: index + 2;
				if (0 > index || index > endIndex || endIndex > sentences.size()) {
					showSentences = sentences;
				} else if (hideGrade) {
					showSentences = sentences.subList(index, endIndex);
				} else {
					showSentences = sentences;
				}

				// The stress and line lists are cleared with the rows so their positions stay
				// aligned with the new children.
				container.removeAllViews();
				stressLayouts.clear();
				lineViews.clear();
				LayoutInflater inflater = LayoutInflater.from(getContext());
				for (int i = 0; i < showSentences.size(); ++i) {
					Sentence sentence = showSentences.get(i);
					View v = inflater.inflate(
							R.layout.speech_text_view, null);
					SpeechTextView speechTextView = (SpeechTextView) v
							.findViewById(R.id.item_speech_tv);

					View line = (View) v
							.findViewById(R.id.line_sent);

					lineViews.add(line);
					Log.d("xixi", "这个添加" + lineViews.size());
					final RelativeLayout stressLayout = (RelativeLayout) v
							.findViewById(R.id.stress_rel);

					stressLayout.findViewById(R.id.play_iocn)
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									if (stressListener != null) {
										stressListener.onPlayClick(v,
												stressLayout);
									}
								}
							});
					stressLayout.findViewById(R.id.stress_text)
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									if (stressListener != null) {
										stressListener.onStressTextClick(v,
												stressLayout);
									}
								}
							});

					stressLayouts.add(stressLayout);

					// With hideGrade, the first shown row gets the default colour when ungraded or
					// when currentGrade is set, and later ungraded rows are greyed; without
					// hideGrade, graded rows are greyed unless currentGrade is set.
					if (hideGrade) {
						if (i == 0) {
							if (!sentence.hasGrade() || currentGrade) {
								sentence.setTextColor(getResources().getColor(
										R.color.default_text_color));
								speechTextView.setTextColor(getResources()
										.getColor(
												R.color.default_text_color));
							}

						} else {
							if (!sentence.hasGrade()) {
								sentence.setTextColor(getResources().getColor(
										R.color.repeat_read_gray));
								speechTextView.setTextColor(getResources()
										.getColor(
												R.color.repeat_read_gray));

							}

						}
					} else {
						if (!sentence.hasGrade() || currentGrade) {
							sentence.setTextColor(getResources().getColor(
									R.color.default_text_color));
						} else {
							speechTextView.setTextColor(getResources()
									.getColor(
											R.color.repeat_read_gray));
						}
					}
					speechTextView.setScoreColor(scoreColor);
					speechTextView.setFillblank(fillblank);
					// The colour passed is the default for the first row and grey for the others;
					// it only replaces per-word colours when showTextColor is true.
					speechTextView.renderSentence(sentence, null, showTextColor,
							i == 0 ? getResources().getColor(
									R.color.default_text_color)
									: getResources().getColor(
											R.color.repeat_read_gray),
							true);
					// The tag lets applyEvaluateResult find this row again with findViewWithTag.
					v.setTag(sentence);
					v.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (stressListener != null) {
								stressListener.onSentenceClick(v, stressLayout);
							}
						}
					});

					container.addView(v);
					int paddding = DeviceUtils.dip2px(15);
					speechTextView.setPadding(paddding, paddding, paddding,
							paddding);
				}
			}
		} catch (InflateException e) {

		}
	}

	/**
	 * An index at or past the end resets the offset and measured rows and returns, ending a
	 * highlighting pass. Otherwise every row is greyed and reset to plain text with braces
	 * removed, which drops earlier spans, and only the row at index gets the default colour; the
	 * loop stops at the first missing row.
	 */
	public void highlightSentence(int index, boolean scroll) {
		if (sentences != null) {
			if (index >= sentences.size()) {
				scrollOffset = 0;
				measuredViews.clear();
				return;
			}

			if (container.getChildCount() > 0) {
				for (int i = 0; i < sentences.size(); ++i) {
					if (container != null
							&& container.getChildAt(i) != null) {
						SpeechTextView speechTextView = (SpeechTextView) container
								.getChildAt(i).findViewById(
										R.id.item_speech_tv);
						if (speechTextView == null) {
							return;
						}
						speechTextView.setTextColor(getResources().getColor(
								R.color.repeat_read_gray));
						String text = sentences.get(i).getText()
								.replace("{", "").replace("}", "");
						speechTextView.setText(text);
						if (i == index) {
							SpeechTextView item = (SpeechTextView) container
									.getChildAt(i).findViewById(
											R.id.item_speech_tv);
							item.setTextColor(getResources().getColor(
									R.color.default_text_color));
							if (scroll) {
								// Scrolls from 0 to the current offset; the row's height is
								// recorded only afterwards, so it affects the next scroll only
								// once advanceScrollOffset is called.
								scroller.startScroll(0, 0, 0, scrollOffset);
								int height = measureChildHeight(container
										.getChildAt(i));
								lineHeight = height;
								invalidate();
							}
						}
					} else {
						return;
					}
				}
			}
		}
	}

	/**
	 * Example: rows 120 px high; highlightSentence(0) records 120, this call raises the offset to
	 * 120, and highlightSentence(1) then scrolls to 120. A row measured before records 0 and adds
	 * nothing.
	 */
	public void advanceScrollOffset() {
		scrollOffset += lineHeight;
	}

	/**
	 * Forgets the most recently counted row so its height can be counted again.
	 */
	public void removeLastMeasured() {
		if (measuredViews.size() > 0) {
			measuredViews.remove(measuredViews.size() - 1);
		}
	}

	private int measureChildHeight(View child) {
		for (int i = 0; i < measuredViews.size(); i++) {
			if (measuredViews.get(i) == child) {
				return 0;
			}
		}
		measuredViews.add(child);
		return child.getHeight();
	}

	/**
	 * Marks the sentence graded and stores the score as an int, which cuts off any fraction.
	 */
	public void applyEvaluateResult(EvaluateResult evaluateResult,
			Sentence sentence, boolean fillblank) {
		sentence.setHasGrade(true);
		sentence.setScore((int) evaluateResult.getScore());
		sentence.setTextColor(getResources().getColor(
				R.color.repeat_read_gray));
		List<Word> words = evaluateResult.getWords();
		List<WordDetail> wordDetails = sentence.getWordDetails();
		// The sample and the sentence text are normalised the same way so positions in both can be
		// compared.
		String sourceText = EvaluateTextUtils.normalize(evaluateResult.getSample());
		String wordText;
		int preSourceIndex = 0;
		int sourceIndex = 0;

		String srcText = EvaluateTextUtils.normalize(EvaluateTextUtils.cleanSentence(sentence
				.getText()));
		// Each result word is searched after the end of the previous match, and the cursor then
		// moves past the word plus one separator. Example: in the sample "i like it", "like" is
		// found at 2, so sourceIndex is 2 and the cursor moves to 7.
		for (int i = 0; i < words.size(); i++) {
			Word word = words.get(i);
			wordText = EvaluateTextUtils.normalize(word.getText().trim());
			if (preSourceIndex != -1) {
				preSourceIndex = sourceText.indexOf(wordText, preSourceIndex);
				if (preSourceIndex == -1) {
					// 未找到时从头再找一次
					preSourceIndex = sourceText.indexOf(wordText, preSourceIndex - 1);
				}
				sourceIndex = preSourceIndex;
			}

			if (preSourceIndex != -1) {
				preSourceIndex += wordText.length() + 1;
			}

			// The sentence text is scanned again from 0 for each result word, placing each detail
			// word in turn; a detail counts as matching when its start or its end cursor equals
			// the result word's.
			int preTextIndex = 0;
			int textIndex = 0;
			for (int j = 0; j < wordDetails.size(); j++) {
				Word wordDetail = wordDetails.get(j);
				String wordDetailText = wordDetail.getText().trim();
				if (preTextIndex != -1) {
					preTextIndex = srcText.indexOf(wordDetailText,
							preTextIndex);
					textIndex = preTextIndex;
				}

				if (preTextIndex != -1) {
					preTextIndex += wordDetailText.length() + 1;
				}

				Boolean isValid = false;
				if ((preSourceIndex != -1 && preTextIndex != -1 && preSourceIndex == preTextIndex)
						|| (preSourceIndex != -1 && preTextIndex != -1 && sourceIndex == textIndex)) {
					isValid = true;
				}

				// For a matching detail the score and a band colour are copied. Example: a score
				// of 7 is above 5.8 and at most 8, so the word turns yellow.
				if ((isValid && EvaluateTextUtils.cleanWord(wordDetail.getText())
						.equals(word.getText()))
						|| (isValid && EvaluateTextUtils.cleanWord(wordDetail.getText()).contains(wordDetailText))
						|| (isValid && wordDetailText.contains(EvaluateTextUtils.cleanWord(wordDetail.getText())))) {
					wordDetail.setScore(word.getScore());
					int color = R.color.score_green;
					if (word.getScore() <= 5.8f) {
						color = R.color.score_red;
					} else if (word.getScore() <= 8) {
						color = R.color.score_yellow;
					}
					wordDetail.setColor(getResources().getColor(color));
				}
			}
		}
		// The sentence must be a row that is currently shown, because the row is looked up by the
		// tag set in renderSentences.
		SpeechTextView speechTextView = (SpeechTextView) findViewWithTag(
				sentence).findViewById(R.id.item_speech_tv);
		speechTextView
				.setScoreTextSize(getContext()
						.getResources()
						.getDimensionPixelSize(
								R.dimen.speech_text_view_result_text_size));
		speechTextView.setFillblank(fillblank);
		// hasLine is false here, so no score suffix is added to the redrawn text.
		speechTextView.showSentence(sentence, false);
		speechTextView.setTextColor(getResources().getColor(
				R.color.repeat_read_gray));
		try {
			// Applies the default colour to the brace range and to any underline range over the
			// redrawn text; if this throws, the text stays as showSentence left it.
			int[] braceIndex = EvaluateTextUtils.findBraceIndex(sentence.getText());
			if (braceIndex != null) {
				ForegroundColorSpan textColorSpan = new ForegroundColorSpan(
						getResources().getColor(
								R.color.default_text_color));
				SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
						speechTextView.getText());
				spannableStringBuilder.setSpan(textColorSpan, braceIndex[0],
						braceIndex[1] - 1,
						Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				int[] underlineIndex = EvaluateTextUtils.findUnderlineIndex(sentence
						.getText());
				if (underlineIndex != null) {
					spannableStringBuilder.setSpan(textColorSpan,
							underlineIndex[0] - 2, underlineIndex[1] - 1,
							Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				}
				speechTextView.setText(spannableStringBuilder);
			} else {
				int[] underlineIndex = EvaluateTextUtils.findUnderlineIndex(sentence
						.getText());
				if (underlineIndex != null) {
					ForegroundColorSpan textColorSpan = new ForegroundColorSpan(
							getResources().getColor(
									R.color.default_text_color));
					SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
							speechTextView.getText());
					spannableStringBuilder.setSpan(textColorSpan,
							underlineIndex[0], underlineIndex[1],
							Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
					speechTextView.setText(spannableStringBuilder);
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * ArrayList.indexOf returns -1 for a panel that is not in the list; 0 comes back only when the
	 * list is null.
	 */
	public int indexOfStress(RelativeLayout stressLayout) {
		if (stressLayouts != null) {
			return stressLayouts.indexOf(stressLayout);
		}
		return 0;
	}

	/**
	 * Shows only the panel at index and hides the rest; an index outside the list hides them all.
	 */
	public void showStressLayout(int index) {
		if (stressLayouts != null) {
			for (int i = 0; i < stressLayouts.size(); i++) {
				if (i == index) {
					stressLayouts.get(i).setVisibility(View.VISIBLE);
				} else {
					stressLayouts.get(i).setVisibility(GONE);
				}
			}
		}
	}

	public void showLineViews() {
		if (lineViews != null) {
			for (int i = 0; i < lineViews.size(); i++)
				lineViews.get(i).setVisibility(View.VISIBLE);
		}
	}

	public ArrayList<RelativeLayout> getStressList() {
		return stressLayouts;
	}

}
