package com.caldario.epaper.modules.onlineanswer;

import java.io.Serializable;

/**
 * A photo taken for an online-answer question: its local file, its address once uploaded, and the
 * page callback waiting for it.
 */
public class OnlineAnswerPhotoBean implements Serializable {
    public String photoPath;
    public String photoUrl;
    public String callbackId;
}
