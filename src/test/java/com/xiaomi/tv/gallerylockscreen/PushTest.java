/*
 * Runs the push path against the content server. Liking the system default tag and tag-nature
 * subscribes the push client to tag-nature alone. A publish to an unsubscribed topic is refused. A
 * publish to tag-nature stores both wallpapers, downloads their images and records the count from
 * the first one's globalStrategy.
 */
package com.xiaomi.tv.gallerylockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.PushService;

import contentserver.ContentServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.Arrays;
import java.util.Collections;

/** Job 7: push registration and pushed wallpapers. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PushTest {

    @Test
    public void pushedWallpapersAreStoredAndDownloaded() throws Exception {
        ContentServer.ensureStarted();
        Application app = AppHost.startApp(true);
        LockScreenAppDelegate.EnableNetwork(true, false);
        PushLockscreenUtils.saveUserLikeTagListOnlyId(Arrays.asList("tag_id_system_default", "tag-nature"));
        PushLockscreenManager.getInstance().enableLockscreenMagazine();
        AppHost.startApp(true);
        // The system default tag does not become a topic; the only topic is tag-nature.
        assertTrue(AppHost.waitFor(() -> MiPushClient.getAllTopic(app).equals(Collections.singleton("tag-nature")), 5000));

        JSONArray message = new JSONArray()
                .put(AppHost.wallpaper("push-1", "green.png", "tag-nature").put("globalStrategy", new JSONObject().put("count", 2)))
                .put(AppHost.wallpaper("push-2", "blue.png", "tag-nature"));
        // publish returns false for tag-ocean, which the app has not subscribed to, and true for
        // tag-nature.
        assertFalse(PushService.publish(app, "tag-ocean", message.toString()));
        assertTrue(PushService.publish(app, "tag-nature", message.toString()));
        assertTrue(AppHost.waitFor(() -> PushLockscreenItem.exist("push-1") && PushLockscreenItem.exist("push-2"), 5000));
        assertEquals(2, PushLockscreenUtils.loadWallpaperListRecords().size());
        // push-1's globalStrategy count of 2 is stored as global_strategy_play_screenoff_cnt in
        // the play records.
        assertEquals(2, AppHost.playRecords().getInt("global_strategy_play_screenoff_cnt", 0));
    }
}
