package com.caldario.epaper.modules.epaper.ui.newlistenspeak;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldario.epaper.modules.dbbean.AnswerContent;
import com.caldario.epaper.modules.epaper.bean.Attachments;
import com.caldario.epaper.modules.epaper.bean.ModuleSet;
import com.caldario.epaper.modules.epaper.bean.OptionDetail;
import com.caldario.epaper.modules.epaper.bean.OptionInfo;
import com.caldario.epaper.modules.epaper.bean.Questions;
import com.caldario.epaper.modules.epaper.bean.ResourceDetail;
import com.caldario.epaper.util.FilePaths;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The question area of the listen-speak exam: a title row (part and question number, total
 * time), the part's direction text (big stem), the small question stem, the child question stem,
 * the stem images and the answer area. The answer area holds lettered options for a choice
 * question (type 1) and one input per blank for a blank question (type 3); other types are
 * answered by recording and show no answer area.
 */
public class QuestionLayout extends LinearLayout {

    private static final int COLOR_TEXT = Color.parseColor("#333333");
    private static final int COLOR_HIGHLIGHT = Color.parseColor("#00a388");
    private static final int COLOR_OPTION_BG = Color.parseColor("#f2f2f2");
    private static final int COLOR_SELECTED_BG = Color.parseColor("#beeb9f");
    private static final Pattern BLANK = Pattern.compile("\\{#blank#\\}(\\d*)\\{#/blank#\\}");

    private LinearLayout titleLayout;
    private TextView questionIndexText;
    private TextView totalTimeText;
    private TextView bigStemText;
    private TextView smallStemText;
    private TextView childStemText;
    private LinearLayout imageLayout;
    private LinearLayout optionsLayout;

    private final List<TextView> optionViews = new ArrayList<TextView>();
    private final List<EditText> blankViews = new ArrayList<EditText>();
    private final List<Integer> blankIds = new ArrayList<Integer>();
    private List<OptionInfo> options;
    private int optionType;
    private int selectedIndex = -1;
    private boolean answerEnabled = false;

    public QuestionLayout(Context context) {
        super(context);
        initViews();
    }

    public QuestionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        setOrientation(VERTICAL);
        int pad = dp(12);
        setPadding(pad, pad, pad, pad);

        titleLayout = new LinearLayout(getContext());
        titleLayout.setOrientation(HORIZONTAL);
        questionIndexText = newText(16);
        totalTimeText = newText(14);
        totalTimeText.setGravity(Gravity.END);
        titleLayout.addView(questionIndexText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        titleLayout.addView(totalTimeText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(titleLayout);

        bigStemText = newText(16);
        smallStemText = newText(16);
        childStemText = newText(16);
        addView(bigStemText);
        addView(smallStemText);
        addView(childStemText);

        imageLayout = new LinearLayout(getContext());
        imageLayout.setOrientation(VERTICAL);
        imageLayout.setVisibility(GONE);
        addView(imageLayout);

        optionsLayout = new LinearLayout(getContext());
        optionsLayout.setOrientation(VERTICAL);
        optionsLayout.setVisibility(GONE);
        addView(optionsLayout);

        setSmallQuestionStem(null);
        setChildQuestionStem(null, false);
    }

    private TextView newText(int sp) {
        TextView tv = new TextView(getContext());
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        tv.setTextColor(COLOR_TEXT);
        tv.setPadding(0, dp(4), 0, dp(4));
        return tv;
    }

    private int dp(int v) {
        return (int) (v * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setTitleVisibility(int visibility) {
        titleLayout.setVisibility(visibility);
    }

    /** Shows the 1-based "part.question" number. */
    public void setQuestionIndex(int partIndex, int questionIndex) {
        questionIndexText.setText((partIndex + 1) + "." + (questionIndex + 1));
    }

    public void setShowTotalTime(String time) {
        totalTimeText.setText(time);
    }

    /**
     * Shows part partIndex: its direction text, the stem of question questionIndex and that
     * question's answer area. Returns the question's type, or 0 when the part has no such question.
     * The progress view is hidden when the stem has images.
     */
    public int loadBigQuestion(List<ResourceDetail> resourceDetails, int partIndex, int questionIndex,
                               View progressView) {
        clearQuestion();
        setSmallQuestionStem(null);
        if (resourceDetails == null || partIndex < 0 || partIndex >= resourceDetails.size()) {
            return 0;
        }
        ResourceDetail detail = resourceDetails.get(partIndex);
        if (detail == null) {
            return 0;
        }
        setQuestionIndex(partIndex, questionIndex);
        ModuleSet set = detail.getTemplateSettings();
        String direction = set != null ? set.getContent() : null;
        bigStemText.setText(direction == null ? "" : direction);
        bigStemText.setVisibility(TextUtils.isEmpty(direction) ? GONE : VISIBLE);
        setBigStemHighLight(false);

        List<Questions> questions = detail.getQuestions();
        if (questions == null || questionIndex < 0 || questionIndex >= questions.size()) {
            return 0;
        }
        Questions question = questions.get(questionIndex);
        if (question == null) {
            return 0;
        }
        OptionDetail trunk = question.getTrunk();
        if (trunk != null) {
            String sort = question.getSort();
            setSmallQuestionStem(!TextUtils.isEmpty(sort) ? sort + "、" + trunk.getBody() : trunk.getBody());
            showSmallQuestionTrunk(trunk, progressView);
        }
        loadOptionLayout(question.getOptions(), question.getType());
        return question.getType();
    }

    public void setBigStemHighLight(boolean highLight) {
        bigStemText.setTextColor(highLight ? COLOR_HIGHLIGHT : COLOR_TEXT);
    }

    /** A null text hides the small question stem. */
    public void setSmallQuestionStem(String text) {
        smallStemText.setText(text == null ? "" : blankText(text));
        smallStemText.setVisibility(text == null ? GONE : VISIBLE);
    }

    /**
     * A null text hides the child stem. In the newer layout (notLegacy) the child stem is
     * indented under the small question.
     */
    public void setChildQuestionStem(String text, boolean notLegacy) {
        childStemText.setText(text == null ? "" : blankText(text));
        childStemText.setVisibility(text == null ? GONE : VISIBLE);
        childStemText.setPadding(notLegacy ? dp(16) : 0, dp(4), 0, dp(4));
    }

    public void showSmallQuestionTrunk(OptionDetail trunk, View progressView) {
        showTrunkImages(trunk, progressView);
    }

    public void showChildQuestionTrunk(OptionDetail trunk, View progressView) {
        showTrunkImages(trunk, progressView);
    }

    /** Shows the trunk's images (file type 1); when there are any the progress view is hidden. */
    private void showTrunkImages(OptionDetail trunk, View progressView) {
        if (trunk == null || trunk.getAttachments() == null) {
            return;
        }
        List<String> urls = new ArrayList<String>();
        for (Attachments attachment : trunk.getAttachments()) {
            if (attachment != null && attachment.getFileType() == 1 && !TextUtils.isEmpty(attachment.getUrl())) {
                urls.add(FilePaths.toFileUrl(attachment.getUrl()));
            }
        }
        if (urls.isEmpty()) {
            return;
        }
        clearImages();
        for (int i = 0; i < urls.size(); i++) {
            addImage(urls.get(i), i, urls);
        }
        setImageVisibility(VISIBLE);
        if (progressView != null) {
            progressView.setVisibility(GONE);
        }
    }

    /** Replaces "{#blank#}n{#/blank#}" marks with a numbered gap. */
    private String blankText(String text) {
        Matcher m = BLANK.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(sb, "____(" + m.group(1) + ")____");
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * Builds the answer area for the options: type 1 gives one lettered option per entry, type 3
     * one input per blank of the stem (or per option when the stem has no marks); other types
     * leave it empty and hidden. Options start disabled until setAnswerEnabled(true).
     */
    public void loadOptionLayout(List<OptionInfo> options, int type) {
        clearOptionsLayout();
        this.options = options;
        this.optionType = type;
        selectedIndex = -1;
        if (type == 1 && options != null && !options.isEmpty()) {
            for (int i = 0; i < options.size(); i++) {
                final int index = i;
                TextView tv = newText(16);
                tv.setBackgroundColor(COLOR_OPTION_BG);
                tv.setPadding(dp(10), dp(8), dp(10), dp(8));
                tv.setText((char) ('A' + i) + ". " + optionText(options.get(i)));
                tv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (answerEnabled) {
                            setSelectedIndex(index);
                        }
                    }
                });
                LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                lp.topMargin = dp(6);
                optionsLayout.addView(tv, lp);
                optionViews.add(tv);
            }
            optionsLayout.setVisibility(VISIBLE);
        } else if (type == 3) {
            List<Integer> ids = blanksOf(smallStemText.getVisibility() == VISIBLE ? smallStemText.getText() : null);
            if (ids.isEmpty() && childStemText.getVisibility() == VISIBLE) {
                ids = blanksOf(childStemText.getText());
            }
            if (ids.isEmpty() && options != null) {
                for (int i = 0; i < options.size(); i++) {
                    ids.add(i + 1);
                }
            }
            if (ids.isEmpty()) {
                ids.add(1);
            }
            for (Integer id : ids) {
                EditText et = new EditText(getContext());
                et.setSingleLine(true);
                et.setInputType(InputType.TYPE_CLASS_TEXT);
                et.setHint("(" + id + ")");
                optionsLayout.addView(et, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                blankViews.add(et);
                blankIds.add(id);
            }
            optionsLayout.setVisibility(VISIBLE);
        } else {
            optionsLayout.setVisibility(GONE);
        }
        setOptionsEnabled(false);
    }

    private List<Integer> blanksOf(CharSequence text) {
        List<Integer> ids = new ArrayList<Integer>();
        if (text == null) {
            return ids;
        }
        Matcher m = Pattern.compile("____\\((\\d*)\\)____").matcher(text);
        while (m.find()) {
            try {
                ids.add(Integer.parseInt(m.group(1)));
            } catch (NumberFormatException e) {
                ids.add(ids.size() + 1);
            }
        }
        return ids;
    }

    private static String optionText(OptionInfo option) {
        if (option == null || option.getValue() == null || option.getValue().isEmpty()
                || option.getValue().get(0) == null || option.getValue().get(0).getBody() == null) {
            return "";
        }
        return option.getValue().get(0).getBody();
    }

    /** The chosen option of a choice question, or null when none is chosen. */
    public OptionInfo getChoicOptionInfo() {
        if (optionType != 1 || options == null || selectedIndex < 0 || selectedIndex >= options.size()) {
            return null;
        }
        return options.get(selectedIndex);
    }

    /**
     * The blanks of a blank question, one entry each (sid = blank number, content = the text
     * typed, refAnswer = the option text of that blank when there is one); null when the question
     * has no blanks.
     */
    public List<AnswerContent> getBlankAnswer() {
        if (optionType != 3 || blankViews.isEmpty()) {
            return null;
        }
        List<AnswerContent> list = new ArrayList<AnswerContent>();
        for (int i = 0; i < blankViews.size(); i++) {
            AnswerContent content = new AnswerContent();
            content.setSid(blankIds.get(i));
            content.setContent(blankViews.get(i).getText().toString().trim());
            if (options != null && i < options.size()) {
                content.setRefAnswer(optionText(options.get(i)));
            }
            list.add(content);
        }
        return list;
    }

    public void setOptionsEnabled(boolean enabled) {
        answerEnabled = enabled;
        for (TextView tv : optionViews) {
            tv.setEnabled(enabled);
        }
        for (EditText et : blankViews) {
            et.setEnabled(enabled);
        }
    }

    public void setAnswerEnabled(boolean enabled) {
        setOptionsEnabled(enabled);
    }

    /** -1 clears the choice. */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        for (int i = 0; i < optionViews.size(); i++) {
            optionViews.get(i).setBackgroundColor(i == index ? COLOR_SELECTED_BG : COLOR_OPTION_BG);
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Clears the current question before the next one: the child stem, the images and the answer
     * area. The small question stem stays, so a small question's text is still shown over its
     * next child; callers set or clear it when the small question changes.
     */
    public void clearQuestion() {
        setChildQuestionStem(null, false);
        clearImages();
        setImageVisibility(GONE);
        clearOptionsLayout();
    }

    public void clearOptionsLayout() {
        hideKeyboard();
        optionsLayout.removeAllViews();
        optionViews.clear();
        blankViews.clear();
        blankIds.clear();
        options = null;
        selectedIndex = -1;
    }

    public LinearLayout getOptionsLayout() {
        return optionsLayout;
    }

    public void setOptionsVisibility(int visibility) {
        optionsLayout.setVisibility(visibility);
    }

    public void clearImages() {
        for (int i = 0; i < imageLayout.getChildCount(); i++) {
            View child = imageLayout.getChildAt(i);
            if (child instanceof ImageView) {
                ((ImageView) child).setImageDrawable(null);
            }
        }
        imageLayout.removeAllViews();
    }

    /** Adds the image at url (a file url or path) as the index-th of urls. */
    public void addImage(String url, int index, List<String> urls) {
        ImageView iv = new ImageView(getContext());
        iv.setAdjustViewBounds(true);
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        iv.setContentDescription((index + 1) + "/" + (urls == null ? 1 : urls.size()));
        String path = url != null && url.startsWith("file://") ? Uri.parse(url).getPath() : url;
        if (path != null) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = 2;
            Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
            if (bitmap != null) {
                iv.setImageBitmap(bitmap);
            }
        }
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = dp(6);
        imageLayout.addView(iv, lp);
    }

    public void setImageVisibility(int visibility) {
        imageLayout.setVisibility(visibility);
    }

    /** Answering begins: the first blank takes the focus. */
    public void onAnswerStart() {
        if (!blankViews.isEmpty()) {
            EditText first = blankViews.get(0);
            first.requestFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(first, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    /** Answering is over: the keyboard goes away and the answers stay as typed. */
    public void onAnswerEnd() {
        hideKeyboard();
        setOptionsEnabled(false);
    }

    /** The exam is over: nothing can be answered any more. */
    public void onExamEnd() {
        onAnswerEnd();
        setBigStemHighLight(false);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }
}
