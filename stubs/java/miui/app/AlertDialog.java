/*
 * Stand-in for the platform SDK's miui.app.AlertDialog: the plain Android AlertDialog, made by
 * its Builder.
 */
package miui.app;

import android.content.Context;

public class AlertDialog extends android.app.AlertDialog {

    protected AlertDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context mContext;

        public Builder(Context context) {
            mContext = context;
        }

        public AlertDialog create() {
            return new AlertDialog(mContext);
        }
    }
}
