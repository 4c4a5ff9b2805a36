package com.caldario.epaper.modules.evaluate.bean;

import java.io.Serializable;

/**
 * A sentence of a text as the resource JSON holds it. Two details are equal when their versionId
 * is.
 */
public class SentencesDetail implements Serializable {

    private static final long serialVersionUID = 1L;

    private String versionId;
    /**
     * The sentence text.
     */
    private String name;
    /**
     * The model audio, relative to the storage root (FilePaths.toFileUrl).
     */
    private String audioUrl;

    public String getVersionId() {
        return versionId;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SentencesDetail)) {
            return false;
        }
        String other = ((SentencesDetail) o).versionId;
        return versionId == null ? other == null : versionId.equals(other);
    }

    @Override
    public int hashCode() {
        return versionId == null ? 0 : versionId.hashCode();
    }
}
