package com.caldario.epaper.modules.evaluate.bean;

import com.caldario.libs.oralevaluate.bean.Word;

/**
 * A word of a word list (read from the resource JSON: wId, words, wordFile), also used for the
 * words of a sentence, where only the Word part is filled. Two details are equal when their wId is.
 */
public class WordDetail extends Word {

    private static final long serialVersionUID = 1L;

    private String wId;
    /**
     * The text to read.
     */
    private String words;
    /**
     * The model audio, relative to the storage root (FilePaths.toFileUrl).
     */
    private String wordFile;

    public String getwId() {
        return wId;
    }

    public void setwId(String wId) {
        this.wId = wId;
    }

    public String getWords() {
        return words;
    }

    public void setWords(String words) {
        this.words = words;
    }

    public String getWordFile() {
        return wordFile;
    }

    public void setWordFile(String wordFile) {
        this.wordFile = wordFile;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof WordDetail)) {
            return false;
        }
        String other = ((WordDetail) o).wId;
        return wId == null ? other == null : wId.equals(other);
    }

    @Override
    public int hashCode() {
        return wId == null ? 0 : wId.hashCode();
    }
}
