/*
 * The app's start under Robolectric (its host), with the content server stand-in up: Robolectric
 * creates the manifest's LockScreenApp, the device is on Wi-Fi, LockscreenMagazineActivity is
 * launched and what its screen shows is printed. Run: mvn -q test -Dtest=StartApp
 * -Dstart.actions="a,b,..." then acts as the user and the lock screen would, printing the
 * screen after each action:
 *   ok | okremember | cancel   a button of the network consent dialog (okremember checks its box)
 *   tap:N                      taps list row N (0 is the system tag)
 *   end                        scrolls the list to its end
 *   apply                      taps Apply
 *   restart                    the app's process starts anew and the screen is launched again
 *   push:TAG                   the push server publishes the catalogue's wallpapers of TAG to topic TAG
 *   next                       the lock screen asks the magazine provider for the next wallpaper
 * The normal test run does not run it (its name matches no test pattern).
 */
package com.xiaomi.tv.gallerylockscreen;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.xiaomi.mipush.sdk.PushService;

import contentserver.ContentServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartApp {

    /**
     * The screen being driven. restart replaces it, so act and printScreen always read this field.
     */
    private LockscreenMagazineActivity mActivity;

    @Test
    public void start() throws Exception {
        ContentServer.ensureStarted();
        AppHost.startApp(true);
        mActivity = Robolectric.buildActivity(LockscreenMagazineActivity.class).setup().get();
        AppHost.settle(1000);
        printScreen("launched");
        // Actions are comma-separated. An unset property gives one empty string, which the trim
        // check skips, so only the launched screen is printed.
        String actions = System.getProperty("start.actions", "");
        for (String action : actions.split(",")) {
            if (!action.trim().isEmpty()) {
                act(action.trim());
                printScreen(action.trim());
            }
        }
    }

    private void act(String action) throws Exception {
        // The consent actions act on the most recently created dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (action.startsWith("ok") || action.equals("cancel")) {
            if (action.equals("okremember")) {
                ((CheckBox) dialog.findViewById(R.id.no_longer_tips)).setChecked(true);
            }
            // cancel presses the negative button; ok and okremember press the positive one.
            dialog.getButton(action.equals("cancel") ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_POSITIVE).performClick();
        } else if (action.startsWith("tap:")) {
            ListView list = mActivity.findViewById(android.R.id.list);
            // N counts rows of the tag list, so the header views are added to get the ListView
            // position. With one header, tap:0 becomes position 1.
            int position = Integer.parseInt(action.substring(4)) + list.getHeaderViewsCount();
            list.setSelection(position);
            AppHost.settle(200);
            // A ListView only has children for rows that are on screen, so the child index is the
            // position minus the first visible position. The selection and settle above bring the
            // row on screen.
            list.getChildAt(position - list.getFirstVisiblePosition()).performClick();
        } else if (action.equals("end")) {
            ListView list = mActivity.findViewById(android.R.id.list);
            // Selecting the last row is how TagListTest brings in the next page.
            list.setSelection(list.getCount() - 1);
        } else if (action.equals("restart")) {
            mActivity.finish();
            AppHost.startApp(true);
            // Toasts are reset so that the toast line in printScreen shows only what the new
            // launch produces.
            ShadowToast.reset();
            mActivity = Robolectric.buildActivity(LockscreenMagazineActivity.class).setup().get();
        } else if (action.equals("apply")) {
            mActivity.findViewById(R.id.apply).performClick();
        } else if (action.startsWith("push:")) {
            String tag = action.substring(5);
            // The catalogue folder comes from the stub.catalogue property; its catalogue.json
            // holds a "wallpapers" array.
            JSONArray catalogue = new JSONObject(new String(Files.readAllBytes(new File(
                    System.getProperty("stub.catalogue"), "catalogue.json").toPath()))).getJSONArray("wallpapers");
            JSONArray message = new JSONArray();
            for (int i = 0; i < catalogue.length(); i++) {
                JSONObject w = catalogue.getJSONObject(i);
                // A match tests for the tag, with its quotes, in the JSON text of the tags array.
                // Because of the quotes, tag-art does not match inside a longer tag such as
                // "tag-arts".
                if (w.getJSONArray("tags").toString().contains("\"" + tag + "\"")) {
                    // Each match is copied, and download fields are added: the root on the content
                    // server host and payloadLocator from the wallpaper's image field.
                    message.put(new JSONObject(w.toString()).put("downloadUrlRoot", "https://" + ContentServer.HOST + "/img/")
                            .put("payloadLocator", w.getString("image")));
                }
            }
            // Prints publish's result, which PushTest shows is false for a topic the app has not
            // subscribed to.
            System.out.println("push to topic " + tag + ": " + PushService.publish(mActivity, tag, message.toString()));
        } else if (action.equals("next")) {
            System.out.println("next lock wallpaper: " + AppHost.askNextLockscreen(mActivity));
        }
        AppHost.settle(2500);
    }

    private void printScreen(String after) {
        // The whole screen is built in one builder and printed at once, so the output of one dump
        // stays together.
        StringBuilder out = new StringBuilder("\n=== screen after: " + after + " ===\n");
        if (mActivity.isFinishing()) {
            out.append("(activity finished)\n");
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog block appears only while the latest dialog is showing. It shows the title,
        // the declaration text, the box as [x] or [ ], and both button labels.
        if (dialog != null && dialog.isShowing()) {
            out.append("[dialog] ").append(shadowOf(dialog).getTitle()).append('\n');
            out.append("  ").append(((TextView) dialog.findViewById(R.id.declaration_content)).getText()).append('\n');
            CheckBox box = dialog.findViewById(R.id.no_longer_tips);
            out.append("  [").append(box.isChecked() ? 'x' : ' ').append("] ").append(box.getText()).append('\n');
            out.append("  buttons: ").append(dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText())
                    .append(" | ").append(dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText()).append('\n');
        }
        // The list's adapter is a HeaderViewListAdapter, so the tag adapter is unwrapped to reach
        // its items and the liked set.
        LockscreenTagAdapter adapter = (LockscreenTagAdapter) ((android.widget.HeaderViewListAdapter)
                ((ListView) mActivity.findViewById(android.R.id.list)).getAdapter()).getWrappedAdapter();
        out.append("[list] ").append(adapter.getCount()).append(" rows, loading: ")
                .append(mActivity.findViewById(R.id.loadingprogressbar).isShown()).append('\n');
        for (int i = 0; i < adapter.getCount(); i++) {
            PushTagItem item = adapter.getItem(i);
            // A fresh row is built with no convertView, only to read its summary text and
            // visibility.
            android.view.View row = adapter.getView(i, null, null);
            TextView summary = row.findViewById(R.id.summary);
            // Each line reads: index, [x] when the tag is liked, title, summary if visible, and a
            // thumbnail note. A liked row 2 might print as "   2 [x] <title> — <summary>
            // (thumbnail shown)".
            out.append(String.format("  %2d [%s] %s — %s%s%n", i, adapter.getUserLikeTagsSet().contains(item.mId) ? "x" : " ",
                    item.mTitle, summary.getVisibility() == android.view.View.VISIBLE ? summary.getText() : "",
                    thumbnail(item)));
        }
        Button apply = mActivity.findViewById(R.id.apply);
        out.append("[apply] ").append(apply.isEnabled() ? "enabled" : "disabled").append('\n');
        if (ShadowToast.getLatestToast() != null) {
            out.append("[toast] ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        out.append("[magazine] provider authority: ").append(PushLockscreenManager.getInstance().getLockscreenCurrentName())
                .append(", liked tags: ").append(PushLockscreenUtils.loadUserLikeTagListOnlyId())
                .append(", push topics: ").append(com.xiaomi.mipush.sdk.MiPushClient.getAllTopic(mActivity)).append('\n');
        // list() gives null when the cache folder does not exist, which is printed as [].
        String[] images = new File(PushLockscreenItem.getItemCachePath()).list();
        out.append("[cache] images: ").append(images == null ? "[]" : java.util.Arrays.toString(images)).append('\n');
        System.out.print(out);
    }

    /**
     * Returns "" for the system tag. Otherwise it returns a shown note if an on-screen row tagged
     * with this exact item has a bitmap, or a downloaded note if the thumbnail file exists under
     * the list cache folder.
     */
    private String thumbnail(PushTagItem item) {
        if (LockscreenTagAdapter.TAG_ID_SYSTEM_DEFAULT.equals(item.mId)) {
            return "";
        }
        ListView list = mActivity.findViewById(android.R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            // The row's tag is compared by identity with the adapter's item, not by id.
            if (list.getChildAt(i).getTag() == item) {
                android.widget.ImageView image = list.getChildAt(i).findViewById(R.id.thumbnail);
                if (image.getDrawable() instanceof android.graphics.drawable.BitmapDrawable) {
                    return " (thumbnail shown)";
                }
            }
        }
        File file = new File(mActivity.getCacheDir(), "list/" + PushLockscreenUtils.getStandardFileName("thumbnail" + item.mId));
        return file.exists() ? " (thumbnail downloaded)" : "";
    }
}
