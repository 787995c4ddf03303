/*
 * Drives ErrorPageLayout through its three error types and checks the message, image and button
 * label each one shows, then what its button and back image do. A list records every Boolean the
 * layout passes to its back-button callback, so each check on the list also covers the order and
 * number of calls. Connectivity is switched through Robolectric's ConnectivityManager shadow. A
 * second test hosts the layout in a WebViewActivityBase subclass to check the NOT_FOUND retry.
 */
package com.galredor.edu4k.screen

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.ui.WebViewActivityBase
import com.galredor.edu4k.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** ErrorPageLayout: what each error type shows and what its buttons do. */
@RunWith(RobolectricTestRunner::class)
class ErrorPageLayoutTest {
    /**
     * An empty subclass that only gives Robolectric a concrete WebViewActivityBase to build, so
     * the NOT_FOUND retry has a web screen to act on.
     */
    class RetryTestActivity : WebViewActivityBase()

    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val attrs = Robolectric.buildAttributeSet().build()

    /**
     * Looks up the four child views once, and the non-null assertions fail at construction if the
     * inflated layout lacks any of these ids.
     */
    private class Page(val layout: ErrorPageLayout) {
        val image: ImageView = layout.findViewById(R.id.errorTypeImageView)!!
        val message: TextView = layout.findViewById(R.id.errorMessageTextView)!!
        val button: TextView = layout.findViewById(R.id.button)!!
        val back: View = layout.findViewById(R.id.backBtnImageView)!!
    }

    /**
     * Compares by resource, not by pixels: the texts are checked against the resolved strings, and
     * the image against the drawable resource id that Robolectric's shadow records when it loads
     * the drawable.
     */
    private fun Page.assertShows(messageId: Int, imageId: Int, buttonId: Int) {
        assertEquals(activity.getString(messageId), message.text.toString())
        assertEquals(imageId, shadowOf(image.drawable).createdFromResId)
        assertEquals(activity.getString(buttonId), button.text.toString())
    }

    @Test
    fun errorPageShowsEachTypeAndItsButtonsCallBack() {
        val page = Page(ErrorPageLayout(activity, attrs))
        // Records, in order, each value the back-button callback receives. Below, a confirm that
        // succeeds online reports true, and the time-out confirm and the back image report false.
        val calls = mutableListOf<Boolean>()
        page.layout.setBackButtonCallback { calls += it }
        val connectivity = shadowOf(activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)

        page.layout.showError(ErrorPageLayout.ErrorType.NETWORK_NOT_FOUND)
        page.assertShows(R.string.error_connectivity_issue_title_desc, R.drawable.ic_connectivity_issue_image, R.string.confirm)
        // still offline: confirm does nothing
        val online = (activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo
        connectivity.setActiveNetworkInfo(null)
        page.button.performClick()
        // While offline, the confirm click neither calls back nor hides the page.
        assertEquals(emptyList<Boolean>(), calls)
        assertEquals(View.VISIBLE, page.layout.visibility)
        // back online: confirm reports true and hides the page
        connectivity.setActiveNetworkInfo(online)
        page.button.performClick()
        assertEquals(listOf(true), calls)
        assertEquals(View.GONE, page.layout.visibility)

        // The successful confirm above left the page GONE. Setting it visible here means the later
        // visibility checks do not depend on whether showError shows the page.
        page.layout.visibility = View.VISIBLE
        page.layout.showError(ErrorPageLayout.ErrorType.REQUEST_TIME_OUT)
        page.assertShows(R.string.error_request_time_out_title_desc, R.drawable.ic_request_time_out_image, R.string.confirm)
        page.button.performClick()
        // For REQUEST_TIME_OUT the confirm reports false and leaves the page visible, unlike the
        // network case.
        assertEquals(listOf(true, false), calls)
        assertEquals(View.VISIBLE, page.layout.visibility)

        page.layout.showError(ErrorPageLayout.ErrorType.NOT_FOUND)
        page.assertShows(R.string.error_not_found_title_desc, R.drawable.ic_not_found_image, R.string.retry)
        page.back.performClick()
        // The back image also reports false, as the third entry.
        assertEquals(listOf(true, false, false), calls)
        // Retry on NOT_FOUND hides the page but adds no callback entry, so the list stays at
        // three.
        page.button.performClick()
        assertEquals(View.GONE, page.layout.visibility)
        assertEquals(3, calls.size)
    }

    @Test
    fun notFoundRetryReloadsTheWebScreen() {
        // Hosting the layout in a built WebViewActivityBase lets the NOT_FOUND retry reach that
        // activity.
        val web = Robolectric.buildActivity(RetryTestActivity::class.java).setup().get()
        val page = Page(ErrorPageLayout(web, attrs))
        page.layout.showError(ErrorPageLayout.ErrorType.NOT_FOUND)
        page.button.performClick()
        // with no page loaded yet, reloading closes the screen with its finish type
        assertTrue(web.isFinishing)
        // The page hides as well as the screen finishing.
        assertEquals(View.GONE, page.layout.visibility)
    }
}
