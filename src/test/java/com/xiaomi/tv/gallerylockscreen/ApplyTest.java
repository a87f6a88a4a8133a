/*
 * Covers choosing tags in LockscreenMagazineActivity and applying them. launch builds the activity
 * and waits for the tag adapter to reach a row count. tap selects a row as a user would, and apply
 * clicks the button and checks the text of the toast that follows. subscribers reads the counts on
 * the server's first tag page, so a test can see what an apply changed there. One test ticks tags,
 * changes them and then unticks them all; the other seeds a stale cached page so that apply is
 * refused, then retries it with no network.
 */
package com.xiaomi.tv.gallerylockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import com.xiaomi.mipush.sdk.MiPushClient;

import contentserver.ContentServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

/** Job 5: choosing tags and applying them. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ApplyTest {

    private Application mApp;
    private LockscreenMagazineActivity mActivity;
    private View mApply;

    @Before
    public void start() throws Exception {
        ContentServer.ensureStarted();
        mApp = AppHost.startApp(true);
        LockScreenAppDelegate.EnableNetwork(true, false);
    }

    /**
     * The count comes from the adapter inside HeaderViewListAdapter, so list headers are not
     * counted; the assertion fails if the count is not reached within 5 seconds.
     */
    private void launch(int rows) throws Exception {
        mActivity = Robolectric.buildActivity(LockscreenMagazineActivity.class).setup().get();
        mApply = mActivity.findViewById(R.id.apply);
        assertTrue(AppHost.waitFor(() -> AppHost.adapter(mActivity).getCount() == rows, 5000));
    }

    private void apply(int expectedToast) throws Exception {
        assertTrue(mApply.isEnabled());
        // The toast count is taken before the click, so only a toast shown by this apply ends the
        // wait, and the latest toast is then that one.
        int toasts = ShadowToast.shownToastCount();
        mApply.performClick();
        assertTrue(AppHost.waitFor(() -> ShadowToast.shownToastCount() > toasts, 5000));
        assertEquals(mActivity.getString(expectedToast), ShadowToast.getTextOfLatestToast());
    }

    private int subscribers(String tagId) throws Exception {
        // Fetches page 0 again on each call and reads its payload, so the counts reflect the
        // latest applies. A tag that is absent throws AssertionError with its id.
        JSONArray tags = GalleryLockScreenJsonDataParser.parseBaseJsonData(GalleryNetworkHelper.getUrlString(
                GalleryRequestUrl.getPushLockscreenTagsListUrl(0))).second.getJSONArray("tags");
        for (int i = 0; i < tags.length(); i++) {
            if (tags.getJSONObject(i).getString("tagId").equals(tagId)) {
                return tags.getJSONObject(i).getInt("subscribers");
            }
        }
        throw new AssertionError(tagId);
    }

    @Test
    public void applySubscribesTheTickedTagsAndFollowsLaterChanges() throws Exception {
        launch(21);
        // Apply starts disabled while nothing is ticked, and after a successful apply it is
        // expected to be disabled again.
        assertFalse(mApply.isEnabled());
        AppHost.tap(mActivity, 3); // tag-nature
        AppHost.tap(mActivity, 4); // tag-cities
        apply(R.string.theme_apply_success);
        HashSet<String> liked = new HashSet<>(Arrays.asList("tag-nature", "tag-cities"));
        assertEquals(liked, new HashSet<>(PushLockscreenUtils.loadUserLikeTagListOnlyId()));
        assertEquals(liked, MiPushClient.getAllTopic(mApp));
        assertEquals(AppHost.AUTHORITY, AppHost.authority(mApp));
        // After the apply, the wallpapers wp-01 to wp-03 are expected to download into the cache.
        assertTrue(AppHost.waitFor(() -> PushLockscreenItem.exist("wp-01") && PushLockscreenItem.exist("wp-02")
                && PushLockscreenItem.exist("wp-03"), 5000));
        assertFalse(mApply.isEnabled());

        // The counts are read before the change so the next apply can be checked as exact steps:
        // ticking tag-space adds one subscriber and unticking tag-cities removes one.
        int space = subscribers("tag-space"), cities = subscribers("tag-cities");
        AppHost.tap(mActivity, 6); // tag-space
        AppHost.tap(mActivity, 4);
        apply(R.string.theme_apply_success);
        assertEquals(space + 1, subscribers("tag-space"));
        assertEquals(cities - 1, subscribers("tag-cities"));

        // Unticking the last two tags leaves nothing liked. That apply still reports success,
        // clears the stored authority and leaves no topics.
        AppHost.tap(mActivity, 3);
        AppHost.tap(mActivity, 6);
        apply(R.string.theme_apply_success);
        assertNull(AppHost.authority(mApp));
        assertTrue(MiPushClient.getAllTopic(mApp).isEmpty());
    }

    @Test
    public void refusedApplyTellsFailureOrNoNetworkAndStaysEnabled() throws Exception {
        // The day's cached first page still lists a tag that the server has since withdrawn.
        GalleryRequestUrl url = GalleryRequestUrl.getPushLockscreenTagsListUrl(0);
        // The file name comes from "list" plus the request's parameter string, so launch shows
        // this seeded page and its withdrawn tag as row 1.
        File page = new File(mApp.getFilesDir(), PushLockscreenUtils.getStandardFileName("list" + url.getParamUrl()));
        JSONObject withdrawn = new JSONObject().put("tagId", "tag-withdrawn").put("name", "Withdrawn").put("subscribers", 3);
        Files.write(page.toPath(), new JSONObject().put("apiCode", 0).put("apiData", new JSONObject()
                .put("tags", new JSONArray().put(withdrawn)).put("isEnding", true)).toString().getBytes());
        PushLockscreenManager.getInstance().enableLockscreenMagazine();
        launch(2);
        assertEquals("Withdrawn", AppHost.adapter(mActivity).getItem(1).mTitle);

        AppHost.tap(mActivity, 1);
        // The server refuses the withdrawn tag, so the apply shows theme_apply_failured, leaves
        // the button enabled and stores no liked tags.
        apply(R.string.theme_apply_failured);
        assertTrue(mApply.isEnabled());
        assertTrue(PushLockscreenUtils.loadUserLikeTagListOnlyId().isEmpty());

        // With no active network, the same apply is expected to show the no-network text and keep
        // the button enabled.
        AppHost.setNoNetwork(mApp);
        apply(R.string.resource_no_network_text);
        assertTrue(mApply.isEnabled());
    }
}
