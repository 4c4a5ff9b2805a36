package com.caldario.epaper.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

/**
 * What the JPush service delivers to the app (the manifest declares it for JPush's actions): a custom
 * message or a notification is handed on as the broadcast that the homework tab (MyWorkFragment)
 * listens for, so it reloads the works and the message count.
 */
public class JPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            context.sendBroadcast(new Intent("BROADCAST_JPUSH_GET_CUSTOM_MSG"));
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            context.sendBroadcast(new Intent("BROADCAST_JPUSH_GET_NOTICE_MSG"));
        }
    }
}
