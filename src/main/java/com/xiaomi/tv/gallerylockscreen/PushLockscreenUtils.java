/*
 * Static helpers for the lock-screen gallery. They keep wallpaper records, the user's liked tag
 * ids and play records in three private SharedPreferences files, each reached through
 * LockScreenAppDelegate's application context and written with a synchronous commit. They also
 * turn lists to and from delimited text, lazily cache pixel widths, check the calling thread, and
 * derive short cache file names from URLs.
 */
package com.xiaomi.tv.gallerylockscreen;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import miui.app.Activity;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushLockscreenUtils {

    static final boolean DEBUG = false;
    /**
     * True only when this file exists at class load; being static final, it is never rechecked.
     */
    static final boolean DEBUG_SWITCH_BY_LOCKSCREENOFF = new File("/data/system/theme_pw").exists();

    static final String LOG_PREFIX = "lockscreen";

    static final String TAG = PushLockscreenUtils.class.getName();

    protected static final String ATTR_PUSH_LOCKSCREEN_ID = "wallpaperId";

    /**
     * Lazily filled pixel widths where -1 means not yet computed, so any other value, including 0,
     * is kept for the life of the process.
     */
    static int sTagWidth = -1;
    static int sLockscreenWidth = -1;

    /**
     * Maps a URL to the name made by getStandardFileName. The eldest insertion is evicted once a
     * put brings the size to 50, so at most 49 names are held; the synchronized wrapper guards
     * single calls, not a get followed by a put.
     */
    private static Map<String, String> mCacheFileNameMap = Collections.synchronizedMap(new LinkedHashMap<String, String>() {
        private static final long serialVersionUID = 1L;

        protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
            return size() >= 50;
        };
    });



    /**
     * Wallpaper List Record Preference
     */

    static List<PushLockscreenItem> loadWallpaperListRecords() {
        // Each stored value is one record's JSON keyed by its wallpaper id. Values
        // PushLockscreenItem cannot parse come back null and are skipped, and the order follows
        // the map from getAll, not the order of saving.
        List<PushLockscreenItem> ret = new ArrayList<PushLockscreenItem>();
        Map<String, ?> recordMap = getWallpaperListRecordPreference().getAll();
        for (String id : recordMap.keySet()) {
            PushLockscreenItem item = PushLockscreenItem.createFromJson((String) recordMap.get(id));
            if (item != null)
                ret.add(item);
        }
        return ret;
    }

    /**
     * Each object is stored under its wallpaperId, so a repeated id replaces the older record. If
     * reading an element throws, the loop stops but the commit still writes the objects added
     * before it.
     */
    static void saveWallpaperListRecords(JSONArray jsonArray) {
        SharedPreferences.Editor edit = getWallpaperListRecordPreference().edit();
        try {
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject json = jsonArray.getJSONObject(i);
                String id = json.optString(ATTR_PUSH_LOCKSCREEN_ID);
                edit.putString(id, json.toString());
            }
        } catch (Exception e) {
        }
        edit.commit();
    }

    static void removeWallpaperListRecords(List<String> list) {
        SharedPreferences.Editor edit = getWallpaperListRecordPreference().edit();
        for (String k : list) {
            edit.remove(k);
        }
        edit.commit();

    }

    private static SharedPreferences getWallpaperListRecordPreference() {
        Context context = LockScreenAppDelegate.getInstance().getApplicationContext();
        return context.getSharedPreferences("pw_wallpaper_list", Context.MODE_PRIVATE);
    }


    /**
     * The delimiter is a regular expression as in String.split, trailing empty pieces are dropped,
     * and null or empty input gives an empty list; for example "a,,b," yields [a, , b].
     */
    public static List<String> split(String delimiter, String tokens) {

        List<String> ret = new ArrayList<String>();
        if (!TextUtils.isEmpty(tokens)) {
            String[] tmp = tokens.split(delimiter);
            for (int i = 0; i < tmp.length; i++) {
                ret.add(tmp[i]);
            }

        }
        return ret;
    }

    /**
     * User Like Tag List Preference
     */
    static List<String> loadUserLikeTagListOnlyId() {
        // Ids are kept as one comma-joined string, so nothing stored reads back as an empty list.
        String tmp = getCommonPreference().getString("user_like_tag_ids", "");
        return split(",", tmp);
    }

    /**
     * Each token is appended by its string form, so a null token becomes the text null and an
     * empty list gives an empty string; join(",", [7, 9]) gives "7,9".
     */
    public static String join(CharSequence delimiter, List tokens) {
        boolean firstTime = true;
        StringBuilder sb = new StringBuilder();
        // 遍历源参数，在首个元素前不增加delimiter
        for (Object token : tokens) {
            if (firstTime) {
                firstTime = false;
            } else {
                sb.append(delimiter);
            }
            sb.append(token);
        }
        return sb.toString();
    }

    /**
     * The flag lets hasSavedUserLikeTagList tell a saved empty list from never having saved, since
     * both read back as empty.
     */
    static void saveUserLikeTagListOnlyId(List<String> userLikeTagId) {
        SharedPreferences.Editor edit = getCommonPreference().edit();
        edit.putString("user_like_tag_ids", join(",", userLikeTagId));
        edit.putBoolean("has_saved_user_like_tag", true);
        edit.commit();
    }

    static boolean hasSavedUserLikeTagList() {
        return getCommonPreference().getBoolean("has_saved_user_like_tag", false);
    }


    /**
     * Play Record Preference
     */
    static void removePlayRecords(List<String> list) {
        SharedPreferences.Editor edit = getPlayRecordPreference().edit();
        for (String k : list) {
            edit.remove(k);
        }
        edit.commit();
    }

    static SharedPreferences getPlayRecordPreference() {
        Context context = LockScreenAppDelegate.getInstance().getApplicationContext();
        return context.getSharedPreferences("pw_play", Context.MODE_PRIVATE);
    }


    static SharedPreferences getCommonPreference() {
        Context context = LockScreenAppDelegate.getInstance().getApplicationContext();
        return context.getSharedPreferences("pw_common", Context.MODE_PRIVATE);
    }


    static int getTagThumbnailWidth() {
        // Read from resources once, already converted to whole pixels.
        if (sTagWidth == -1) {
            Context context = LockScreenAppDelegate.getInstance().getApplicationContext();
            sTagWidth = context.getResources()
                    .getDimensionPixelSize(R.dimen.lockcreen_magazine_thumbnail_width);
        }

        return sTagWidth;
    }

    static int getLockscreenPreviewWidth() {
        if (sLockscreenWidth == -1) {
            // No context is passed, so only system display metrics count; if they report a
            // non-positive size the width becomes 0 and stays cached.
            sLockscreenWidth = PushLockscreenUtils.getScreenSize(null).x;
        }
        return sLockscreenWidth;
    }

    public static Point getScreenSize(Context context) {
        Point p = new Point();
        DisplayMetrics display = Resources.getSystem().getDisplayMetrics();
        p.x = display.widthPixels;
        p.y = display.heightPixels;

        if (p.x > 0 && p.y > 0) {
            return p;
        }

        try {
            // Fall back to the activity's display when the system metrics are unusable
            if (context == null) {
                // With no context the result is 0 by 0, dropping any partly valid system values.
                p = new Point();
            } else {
                ((Activity) context).getWindowManager().getDefaultDisplay().getSize(p);
            }
        } catch (Exception e) {

        }
        // If the cast to Activity or the display call throws, p is returned as it stood, still
        // holding the system values.
        return p;
    }


    /**
     * Threads without a Looper pass; only the main thread is rejected, after the exception is
     * logged with its stack.
     */
    public static void ensureNotOnMainThread() {
        Looper looper = Looper.myLooper();
        if (looper != null && looper == Looper.getMainLooper()) {
            IllegalStateException exception = new IllegalStateException(
                    "calling this from your main thread can lead to ANRs");
            Log.e(TAG, "calling this from your main thread can lead to ANRs", exception);
            throw exception;
        }
    }

    /**
     * True on the first element of a that b contains by equals; a null list counts as sharing
     * nothing.
     */
    public static boolean intersected(List a, List b) {
        if (a == null || b == null)
            return false;
        for (Object tmp : a) {
            if (b.contains(tmp)) {
                return true;
            }
        }
        return false;
    }

    public static void ensureOnMainThread() {
        Looper looper = Looper.myLooper();
        // Unlike ensureNotOnMainThread, a thread with no Looper fails here too.
        if (looper == null || looper != Looper.getMainLooper()) {
            IllegalStateException exception = new IllegalStateException("calling this must in your main thread");
            Log.e(TAG, "calling this must in your main thread", exception);
            throw exception;
        }
    }

    /**
     * An empty cached value counts as a miss. The name is the last path segment; while it exceeds
     * 48 characters it keeps its first half plus its hash code, so a 60-character segment becomes
     * 30 characters plus a hash of at most 11, at most 41 in all.
     */
    public static String getStandardFileName(String url) {
        String cacheFileName = mCacheFileNameMap.get(url);

        if (TextUtils.isEmpty(cacheFileName)) {
            String[] pieces = url.split("/");
            cacheFileName = pieces[pieces.length - 1];
            while (cacheFileName.length() > 48) {
                cacheFileName = cacheFileName.substring(0, cacheFileName.length() / 2)
                        + cacheFileName.hashCode();
            }
            mCacheFileNameMap.put(url, cacheFileName);
        }
        return cacheFileName;
    }
}
