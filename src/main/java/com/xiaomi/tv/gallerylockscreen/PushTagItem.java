/*
 * Builds tag entries from server JSON, deriving each thumbnail URL from the download root, a
 * width-specific path segment and the payload locator, and picks a fallback tag id by build type
 * and region.
 */
package com.xiaomi.tv.gallerylockscreen;

import miui.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

public class PushTagItem {

    String mTitle;
    String mId;
    String mThumbnailUrl;
    String mSubscribeCount;

    static final String TAG_ID_SYSTEM_DEFAULT = "tag_id_system_default";

    protected static final String TAG_ID_ALL_ONLINE = "f1920a8c-6007-11e5-950a-002590c3ab24";
    protected static final String TAG_ID_ALL_ONLINE_IN = "048be06-61e6-11e5-87b8-002590c3ab24";
    static String getDefaultTag() {
        // Non-international builds get one id, international builds in region IN another, and
        // every other region gets null.
        if (!Build.IS_INTERNATIONAL_BUILD) {
            return TAG_ID_ALL_ONLINE;
        } else if (Build.getRegion().equalsIgnoreCase("IN")) {
            return TAG_ID_ALL_ONLINE_IN;
        }
        return null;
    }

    static PushTagItem createFromJson(String jsonStr) {
        PushTagItem item = null;
        // Malformed JSON gives null rather than an exception.
        try {
            JSONObject json = new JSONObject(jsonStr);
            item = createFromJson(json);
        } catch (JSONException e) {

        }
        return item;
    }

    static PushTagItem createFromJson(JSONObject json) {
        PushTagItem item = null;
        try {
            item = new PushTagItem();
            // Absent keys leave the matching field null.
            item.mId = json.optString("tagId", null);
            item.mTitle = json.optString("name", null);
            item.mSubscribeCount = json.optString("subscribers", null);

            String urlRoot = json.optString("downloadUrlRoot", null);
            String urlPath = json.optString("payloadLocator", null);
            // With a thumbnail width of 300 this segment is webp/w300q100/, placed between the
            // root and the locator.
            String urlPrefix = String.format("webp/w%sq%s/",
                    PushLockscreenUtils.getTagThumbnailWidth(), LockscreenConstants.IMAGE_QUALITY_PUSH_WALLPAPER);
            item.mThumbnailUrl = urlRoot + urlPrefix + urlPath;

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including reading the width, yields null.
            item = null;
        }
        return item;
    }
  
}
