// Stand-in for the old AdMob SDK (com.google.ads), which no registry serves: a banner request,
// holding the location the caller gives it.
package com.google.ads;

import android.location.Location;

public class AdRequest {
	public enum ErrorCode {
		NO_FILL
	}

	private Location mLocation;

	public void setLocation(Location location) {
		mLocation = location;
	}
}
