/*
 * Tests the magazine provider's answer to a request for the next lock wallpaper, with two
 * downloaded wallpapers of the liked tag and a global strategy. A count strategy of N gives a
 * wallpaper on one request and null on the next N-1. An interval strategy gives one switch per
 * time slot, and the slot is read from a last-play time in the play records. Candidates are ranked
 * by play count, then by end time, then by their cache file. Wallpapers before their begin time,
 * past their end time or at their max count are not returned.
 */
package com.xiaomi.tv.gallerylockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.util.Arrays;

/** Job 8: the provider's next lock wallpaper, and the switch strategy's rules. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class NextWallpaperTest {

    /**
     * One hour in milliseconds, the unit used for interval values and for begin and end times
     * below.
     */
    private static final long HOUR = 3_600_000;
    private Application mApp;

    @Before
    public void start() throws Exception {
        mApp = AppHost.startApp(true);
        PushLockscreenUtils.saveUserLikeTagListOnlyId(Arrays.asList("tag-nature"));
        // The magazine must be enabled for the provider to answer; after disableLockscreenMagazine
        // every request returns null.
        PushLockscreenManager.getInstance().enableLockscreenMagazine();
    }

    private String next() throws Exception {
        String uri = AppHost.askNextLockscreen(mApp);
        // Reduces the returned URI to its file name, which the tests compare with wallpaper ids
        // such as "a". A null answer, meaning no switch, stays null.
        return uri == null ? null : new File(Uri.parse(uri).getPath()).getName();
    }

    /** Two downloaded liked-tag wallpapers; the first carries the global strategy. */
    private void downloaded(JSONObject strategy, JSONObject first, JSONObject second) throws Exception {
        // Only the first record carries globalStrategy, and it is the only element of the array
        // given to updateGlobalStrategyRecord.
        first.put("globalStrategy", strategy);
        AppHost.store(first, second);
        PushLockscreenManager.getInstance().updateGlobalStrategyRecord(new JSONArray().put(first));
        // Both ids get a cache file, so both are candidates for the provider.
        AppHost.cacheFile(first.getString("wallpaperId"), 0);
        AppHost.cacheFile(second.getString("wallpaperId"), 0);
    }

    private JSONObject wallpaper(String id) throws Exception {
        return AppHost.wallpaper(id, "green.png", "tag-nature");
    }

    private JSONObject local(JSONObject wallpaper, String key, long value) throws Exception {
        // Each call builds a localStrategy with one key, such as beginTime, endTime or maxCount.
        return wallpaper.put("localStrategy", new JSONObject().put(key, value));
    }

    @Test
    public void providerSwitchesEveryNthScreenOffToTheLeastPlayed() throws Exception {
        // With a count of 2, requests 1, 3 and 5 return a wallpaper and requests 2 and 4 return
        // null. Request 3 must return the other wallpaper, because the first one now has a play.
        downloaded(new JSONObject().put("count", 2), wallpaper("a"), wallpaper("b"));
        String first = next();
        assertTrue("a".equals(first) || "b".equals(first));
        assertNull(next());
        String second = next();
        assertNotEquals(first, second);
        assertTrue("a".equals(second) || "b".equals(second));
        assertNull(next());
        assertTrue(next() != null);

        PushLockscreenManager.getInstance().disableLockscreenMagazine();
        assertNull(next());
        assertNull(next());
    }

    @Test
    public void intervalStrategySwitchesOncePerSlot() throws Exception {
        // An interval of 6 hours: the first request switches, and a second request in the same
        // slot returns null.
        downloaded(new JSONObject().put("interval", 6 * HOUR), wallpaper("a"), wallpaper("b"));
        String first = next();
        assertTrue(first != null);
        assertNull(next());
        // Moving the stored last play time back one full interval opens a new slot. The next
        // request switches to the other wallpaper, and the request after that returns null.
        AppHost.playRecords().edit().putLong("global_interval_last_play_time", System.currentTimeMillis() - 6 * HOUR).commit();
        assertNotEquals(first, next());
        assertNull(next());
    }

    @Test
    public void aPushedDayIntervalReplacesAStoredScreenOffCount() throws Exception {
        downloaded(new JSONObject().put("count", 3), wallpaper("a"), wallpaper("b"));
        // The later store with a 24-hour interval replaces the count of 3. If the count still
        // held, the fourth request would switch; here requests 2 to 4 all return null.
        downloaded(new JSONObject().put("interval", 24 * HOUR), wallpaper("a"), wallpaper("b"));
        assertTrue(next() != null);
        for (int i = 0; i < 3; i++) {
            assertNull(next());
        }
    }

    @Test
    public void rankingPrefersFewerPlaysThenShorterWindowThenNewerFile() throws Exception {
        downloaded(new JSONObject().put("interval", HOUR), wallpaper("a"), wallpaper("b"));
        // a has one recorded play and b has none, so b wins on plays alone.
        AppHost.playRecords().edit().putInt("a", 1).commit();
        assertEquals("b", next());

        AppHost.playRecords().edit().clear().commit();
        long now = System.currentTimeMillis();
        // Plays are cleared and both are equal. a ends in 10 hours and b in 2, so b wins on the
        // shorter window.
        downloaded(new JSONObject().put("interval", HOUR), local(wallpaper("a"), "endTime", now + 10 * HOUR),
                local(wallpaper("b"), "endTime", now + 2 * HOUR));
        assertEquals("b", next());

        AppHost.playRecords().edit().clear().commit();
        downloaded(new JSONObject().put("interval", HOUR), wallpaper("a"), wallpaper("b"));
        // Plays and windows are equal, and only b's cache file gets 3 instead of 0. The pick moves
        // to a.
        AppHost.cacheFile("b", 3);
        assertEquals("a", next());
    }

    @Test
    public void wallpapersOutsideTheirStartEndOrMaxCountAreNotShown() throws Exception {
        long now = System.currentTimeMillis();
        // a begins an hour from now, and b allows one play and already has one, so neither
        // qualifies and the answer is null.
        downloaded(new JSONObject().put("interval", HOUR), local(wallpaper("a"), "beginTime", now + HOUR),
                local(wallpaper("b"), "maxCount", 1));
        AppHost.playRecords().edit().putInt("b", 1).commit();
        assertNull(next());

        AppHost.playRecords().edit().clear().commit();
        // a ended an hour ago and b began an hour ago, so only b is inside its window.
        downloaded(new JSONObject().put("interval", HOUR), local(wallpaper("a"), "endTime", now - HOUR),
                local(wallpaper("b"), "beginTime", now - HOUR));
        assertEquals("b", next());
    }
}
