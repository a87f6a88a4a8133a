/*
 * Fetches wallpaper lists for the user's liked tags, downloads the image files and trims the local
 * cache. startSyncWallpaperListByUserLikeTag pages through the server list, stores each page and
 * updates the global play strategy, then calls startDownloadWallpaperJobs. That method runs
 * download and cleanup on one background thread at a time, guarded by a static flag. Downloads
 * prefer Wi-Fi, allow a small metered burst at most once every 24 hours, and cleanup runs only
 * while the magazine provider is active.
 */
package com.xiaomi.tv.gallerylockscreen;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class PushLockscreenSyncStrategy {


    /**
     * Allowed max number of cached wallpaper files; if there are more, cache management
     * deletes the older pictures.
     */
    static final int DOWNLOADED_ALLOW_MAX_EXIST_NUM = 50;


    /**
     * Set before the worker starts and cleared when it ends, even by an error, so calls made while
     * a job runs are ignored.
     */
    private static volatile boolean sDownloadWallpaperTaskRunning = false;

    private Context mContext = LockScreenAppDelegate.getInstance().getApplicationContext();


    void startDownloadWallpaperJobs() {
        // Without a network nothing starts, not even cleanup. The lock is the class's, like the
        // flag, so two callers can't both see it unset.
        synchronized (PushLockscreenSyncStrategy.class) {
            if(!sDownloadWallpaperTaskRunning && GalleryNetworkHelper.isNetworkAvailable(mContext)) {
                sDownloadWallpaperTaskRunning = true;
                new Thread() {
                    public void run() {
                        try {
                            downloadWallpapers();
                            cleanDownloadedWallpaper();
                        } finally {
                            sDownloadWallpaperTaskRunning = false;
                        }
                    }
                }.start();
            }
        }
    }

    /**
     * Blocks on network requests, so it must be called off the main thread.
     */
    void startSyncWallpaperListByUserLikeTag() {
        List<String> tagIds = PushLockscreenUtils.loadUserLikeTagListOnlyId();
        // The system default tag is left out of the request.
        tagIds.remove("tag_id_system_default");
        if (!tagIds.isEmpty()) {
            // request at most 5 pages of the wallpaper list
            boolean isEnding = false;
            // Fetches pages 0 to 4 at most and stops when the response sets isEnding. A missing
            // flag counts as true, which means one page. A nonzero response code leaves isEnding
            // false and moves on to the next page.
            for (int page = 0; !isEnding && page < 5; ++page) {
                try {
                    GalleryRequestUrl url = GalleryRequestUrl.getPushLockscreenListUrl(tagIds, page);
                    Pair<Integer, JSONObject> responsePair = GalleryLockScreenJsonDataParser.parseBaseJsonData(GalleryNetworkHelper.getUrlString(url));
                    if (responsePair.first == LockscreenConstants.API_RESPONSE_CODE_COMMON_SUCCESS && responsePair.second != null) {
                        JSONObject dataRoot = responsePair.second;
                        JSONArray jsonArray = dataRoot.optJSONArray("wallpapers");
                        PushLockscreenUtils.saveWallpaperListRecords(jsonArray);
                        PushLockscreenManager.getInstance().updateGlobalStrategyRecord(jsonArray);
                        isEnding = dataRoot.optBoolean("isEnding", true);
                    }
                } catch (Exception e) {
                    // Any failure aborts the sync, and no download starts.
                    e.printStackTrace();
                    return;
                }
            }
            try {
                startDownloadWallpaperJobs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // With no tags left besides the default, only cleanup runs, which drops records that
            // no longer match.
            cleanDownloadedWallpaper();
        }
    }


    private int downloadWallpapers() {
        List<String> userLikeTagList = PushLockscreenUtils.loadUserLikeTagListOnlyId();
        List<PushLockscreenItem> wallpaperList = PushLockscreenUtils.loadWallpaperListRecords();


        int downloadCnt = 0, failedCnt = 0, meteredDownloadCnt = 0;

        for (PushLockscreenItem item : wallpaperList) {
            // An item needs downloading when its file is missing, it matches a liked tag, and it
            // has not expired.
            if (!item.exist() && PushLockscreenUtils.intersected(item.mTagId, userLikeTagList) && !item.expired()) {
                boolean downloadSuccess = false;
                if (GalleryNetworkHelper.isWifiConnected(mContext)) {
                    downloadSuccess = GalleryNetworkHelper.downloadFile(item.getOnlineUrl(), item.getLocalPath());
                } else if (allowMeteredNetDownload()) {
                    downloadSuccess = GalleryNetworkHelper.downloadFile(item.getOnlineUrl(), item.getLocalPath());
                    ++meteredDownloadCnt;
                } else {
                    // Without Wi-Fi and with the metered allowance used, the whole pass stops.
                    break; // stop when have not finished
                }
                if (downloadSuccess) {
                    ++downloadCnt;
                    // Each success cancels one failure, so the pass stops after three net
                    // failures. For example, fail, fail, success, fail, fail counts 1, 2, 1, 2, 3
                    // and stops.
                    --failedCnt;
                } else {
                    ++failedCnt;
                }
                // At most two metered attempts per pass, counted even when they fail. The pass
                // also stops if the magazine was turned off meanwhile.
                if (meteredDownloadCnt >= 2
                        || failedCnt >= 3
                        || !PushLockscreenManager.getInstance().isLockscreenMagazineWorking()) {
                    break; // stop download when having done that
                }
            }
        }

        if (meteredDownloadCnt > 0) {
            // Any metered attempt starts a new 24-hour wait before metered downloads are allowed
            // again.
            updateMeteredNetDownloadTime();
        }

        return downloadCnt;
    }

    /**
     * Cache management, only while the lockscreen magazine is working:
     * <p/>
     * 1. Remove wallpaper records whose tags no longer match the user's tags or which expired,
     * deleting their files when the cache holds at least DOWNLOADED_ALLOW_MAX_EXIST_NUM files.
     * <p/>
     * 2. Delete the oldest cached files beyond DOWNLOADED_ALLOW_MAX_EXIST_NUM and their records.
     */
    private void cleanDownloadedWallpaper() {

        // Removes expired and untagged items first, then trims by age whatever is still over the
        // limit.
        if (PushLockscreenManager.getInstance().isLockscreenMagazineWorking()) {
            cleanWallpaperByTagAndExpired();
            cleanWallpaperByDefault();
        }

    }

    private void cleanWallpaperByTagAndExpired() {
        boolean needDeleteCache = true;
        File[] files = new File(PushLockscreenItem.getItemCachePath()).listFiles();
        // Below 50 cached files, stale items lose only their records and keep their files. A
        // missing folder, where listFiles gives null, keeps deletion on.
        if (files != null && files.length < DOWNLOADED_ALLOW_MAX_EXIST_NUM) {
            needDeleteCache = false;
        }

        List<String> userLikeTagList = PushLockscreenUtils.loadUserLikeTagListOnlyId();
        List<PushLockscreenItem> wallpaperList = PushLockscreenUtils.loadWallpaperListRecords();
        List<String> deleteWallpaperId = new ArrayList<String>();
        for (PushLockscreenItem wallpaper : wallpaperList) {
            boolean tagMatch = PushLockscreenUtils.intersected(userLikeTagList, wallpaper.mTagId);
            if (!tagMatch || wallpaper.expired()) {
                if (needDeleteCache) {
                    new File(wallpaper.getLocalPath()).delete();
                }
                // Records and play counts are removed whether or not the file was deleted.
                deleteWallpaperId.add(wallpaper.mId);
            }
        }
        PushLockscreenUtils.removeWallpaperListRecords(deleteWallpaperId);
        PushLockscreenUtils.removePlayRecords(deleteWallpaperId);
    }

    private void cleanWallpaperByDefault() {
        List<String> deleteWallpaperId = new ArrayList<String>();

        File[] files = new File(PushLockscreenItem.getItemCachePath()).listFiles();
        if (files != null && files.length > DOWNLOADED_ALLOW_MAX_EXIST_NUM) {
            /*
            * If the number of remained pictures reach the upper limit, delete the oldest
            * pictures and add them to the list of wallpapers pending for deletion.
            */
            final HashMap<Object, Long> modifiedTimeMap = new HashMap<Object, Long>();
            for(File f: files) {
                modifiedTimeMap.put(f, f.lastModified());
            }
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File lhs, File rhs) {
                    long tmp = modifiedTimeMap.get(lhs) - modifiedTimeMap.get(rhs);
                    return tmp == 0 ? 0 : (tmp > 0 ? 1 : -1);
                }
            });

            // The oldest files go first, for example 53 files give 3 deletions. Each file's name
            // is used as the record id to remove.
            for(int i = 0; i < files.length - DOWNLOADED_ALLOW_MAX_EXIST_NUM; ++i) {
                files[i].delete();
                deleteWallpaperId.add(files[i].getName());
            }
        }

        PushLockscreenUtils.removeWallpaperListRecords(deleteWallpaperId);
        PushLockscreenUtils.removePlayRecords(deleteWallpaperId);
    }


    private boolean allowMeteredNetDownload() {
        SharedPreferences pref = PushLockscreenUtils.getCommonPreference();
        // 86400000 ms must have passed since the last metered download. With no stored time the
        // value is 0, so the first metered download is allowed.
        return System.currentTimeMillis() - pref.getLong("last_metered_download_time", 0) > 1000*60*60*24; //once in 24 hours
    }

    private void updateMeteredNetDownloadTime() {
        SharedPreferences.Editor edit = PushLockscreenUtils.getCommonPreference().edit();
        edit.putLong("last_metered_download_time", System.currentTimeMillis());
        edit.commit();
    }
}
