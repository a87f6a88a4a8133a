/*
 * Drives the wallpaper list sync and download passes against the content server. sync saves the
 * liked tags, runs the list sync through AppHost.onWorker and waits until no download is running.
 * The tests then check stored records, the image cache folder and preferences. They cover which
 * records a tag set yields, paging to the list's end, the metered limit, stopping after network
 * failures, overwriting a longer file, recovering after a failed pass, and the cleanup of records
 * and old files.
 */
package com.xiaomi.tv.gallerylockscreen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import contentserver.ContentServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Job 6: wallpaper list sync, downloads and the cache trim. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WallpaperSyncTest {

    private Application mApp;
    /**
     * A new sync strategy is made for each test, so no state is carried between tests through it.
     */
    private PushLockscreenSyncStrategy mSync;

    @Before
    public void start() throws Exception {
        ContentServer.ensureStarted();
        mApp = AppHost.startApp(true);
        LockScreenAppDelegate.EnableNetwork(true, false);
        PushLockscreenManager.getInstance().enableLockscreenMagazine();
        mSync = new PushLockscreenSyncStrategy();
    }

    /**
     * Only ids are collected, into a set, so the order of the stored records does not matter.
     */
    private Set<String> records() {
        Set<String> ids = new HashSet<>();
        for (PushLockscreenItem item : PushLockscreenUtils.loadWallpaperListRecords()) {
            ids.add(item.mId);
        }
        return ids;
    }

    private void sync(String... tags) throws Exception {
        PushLockscreenUtils.saveUserLikeTagListOnlyId(Arrays.asList(tags));
        AppHost.onWorker(() -> {
            mSync.startSyncWallpaperListByUserLikeTag();
            return null;
        });
        awaitDownloads();
    }

    private void awaitDownloads() throws Exception {
        // Waits up to 10 seconds for the last download to end before any check reads the cache.
        assertTrue(AppHost.waitFor(() -> !AppHost.downloadsRunning(), 10000));
    }

    private int cachedImages() {
        String[] files = new File(PushLockscreenItem.getItemCachePath()).list();
        // A cache folder that does not exist yet counts as zero images.
        return files == null ? 0 : files.length;
    }

    @Test
    public void syncStoresTheLikedTagsWallpapersAndDownloadsThem() throws Exception {
        sync("tag_id_system_default", "tag-nature", "tag-ocean");
        // With the system default tag, tag-nature and tag-ocean liked, exactly these four ids are
        // stored. The stored screen-off count is 3.
        assertEquals(new HashSet<>(Arrays.asList("wp-01", "wp-02", "wp-06", "wp-12")), records());
        assertEquals(3, AppHost.playRecords().getInt("global_strategy_play_screenoff_cnt", 0));
        for (String id : records()) {
            assertTrue(id, PushLockscreenItem.exist(id));
        }
    }

    @Test
    public void syncPagesUntilTheServerSaysTheListEnds() throws Exception {
        sync("tag-nature", "tag-cities", "tag-animals", "tag-space", "tag-ocean", "tag-mountains", "tag-flowers",
                "tag-cars", "tag-art", "tag-minimal");
        // Ten liked tags are expected to bring all 12 records, which requires reading list pages
        // until the server marks the end.
        assertEquals(12, records().size());
    }

    @Test
    public void meteredNetworkDownloadsTwoThenWaitsADay() throws Exception {
        // Metered network: the first sync stores two images and a last_metered_download_time. The
        // second sync within the same day adds no images.
        AppHost.setNetwork(mApp, false);
        sync("tag-nature", "tag-ocean");
        assertEquals(2, cachedImages());
        assertTrue(PushLockscreenUtils.getCommonPreference().getLong("last_metered_download_time", 0) > 0);
        sync("tag-nature", "tag-ocean");
        assertEquals(2, cachedImages());
    }

    @Test
    public void threeNetFailuresStopAPass() throws Exception {
        PushLockscreenUtils.saveUserLikeTagListOnlyId(Arrays.asList("tag-nature"));
        List<JSONObject> records = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            records.add(AppHost.wallpaper("gone-" + i, "missing.png", "tag-nature"));
        }
        records.add(AppHost.wallpaper("good", "green.png", "tag-nature"));
        // Six records are expected to fail and are stored ahead of the good one.
        AppHost.store(records.toArray(new JSONObject[0]));
        int failuresBeforeGood = 0;
        for (PushLockscreenItem item : PushLockscreenUtils.loadWallpaperListRecords()) {
            if (item.mId.equals("good")) {
                break;
            }
            failuresBeforeGood++;
        }
        // Guards the premise that at least three failures come before good in the stored order.
        // The pass then stops before good is downloaded.
        assertTrue("the pass meets the failing records first", failuresBeforeGood >= 3);
        mSync.startDownloadWallpaperJobs();
        awaitDownloads();
        assertFalse(PushLockscreenItem.exist("good"));
    }

    @Test
    public void aDownloadReplacesALongerOldFileWhole() throws Exception {
        GalleryRequestUrl url = new GalleryRequestUrl("https://images.service.example/img/webp/w200q100/green.png");
        File fresh = new File(PushLockscreenItem.getItemCachePath(), "fresh"), old = AppHost.cacheFile("old", 0);
        // The old file is 100,000 zero bytes, longer than the image.
        Files.write(old.toPath(), new byte[100_000]);
        assertTrue(GalleryNetworkHelper.downloadFile(url, fresh.getPath()) && GalleryNetworkHelper.downloadFile(url, old.getPath()));
        // Both files must match byte for byte, so no tail of the longer old file is left after the
        // download.
        assertArrayEquals(Files.readAllBytes(fresh.toPath()), Files.readAllBytes(old.toPath()));
    }

    @Test
    public void aPassThatFailsWithAnErrorLetsTheNextOneStart() throws Exception {
        PushLockscreenUtils.saveUserLikeTagListOnlyId(Arrays.asList("tag-nature"));
        // An ftp root makes the first pass end with an error. The second pass must still run and
        // fetch the good record.
        AppHost.store(AppHost.wallpaper("ftp", "green.png", "tag-nature").put("downloadUrlRoot", "ftp://images.service.example/img/"));
        mSync.startDownloadWallpaperJobs();
        awaitDownloads();
        PushLockscreenUtils.removeWallpaperListRecords(Arrays.asList("ftp"));
        AppHost.store(AppHost.wallpaper("good", "green.png", "tag-nature"));
        mSync.startDownloadWallpaperJobs();
        awaitDownloads();
        assertTrue(PushLockscreenItem.exist("good"));
    }

    @Test
    public void cleanupDropsUnlikedAndExpiredRecordsAndTrimsTheOldestFiles() throws Exception {
        PushLockscreenUtils.saveUserLikeTagListOnlyId(Arrays.asList("tag-nature"));
        AppHost.store(AppHost.wallpaper("keep", "green.png", "tag-nature"), AppHost.wallpaper("unliked", "red.png", "tag-cars"),
                AppHost.wallpaper("expired", "blue.png", "tag-nature").put("localStrategy",
                        new JSONObject().put("endTime", System.currentTimeMillis() - 3_600_000)));
        for (int i = 0; i < 50; i++) {
            // Fifty old files get the values 60 down to 11, plus three files for the stored ids,
            // so 53 files exist.
            AppHost.cacheFile(String.format("old-%02d", i), 60 - i);
        }
        AppHost.cacheFile("keep", 0);
        AppHost.cacheFile("unliked", 0);
        AppHost.cacheFile("expired", 0);
        mSync.startDownloadWallpaperJobs();
        awaitDownloads();
        // Fifty files are left, from 53 minus three: the unliked and expired files are dropped
        // with their records, and old-00, the one given 60, is trimmed. keep and old-01 stay.
        assertEquals(50, cachedImages());
        assertEquals(new HashSet<>(Arrays.asList("keep")), records());
        assertFalse(PushLockscreenItem.exist("unliked") || PushLockscreenItem.exist("expired") || PushLockscreenItem.exist("old-00"));
        assertTrue(PushLockscreenItem.exist("keep") && PushLockscreenItem.exist("old-01"));
    }
}
