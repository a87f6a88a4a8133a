/*
 * Checks what the app does when its process starts. Each test stores some state, restarts the app
 * through AppHost.startApp and then waits for the push topics, the stored tags or the provider
 * authority to reach the expected values. The order matters: startApp resets the statics and runs
 * onCreate again, so anything the start work should see has to be stored before the restart.
 * ContentServer.ensureStarted runs before the first start in every test.
 */
package com.xiaomi.tv.gallerylockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.xiaomi.mipush.sdk.MiPushClient;

import contentserver.ContentServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.Arrays;
import java.util.Collections;

/** Jobs 1 and 2: the app's start and its launch check. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppStartTest {

    private Application mApp;

    @Before
    public void start() throws Exception {
        ContentServer.ensureStarted();
        // The shadow connectivity manager reports a connected Wi-Fi network for this start.
        mApp = AppHost.startApp(true);
    }

    @Test
    public void startWithConsentRegistersPushAndResubscribesTheStoredTags() throws Exception {
        assertSame(mApp, LockScreenAppDelegate.getInstance());
        PushLockscreenUtils.saveUserLikeTagListOnlyId(Arrays.asList("tag_id_system_default", "tag-nature"));
        PushLockscreenManager.getInstance().enableLockscreenMagazine();
        // Network consent has not been given yet, so this restart is expected to subscribe no
        // topic even after 300 ms of settling.
        AppHost.startApp(true);
        AppHost.settle(300);
        assertTrue("no consent, no push", MiPushClient.getAllTopic(mApp).isEmpty());

        // Stores the consent, so the next start is expected to register push and resubscribe the
        // stored tags. Only "tag-nature" should end up as a topic, not tag_id_system_default.
        LockScreenAppDelegate.EnableNetwork(true, false);
        AppHost.startApp(true);
        assertTrue(AppHost.waitFor(() -> MiPushClient.getAllTopic(mApp).equals(Collections.singleton("tag-nature")), 5000));
    }

    @Test
    public void launchCheckMigratesFromTheOlderProvider() throws Exception {
        // When start finds the older authority, it is expected to turn network consent on and move
        // the authority to AUTHORITY. It should also reset the liked tags to TAG_ID_ALL_ONLINE
        // alone and subscribe that tag.
        AppHost.setAuthority(mApp, AppHost.OLD_AUTHORITY);
        AppHost.startApp(true);
        assertTrue(LockScreenAppDelegate.IsEnableNetwork());
        assertTrue(mApp.getSharedPreferences("network_enable", 0).getBoolean("enable", false));
        assertTrue(AppHost.waitFor(() -> AppHost.AUTHORITY.equals(AppHost.authority(mApp)), 5000));
        assertEquals(Collections.singletonList(PushTagItem.TAG_ID_ALL_ONLINE), PushLockscreenUtils.loadUserLikeTagListOnlyId());
        assertTrue(AppHost.waitFor(() -> MiPushClient.getAllTopic(mApp).contains(PushTagItem.TAG_ID_ALL_ONLINE), 5000));
    }

    @Test
    public void launchCheckUnsubscribesTheStoredTagsWhileTheMagazineIsOff() throws Exception {
        // Consent is given but the magazine is never enabled in this test, so start is expected to
        // clear both stored tags and unsubscribe their topics.
        LockScreenAppDelegate.EnableNetwork(true, false);
        PushLockscreenUtils.saveUserLikeTagListOnlyId(Arrays.asList("tag-nature", "tag-ocean"));
        MiPushClient.subscribe(mApp, "tag-nature", "1");
        MiPushClient.subscribe(mApp, "tag-ocean", "1");
        AppHost.startApp(true);
        assertTrue(AppHost.waitFor(() -> PushLockscreenUtils.loadUserLikeTagListOnlyId().isEmpty()
                && MiPushClient.getAllTopic(mApp).isEmpty(), 5000));
    }
}
