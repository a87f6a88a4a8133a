/*
 * Stand-in for the platform SDK's miui.external.ApplicationDelegate: a ContextWrapper over the
 * Application it is attached to, which receives the Application's onCreate.
 */
package miui.external;

import android.content.ContextWrapper;

public abstract class ApplicationDelegate extends ContextWrapper {

    private Application mApplication;

    public ApplicationDelegate() {
        super(null);
    }

    void attach(Application application) {
        mApplication = application;
        attachBaseContext(application);
    }

    public Application getApplication() {
        return mApplication;
    }

    public void onCreate() {
    }
}
