/*
 * The magazine's wallpaper provider, found by the system lock screen through the authority that
 * enableLockscreenMagazine stores. Asked through call(METHOD_GET_NEXT_LOCKSCREEN) from a worker
 * thread, it answers under KEY_RESULT with getNextLockscreenUri(): a file: URI, or null when it
 * is not yet time to switch or nothing qualifies. It holds no table.
 */
package com.xiaomi.tv.gallerylockscreen;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

public class LockscreenMagazineProvider extends ContentProvider {

    public static final String METHOD_GET_NEXT_LOCKSCREEN = "getNextLockscreen";
    public static final String KEY_RESULT = "result_string";

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!METHOD_GET_NEXT_LOCKSCREEN.equals(method)) {
            return null;
        }
        Bundle result = new Bundle();
        result.putString(KEY_RESULT, PushLockscreenManager.getInstance().getNextLockscreenUri());
        return result;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
