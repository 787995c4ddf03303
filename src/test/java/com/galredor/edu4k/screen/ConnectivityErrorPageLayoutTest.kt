/*
 * Builds a ConnectivityErrorPageLayout in an AppCompatActivity and checks that its button reads
 * the retry string and that clicking either that button or the back image hides the page. The page
 * is forced back to VISIBLE before each click, so each GONE check proves that one click alone hid
 * it.
 */
package com.galredor.edu4k.screen

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.galredor.edu4k.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** ConnectivityErrorPageLayout: both of its buttons hide it. */
@RunWith(RobolectricTestRunner::class)
class ConnectivityErrorPageLayoutTest {
    /**
     * JUnit makes a new instance for each test, so each test gets a fresh activity that setup()
     * has taken through create, start and resume.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    private val attrs = Robolectric.buildAttributeSet().build()

    @Test
    fun connectivityPageHidesOnRetryAndOnBack() {
        val page = ConnectivityErrorPageLayout(activity, attrs)
        val retry = page.findViewById<TextView>(R.id.button)!!
        assertEquals(activity.getString(R.string.retry), retry.text.toString())

        page.visibility = View.VISIBLE
        retry.performClick()
        assertEquals(View.GONE, page.visibility)

        page.visibility = View.VISIBLE
        page.findViewById<View>(R.id.backBtnImageView)!!.performClick()
        assertEquals(View.GONE, page.visibility)
    }
}
