/*
 * Each test starts the app, launches the magazine activity and expects the network consent dialog
 * to be showing, then presses one button and checks the stored preference, the in-process network
 * switch and the activity. Cancel stores networking off and finishes the screen. OK alone enables
 * networking until the next app start and writes nothing. OK with the no-longer-show box checked
 * stores networking on, so a second launch raises no new dialog.
 */
package com.xiaomi.tv.gallerylockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.SharedPreferences;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** Job 3: the network consent dialog's three outcomes. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class NetworkConsentTest {

    private Application mApp;
    private LockscreenMagazineActivity mActivity;
    private AlertDialog mDialog;

    @Before
    public void launch() throws Exception {
        // mApp is set first because stored() reads its preferences in every test.
        mApp = AppHost.startApp(true);
        mActivity = Robolectric.buildActivity(LockscreenMagazineActivity.class).setup().get();
        mDialog = AppHost.dialog();
        assertTrue(mDialog.isShowing());
    }

    /**
     * The choice is remembered in the "network_enable" preference file under the key "enable";
     * mode 0 is the private mode.
     */
    private SharedPreferences stored() {
        return mApp.getSharedPreferences("network_enable", 0);
    }

    @Test
    public void cancelStoresNetworkingOffAndClosesTheScreen() throws Exception {
        mDialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHost.settle(100);
        assertTrue(mActivity.isFinishing());
        assertFalse(stored().getBoolean("enable", true));
        assertFalse(LockScreenAppDelegate.IsEnableNetwork());
        // After cancel, the page load that was waiting for consent counts as ended. Its data group
        // reports that it reached the bottom, and only the system tag row is left.
        assertTrue("the waiting page load failed: no more loads", AppHost.adapter(mActivity).getDataGroup(0).isReachBottom());
        assertEquals(1, AppHost.adapter(mActivity).getCount());
    }

    @Test
    public void okEnablesNetworkingForThisProcessOnly() throws Exception {
        mDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle(100);
        assertFalse(mDialog.isShowing());
        assertTrue(LockScreenAppDelegate.IsEnableNetwork());
        // OK without the box writes no "enable" key. After the app restart on the next line, the
        // switch reads false again.
        assertFalse(stored().contains("enable"));
        AppHost.startApp(true);
        assertFalse(LockScreenAppDelegate.IsEnableNetwork());
    }

    @Test
    public void okWithNoLongerShowStoresNetworkingOn() throws Exception {
        ((CheckBox) mDialog.findViewById(R.id.no_longer_tips)).setChecked(true);
        mDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle(100);
        assertTrue(stored().getBoolean("enable", false));
        AppHost.startApp(true);
        AlertDialog before = AppHost.dialog();
        Robolectric.buildActivity(LockscreenMagazineActivity.class).setup();
        // Passes if the second launch created no dialog, so the latest is still the earlier one,
        // or if the newest dialog is not showing. Either way the stored choice skipped the prompt.
        assertTrue(before == AppHost.dialog() || !AppHost.dialog().isShowing());
    }
}
