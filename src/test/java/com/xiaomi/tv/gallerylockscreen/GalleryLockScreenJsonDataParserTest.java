/*
 * Checks how the parser reads the reply envelope. A null string, a body that is not JSON and a
 * file that cannot be opened each give a pair of API_RESPONSE_CODE_NONE and null data. A readable
 * JSON file gives its apiCode as the integer and its apiData object as the JSON.
 */
package com.xiaomi.tv.gallerylockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Pair;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/** The response envelope: a request without a readable answer reads as a failure. */
@RunWith(RobolectricTestRunner.class)
public class GalleryLockScreenJsonDataParserTest {

    @Test
    public void missingOrUnreadableTextGivesNoCodeAndNoData() throws Exception {
        // The three inputs cover both overloads: a null String, text that is not JSON, and a File
        // path that cannot be opened. One loop then asserts the same failed shape for each.
        for (Pair<Integer, JSONObject> failed : Arrays.asList(GalleryLockScreenJsonDataParser.parseBaseJsonData((String) null),
                GalleryLockScreenJsonDataParser.parseBaseJsonData("<html>busy</html>"),
                GalleryLockScreenJsonDataParser.parseBaseJsonData(new File("/nonexistent/page")))) {
            assertEquals(LockscreenConstants.API_RESPONSE_CODE_NONE, failed.first.intValue());
            assertNull(failed.second);
        }
    }

    @Test
    public void codeAndDataAreReadFromTheirKeys() throws Exception {
        File file = File.createTempFile("page", ".json");
        // The file holds apiCode 7 and apiData {"isEnding":true}, so the pair must read back as 7
        // and an object whose isEnding is true.
        Files.write(file.toPath(), "{\"apiCode\":7,\"apiData\":{\"isEnding\":true}}".getBytes());
        Pair<Integer, JSONObject> parsed = GalleryLockScreenJsonDataParser.parseBaseJsonData(file);
        assertEquals(7, parsed.first.intValue());
        assertEquals(true, parsed.second.getBoolean("isEnding"));
    }
}
