/*
 * Stand-in for the push client SDK (not served by any registry): keeps the registration and the
 * subscribed topics in the app's own preferences, and delivers the registration result and the
 * messages that PushService publishes to a subscribed topic as broadcasts to the app's receiver,
 * guarded by the app's MIPUSH_RECEIVE permission.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class MiPushClient {

    public static final String ACTION_REGISTER_RESULT = "com.xiaomi.mipush.REGISTER_RESULT";
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String EXTRA_RESULT_CODE = "resultCode";
    public static final String EXTRA_CONTENT = "content";

    private static final String KEY_APP_ID = "app_id";
    private static final String KEY_TOPICS = "topics";

    public static void registerPush(Context context, String appId, String appKey) {
        boolean valid = appId != null && !appId.isEmpty() && appKey != null && !appKey.isEmpty();
        if (valid) {
            state(context).edit().putString(KEY_APP_ID, appId).commit();
        }
        deliver(context, new Intent(ACTION_REGISTER_RESULT).putExtra(EXTRA_RESULT_CODE, valid ? 0 : 1));
    }

    public static void subscribe(Context context, String topic, String category) {
        Set<String> topics = getAllTopic(context);
        topics.add(topic);
        state(context).edit().putStringSet(KEY_TOPICS, topics).commit();
    }

    public static void unsubscribe(Context context, String topic, String category) {
        Set<String> topics = getAllTopic(context);
        topics.remove(topic);
        state(context).edit().putStringSet(KEY_TOPICS, topics).commit();
    }

    public static Set<String> getAllTopic(Context context) {
        return new HashSet<String>(state(context).getStringSet(KEY_TOPICS, new HashSet<String>()));
    }

    static boolean isRegistered(Context context) {
        return state(context).contains(KEY_APP_ID);
    }

    static void deliver(Context context, Intent intent) {
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent, context.getPackageName() + ".permission.MIPUSH_RECEIVE");
    }

    private static SharedPreferences state(Context context) {
        return context.getApplicationContext().getSharedPreferences("mipush_client", Context.MODE_PRIVATE);
    }
}
