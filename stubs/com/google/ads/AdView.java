// Stand-in for the old AdMob SDK (com.google.ads), which no registry serves. The ad service is
// not rebuilt: this banner view is empty (a layout with no child takes no room) and every load reports to its listener that no ad came,
// so the caller's own fallback shows.
package com.google.ads;

import android.app.Activity;
import android.widget.RelativeLayout;

public class AdView extends RelativeLayout implements Ad {
	private AdListener mListener;

	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
	}

	public void setAdListener(AdListener listener) {
		mListener = listener;
	}

	public void loadAd(AdRequest request) {
		com.google.ads.util.a.a("No ad service here; no ad for this request.");
		if (mListener != null)
			mListener.onFailedToReceiveAd(this, AdRequest.ErrorCode.NO_FILL);
	}

	public void stopLoading() {
	}
}
