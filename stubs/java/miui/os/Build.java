/*
 * Stand-in for the platform SDK's miui.os.Build: the build kind and region, read from the
 * device's system properties (ro.build.international, ro.build.region; a plain build in
 * region CN when they are unset).
 */
package miui.os;

import android.os.SystemProperties;

public class Build extends android.os.Build {

    public static final boolean IS_INTERNATIONAL_BUILD =
            SystemProperties.getBoolean("ro.build.international", false);

    public static String getRegion() {
        return SystemProperties.get("ro.build.region", "CN");
    }
}
