/*
 * Stand-in for the push server: publishes a pass-through message to a topic, which reaches the
 * app's receiver when the app is registered and subscribed to that topic.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

public class PushService {

    /** Returns whether the message was delivered. */
    public static boolean publish(Context context, String topic, String content) {
        if (!MiPushClient.isRegistered(context) || !MiPushClient.getAllTopic(context).contains(topic)) {
            return false;
        }
        MiPushClient.deliver(context, new Intent(MiPushClient.ACTION_RECEIVE_MESSAGE)
                .putExtra(MiPushClient.EXTRA_CONTENT, content));
        return true;
    }
}
