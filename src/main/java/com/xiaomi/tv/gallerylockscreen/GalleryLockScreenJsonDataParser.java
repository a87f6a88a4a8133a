/*
 * Reads the server's common response envelope: the result code under ATTR_API_RESPONSE_CODE and
 * the payload object under ATTR_API_RESPONSE_DATA. Missing or unreadable text gives
 * API_RESPONSE_CODE_NONE and a null payload, so a request that got no answer reads as a failure.
 */
package com.xiaomi.tv.gallerylockscreen;

import android.util.Pair;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class GalleryLockScreenJsonDataParser {

    public static Pair<Integer, JSONObject> parseBaseJsonData(String jsonText) {
        int code = LockscreenConstants.API_RESPONSE_CODE_NONE;
        JSONObject data = null;
        if (jsonText != null) {
            try {
                JSONObject root = new JSONObject(jsonText);
                code = root.optInt(LockscreenConstants.ATTR_API_RESPONSE_CODE, LockscreenConstants.API_RESPONSE_CODE_NONE);
                data = root.optJSONObject(LockscreenConstants.ATTR_API_RESPONSE_DATA);
            } catch (JSONException e) {
            }
        }
        return new Pair<Integer, JSONObject>(code, data);
    }

    public static Pair<Integer, JSONObject> parseBaseJsonData(File file) {
        String text = null;
        try (InputStream in = new FileInputStream(file)) {
            text = GalleryNetworkHelper.readStreamToString(in);
        } catch (IOException e) {
        }
        return parseBaseJsonData(text);
    }
}
