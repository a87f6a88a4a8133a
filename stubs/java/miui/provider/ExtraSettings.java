/*
 * Stand-in for the platform SDK's miui.provider.ExtraSettings: its System settings hand on to
 * android.provider.Settings.System.
 */
package miui.provider;

import android.content.ContentResolver;

public class ExtraSettings {

    public static class System {

        public static String getString(ContentResolver resolver, String name) {
            return android.provider.Settings.System.getString(resolver, name);
        }

        public static boolean putString(ContentResolver resolver, String name, String value) {
            return android.provider.Settings.System.putString(resolver, name, value);
        }
    }
}
