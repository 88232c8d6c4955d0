/*
 * Runs PhotoChooserActivity under Robolectric and checks its home screen. It starts full screen
 * and shows the four options. Rate Us opens the store link, or the web address when no app takes
 * the store link. Share offers a plain-text chooser, and Privacy Policy loads the bundled page.
 * Each test gets a fresh activity from the home field, and tap clicks a view and returns the next
 * intent it started.
 */
package com.my.photomovie.effect

import android.content.Intent
import android.content.pm.*
import android.net.Uri
import android.view.View
import android.view.WindowManager
import android.webkit.WebView
import com.my.photomovie.effect.priya.activity.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private val home = Robolectric.buildActivity(PhotoChooserActivity::class.java).setup().get()
    private fun tap(id: Int): Intent {
        home.findViewById<View>(id).performClick()
        // nextStartedActivity takes the intent out of Robolectric's queue, so each started intent
        // is read only once.
        return shadowOf(home).nextStartedActivity
    }

    @Test
    fun startsFullScreenWithFourChoices() {
        assertTrue(home.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != 0)
        for (id in listOf(R.id.layoutvideo, R.id.layoutrateus, R.id.layoutshareApp, R.id.layoutPrivacyPolicy))
            assertTrue(home.findViewById<View>(id).isShown)
    }

    @Test
    fun rateUsOpensTheStoreOrElseTheWebAddress() {
        assertEquals("market://details?id=com.my.photomovie.effect", tap(R.id.layoutrateus).dataString)
        val web = "http://play.google.com/store/apps/details?id=com.my.photomovie.effect"
        // From here on, starting an intent that no activity resolves throws. Only the web address
        // gets a resolver, so the store link fails and the test expects the web address to be
        // opened instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        shadowOf(home.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(web)),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } })
        assertEquals(web, tap(R.id.layoutrateus).dataString)
    }

    @Test
    fun shareAppOffersTheAddress() {
        val chooser = tap(R.id.layoutshareApp)
        assertEquals("Share via..", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE))
        // The chooser wraps the actual send intent in its EXTRA_INTENT extra.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("text/plain", send.type)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("details?id=com.my.photomovie.effect"))
    }

    @Test
    fun privacyPolicyLoadsThePageAndBackCloses() {
        // The policy screen is built from the intent the tap produced. Tapping ivBack must finish
        // it.
        val policy = Robolectric.buildActivity(PrivacyPolicyActivity::class.java, tap(R.id.layoutPrivacyPolicy)).setup().get()
        assertEquals("file:///android_asset/privacy_policy.html", shadowOf(policy.findViewById<WebView>(R.id.wvPrivacyPolicy)).lastLoadedUrl)
        policy.findViewById<View>(R.id.ivBack).performClick()
        assertTrue(policy.isFinishing)
    }
}
