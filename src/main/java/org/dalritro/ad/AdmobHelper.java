/*
 * Fills a caller-supplied container with a banner ad view and an inflated panel that promotes one
 * app chosen from resource arrays. setup inflates the panel first, then optionally builds the
 * banner and requests an ad, passing the last known device location when one is found, and shows
 * the panel at once. Listener callbacks then switch the panel: a received banner hides it, while a
 * failed load or a presented ad screen shows it again. Tapping the panel opens a market details
 * page for that app's package. mContext must be set before setup, and setActivity can replace it
 * later.
 */
package org.dalritro.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.List;
import java.util.Random;

public class AdmobHelper implements AdListener {
	/**
	 * Enable/Disable advertisiement in this application
	 */
	public static final boolean HAS_ADS = true;
	private static final String TAG = "AdmobHelper";
	/**
	 * The icon at each position pairs with the same position in the package, name and description
	 * string arrays, so those arrays need at least as many entries as this one.
	 */
	static int[] icons = { R.drawable.blacklist, R.drawable.blacklist,
			R.drawable.groupsms, R.drawable.gv_sms,
			R.drawable.root_uninstaller, R.drawable.antibomber,
			R.drawable.sms_limit_removal, R.drawable.group_organizer,
			R.drawable.file_explorer };
	private Location mLocation;
	private AdView mAdView;
	private View mLocalAdContainer;
	private ViewGroup mContainer;
	/**
	 * True once the panel has been filled and wired, so repeated shows keep the same app instead
	 * of drawing a new one.
	 */
	private boolean mAdAssigned = false;
	private Activity mContext;

	public AdmobHelper(Activity context) {
		mContext = context;
	}

	/**
	 * Stops any pending banner load; errors are swallowed because this runs during teardown.
	 */
	public void onDestroy() {
		try {
			if (mAdView != null)
				mAdView.stopLoading();
		} catch (Throwable e) {

		}
	}

	public void setActivity(Activity context) {
		mContext = context;
	}

	/**
	 * Order matters: the panel must exist before setUpAd calls showMyApps, or that call only logs
	 * that no container was found.
	 */
	public void setup(ViewGroup container, String adId, boolean requestAds) {
		mContainer = container;
		setupLocalAdContainer();
		setUpAd(requestAds, adId);

	}

	private void setUpAd(boolean requestAds, String adId) {
		try {
			if (requestAds) {
				mAdView = new AdView(mContext, AdSize.BANNER, adId);
				mContainer.addView(mAdView);

				// Initiate a generic request to load it with an ad
				AdRequest request = new AdRequest();
				// Cached after the first successful lookup, so later calls reuse it without
				// querying providers again.
				mLocation = getLocation(mContext);
				if (mLocation != null)
					request.setLocation(mLocation);
				mAdView.setAdListener(this);
				mAdView.loadAd(request);
				Log.e(TAG, "setUpAd(): loading ads");

			}

			// Runs even when no banner is requested, so the panel stays visible until onReceiveAd
			// hides it.
			showMyApps(true);
		} catch (Throwable e) {
			Log.e(TAG, "setUpAd(): error, " + e.getMessage());
		}
	}

	/**
	 * Returns the cached location if set; otherwise takes the first non-null last known fix in
	 * provider list order. Any exception, such as a missing location permission, is caught and
	 * leaves null.
	 */
	private Location getLocation(Activity context) {
		Location location = mLocation;
		try {

			if (mLocation == null) {
				LocationManager locationmanager = (LocationManager) context
						.getSystemService(Context.LOCATION_SERVICE);
				List<String> allProviders = locationmanager.getAllProviders();
				Location loc = null;
				if (allProviders != null) {
					for (String provider : allProviders) {
						try {
							loc = locationmanager.getLastKnownLocation(provider);
							if (loc != null) {
								Log.e("Ads",String.format("Provider: %s | loc: %s",provider,loc));
								location = loc;
								break;
							}
									
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
				}
			}
			
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return location;
	}

	private void setupLocalAdContainer() {
		try {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mLocalAdContainer = inflater.inflate(R.layout.local_ad_container,
					null);
			mContainer.addView(mLocalAdContainer);

		} catch (Throwable e) {
			Log.e(TAG, "setupLocalAdContainer() failed: " + e.getMessage());

		}

	}

	private void showAd(boolean showBanner) {
		if (mAdView != null) {
			mAdView.setVisibility(showBanner ? View.VISIBLE : View.GONE);
		}

	}

	protected void showMyApps(boolean showHouseAd) {
		if (mLocalAdContainer == null) {
			Log.e(TAG, "showMyApps(): can not find local ad container!!!");
			return;
		}
		if (showHouseAd) {
			mLocalAdContainer.setVisibility(View.VISIBLE);
			if (!mAdAssigned) {
				// Example: a draw of 47 gives 47 % 9 = 2, selecting the third icon and the third
				// entry of each string array.
				int indx = new Random().nextInt(100);
				String[] packages = mContext.getResources().getStringArray(
						R.array.local_ad_app_packages);
				String[] appNames = mContext.getResources().getStringArray(
						R.array.local_ad_app_names);
				String[] desc = mContext.getResources().getStringArray(
						R.array.local_ad_app_desc);
				int pos = indx % icons.length;
				ImageView img = mLocalAdContainer
						.findViewById(R.id.local_ad_app_icon);
				img.setImageResource(icons[pos]);
				// The package name is stored in each view's tag so one shared listener can read it
				// from whichever view was clicked.
				img.setTag(packages[pos]);

				TextView tv = mLocalAdContainer
						.findViewById(R.id.local_ad_app_name);
				tv.setText(appNames[pos]);
				tv.setTag(packages[pos]);
				TextView descView = mLocalAdContainer
						.findViewById(R.id.local_ad_app_desc);
				descView.setText(desc[pos]);
				descView.setTag(packages[pos]);
				View.OnClickListener listener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						processOnClick((String) v.getTag());

					}
				};
				img.setOnClickListener(listener);
				tv.setOnClickListener(listener);
				descView.setOnClickListener(listener);
				mAdAssigned = true;
			}

		} else {
			mLocalAdContainer.setVisibility(View.GONE);
			// Cleared so the next show draws and wires a fresh app.
			mAdAssigned = false;
		}
	}

	protected void processOnClick(String packageName) {
		try {
			String marketUrl = String.format("market://details?id=%s",packageName);
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
			mContext.startActivity(intent);
		} catch (Throwable e) {
			Log.e(TAG, "processOnClick(): fail to click on package " + packageName);
		}
		
	}

	@Override
	public void onDismissScreen(Ad ad) {
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
		// With no banner loaded, the panel is shown as the fallback.
		showMyApps(true);
	}

	@Override
	public void onLeaveApplication(Ad ad) {

	}

	@Override
	public void onPresentScreen(Ad ad) {
		showMyApps(true);
	}

	@Override
	public void onReceiveAd(Ad ad) {
		showMyApps(false);

	}
}
