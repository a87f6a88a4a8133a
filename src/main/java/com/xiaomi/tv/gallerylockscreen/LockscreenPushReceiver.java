/*
 * Receives what the push client delivers: a pass-through message's content (a JSON array of
 * wallpapers) goes to receivePushMessage, and a successful registration re-subscribes the stored
 * tags as topics.
 */
package com.xiaomi.tv.gallerylockscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.xiaomi.mipush.sdk.MiPushClient;

public class LockscreenPushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (MiPushClient.ACTION_RECEIVE_MESSAGE.equals(intent.getAction())) {
            PushLockscreenManager.getInstance().receivePushMessage(intent.getStringExtra(MiPushClient.EXTRA_CONTENT));
        } else if (MiPushClient.ACTION_REGISTER_RESULT.equals(intent.getAction())
                && intent.getIntExtra(MiPushClient.EXTRA_RESULT_CODE, -1) == 0) {
            PushLockscreenManager.getInstance().subscribeTopic();
        }
    }
}
