/*
 * Test helper: plays the host's part around the app. Starts the app as a fresh process would
 * (statics reset, as the app has them at process start), sets the device's network, lets the main
 * looper and the app's worker threads run, and asks the magazine provider from a worker thread
 * as the system lock screen does.
 */
package com.xiaomi.tv.gallerylockscreen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

class AppHost {

    /** Starts (or restarts) the app process: statics as at process start, then onCreate. */
    static Application startApp(boolean wifi) throws Exception {
        if (LockScreenAppDelegate.m_app != null) {
            waitFor(() -> !downloadsRunning(), 10000);
        }
        setStatic(PushLockscreenManager.class, "sInstance", null);
        setStatic(PushLockscreenSyncStrategy.class, "sDownloadWallpaperTaskRunning", false);
        LockScreenAppDelegate.m_app = null;
        LockScreenAppDelegate.m_bNetworkCheck = false;
        boolean created = RuntimeEnvironment.application != null;
        Application app = RuntimeEnvironment.getApplication();
        setNetwork(app, wifi);
        if (created) {
            app.onCreate();
        }
        return app;
    }

    static final String AUTHORITY = "com.xiaomi.tv.gallerylockscreen.lockscreen_magazine_provider";
    static final String OLD_AUTHORITY = "com.android.thememanager.lockscreen_magazine_provider";

    static String authority(Context context) {
        return Settings.System.getString(context.getContentResolver(), "lock_wallpaper_provider_authority");
    }

    static void setAuthority(Context context, String authority) {
        Settings.System.putString(context.getContentResolver(), "lock_wallpaper_provider_authority", authority);
    }

    static void setNoNetwork(Context context) {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static LockscreenTagAdapter adapter(android.app.Activity activity) {
        ListView list = activity.findViewById(android.R.id.list);
        return (LockscreenTagAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** Taps the row that shows adapter position N, as the user would. */
    static void tap(android.app.Activity activity, int position) throws InterruptedException {
        ListView list = activity.findViewById(android.R.id.list);
        list.setSelection(position + list.getHeaderViewsCount());
        settle(100);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).getTag() == adapter(activity).getItem(position)) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("row " + position + " is not shown");
    }

    /** A wallpaper record as the server or a push sends it. */
    static JSONObject wallpaper(String id, String image, String... tags) throws Exception {
        return new JSONObject().put("wallpaperId", id).put("name", id).put("tags", new JSONArray(java.util.Arrays.asList(tags)))
                .put("downloadUrlRoot", "https://images.service.example/img/").put("payloadLocator", image);
    }

    /** Stores the records, as a sync would. */
    static void store(JSONObject... wallpapers) {
        PushLockscreenUtils.saveWallpaperListRecords(new JSONArray(java.util.Arrays.asList(wallpapers)));
    }

    /** Writes an image file into the cache, as a download would, modified the given days ago. */
    static File cacheFile(String id, int daysAgo) throws Exception {
        File file = new File(PushLockscreenItem.getLocalPath(id));
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), new byte[] {1});
        file.setLastModified(java.lang.System.currentTimeMillis() - daysAgo * 86_400_000L);
        return file;
    }

    static SharedPreferences playRecords() {
        return PushLockscreenUtils.getPlayRecordPreference();
    }

    static boolean downloadsRunning() {
        try {
            return (Boolean) staticField(PushLockscreenSyncStrategy.class, "sDownloadWallpaperTaskRunning").get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the app's code on a worker thread, as the app's own threads do. */
    static <T> T onWorker(Callable<T> call) throws Exception {
        return Executors.newSingleThreadExecutor().submit(call).get();
    }

    static void setNetwork(Context context, boolean wifi) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        staticField(cls, name).set(null, value);
    }

    static Field staticField(Class<?> cls, String name) throws ReflectiveOperationException {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Runs the main looper and lets worker threads go on for about the given time. */
    static void settle(long millis) throws InterruptedException {
        long end = System.nanoTime() + millis * 1_000_000;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        } while (System.nanoTime() < end);
    }

    /** Settles until the condition holds; false after the timeout. */
    static boolean waitFor(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
        long end = System.nanoTime() + timeoutMillis * 1_000_000;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                return false;
            }
            settle(50);
        }
        return true;
    }

    /** The system lock screen's call, made from a worker thread. */
    static String askNextLockscreen(Context context) throws Exception {
        return onWorker(() -> {
            Bundle result = context.getContentResolver().call(Uri.parse("content://" + AUTHORITY),
                    LockscreenMagazineProvider.METHOD_GET_NEXT_LOCKSCREEN, null, null);
            return result.getString(LockscreenMagazineProvider.KEY_RESULT);
        });
    }
}
