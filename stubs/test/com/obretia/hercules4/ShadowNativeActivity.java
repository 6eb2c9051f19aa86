/*
 * Stand-in for the native game's host on Robolectric: a shadow of android.app.NativeActivity whose onCreate runs
 * Activity's onCreate only. Android would load the game's library here and hand it the window and the input.
 */
package com.obretia.hercules4;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.NativeActivity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(NativeActivity.class)
public class ShadowNativeActivity extends ShadowActivity {

	@Implementation
	protected void onCreate(Bundle savedInstanceState) {
		// This calls Activity.onCreate directly, skipping NativeActivity's own, which loads the
		// native library named in the manifest's metadata.
		reflector(ActivityReflector.class, realActivity).onCreate(savedInstanceState);
	}

	@ForType(Activity.class)
	interface ActivityReflector {
		@Direct
		void onCreate(Bundle savedInstanceState);
	}
}
