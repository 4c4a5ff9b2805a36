package com.caldario.epaper.modules.evaluate.controller;

import com.caldario.epaper.R;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Text and score helpers for the follow-read screens. Sentence texts may mark a part with braces
 * ("{I} am a student") and a blank with underscores ("I ___ a student").
 */
public class EvaluateTextUtils {

    public static final int SOUND_POOR = 0;
    public static final int SOUND_FAIR = 1;
    public static final int SOUND_PASS = 2;
    public static final int SOUND_GOOD = 3;
    public static final int SOUND_EXCELLENT = 4;

    public static final int LEVEL_VERY_POOR = SOUND_POOR;
    public static final int LEVEL_POOR = SOUND_FAIR;
    public static final int LEVEL_FAIR = SOUND_PASS;
    public static final int LEVEL_GOOD = SOUND_GOOD;
    public static final int LEVEL_EXCELLENT = SOUND_EXCELLENT;

    private static final int[] SOUNDS = {
            R.raw.score_sound_poor,
            R.raw.score_sound_fair,
            R.raw.score_sound_pass,
            R.raw.score_sound_good,
            R.raw.score_sound_excellent
    };

    private static final Pattern WORD = Pattern.compile("[a-z0-9]+(?:'[a-z]+)*");

    /**
     * The raw sound for a SOUND_* level.
     */
    public static int mapValue(int level) {
        return SOUNDS[Math.max(0, Math.min(SOUNDS.length - 1, level))];
    }

    /**
     * The raw sound for a LEVEL_* level.
     */
    public static int getFeedbackSound(int level) {
        return mapValue(level);
    }

    /**
     * An engine score as a whole 0-100 score: rounded and kept inside 0-100.
     */
    public static float mapValue(float score) {
        return Math.max(0, Math.min(100, Math.round(score)));
    }

    public static float adjustScore(float score) {
        return mapValue(score);
    }

    /**
     * Positions of the first "{" and of the "}" after it, or null.
     */
    public static int[] findBraceIndex(String text) {
        if (text == null) {
            return null;
        }
        int start = text.indexOf('{');
        int end = start < 0 ? -1 : text.indexOf('}', start);
        return end < 0 ? null : new int[]{start, end};
    }

    /**
     * Positions of the first and last "_" of the first run of underscores, or null.
     */
    public static int[] findUnderlineIndex(String text) {
        if (text == null) {
            return null;
        }
        int start = text.indexOf('_');
        if (start < 0) {
            return null;
        }
        int end = start;
        while (end + 1 < text.length() && text.charAt(end + 1) == '_') {
            end++;
        }
        return new int[]{start, end};
    }

    /**
     * The words of a text in lower case without punctuation, one space apart ("Hello, Tom!" gives
     * "hello tom"). The engine's sample has the same form.
     */
    public static String normalize(String text) {
        StringBuilder sb = new StringBuilder();
        if (text != null) {
            Matcher m = WORD.matcher(text.toLowerCase(Locale.US));
            while (m.find()) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(m.group());
            }
        }
        return sb.toString();
    }

    /**
     * The text without brace and blank marks.
     */
    public static String cleanSentence(String text) {
        if (text == null) {
            return "";
        }
        return collapse(text.replace("{", "").replace("}", "").replaceAll("_+", " "));
    }

    /**
     * A single word as the engine names it: "Hello," gives "hello".
     */
    public static String cleanWord(String word) {
        return normalize(cleanSentence(word)).replace(" ", "");
    }

    /**
     * The text on one line with single spaces.
     */
    public static String prepareText(String text) {
        return collapse(text == null ? "" : text.replace('\u3000', ' '));
    }

    /**
     * Drops the spaces around an ellipsis so that splitting on spaces and ellipses gives no empty
     * words ("Well … I" gives "Well…I").
     */
    public static String formatWords(String text) {
        return text.replaceAll(" *… *", "…");
    }

    /**
     * The text that the engine scores: the sentence without marks.
     */
    public static String toEvaluateText(String text) {
        return cleanSentence(text);
    }

    private static String collapse(String text) {
        return text.replaceAll("\\s+", " ").trim();
    }
}
