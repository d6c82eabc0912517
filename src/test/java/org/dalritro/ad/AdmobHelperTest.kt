/*
 * Checks AdmobHelper's house ad. After setup it shows one app from the names array, with the
 * description, icon and market package at the same index, and a tap opens that app's market page.
 * The banner callbacks are then called directly: a received ad hides the house ad and a failed one
 * shows it again.
 */
package org.dalritro.ad

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.ads.AdRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdmobHelperTest {
    @Test
    fun houseAdShowsOneOfTheAppsOpensItsMarketPageAndGivesWayToABanner() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val container = LinearLayout(activity)
        activity.setContentView(container)
        val helper = AdmobHelper(activity)

        helper.setup(container, "ad-unit", true)

        val name: TextView = container.findViewById(R.id.local_ad_app_name)!!
        val houseAd = container.getChildAt(0)
        assertEquals(View.VISIBLE, houseAd.visibility)
        val res = activity.resources
        // The names, descriptions and packages arrays and AdmobHelper.icons are read in parallel,
        // so pos, the index of the shown name, selects the matching entry in each.
        val pos = res.getStringArray(R.array.local_ad_app_names).indexOf(name.text.toString())
        assertTrue("name ${name.text} is one of the nine apps", pos >= 0)
        assertEquals(res.getStringArray(R.array.local_ad_app_desc)[pos],
            container.findViewById<TextView>(R.id.local_ad_app_desc)!!.text.toString())
        val icon: ImageView = container.findViewById(R.id.local_ad_app_icon)!!
        assertEquals(AdmobHelper.icons[pos], shadowOf(icon.drawable).createdFromResId)

        name.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        val pkg = res.getStringArray(R.array.local_ad_app_packages)[pos]
        assertEquals(Uri.parse("market://details?id=$pkg"), intent.data)

        // The listener callbacks are invoked directly with a null ad, standing for a banner that
        // loaded.
        helper.onReceiveAd(null)
        assertEquals(View.GONE, houseAd.visibility)
        helper.onFailedToReceiveAd(null, AdRequest.ErrorCode.NO_FILL)
        assertEquals(View.VISIBLE, houseAd.visibility)
        // After the failure the shown name may or may not be picked anew, so this only requires it
        // to be one of the listed apps.
        assertTrue(res.getStringArray(R.array.local_ad_app_names).contains(name.text.toString()))
    }
}
