package com.caldario.epaper.modules.onlineanswer;

import java.io.Serializable;

/**
 * The server's answer to a submitted online paper: the score of the objective questions, whether
 * questions still wait for a teacher's marking, and the id of the stored attempt.
 */
public class OnlineAnswerSubMitResultBean implements Serializable {
    public boolean hasNoCorrect;
    public float score;
    public String doWorkId;
}
