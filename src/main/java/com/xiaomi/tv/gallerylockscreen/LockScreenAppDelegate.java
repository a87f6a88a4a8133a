/*
 * Keeps a static handle to the delegate and a network-enabled flag made of two parts: a stored
 * preference ("network_enable"/"enable") and an in-memory flag that lasts only for the process.
 * onCreate stores itself in m_app, turns the stored flag on when
 * PushLockscreenManager.checkOldEnable reports an older setting, and, if networking is on, starts
 * push and runs appLaunchCheck(false) on a new thread. Other threads can block in waitForNetwork
 * until EnableNetwork changes the flag and calls notifyAll. m_app must be set by onCreate before
 * getInstance or a persisting EnableNetwork call runs.
 */
package com.xiaomi.tv.gallerylockscreen;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import miui.external.Application;
import miui.external.ApplicationDelegate;

public class LockScreenAppDelegate extends ApplicationDelegate {

    /**
     * Null until onCreate runs; IsEnableNetwork checks for that, while getInstance and
     * EnableNetwork(x, false) dereference it directly.
     */
    public static LockScreenAppDelegate m_app;

    static Application getInstance() {
        return m_app.getApplication();
    }

    /**
     * Written inside the m_Notify lock in EnableNetwork, but read without that lock in
     * IsEnableNetwork.
     */
    protected static boolean m_bNetworkCheck = false;
    protected static Object m_Notify = new Object();

    /**
     * Returns true if either flag is set. For example, EnableNetwork(true, true) turns it on for
     * this process only, while a stored true also survives a restart.
     */
    public static boolean IsEnableNetwork() {
        if (m_app != null) {
            Application app = getInstance();
            SharedPreferences settings = app.getSharedPreferences("network_enable", Context.MODE_PRIVATE);
            boolean bJustEnable = settings.getBoolean("enable", false);
            return bJustEnable || m_bNetworkCheck;
        }
        return false;
    }

    /**
     * Always waits for the next notifyAll, for any bEnable value, without checking the flag first,
     * so a call made after EnableNetwork has already run keeps waiting. An interrupt ends the wait
     * silently; callers must call IsEnableNetwork to learn the result.
     */
    public static void waitForNetwork() {
        synchronized (m_Notify) {
            try {
                m_Notify.wait();
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * With bOnce true the preference is not touched and only m_bNetworkCheck changes. With false
     * the value is stored with commit, which writes before it returns, and the in-memory flag is
     * also set.
     */
    public static void EnableNetwork(boolean bEnable, boolean bOnce) {
        if (!bOnce) {
            Application app = LockScreenAppDelegate.getInstance();
            SharedPreferences settings = app.getSharedPreferences("network_enable", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("enable", bEnable);
            editor.commit();
        }

        // Setting the flag and notifying under the same lock means a woken waiter sees the new
        // value.
        synchronized (m_Notify) {
            m_bNetworkCheck = bEnable;
            m_Notify.notifyAll();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before the calls below, because the persisting EnableNetwork and
        // IsEnableNetwork both reach the preferences through m_app.
        m_app = this;
        PushLockscreenManager manager = PushLockscreenManager.getInstance();
        if (manager.checkOldEnable()) {
            EnableNetwork(true, false);
        }
        if (IsEnableNetwork()) {
            manager.InitPush(this);
            // appLaunchCheck runs off the calling thread; nothing joins or keeps this thread.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    PushLockscreenManager.getInstance().appLaunchCheck(false);
                }
            }).start();
        }

        Log.d("LockScreenAppDelegate", "onCreate");
    }

}
