// Stand-in for the old AdMob SDK's logger (com.google.ads.util.a, its name as the callers give
// it), which no registry serves: writes one log line.
package com.google.ads.util;

import android.util.Log;

public final class a {
	private a() {
	}

	public static void a(String message) {
		Log.d("Ads", message);
	}
}
