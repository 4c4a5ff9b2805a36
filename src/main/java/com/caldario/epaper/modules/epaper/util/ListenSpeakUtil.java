/*
 * Static helpers for the listen-and-speak exercise screens: time and speed text, HTML wrapping of
 * question text with fill-in blanks, reading the answer and images out of question beans,
 * numbering and flattening question trees, and building per-user storage keys. Each key builder
 * adds a suffix tag to a name from FilePaths and then appends "_" and the current user id, so the
 * same resource gives different keys for different users. The State enum lists the phases of a
 * question run in their order.
 */
package com.caldario.epaper.modules.epaper.util;

import android.content.Context;
import android.text.TextUtils;

import com.caldario.epaper.R;
import com.caldario.epaper.application.EApplication;
import com.caldario.epaper.modules.epaper.bean.Attachments;
import com.caldario.epaper.modules.epaper.bean.Module;
import com.caldario.epaper.modules.epaper.bean.OptionDetail;
import com.caldario.epaper.modules.epaper.bean.OptionInfo;
import com.caldario.epaper.modules.epaper.bean.QuestionRule;
import com.caldario.epaper.modules.epaper.bean.Questions;
import com.caldario.epaper.modules.epaper.bean.ResourceDetail;
import com.caldario.epaper.util.FilePaths;
import com.caldario.epaper.util.download.DownLoadInfo;

import java.util.ArrayList;
import java.util.List;

public class ListenSpeakUtil {

    /**
     * Matches a blank marker and captures the digits between its opening and closing tags, which
     * may be none.
     */
    public static String BLANK_REGEX = "\\{\\#blank\\#\\}(\\d*)\\{\\#\\/blank\\#\\}";

    /**
     * Splits seconds into minutes within the hour and leftover seconds; hours are dropped, so 3725
     * gives 2 minutes 5 seconds.
     */
    public static String formatDuration(Context context, int duration) {

        long minute = duration % (60 * 60) / 60;
        long second = duration % 60;

        return context.getString(R.string.work_long_show, minute, second);
    }

    /**
     * Splits the second count the same way. With useCeil, the minute format is used only when
     * minutes are above 0, for example 75 seconds gives 1 minute 15. Without it, only the count is
     * shown.
     */
    public static String formatNetSpeed(Context context, int count, int second,
            boolean useCeil) {
        long minute = second % (60 * 60) / 60;
        long secondPart = second % 60;

        if (useCeil) {
            return minute > 0 ? context.getString(R.string.net_speed_show_min, count, minute, secondPart)
                    : context.getString(R.string.net_speed_show_second, count, secondPart);
        } else {
            return context.getString(R.string.net_speed_show_second2, count);
        }
    }

    /**
     * Wraps the text in a full HTML page with viewport and table styles; the text is inserted
     * as-is after blank formatting, so any markup in it is rendered.
     */
    public static String buildHtmlPage(String substance) {
        String htmlCode = "<html>\n" +
                "<head>\n" +
                "    <meta charset=\"utf-8\" />\n" +
                "    <meta name=\"viewport\" content=\"width=device-width,initial-scale=1.0,maximum-scale=1.0,user-scalable=0\" />\n" +
                "    <style type=\"text/css\">\n" +
                "        html { -ms-text-size-adjust: 100%; -webkit-text-size-adjust: 100%; line-height: 1.428571429; font-size: 0.9em; }\n" +
                "        body { -webkit-touch-callout: none; font-family: \"Helvetica Neue\",Helvetica,\"Hiragino Sans GB\",\"Microsoft YaHei\",Arial,sans-serif; background-color: #F7F7F7; line-height: inherit; padding:8px; }\n" +
                "        .container { width: 100%; }\n" +
                "        table { border: 1px solid #dddddd; width: 100%; position: relative; }\n" +
                "        table { background-color: white; border-collapse: collapse;}\n" +
                "        table > tbody > tr > td { border: 1px solid #dddddd; padding: 8px; line-height: 1.428571429; font-size: 0.9em;  }\n" +
                "        .table-container { width: 100%; overflow-y: auto; _overflow: auto; margin: 0 0 1em; }\n" +
                "        .table-container::-webkit-scrollbar { -webkit-appearance: none; width: 14px; height: 14px; }\n" +
                "        .table-container::-webkit-scrollbar-thumb { border-radius: 8px; border: 3px solid #fff; background-color: rgba(0, 0, 0, .3); }\n" +
                "        .table-container table > tbody > tr > td {white-space: nowrap; }\n" +
                "    </style>\n" +
                "</head>\n" +
                "\n" +
                "<body>\n" +
                "    <div class=\"container\">";

        substance = formatBlankText(substance);
        htmlCode += substance;
        htmlCode += "</div></body></html>";

        return htmlCode;
    }

    public static String formatBlankText(String substance) {
        // Newlines are turned into line breaks before blanks are replaced, so no break can appear
        // inside a blank span.
        substance = substance.replaceAll("\n", "<br>");
        String regex = BLANK_REGEX;
        // Each blank becomes an underlined span holding its captured digits, so a blank marker
        // around 3 shows an underlined 3, and an empty one shows a blank underline.
        return substance.replaceAll(regex, "<span style=\"border-bottom:1px solid #333;padding: 0 10px 0 10px;min-width: 50px;\">$1</span>");
    }

    /**
     * Looks only at the first option. It returns the trimmed body of that option's first detail
     * when the option is marked as the answer, and null in every other case.
     */
    public static String getAnswerBody(Questions question) {
        List<OptionInfo> optionInfoList = question.getOptions();

        if (optionInfoList == null || optionInfoList.isEmpty()) {
            return null;
        }

        OptionInfo option = optionInfoList.get(0);

        // 1表示为正确答案
        if (option.getIsAnswer() == 1) {
            List<OptionDetail> details = option.getValue();
            if (details == null || details.isEmpty()) {
                return null;
            } else {
                String body = details.get(0).getBody();

                if (body != null) {
                    body = body.trim();
                }

                return body;
            }
        }

        return null;
    }

    /**
     * 构建存储userId的key
     */
    public static String buildUuidKey(DownLoadInfo downLoadInfo, Module module, int resourceIndex, String pageIndex) {
        // The page index and suffix tag are passed with no root question index, unlike the
        // builders below.
        return FilePaths.buildResourceName(
                downLoadInfo,
                module,
                resourceIndex,
                pageIndex,
                "SHARE_KEY_DO_WORK_UUID"
        ) + "_" + EApplication.getInstance().getUserInfo().getUserId();
    }

    /**
     * 构建存储时间的key
     */
    public static String buildTimeKey(DownLoadInfo downLoadInfo, Module module, int resourceIndex, String pageIndex, String rootQuestionIndex) {
        return FilePaths.buildResourceName(
                downLoadInfo,
                module,
                resourceIndex,
                pageIndex,
                rootQuestionIndex,
                "SHARE_KEY_TIME"
        ) + "_" + EApplication.getInstance().getUserInfo().getUserId();
    }

    /**
     * 构建当前大题包含题目数的key
     */
    public static String buildQuestionCountKey(DownLoadInfo downLoadInfo, Module module, int resourceIndex, String pageIndex, String rootQuestionIndex) {
        return FilePaths.buildResourceName(
                downLoadInfo,
                module,
                resourceIndex,
                pageIndex,
                rootQuestionIndex,
                "SHARE_KEY_QUESTION_COUNT"
        ) + "_" + EApplication.getInstance().getUserInfo().getUserId();
    }

    /**
     * 构建当前是第几道题的key
     */
    public static String buildQuestionNoKey(DownLoadInfo downLoadInfo, Module module, int resourceIndex, String pageIndex, String rootQuestionIndex) {
        return FilePaths.buildResourceName(
                downLoadInfo,
                module,
                resourceIndex,
                pageIndex,
                rootQuestionIndex,
                "SHARE_KEY_QUESTION_NO"
        ) + "_" + EApplication.getInstance().getUserInfo().getUserId();
    }

    /**
     * 构建从成绩单去做题的key
     */
    public static String buildRedoPageKey(DownLoadInfo downLoadInfo, Module module, int resourceIndex, String pageIndex, String rootQuestionIndex) {
        return FilePaths.buildResourceName(
                downLoadInfo,
                module,
                resourceIndex,
                pageIndex,
                rootQuestionIndex,
                "SHARE_KEY_BEEN_TO_REDO_PAGE"
        ) + "_" + EApplication.getInstance().getUserInfo().getUserId();
    }

    /**
     * 构建从成绩单去看结果的key
     */
    public static String buildResultPageKey(DownLoadInfo downLoadInfo, Module module, int resourceIndex, String pageIndex, String rootQuestionIndex) {
        return FilePaths.buildResourceName(
                downLoadInfo,
                module,
                resourceIndex,
                pageIndex,
                rootQuestionIndex,
                "SHARE_KEY_BEEN_TO_RESULT_PAGE"
        ) + "_" + EApplication.getInstance().getUserInfo().getUserId();
    }

    /**
     * 构建用户答案的key
     */
    public static String buildAnswerRecordKey(DownLoadInfo downLoadInfo, Module module, int resourceIndex, String pageIndex, String rootQuestionIndex) {
        return FilePaths.buildResourceName(
                downLoadInfo,
                module,
                resourceIndex,
                pageIndex,
                rootQuestionIndex,
                "NEW_LISTENSPEAK_ANSWER_RECORD"
        ) + "_" + EApplication.getInstance().getUserInfo().getUserId();
    }

    /**
     * 构建当前导航模块有没有过做题记录的key
     */
    public static String buildDoRecordKey(DownLoadInfo downLoadInfo, Module module, int resourceIndex, String recordKey) {
        // Uses "0" as the page index and puts recordKey in the root-question slot.
        return FilePaths.buildResourceName(
                downLoadInfo,
                module,
                resourceIndex,
                "0",
                recordKey,
                "SHARE_KEY_IS_DO_RECORD"
        ) + "_" + EApplication.getInstance().getUserInfo().getUserId();
    }

    /**
     * 是否是听说类的做题类型（1,3,5,6,7）
     */
    public static boolean isListeningType(int qustionType) {
        // True only for types 1, 3, 5, 6 and 7.
        return qustionType == 1 || qustionType == 3 || qustionType == 5 || qustionType == 6 || qustionType == 7;
    }


    /**
     * 获取到所有的图片url链接地址
     */
    public static List<String> getImageUrls(OptionDetail optionDetail) {
        // The attachment list must not be null. Null entries and empty URLs are skipped, and only
        // attachments with file type 3 are collected, in list order.
        List<Attachments> attachmentsList = optionDetail.getAttachments();
        List<String> urlList = new ArrayList<String>();
        Attachments attachment;

        for (int i = 0; i < attachmentsList.size(); ++i) {
            attachment = attachmentsList.get(i);

            if (null == attachment) {
                continue;
            }

            String url = attachment.getUrl();

            if (TextUtils.isEmpty(url)) {
                continue;
            }

            switch (attachment.getFileType()) {
                case 3:
                    urlList.add(url);
                    break;
            }
        }

        return urlList;
    }

    /**
     * 以每道小题为单位，遍历每道大题（含子题目）
     * 构造题号，
     * 返回题号集合List
     */
    public static List<String> buildQuestionNumbers(List<ResourceDetail> resourceDetails) {
        List<String> ret = new ArrayList<>();

        // Sections and questions are numbered from 1, and each parent gets a number before its
        // children. For example, section 2 whose first question has two children gives 2.1, 2.1.1
        // and 2.1.2. A null question still takes a number.
        for (int i = 0; resourceDetails != null && i < resourceDetails.size(); ++i) {
            ResourceDetail resourceDetail = resourceDetails.get(i);
            List<Questions> questions = resourceDetail.getQuestions();
            int rectionNumber = i + 1;

            for (int k = 0; questions != null && k < questions.size(); ++k) {
                int questionNumber = k + 1;
                // 题号  1.1
                ret.add(rectionNumber + "." + questionNumber);
                Questions question = questions.get(k);

                if (question != null) {
                    List<Questions> childQuestions = question.getChildren();
                    for (int m = 0; childQuestions != null && m < childQuestions.size(); ++m) {
                        // 题号  1.1.1
                        ret.add(rectionNumber + "." + questionNumber + "." + (m + 1));
                    }
                }
            }
        }

        return ret;
    }

    /**
     * 获取到所有的问题集合
     */
    public static List<Questions> flattenQuestions(List<ResourceDetail> resourceDetails) {
        // Returns the children in place of any parent that has them and skips null questions. The
        // result is therefore not aligned with buildQuestionNumbers: one question with two
        // children gives three numbers but two questions here.
        List<Questions> ret = new ArrayList<>();

        for (int i = 0; resourceDetails != null && i < resourceDetails.size(); ++i) {
            ResourceDetail resourceDetail = resourceDetails.get(i);
            List<Questions> questions = resourceDetail.getQuestions();

            for (int k = 0; questions != null && k < questions.size(); ++k) {
                Questions question = questions.get(k);

                if (question != null) {
                    List<Questions> childQuestions = question.getChildren();

                    // 有子题放子题
                    if (childQuestions != null && childQuestions.size() > 0) {
                        for (int m = 0; childQuestions != null && m < childQuestions.size(); ++m) {
                            Questions childQuestion = childQuestions.get(m);

                            ret.add(childQuestion);
                        }
                    } else {
                        // 无子题放自己
                        ret.add(question);
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Reads the rule from the resource at resourceIndex; type 5 questions use the root look time
     * and all others the normal look time.
     */
    public static int getLookTime(List<ResourceDetail> orignalResourceDetails, Questions question, int resourceIndex) {
        QuestionRule rule = orignalResourceDetails.get(resourceIndex).getTemplateSettings().getListeningAndSpeakingRule();

        int lookTime = question.getType() == 5 ?
                rule.getRootLookTime() : rule.getLookTime();

        return lookTime;
    }

    public interface ResultCallback {
        void onResult(List<Boolean> rifhtList);
    }

    /**
     * Phases of a run in order, from the start prompt through the stems, look and ready times, to
     * answering, audio handling and the end.
     */
    public enum State {
        START,                   // 开始
        BIG_QUESTION_STEM,       // 大题题干播放中
        LOOK_SMALL_QUESTION,     // 小题看题(有听音)
        SMALL_QUESTION_STEM,     // 小题题干播放中(有听音)
        READY_SMALL_QUESTION,    // 小题准备时间
        LOOK_CHILD_QUESTION,	 // 子题看题(有听音) 
        CHILD_QUESTION_STEM,	 // 子题播放中(有听音) 
        READY_CHILD_QUESTION, 	 // 子题准备时间 
        ANSWER,                  // 作答
        END_AUDIO, 		         // 结束作答，开始处理音频
        END                      // 全题目结束，跳结果
    }


    /**
     * Raw resource ids of the spoken prompts played at the start and end of the exam, the answer
     * and the audio stages.
     */
    public static class PromptStrings {
        public static final int START_EXAM_TEXT    = R.raw.start_exam;
        public static final int START_ANSWER_TEXT = R.raw.start_answer;
        public static final int START_AUDIO_TEXT  = R.raw.start_audio;
        public static final int END_AUDIO_TEXT    = R.raw.end_audio;
        public static final int END_EXAM_TEXT     = R.raw.end_exam;
        public static final int END_ANSWER_TEXT   = R.raw.end_answer;
    }
}
