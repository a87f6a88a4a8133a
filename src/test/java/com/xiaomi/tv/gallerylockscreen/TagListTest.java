/*
 * Checks the tag list and the image decoder. Before consent the list holds only the system tag and
 * shows its spinner. After OK, the first page brings the row count to 21, and scrolling to the end
 * brings it to 26 and marks the group as ended. The decoder test checks that a job blocked on
 * another download's claim on its file gives way to a newer job and never writes that file. It
 * also checks that a job accepted by a pool that is then shut down writes nothing.
 */
package com.xiaomi.tv.gallerylockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import contentserver.ContentServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.File;
import java.util.Set;

/** Job 4: the tag list, page by page, with thumbnails. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TagListTest {

    @Before
    public void start() throws Exception {
        ContentServer.ensureStarted();
        AppHost.startApp(true);
    }

    @Test
    public void listShowsTheSystemTagThenTheServerTagsPageByPage() throws Exception {
        LockscreenMagazineActivity activity = Robolectric.buildActivity(LockscreenMagazineActivity.class).setup().get();
        LockscreenTagAdapter adapter = AppHost.adapter(activity);
        View spinner = activity.findViewById(R.id.loadingprogressbar);
        // Before consent the list holds only the system tag row.
        assertEquals(1, adapter.getCount());
        assertEquals(activity.getString(R.string.lockscreen_magazine_system_title), adapter.getItem(0).mTitle);
        assertTrue("the first page waits for consent", spinner.isShown());
        ListView list = activity.findViewById(android.R.id.list);
        adapter.getView(0, null, list);
        // Builds row 0 twice with no convertView and asserts nothing, so this only checks that the
        // system row can be built again without an exception.
        adapter.getView(0, null, list);

        AppHost.dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // 21 rows are the system tag plus the 20 tags of the first page.
        assertTrue(AppHost.waitFor(() -> adapter.getCount() == 21, 5000));
        assertFalse(spinner.isShown());
        AppHost.settle(300);
        // After a further settle the count is still 21, so the first page was not appended twice.
        assertEquals("the page was loaded once", 21, adapter.getCount());
        assertEquals("All online", adapter.getItem(1).mTitle);
        View row = list.getChildAt(2);
        // The summary must read as a count such as "12 subscribers", and the thumbnail must become
        // a bitmap once its download ends.
        assertTrue(((TextView) row.findViewById(R.id.summary)).getText().toString().matches("\\d+ subscribers"));
        assertTrue(AppHost.waitFor(() -> ((ImageView) row.findViewById(R.id.thumbnail)).getDrawable() instanceof BitmapDrawable, 5000));

        list.setSelection(list.getCount() - 1);
        // Reaching the last row loads a page of five more tags, 26 rows in all, and that page ends
        // the list.
        assertTrue(AppHost.waitFor(() -> adapter.getCount() == 26, 5000));
        assertTrue(adapter.getDataGroup(0).isReachBottom());
        assertEquals("Sunsets", adapter.getItem(25).mTitle);
    }

    @Test
    public void decoderKeepsAnotherJobsDownloadClaimAndOutlivesAShutPool() throws Exception {
        LockScreenAppDelegate.EnableNetwork(true, false);
        String image = "https://images.service.example/img/webp/w200q100/green.png";
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "decoder");
        File held = new File(dir, "held"), other = new File(dir, "other");
        // Reads ImageDecoder's static set of file paths being downloaded by reflection. The
        // synchronized blocks lock the set's own monitor around each change.
        @SuppressWarnings("unchecked")
        Set<String> claims = (Set<String>) AppHost.staticField(ImageDecoder.class, "sDownloadingFileSet").get(null);
        synchronized (claims) {
            claims.add(held.getPath()); // another decoder is downloading this file
        }
        ImageDecoder decoder = new ImageDecoder(1);
        decoder.decodeImageAsync(new ImageUtils.ImageJobInfo(held.getPath(), image));
        // The job for held cannot start its download while the path is claimed.
        AppHost.settle(200);
        decoder.decodeImageAsync(new ImageUtils.ImageJobInfo(other.getPath(), image)); // cancels the waiting job
        assertTrue(AppHost.waitFor(other::exists, 5000));
        AppHost.settle(300);
        // held is still absent after the other job finished, so the blocked job did not take over
        // the claim.
        assertFalse("the claim stays with its holder", held.exists());
        synchronized (claims) {
            claims.remove(held.getPath());
            // notifyAll wakes any thread waiting on the set's monitor after the claim is released.
            claims.notifyAll();
        }

        ImageDecoder.DecodeThreadPool pool = new ImageDecoder.DecodeThreadPool(1, 1);
        decoder.setThreadPool(pool);
        // decodeImageAsync accepts the job on the one-thread pool, but after the shutdown the late
        // file is never written.
        assertTrue(decoder.decodeImageAsync(new ImageUtils.ImageJobInfo(new File(dir, "late").getPath(), image)));
        pool.shutdown();
        AppHost.settle(100);
        assertFalse(new File(dir, "late").exists());
    }
}
