package com.caldario.epaper.modules.cordva;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.NativeToJsMessageQueue;

import java.lang.reflect.Field;

/**
 * Plays the web page's side of Cordova: calls the app's plugin the way cordova.exec does, and reads
 * what the app sends back to the page (the encoded native-to-JS messages).
 */
public final class Page {
    private static int next;

    private Page() {
    }

    /** cordova.exec(ok, fail, "ActivityPlugin", action, args): returns the callback id used. */
    public static String call(CordovaWebView webView, String action, String... args) {
        String id = "ActivityPlugin" + (++next);
        StringBuilder raw = new StringBuilder("[");
        for (int i = 0; i < args.length; i++) {
            raw.append(i == 0 ? "" : ",").append(org.json.JSONObject.quote(args[i]));
        }
        queue(webView);
        webView.getPluginManager().exec("ActivityPlugin", action, id, raw.append("]").toString());
        return id;
    }

    /** The app's queue of messages to the page, switched on as a loaded page does (else they are dropped). */
    private static NativeToJsMessageQueue queue(CordovaWebView webView) {
        try {
            Field f = webView.getClass().getDeclaredField("nativeToJsMessageQueue");
            f.setAccessible(true);
            NativeToJsMessageQueue queue = (NativeToJsMessageQueue) f.get(webView);
            queue.setBridgeMode(0);
            return queue;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Everything the app has sent to the page since the last read ("" when nothing). */
    public static String received(CordovaWebView webView) {
        NativeToJsMessageQueue queue = queue(webView);
        StringBuilder all = new StringBuilder();
        for (String s = queue.popAndEncode(false); s != null; s = queue.popAndEncode(false)) {
            all.append(s);
        }
        return all.toString();
    }
}
