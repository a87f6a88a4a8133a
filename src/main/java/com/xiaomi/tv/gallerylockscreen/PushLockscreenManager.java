/*
 * Turns pushed or fetched wallpaper lists into stored records, keeps the user's subscribed tag ids
 * in step with the server and push topics, and turns the system lock wallpaper provider setting on
 * or off. Data from receivePushMessage and appLaunchCheck goes into PushLockscreenUtils storage,
 * then to PushLockscreenSyncStrategy for listing and downloading and to
 * PushLockscreenSwitchStrategy for picking what to show. The lock_wallpaper_provider_authority
 * system setting is re-read on every check, so it is the shared state that gates downloads,
 * switching and migration. Subscription changes block on the network and must run on a worker
 * thread.
 */
package com.xiaomi.tv.gallerylockscreen;

import android.app.ActivityManager;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Pair;

import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import miui.provider.ExtraSettings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description single instance
 */
public class PushLockscreenManager {



    public final static String TAG = "com.xiaomi.tv.gallerylockscreen";
    public final static String APP_ID = "YOUR_MIPUSH_APP_ID";
    public final static String APP_KEY = "YOUR_MIPUSH_APP_KEY";

    private static volatile PushLockscreenManager sInstance = null;

    private PushLockscreenSyncStrategy mSyncStrategy = new PushLockscreenSyncStrategy();
    private PushLockscreenSwitchStrategy mSwitchStrategy = new PushLockscreenSwitchStrategy();

    /**
     * Read when the instance is built, so the app delegate must already exist before the first
     * getInstance call.
     */
    private Context mContext = LockScreenAppDelegate.getInstance().getApplicationContext();
    /**
     * Handler() binds to the Looper of the thread that first calls getInstance and throws if that
     * thread has none.
     */
    private Handler mMainHandler = new Handler();



    private PushLockscreenManager() {
    }

    /**
     * The inner null check under the class lock keeps two racing first callers from both
     * constructing an instance.
     */
    public static PushLockscreenManager getInstance() {
        if(sInstance == null) {
            synchronized (PushLockscreenManager.class) {
                if(sInstance == null) {
                    sInstance = new PushLockscreenManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Stores the pushed wallpaper items and starts downloading them if the magazine is active.
     *
     * @param jsonMessage
     */
    public void receivePushMessage(String jsonMessage) {

        // The whole array is stored before the first element's global strategy is applied. If
        // parsing or saving throws, the exception is logged and the download check below still
        // runs.
        try {
            JSONArray lockscreenItemJson = new JSONArray(jsonMessage);
            PushLockscreenUtils.saveWallpaperListRecords(lockscreenItemJson);

            updateGlobalStrategyRecord(lockscreenItemJson);
        } catch ( Exception e) {
            e.printStackTrace();
        }

        // Downloads start only while one of the two magazine authorities is the active provider.
        if(this.isLockscreenMagazineWorking()) {
            mSyncStrategy.startDownloadWallpaperJobs();
        }

    }

    /**
     * Must not be called on the main thread.
     *
     * @param bJustCheck
     */
    public void appLaunchCheck(boolean bJustCheck) {
        PushLockscreenUtils.ensureNotOnMainThread();

        printPushTopic();

        // The older theme-manager provider is active, so the app takes it over. It adds the
        // default tag unless the stored list has that id, and switches the provider only if the
        // request succeeds. If the id is present, tmp is empty, requestSubScribe returns true
        // without a request, and the provider switches at once.
        if (checkOldEnable()) {
            List<String> tmp = new ArrayList<String>();
            if (!PushLockscreenUtils.loadUserLikeTagListOnlyId().contains(PushTagItem.TAG_ID_ALL_ONLINE)) {
                tmp.add(PushTagItem.getDefaultTag());
            }
            if (requestUpdateSubscribeState(tmp, new ArrayList<String>(), true)) {
                enableLockscreenMagazine();
            }
        } else if (isLockscreenMagazineWorking()) {
            // An active magazine with no stored tags is given the default tag, so there is always
            // something to list and download.
            if (PushLockscreenUtils.loadUserLikeTagListOnlyId().size() == 0) {
                List<String> tmp = new ArrayList<String>();
                tmp.add(PushTagItem.getDefaultTag());
                requestUpdateSubscribeState(tmp, new ArrayList<String>(), true);
            }
            mSyncStrategy.startDownloadWallpaperJobs();
        } else {
            // Magazine is off: all stored tags are unsubscribed asynchronously, which clears them
            // locally right away.
            List<String> lastUserLike = PushLockscreenUtils.loadUserLikeTagListOnlyId();
            if (!lastUserLike.isEmpty()) {
                requestUpdateSubscribeState(new ArrayList<String>(), lastUserLike, false);
            }
        }
    }

    /**
     * Only the first element's strategy fields are used. An empty array leaves the strategy
     * untouched, and JSON errors are logged and ignored.
     */
    void updateGlobalStrategyRecord(JSONArray lockscreenItemJson) {
        if(lockscreenItemJson.length() > 0) {
            try {
                PushLockscreenItem item = PushLockscreenItem.createFromJson( lockscreenItemJson.getJSONObject(0));
                mSwitchStrategy.updateGlobalPlayStrategy(item);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * @return null or an existing wallpaper uri
     */
    String getNextLockscreenUri() {
        // Null when it is not yet time to switch or no candidate qualifies; otherwise a file: URI
        // string for the chosen path.
        String filePath = mSwitchStrategy.switchNextLockscreenFilePath();

        if(filePath != null) {
            return Uri.fromFile(new File(filePath)).toString();
        } else {
            return null;
        }

    }

    /**
     *
     * @param subscribeIds
     * @param unsubscribeIds
     * @param isSync， true is current way， false is async
     * @return
     */
    synchronized boolean requestUpdateSubscribeState(final List<String> subscribeIds, final List<String> unsubscribeIds, boolean isSync) {
        // The synchronized modifier serializes tag edits on this instance, so two calls cannot
        // interleave their load, modify and save of the stored list.
        PushLockscreenUtils.ensureNotOnMainThread();

        boolean shouldSubOrUnsubTopics = false;
        // In sync mode, local state changes only if the server accepted. In async mode, local
        // tags, topics and list sync go ahead at once, and the background result is ignored.
        if (isSync) {
            shouldSubOrUnsubTopics = requestSubScribe(subscribeIds, unsubscribeIds);
        } else {
            shouldSubOrUnsubTopics = true;
            new Thread() {
                @Override
                public void run() {
                    requestSubScribe(subscribeIds, unsubscribeIds);
                }
            }.start();
        }


        if (shouldSubOrUnsubTopics) {

            // Removal happens before addition, so an id present in both lists ends up kept.
            List<String> tmp = PushLockscreenUtils.loadUserLikeTagListOnlyId();
            tmp.removeAll(unsubscribeIds);
            tmp.addAll(subscribeIds);
            PushLockscreenUtils.saveUserLikeTagListOnlyId(tmp);

            for(String id: unsubscribeIds) {
                unsubscribeTopic(id);
            }
            for(String id : subscribeIds) {
                // The system default tag is never subscribed as a push topic; only real tag ids
                // are.
                if (!"tag_id_system_default".equals(id)) {
                    subscribeTopic(id);
                }
            }

            // Pages the server list and may start downloads on the calling thread, which is why
            // this method refuses the main thread.
            mSyncStrategy.startSyncWallpaperListByUserLikeTag();
        }

        return shouldSubOrUnsubTopics;
    }

    /**
     * Re-subscribes every stored tag except the system default, using the persisted list as the
     * source of truth.
     */
    public void subscribeTopic() {
        List<String> subscribeIds = PushLockscreenUtils.loadUserLikeTagListOnlyId();
        for (String id : subscribeIds) {
            if (!"tag_id_system_default".equals(id)) {
                subscribeTopic(id);
            }
        }
    }

    protected void subscribeTopic(String id) {
        MiPushClient.subscribe(LockScreenAppDelegate.getInstance(), id, "1");
    }
    protected void unsubscribeTopic(String id) {
        MiPushClient.unsubscribe(LockScreenAppDelegate.getInstance(), id, "1");
    }

    private boolean requestSubScribe(final List<String> subscribeIds, final List<String> unsubscribeIds) {
        // Starts true: with nothing to change, or when the request throws, the result stays true.
        // Only a response with a nonzero code makes it false.
        boolean shouldSubOrUnsubTopics = true;

        if (!subscribeIds.isEmpty() || !unsubscribeIds.isEmpty()) {
            String magazineType = getLockscreenCurrentName();
            GalleryRequestUrl url = GalleryRequestUrl.getPushLockscreenTagsSubscribeUrl(subscribeIds, unsubscribeIds, magazineType);
            try {
                // The first value of the pair is the response code, and 0 means accepted.
                Pair<Integer, JSONObject> res = GalleryLockScreenJsonDataParser.parseBaseJsonData(GalleryNetworkHelper.getUrlString(url));
                if (res.first != LockscreenConstants.API_RESPONSE_CODE_COMMON_SUCCESS) {
                    shouldSubOrUnsubTopics = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return shouldSubOrUnsubTopics;
    }

    private void printPushTopic() {
    }


    boolean isLockscreenMagazineWorking() {
        // Either authority counts as working, including the theme-manager one that checkOldEnable
        // treats as a migration target.
        return("com.xiaomi.tv.gallerylockscreen.lockscreen_magazine_provider".equals(getLockscreenCurrentName()) ||
                "com.android.thememanager.lockscreen_magazine_provider".equals(getLockscreenCurrentName()));
    }

    String getLockscreenCurrentName() {
        return ExtraSettings.System.getString(mContext.getContentResolver(),
                "lock_wallpaper_provider_authority");
    }

    /**
     * Clearing the last play time makes the next interval check switch at once.
     */
    void enableLockscreenMagazine() {
        ExtraSettings.System.putString(mContext.getContentResolver(),
                "lock_wallpaper_provider_authority",
                "com.xiaomi.tv.gallerylockscreen.lockscreen_magazine_provider");
        //let play immediately
        mSwitchStrategy.resetIntervalLastPlayTime();
    }

    /**
     * Writing null removes the provider authority, so isLockscreenMagazineWorking returns false
     * afterwards.
     */
    public void disableLockscreenMagazine() {
        ExtraSettings.System.putString(mContext.getContentResolver(),
                "lock_wallpaper_provider_authority",
                null);
    }

    public void InitPush(Context context) {
        if (shouldInit(context)) {
            MiPushClient.registerPush(context, APP_ID, APP_KEY);
        }
    }

    /**
     * True only when the current pid runs under the package's own process name, so push
     * registration is skipped in the app's secondary processes.
     */
    private boolean shouldInit(Context context) {
        ActivityManager am = ((ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = context.getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only for the theme-manager authority; a null setting or this app's own authority gives
     * false.
     */
    public boolean checkOldEnable() {
        if (null != this.getLockscreenCurrentName()) {
            return this.getLockscreenCurrentName().equals("com.android.thememanager.lockscreen_magazine_provider");
        }
        return false;
    }
}
