/*
 * Starts the app by handing its lifecycle to a LockScreenAppDelegate, which does all startup work.
 */
package com.xiaomi.tv.gallerylockscreen;

import miui.external.Application;
import miui.external.ApplicationDelegate;

public class LockScreenApp extends Application {

    @Override
    public ApplicationDelegate onCreateApplicationDelegate() {
        return new LockScreenAppDelegate();
    }

}
