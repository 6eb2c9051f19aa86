/*
 * Stand-in for Google Play services' availability check: the Play Games stand-ins are always there, so it answers
 * SUCCESS (0).
 */
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

	/**
	 * The context is ignored, whereas the real check inspects the device's Play services.
	 */
	public static int isGooglePlayServicesAvailable(Context context) {
		return 0;
	}
}
