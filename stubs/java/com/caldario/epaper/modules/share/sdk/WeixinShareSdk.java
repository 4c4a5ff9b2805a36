// Stand-in for the WeChat share SDK (not available): "sends" a web-page message by recording it,
// and answers the result the app would get back when the user returns from WeChat.
package com.caldario.epaper.modules.share.sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class WeixinShareSdk {

    /** A message handed to WeChat: scene 1 session, 2 timeline. */
    public static class Sent {
        public final int scene;
        public final String title;
        public final String description;
        public final String url;

        Sent(int scene, String title, String description, String url) {
            this.scene = scene;
            this.title = title;
            this.description = description;
            this.url = url;
        }
    }

    /** Result codes as the app reads them. */
    public static final int RESULT_OK = 0;
    public static final int RESULT_CANCEL = -2;
    public static final int RESULT_FAILED = -1;

    private static final List<Sent> SENT = new ArrayList<Sent>();

    /** Sends the message; false when it cannot be sent (no url). */
    public static synchronized boolean send(Context context, int scene, String title, String description, String url) {
        if (url == null || url.length() == 0) {
            return false;
        }
        SENT.add(new Sent(scene, title, description, url));
        return true;
    }

    /** The result of the last send when the user comes back: sent. */
    public static int lastResult() {
        return RESULT_OK;
    }

    public static synchronized List<Sent> sent() {
        return new ArrayList<Sent>(SENT);
    }
}
