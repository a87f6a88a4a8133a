/*
 * Stand-in for the platform SDK's miui.app.Activity: the plain Android Activity.
 */
package miui.app;

public class Activity extends android.app.Activity {
}
