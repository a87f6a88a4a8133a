/*
 * Stand-in for the platform SDK's miui.external.Application (the maker's SDK, not served by any
 * registry): an Application that hands its lifecycle to the delegate that the subclass creates.
 */
package miui.external;

public abstract class Application extends android.app.Application {

    private ApplicationDelegate mDelegate;

    public abstract ApplicationDelegate onCreateApplicationDelegate();

    @Override
    public void onCreate() {
        super.onCreate();
        mDelegate = onCreateApplicationDelegate();
        if (mDelegate != null) {
            mDelegate.attach(this);
            mDelegate.onCreate();
        }
    }
}
