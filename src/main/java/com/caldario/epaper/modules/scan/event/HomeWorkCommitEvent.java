package com.caldario.epaper.modules.scan.event;

/**
 * Posted by the answer-card upload page: submit the scanned card as homework; showResult asks for
 * the "submitted" dialog afterwards.
 */
public class HomeWorkCommitEvent {
    private final boolean showResult;

    public HomeWorkCommitEvent(boolean showResult) {
        this.showResult = showResult;
    }

    public boolean isShowResult() {
        return showResult;
    }
}
