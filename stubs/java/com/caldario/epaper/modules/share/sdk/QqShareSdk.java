// Stand-in for the QQ / Qzone share SDK (not available): records the shared message and answers
// through the activity-result codes the app forwards (10103 QQ, 10104 Qzone).
package com.caldario.epaper.modules.share.sdk;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class QqShareSdk {

    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_QZONE_SHARE = 10104;

    /** A message handed to QQ (qzone: to the QQ space). */
    public static class Sent {
        public final boolean qzone;
        public final String title;
        public final String summary;
        public final String url;
        public final String image;

        Sent(boolean qzone, String title, String summary, String url, String image) {
            this.qzone = qzone;
            this.title = title;
            this.summary = summary;
            this.url = url;
            this.image = image;
        }
    }

    private static final List<Sent> SENT = new ArrayList<Sent>();

    /** Shares to QQ (qzone false) or the QQ space; false when it cannot (no app id or url). */
    public static synchronized boolean share(Activity activity, String appId, boolean qzone, String title,
            String summary, String url, String image) {
        if (appId == null || appId.length() == 0 || url == null || url.length() == 0) {
            return false;
        }
        SENT.add(new Sent(qzone, title, summary, url, image));
        return true;
    }

    public static synchronized List<Sent> sent() {
        return new ArrayList<Sent>(SENT);
    }
}
