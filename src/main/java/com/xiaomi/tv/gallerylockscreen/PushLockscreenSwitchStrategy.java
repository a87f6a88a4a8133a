/*
 * Decides when the lock screen should move to another wallpaper and which one, using the
 * play-record preferences. These hold per-item play counts keyed by item id alongside the global
 * switching strategy. The strategy is either every N screen-offs or a fixed interval aligned to
 * local midnight, and updateGlobalPlayStrategy replaces it and restarts progress.
 * switchNextLockscreenFilePath checks timing, builds candidates from stored records and system
 * files, and ranks them. Every call counts one screen-off; only after a pick does it bump that
 * item's count and record the switch. It must run off the main thread.
 */
package com.xiaomi.tv.gallerylockscreen;

import android.content.SharedPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class PushLockscreenSwitchStrategy {
    private static final String KEY_GLOBAL_STRATEGY_PLAY_INTERVAL = "global_strategy_play_interval";
    private static final String KEY_GLOBAL_STRATEGY_PLAY_SCREENOFF_CNT = "global_strategy_play_screenoff_cnt";
    private static final String KEY_GLOBAL_STRATEGY_UPDATE_TIME = "global_strategy_update_time";

    private static final String KEY_GLOBAL_INTERVAL_LAST_PLAY_TIME = "global_interval_last_play_time";
    private static final String KEY_GLOBAL_SCREENOFF_LAST_PLAY_CNT = "global_screenoff_last_play_cnt";

    /**
     * Used when no interval is stored, which gives one slot per day starting at midnight.
     */
    private static final long DEFAULT_PLAY_INTERVAL = 24 * 3600 * 1000; //24 hours


    /**
     *
     * @return null or random existed filePath to be played
     */
    String switchNextLockscreenFilePath() {
        PushLockscreenUtils.ensureNotOnMainThread();
        String ret = null;
        // The first check records only a screen-off that does not switch, so a pass that finds no
        // eligible wallpaper leaves the slot open for the next call.
        if (needSwitchNew(false)) {
            List<PriorityNode> list = loadCandidateWallpaperItems();

            PriorityNode best = chooseBestWallpaper(list);
            if (best != null) {
                ret =  best.localPath;
                SharedPreferences.Editor edit = PushLockscreenUtils.getPlayRecordPreference().edit();
                // Raising the count pushes this item behind unplayed ones in the next ranking,
                // which rotates through the candidates.
                edit.putInt(best.data.mId, best.hasPlayedCount + 1);
                edit.commit();
                // Repeats the check with recording on, storing the switch time or screen-off
                // counter that the next decision compares against.
                needSwitchNew(true);
            }
        }
        return ret;
    }

    void updateGlobalPlayStrategy(PushLockscreenItem item) {
        SharedPreferences pref = PushLockscreenUtils.getPlayRecordPreference();

        //update request is valid if needing update strategy
        boolean strategyUpdate = false;
        long newInterval = 0;
        int newCnt = 0;
        // Only one mode is kept. A positive screen-off count wins, and the other key is removed on
        // update. If neither value is positive, nothing is written.
        if (item.mGlobalStrategyPlayScreenOffCount > 0) {
            newCnt = item.mGlobalStrategyPlayScreenOffCount;
            int currentCnt = pref.getInt(KEY_GLOBAL_STRATEGY_PLAY_SCREENOFF_CNT, 0);
            if (newCnt != currentCnt) {
                strategyUpdate = true;
            }

        } else if (item.mGlobalStrategyPlayInterval > 0) {
            // at least 10 minutes
            newInterval = Math.max(item.mGlobalStrategyPlayInterval, 600000L);
            // Compares against the default when nothing is stored, so pushing exactly 24 hours
            // into empty preferences writes nothing; a stored screen-off count is always replaced.
            long currentInterval = pref.getLong(KEY_GLOBAL_STRATEGY_PLAY_INTERVAL, DEFAULT_PLAY_INTERVAL);
            if (newInterval != currentInterval || pref.contains(KEY_GLOBAL_STRATEGY_PLAY_SCREENOFF_CNT)) {
                strategyUpdate = true;
            }
        }

        if (strategyUpdate) {
            SharedPreferences.Editor edit = pref.edit();
            if (newCnt > 0) {
                edit.putInt(KEY_GLOBAL_STRATEGY_PLAY_SCREENOFF_CNT, newCnt);
            } else {
                edit.remove(KEY_GLOBAL_STRATEGY_PLAY_SCREENOFF_CNT);
            }
            if (newInterval > 0) {
                edit.putLong(KEY_GLOBAL_STRATEGY_PLAY_INTERVAL, newInterval);
            } else {
                edit.remove(KEY_GLOBAL_STRATEGY_PLAY_INTERVAL);
            }
            edit.putLong(KEY_GLOBAL_STRATEGY_UPDATE_TIME, System.currentTimeMillis());
            //strategy update is equal to reset global settings
            edit.remove(KEY_GLOBAL_INTERVAL_LAST_PLAY_TIME);
            edit.remove(KEY_GLOBAL_SCREENOFF_LAST_PLAY_CNT);
            edit.commit();
        }
    }

    void resetIntervalLastPlayTime() {
        SharedPreferences.Editor edit = PushLockscreenUtils.getPlayRecordPreference().edit();
        edit.remove(KEY_GLOBAL_INTERVAL_LAST_PLAY_TIME);
        edit.commit();
    }


    private boolean needSwitchNew(boolean updateLocalRecord) {
        // With the magazine off, switching never happens, and the debug flag below is never
        // reached.
        if (!PushLockscreenManager.getInstance().isLockscreenMagazineWorking()) {
            return false;
        }

        boolean ret = false;

        SharedPreferences pref = PushLockscreenUtils.getPlayRecordPreference();
        long globalStrategyPlayInterval = pref.getLong(KEY_GLOBAL_STRATEGY_PLAY_INTERVAL, DEFAULT_PLAY_INTERVAL);
        int globalStrategyScreenOffCnt = pref.getInt(KEY_GLOBAL_STRATEGY_PLAY_SCREENOFF_CNT, 0);
        if (globalStrategyScreenOffCnt > 0) { //use by ScreenOff Count
            // A value of -1 means no record, so the first call after a reset switches. With a
            // count of 3 the stored value steps -1→1 (switch), 1→2, 2→3, then 3→1 (switch); a
            // call that does not switch is always counted, a switch only when recording is on.
            int strategyScreenOffLastCnt = pref.getInt(KEY_GLOBAL_SCREENOFF_LAST_PLAY_CNT, -1);
            if (strategyScreenOffLastCnt == -1 || strategyScreenOffLastCnt >= globalStrategyScreenOffCnt) {
                ret = true;
                strategyScreenOffLastCnt = 1;
            } else {
                strategyScreenOffLastCnt++;
            }
            if (updateLocalRecord || !ret) {
                SharedPreferences.Editor edit = pref.edit();
                edit.putInt(KEY_GLOBAL_SCREENOFF_LAST_PLAY_CNT, strategyScreenOffLastCnt);
                edit.commit();
            }
        } else { // use by interval, aligned to the beginning of the day
            Calendar date = Calendar.getInstance();
            long currentTime = date.getTimeInMillis();
            int year = date.get(Calendar.YEAR), month = date.get(Calendar.MONTH), day = date.get(Calendar.DAY_OF_MONTH);
            // clear() zeroes the time fields, so setting only the date gives today's local
            // midnight.
            date.clear();
            date.set(year, month, day);
            long thisDayBeginTime = date.getTimeInMillis();

            long thisDayElapseTime = currentTime - thisDayBeginTime;

            // Start of the current slot. With a 6-hour interval at 14:30, 52200000 / 21600000 = 2,
            // so the slot starts at 12:00, and a last play before 12:00 means switch. Slots
            // restart each midnight, so a day's last slot can be shorter than the interval.
            long thisSwitchTime = thisDayBeginTime + (thisDayElapseTime/globalStrategyPlayInterval)*globalStrategyPlayInterval;
            long lastPlayTime = pref.getLong(KEY_GLOBAL_INTERVAL_LAST_PLAY_TIME, 0);
            if (lastPlayTime < thisSwitchTime)  {
                ret = true;
                if(updateLocalRecord) {
                    SharedPreferences.Editor edit = pref.edit();
                    edit.putLong(KEY_GLOBAL_INTERVAL_LAST_PLAY_TIME, currentTime);
                    edit.commit();
                }
            }
        }

        // The debug flag forces a switch on every call while the magazine is working.
        ret = ret || (PushLockscreenUtils.DEBUG_SWITCH_BY_LOCKSCREENOFF);

        return ret;
    }

    private PriorityNode chooseBestWallpaper(List<PriorityNode> list) {
        final long currentTime = System.currentTimeMillis();

        // Shuffling before the stable sort makes fully tied candidates come out in random order.
        Collections.shuffle(list);

        Collections.sort(list, new Comparator<PriorityNode>() {
            @Override
            public int compare(PriorityNode lhs, PriorityNode rhs) {
                int result = 0; //default equal

                // Ranking goes by lower play count, then by shorter remaining window (end minus
                // the later of start and now), then by newer download day. A window already over
                // counts as infinitely long.
                if (lhs.hasPlayedCount != rhs.hasPlayedCount) { // less play time first
                    result = lhs.hasPlayedCount - rhs.hasPlayedCount;
                } else {

                    long lhsShowingInterval = lhs.data.mSelfStrategyPlayEndTime - Math.max(lhs.data.mSelfStrategyPlayStartTime, currentTime);
                    long rhsShowingInterval = rhs.data.mSelfStrategyPlayEndTime - Math.max(rhs.data.mSelfStrategyPlayStartTime, currentTime);
                    if (lhsShowingInterval == rhsShowingInterval || (lhsShowingInterval <= 0 && rhsShowingInterval <= 0)) {
                        // newer download day first
                        long dayInterval = 1 * 24 * 3600 * 1000;
                        // Compares whole UTC days since the epoch. A file on day 20000 against one
                        // on day 19999 gives 19999 - 20000 = -1, so the newer file sorts first.
                        result = (int) (rhs.fileModifyTime / dayInterval - lhs.fileModifyTime / dayInterval);
                    } else { // less showing time first
                        if (lhsShowingInterval <= 0) {
                            lhsShowingInterval = Long.MAX_VALUE;
                        }
                        if (rhsShowingInterval <= 0) {
                            rhsShowingInterval = Long.MAX_VALUE;
                        }
                        // Never 0 here, since equal windows were handled above.
                        result = lhsShowingInterval < rhsShowingInterval ? -1 : 1;
                    }
                }
                return result;
            }
        });

        // Returns the first ranked node that has started, has not expired, and is under its max
        // count. A max of 0 or less means unlimited.
        for (PriorityNode node : list) {
            boolean play = true;

            if (node.data.mSelfStrategyPlayStartTime > currentTime) { // haven't start play
                play = false;
            }
            if (node.data.expired()) { // play time expired
                play = false;
            }
            if (0 < node.data.mSelfStrategyPlayMaxCnt && node.data.mSelfStrategyPlayMaxCnt <= node.hasPlayedCount) { // max play count exceeded
                play = false;
            }

            if (play) { //find it
                return node;
            }
        }
        return null;
    }

    private List<PushLockscreenSwitchStrategy.PriorityNode> loadCandidateWallpaperItems() {
        SharedPreferences playCountRecord = PushLockscreenUtils.getPlayRecordPreference();
        List<String> userLikeTag = PushLockscreenUtils.loadUserLikeTagListOnlyId();

        List<PriorityNode> ret = new ArrayList<PriorityNode>();
        for (PushLockscreenItem item : PushLockscreenUtils.loadWallpaperListRecords()) {
            // Candidates need a tag the user likes and a file already on disk; missing counts
            // default to 0.
            if(PushLockscreenUtils.intersected(userLikeTag, item.mTagId) && item.exist()) {
                PriorityNode node = new PriorityNode();
                node.data = item;
                node.localPath = item.getLocalPath();
                node.fileModifyTime = new File(node.localPath).lastModified();
                node.hasPlayedCount = playCountRecord.getInt(item.mId, 0);
                ret.add(node);
            }
        }

        // With the default tag liked, every file in the system folder becomes a candidate whose id
        // and play-count key are its file name.
        if (userLikeTag.contains("tag_id_system_default")) {
            File systemFolder = new File("/system/media/lockscreen/");
            if (systemFolder.isDirectory()) {
                for (File f : systemFolder.listFiles()) {
                    PushLockscreenItem item = new PushLockscreenItem();
                    item.mId = f.getName();
                    PriorityNode node = new PriorityNode();
                    node.data = item;
                    node.localPath = f.getAbsolutePath();
                    node.fileModifyTime = new File(node.localPath).lastModified();
                    node.hasPlayedCount = playCountRecord.getInt(item.mId, 0);
                    ret.add(node);
                }
            }
        }


        return ret;
    }

    /**
     * Bundles an item with its play count, path and file modification time, so ranking does not
     * touch preferences or disk.
     */
    private class PriorityNode {
        PushLockscreenItem data;
        int hasPlayedCount;
        String localPath;
        long fileModifyTime;
    }
}
