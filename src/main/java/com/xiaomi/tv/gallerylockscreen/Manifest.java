/*
 * Holds the app's custom permission name as a constant string.
 */
package com.xiaomi.tv.gallerylockscreen;

public final class Manifest {
	public static final class permission {
		public static final java.lang.String MIPUSH_RECEIVE = "com.xiaomi.tv.gallerylockscreen.permission.MIPUSH_RECEIVE";
	}
}
